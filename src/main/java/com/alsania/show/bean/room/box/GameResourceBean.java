/*
 * Plain holder for a game's code, au, name and version.
 */
package com.alsania.show.bean.room.box;

public class GameResourceBean {
    public int code;
    public String au;
    public String gameName;
    public int gameVersion;
}
