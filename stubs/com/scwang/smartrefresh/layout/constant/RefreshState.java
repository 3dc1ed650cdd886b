// Stand-in for SmartRefreshLayout's RefreshState (not served): the states the layout passes through.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
	None,
	PullDownToRefresh,
	PullUpToLoad,
	Refreshing,
	Loading
}
