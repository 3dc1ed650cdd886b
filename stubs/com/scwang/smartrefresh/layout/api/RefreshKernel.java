// Stand-in for SmartRefreshLayout's RefreshKernel (not served): hands a helper the layout it works on.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {

	RefreshLayout getRefreshLayout();
}
