/*
 * Shows a section title with a "more" area for one ItemGroup; tapping "more" opens the room list
 * activity for that group's type id and title. Passing null to setInfoValue hides the item
 * instead.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.show.bean.ItemGroup;
import com.alsania.ui.RoomListActivity;

/**
 * 大厅房间列表title布局
 */
public class RoomThemeTitleItem extends RelativeLayout {
    private Context context;
    private View rootView;
    private TextView titleText;
    private RelativeLayout moreLayout;

    public RoomThemeTitleItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomThemeTitleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // inflate with attachToRoot true returns this view itself, so hiding rootView hides the
        // whole item.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.room_list_chassify_title_hall, this, true);
        titleText = findViewById(R.id.tv_room_list_title);
        moreLayout = findViewById(R.id.tv_room_list_more);
    }

    public void setInfoValue(ItemGroup itemGroup) {
        // A non-null group shows the title and "more" again, replacing any visibility set earlier
        // through setMoreVisible.
        if (itemGroup != null) {
            rootView.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            titleText.setText(itemGroup.title);
            moreLayout.setOnClickListener(new MoreClickListener(itemGroup));
        } else {
            rootView.setVisibility(GONE);
        }
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setMoreVisible(int visiable) {
        moreLayout.setVisibility(visiable);
    }

    private class MoreClickListener implements View.OnClickListener {
        private ItemGroup themeInfo;

        public MoreClickListener(ItemGroup info) {
            themeInfo = info;
        }

        @Override
        public void onClick(View v) {
            // Opens the list for the group captured at bind time, with 0 as the final argument.
            Intent intent = RoomListActivity.newIntent(context,themeInfo.typeId,themeInfo.title,0);
            context.startActivity(intent);
        }
    }

}
