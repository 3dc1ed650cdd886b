/*
 * Fills the row's two cards from a list of rooms, with room i going into card i. Cards without a
 * room are hidden. A tap on a filled card logs a navigation event and then opens that room's live
 * room.
 */
package com.alsania.view.hall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ImageLoadHelper;
import com.alsania.show.bean.RoomItem;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;

/**
 * One row of a room list: up to two rooms side by side, each with its picture, anchor name and
 * audience; tapping a room opens its live room.
 */
public class RoomThemeItemNew extends LinearLayout {

    /**
     * Left card first, then right. The row's layout must contain both, since the findViewById
     * results are used without a null check.
     */
    private static final int[] CARD_IDS = { R.id.rl_room_item_left, R.id.rl_room_item_right };

    private ArrayList<RoomItem> rooms;

    public RoomThemeItemNew(Context context) {
        super(context);
    }

    public RoomThemeItemNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The rooms this row shows now.
     */
    public ArrayList<RoomItem> getRooms() {
        // This is the same list given to setData, not a copy.
        return rooms;
    }

    /**
     * @param space gap in pixels under the row (none under the last row of a section)
     * @param themeType the section's type, reported with a tap
     */
    public void setData(ArrayList<RoomItem> rooms, int space, final int themeType, boolean isLast) {
        this.rooms = rooms;
        // Only the bottom padding changes; the other paddings are kept as they are.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), isLast ? 0 : space);
        for (int i = 0; i < CARD_IDS.length; i++) {
            View card = findViewById(CARD_IDS[i]);
            // A null list, or a list shorter than two, leaves the extra cards empty.
            if (rooms == null || i >= rooms.size()) {
                // INVISIBLE rather than GONE, so a lone room keeps its half of the row. Clearing
                // the listener stops a tap from opening the card's previous room.
                card.setVisibility(INVISIBLE);
                card.setOnClickListener(null);
                continue;
            }
            final RoomItem room = rooms.get(i);
            card.setVisibility(VISIBLE);
            ImageView avatar = (ImageView) card.findViewById(R.id.iv_room_list_anchor_avatar);
            TextView name = (TextView) card.findViewById(R.id.iv_room_list_anchor_nickname);
            TextView members = (TextView) card.findViewById(R.id.iv_room_list_anchor_member_num);
            ImageLoadHelper.loadImage(getContext(), room.bigAvatar, avatar);
            name.setText(room.nickname);
            members.setText(String.valueOf(room.memberNum));
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The section type goes into the event as its tabName string, together with
                    // the room id, before the room is launched.
                    Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Navigation")
                            .withPage("Tabs")
                            .withAction("Room")
                            .withType(EventType.Click)
                            .withParam("tabName", String.valueOf(themeType))
                            .withParam("roomId", room.roomId)
                            .getEvent());
                    AudioShowActivity.launchRoom(getContext(), room.roomId, room.replayId, room.getMediaUrl(), room.liveStatus, room.getParams());
                }
            });
        }
    }
}
