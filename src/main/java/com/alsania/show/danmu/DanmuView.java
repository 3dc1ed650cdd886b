package com.alsania.show.danmu;

import android.widget.FrameLayout;

/**
 * Views that scroll one danmu across a container. attach must be called before show, because show
 * adds the view to the attached container.
 */
public interface DanmuView {
    /**
     * 关联自身到某个父容器中
     */
    void attach(FrameLayout container, DanmuEndListener listener);

    /**
     * 显示布局
     *
     * @param marginBottom 距离底部的距离
     * @param index        弹幕序号
     */
    void show(DanmuData danmuData, int marginBottom, int index);
    /** 返回弹幕序号 */
    int getIndex();
}
