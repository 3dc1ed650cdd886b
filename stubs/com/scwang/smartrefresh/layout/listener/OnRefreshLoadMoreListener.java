// Stand-in for SmartRefreshLayout's OnRefreshLoadMoreListener (not served): both the refresh and the load-more listener.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.d.b_2;
import com.scwang.smartrefresh.layout.d.d_2;

public interface OnRefreshLoadMoreListener extends d_2, b_2 {
}
