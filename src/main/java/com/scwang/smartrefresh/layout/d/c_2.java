package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * 多功能监听
 */
public interface c_2 extends OnRefreshLoadMoreListener, f {

    void a(RefreshHeader header, int headerHeight, int extendHeight);
    void a(RefreshHeader header, boolean success);
    void a(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);

    void a(RefreshFooter footer, int footerHeight, int extendHeight);
    void a(RefreshFooter footer, boolean success);
    void a(RefreshFooter footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight);

    void b(RefreshHeader header, int headerHeight, int extendHeight);
    void b(RefreshFooter footer, int footerHeight, int extendHeight);
}
