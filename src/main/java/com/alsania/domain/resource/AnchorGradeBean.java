package com.alsania.domain.resource;

/**
 * 主播等级
 */
public class AnchorGradeBean {
    //当前等级分数
    public long score;
    //下一级分数
    public long scoreUp;
}
