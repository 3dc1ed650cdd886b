/*
 * A chat message list that tells the hosting AudioShowActivity when a touch starts and ends. It
 * calls onSwitchChanged(true) on press and onSwitchChanged(false) on release or cancel. Every
 * event still goes through RecyclerView's normal dispatch, so scrolling and clicks behave as
 * usual.
 */
package com.alsania.show.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.alsania.ui.show.AudioShowActivity;

public class RoomTalkMessageRecyclerView extends RecyclerView {
    private AudioShowActivity activity;

    public RoomTalkMessageRecyclerView(Context context) {
        this(context, null);
    }

    public RoomTalkMessageRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomTalkMessageRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Outside an AudioShowActivity, activity stays null and touches are only dispatched.
        if(context instanceof AudioShowActivity){
            this.activity = (AudioShowActivity) context;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // getAction keeps pointer-index bits, so only the first finger's down and the final up or
        // cancel match. Moves and secondary pointers fall through unchanged.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(activity != null){
                    activity.onSwitchChanged(true);
                }
                return super.dispatchTouchEvent(e);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if(activity == null){
                    return super.dispatchTouchEvent(e);
                }
                activity.onSwitchChanged(false);
                return super.dispatchTouchEvent(e);
        }
        return super.dispatchTouchEvent(e);
    }

}
