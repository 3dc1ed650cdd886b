/*
 * Holds the state of an audio room for its input fragment: the room name, mode, type and level,
 * the host and current user, the recipient and anchor, a pending action, the page index and the
 * prop and gift collections. Nothing is computed here. Apart from the constructor and the two
 * resource lookups through context, every method reads or writes a single field. Fields start at 0
 * or null until set, except that the gift map and template list exist from construction and can be
 * filled only through the references their getters return.
 */
package com.alsania.mvvm.gift;

import android.content.Context;

import com.alsania.domain.UserInfo;
import com.alsania.show.bean.GiftTemplate;
import com.alsania.show.bean.PropInfo;
import com.alsania.show.bean.ShopGift;
import com.alsania.show.fragment.InputFragment;
import com.alsania.ui.show.AudioShowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class RoomHost {
    private AudioShowActivity activity;
    private InputFragment inputFragment;
    /**
     * Stays null until setPropsByCategory is called, and the getter returns the same reference
     * that was passed in.
     */
    private LinkedHashMap<String, ArrayList<PropInfo>> propsByCategory;
    /**
     * Returned by getGiftsByCategory typed as a HashMap; callers get this very map, so their
     * changes show here and insertion order is kept.
     */
    private LinkedHashMap<String, ArrayList<ShopGift>> giftsByCategory = new LinkedHashMap<>();
    /**
     * Created empty and reachable only through getGiftTemplates, which returns this same list.
     */
    private ArrayList<GiftTemplate> giftTemplates = new ArrayList<>();
    private Context context;
    private String roomName;
    private UserInfo host;
    private int roomMode;
    private int roomType;
    private int roomLevel;
    private int pageIndex = 0;
    private String lastMessage = "";
    private UserInfo userInfo;
    private int myUid;
    private int targetUid;
    private int anchorUid;
    private String anchorNickname;
    /**
     * Stored and returned as given; nothing in this class reads its value.
     */
    private int pendingAction;
    /**
     * Holds props keyed by an integer; updateProps replaces it whole, and it is null until then.
     */
    private LinkedHashMap<Integer, ArrayList<PropInfo>> propList;

    public RoomHost(InputFragment inputFragment, AudioShowActivity activity, Context context) {
        this.inputFragment = inputFragment;
        this.activity = activity;
        this.context = context;
    }

    public String getStringById(int resId) {
        return context.getResources().getString(resId);
    }

    public HashMap<String, ArrayList<ShopGift>> getGiftsByCategory() {
        return giftsByCategory;
    }

    public void setHost(UserInfo hostInfo) {
        host = hostInfo;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setPropsByCategory(LinkedHashMap<String, ArrayList<PropInfo>> propsByCategory) {
        this.propsByCategory = propsByCategory;
    }

    public int getColorById(int resId) {
        return context.getResources().getColor(resId);
    }

    public ArrayList<GiftTemplate> getGiftTemplates() {
        return giftTemplates;
    }

    public InputFragment getInputFragment() {
        return inputFragment;
    }

    public void setRoomLevel(int level) {
        roomLevel = level;
    }

    public AudioShowActivity getActivity() {
        return activity;
    }

    public void setPageIndex(int index) {
        pageIndex = index;
    }

    public Context getContext() {
        return context;
    }

    public void setRoomType(int type) {
        roomType = type;
    }

    public LinkedHashMap<String, ArrayList<PropInfo>> getPropsByCategory() {
        return propsByCategory;
    }

    public void setRoomMode(int mode) {
        roomMode = mode;
    }

    public int getRoomLevel() {
        return roomLevel;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomType() {
        return roomType;
    }

    public int getRoomMode() {
        return roomMode;
    }

    public UserInfo getHost() {
        return host;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void initUserId(int uid) {
        myUid = uid;
    }

    public int getMyUid() {
        return myUid;
    }

    public int getTargetUid() {
        return targetUid;
    }

    public void setTargetUid(int uid) {
        targetUid = uid;
    }

    public int getAnchorUid() {
        return anchorUid;
    }

    public void setAnchorUid(int uid) {
        anchorUid = uid;
    }

    public String getAnchorNickname() {
        return anchorNickname;
    }

    public void setAnchorNickname(String nickname) {
        anchorNickname = nickname;
    }

    public void setPendingAction(int action) {
        pendingAction = action;
    }

    public int getPendingAction() {
        return pendingAction;
    }

    public LinkedHashMap<Integer, ArrayList<PropInfo>> getPropList() {
        return propList;
    }

    public void updateProps(LinkedHashMap<Integer, ArrayList<PropInfo>> props) {
        propList = props;
    }
}
