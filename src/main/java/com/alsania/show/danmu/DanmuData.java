/*
 * Carries one danmu's content and styling, and each DanmuView class reads its own subset: frames,
 * picUrl, or the avatar and background paths.
 */
package com.alsania.show.danmu;

import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

public class DanmuData {
    public String avatarUrl;
    public String title;
    public String bgUrl;
    public String nameBgUrl;
    public String textBgUrl;
    public String endBgUrl;
    /** 弹幕类型，为2时不加载头像 */
    public int type;
    /** 弹幕拥有用户Id */
    public int userId;
    /** 单图弹幕中图片的url地址 */
    public String picUrl;
    /** 多图弹幕的gif帧列表*/
    public ArrayList<BitmapDrawable> frames;
    /** 弹幕附带的文字 */
    public CharSequence text;
}
