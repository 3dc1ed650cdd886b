// Stand-in for SmartRefreshLayout's RefreshFooter (not served): the pull-up footer type that listeners are told about.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
