/*
 * Builds an intent for the HTML display screen carrying title, URL and type, optionally on top of
 * another intent's extras, and starts it with or without a result request.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.Intent;

import com.alsania.ui.HtmlDisplayActivity;

public class HtmlDisplayLauncher {
    public static void startHtmlDisplay(Activity activity,String title,String url,int type,Intent intent,int requestCode)
    {
        Intent newIntent = new Intent(activity, HtmlDisplayActivity.class);
        if (intent!=null) {
            // Extras are copied first, so the three puts below override any same-named keys from
            // the passed intent.
            newIntent.replaceExtras(intent);
        }

        newIntent.putExtra("title", title);
        newIntent.putExtra("url",url);
        newIntent.putExtra("type", type);

        // 此请求码表示不需要返回结果
        if(requestCode==-101020608) {
            // Only this exact request code starts the activity without a result request; any other
            // value is passed on as the result code.
            activity.startActivity(newIntent);
        }
        else
        {
            activity.startActivityForResult(newIntent,requestCode);
        }
    }
}
