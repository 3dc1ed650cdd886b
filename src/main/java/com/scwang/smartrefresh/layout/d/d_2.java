package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface d_2 {
    void a_(RefreshLayout layout);
}
