/*
 * Reports whether each call comes within intervalMs of the previous one.
 */
package com.alsania.view.rancemenuview;

/**
 * 按钮点击间隔时间计算类
 *
 *
 * 说明：判断两次点击事件时间
 */
public class ClickThrottle {

    private long lastTime = 0;
    private int intervalMs;


    public ClickThrottle(int intervalMs) {
        this.intervalMs = intervalMs;
    }

    public boolean isWithinInterval() {
        // The first call compares against zero and returns false; lastTime is updated even on
        // throttled calls, so steady rapid calls keep returning true.
        boolean withinInterval = System.currentTimeMillis() - this.lastTime <= intervalMs;
        this.lastTime = System.currentTimeMillis();
        return withinInterval;
    }

}
