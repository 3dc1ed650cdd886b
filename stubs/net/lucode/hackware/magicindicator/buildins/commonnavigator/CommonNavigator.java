// Stand-in for MagicIndicator's CommonNavigator (not served): a row of equal-width tab titles with an indicator over them.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

	private CommonNavigatorAdapter adapter;
	private final LinearLayout titleContainer;
	private IPagerIndicator indicator;
	private int selected;

	public CommonNavigator(Context context) {
		super(context);
		titleContainer = new LinearLayout(context);
		titleContainer.setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setAdapter(CommonNavigatorAdapter adapter) {
		this.adapter = adapter;
		if (getParent() != null) {
			build();
		}
	}

	/** Lays out the titles and the indicator from the adapter; the MagicIndicator calls it on attach. */
	public void build() {
		removeAllViews();
		titleContainer.removeAllViews();
		indicator = null;
		if (adapter == null) {
			return;
		}
		addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			IPagerTitleView title = adapter.getTitleView(getContext(), i);
			if (title instanceof View) {
				// Every title gets an equal share of the width, as the library's adjust mode does;
				// there is no scrolling row here, unlike the library's default.
				titleContainer.addView((View) title,
						new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
		}
		indicator = adapter.getIndicator(getContext());
		if (indicator instanceof View) {
			addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		selected = Math.min(selected, Math.max(0, count - 1));
		onPageSelected(selected);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (indicator != null) {
			List<Rect> bounds = new ArrayList<>();
			for (int i = 0; i < titleContainer.getChildCount(); i++) {
				View child = titleContainer.getChildAt(i);
				bounds.add(new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
			}
			// The indicator gets plain Rects of the titles; the library hands PositionData, which
			// also carries each title's content bounds.
			indicator.onPositionDataProvide(bounds);
			indicator.onPageScrolled(selected, 0, 0);
		}
	}

	private IPagerTitleView title(int index) {
		View child = titleContainer.getChildAt(index);
		return child instanceof IPagerTitleView ? (IPagerTitleView) child : null;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int count = titleContainer.getChildCount();
		IPagerTitleView leaving = title(position);
		IPagerTitleView entering = title(position + 1);
		if (leaving != null) {
			leaving.onLeave(position, count, positionOffset, true);
			leaving.onEnter(position, count, 1 - positionOffset, false);
		}
		if (entering != null) {
			entering.onEnter(position + 1, count, positionOffset, true);
		}
		if (indicator != null) {
			indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	public void onPageSelected(int position) {
		selected = position;
		int count = titleContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			IPagerTitleView title = title(i);
			if (title == null) {
				continue;
			}
			if (i == position) {
				title.onSelected(i, count);
				title.onEnter(i, count, 1, true);
			} else {
				title.onDeselected(i, count);
				title.onLeave(i, count, 1, true);
			}
		}
		if (indicator != null) {
			indicator.onPageScrolled(position, 0, 0);
		}
	}

	/**
	 * Ignores the state, while the library's navigator passes it on to its helper and to the
	 * indicator.
	 */
	public void onPageScrollStateChanged(int state) {
	}
}
