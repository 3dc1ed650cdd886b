/*
 * Stores H5 notices as a Gson-encoded JSON list in preferences, decides whether a notice may be
 * shown, and logs view, click and exit analytics for the notice dialog. saveNotice decodes one
 * incoming notice, puts it at the front of the stored list and posts a NewsHandleEvent.
 * getNotification reads the list back, and showH5Notice either opens the dialog or skips the
 * notice. Both the skip path and the dialog's dismiss callback post NewsHandleEvent again, so
 * whoever listens for that event shows the stored notices one after another. The tracker methods
 * pick a room or non-room page name depending on whether AudioShowActivity is running.
 */
package com.alsania.h5notice;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppLog;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * H5的通知管理器
 */
public class H5NoticeManager {
    // 大厅
    public static final String HALL = "hall";
    // 房间
    public static final String ROOM = "room";
    // 大厅与房间 都展示
    public static final String ALL = "all";
    // 满屏
    public static final String ALL_PAGE = "allpage";

    /**
     * 存储到本地
     */
    public static void saveNotice(String newsContent) {
        // Decodes one notice from JSON, prepends it to the stored list and rewrites the list; the
        // event is posted only after the new list is saved, so a listener that calls
        // getNotification already sees it.
        Gson gson = new Gson();
        NewsNoticeInfo notice = gson.fromJson(newsContent, NewsNoticeInfo.class);
        String h5url = notice.getH5url();
        // A notice without an H5 URL is neither stored nor announced.
        if (TextUtils.isEmpty(h5url)) {
            return;
        }
        String noticeStr = PreferenceUtils.getH5Notifications();
        List<NewsNoticeInfo> arrcys = null;
        // With nothing stored yet a fresh list is used; otherwise the whole stored list is decoded
        // so the new notice can be added to it.
        if (!TextUtils.isEmpty(noticeStr)) {
            Type listType = new TypeToken<List<NewsNoticeInfo>>() {
            }.getType();
            arrcys = gson.fromJson(noticeStr, listType);
        } else
            arrcys = new ArrayList<NewsNoticeInfo>();
        addNotice(arrcys, notice);
        EventBus.getDefault().post(new NewsHandleEvent());
    }

    private static void addNotice(List<NewsNoticeInfo> arrcys,NewsNoticeInfo notice) {
        // Index 0 keeps the newest notice first, so the stored order runs from newest to oldest.
        arrcys.add(0,notice);
        Gson gson = new Gson();
        String responseStr = gson.toJson(arrcys);
        // The whole list is written back each time; there is no append-only storage.
        PreferenceUtils.saveH5Notifications(responseStr);
    }

    public static void removeNotice(List<NewsNoticeInfo> arrcys,NewsNoticeInfo notice) {
        // Removes the first element equal to notice from the caller's list, changing that list in
        // place, then saves what is left.
        arrcys.remove(notice);
        Gson gson = new Gson();
        String responseStr = gson.toJson(arrcys);
        AppLog.logError("H5NoticeManager---remove",""+arrcys.size()+arrcys.toString());
        PreferenceUtils.saveH5Notifications(responseStr);
    }

    /**
     * H5 通知的响应
     */
    public static List<NewsNoticeInfo> getNotification() {
        String responseStr = PreferenceUtils.getH5Notifications();
        Type listType = new TypeToken<List<NewsNoticeInfo>>() {
        }.getType();
        Gson gson = new Gson();
        // Gson yields null when the stored string is empty or missing, so callers get null rather
        // than an empty list in every no-notice case.
        List<NewsNoticeInfo> notifications = gson.fromJson(responseStr, listType);
        if (notifications != null && notifications.size() > 0) {
            return notifications;
        }
        return null;
    }



