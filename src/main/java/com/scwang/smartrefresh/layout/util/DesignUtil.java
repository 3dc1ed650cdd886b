/*
 * Connects a refresh layout to a CoordinatorLayout content view. It turns off nested scrolling on
 * the refresh layout. Each AppBarLayout that is a direct child then reports its offset to the
 * callback as two flags.
 */
package com.scwang.smartrefresh.layout.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.CoordinatorLayoutListener;

public class DesignUtil {

    public static void checkCoordinatorLayout(View mainView, RefreshKernel rl, CoordinatorLayoutListener appBarCallback) {
        // Throwable, not Exception, is caught, so Errors such as NoClassDefFoundError also end the
        // check with nothing done.
        try {
            if(mainView instanceof CoordinatorLayout){
                rl.getRefreshLayout().setEnableNestedScroll(false);
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) mainView;
                wrapperCoordinatorLayout(coordinatorLayout, rl.getRefreshLayout(), appBarCallback);
            }
        }catch (Throwable ignored){}
    }

    /*
     * 添加AppBarLayout的监听
     * */
    private static void wrapperCoordinatorLayout(ViewGroup parent, final RefreshLayout refreshLayout, final CoordinatorLayoutListener callback) {
        // Only direct children are checked, from last to first, and each call adds a new listener.
        for (int index = parent.getChildCount() - 1; index >= 0; index--) {
            View child = parent.getChildAt(index);
            if (child instanceof AppBarLayout) {
                AppBarLayout abl = (AppBarLayout) child;
                abl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                        // AppBarLayout offsets run from 0 when fully expanded down to minus the
                        // total scroll range. The first flag is true only when expanded. The
                        // second needs load-more enabled and full collapse: a range of 300 with
                        // offset -300 gives 0, which is true; offset -120 gives 180, which is
                        // false.
                        callback.onCoordinatorUpdate(offset >= 0,
                                refreshLayout.isEnableLoadMore()
                                        && ((appBarLayout.getTotalScrollRange() + offset) <= 0));
                    }
                });
            }
        }
    }
}
