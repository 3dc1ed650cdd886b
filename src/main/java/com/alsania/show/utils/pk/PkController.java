/*
 * Receives PK socket messages, turns their "dataJson" payload into a PkInfo and a player list, and
 * dispatches by subtype to the FightKingPanel. Start and stop subtypes also post PkEvents on
 * EventBus. After dispatch, the same data goes to PkLandlordManager when the activity is active.
 * The controller owns both helpers, which are built in its constructor and released through
 * release or stop.
 */
package com.alsania.show.utils.pk;

import android.widget.RelativeLayout;

import com.alsania.show.bean.landlord.LandlordPlayer;
import com.alsania.show.bean.landlord.PkInfo;
import com.alsania.show.event.PkEvent;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * pk控制器
 */
public class PkController {
    private FightKingPanel layoutManager;
    private PkLandlordManager landlordManager;
    private AudioShowActivity activity;

    public PkController(AudioShowActivity activity, RelativeLayout body) {
        this.activity = activity;
        layoutManager = new FightKingPanel(activity, this, body);
        landlordManager = new PkLandlordManager(activity);
    }

    public void release() {
        activity.hidePkLayer();
        landlordManager.release();
    }

    /**
     * Throws when "dataJson" is not valid JSON, leaving handling to the caller. A null PkInfo ends
     * processing before any UI or event update. Subtypes 1 and 8 post START_PK, 6 posts STOP_PK
     * and resets, and 13 resets without an event. Unknown subtypes skip the panel but still reach
     * landlordManager.
     */
    public void onPkMessage(JSONObject response) throws Exception {
        int type = response.optInt("subtype");
        String json = response.optString("dataJson");
        JSONObject jsonObject = new JSONObject(json);
        PkInfo pkInfo = PkInfo.parse(jsonObject);
        if(pkInfo == null){
            return;
        }
        ArrayList<LandlordPlayer> players = LandlordPlayer.parsePlayers(jsonObject, activity.getRoomId());
        switch (type) {
            case 7:
                layoutManager.updateScores(pkInfo, players, true);
                break;
            case 4:
                layoutManager.dispatchStatus(pkInfo, players);
                break;
            case 1:
                EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.START_PK));
                layoutManager.showRoundStart(pkInfo, players);
                break;
            case 6:
                EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.STOP_PK));
                layoutManager.resetView();
                break;
            case 5:
                layoutManager.showChampion(pkInfo);
                break;
            case 12:
                layoutManager.updateProgress(pkInfo);
                break;
            case 13:
                layoutManager.resetView();
                break;
            case 8:
                EventBus.getDefault().post(new PkEvent(PkEvent.PkEventType.START_PK));
                layoutManager.dispatchStatus(pkInfo, players);
                break;
        }
        // Checked after the panel update, so the panel updates even when the activity is inactive.
        if(activity.active)
            landlordManager.updateState(type,pkInfo,players);
    }

    public void setVisibility(boolean isShow, int visibility) {
        if (layoutManager != null) {
            layoutManager.setLayoutOffset(isShow, visibility);
        }
    }

    /**
     * Resets the panel and releases the landlord manager without hiding the PK layer, unlike
     * release.
     */
    public void stop() {
        if (landlordManager != null) {
            layoutManager.resetView();
            landlordManager.release();
        }
    }
}
