/*
 * Wraps the given adapter so that every row is a SwipeRow: the adapter's view, with a button strip
 * that the creator fills laid out just past the row's right edge. A down records the point and the
 * row under it. A later move that is mostly horizontal and longer than the touch slop is taken
 * from the list. Measured from the down point, a leftward drag scrolls that row by the menu's
 * width and a rightward one scrolls it back. openRow keeps at most one row open: a swipe or a down
 * on another row closes it, and so does a tap on one of its buttons, after the listener is told.
 */
package com.alsania.view.swipeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose rows, swiped to the left, show the menu that the SwipeMenuCreator fills; a tap
 * on a menu button reports the row's position and the button's index.
 */
public class SwipeMenuListView extends ListView {

	/**
	 * menu is the row's own SwipeMenu, so every position that the row is reused for reports the
	 * same menu object.
	 */
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	/**
	 * Where the current gesture went down, in list coordinates; each move is measured from here
	 * and not from the previous move.
	 */
	private float downX, downY;
	/**
	 * touchedRow is the row under the last down, or null when the down hit no row; openRow is the
	 * one row left scrolled open, or null.
	 */
	private SwipeRow touchedRow, openRow;
	/**
	 * The distance in pixels that a finger must travel sideways before a move can count as a
	 * swipe.
	 */
	private int touchSlop;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter stays null so that the list can still be cleared. getAdapter then returns
		// the MenuAdapter wrapper and not the adapter passed in.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true for a swipe move makes the list take the rest of the gesture in
		// onTouchEvent, and the row's own views get a cancel.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Subtracting the first visible position turns the adapter position into a child
			// index: first visible 10 and touched 12 give child 2. A miss gives INVALID_POSITION
			// (-1), so the index is negative, getChildAt returns null and touchedRow becomes null.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchedRow = child instanceof SwipeRow ? (SwipeRow) child : null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Each move decides open or closed again from the total dx since the down, so the row
		// snaps between fully open and fully closed and is never dragged part way. Returning true
		// keeps the list from scrolling.
		if (action == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
			float dx = ev.getX() - downX;
			// A swipe on another row first closes the open one, so no more than one row is ever
			// open.
			if (openRow != null && openRow != touchedRow) {
				openRow.close();
				openRow = null;
			}
			// A negative dx means a leftward drag: a down at x 300 and a move to 250 give -50,
			// which opens the row.
			if (dx < 0) {
				touchedRow.open();
				openRow = touchedRow;
			} else {
				touchedRow.close();
				openRow = null;
			}
			return true;
		}
		// onInterceptTouchEvent has already set touchedRow for this same down, so a new touch on
		// any other row closes the open one, while a touch on the open row leaves it open.
		if (action == MotionEvent.ACTION_DOWN && openRow != null && openRow != touchedRow) {
			openRow.close();
			openRow = null;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * All four conditions must hold. With a slop of 16, dx 30 and dy 10 is a swipe; dx 30 and dy
	 * 40 is not, and the list scrolls instead. A row whose menu width is 0 never swipes.
	 */
	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		return touchedRow != null && touchedRow.menuWidth() > 0
				&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
	}

	/** A row: the adapter's view, and to its right the menu, shown by scrolling the row. */
	private class SwipeRow extends ViewGroup {
		/**
		 * The adapter's view, kept at child index 0; bind swaps it when the adapter returns a
		 * different view.
		 */
		private View content;
		private LinearLayout menuView;
		private SwipeMenu menu;
		/**
		 * The adapter position that was bound last. Button clicks read it when they fire, so a
		 * reused row reports its current position.
		 */
		private int position;

		SwipeRow(Context context, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			// The buttons are built once, when the row is created; bind later changes only the
			// content and the position.
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(context);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setGravity(Gravity.CENTER);
				button.setBackground(item.getBackground());
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuItemClickListener != null) {
							menuItemClickListener.onMenuItemClick(position, SwipeRow.this.menu, index);
						}
						// The row closes after every button tap, whether or not a listener is set.
						close();
						openRow = null;
					}
				});
				// The button's height is MATCH_PARENT, and onMeasure gives the strip the content's
				// exact height, so every button fills the row's height.
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		void bind(View view, int position) {
			this.position = position;
			// A recycled row often gets its own content view back, and then nothing is removed or
			// added. A new view goes in at index 0 so that the menu strip stays after it.
			if (content != view) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(content, 0);
			}
			// The row always closes on bind, so a row that was recycled while open shows closed at
			// its new position.
			close();
		}

		/**
		 * The sum of the item widths in pixels: items of 120 and 80 give 200.
		 */
		int menuWidth() {
			int width = 0;
			for (SwipeMenuItem item : menu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		void open() {
			// Scrolls the row's content left by the menu width, so that the strip laid out just
			// past the right edge comes into view. With a 200 px menu, the visible area becomes x
			// 200 to width + 200.
			scrollTo(menuWidth(), 0);
		}

		void close() {
			scrollTo(0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content takes the list's full width. Its height is exact only for a fixed pixel
			// height in its layout params; MATCH_PARENT and WRAP_CONTENT are negative, so they
			// measure it unconstrained at its natural height.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			int height = content.getMeasuredHeight();
			// The strip is measured to the menu width and to the content's height, so the row is
			// exactly as tall as its content.
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, content.getMeasuredHeight());
			// The content fills the row and the strip starts at x = width, outside the row's
			// bounds, where only scrolling shows it.
			menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
		}
	}

	/** Hands each of the adapter's views over inside a SwipeRow. */
	private class MenuAdapter extends BaseAdapter {
		/**
		 * Every other call goes straight to the wrapped adapter. Forwarding the observers lets the
		 * wrapped adapter's change notices reach the list, and forwarding the view types makes the
		 * list recycle rows per type.
		 */
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row;
			View content;
			if (convertView instanceof SwipeRow) {
				row = (SwipeRow) convertView;
				// A recycled row offers the adapter its previous content view as convertView, so
				// the adapter can rebind that view in place. The row is passed as the parent.
				content = adapter.getView(position, row.content, row);
			} else {
				// Each new row gets a fresh menu. Without a creator the menu stays empty, its
				// width is 0 and the row never swipes.
				SwipeMenu menu = new SwipeMenu(getContext());
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new SwipeRow(getContext(), menu);
				content = adapter.getView(position, null, row);
			}
			row.bind(content, position);
			return row;
		}
	}
}
