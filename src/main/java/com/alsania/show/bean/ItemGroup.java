/*
 * A mutable group of RoomItem entries with public paging and layout fields; it has no methods and
 * checks nothing.
 */
package com.alsania.show.bean;

import java.util.ArrayList;

public class ItemGroup {
    public int typeId;
    public int offset;
    public String title;
    public String description;
    public String imageUrl;
    public int limit;
    public int start;
    public int end;
    public ArrayList<RoomItem> items;
    public int startPosition;
    public int rowCount;
    public int displayType;
}
