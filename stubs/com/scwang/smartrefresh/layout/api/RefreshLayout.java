// Stand-in for SmartRefreshLayout's RefreshLayout (not served): what the listeners and DesignUtil call on the layout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

	RefreshLayout setEnableNestedScroll(boolean enabled);

	boolean isEnableLoadMore();
}
