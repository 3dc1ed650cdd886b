/*
 * Holds one menu button's settings: icon, index, enabled and selected flags, radius and labels.
 * Instances come only from create, which loads the icon from a drawable resource, or from clone.
 */
package com.alsania.view.rancemenuview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 菜单按钮详细资料封装
 * 在这里设置按钮的背景
 *
 */
public class MenuItemConfig implements Cloneable {
    private Drawable icon;
    /**
     * Stays -1 until setIndex assigns a position.
     */
    private int index = -1;
    private boolean enabled;
    private float radius; //半径
    private String[] labels;
    private boolean selected = false;

    private MenuItemConfig(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param icon 普通按钮
     */
    public static MenuItemConfig create(Context context, int icon, float radius) {
        MenuItemConfig MenuItemConfig = new MenuItemConfig(true);
        MenuItemConfig.enabled = true;
        MenuItemConfig.radius = radius;
        // loadIcon uses the context's Resources, so an unknown resId throws
        // Resources.NotFoundException here.
        MenuItemConfig.loadIcon(context, icon);
        return MenuItemConfig;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // 从资源文件读取按钮图片
    public void loadIcon(Context context, int resId) {
        this.icon = context.getResources().getDrawable(resId);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getRadius() {
        return this.radius;
    }

    public int getIndex() {
        return this.index;
    }

    public String[] getLabels() {
        return this.labels;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, so the clone shares the original's Drawable
        // and labels array; changing either one is seen by both.
        MenuItemConfig clone = (MenuItemConfig) super.clone();
        clone.setEnabled(this.enabled);
        clone.setIndex(this.index);
        clone.setSelected(this.selected);
        clone.setIcon(this.icon);
        clone.setRadius(this.radius);
        clone.setLabels(this.labels);
        return clone;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
