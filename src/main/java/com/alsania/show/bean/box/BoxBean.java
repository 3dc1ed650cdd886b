/*
 * A plain data holder with public fields and no logic; iconPath stays null until something assigns
 * it.
 */
package com.alsania.show.bean.box;

import java.io.Serializable;

/**
 * One look of a chest box item: the state it belongs to, its label, its icon address and, once
 * downloaded, the icon's local file.
 */
public class BoxBean implements Serializable {
    public int state;
    public String text;
    public String icon;
    public String iconPath;
}
