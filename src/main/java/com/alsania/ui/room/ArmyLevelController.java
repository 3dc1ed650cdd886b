/*
 * Keeps the latest week's army list and the anchor's army from presenter.requestOccupyArmy, and
 * shows them in an ArmyDialog when asked. bindView makes the given view the corner: a tap asks
 * again for the current room with the dialog on. showArmy and hideArmy toggle the corner's
 * visibility. Callers can pass showDialog false to update the stored data without opening
 * anything.
 */
package com.alsania.ui.room;

import android.view.View;

import com.alsania.domain.army.ArmyRankInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.mvvm.gift.AudioShowPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The army corner of a live room: asks for the armies guarding the room's anchor this week, and
 * on request shows them in the army dialog. A tap on the corner asks again and opens the dialog.
 */
public class ArmyLevelController {

    private final AudioShowPresenter presenter;
    private View armyView;
    /**
     * Starts empty and is replaced whole on each JSON reply.
     */
    private ArrayList<ArmyRankInfo> weekItems = new ArrayList<ArmyRankInfo>();
    private ArmyRankInfo anchorArmy;

    public ArmyLevelController(AudioShowPresenter presenter) {
        this.presenter = presenter;
    }

    public void bindView(View view) {
        armyView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestArmy(presenter.getActivity().getRoomId(), true);
            }
        });
    }

    public void requestArmy(int roomId, final boolean showDialog) {
        presenter.requestOccupyArmy(roomId, new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                // Any non-JSON result, null included, keeps the previous data and opens no dialog.
                if (!(result instanceof JSONObject)) {
                    return;
                }
                JSONObject json = (JSONObject) result;
                weekItems = ArmyRankInfo.parseList(json);
                anchorArmy = ArmyRankInfo.parseAnchor(json);
                // The activity is checked when the reply arrives, since it may have closed while
                // the request ran.
                if (showDialog && presenter.getActivity() != null && !presenter.getActivity().isFinishing()) {
                    new ArmyDialog().show(presenter.getActivity(), weekItems, anchorArmy);
                }
            }
        });
    }

    public void showArmy() {
        // Does nothing until bindView has run.
        if (armyView != null) {
            armyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideArmy() {
        if (armyView != null) {
            armyView.setVisibility(View.GONE);
        }
    }
}
