/*
 * Sends follow, subscribe, relation and photo-upload requests for one user id and reports the
 * outcomes to a FollowCallback. Service requests are queued through the activity's addTask with
 * messageHandler, whose messages reach handleResult, which switches on the action id (1006, 1004
 * or 10052). A successful 1006 upload chains into changeRelation(1), and the 1004 reply to that
 * delivers USER_INFO. setFollowState must run before its 10052 reply arrives, because that reply
 * shifts the stored followState by two. loadClothes instead issues a direct HTTP GET and reports
 * the first cloth URL.
 */
package com.alsania.show.profile;

import android.os.Handler;
import android.os.Message;

import com.leisi.ui.R;
import com.alsania.domain.UserPageInfo;
import com.alsania.domain.event.ActionArgs;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.PersonalItems;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class FollowPresenter {
    /**
     * Activity and callback are held weakly so this presenter never keeps them alive; every entry
     * point returns early once the activity is gone or finishing.
     */
    private WeakReference<BaseActivity> activityRef;
    private WeakReference<FollowCallback> listenerRef;

    /**
     * Forwards each addTask reply, passing msg.what as the action id and msg.obj as the result map
     * that handleResult reads.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null) {
                return;
            }
            int action = msg.what;
            handleResult(action, msg.obj, msg.arg1);
        }
    };
    /**
     * Target user id, sent as fuid in relation and subscribe requests and formatted into the cloth
     * URL.
     */
    private int uid;
    /**
     * Stored by setFollowState. Values 0 and 1 select request type 1 and are raised by two on
     * success; any other value selects type 2 and is lowered by two. So 1 becomes 3 and 3 becomes
     * 1.
     */
    private int followState;

    public FollowPresenter(BaseActivity activity, FollowCallback callback, int uid) {
        activityRef = new WeakReference<>(activity);
        listenerRef = new WeakReference<>(callback);
        this.uid = uid;
    }

    private BaseActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    private FollowCallback getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * Type 5 is the value handleResult looks for in the 10052 reply: it then shows the reminder
     * toast and leaves followState untouched.
     */
    public void subscribeAnchor() {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }
        HashMap<Object, Object> params = new HashMap<>();
        params.put("fuid", uid);
        params.put("type", 5);
        params.put("subscribe", 1);
        ServiceRequest request = new ServiceRequest(10052, params);
        activity.addTask(request, activity, messageHandler);
    }

    /**
     * The reply comes back as action 1004, which handleResult turns into a USER_INFO event
     * carrying the user page info.
     */
    public void changeRelation(int relationType) {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }
        HashMap<Object, Object> params = new HashMap<>();
        params.put("fuid", uid);
        params.put("type", relationType);
        ServiceRequest request = new ServiceRequest(1004, params);
        activity.addTask(request, activity, messageHandler);
    }

    /**
     * Expects params[0] as the action id and params[1] as a result map that holds the status code
     * as an Integer. A null action becomes 0 and matches no case; a null map returns without any
     * event.
     */
    public void handleResult(Object... params) {
        BaseActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        FollowCallback listener = getListener();
        if (listener == null) {
            return;
        }
        int action = 0;
        if (params[0] != null) {
            action = (int) params[0];
        }
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];

        if (map == null) {
            return;
        }
        int code = (int) map.get(NetConfig.StatusCodeKey);
        String message = (String) map.get(NetConfig.MessageKey);
        switch (action) {
            // After a successful upload, relation type 1 is requested so that refreshed user info
            // arrives through 1004. Cached own photos are cleared whether the upload succeeded or
            // not.
            case 1006:
                if (code == NetConfig.DefaultCode) {
                    changeRelation(1);
                } else {
                    Utils.showToast(message);
                }
                PhotoUtils.clearMyPhotos();
                break;
            case 1004:         //获取主播信息
                if (code == NetConfig.DefaultCode) {
                    UserPageInfo userInfo = (UserPageInfo) map.get("user");
                    listener.onFollowChanged(FollowCallback.FollowEvent.USER_INFO, userInfo);
                }
                break;
            case 10052:  //订阅
                if (code == NetConfig.DefaultCode) {
                    // A type of 5 in the reply marks the reminder subscription from
                    // subscribeAnchor; a missing type counts as 0 and takes the follow branch.
                    int type = map.get("type") != null ? (int) map.get("type") : 0;
                    int resId = 0;
                    if (type == 5) {
                        resId = R.string.subscribe_anchor_opening_reminder_success;
                        Utils.showToastForDuration(Utils.getString(resId), 3000);
                    } else {
                        // The reply must carry isAnchor here, and it decides between a SUBSCRIBE
                        // event and a toast. Worked example: followState 0 becomes 2, and 2
                        // becomes 0 on the next success.
                        if (followState == 0 || followState == 1) {
                            followState += 2;
                            int isAnchor = (int) map.get("isAnchor");
                            if (isAnchor == 1) {
                                listener.onFollowChanged(FollowCallback.FollowEvent.SUBSCRIBE, null);
                            } else {
                                resId = R.string.affinity_focus_on;
                                Utils.showToast(Utils.getString(resId));
                            }
                        } else {
                            followState -= 2;
                            resId = R.string.affinity_unfocus_on;
                            Utils.showToast(Utils.getString(resId));
                        }
                        // The new state goes out on the default EventBus together with the uid,
                        // and also to the listener as a FOLLOW event.
                        EventBus.getDefault().post(new ActionArgs("SET_RELATION", uid, followState));
                        listener.onFollowChanged(FollowCallback.FollowEvent.FOLLOW, followState);
                    }
                } else {
                    Utils.showToast(message);
                }
                break;

        }
    }

    /**
     * Compresses the cropped image from app storage into a file and uploads its path as action
     * 1006; the returned file must be non-null.
     */
    public void uploadPhoto() {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }
        File file = PhotoUtils.compressImageToFile(activity, Utils.getAppStoragePath() + "/myPhoto/croptemp",
                -1);
        HashMap<Object, Object> params = new HashMap<>();
        params.put("imagePath", file.getPath());
        ServiceRequest request = new ServiceRequest(1006, params);
        activity.addTask(request, activity, messageHandler);
    }

    /**
     * The state is stored before the request so the 10052 reply in handleResult can shift it.
     * States 0 and 1 send type 1; all other states send type 2.
     */
    public void setFollowState(int followState) {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }
        this.followState = followState;
        int type = 0;
        if (followState == 0 || followState == 1) {
            type = 1;
        } else {
            type = 2;
        }
        HashMap<Object, Object> params = new HashMap<>();
        params.put("fuid", uid);
        params.put("type", type);
        ServiceRequest request = new ServiceRequest(10052, params);
        activity.addTask(request, activity, messageHandler);
    }

    public void loadClothes() {
        // While the cloth item is disabled no request is made, so no CLOTH event follows.
        if (PersonalItems.isDisabled(PersonalItems.ItemType.CLOTH.getKey())) {
            return;
        }
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }

        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        String url = ServerApi.getInstance().buildUrl(String.format(NetConfig.AchievementPath, uid));
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, activity);
        request.executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                // The request finishes asynchronously, so the activity is checked again before
                // reporting.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                String clothUrl = null;
                if (result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject != null && jsonObject.optInt("statuscode") == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            JSONArray clothesArray = data.optJSONArray("clothesList");
                            // Only the first clothesList entry is used. A failed status, missing
                            // data or an empty list reports a null URL, still as a CLOTH event.
                            clothUrl = clothesArray != null && clothesArray.length() > 0 ? clothesArray.optString(0) : null;
                        }
                    }
                }

                FollowCallback listener = getListener();
                if (listener != null) {
                    listener.onFollowChanged(FollowCallback.FollowEvent.CLOTH, clothUrl);
                }
            }
        });
    }

}
