/*
 * Drives the gift panel of an audio room. It loads categories, tabs and count templates from a
 * resource provider, tracks the selected gift and recipient, and sends gift, bag-list and disable
 * requests as tasks through the activity. Every task reply comes back through callbackHandler on
 * the main looper into handleTaskResult. That method clears the in-flight flags, shows dialogs or
 * toasts for errors, refreshes the bag list and reports to the GiftCallback. The selected gift is
 * marked on ShopGift objects with sortIndex 1, and selectGift must set the selection fields before
 * sendGift uses them. The balance is fetched separately over HTTP and reported through the same
 * callback.
 */
package com.alsania.mvvm.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvavik.core.util.JsonUtil;
import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.BalanceParser;
import com.alsania.domain.event.EventArgs;
import com.alsania.domain.resource.ResourceGiftCategoryInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.GiftTemplate;
import com.alsania.show.bean.BaseUser;
import com.alsania.show.bean.ShopGift;
import com.alsania.show.bean.TabItemBean;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftPresenter {
    /**
     * Maps each category name to its gifts, in the displayOrder order set by loadGiftResources; it
     * is rebuilt only when the resource has categories.
     */
    public LinkedHashMap<String, ArrayList<ShopGift>> giftsByCategory = new LinkedHashMap<>();
    public ArrayList<GiftTemplate> templates = new ArrayList<>();
    private List<ResourceGiftCategoryInfo> categoryInfos = new ArrayList();
    private List<ResourceGiftCategoryInfo> categoryInfos2 = new ArrayList();
    /**
     * Holds one tab per enabled category in the same order as giftsByCategory, followed by a final
     * bag tab with id 8888.
     */
    public ArrayList<TabItemBean> tabs = new ArrayList<>();
    /**
     * Holds the list found under the bag tab's key in the last bag reply; it is replaced on every
     * such reply.
     */
    public ArrayList<ShopGift> bagGifts = new ArrayList<>();
    public ArrayList<BaseUser> recentUsers = new ArrayList<>();
    private AudioShowActivity activity;
    private Context context;
    public int anchorUid;
    public String nickname;
    public String giftName;
    public String giftPrice;
    public String giftImageUrl;
    public int giftId = 0;
    public int giftSubcategory = -1;
    /**
     * Holds the count left of the selected bag gift; it is -1 when a non-bag gift is selected or
     * when the selected bag gift has run out.
     */
    public int availableCount = 0;
    /**
     * A value of -1 means no bag gift is selected, and handleBagGiftList re-checks the bag
     * selection only when this is set.
     */
    public int bagIndex = -1;
    public String bagGiftId = "-1";
    public int templateId = 0;
    public boolean backpackMode;
    /**
     * Set while a send request is in flight, so a second sendGift is dropped; it is cleared when
     * the reply arrives, even a null one.
     */
    public boolean sending;
    /**
     * Set while a balance request runs, so repeated requestBalance calls are dropped until the
     * reply clears it.
     */
    public boolean requestingMoney;
    /**
     * Holds the recipient uid; 0 makes sendGift fall back to the anchor and send type 1.
     */
    public int targetUid;
    public boolean userCharged = true;
    public int minCount = 1;
    public int giftCount = 1;
    public boolean pendingSend;
    private GiftCallback callback;
    /**
     * Runs on the main looper, so every task reply and every callback call made from it is handled
     * on the UI thread; msg.what carries the request code and msg.obj the result map.
     */
    private Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (callbackHandler != null) {
                handleTaskResult(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    public GiftPresenter(AudioShowActivity activity, GiftCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.context = activity.getApplicationContext();
    }

    /**
     * Marks the chosen gift with sortIndex 1 and sets every other gift to 0. In backpack mode only
     * a bag entry can match; otherwise only a gift in the named category can. For example,
     * category "A", giftId 5 and backpackMode false leave gift "5" in "A" at 1, and every bag gift
     * and every other gift at 0.
     */
    private void updateGiftChecks(String category, int giftId) {
        for (ShopGift gift : bagGifts) {
            boolean matched = backpackMode && ("" + giftId).equals(gift.getGiftId());
            gift.setSortIndex(matched ? 1 : 0);
        }

        for (Map.Entry<String, ArrayList<ShopGift>> entry : giftsByCategory.entrySet()) {
            if (!backpackMode && entry.getKey().equals(category)) {
                for (ShopGift gift : entry.getValue()) {
                    gift.setSortIndex(("" + giftId).equals(gift.getGiftId()) ? 1 : 0);
                }
            } else {
                for (ShopGift gift : entry.getValue()) {
                    gift.setSortIndex(0);
                }
            }
        }
    }

    /**
     * Only one send may be in flight, and the 20006 reply clears sending in handleTaskResult. A
     * count below 1 is sent as 1, so an order of 0 sends one gift.
     */
    private void sendGiftRequest(HashMap<Object, Object> params, int type, int giftCount, boolean isBackpack) {
        if (!sending) {
            sending = true;
            params.put("giftcount", giftCount < 1 ? 1 : giftCount);
            params.put("type", type);
            params.put("roomid", activity.getRoomId());
            params.put("fuid", targetUid);
            params.put("isBackpackGift", isBackpack);
            params.put("giftid", giftId);
            params.put("gifttpl_id", templateId);
            ServiceRequest request = new ServiceRequest(20006, params);
            activity.addTask(request, context, callbackHandler);
        }
    }

    /**
     * Replaces bagGifts with the reply's bag list even when isBackpack is false. If a bag gift is
     * selected, it then looks that gift up again by the bagGiftId field. The bagGiftId parameter
     * is the gift id from the reply; it is only compared with the field to decide whether
     * onGiftRefresh fires.
     */
    private void handleBagGiftList(HashMap<Object, Object> result, boolean isBackpack, int bagGiftId) {
        HashMap<String, ArrayList<ShopGift>> giftList = (LinkedHashMap<String, ArrayList<ShopGift>>) result.get("gift_list");
        bagGifts.clear();
        if (giftList != null) {
            ArrayList<ShopGift> bagList = giftList.get("背包");
            if (bagList != null) {
                // A non-empty bag list overwrites the reply's type, and the 20004 branch then
                // passes that type to onGiftSent.
                if (giftList.get("背包").size() > 0) {
                    result.put("type", "背包");
                }
                bagGifts.addAll(bagList);
            }
        }
        if (isBackpack && bagIndex != -1) {
            for (int i = 0; i < bagGifts.size(); i++) {
                // When the gift is found, it stays marked and its new count becomes
                // availableCount; the rest of the selection is left as it was.
                if (bagGifts.get(i).getGiftId().equals(this.bagGiftId)) {
                    bagGifts.get(i).setSortIndex(1);
                    availableCount = bagGifts.get(i).getGiftNum();
                    return;
                }
            }
            // When the gift is not found, the selected bag gift is gone, so the selection falls
            // back to no gift. The availableCount of -1 set here is what makes the 20006 branch
            // call onBagExhausted.
            if (("" + bagGiftId).equals(this.bagGiftId) && callback != null) {
                callback.onGiftRefresh();
            }
            backpackMode = false;
            bagIndex = -1;
            this.bagGiftId = "-1";
            availableCount = -1;
            giftId = 0;
            giftPrice = null;
            giftImageUrl = null;
            giftSubcategory = -1;
        }
    }

    /**
     * args[0] is the request code and args[1] the result map. The progress dialog is dismissed and
     * the activity unregistered before any result check, so both happen on every reply, null ones
     * included.
     */
    private void handleTaskResult(Object... args) {
        Utils.dismissProgressDialog(activity);
        RequestDispatcher.unregisterActivity(activity);
        int requestCode = (Integer) args[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) args[1];
        // A null result only clears the send guard, so a failed send can be retried; every request
        // code returns here without a message.
        if (result == null) {
            if (requestCode == 20006) {
                sending = false;
            }
            return;
        }
        // Every non-null result must carry the status code, because the cast unboxes it.
        int statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
        String statusMessage = (String) result.get(NetConfig.MessageKey);

        // Any error path in the switch that breaks instead of returning ends in the toast after
        // it, which shows the server message.
        switch (requestCode) {
            case 20006:
                sending = false;
                if (statusCode == 0) {
                    PreferenceUtils.saveTalkMessageGuideToday(YJLiveShowFragment.GuideType.GIFT_GUIDE.getValue(), activity.getRoomId(), PreferenceUtils.loadUser(activity).getUserId());
                    // Gift id 408 also posts the AUDIO_SHOW_ITEM_SHOW_SEND_RED_PACKET_DIALOG
                    // event.
                    if (giftId == 408) {
                        EventBus.getDefault().post(new EventArgs("AUDIO_SHOW_ITEM_SHOW_SEND_RED_PACKET_DIALOG"));
                    }
                    int money = (Integer) result.get("money");
                    // A money value of 0 is not reported on this path.
                    if (money != 0 && callback != null) {
                        callback.onMoneyUpdated(money);
                    }
                    boolean isBackpack = (Boolean) result.get("isBackpackGift");
                    LinkedHashMap<String, ArrayList<ShopGift>> giftList = (LinkedHashMap<String, ArrayList<ShopGift>>) result.get("gift_list");
                    // For a bag send the bag list is reloaded, and if the sent gift is no longer
                    // in it, onBagExhausted is called instead of onSendFinished. onSendFinished
                    // fires only when giftSubcategory is 1.
                    if (isBackpack && giftList != null && giftList.containsKey("背包")) {
                        int gid = (Integer) result.get("giftId");
                        handleBagGiftList(result, isBackpack, gid);
                        if (availableCount == -1) {
                            if (callback != null) {
                                callback.onBagExhausted();
                            }
                            return;
                        } else if (giftSubcategory == 1 && callback != null) {
                            callback.onSendFinished();
                            return;
                        }
                    } else if (giftSubcategory == 1 && callback != null) {
                        callback.onSendFinished();
                        return;
                    }
                    return;
                }
                // Codes -300 and -310 open the purchase dialog, -301 opens the open prompt and
                // -302 a confirm-only dialog; any other nonzero code breaks out to the toast.
                if (statusCode == -300 || statusCode == -310) {
                    showSendGiftAlert(statusMessage);
                    return;
                }
                if (statusCode == -301) {
                    showOpenPrompt(statusMessage);
                    return;
                }
                if (statusCode == -302) {
                    showPromptOk(statusMessage);
                    return;
                }
                break;
            // Only success is reported, always with status 0; a failed disable returns with no
            // toast.
            case 200080:
                if (callback != null && statusCode == 0) {
                    callback.onDisableResult(statusCode);
                    return;
                }
                return;
            case 20004:
                int actionResult = (Integer) result.get("action");
                // Replies whose action is not 33, the value requestBagGift sends, are ignored.
                if (actionResult != 33) {
                    return;
                }
                if (statusCode == 0) {
                    if (activity == null) {
                        return;
                    }
                    // The money value is optional in this reply, and a value of 0 is not reported.
                    if (result.containsKey("money")) {
                        int money = (Integer) result.get("money");
                        if (money != 0 && callback != null) {
                            callback.onMoneyUpdated(money);
                        }
                    }
                    boolean isBagResult = (Boolean) result.get("isBackpackGift");
                    int gid = (Integer) result.get("giftId");
                    handleBagGiftList(result, isBagResult, gid);
                    if (callback != null) {
                        callback.onGiftSent(isBagResult, (String) result.get("type"));
                    }
                    return;
                }
                // A failed bag request falls through to the toast with the server message.
                break;
            default:
                return;
        }
        Utils.showToast(context, statusMessage);
    }

    /**
     * The positive button opens the product page, and a fast double click is ignored so the page
     * opens once.
     */
    private void showSendGiftAlert(String message) {
        Utils.showCustomDialog(activity, getString(R.string.send_gift_alert), message,
                getString(R.string.negative),
                getColorById(R.color.custom_dialog_negative),
                getString(R.string.get_money_free),
                getColorById(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            if (Utils.isFastDoubleClick())
                                return;
                            ProductNavigator.openProducts(activity);
                        }
                    }
                }, true);
    }

    /**
     * The positive button asks the input fragment for function 1, but only when both the activity
     * and its inputFragment are present.
     */
    private void showOpenPrompt(String message) {
        Utils.showCustomDialog(activity, getString(R.string.prompt), message,
                getString(R.string.dialog_button_text_open_negative),
                getColorById(R.color.custom_dialog_negative),
                getString(R.string.dialog_button_text_open),
                getColorById(R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean positive) {
                        if (positive) {
                            if (Utils.isFastDoubleClick())
                                return;
                            if (activity == null || activity.inputFragment == null)
                                return;
                            activity.inputFragment.onFunctionSelected(1);
                        }
                    }
                }, true);
    }

    /**
     * Shows only a confirm button, passing no negative button and a null listener.
     */
    private void showPromptOk(String message) {
        Utils.showCustomDialog(activity, getString(R.string.prompt), message, null, 0,
                getString(R.string.dialog_button_confirm),
                getColorById(R.color.custom_dialog_positive),
                null, true);
    }

    /**
     * Fills in templateId with the first template when none is set. It does nothing if templates
     * is empty.
     */
    public void ensureTemplateId() {
        if (templateId == 0 && templates.size() > 0) {
            templateId = templates.get(0).id;
        }
    }

    /**
     * The order argument is the gift count, which sendGiftRequest raises to at least 1. With
     * targetUid 0 the anchor becomes the target and type 1 is sent; targetUid then keeps the
     * anchor uid, so later calls send type 2 until resetRecentUsers sets it back to 0. A positive
     * availableCount, as a bag selection gives, adds category "999".
     */
    public void sendGift(int order) {
        int type;
        if (targetUid != 0) {
            type = 2;
        } else {
            targetUid = anchorUid;
            type = 1;
        }

        ensureTemplateId();

        HashMap<Object, Object> params = new HashMap<>();
        if (availableCount > 0) {
            params.put("category", "999");
        }

        sendGiftRequest(params, type, order, backpackMode);
    }

    /**
     * Refreshes anchorUid from the activity and adds the user if not already listed. It then
     * removes the first entry when that entry is not the anchor, and makes the user the target.
     * For example, [anchor 10] plus user 20 gives [10, 20], while [20] plus user 30 gives [20, 30]
     * and then [30].
     */
    public void addRecentUser(BaseUser user) {
        if (activity.anchorInfo != null) {
            anchorUid = activity.anchorInfo.getUid();
        }
        if (!recentUsers.contains(user)) {
            recentUsers.add(user);
        }
        if (recentUsers.size() > 0 && recentUsers.get(0).getUid() != anchorUid) {
            recentUsers.remove(0);
        }
        targetUid = user.getUid();
        nickname = user.getNickname();
    }

    /**
     * Reads the giftCategories, gifts and giftTemplatesNew lists. The category maps are turned
     * into JSON text so their fields can be read with optString and optInt, and a category whose
     * status is not 1 gets neither a gift list nor a tab. giftsByCategory and tabs are cleared
     * only when categories exist, and templates only when templates exist, so an empty resource
     * keeps the previous data.
     */
    public void loadGiftResources(DefaultResourceProvider provider) {
        Map<String, List<Map<String, Object>>> dataLists = provider.getResourceMap().getDataLists();
        List<Map<String, Object>> giftCategories = dataLists.get("giftCategories");
        List<Map<String, Object>> gifts = dataLists.get("gifts");

        if (giftCategories != null && giftCategories.size() > 0) {
            // Sorts the categories in place by displayOrder, lowest first.
            Collections.sort(giftCategories, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> item1, Map<String, Object> item2) {
                    Integer id1 = Integer.valueOf(item1.get("displayOrder").toString());
                    Integer id2 = Integer.valueOf(item2.get("displayOrder").toString());
                    return id1 != id2 ? id1 - id2 : 0;
                }
            });

            String categoryJson = JsonUtil.toJson(giftCategories);
            try {
                giftsByCategory.clear();
                tabs.clear();
                JSONArray categoryArray = new JSONArray(categoryJson);
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject category = categoryArray.optJSONObject(i);
                    String name = category.optString("name");
                    int categoryId = category.optInt("categoryId");
                    if (category.optInt("status") != 1)
                        continue;
                    ArrayList<ShopGift> giftList = new ArrayList<>();
                    // Fills giftList for this category and returns the count shown on its tab.
                    long giftCount = ShopGift.loadShelfGifts(categoryId, gifts, giftList);
                    giftsByCategory.put(name, giftList);
                    tabs.add(new TabItemBean(name, giftCount, categoryId));
                }
                // The bag tab is added after all category tabs when parsing succeeds; a
                // JSONException leaves the cleared lists filled only as far as the loop got,
                // without it.
                tabs.add(new TabItemBean("背包", 0, 8888));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<Map<String, Object>> templateList = dataLists.get("giftTemplatesNew");
        if (templateList != null && templateList.size() > 0) {
            // Sorts the templates by count, smallest first, before they are appended as
            // GiftTemplate objects.
            Collections.sort(templateList, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> item1, Map<String, Object> item2) {
                    int count1 = ResourceConfig.toInteger(item1.get("count"));
                    int count2 = ResourceConfig.toInteger(item2.get("count"));
                    return count1 > count2 ? 1 : -1;
                }
            });

            templates.clear();
            GiftTemplate.appendFromMaps(templates, templateList);
        }
    }

    /**
     * Fetches the bag list for the given type with no bag gift selected, so the reply only
     * replaces bagGifts and calls onGiftSent.
     */
    public void sendGiftByType(String type) {
        requestBagGift(type, false, 0);
    }

    /**
     * Stores the selection and marks it. A bag gift keeps its bag index, id and count, while any
     * other gift sets bagIndex -1, bagGiftId "-1" and availableCount -1.
     */
    public void selectGift(String categoryName, int giftId, String imageUrl, String price, int subcategory,
                           String giftName, boolean isBagGift, int bagIdx, String bagGiftId, int bagCount) {
        if (isBagGift) {
            bagIndex = bagIdx;
            this.bagGiftId = bagGiftId;
            availableCount = bagCount;
        } else {
            bagIndex = -1;
            this.bagGiftId = "-1";
            availableCount = -1;
        }
        backpackMode = isBagGift;
        this.giftName = giftName;
        this.giftId = giftId;
        giftPrice = price;
        giftImageUrl = imageUrl;
        giftSubcategory = subcategory;

        updateGiftChecks(categoryName, giftId);
    }

    /**
     * Asks for the bag list as action 33 for the current user. The reply comes back as request
     * 20004, where isBackpackGift and giftId decide whether the bag selection is re-checked.
     */
    public void requestBagGift(String type, boolean isBagGift, int giftId) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomid", activity.getRoomId());
        params.put("fuid", PreferenceUtils.loadUser(activity).getUserId());
        params.put("action", 33);
        params.put("type", type);
        params.put("isBackpackGift", isBagGift);
        params.put("giftId", giftId);
        ServiceRequest request = new ServiceRequest(20004, params);
        activity.addTask(request, context, callbackHandler);
    }

    /**
     * Switches the recipient back to the anchor and clears pendingSend, removing a first recent
     * user who is not the anchor. The nickname and uid reads need anchorInfo to be set.
     */
    public void refreshAnchor() {
        if (recentUsers.size() > 0 && activity.anchorInfo != null &&
                recentUsers.get(0).getUid() != activity.anchorInfo.getUid()) {
            recentUsers.remove(0);
        }
        nickname = activity.anchorInfo.getNickname();
        targetUid = activity.anchorInfo.getUid();
        pendingSend = false;
    }

    /**
     * Fails when needed exceeds availableCount, then needs the selected gift in bagGifts to hold
     * at least needed. For example, with needed 1, availableCount 3 and a bag entry for giftId
     * with 3 items, the result is true.
     */
    public boolean hasEnoughCount(int needed) {
        if (needed > availableCount) return false;
        for (int i = 0; i < bagGifts.size(); i++) {
            if (ResourceConfig.toInteger(bagGifts.get(i).getGiftId()) == giftId &&
                    needed <= bagGifts.get(i).getGiftNum()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the recipient list to just the anchor and sets targetUid to 0, so the next sendGift
     * targets the anchor with type 1. If anchorInfo is null, the anchor uid and nickname kept from
     * before are used.
     */
    public void resetRecentUsers() {
        if (activity.anchorInfo != null) {
            anchorUid = activity.anchorInfo.getUid();
            nickname = activity.anchorInfo.getNickname();
        }
        targetUid = 0;
        recentUsers.clear();
        BaseUser user = new BaseUser();
        user.setUid(anchorUid);
        user.setNickname(nickname);
        recentUsers.add(user);
    }

    /**
     * The reply comes back as request 200080, and only a successful one reaches onDisableResult.
     */
    public void setGiftDisabled(int disableMinutes) {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("roomId", activity.getRoomId());
        params.put("disable", disableMinutes);
        ServiceRequest request = new ServiceRequest(200080, params);
        activity.addTask(request, context, callbackHandler);
    }

    public String getString(int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Only one balance request runs at a time, and the flag is cleared as soon as the reply
     * arrives. Unlike the task replies, a success here reports money even when it is 0 and also
     * updates userCharged; a failure toasts the message.
     */
    public void requestBalance() {
        if (requestingMoney)
            return;
        requestingMoney = true;
        RequestParams params = new RequestParams();
        String url = BaseHttpRequest.transform("v2/users/money", 1);
        BalanceParser extractor = new BalanceParser();
        BaseHttpRequest request = new BaseHttpRequest(url, params, extractor, activity);
        RequestListener listener = new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                requestingMoney = false;
                HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
                int code = (Integer) resultMap.get(NetConfig.StatusCodeKey);
                String msg = (String) resultMap.get(NetConfig.MessageKey);
                if (code == NetConfig.DefaultCode) {
                    int money = (Integer) resultMap.get("money");
                    userCharged = (Boolean) resultMap.get("isUserCharged");
                    if (callback != null) {
                        callback.onMoneyUpdated(money);
                    }
                } else {
                    Utils.toast(msg);
                }
            }
        };
        request.executeGet(listener);
    }

    public int getColorById(int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * Clears only the marks; selection fields such as giftId and backpackMode keep their values.
     */
    public void resetSelection() {
        clearAllChecks();
    }

    public void clearAllChecks() {
        for (ShopGift gift : bagGifts) {
            gift.setSortIndex(0);
        }
        for (Map.Entry<String, ArrayList<ShopGift>> entry : giftsByCategory.entrySet()) {
            for (ShopGift gift : entry.getValue()) {
                gift.setSortIndex(0);
            }
        }
    }
}
