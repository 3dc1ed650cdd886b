/*
 * Lets code outside a clipped view set its stroke colour.
 */
package com.alsania.view.hall.clip;

/**
 * A view clipped by ClipPathHelper whose stroke colour follows its state.
 */
public interface RoundedStrokeView {

    void setStrokeColor(int strokeColor);
}
