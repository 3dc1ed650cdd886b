/*
 * Holds a style's name, theme, font colour and size. Field visibility ANY lets Jackson read and
 * write the private fields directly, so fontColor and fontSize are mapped even though they have no
 * getters.
 */
package com.alsania.domain.resource;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * A text style of the resource list "styles"; its fields become the style map of a text fragment.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class TimeStyle {

    private String name;//样式名
    private String theme;//主题
    private String fontColor;//字体颜色
    private int fontSize;//字体大小

    public String getName() {
        return name;
    }

    public String getTheme() {
        return theme;
    }
}
