// Stand-in for SmartRefreshLayout's RefreshHeader (not served): the pull-down header type that listeners are told about.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
