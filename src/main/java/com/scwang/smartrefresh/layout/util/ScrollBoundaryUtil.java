/*
 * Decides, from the view under a touch, whether a pull may start a refresh or a load-more.
 * canRefresh and canLoadMore stop at the first visible view that can still scroll the relevant
 * way. Otherwise they descend into the child under the touch point, shifting the shared PointF
 * into the child's coordinates for the recursive call and shifting it back afterwards.
 * isTransformedTouchPointInView does the hit test and supplies the shift.
 */
package com.scwang.smartrefresh.layout.util;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Scroll工具类
 */

public class ScrollBoundaryUtil {
    /**
     * 是否可以向上滑动
     * @param view 目标View
     * @return 是否可以向上滑动
     */
    public static boolean canScrollUp(View view) {
        // canScrollVertically arrived in API 14; older devices fall back to list positions or
        // scrollY.
        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        } else {
            // -1 asks whether the content can still move toward its top, meaning the view is not
            // at its start.
            return view.canScrollVertically(-1);
        }
    }

    /**
     * 查找内容View
     * @param target 目标View
     * @param touchPoint 触摸点
     * @return 查找结果
     */
    public static boolean canRefresh(View target, PointF touchPoint) {
        // A visible view not yet at its top takes the pull itself, so no refresh.
        if (canScrollUp(target) && target.getVisibility() == View.VISIBLE) {
            return false;
        } else if (target instanceof ViewGroup && touchPoint != null) {
            ViewGroup group = (ViewGroup) target;
            int count = group.getChildCount();
            PointF pointF = new PointF();
            // Children are tried from last to first, so the child drawn on top goes first; only
            // the first hit is followed.
            for (int i = count; i > 0; i--) {
                View child = group.getChildAt(i - 1);
                if (isTransformedTouchPointInView(group, child, touchPoint.x, touchPoint.y, pointF)) {
                    touchPoint.offset(pointF.x, pointF.y);
                    boolean result = canRefresh(child, touchPoint);
                    // Undoes the shift so the caller's point is unchanged after the return.
                    touchPoint.offset(-pointF.x, -pointF.y);
                    return result;
                }
            }
        }
        // Reached when the view is not a group, no point was given, or no visible child lies under
        // the touch: refresh is allowed.
        return true;
    }

    public static boolean canLoadMore(View target, PointF touchPoint, boolean isDeep) {
        if (canScrollDown(target) && target.getVisibility() == View.VISIBLE) {
            return false;
        } else if (target instanceof ViewGroup && touchPoint != null) {
            ViewGroup group = (ViewGroup) target;
            int count = group.getChildCount();
            PointF pointF = new PointF();
            // Unlike canRefresh, children are tried from first to last.
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                if (isTransformedTouchPointInView(group, child, touchPoint.x, touchPoint.y, pointF)) {
                    touchPoint.offset(pointF.x, pointF.y);
                    boolean result = canLoadMore(child, touchPoint, isDeep);
                    touchPoint.offset(-pointF.x, -pointF.y);
                    return result;
                }
            }
        }
        // No child took the touch. Without isDeep, load-more needs a view that can scroll up: a
        // list scrolled to its end gives true, while content that fits without scrolling gives
        // false.
        if(isDeep || canScrollUp(target)) {
            return true;
        }
        return false;
    }

    /**
     * <p>Transform touch point to the coordinates system of this view.</p>
     *
     * @param parent     parent view
     * @param child      child view
     * @param x          touch point X
     * @param y          touch point Y
     * @param pointInChild output point
     * @return true if given point is in child view
     */
    public static boolean isTransformedTouchPointInView(View parent, View child, float x, float y, PointF pointInChild) {
        if(child.getVisibility() != View.VISIBLE){
            return false;
        }
        // Adds the parent's scroll and subtracts the child's edge: x 50, scrollX 0 and left 30
        // give 20, which is inside a child 100 wide. Points on the right and bottom edges count as
        // outside.
        float offsetX = x + (parent.getScrollX() - child.getLeft());
        float offsetY = y + (parent.getScrollY() - child.getTop());
        boolean isInChild = offsetX >= 0 && offsetY >= 0
                && offsetX < child.getWidth()
                && offsetY < child.getHeight();
        if (isInChild&&pointInChild!=null) {
            // Stores the shift, not the point: 20 - 50 = -30, which the callers add to the touch
            // point.
            pointInChild.set(offsetX - x, offsetY - y);
        }
        return isInChild;
    }

    /**
     * 是否可以向下滚动
     * @return 是否可以向下滚动
     */
    public static boolean canScrollDown(View target) {
        if (android.os.Build.VERSION.SDK_INT < 14) {
            if (target instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) target;
                final int childCount = absListView.getChildCount();
                return childCount > 0
                        && (absListView.getLastVisiblePosition() < childCount - 1
                        || absListView.getChildAt(childCount - 1).getBottom() > target.getPaddingBottom());
            } else {
                return target.getScrollY() < 0;
            }
        } else {
            // 1 asks whether the content can still move toward its end.
            return target.canScrollVertically(1);
        }
    }
}
