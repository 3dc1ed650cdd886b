package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface f {
    void a(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
