/*
 * Shows a profile card for one user in a live room. createView inflates the card and fills it at
 * once from the GoodsItem passed in, then fetches the profile over HTTP and fills it again from
 * the server's copy and medal list. Two things decide which sections and follow-up requests
 * appear: whether the card belongs to the viewer (myUid, read from stored preferences) and whether
 * the target is the room anchor. Group-name requests go through the activity's task queue and
 * return on messageHandler to onTaskResult. Clicks route through onClick, and every closing path
 * in the class goes through dismissDialog, so an event is posted each time the card closes.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.domain.UserInfoResult;
import com.alsania.domain.UserInfo;
import com.alsania.domain.GoodsItem;
import com.alsania.domain.event.ActionArgs;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.BaseUser;
import com.alsania.show.bean.MedalInfo;
import com.alsania.show.event.GiftEvent;
import com.alsania.ui.CardActivity;
import com.alsania.ui.room.ArmyLevelController;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ImageDisplayListener;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

public class UserCardDialog implements OnClickListener {

    private int roomId;
    private Context context;

    private PopupDialog popupDialog;

    private View rootView;
    private View dismissView;
    private LinearLayout otherCardLayout;
    private ConstraintLayout armyRankLayout;

    //view
    private View reportView;
    private ImageView sexIconView;
    private ImageView levelIconView;
    private ImageView vipIconView;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView addressView;
    private TextView infoView;

    private TextView attentionNumView;
    private TextView fansNumView;
    private TextView consumeNumView;
    private TextView achieveNumView;

    private TextView attentionUnitView;
    private TextView fansUnitView;
    private TextView consumeUnitView;
    private TextView achieveUnitView;

    private TextView myCardIdView;

    private RelativeLayout trueLoveLayout;
    private LinearLayout armyBackgroundLayout;
    private TextView trueLoveGroupNameView;
    private TextView armyNameView;
    private CustomArmyLvlView armyLevelView;
    private TextView uidView;
    private ImageView medalIcon1;
    private ImageView medalIcon2;
    private ImageView medalIcon3;
    private ImageView medalIcon4;

    private ImageView clothView;

    private String headerImageUrl;
    private String vipImageUrl;

    /**
     * User currently shown; its fields are used as named, e.g. level is sent as the uid, minAge
     * holds the follow state and type is passed on as the role. bindUser replaces it only with a
     * non-null value.
     */
    private GoodsItem userInfo;
    private int viewMode;
    private AudioShowActivity activity;

    /**
     * Uid whose card is shown; it is compared with the anchor uid and passed to the server, the
     * card page and the follow action.
     */
    private int targetUid;

    /**
     * Logged-in user's id from preferences; bindUser compares it with userInfo.level to tell the
     * viewer's own card from another user's.
     */
    private int myUid;

    public UserInfo roomInfo;

    private ArmyLevelController panelListener;

    /**
     * Forwards every message to onTaskResult as (what, obj, arg1), so senders must put the task id
     * in what and the result map in obj. It has no Looper argument, so it is bound to the thread
     * that constructs the dialog.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null) {
                return;
            }
            switch (msg.what) {
                default:
                    onTaskResult(msg.what, msg.obj, msg.arg1);
                    break;
            }
        }
    };

    public UserCardDialog(Context context, PopupDialog popupDialog, GoodsItem userInfo, int viewMode, AudioShowActivity activity, int targetUid, int roomId, String headerImageUrl, String vipImageUrl, ArmyLevelController
            panelListener) {
        this.panelListener = panelListener;
        this.context = context;
        this.popupDialog = popupDialog;
        this.userInfo = userInfo;
        this.viewMode = viewMode;
        this.activity = activity;
        this.targetUid = targetUid;
        this.roomId = roomId;
        this.headerImageUrl = headerImageUrl;
        this.vipImageUrl = vipImageUrl;
        // Assumes loadUser returns a stored user; a null here would fail on the next line.
        this.roomInfo = PreferenceUtils.loadUser(activity);
        myUid = roomInfo.getUserId();
    }

    /**
     * Only works when the view's parent is a RelativeLayout, because of the cast. It clears the
     * left margin and centres the view horizontally. On the anchor's card with isPrivateNumber
     * set, it also lifts the view by 5dp: a 20px top margin becomes 20 minus dp2px(5).
     */
    private void centerViewById(int id, boolean isPrivateNumber) {
        View view = rootView.findViewById(id);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = 0;
        if (targetUid == activity.anchorInfo.getAnchorUid() && isPrivateNumber) {
            layoutParams.topMargin = layoutParams.topMargin - DensityUtils.dp2px(5f);
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    @SuppressLint("SetTextI18n")
    private void setCountText(TextView countText, TextView unitView, int number) {
        if (number <= 9999) {
            countText.setText(String.valueOf(number));
        }
        if (number >= 10000 && number < 100000) {
            float count = number / 10000f;
            count = Math.round(count * 10f) / 10f;
            countText.setText(String.valueOf(count));
            unitView.setText("万");
        }
        if (number >= 100000 && number < 99999999) {
            countText.setText(String.valueOf(number / 10000));
            unitView.setText("万");
        }
        if (number >= 99999999) {
            countText.setText("1");
            unitView.setText("亿");
        }
    }

    /**
     * Fills icons from the list in order and hides the unused ones; the break cases fall through
     * to hide the fourth icon. With exactly four, all four are loaded. With more than four it
     * returns without touching any icon, and a null list would throw.
     */
    private void setMedals(ArrayList<MedalInfo> list) {

        int size = list.size();
        switch (size) {
            case 0:
                medalIcon1.setVisibility(View.GONE);
                medalIcon2.setVisibility(View.GONE);
                medalIcon3.setVisibility(View.GONE);
                break;
            case 1:
                ImageLoadHelper.loadImage(context, list.get(0).getMedalUrl(), medalIcon1);
                medalIcon2.setVisibility(View.GONE);
                medalIcon3.setVisibility(View.GONE);
                break;
            case 2:
                ImageLoadHelper.loadImage(context, list.get(0).getMedalUrl(), medalIcon1);
                ImageLoadHelper.loadImage(context, list.get(1).getMedalUrl(), medalIcon2);
                medalIcon3.setVisibility(View.GONE);
                break;
            case 3:
                ImageLoadHelper.loadImage(context, list.get(0).getMedalUrl(), medalIcon1);
                ImageLoadHelper.loadImage(context, list.get(1).getMedalUrl(), medalIcon2);
                ImageLoadHelper.loadImage(context, list.get(2).getMedalUrl(), medalIcon3);
                break;
            case 4:
                ImageLoadHelper.loadImage(context, list.get(0).getMedalUrl(), medalIcon1);
                ImageLoadHelper.loadImage(context, list.get(1).getMedalUrl(), medalIcon2);
                ImageLoadHelper.loadImage(context, list.get(2).getMedalUrl(), medalIcon3);
                ImageLoadHelper.loadImage(context, list.get(3).getMedalUrl(), medalIcon4);
                return;
            default:
                return;
        }
        medalIcon4.setVisibility(View.GONE);
    }

    private void onTaskResult(Object... params) {
        // Guards against results that arrive before createView has run.
        if (rootView == null) {
            return;
        }
        int taskId = (Integer) params[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        if (result != null) {
            int code = (Integer) result.get(NetConfig.StatusCodeKey);
            String message = (String) result.get(NetConfig.MessageKey);
            // Task ids 200054 and 200055 come from requestTrueLoveGroup and requestProfileInfo.
            // Both put the "name" value into the group-name line on NetConfig.DefaultCode; any
            // other code shows the server message.
            switch (taskId) {
                case 200054:
                case 200055:
                    if (NetConfig.DefaultCode == code) {
                        String groupName = (String) result.get("name");
                        trueLoveGroupNameView.setText(groupName);
                    } else {
                        Utils.showMessage(message);
                    }
                    break;
            }
        }
    }

    private void requestTrueLoveGroup() {
        HashMap<Object, Object> params = new HashMap<>();
        // Sends userInfo.level as the uid, so the request uses whichever user bindUser last
        // stored.
        params.put("uid", userInfo.level);
        activity.addTask(new ServiceRequest(200054, params), context, messageHandler);
    }


    private void requestProfileInfo() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("uid", userInfo.level);
        activity.addTask(new ServiceRequest(200055, params), context, messageHandler);
    }

    private void dismissDialog() {
        // Posts the ActionArgs event after dismissing, so listeners learn the card is gone
        // whichever button closed it.
        popupDialog.dismiss();
        EventBus.getDefault().post(new ActionArgs("YJ_LIVE_SHOW_ITEM_DISMISS_USER_INFO_DIALOG"));
    }

    private void handleProfileResult(HashMap<Object, Object> result) {
        if (result != null) {
            int code = (Integer) result.get(NetConfig.StatusCodeKey);
            String message = (String) result.get(NetConfig.MessageKey);
            // Success here is a literal 0 rather than NetConfig.DefaultCode. The server's userInfo
            // replaces the local one through bindUser, and a null there keeps the old one.
            if (code == 0) {
                GoodsItem userInfo = (GoodsItem) result.get("userInfo");
                ArrayList<MedalInfo> list = (ArrayList<MedalInfo>) result.get("medallist");
                setMedals(list);
                bindUser(userInfo, viewMode);
                //set listener
                reportView.setOnClickListener(this);
                rootView.findViewById(R.id.tv_guanzhu).setOnClickListener(this);
                rootView.findViewById(R.id.tv_sixin).setOnClickListener(this);
                rootView.findViewById(R.id.tv_huifu).setOnClickListener(this);
                rootView.findViewById(R.id.tv_zhuye).setOnClickListener(this);
                rootView.findViewById(R.id.tv_send_gift).setOnClickListener(this);
                reportView.setOnClickListener(this);
                myCardIdView.setOnClickListener(this);
            } else {
                Utils.showToast(context, message);
            }
        }
    }

    private void showReportDialog() {
        // Opens the role dialog in a new bottom-anchored PopupDialog at full width and content
        // height. It passes viewMode, the target's type, the room and the user.
        PopupDialog dialog = new PopupDialog();
        RoleManagerDialog sureDialog = new RoleManagerDialog(context, activity, dialog, viewMode, userInfo.type, roomId, userInfo);
        dialog.showDialogAt(context, sureDialog.createView(), 1f,
                Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
    }

    private void requestProfile() {
        RequestParams params = new RequestParams();
        // Asks for the profile of targetUid in roomId; the parsed map goes to handleProfileResult,
        // which ignores a null map.
        String url = BaseHttpRequest.transform("serv_getprofile_room.php", 0);
        UserInfoResult result = new UserInfoResult();
        params.putParam("fuid", targetUid);
        params.putParam("roomid", roomId);

        BaseHttpRequest httpRequest = new BaseHttpRequest(url, params, result, context);
        httpRequest.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest httpRequest, Object data) {
                HashMap<Object, Object> resultU = (HashMap<Object, Object>) data;
                handleProfileResult(resultU);
            }
        });
    }

    public View createView() {
        // Every view field must be looked up before bindUser runs, since it uses them unchecked.
        rootView = View.inflate(context, R.layout.show_auction_profile_dialog, null);
        dismissView = rootView.findViewById(R.id.view_dismiss);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        reportView = rootView.findViewById(R.id.v_auction_profile_report);

        sexIconView = rootView.findViewById(R.id.iv_auction_profile_sex);
        levelIconView = rootView.findViewById(R.id.iv_auction_profile_level);
        vipIconView = rootView.findViewById(R.id.iv_auction_profile_vip);
        avatarView = rootView.findViewById(R.id.iv_auction_profile_avatar);
        nicknameView = rootView.findViewById(R.id.iv_auction_profile_nickname);
        addressView = rootView.findViewById(R.id.tv_auction_profile_address);
        otherCardLayout = rootView.findViewById(R.id.ll_othercard);
        myCardIdView = rootView.findViewById(R.id.tv_mycard_id);

        trueLoveLayout = rootView.findViewById(R.id.rl_true_love_group_name);
        trueLoveGroupNameView = rootView.findViewById(R.id.tv_true_love_group_name);

        infoView = rootView.findViewById(R.id.tv_auction_profile_info);
        fansNumView = rootView.findViewById(R.id.tv_fans_num);
        fansUnitView = rootView.findViewById(R.id.tv_fans_num_unit);
        attentionNumView = rootView.findViewById(R.id.tv_attention_num);
        attentionUnitView = rootView.findViewById(R.id.tv_attention_num_unit);
        consumeNumView = rootView.findViewById(R.id.tv_consume_num);
        consumeUnitView = rootView.findViewById(R.id.tv_consume_num_unit);
        achieveNumView = rootView.findViewById(R.id.tv_achieve_num);
        achieveUnitView = rootView.findViewById(R.id.tv_achieve_num_unit);
        uidView = rootView.findViewById(R.id.tv_profile_uid);
        medalIcon1 = rootView.findViewById(R.id.iv_auction_medal1);
        medalIcon2 = rootView.findViewById(R.id.iv_auction_medal2);
        medalIcon3 = rootView.findViewById(R.id.iv_auction_medal3);
        medalIcon4 = rootView.findViewById(R.id.iv_auction_medal4);

        armyBackgroundLayout = rootView.findViewById(R.id.ll_show_room_army_bg);
        armyNameView = rootView.findViewById(R.id.tv_show_room_army_name);
        armyLevelView = rootView.findViewById(R.id.cv_show_room_army_level);
        armyRankLayout = rootView.findViewById(R.id.cl_bang_pai);
        clothView = rootView.findViewById(R.id.iv_cloth);

        // The first bind shows the data passed in straight away; requestProfile binds again when
        // the server answers.
        bindUser(userInfo, viewMode);
        requestProfile();

        // Without a header image the text rows are centred; with one, it is loaded into the cloth
        // view.
        if (TextUtils.isEmpty(headerImageUrl)) {
            centerViewById(R.id.ll_nickname, false);
            centerViewById(R.id.ll_gender, false);
            centerViewById(R.id.ll_id, true);
            centerViewById(R.id.tv_auction_profile_info, false);
            centerViewById(R.id.rl_true_love_group_name, false);
        } else {
            ImageLoadHelper.loadImage(context, headerImageUrl, clothView);
        }
        return rootView;
    }

    /**
     * Needs createView first, as it uses rootView. Status 0 or 1 shows the not-followed
     * background, and any other value shows the followed one.
     */
    public void updateFollowState(int status) {
        userInfo.minAge = status;
        // status 0 or 1: not followed yet
        if (userInfo.minAge == 0 || userInfo.minAge == 1) {
            rootView.findViewById(R.id.tv_guanzhu).setBackgroundResource(R.drawable.usercard_no_focus_on);
        } else {
            rootView.findViewById(R.id.tv_guanzhu).setBackgroundResource(R.drawable.usercard_focused_on);
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindUser(GoodsItem userInfo, int viewMode) {
        if (userInfo != null) {
            this.userInfo = userInfo;
        }
        this.viewMode = viewMode;
        if (this.userInfo == null) {
            return;
        }
        rootView.findViewById(R.id.tv_guanzhu).setVisibility(View.VISIBLE);
        // Another user's card shows the actions row. Only the anchor's card also asks the server
        // for the group name.
        if (myUid != this.userInfo.level) {
            myCardIdView.setVisibility(View.GONE);
            otherCardLayout.setVisibility(View.VISIBLE);
            if (targetUid == activity.anchorInfo.getAnchorUid()) {
                requestTrueLoveGroup();
            }
        } else {
            rootView.findViewById(R.id.tv_guanzhu).setVisibility(View.GONE);
            // On the viewer's own card, type 2 hides the report, card-id and actions views and
            // requests the group name through task 200055. Other types show the card-id link
            // instead.
            if (this.userInfo.type == 2) {
                reportView.setVisibility(View.GONE);
                myCardIdView.setVisibility(View.GONE);
                otherCardLayout.setVisibility(View.GONE);
                requestProfileInfo();
            } else {
                reportView.setVisibility(View.GONE);
                myCardIdView.setVisibility(View.VISIBLE);
                otherCardLayout.setVisibility(View.GONE);
            }
        }
        ImageLoadHelper.loadImageCircleNoCache(context, this.userInfo.getTitle(), avatarView);
        ImageLoadHelper.loadImage(context, this.userInfo.getSummary(), levelIconView);

        // The anchor's card shows the army section from stored preferences and the group line, and
        // hides the info text. Tapping either one closes the card before opening the army request
        // or the share popup.
        if (targetUid == activity.anchorInfo.getAnchorUid()) {
            String armyName = PreferenceUtils.getArmyName();
            int armyLevel = PreferenceUtils.getArmyLevel();
            // The army layout may be absent from the inflated layout, so it is checked before use.
            if (armyRankLayout != null) {
                armyRankLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(armyName)) {
                    armyBackgroundLayout.setBackgroundResource(R.drawable.show_room_army_bg);
                    armyNameView.setText(armyName);
                    armyLevelView.setHeight(7);
                    armyLevelView.setNumber(armyLevel);
                } else {
                    armyBackgroundLayout.setBackgroundResource(R.drawable.show_room_no_army_bg);
                    armyLevelView.setVisibility(View.GONE);
                }
                armyBackgroundLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog();
                        panelListener.requestArmy(activity.getRoomId(), true);
                    }
                });
            }
            trueLoveLayout.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
            trueLoveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    activity.showSharePopup();
                }
            });
        } else {
            if (armyRankLayout != null) {
                armyRankLayout.setVisibility(View.GONE);
            }
            trueLoveLayout.setVisibility(View.GONE);
            // Other users' cards show getIconUrl as info text only when it is non-empty.
            if (!TextUtils.isEmpty(this.userInfo.getIconUrl())) {
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(this.userInfo.getIconUrl());
            } else {
                infoView.setVisibility(View.GONE);
            }
        }

        // The VIP icon is shown only when a URL was given at construction.
        if (!TextUtils.isEmpty(vipImageUrl)) {
            vipIconView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(activity).displayShowImage(vipImageUrl, vipIconView, new ImageDisplayListener(vipIconView, 1, 2,
                    activity));
        } else {
            vipIconView.setVisibility(View.GONE);
        }

        uidView.setText("ID:" + this.userInfo.level);
        nicknameView.setText(this.userInfo.getImageUrl());
        // A null, empty or "0" value gets the fixed default place text; anything else goes through
        // Utils.formatAddress.
        if ((this.userInfo.getLinkUrl() == null || this.userInfo.getLinkUrl().equals("")) || this.userInfo.getLinkUrl().equals("0")) {
            addressView.setText("云朵小镇");
        } else {
            addressView.setText(Utils.formatAddress(this.userInfo.getLinkUrl()));
        }


        // Each counter uses setCountText: attention from getPrice, fans from getDuration,
        // consumption from getQuantity and achievements from flag.
        setCountText(attentionNumView, attentionUnitView, this.userInfo.getPrice());
        setCountText(fansNumView, fansUnitView, this.userInfo.getDuration());
        setCountText(consumeNumView, consumeUnitView, this.userInfo.getQuantity());
        setCountText(achieveNumView, achieveUnitView, this.userInfo.flag);

        if (this.userInfo.minAge == 0 || this.userInfo.minAge == 1) {
            rootView.findViewById(R.id.tv_guanzhu).setBackgroundResource(R.drawable.usercard_no_focus_on);
        } else {
            rootView.findViewById(R.id.tv_guanzhu).setBackgroundResource(R.drawable.usercard_focused_on);
        }

        // Status 1 selects the male icon; every other value, 0 included, selects the female one.
        if (this.userInfo.getStatus() == 1) {
            sexIconView.setBackgroundResource(R.drawable.male_age);
        } else {
            sexIconView.setBackgroundResource(R.drawable.female_age);
        }
    }

    @Override
    public void onClick(View v) {
        // Cases that break end at the dismissDialog call at the bottom. Cases that return either
        // close the card themselves or leave it open, as follow and report do.
        if (Utils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_huifu:
                dismissDialog();
                // Reply closes the card first, then opens the message input 500 ms later on a new
                // Handler, using the target's name.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        activity.showInputMessage(userInfo.imageUrl);
                    }
                }, 500);
                return;
            case R.id.tv_sixin:
                activity.showPayDialog(targetUid, userInfo.imageUrl, userInfo.title, "");
                break;
            case R.id.tv_guanzhu:
                if (userInfo == null) {
                    return;
                }
                // Follow state 0 or 1 sends action 1, any other state sends action 2. The card
                // stays open, and the caller can refresh it with updateFollowState.
                if (userInfo.minAge == 0 || userInfo.minAge == 1) {
                    activity.sendLoveGuide(1, targetUid);
                } else {
                    activity.sendLoveGuide(2, targetUid);
                }
                return;
            case R.id.v_auction_profile_report:
                if (userInfo == null) {
                    return;
                }
                showReportDialog();
                return;
            case R.id.tv_zhuye:
            case R.id.tv_mycard_id:
                // Both the profile-page and own-card-id buttons open the card page for targetUid
                // with request code 100, then close the dialog.
                Intent intent = new Intent(activity, CardActivity.class);
                intent.putExtra("id", targetUid);
                intent.putExtra("isFromRoom", true);
                activity.startActivityForResult(intent, 100);
                break;
            case R.id.tv_send_gift:
                // Gift sending needs the activity's input fragment. It builds a BaseUser from the
                // shown user and posts a GiftEvent asking for the gift dialog.
                if (userInfo == null || activity == null || activity.inputFragment == null) {
                    return;
                }
                dismissDialog();
                BaseUser baseUser = new BaseUser();
                baseUser.setUid(userInfo.level);
                baseUser.setNickname(userInfo.getImageUrl());
                baseUser.setRole(userInfo.type);
                baseUser.setAvatar(userInfo.title);
                EventBus.getDefault().post(new GiftEvent(GiftEvent.GiftEventType.SHOW_DIALOG, new GiftEvent.GiftData(baseUser)));
                return;
            default:
                return;
        }
        dismissDialog();
    }
}
