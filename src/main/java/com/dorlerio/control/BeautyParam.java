/*
 * Holds one beauty setting: a name, a strength stored as an integer percent, and a type and level
 * passed through unchanged.
 */
package com.dorlerio.control;

/**
 *@ClassName BeautyParam
 */
public class BeautyParam {

    private String name;
    private int percent;
    private int type;
    private int level;

    public BeautyParam(String name, double percent, int type, int level){
        this.name = name;
        // The constructor takes a fraction and scales it to a rounded percent, so 0.456 becomes
        // 45.6 and then 46. setPercent stores its value as given, with no scaling.
        this.percent = (int)Math.round(percent * 100);
        this.type = type;
        this.level = level;
    }

    public String getName(){
        return this.name;
    }

    public void setPercent(int percent){
        this.percent = percent;
    }

    public int getPercent(){
        return this.percent;
    }

    public int getType(){
        return this.type;
    }

    public int getLevel(){
        return this.level;
    }

}
