/*
 * Fetches profile extras for one user and delivers each to an ExtrasCallback, tagged with its
 * ExtraType. Pretty number, army and true-love-group data go out as ServiceRequests through the
 * activity's addTask. Their replies come through messageHandler into handleResult, which switches
 * on the action id. Certification, contribution, achievements and guard data use direct HTTP
 * requests, whose listeners build the result and notify the callback themselves. The load methods
 * are independent and can be called in any order; each reports on its own, and several skip their
 * request when PersonalItems marks the item disabled.
 */
package com.alsania.show.profile;

import android.os.Handler;
import android.os.Message;

import com.alsania.config.ResourceConfig;
import com.alsania.domain.ProgressInfoParser;
import com.alsania.domain.Contributor;
import com.alsania.domain.UserListParser;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.UserArmyInfo;
import com.alsania.show.bean.BadgeInfo;
import com.alsania.show.bean.PersonalItems;
import com.alsania.show.bean.ProgressInfo;
import com.alsania.show.bean.RoomUserGroup;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileExtrasLoader {
    /**
     * Held weakly so the loader never keeps the screen or callback alive; load methods return
     * early when the activity is gone or finishing.
     */
    private WeakReference<BaseActivity> activityRef;
    private WeakReference<ExtrasCallback> listenerRef;

    /**
     * Routes each addTask reply into handleResult, with msg.what as the action id and msg.obj as
     * the result map.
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
     * User id sent as uid in the service requests and formatted into the guard URL;
     * loadCertification queries its own argument instead.
     */
    private int uid;

    public ProfileExtrasLoader(BaseActivity activity, ExtrasCallback callback, int uid) {
        activityRef = new WeakReference<>(activity);
        listenerRef = new WeakReference<>(callback);
        this.uid = uid;
    }

    /**
     * Expects params[0] as an Integer action id and params[1] as a result map holding the status
     * code as an Integer.
     */
    private void handleResult(Object... params) {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }
        ExtrasCallback listener = getListener();
        if (listener == null) {
            return;
        }
        // The dialog is dismissed and the activity unregistered before the result is inspected.
        // Both steps therefore happen even when the map is null or the status is nonzero, and in
        // those cases no event is sent.
        Utils.dismissProgressDialog(activity);
        RequestDispatcher.unregisterActivity(activity);

        int action = (int) params[0];
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        if (map == null) {
            return;
        }
        int code = (int) map.get(NetConfig.StatusCodeKey);
        if (code != 0) {
            return;
        }
        switch (action) {
            case 20115://靓号
                String iconUrl = null;
                boolean enable = false;
                // Reads the icon URL and the success flag from the data object. When data is
                // absent, the badge is still sent, with a null URL and disabled.
                JSONObject result = (JSONObject) map.get("data");
                if (result != null) {
                    iconUrl = result.optString("icon");
                    enable = result.optBoolean("success");
                }
                BadgeInfo prettyNumber = new BadgeInfo();
                prettyNumber.setType(PersonalItems.ItemType.PRETTY_NUMBER);
                prettyNumber.setUrl(iconUrl);
                prettyNumber.setEnabled(enable);
                listener.onExtraChanged(ExtrasCallback.ExtraType.PRETTY_NUMBER, prettyNumber);
                break;
            case 200029://家族导航
                if (code == 0) {
                    // An absent army id or level defaults to 0, and the name and background image
                    // stay null; the ARMY event is sent either way.
                    int armyGroupId = map.get("armyGroupId") != null ? (int) map.get("armyGroupId") : 0;
                    int armyLevel = map.get("armyLevel") != null ? (int) map.get("armyLevel") : 0;
                    String armyName = (String) map.get("armyName");
                    String level = (String) map.get("appLevelBgImage");
                    listener.onExtraChanged(ExtrasCallback.ExtraType.ARMY, new UserArmyInfo(armyGroupId, armyLevel, armyName, level));
                }
                break;
            case 200049://真爱团信息
                if (code == 0) {
                    // The two fields are reported independently, so one reply can produce one
                    // event, both events or neither.
                    if (map.get("fansGroups") != null) {
                        int fansGroups = (int) map.get("fansGroups");
                        BadgeInfo trueLove = new BadgeInfo();
                        trueLove.setType(PersonalItems.ItemType.TRUE_LOVE_GROUP);
                        // The group count becomes a flag string: a count of 2 gives "true" and 0
                        // gives "false".
                        trueLove.setUrl(fansGroups > 0 ? "true" : "false");
                        listener.onExtraChanged(ExtrasCallback.ExtraType.TRUE_LOVE_GROUP, trueLove);
                    }
                    if (map.get("fansMembers") != null) {
                        ProgressInfo info = new ProgressInfo();
                        info.setType(PersonalItems.ItemType.TRUE_LOVE_GROUP);
                        // The member count is turned into a string by concatenation, so 12 becomes
                        // "12".
                        info.setValue(map.get("fansMembers") + "");
                        listener.onExtraChanged(ExtrasCallback.ExtraType.TRUE_LOVE_GROUP_MEMBER, info);
                    }
                }
                break;
        }
    }

    private BaseActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    private ExtrasCallback getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    /**
     * The reply arrives as action 200049; nothing is requested while the true-love-group item is
     * disabled.
     */
    public void loadTrueLoveGroup() {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }

        if (PersonalItems.isDisabled(PersonalItems.ItemType.TRUE_LOVE_GROUP.getKey())) {
            return;
        }

        HashMap<Object, Object> params = new HashMap<>();
        params.put("uid", uid);
        ServiceRequest request = new ServiceRequest(200049, params);
        activity.addTask(request, activity, messageHandler);
    }

    /**
     * Queries the uid passed in rather than the loader's field. It reports the step text and color
     * as a CERTIFICATION event with item type VERIFY. A non-JSON result, a nonzero statuscode or
     * missing data ends without an event.
     */
    public void loadCertification(int uid) {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }
        RequestParams params = new RequestParams();
        String url = ServerApi.getInstance().buildUrl(String.format("v2/users/checkinfo/%d", uid));
        ResponseParser parser = new ResponseParser(1);
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, activity);
        request.executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                if (!(result instanceof JSONObject)) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) result;
                if (jsonObject == null || jsonObject.optInt("statuscode") != 0) {
                    return;
                }
                JSONObject data = jsonObject.optJSONObject(ResponseParser.dataKey);
                if (data == null) {
                    return;
                }
                ExtrasCallback listener = getListener();
                if (listener == null) {
                    return;
                }
                ProgressInfo info = new ProgressInfo();
                info.setType(PersonalItems.ItemType.VERIFY);
                info.setValue(data.optString("checkStepText"));
                info.setColor(data.optString("textColor"));
                listener.onExtraChanged(ExtrasCallback.ExtraType.CERTIFICATION, info);
            }
        });
    }

    /**
     * Sends action 20115 with an empty parameter map, so no user id goes with it; the reply
     * becomes a PRETTY_NUMBER badge in handleResult.
     */
    public void loadPrettyNumber() {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }

        if (PersonalItems.isDisabled(PersonalItems.ItemType.PRETTY_NUMBER.getKey())) {
            return;
        }

        HashMap<Object, Object> params = new HashMap<>();
        ServiceRequest request = new ServiceRequest(20115, params);
        activity.addTask(request, activity, messageHandler);
    }

    /**
     * The reply arrives as action 200029 and is turned into a UserArmyInfo for the ARMY event.
     */
    public void loadArmy() {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }

        if (PersonalItems.isDisabled(PersonalItems.ItemType.ARMY.getKey())) {
            return;
        }

        HashMap<Object, Object> params = new HashMap<>();
        params.put("uid", uid);
        ServiceRequest request = new ServiceRequest(200029, params);
        activity.addTask(request, activity, messageHandler);
    }

    /**
     * Fetches this user's contributor list with the category and subcategory values shown;
     * UserListParser turns the reply into a result map.
     */
    public void loadContribution() {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }

        if (PersonalItems.isDisabled(PersonalItems.ItemType.CONTRIBUTION.getKey())) {
            return;
        }

        RequestParams param = new RequestParams();
        param.putParam("fuid", uid);
        param.putParam("category", 0);
        param.putParam("subcategory", 3);
        String url = BaseHttpRequest.transform(NetConfig.FansContributionPath, 0);
        UserListParser parser = new UserListParser();
        BaseHttpRequest request = new BaseHttpRequest(url, param, parser, activity);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                HashMap<String, Object> requestResult = (HashMap<String, Object>) result;
                if (requestResult == null) {
                    return;
                }

                // The parsed map must carry the status code as an Integer; any status other than
                // the default code ends without an event.
                int statusCode = (int) requestResult.get(NetConfig.StatusCodeKey);
                if (statusCode != NetConfig.DefaultCode) {
                    return;
                }

                ArrayList<Contributor> userList = (ArrayList<Contributor>) requestResult.get("userA");
                // A missing or empty userA list sends nothing, so the listener never receives an
                // empty contribution.
                if (userList == null || userList.size() <= 0) {
                    return;
                }

                RoomUserGroup contribution = new RoomUserGroup();
                ArrayList<String> urls = new ArrayList<>();
                // Keeps at most the first three avatars: five contributors give three URLs, and
                // two give two.
                for (int i = 0; i < 3 && i < userList.size(); i++) {
                    urls.add(userList.get(i).getAvatar());
                }
                contribution.setType(PersonalItems.ItemType.CONTRIBUTION);
                contribution.setAvatars(urls);

                ExtrasCallback listener = getListener();
                if (listener != null) {
                    listener.onExtraChanged(ExtrasCallback.ExtraType.CONTRIBUTION, contribution);
                }
            }
        });
    }

    /**
     * Runs without a disabled check and passes the whole parsed map, not a single bean, as the
     * ACHIEVE payload.
     */
    public void loadAchievements() {
        BaseActivity activity = getActivity();
        if (activity == null || getActivity().isFinishing()) {
            return;
        }

        RequestParams param = new RequestParams();
        param.putParam("fuid", uid);
        String url = BaseHttpRequest.transform(NetConfig.ProfileAchievePath, 0);
        ProgressInfoParser parser = new ProgressInfoParser();
        BaseHttpRequest request = new BaseHttpRequest(url, param, parser, activity);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                HashMap<String, Object> requestResult = (HashMap<String, Object>) result;
                if (requestResult == null) {
                    return;
                }

                int statusCode = (int) requestResult.get(NetConfig.StatusCodeKey);
                if (statusCode != NetConfig.DefaultCode) {
                    return;
                }
                ExtrasCallback listener = getListener();
                if (listener != null) {
                    listener.onExtraChanged(ExtrasCallback.ExtraType.ACHIEVE, requestResult);
                }
            }
        });
    }

    /**
     * Uses the same endpoint as FollowPresenter.loadClothes, but reads guards, vehicles, clothes
     * and vip from the one reply.
     */
    public void loadGuardInfo() {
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
                // Every value starts null, so a failed or unparsable reply still yields GUARD,
                // VEHICLE and CLOTH events, with a null payload or null URLs.
                RoomUserGroup guardInfo = null;
                String vehicle = null;
                String cloth = null;
                String vip = null;
                if (result instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) result;
                    if (jsonObject != null && jsonObject.optInt("statuscode") == 0) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            JSONArray guardArray = data.optJSONArray("userWandCredits");
                            guardInfo = RoomUserGroup.parse(PersonalItems.ItemType.GUARD, guardArray);
                            JSONArray vehicleArray = data.optJSONArray("vehicles");
                            // Only the first vehicle and the first cloth are kept; empty or
                            // missing arrays leave them null.
                            vehicle = vehicleArray != null && vehicleArray.length() > 0 ? vehicleArray.optString(0) : null;
                            JSONArray clothArray = data.optJSONArray("clothesList");
                            cloth = clothArray != null && clothArray.length() > 0 ? clothArray.optString(0) : null;
                            // The org.json optString returns an empty string when vip is missing,
                            // not null.
                            vip = data.optString("vip");
                        }
                    }
                }

                // Once the listener is present, the events go out in a fixed order: GUARD,
                // VEHICLE, CLOTH, then VIP.
                ExtrasCallback listener = getListener();
                if (listener == null) {
                    return;
                }

                listener.onExtraChanged(ExtrasCallback.ExtraType.GUARD, guardInfo);

                BadgeInfo vehicleInfo = new BadgeInfo();
                vehicleInfo.setType(PersonalItems.ItemType.VEHICLE);
                vehicleInfo.setUrl(vehicle);
                listener.onExtraChanged(ExtrasCallback.ExtraType.VEHICLE, vehicleInfo);

                BadgeInfo clothInfo = new BadgeInfo();
                clothInfo.setType(PersonalItems.ItemType.CLOTH);
                clothInfo.setUrl(cloth);
                listener.onExtraChanged(ExtrasCallback.ExtraType.CLOTH, clothInfo);

                // The VIP badge is sent only while ResourceConfig.isVipH5Enabled() returns true;
                // otherwise the vip value read above goes unreported.
                if (ResourceConfig.isVipH5Enabled()) {
                    BadgeInfo vipInfo = new BadgeInfo();
                    vipInfo.setType(PersonalItems.ItemType.VIP);
                    vipInfo.setUrl(vip);
                    listener.onExtraChanged(ExtrasCallback.ExtraType.VIP, vipInfo);
                }
            }
        });
    }
}
