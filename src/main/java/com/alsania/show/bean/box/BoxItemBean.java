/*
 * Serializable box item record; downloadState holds one of the State values and progress is the
 * download counter, which starts at 0.
 */
package com.alsania.show.bean.box;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class BoxItemBean implements Serializable {

    /**
     * With SOURCE retention, State only marks downloadState's allowed values in source and is
     * absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
        int DEFAULT = 0;
        int DOWNLOADING = 1;
        int DOWNLOADED = 2;
    }

    private static final long serialVersionUID = 4;
    public boolean enabled;
    public int codeKey;
    public int id;
    public int seq;
    public int displayState;

    public int gameCode;
    public String type;
    public String url;
    public ArrayList<BoxBean> appearances;

    public @State
    int downloadState = State.DEFAULT;
    public int progress = 0;
}