    /**
     * 展示 H5 的通知
     */
    public static void showH5Notice(final Activity activity, final NewsNoticeInfo notifications) {
        try{
            // Compares in epoch seconds, so validTime is an expiry in seconds: with currTime 1000,
            // a validTime of 1001 is still valid and 1000 is expired.
            long currTime=System.currentTimeMillis()/1000;
            int validTime=notifications.getValidTime();
            boolean isShowNotice=isShowNotice(notifications);
            // An expired notice or one outside the app-version ranges is skipped, but the event is
            // still posted so the next stored notice gets its turn.
            if (!(currTime<validTime&&isShowNotice)) {
                EventBus.getDefault().post(new NewsHandleEvent());
                // 展示下一个通知
                return;
            }

            // When the dialog closes, its listener posts the same event, which moves on to the
            // next notice.
            H5NotificationDialog.getInstance().dialogShowNotification(activity, notifications, new H5NotificationDialog.DialogListener() {
                @Override
                public void closeOnclick() {
                    //    展示下一个通知
                    EventBus.getDefault().post(new NewsHandleEvent());
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 是否展示通知
     */
    public static boolean isShowNotice(NewsNoticeInfo notifications) {
        // Stays false when the package lookup fails.
        boolean isShowNotice=false;
        try {

        // 当前版本
        PackageManager packageManager=ShowSelfApp.getAppContext().getPackageManager();
        PackageInfo packageInfo=packageManager.getPackageInfo(ShowSelfApp.getAppContext().getPackageName(),0);
        String nowAppVersion=packageInfo.versionName;
            // A null notice is never shown, though the package lookup above still runs first.
            if(notifications==null) return false;
            List<NewsNoticeInfo.VersionDTO>  versions=notifications.getVersion();
            // A notice with no version ranges is shown on every app version.
            if(versions==null||versions.size()==0) return true;
            for(int i=0;i<versions.size();i++){
                NewsNoticeInfo.VersionDTO verion=versions.get(i);
                String minVersion=verion.getAndvermin();
                String maxVersion=verion.getAndvermax();
                // Shown if any one range holds min <= current <= max: with current 2.10.1 and
                // range 2.9 to 2.10.5, the min compare gives 1 at the second part (10 > 9) and the
                // max compare gives -1 at the third part (1 < 5).
                int minCompare=compareVersion(nowAppVersion,minVersion);
                int maxCompare=compareVersion(nowAppVersion,maxVersion);
                if(minCompare >= 0){
                    if(maxCompare<=0){
                        isShowNotice= true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isShowNotice;
    }

    /**
     * 按数字逐段比较版本号
     */
    private static int compareVersion(String a, String b) {
        // Compares dotted versions part by part as numbers and returns -1, 0 or 1 at the first
        // part that differs, so 2.10 ranks above 2.9.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A missing part counts as 0, so 1.2 and 1.2.0 compare equal.
            long na = i < pa.length ? versionPart(pa[i]) : 0;
            long nb = i < pb.length ? versionPart(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    private static long versionPart(String s) {
        long n = 0;
        // Reads only leading digits, so 3beta gives 3 and an empty or non-numeric part gives 0;
        // reading stops once the value reaches 100000000, which keeps long digit runs from
        // overflowing.
        for (int i = 0; i < s.length() && s.charAt(i) >= '0' && s.charAt(i) <= '9' && n < 100000000L; i++) {
            n = n * 10 + (s.charAt(i) - '0');
        }
        return n;
    }



    /**
     * 跟踪埋点
     */
    public static void showTracker(){
        // Inside a room the event uses page RoomPopupDialog and also carries the room id;
        // elsewhere it uses PopupDialog.
        if(Utils.isActivityRunning("com.alsania.ui.show.AudioShowActivity")){
            int roomId = 0;
            AudioShowActivity activity = null;
            // The room id stays 0 when no AudioShowActivity is found in the activity list.
            activity = geAudioShowActivity();
            if (activity != null) {
                roomId = activity.getRoomId();
            }
            Tracker.getInstance().track(
                    TrackEventBuilder.create().withCategory("Window").withPage("RoomPopupDialog").withAction("PageView").withType(EventType.View)
                            .withParam("uid",PreferenceUtils.getCurrentUser().getUid()).withParam("roomid",roomId).getEvent());
        }else{
            Tracker.getInstance().track(
                    TrackEventBuilder.create().withCategory("Window").withPage("PopupDialog").withAction("PageView").withType(EventType.View)
                            .withParam("uid",PreferenceUtils.getCurrentUser().getUid()).getEvent());
        }

        AppLog.logError("H5NoticeManager","View");
    }

    /**
     * gameCode and tabid are sent only on the room branch; outside a room only uid and url are
     * recorded.
     */
    public static void clickTracker(String url ,int gameCode,int tabid){
        // 房间点击
        if(Utils.isActivityRunning("com.alsania.ui.show.AudioShowActivity")){
            int roomId = 0;
            AudioShowActivity activity = null;
            activity = geAudioShowActivity();
            if (activity != null) {
                roomId = activity.getRoomId();
            }
            Tracker.getInstance().track(
                    TrackEventBuilder.create().withCategory("Window").withPage("RoomPopupDialog").withAction("PageView").withType(EventType.Click)
                            .withParam("uid",PreferenceUtils.getCurrentUser().getUid()).withParam("roomid",roomId).withParam("url",url)
                            .withParam("gameCode",gameCode).withParam("tabid",tabid).getEvent());
        }else{
            Tracker.getInstance().track(
                    TrackEventBuilder.create().withCategory("Window").withPage("PopupDialog").withAction("PageView").withType(EventType.Click)
                            .withParam("uid",PreferenceUtils.getCurrentUser().getUid()).withParam("url",url).getEvent());
        }

        AppLog.logError("H5NoticeManager","Click---"+url);
    }

    /**
     * The dialog passes 1 when the close button is tapped and 2 when the page requests
     * closedialog.
     */
    public static void leaveTracker(int type){
        if(Utils.isActivityRunning("com.alsania.ui.show.AudioShowActivity")){
            int roomId = 0;
            AudioShowActivity activity = null;
            activity = geAudioShowActivity();
            if (activity != null) {
                roomId = activity.getRoomId();
            }
            Tracker.getInstance().track(
                    TrackEventBuilder.create().withCategory("Window").withPage("RoomPopupDialog").withAction("PageView").withType(EventType.Exit)
                            .withParam("uid",PreferenceUtils.getCurrentUser().getUid()).withParam("roomid",roomId).withParam("type",type).getEvent());
        }else{
            Tracker.getInstance().track(
                    TrackEventBuilder.create().withCategory("Window").withPage("PopupDialog").withAction("PageView").withType(EventType.Exit)
                            .withParam("uid",PreferenceUtils.getCurrentUser().getUid()).withParam("type",type).getEvent());
        }

        AppLog.logError("H5NoticeManager","Exit---"+type);
    }

    private static AudioShowActivity geAudioShowActivity(){
        AudioShowActivity activityr = null;
        // Returns the first AudioShowActivity in activityList order, or null.
        for (BaseActivity activity : BaseActivity.activityList) {
            if (activity instanceof AudioShowActivity) {
                activityr = (AudioShowActivity) activity;
                break;
            }
        }
        return activityr;
    }
}
