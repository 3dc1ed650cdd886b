package com.scwang.smartrefresh.layout.e;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.a.i;

public class c_2 {

    public static void a(View mainView, h rl, com.scwang.smartrefresh.layout.d.a_2 appBarCallback) {
        try {
            if(mainView instanceof CoordinatorLayout){
                rl.a().c(false);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) mainView;
                a(coordinatorLayout, rl.a(), appBarCallback);
            }
        }catch (Throwable ignored){}
    }

    /*
     * 添加AppBarLayout的监听
     * */
    private static void a(ViewGroup parent, final i refreshLayout, final com.scwang.smartrefresh.layout.d.a_2 callback) {
        for (int index = parent.getChildCount() - 1; index >= 0; index--) {
            View child = parent.getChildAt(index);
            if (child instanceof AppBarLayout) {
                AppBarLayout abl = (AppBarLayout) child;
                abl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                        callback.a(offset >= 0,
                                refreshLayout.k()
                                        && ((appBarLayout.getTotalScrollRange() + offset) <= 0));
                    }
                });
            }
        }
    }
}
