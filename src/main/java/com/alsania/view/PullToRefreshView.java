/*
 * Wraps one scrolling child, an AdapterView or a ScrollView, in a vertical layout with an inflated
 * header above it and a footer below it, and turns a downward drag at the top of the content into
 * a refresh request. The constructor adds the header first with a negative top margin equal to its
 * measured height, so it starts hidden. onFinishInflate then appends the footer and finds the
 * content child. onInterceptTouchEvent claims a move once it passes a small threshold and
 * shouldHandlePull confirms the content is at its edge, recording pullState. onTouchEvent then
 * shifts the header margin by a fraction of each move and, on release, either starts the refresh
 * and calls the header listener or hides the header again; the caller ends the refresh with
 * onHeaderRefreshComplete or its wrappers.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.utils.AppLog;

import java.text.SimpleDateFormat;

/**
 * 下拉刷新和上拉加载布局
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Formats millisecond timestamps for the last-updated label in both updateLastUpdatedTime and
	 * onHeaderRefreshComplete.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd/ HH:mm:ss");

	/**
	 * Written only by shouldHandlePull and read by onTouchEvent to decide whether a release acts
	 * on the header or the footer; it is never reset between gestures, and its initial 0 equals
	 * PULL_UP_STATE.
	 */
	private int pullState; // 刷新状态
	
	private static final int PULL_DOWN_STATE = 1; // 下拉刷新
	private static final int PULL_UP_STATE = 0; // 上拉加载

	private View headerView; // 下拉刷新布局
	private int headerHeight; // 下拉刷新布局高度
	private ImageView headerArrow; // 下拉刷新箭头
	private TextView headerText; // 下拉刷新文本
	private TextView lastUpdatedText; // 最后加载时间文本
	private ProgressBar headerProgress;
	/**
	 * Header states go from pull-to-refresh to release-to-refresh as the margin reaches 0, and to
	 * refreshing on release.
	 */
	private static final int HEADER_PULL_TO_REFRESH = 2; // 下拉可以刷新状态
	private static final int HEADER_RELEASE_TO_REFRESH = 3; // 放开可以刷新状态
	private static final int HEADER_REFRESHING = 4; // 正在刷新中状态

	private View footerView; // 上拉加载布局
	private int footerHeight; // 上拉加载布局高度
	private ImageView footerArrow; // 上拉加载箭头
	private TextView footerText; // 上拉加载文本
	private ProgressBar footerProgress;
	/**
	 * Shares the value 4 with HEADER_REFRESHING but is only ever compared with footerState.
	 */
	private static final int FOOTER_REFRESHING = 4; // 正在刷新中状态

	/**
	 * Starts at 0, which matches none of the header constants until the first drag or refresh sets
	 * it.
	 */
	private int headerState; // 下拉刷新的状态
	private int footerState; // 上拉加载的状态
	/**
	 * Raw screen coordinates taken on ACTION_DOWN; onTouchEvent also moves lastY forward on each
	 * move so its deltas are per-event increments.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Both animations rotate the arrow by 180 degrees about its own centre in 250 ms and keep the
	 * end position.
	 */
	private RotateAnimation flipAnimation; // 头部箭头反转动画
	private RotateAnimation reverseFlipAnimation; // 头部箭头反转动画

	private OnFooterRefreshListener footerRefreshListener;
	private OnHeaderRefreshListener headerRefreshListener;

	private AdapterView<?> adapterView; // 子AdapterView
	private ScrollView scrollView; // 子ScrollView
	private LayoutInflater inflater;
	/**
	 * When true, mostly horizontal moves are left to the children instead of being intercepted.
	 */
	private boolean isSwipeSlide = false;//是否滑动

	/**
	 * Fraction of the finger's travel applied to the header margin: with 0.3, a 50 px move shifts
	 * the margin by 15 px.
	 */
	private float movePercent = 0.3f; //多少百分比向下移动 MovePercent

	public PullToRefreshView(final Context context) {
		super(context);
		initAnimations();
	}

	public PullToRefreshView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initAnimations();
	}


	/**
	 * 测量view大小
	 * @param child
	 */
	private void measureView(final View child) {
		// A view that has no layout params yet is measured as full width and wrap-content height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The width is measured against an unconstrained parent, because the real width is not
		// known before layout.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is honoured exactly; WRAP_CONTENT and MATCH_PARENT are negative
		// constants and fall to UNSPECIFIED, so the child reports the natural height that
		// initHeader and initFooter read.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 是否应该到了父View,即PullToRefreshListView, 滑动
	 * @param deltaY Pointer滑动的距离
	 */
	private boolean shouldHandlePull(final int deltaY) {
		// No new pull is accepted while either side is already refreshing.
		if ((headerState == HEADER_REFRESHING)
				|| (footerState == FOOTER_REFRESHING)) {
			return false;
		}
		if (adapterView != null) {
			if (deltaY > 0) {
				// 是否滑动到顶部
				final View child = adapterView.getChildAt(0);
				// An AdapterView with no visible children has nothing to pull, so the gesture
				// stays with the list.
				if (child == null) {
					// 如果mAdapterView中没有数据,不拦截
					return false;
				}
				// The list counts as at its top when the first item is the first position and sits
				// flush with the top edge, or within 8 px of the list's top padding.
				if (adapterView.getFirstVisiblePosition() == 0
						&& child.getTop() == 0) {
					pullState = PULL_DOWN_STATE;
					return true;
				}
				final int top = child.getTop();
				final int padding = adapterView.getPaddingTop();
				if (adapterView.getFirstVisiblePosition() == 0
						&& Math.abs(top - padding) <= 8) {
					pullState = PULL_DOWN_STATE;
					return true;
				}
			} else if (deltaY < 0) {
				return false;
			}
		}
		if (scrollView != null) {
			// 子scroll view
			final ScrollView childScrollView = scrollView;
			final View child = childScrollView.getChildAt(0);
			// A downward drag is claimed when the ScrollView is not scrolled at all; an upward
			// drag is claimed when the content is no taller than this layout's height plus the
			// scroll offset, e.g. content 1500, height 1000 and scrollY 500 gives 1500 <= 1500.
			if (deltaY > 0 && childScrollView.getScrollY() == 0) {
				pullState = PULL_DOWN_STATE;
				return true;
			} else if (deltaY < 0
					&& child.getMeasuredHeight() <= getHeight()
							+ childScrollView.getScrollY()) {
				pullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the header, then updates the label and arrow from the new margin.
	 */
	private void updateHeaderState(final int deltaY) {
		final int header = moveHeaderView(deltaY);
		final int padding = -headerHeight;
		// The header is fully revealed once its top margin reaches 0; the label switches to
		// release only on that transition, because of the state check.
		if (header >= 0 && headerState != HEADER_RELEASE_TO_REFRESH) { // 下拉的箭头反向
			headerText.setText(R.string.pull_to_refresh_release_label);
			lastUpdatedText.setVisibility(View.VISIBLE);
			headerArrow.clearAnimation();
			headerArrow.startAnimation(flipAnimation);
			headerState = HEADER_RELEASE_TO_REFRESH;
		} else if (header < 0 && header > padding) {
			headerArrow.clearAnimation();
			headerArrow.startAnimation(flipAnimation);
			headerText.setText(R.string.pull_to_refresh_pull_label);
			headerState = HEADER_PULL_TO_REFRESH;
		}
	}

	/**
	 * header向下拉动才需要更改state
	 * deltaY
	 * 用户下拉的偏移量
	 */
	private int moveHeaderView(final int deltaY) {
		final LinearLayout.LayoutParams layoutParams = (LayoutParams) headerView
				.getLayoutParams();
		// Example: margin -150, deltaY 40, percent 0.3 gives -138. The result is not bounded here,
		// so a long drag can push the margin above 0.
		final float newTopMargin  = layoutParams.topMargin
				+ deltaY * movePercent;
		AppLog.logInfo("PullToRefreshView"," newTopMargin  changingHeaderViewTopMargin"+newTopMargin + "  deltaY "+ deltaY);
		// The cast truncates toward zero, so very small moves can leave the margin unchanged.
		layoutParams.topMargin = (int) newTopMargin;
		headerView.setLayoutParams(layoutParams);
		invalidate();
		// Returns the stored margin, which updateHeaderState compares with 0 and -headerHeight.
		return layoutParams.topMargin;
	}

	/**
	 * Called from both constructors, so the header is inflated and becomes child 0 before any
	 * children from XML are added.
	 */
	private void initAnimations() {
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);

		inflater = LayoutInflater.from(getContext());
		initHeader();

	}

	private void initHeader() {
		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerArrow = (ImageView) headerView
				.findViewById(R.id.pull_to_refresh_image);
		headerText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_text);
		lastUpdatedText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_updated_at);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		measureView(headerView);
		// 下拉刷新布局高度
		headerHeight = headerView.getMeasuredHeight();
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, headerHeight);
		// 设置topMargin的值为负的header View高度,即将它隐藏在最上方
		params.topMargin = -headerHeight;
		// Adding the header here puts it ahead of the XML children, which findContentView relies
		// on when it scans them.
		addView(headerView, params);
	}

	/**
	 * Called from onFinishInflate, so the footer is added after the XML children and becomes the
	 * last child.
	 */
	private void initFooter() {
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerArrow = (ImageView) footerView
				.findViewById(R.id.pull_to_load_image);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		measureView(footerView);
		// 上拉加载布局高度
		footerHeight = footerView.getMeasuredHeight();
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, footerHeight);
		// The footer starts GONE, so it takes no space in the layout.
		footerView.setVisibility(View.GONE);
		addView(footerView, params);
	}

	/**
	 * 找到AdapterView或者ScrollView
	 */
	private void findContentView() {
		final int count = getChildCount();
		// Three children means the header, at least one content view and the footer.
		if (count < 3) {
			throw new IllegalArgumentException(
					"this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}
		int position;
		View view;
		// The last child, the footer, is skipped; if several children match, the last one found is
		// kept.
		for (position = 0; position < count - 1; position++) {
			// 因为添加了FooterView,所以减1
			view = getChildAt(position);
			if (view instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) view;
			}
			if (view instanceof ScrollView) {
				scrollView = (ScrollView) view;
			}
		}
		if (adapterView == null && scrollView == null) {
			throw new IllegalArgumentException(
					"must contain a AdapterView or ScrollView in this layout!");
		}
	}

	private void startFooterRefreshing() {
		footerState = FOOTER_REFRESHING;
		// Pulls the footer up by half the combined heights, e.g. header 150 px and footer 100 px
		// gives a top margin of -125.
		setFooterBottomMargin(-(footerHeight + headerHeight) / 2);
		footerArrow.setVisibility(View.GONE);
		footerArrow.clearAnimation();
		footerArrow.setImageDrawable(null);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		// The listener is called synchronously, after the spinner and label are shown.
		if (footerRefreshListener != null) {
			footerRefreshListener.onRefresh(this);
		}
	}

	private int getFooterTopMargin() {
		return ((LinearLayout.LayoutParams) footerView.getLayoutParams()).topMargin;
	}

	private int getHeaderTopMargin() {
		return ((LinearLayout.LayoutParams) headerView.getLayoutParams()).topMargin;
	}

	/**
	 * Despite its name, this writes topMargin, which getFooterTopMargin reads back in
	 * onTouchEvent.
	 */
	private void setFooterBottomMargin(final int footerBottomMargin) {
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerView
				.getLayoutParams();
		params.topMargin = footerBottomMargin;
		footerView.setLayoutParams(params);
		invalidate();
	}

	private void setHeaderTopMargin(final int topMargin) {
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
		invalidate();
	}

	/**
	 * Public, so a caller can start a refresh without a drag; margin 0 shows the whole header and
	 * the arrow is swapped for the spinner before the listener runs.
	 */
	public void startHeaderRefresh() {
		headerState = HEADER_REFRESHING;
		setHeaderTopMargin(0);
		headerArrow.setVisibility(View.GONE);
		headerArrow.clearAnimation();
		headerArrow.setImageDrawable(null);
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		if (headerRefreshListener != null) {
			headerRefreshListener.onHeaderRefresh(this);
		}
	}

	/**
	 * 更新刷新时间
	 * 
	 * @param lastTime
	 */
	public void updateLastUpdatedTime(final long lastTime) {
		setLastUpdated("" + dateFormat.format(lastTime));
		onHeaderRefreshComplete();
	}

	public void completeHeaderRefresh() {
		onHeaderRefreshComplete();
	}

	/**
	 * Restores the hidden margin, arrow, pull label and state, so shouldHandlePull accepts new
	 * pulls again, and stamps the current time.
	 */
	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-headerHeight);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow
				.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		headerProgress.setVisibility(View.GONE);
		headerState = HEADER_PULL_TO_REFRESH;
		long curtime = System.currentTimeMillis();
		String currentTime = "" + dateFormat.format(curtime);
		setLastUpdated(currentTime);
	}

	@Override
	protected void onAttachedToWindow() {
		if (isInEditMode()) {
			return;
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer must be added before findContentView, which counts it and leaves the last
		// child out of its scan.
		initFooter();
		findContentView();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		// Only the down position is recorded here; the decision to intercept is made on a later
		// move.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final int curY = (int) event.getRawY();
			final int curX = (int) event.getRawX();
			final int deltaY = curY - lastY;
			final int deltaX = curX - lastX;
			// A move of more than 20 px sideways that is more than twice the vertical move is not
			// intercepted, e.g. dx 30 and dy 10.
			if (isSwipeSlide) {
				int dx = Math.abs(deltaX);
				int dy = Math.abs(deltaY);
				if (Math.abs(deltaX) > 20 && dx > dy * 2) {
					return false;
				}
			}
			// lastY is not updated in this method, so the delta runs from the down point; past 13
			// px the rest of the distance is passed on, and a true result routes later events to
			// onTouchEvent.
			if (deltaY > move_min_CanInterce) {
				// 手指向下滑动的距离大于最小可拦截距离
				return shouldHandlePull(deltaY - move_min_CanInterce);
			}
			break;
		}
		return false;
	}

	private static final int move_min_CanInterce = 13;

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int curY = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Both margins are read up front for the release decision, whichever side was pulled.
			final int topMargin = getHeaderTopMargin();
			final int bottomMargin = getFooterTopMargin();

			if (pullState == PULL_DOWN_STATE) {
				AppLog.logInfo("PullToRefreshView", " **************PULL_DOWN_STATE****328");

				// Releasing with the header margin at or above 0 starts the refresh; anything less
				// snaps the header back out of sight.
				if (topMargin >= 0) {
					// 开始执行header 刷新
					startHeaderRefresh();
				} else {
					// 还没有到达显示松开刷新的时候,隐藏headerview
					setHeaderTopMargin(-headerHeight);
				}
			} else if (pullState == PULL_UP_STATE) {

				// The footer refreshes once its margin reaches half the combined heights;
				// otherwise its margin is reset to 0.
				if (Math.abs(bottomMargin) >= (headerHeight + footerHeight) / 2) {
					// 开始执行footer 刷新
					startFooterRefreshing();
				} else {
					setFooterBottomMargin(0);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:

			// The first move after interception is measured from the down point and includes the
			// 13 px threshold; lastY then advances so later deltas are increments.
			final int deltaY = curY - lastY;
			if (pullState == PULL_DOWN_STATE) {
				AppLog.logInfo("PullToRefreshView", "");
				updateHeaderState(deltaY);
			} else if (pullState == PULL_UP_STATE) {
				AppLog.logInfo("PullToRefreshView", "");
			}
			lastY = curY;
			break;
		}
		// The result of the LinearLayout handler is returned, whatever branch ran.
		return super.onTouchEvent(event);
	}

	public void setHeaderBgColor(int color) {
		// Looks the id up anywhere in this view's tree and casts the match to RelativeLayout.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.pull_to_refresh_header);
		layout.setBackgroundColor(color);
	}
	
	public void setHeaderTextColor(int color) {
		// The argument is a color resource id, not a color value, and only the header text
		// changes.
		headerText.setTextColor(getResources().getColor(color));
	}

	public void setHeaderTextColor(String color) {
		// Parses a color string such as "#FF0000" and applies it to both header texts;
		// Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		headerText.setTextColor(Color.parseColor(color));
		lastUpdatedText.setTextColor(Color.parseColor(color));
	}

	/**
	 * 设置是否检测横向滑动,横向滑动时不拦截
	 * @param isSwipeSlide
	 */
	public void setIsSwipeSlide(boolean isSwipeSlide){
		this.isSwipeSlide = isSwipeSlide;
	}
	/**
	 * 设置刷新时间
	 * 
	 * @param label
	 */
	public void setLastUpdated(final CharSequence label) {
		// A null label hides the time line, and any other value shows it.
		if (label != null) {
			lastUpdatedText.setVisibility(View.VISIBLE);
			lastUpdatedText.setText(label);
		} else {
			lastUpdatedText.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置移动率
	 * 拉着view一起滚
	 * @param percent
	 */
	public void setMovePercent(float percent) {
		// Affects only later moves: at 0.3, revealing a 150 px header from hidden takes 500 px of
		// drag, while 1.0 makes the header follow the finger.
		this.movePercent = percent;
	}

	public void setOnFooterRefreshListener(
			final OnFooterRefreshListener listener) {
		footerRefreshListener = listener;
	}

	public void setOnHeaderRefreshListener(
			final OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	/**
	 * Called synchronously from startFooterRefreshing with this view.
	 */
	public interface OnFooterRefreshListener {
		public void onRefresh(PullToRefreshView view);
	}

	/**
	 * Called synchronously from startHeaderRefresh, both after a release and when a caller starts
	 * the refresh directly.
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}
}
