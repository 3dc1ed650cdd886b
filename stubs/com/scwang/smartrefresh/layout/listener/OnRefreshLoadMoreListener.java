// Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener (not served): both the refresh and the load-more listener.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
