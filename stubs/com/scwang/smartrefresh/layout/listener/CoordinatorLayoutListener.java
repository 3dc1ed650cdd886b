// Stand-in for SmartRefreshLayout's CoordinatorLayoutListener (not served): told whether refresh and load-more may start.
package com.scwang.smartrefresh.layout.listener;

public interface CoordinatorLayoutListener {

	void onCoordinatorUpdate(boolean enableRefresh, boolean enableLoadMore);
}
