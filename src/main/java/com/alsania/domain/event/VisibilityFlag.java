/*
 * Single public visible flag, set by the constructor and changeable afterwards.
 */
package com.alsania.domain.event;

public class VisibilityFlag {
    public boolean visible;

    public VisibilityFlag(boolean visible) {
        this.visible = visible;
    }
}
