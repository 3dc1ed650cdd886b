/*
 * Describes one configurable item through public fields and holds two fixed id lists built once
 * when the class loads.
 */
package com.alsania.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemConfig implements Serializable {

    private static final ArrayList<Integer> smallIds = new ArrayList<>();
    private static final ArrayList<Integer> largeIds = new ArrayList<>();

    static {
        for (int i = 7; i < 13; i++) {
            smallIds.add(i);
        }
        for (int i = 507; i < 513; i++) {
            largeIds.add(i);
        }
    }

    public boolean enabled;
    public int count;
    public String name;
    public int type;
    public String description;
    public String remark;
    public String icon;
    public String url;
    public String tag;

}
