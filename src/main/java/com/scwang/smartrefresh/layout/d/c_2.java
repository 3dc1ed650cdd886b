package com.scwang.smartrefresh.layout.d;

/**
 * 多功能监听
 */
public interface c_2 extends e, f {

    void a(com.scwang.smartrefresh.layout.a.e header, int headerHeight, int extendHeight);
    void a(com.scwang.smartrefresh.layout.a.e header, boolean success);
    void a(com.scwang.smartrefresh.layout.a.e header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);

    void a(com.scwang.smartrefresh.layout.a.f footer, int footerHeight, int extendHeight);
    void a(com.scwang.smartrefresh.layout.a.f footer, boolean success);
    void a(com.scwang.smartrefresh.layout.a.f footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight);

    void b(com.scwang.smartrefresh.layout.a.e header, int headerHeight, int extendHeight);
    void b(com.scwang.smartrefresh.layout.a.f footer, int footerHeight, int extendHeight);
}
