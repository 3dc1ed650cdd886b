/*
 * Fetches a user's info through the presenter, takes the first clothes URL and the vip URL from
 * its data, and shows a UserCardDialog for that user in the current room in a bottom PopupDialog.
 * Only one card is tracked: each show dismisses the previous one, and updateRelation passes follow
 * changes on to it while it is showing.
 */
package com.alsania.ui.room;

import android.view.Gravity;
import android.view.ViewGroup;

import com.alsania.domain.GoodsItem;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.mvvm.gift.AudioShowPresenter;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.view.PopupDialog;
import com.alsania.view.UserCardDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A room user's card: asks for the user's props (the cloth shown at the card's head, the VIP
 * badge), then shows the user card over the room. The card fetches the profile itself.
 */
public class VehicleDialogController {

    private final AudioShowPresenter presenter;
    private PopupDialog dialog;
    private UserCardDialog card;

    public VehicleDialogController(AudioShowPresenter presenter) {
        this.presenter = presenter;
    }

    public void loadVehicle(final int uid, final ArmyLevelController panelListener) {
        presenter.requestUserInfo(uid, new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                // A failed or non-JSON result leaves data null, and the card still opens, with no
                // cloth and no badge.
                JSONObject data = result instanceof JSONObject ? ((JSONObject) result).optJSONObject("data") : null;
                // as ProfileExtrasLoader reads a user's looks: the first cloth heads the card, "vip" is the badge
                JSONArray clothes = data == null ? null : data.optJSONArray("clothesList");
                String clothUrl = clothes != null && clothes.length() > 0 ? clothes.optString(0) : null;
                // optString with a null fallback keeps a missing vip as null rather than an empty
                // string.
                String vipUrl = data == null ? null : data.optString("vip", null);
                showCard(uid, clothUrl, vipUrl, panelListener);
            }
        });
    }

    private void showCard(int uid, String clothUrl, String vipUrl, ArmyLevelController panelListener) {
        AudioShowActivity activity = presenter.getActivity();
        // The answer can arrive after the room has closed; a finishing activity gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismissDialog();
        // Without room info the card opens with view mode 0.
        int viewMode = activity.roomInfo != null ? activity.roomInfo.getRole() : 0;
        dialog = new PopupDialog();
        card = new UserCardDialog(activity, dialog, new GoodsItem(), viewMode, activity, uid,
                activity.getRoomId(), clothUrl, vipUrl, panelListener);
        dialog.showDialogAt(activity, card.createView(), 1f, Gravity.BOTTOM,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The follow state changed elsewhere: the open card shows it. */
    public void updateRelation(int relation) {
        // card stays set after the dialog is dismissed, so the showing check keeps updates from
        // reaching a closed card.
        if (card != null && dialog != null && dialog.isShowing()) {
            card.updateFollowState(relation);
        }
    }
}
