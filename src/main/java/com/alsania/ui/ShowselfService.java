/*
 * Runs as a background Android service that keeps the logged-in user's XMPP chat session, a
 * polling timer, a repeating alarm and gyroscope sampling in step with whether the app is on top.
 * It turns incoming XMPP packets and server replies into stored messages, broadcasts, events and
 * overlay dialogs. EnterLeaveReceiver starts or stops the timer, the connection and the alarm
 * together when the app reports moving to the background or the foreground. XmppPacketListener
 * parses each packet body as JSON and writes family or private chat messages through the DAOs,
 * answering with receipts. Push dialogs, action dialogs, executeAction and onResponse share
 * actionList, actionIndex, sourceTag and sourceId to step through a chain of actions, and they
 * share one dialog field.
 */
package com.alsania.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.ActionNotice;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.ChatMessage;
import com.alsania.domain.FamilyChatMessage;
import com.alsania.domain.IconItem;
import com.alsania.domain.ItemGroup;
import com.alsania.domain.RoomInfo;
import com.alsania.domain.RoomMember;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.UserConfig;
import com.alsania.domain.UserInfo;
import com.alsania.fragment.ActivitytFragment;
import com.alsania.fragment.SettingFragment;
import com.alsania.h5notice.H5NoticeManager;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.provider.ChatMessageDao;
import com.alsania.provider.FoxMessageDao;
import com.alsania.provider.MessageDao;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceCallback;
import com.alsania.service.ServiceRequest;
import com.alsania.show.event.ChatEvent;
import com.alsania.show.event.InstallEvent;
import com.alsania.ui.activity.ActivityDiscussActivity;
import com.alsania.ui.fragments.NearByFragment;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.notificationbox.ChatServiceCenterActivity;
import com.alsania.ui.notificationbox.MessageManager;
import com.alsania.ui.photo.PhotoCommentsActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.AppLog;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppConnectionManager;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.FoxFloatManager;
import com.alsania.view.RewardDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SensorEventListener to receive gyroscope samples and ServiceCallback so
 * RequestDispatcher can hand server replies to onResponse once the service has been added as a
 * listener.
 */
public class ShowselfService extends Service implements SensorEventListener, ServiceCallback {
    private static final String TAG = "ShowselfService";
    /**
     * Set in onCreate and again in onStart, and cleared in onDestroy, so getInstance returns null
     * before the service is created and after it is destroyed.
     */
    private static ShowselfService instance;
    /**
     * When true, packets of type 1003 and 1010 are dropped before any notice is saved or any
     * update event is posted. Nothing in this class sets it.
     */
    public static boolean suppressNotices = false;
    /**
     * Written only by EnterLeaveReceiver. The checks in this class that decide whether to poll,
     * connect or show dialogs call isAppForeground and do not read this flag.
     */
    public static boolean isInForeground = false;
    /**
     * Polling timer created by startTimer and cancelled by stopTimer. startTimer stops any
     * previous timer before creating a new one, so this class never leaves two of its timers
     * running.
     */
    private Timer timer;
    private SensorManager sensorManager;
    /**
     * Default gyroscope. getDefaultSensor returns null on a device without one.
     */
    private Sensor sensor;

    /**
     * Cached login user loaded from preferences. The timer, alarm start, XMPP thread and packet
     * listener reload it whenever it is null or its uid is 0, so a uid of 0 is treated as not yet
     * loaded.
     */
    private UserInfo userInfo;
    private EnterLeaveReceiver receiver;
    /**
     * Created lazily by the packet listener on the first chat-type packet. It is then reused for
     * all later private messages.
     */
    private ChatMessageDao chatMessageStore;
    /**
     * Created lazily on the first packet whose body contains familyid, and reused for later family
     * messages.
     */
    private MessageDao familyMessageStore;
    /**
     * Built once in onCreate through initPacketListener. It is a public field, so code outside
     * this class can read it from the service instance.
     */
    public PacketListener packetListener;
    /**
     * Fetched lazily from FoxMessageDao.getInstance the first time a private message needs the
     * sender-limit check.
     */
    private FoxMessageDao pushDao;
    /**
     * sourceId and sourceTag together name the queued message that is deleted after the first
     * chained action succeeds in onResponse, and by sub type 35 in executeAction. sourceId is
     * public and sourceTag is set through setSourceTag.
     */
    public int sourceId;
    private String sourceTag;
    /**
     * The chain of actions being stepped through. showPushDialog fills it with the push group's
     * items, and outside callers can replace it through setActionList.
     */
    private List<ActionNotice> actionList;
    /**
     * Position of the current step in actionList. It starts at -100, which is not a valid index.
     * onResponse deletes the source message only when the reply arrives while this is 0, that is,
     * for the first action of a chain.
     */
    private int actionIndex = -100;
    /**
     * Set from outside through setPopupManager. After each successful chained request its list is
     * refreshed.
     */
    private FoxFloatManager popupManager;

    public static ShowselfService getInstance() {
        return instance;
    }

    /**
     * Handler created together with the service, dispatching on what: 1 shows a text dialog, 2
     * shows the floating fox, 3 handles a push group, 4 requests the daily reward, 5 shows the
     * reward dialog, 6 animates the fox, 7 sends client notice statistics, 8 receives the 10121
     * reply, and 9 fetches notifications on a worker thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ServiceRequest request;
            HashMap<Object, Object> params;

            switch (msg.what) {
                case 1:
                    // obj must be a String; it becomes the dialog body in showTextDialog.
                    String message = (String) msg.obj;
                    showTextDialog(message);
                    break;
                case 2:
                    //弹出福利天使
                    if (!FoxFloatManager.isFoxShown() && isAppForeground() && !("LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassSubmitIdentifyActivity_RegisterActivity_TogetherActivity"
                            .contains(((ShowSelfApp)getApplication()).getCurrentActivity().getClass().getSimpleName()))) {
                        // Reached only when the fox is not already shown, the app is on top and
                        // the current activity's simple name is not a substring of the
                        // underscore-joined list of login and registration screen names.
                        FoxFloatManager.getOrCreate(ShowselfService.this).showFox();
                    }
                    break;
                case 3:
                    // obj is a push ItemGroup. Only its first item is read here, so the group
                    // needs at least one item, and the action type and sub type must be numeric
                    // strings.
                    ItemGroup data = (ItemGroup) msg.obj;
                    int actionType = Integer.parseInt(data.getItems().get(0).getActionType());
                    // Action type 10 is a statistics-only push. It sends request 10121 with
                    // category 10, the item's sub type and the group name parsed as the push id,
                    // then leaves the case without touching any dialog or the fox.
                    if (actionType == 10) {
                        //运营统计的打点
                        params = new HashMap<>();
                        params.put("category", 10);
                        params.put("sub_category", Integer.parseInt(data.getItems().get(0).getActionSubType()));
                        params.put("pushid", Integer.parseInt(data.getName()));
                        request = new ServiceRequest(10121, params);
                        // Registering before starting lets onResponse receive the 10121 reply.
                        // That code keeps the listener registered afterwards.
                        RequestDispatcher.addListener(ShowselfService.this);
                        RequestDispatcher.startRequestFromContext(request, ShowselfService.this);
                        break;
                    }
                    // Any dialog on screen is dismissed first, so the push dialog takes the shared
                    // dialog slot.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    //刷新福利天使中的消息列表
                    FoxFloatManager floatManager = FoxFloatManager.getInstance();
                    if(floatManager != null){
                        floatManager.refreshList();
                    }
                    // The current activity's class name is taken before the foreground check and
                    // then matched against the same name list used by case 2.
                    String className = ((ShowSelfApp)getApplication()).getCurrentActivity().getClass().getSimpleName();
                    if (isAppForeground() && !("LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassSubmitIdentifyActivity_RegisterActivity_TogetherActivity"
                            .contains(className))) {
                        if (floatManager != null && FoxFloatManager.showing) {
                            // When the fox overlay is visible it plays its animation as the new
                            // push dialog appears.
                            floatManager.animateFox();
                        }
                        showPushDialog(data);
                    }
                    break;
                case 4:
                    params = new HashMap<>();
                    // Daily reward request with an empty parameter map. Its 10089 reply is handled
                    // in onResponse, which loads the icons and comes back here as what 5.
                    request = new ServiceRequest(10089, params);
                    RequestDispatcher.addListener(ShowselfService.this);
                    RequestDispatcher.startRequestFromContext(request, ShowselfService.this);
                    break;
                case 5:
                    // obj is the 10089 reply map. Its day entry must be an Integer, and the
                    // rewards and extra_rewards lists already hold decoded bitmaps from
                    // onResponse.
                    HashMap<Object,Object> return_data = (HashMap<Object,Object>) msg.obj;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    String currentClassName = ((ShowSelfApp)getApplication()).getCurrentActivity().getClass().getSimpleName();
                    //判断前后台状态，登录注册页面不弹出留存提示框
                    if (isAppForeground() && !("LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassSubmitIdentifyActivity_RegisterActivity_TogetherActivity"
                            .contains(currentClassName))) {
                        // RewardDialog is obtained through getInstance, and a dialog that is
                        // already showing is left as it is instead of being filled a second time.
                        RewardDialog rd = RewardDialog.getInstance(ShowselfService.this);
                        if (!rd.isShowing()) {
                            rd.showRewards((int) return_data.get("day"), (ArrayList<IconItem>) return_data.get("rewards"), (ArrayList<IconItem>) return_data.get("extra_rewards"));
                            rd.showDialog(false, false);
                        }
                    }
                    break;
                case 6:
                    //福利播放的动画
                    FoxFloatManager fm = FoxFloatManager.getInstance();
                    // Runs only while the fox overlay is showing. The polling timer sends this
                    // message when the fox manager's shouldToggle also agrees.
                    if(fm != null && FoxFloatManager.showing){
                        fm.animateFox();
                    }
                    break;
                case 7:
                    //客户端通知推送
                    params = new HashMap<>();
                    // Client notice statistics use request 10121 with category 1 and no push id,
                    // unlike the category 10 request in case 3.
                    params.put("category", 1);
                    request = new ServiceRequest(10121, params);
                    RequestDispatcher.addListener(ShowselfService.this);
                    RequestDispatcher.startRequestFromContext(request, ShowselfService.this);
                    break;
                // Posted by onResponse for a successful 10121 reply. obj holds the allData map,
                // and arg1 is 1 when show_type is 1 and 2 otherwise.
                case 8:
                    Activity currentActivity = ((ShowSelfApp)getApplication()).getCurrentActivity();
                    if(currentActivity != null){
                        "LoginListActivity_LoginActivity_FindPassGetIdentifyActivity_FindPassSubmitIdentifyActivity_RegisterActivity_TogetherActivity"
                                .contains(currentActivity.getClass().getSimpleName());
                    }
                    break;
                case 9:
                    // obj is the Boolean computed by the polling timer, saying whether the
                    // once-a-day notification may be shown on this tick.
                    boolean showNotification = (boolean) msg.obj;
                    // getNotifications is called on a new thread with this handler, which keeps
                    // the call itself off the handler's thread.
                    new Thread(() -> {
                        ServerApi.getInstance().getNotifications(null, null, getApplicationContext(), handler, showNotification);
                    }).start();
                    break;
            }
        }
    };

    /**
     * Single dialog slot shared by the push, action and text dialogs and by the call listener.
     * Each builder dismisses whatever dialog is showing before creating its own.
     */
    Dialog dialog;

    /**
     * Builds the push dialog from the group's first item, showing its content and first-button
     * text. The first button reports a click and starts the group's action chain, the close icon
     * reports a close, and the fox icon opens HomeActivity. Any exception while building is only
     * printed.
     */
    private void showPushDialog(final ItemGroup data) {
        final List<ActionNotice> actionList;
        try {
            actionList = data.getItems();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new Dialog(this, R.style.dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.message_second_dialog, null);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            final RelativeLayout rl_message_content = (RelativeLayout) view.findViewById(R.id.rl_message_content);
            final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            ImageView iv_message_dialog_close = (ImageView) view.findViewById(R.id.iv_message_dialog_close);
            ImageView iv_fox = (ImageView) view.findViewById(R.id.iv_fox);
            tv_content.setText(data.getItems().get(0).getContent());
            btn_cancel.setText(data.getItems().get(0).getFirstButton());
            // The TextView's line count is only known after layout, so the content height is set
            // 100 ms later: 90 dp plus 15 dp for each extra line. For example 3 lines give 90 + 2
            // × 15 = 120 dp, converted to pixels by DensityUtils.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tv_content.getLineCount();
                    ViewGroup.LayoutParams layoutParams = rl_message_content.getLayoutParams();
                    layoutParams.height = DensityUtils.dpToPx(getApplicationContext(), 90 + ((lineCount - 1) * 15));
                    rl_message_content.setLayoutParams(layoutParams);
                }
            }, 100);

            dialog.setContentView(view);
            dialog.setCancelable(true);
            // The second setType call replaces the first, so the window ends up as
            // TYPE_SYSTEM_ALERT. A system window type lets the service show a dialog without an
            // activity window, and the platform requires the overlay permission for it.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
            WindowManager manager = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            // Width is half the display in landscape and the full width in portrait. For example a
            // 1080×1920 portrait display gives 1080 px, and a 1920×1080 landscape display gives
            // 1920 × 0.5 = 960 px.
            double ratio = 0.5;

            if (display.getHeight() > display.getWidth()) {
                ratio = 1.0;
            }

            int width = (int) (display.getWidth() * ratio);
            ps.width = width;

            dialog.getWindow().setAttributes(ps);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<Object, Object> params = new HashMap<>();
                    // The main button reports type 2 and the close icon reports type 1, both under
                    // request 10073 with the group name as the push id. foxid is always 0 on this
                    // path.
                    params.put("type", 2);
                    params.put("pushid", Integer.parseInt(data.getName()));
                    params.put("foxid", 0);
                    ServiceRequest request = new ServiceRequest(10073, params);
                    // No addListener is called here, so the 10073 reply reaches onResponse only if
                    // the service is already registered; a 10073 reply does not unregister it.
                    RequestDispatcher.startRequestFromContext(request, ShowselfService.this);
                    dialog.cancel();

                    // This list is the group's items, and it becomes the chain that
                    // onResponse and showActionDialog step through.
                    if (actionList != null && actionList.size() > 0) {
                        setActionList(actionList);
                        setActionIndex(0);
                        ActionNotice action = actionList.get(0);
                        //第一个action不是弹框的时候(弹框的时候在弹框的点击事件中执行)
                        if (Integer.parseInt(action.getActionType()) != 3) {
                            executeAction(action);
                        }
                    }
                }
            });
            iv_message_dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<Object, Object> params = new HashMap<>();
                    params.put("type", 1);
                    params.put("pushid", Integer.parseInt(data.getName()));
                    params.put("foxid", 0);
                    ServiceRequest request = new ServiceRequest(10073, params);
                    RequestDispatcher.startRequestFromContext(request, ShowselfService.this);
                    dialog.cancel();
                }
            });
            // The fox icon opens HomeActivity from the app's current activity, which must exist,
            // and then closes the dialog without reporting anything to the server.
            iv_fox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(((ShowSelfApp)getApplication()).getCurrentActivity(), HomeActivity.class);
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent);
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理ack回执
     */
    private void sendReceipt(Packet packet, ChatMessage chatMessage) {
        // The sender JID is trimmed and split at the at sign, and the part before it is the
        // address the receipt goes back to.
        String[] froms = packet.getFrom().trim().split("@");
        // Only a parsed message with a non-empty seq gets a receipt: a JSON object whose _res key
        // echoes that seq, sent through the shared XMPP connection manager.
        if (chatMessage != null && !TextUtils.isEmpty(chatMessage.getSeq())) {//回执
            JSONObject receiptJson = new JSONObject();
            try {
                receiptJson.put("_res", chatMessage.getSeq());
                XmppConnectionManager.getInstance().sendMessage(froms[0],
                        receiptJson.toString(), getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same layout, height rule and width rule as the push dialog, but for a single
     * ActionNotice, and it sends no statistics request. Its button either runs this action or
     * advances the shared chain; the close icon only cancels.
     */
    private void showActionDialog(final ActionNotice action) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new Dialog(this, R.style.dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.message_second_dialog, null);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            final RelativeLayout rl_message_content = (RelativeLayout) view.findViewById(R.id.rl_message_content);
            final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            ImageView iv_message_dialog_close = (ImageView) view.findViewById(R.id.iv_message_dialog_close);
            ImageView iv_fox = (ImageView) view.findViewById(R.id.iv_fox);
            tv_content.setText(action.getContent());
            btn_cancel.setText(action.getFirstButton());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tv_content.getLineCount();
                    ViewGroup.LayoutParams layoutParams = rl_message_content.getLayoutParams();
                    layoutParams.height = DensityUtils.dpToPx(getApplicationContext(), 90 + ((lineCount - 1) * 15));
                    rl_message_content.setLayoutParams(layoutParams);
                }
            }, 100);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
            WindowManager manager = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            double ratio = 0.5;

            if (display.getHeight() > display.getWidth()) {
                ratio = 1.0;
            }

            int width = (int) (display.getWidth() * ratio);
            ps.width = width;

            dialog.getWindow().setAttributes(ps);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // An action of type 1 runs itself. If its sub type is a network request, the
                    // chain then continues from onResponse once the reply arrives.
                    if(action != null && Integer.parseInt(action.getActionType()) == 1){//执行自身
                        executeAction(action);
                    }else{
                        // For any other type the dialog is only a step. For example, with a
                        // three-item list at index 0, the index becomes 1 and 3 >= 2 lets item 1
                        // run. Types 1 and 3 open another dialog, type 2 runs directly, and any
                        // other type ends the chain.
                        actionIndex++;
                        if (actionList.size() >= actionIndex + 1) {
                            ActionNotice action = actionList.get(actionIndex);
                            //如果item的actiontype是执行动作或者集合的时候，递归调用执行动作
                            if (Integer.parseInt(action.getActionType()) == 1
                                    || Integer.parseInt(action.getActionType()) == 3) {
                                showActionDialog(action);
                            } else if (Integer.parseInt(action.getActionType()) == 2) {
                                executeAction(action);
                            }
                        }
                    }

                }
            });
            iv_message_dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            // The fox icon opens HomeActivity from the current activity, the same as in the push
            // dialog.
            iv_fox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(((ShowSelfApp)getApplication()).getCurrentActivity(), HomeActivity.class);
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent);
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain message dialog for handler what 1. It uses the same layout and the same height and
     * width rules, but there is no fox icon listener, and both the button and the close icon only
     * cancel.
     */
    private void showTextDialog(String text) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new Dialog(this, R.style.dialog);
            View view = LayoutInflater.from(this).inflate(R.layout.message_second_dialog, null);
            Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            final RelativeLayout rl_message_content = (RelativeLayout) view.findViewById(R.id.rl_message_content);
            final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            ImageView iv_message_dialog_close = (ImageView) view.findViewById(R.id.iv_message_dialog_close);
            tv_content.setText(text);
            // The height is adjusted after the same 100 ms delay as the other dialogs: 90 dp for
            // one line plus 15 dp for each additional line.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tv_content.getLineCount();
                    ViewGroup.LayoutParams layoutParams = rl_message_content.getLayoutParams();
                    layoutParams.height = DensityUtils.dpToPx(getApplicationContext(), 90 + ((lineCount - 1) * 15));
                    rl_message_content.setLayoutParams(layoutParams);
                }
            }, 100);
            dialog.setContentView(view);
            dialog.setCancelable(true);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            WindowManager.LayoutParams ps = dialog.getWindow().getAttributes();
            WindowManager manager = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            double ratio = 0.5;

            if (display.getHeight() > display.getWidth()) {
                ratio = 1.0;
            }

            int width = (int) (display.getWidth() * ratio);
            ps.width = width;

            dialog.getWindow().setAttributes(ps);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            iv_message_dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The service is started, not bound; returning null refuses any bind request.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //获取用户信息
        userInfo = PreferenceUtils.loadUser(this.getApplicationContext());
        // Gyroscope sampling is set up before anything else so that the stored user's sensorFlag
        // decides whether the listener is registered.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // The gyroscope is only sampled when the stored user has sensorFlag set to 1. The listener
        // is unregistered in onDestroy.
        if (userInfo.sensorFlag == 1) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }

        // From here on getInstance returns this service, before the receiver, the packet listener
        // and the XMPP thread exist.
        instance = this;
        // The receiver listens for the app's own background, foreground and finish-launch actions
        // and keeps the timer, alarm and connection in step with them.
        receiver = new EnterLeaveReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.alsania.action_enter_background");
        filter.addAction("com.alsania.action_enter_foreground");
        filter.addAction("com.alsania.action_finish_launch");
        registerReceiver(receiver, filter);

        //初始化监听
        initPacketListener();
        //启动连接xmpp
        if (!ChatServiceCenterActivity.bannerMode && !UserLoginPrefs.isVisitorLogin()) {
            // The connection is attempted only outside banner mode and for non-visitor logins.
            // connectXmpp checks the visitor and foreground state again and starts its own thread,
            // so two threads are involved here.
            new Thread() {
                public void run() {
                    connectXmpp();
                }
            }.start();
        }
        // startTimer returns early unless the app is on top and the user has a token.
        // scheduleMidNotification always cancels the previous alarm but sets a new one only while
        // the app is on top.
        startTimer();
        scheduleMidNotification();

        try {
            // Registers for call-state changes so an incoming ring can close the dialogs. Any
            // failure here is swallowed, so the service still finishes starting.
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
        }

        // Also exposes this service through the application object's service field.
        ShowSelfApp.getInstance().service = this;
    }

    /**
     * Cancels any earlier alarm and then, only while the app is on top, sets a repeating
     * ELAPSED_REALTIME alarm that restarts this service with the mid_notification action. It fires
     * at once and then every getResourceNotifInterval seconds; for example an interval of 300
     * gives a period of 300,000 ms.
     */
    private void scheduleMidNotification() {
        UserLoginPrefs userLoginPrefs = UserLoginPrefs.getInstance();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        cancelMidNotification();

        if (isAppForeground()) {
            int interval = userLoginPrefs.getResourceNotifInterval();
            // The component, action and request code 0 match those in cancelMidNotification, so
            // both methods refer to the same PendingIntent and the cancel finds the alarm.
            Intent intent = new Intent(getApplicationContext(), ShowselfService.class);
            intent.setAction("com.alsania.ui.mid_notification");
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime(),
                    interval * 1000,
                    pendingIntent
            );
        }
    }

    /**
     * Rebuilds a PendingIntent equal to the scheduled one so that AlarmManager.cancel removes it.
     * With FLAG_UPDATE_CURRENT, getService also creates the PendingIntent if none existed, and the
     * cancel is then harmless.
     */
    private void cancelMidNotification() {
        try {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(getApplicationContext(), ShowselfService.class);
            intent.setAction("com.alsania.ui.mid_notification");
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        stopTimer();
        cancelMidNotification();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        RequestDispatcher.removeListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                XmppConnectionManager.getInstance().disconnect();
            }
        }).start();
        // Clearing the static reference makes getInstance return null once the service is gone.
        instance = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values;
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            values = event.values;
            AppLog.logDebug("Sensor", " x:" + values[0] + " y:" + values[1] + " z:" + values[2]);
            int v = 10000;
            float angle_x = Math.round(values[0] * 100f * v) / (float) v;
            float angle_y = Math.round(values[1] * 100f * v) / (float) v;
            float angle_z = Math.round(values[2] * 100f * v) / (float) v;
            UserConfig.getInstance().saveSensorData(angle_x + Utils.getSeparator() + angle_y + Utils.getSeparator() + angle_z);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onStart(Intent tsIntent, int startId) {
        instance = this;
        super.onStart(tsIntent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        if (action != null && action.equals("com.alsania.ui.mid_notification")) {
            if (userInfo == null || userInfo.getUid() == 0)
                userInfo = PreferenceUtils.loadUser(this.getApplicationContext());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing while the app is in the background or the user has no token. Otherwise it
     * replaces any running timer with one that ticks at once and then every refreshInterval
     * seconds, with a floor of 60; for example a configured 30 becomes 60, giving a 60,000 ms
     * period.
     */
    private void startTimer() {
        if (!isAppForeground()) {
            return;
        }
        if (userInfo == null || userInfo.getToken() == null) {
            return;
        }
        stopTimer();
        timer = new Timer();
        // 间隔不少于60秒
        int refreshInterval = userInfo.getRefreshInterval();
        if (refreshInterval < 60) {
            refreshInterval = 60;
        }
        // The task runs on the Timer's own thread. It checks the foreground state and the token
        // again on each tick, and it reaches the UI only by posting to the handler.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (userInfo == null || userInfo.getUid() == 0)
                        userInfo = PreferenceUtils.loadUser(getApplicationContext());
                    if (!isAppForeground() || userInfo.getToken() == null) {
                        return;
                    }
                    // notiTime is the last time the daily notification was allowed for this uid.
                    // When it is 0 the current time is saved and this tick still shows. Otherwise
                    // the notification shows only once more than 86,400,000 ms have passed, and
                    // the saved time is then reset.
                    long notiTime = PreferenceUtils.getNotifiTime(userInfo.getUid());
                    boolean showNotification = true;
                    if (notiTime == 0) {
                        int uid = userInfo.getUid();
                        PreferenceUtils.saveNotifiTime(uid);
                    } else {
                        if (System.currentTimeMillis() - notiTime > 24 * 3600 * 1000) {//超过24小时
                            showNotification = true;
                            int uid = userInfo.getUid();
                            PreferenceUtils.saveNotifiTime(uid);
                        } else {
                            showNotification = false;
                        }
                    }
                    // The flag is sent as handler message 9, which fetches notifications on yet
                    // another thread.
                    Message msg = new Message();
                    msg.what = 9;
                    msg.obj = showNotification;
                    handler.sendMessage(msg);

                    //福利天使播放动画
                    FoxFloatManager fm = FoxFloatManager.getInstance();
                    // The fox animation is requested only while the overlay is showing and
                    // shouldToggle agrees, so not every tick animates.
                    if(fm != null && FoxFloatManager.showing && fm.shouldToggle()){
                        handler.sendEmptyMessage(6);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, refreshInterval * 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called from the onCreate thread and from the foreground broadcast. It returns for visitor
     * logins or when the app is not on top. Otherwise a new thread loads the user if needed and
     * calls tryConnect(0) only for a non-zero uid.
     */
    private void connectXmpp() {
        Log.d(TAG, "startXmppTimer");
        if (UserLoginPrefs.isVisitorLogin() || !isAppForeground()) {
            return;
        }
        new Thread() {
            public void run() {
                //获取用户信息
                if (userInfo == null || userInfo.getUid() == 0)
                    userInfo = PreferenceUtils.loadUser(getApplicationContext());
                if (userInfo.getUid() != 0) {
                    XmppConnectionManager.getInstance().tryConnect(0);
                }
            }
        }.start();
    }

    /**
     * Visitor logins are never connected by this class, so they skip the disconnect. Other users
     * disconnect on a worker thread.
     */
    private void disconnectXmpp() {
        Log.d(TAG, "stopXmppConnect");
        if (UserLoginPrefs.isVisitorLogin()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                XmppConnectionManager.getInstance().disconnect();
            }
        }).start();
    }

    /**
     * Asks for the single most recent running task and compares its top activity's package with
     * this app's package. An empty list counts as the background.
     */
    private boolean isAppForeground() {
        String packageName = getPackageName();
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(1);
        return runningTasks.size() > 0 && packageName.equals(runningTasks.get(0).topActivity.getPackageName());
    }

    /**
     * Called from onCreate; each call replaces packetListener with a new listener instance.
     */
    public void initPacketListener() {

        packetListener = new XmppPacketListener();
    }

    /**
     * Handles each incoming packet. A body containing familyid goes down the family path; any
     * other body is parsed as a private ChatMessage. An exception anywhere is printed and the rest
     * of that packet is skipped.
     */
    public class XmppPacketListener implements PacketListener {

        @Override
        public void processPacket(Packet packet) {
            try {
                // Every packet is cast to a Smack Message, and its body is logged twice before it
                // is parsed.
                org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
                // Receive time in whole seconds. It is used as the dateline in family broadcasts
                // and as the time in new private conversations.
                long time = System.currentTimeMillis() / 1000;
                String message = msg.getBody();
                AppLog.logError("ConnectOfManager--ShowSelfService",message + "");
                PhotoUtils.writeDebugLog("ConnectOfManager--ShowSelfService",message + "");


                if (userInfo == null || userInfo.getUid() == 0) {
                    userInfo = PreferenceUtils.loadUser(getApplicationContext());
                }
                // The substring familyid anywhere in a non-empty body selects the family path. An
                // empty or null body falls through to ChatMessage.fromJson below.
                if (!TextUtils.isEmpty(message) && message.contains("familyid")) {//自定义的消息
                    FamilyChatMessage chatMessage = FamilyChatMessage.fromJson(message);
                    chatMessage.setLoginUserId(userInfo.getUid());
                    if (familyMessageStore == null) {
                        familyMessageStore = new MessageDao();
                    }
                    // Types 1 to 3 are stored and broadcast. Type 0 updates the stored message
                    // with the received seq to state 3. Other types are ignored.
                    switch (chatMessage.getType()) {
                        case 1:
                        case 2:
                        case 3:
                            String[] froms = packet.getFrom().trim().split("@");
                            // The user's own messages and messages already in the store are
                            // neither saved nor broadcast, but a receipt is still sent for them.
                            if (chatMessage.getUid() != userInfo.getUid() && !familyMessageStore.hasMessage(chatMessage)) {
                                familyMessageStore.insertMessage(chatMessage);
                                Intent intent = new Intent();
                                intent.setAction("com.alsania.receive_openfireroommsg_success");
                                Bundle bundle = new Bundle();
                                bundle.putString("body", msg.getBody());
                                bundle.putLong("dateline", time);
                                bundle.putInt("type", chatMessage.getType());
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }
                            if (!TextUtils.isEmpty(chatMessage.getSeq())) {//回执
                                try {
                                    JSONObject object = new JSONObject();
                                    object.put("_res", chatMessage.getSeq());
                                    XmppConnectionManager.getInstance()
                                            .sendMessage(froms[0], object.toString(), getApplicationContext());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 0:
                            AppLog.logError("ConnectOfManager--", "familyid--" + chatMessage.getType());
                            PhotoUtils.writeDebugLog("ConnectOfManager--ShowSelfService--familyid",chatMessage.getType() + "");

                            // Type 0 changes only the stored state for that seq and then sends a
                            // broadcast with no extras.
                            familyMessageStore.updateState(chatMessage.getSeq(), 3);
                            sendBroadcast(new Intent("com.alsania.receive_openfireroommsg_success"));
                            break;
                        default:
                            break;
                    }
                } else {
                    // chatMsg is parsed before the type check because the 1003 and 1010 handling
                    // below runs for every packet type. Chat-type packets are parsed a second time
                    // for the switch.
                    ChatMessage chatMsg = ChatMessage.fromJson(message);
                    if (msg.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
                        if (chatMessageStore == null) {
                            chatMessageStore = new ChatMessageDao();
                        }
                        ChatMessage chatMessage = ChatMessage.fromJson(message);
                        // Private chat types: 0 is a send acknowledgment, several content types
                        // are stored, 26 is stored with this user's uid as both ids, 4 only
                        // touches the conversation, and 9 is a recall.
                        switch (chatMessage.getType()) {
                            case 0:
                                AppLog.logError("ConnectOfManager--", "familyid--" + chatMessage.getType());
                                PhotoUtils.writeDebugLog("ConnectOfManager--ShowSelfService--chat",chatMessage.getType() + "");

                                MessageManager manager = MessageManager.getInstance(getApplicationContext());
                                // The seq is parsed as a long to cancel the matching local
                                // notification. The stored message is set to state 3, and an
                                // ordered success broadcast is sent.
                                manager.cancel(Long.parseLong(chatMessage.getSeq()));
                                chatMessageStore.updateMessageState(chatMessage.getSeq(), 3);
                                sendOrderedBroadcast(new Intent("com.alsania.send_openfiremsg_success"), null);
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 8:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                                // from[0] is the sender's uid and to[0] the recipient's, both
                                // parsed as ints, so a non-numeric JID local part throws and the
                                // packet is dropped.
                                String[] from = packet.getFrom().trim().split("@");
                                String[] to = packet.getTo().trim().split("@");
                                RoomInfo room = new RoomInfo(Integer.parseInt(from[0]), Integer.parseInt(to[0]),
                                        chatMessage.getMessage(), chatMessage.getType(), 3, chatMessage
                                        .getDateline(), Integer.parseInt(to[0]), chatMessage.getUrl()
                                        , chatMessage.getLatitude(), chatMessage.getLongitude(), chatMessage.getAvatar(),
                                        chatMessage.getGender(), chatMessage.getDuration(), chatMessage.getThumbUrl(), chatMessage.getGiftNote(), chatMessage.getSysDateline(), chatMessage.getName());
                                // The seq is kept in the room's title and the message key in its
                                // note. The member's session id carries the official flag, and its
                                // remark holds the message key.
                                room.setTitle(chatMessage.getSeq());
                                room.setNote(chatMessage.getMessageKey());
                                RoomMember roomMember = new RoomMember(Integer.parseInt(from[0]),
                                        userInfo.getUid(), chatMessage.getMessage(), chatMessage.getType(), 3, time,
                                        userInfo.getUid(), chatMessage.getAvatar(), chatMessage.getGender(), chatMessage
                                        .getName(), chatMessage.getRelation(), Integer.parseInt(from[0]));
                                roomMember.setSessionId(chatMessage.getIsOfficial());
                                roomMember.setRemark(chatMessage.getMessageKey());
                                //是否禁止接收陌生人消息判断
                                if (pushDao == null) {
                                    pushDao = FoxMessageDao.getInstance();
                                }
                                // checkVipNumLimit with "5" decides whether this sender may reach
                                // the user. When it fails the message is stored with status 6;
                                // when it passes, any pending send state for the user is cleared
                                // first.
                                if (!pushDao.checkVipNumLimit("5", userInfo.getUid(), Integer.parseInt(from[0]))) {
                                    room.setStatus(6);
                                } else {
                                    //收到消息时判断缓存中是否有待发送信息
                                    chatMessageStore.clearPendingState(userInfo.getUid());
                                }
                                // hasRoomMessage stops duplicates. Only a new message saves the
                                // conversation, inserts the message, calls markConversationRead,
                                // refreshes the private unread total and sends an ordered receive
                                // broadcast.
                                if (!chatMessageStore.hasRoomMessage(room)) {
                                    //如果会话不存在，更新会话数据
                                    chatMessageStore.saveConversation(roomMember, false);
                                    chatMessageStore.insertMessage(room);
                                    //会话阅读标记
                                    chatMessageStore.markConversationRead(1, room.getRoomId(), userInfo.getUid());
                                    //未读消息数更新
                                    UnreadCounter.getInstance().setPrivateCount(chatMessageStore.getUnreadTotal(userInfo.getUid()));

                                    //广播
                                    Intent intent = new Intent();
                                    intent.setAction("com.alsania.receive_openfiremsg");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("from", from[0]);
                                    bundle.putInt("type", chatMessage.getType());
                                    intent.putExtras(bundle);
                                    sendOrderedBroadcast(intent, null);
                                }

                                // A receipt is sent back to the sender whenever a seq is present,
                                // even for a duplicate that was not stored.
                                if (!TextUtils.isEmpty(chatMessage.getSeq())) {//回执
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("_res", chatMessage.getSeq());
                                        XmppConnectionManager.getInstance()
                                                .sendMessage(from[0], object.toString(), getApplicationContext());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            // Type 26 differs from the block above: the RoomInfo takes this user's
                            // uid where that block uses the recipient JID, and no message key is
                            // set on the room or the member.
                            case 26: {
                                String[] from4 = packet.getFrom().trim().split("@");
                                RoomInfo room2 = new RoomInfo(Integer.parseInt(from4[0]), userInfo.getUid(),
                                        chatMessage.getMessage(), chatMessage.getType(), 3, chatMessage
                                        .getDateline(), userInfo.getUid(), chatMessage.getUrl()
                                        , chatMessage.getLatitude(), chatMessage.getLongitude(), chatMessage.getAvatar(),
                                        chatMessage.getGender(), chatMessage.getDuration(), chatMessage.getThumbUrl(), chatMessage.getGiftNote(), chatMessage.getSysDateline(), chatMessage.getName());
                                room2.setTitle(chatMessage.getSeq());
                                RoomMember roomMember2 = new RoomMember(Integer.parseInt(from4[0]),
                                        userInfo.getUid(), chatMessage.getMessage(), chatMessage.getType(), 3, time,
                                        userInfo.getUid(), chatMessage.getAvatar(), chatMessage.getGender(), chatMessage
                                        .getName(), chatMessage.getRelation(), Integer.parseInt(from4[0]));
                                if (pushDao == null) {
                                    pushDao = FoxMessageDao.getInstance();
                                }
                                if (!pushDao.checkVipNumLimit("5", userInfo.getUid(), Integer.parseInt(from4[0]))) {
                                    room2.setStatus(6);
                                } else {
                                    chatMessageStore.clearPendingState(userInfo.getUid());
                                }
                                if (!chatMessageStore.hasRoomMessage(room2)) {
                                    chatMessageStore.saveConversation(roomMember2, false);
                                    chatMessageStore.insertMessage(room2);
                                    chatMessageStore.markConversationRead(1, room2.getRoomId(), userInfo.getUid());
                                    UnreadCounter.getInstance().setPrivateCount(chatMessageStore.getUnreadTotal(userInfo.getUid()));

                                    Intent intent = new Intent();
                                    intent.setAction("com.alsania.receive_openfiremsg");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("from", from4[0]);
                                    bundle.putInt("type", chatMessage.getType());
                                    intent.putExtras(bundle);
                                    sendOrderedBroadcast(intent, null);
                                }

                                if (!TextUtils.isEmpty(chatMessage.getSeq())) {//回执
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("_res", chatMessage.getSeq());
                                        XmppConnectionManager.getInstance()
                                                .sendMessage(from4[0], object.toString(), getApplicationContext());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            }
                            // Type 4 stores nothing. It calls markConversationRead for the
                            // sender's conversation, refreshes the unread total, sends an ordered
                            // broadcast and then a receipt.
                            case 4:
                                String[] from2 = packet.getFrom().trim().split("@");
                                chatMessageStore.markConversationRead(1, Integer.parseInt(from2[0]), userInfo.getUid());
                                //未读消息数更新
                                UnreadCounter.getInstance().setPrivateCount(chatMessageStore.getUnreadTotal(userInfo.getUid()));

                                //广播,聊天提醒
                                Intent i = new Intent();
                                i.setAction("com.alsania.receive_openfiremsg");
                                Bundle bundle = new Bundle();
                                bundle.putString("from", from2[0]);
                                bundle.putInt("type", chatMessage.getType());
                                i.putExtras(bundle);
                                sendOrderedBroadcast(i, null);
                                if (!TextUtils.isEmpty(chatMessage.getSeq())) {//回执
                                    try {
                                        JSONObject object = new JSONObject();
                                        // The seq is concatenated onto an empty string here, so
                                        // _res is always a string value.
                                        object.put("_res", "" + chatMessage.getSeq());
                                        XmppConnectionManager.getInstance()
                                                .sendMessage(from2[0], object.toString(), getApplicationContext());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 9:
                                String[] from3 = packet.getFrom().trim().split("@");
                                // Type 9 is a recall: it deletes by message key and refreshes the
                                // unread total.
                                if (!TextUtils.isEmpty(chatMessage.getMessageKey())) {
                                    chatMessageStore.deleteMessageByKey(chatMessage.getMessageKey());
                                    UnreadCounter.getInstance().setPrivateCount(chatMessageStore.getUnreadTotal(userInfo.getUid()));
                                    EventBus.getDefault().post(new ChatEvent(ChatEvent.ChatEventType.RECALLED_MESSAGE));
                                }
                                if (!TextUtils.isEmpty(chatMessage.getSeq())) {//回执
                                    try {
                                        JSONObject object = new JSONObject();
                                        object.put("_res", chatMessage.getSeq());
                                        XmppConnectionManager.getInstance()
                                                .sendMessage(from3[0], object.toString(), getApplicationContext());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    // These checks run whether or not the packet was chat type. A 1003 notice is
                    // saved only when notices are not suppressed and HomeActivity is running, and
                    // no receipt is sent for it.
                    if (chatMsg.getType() == 1003) {
                        if (suppressNotices) {
                            return;
                        }
                        if (!BaseActivity.isHomeActivityRunning()) {
                            return;
                        }
                        H5NoticeManager.saveNotice(message);
                        AppLog.logError("H5NoticeManager--ShowSelfService", "1003");
                    } else if (chatMsg.getType() == 1010) {//升级消息
                        if (suppressNotices) {
                            return;
                        }
                        AppLog.logError("H5NoticeManager--ShowSelfService", "1010");
                        //消息发送延迟
                        JSONObject tempTop = new JSONObject(message);
                        final JSONObject payload = new JSONObject(tempTop.optString("message"));
                        //延迟500毫秒发消息
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new InstallEvent(InstallEvent.InstallEventType.UPDATE_APP, payload));
                            }
                        }, 500);
                        sendReceipt(packet, chatMsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used with setActionList when a chain starts. The push dialog button sets it to 0, which lets
     * onResponse delete the source message after the first success.
     */
    public void setActionIndex(int actionIndex) {
        this.actionIndex = actionIndex;
    }

    /**
     * 执行动作
     */
    public void executeAction(ActionNotice action) {
        try {
            // Dispatches on the action's sub type. Any parse error or missing field is caught and
            // only logged, so a broken action does nothing. Network sub types continue the chain
            // in onResponse.
            switch (Integer.parseInt(action.getActionSubType())) {
                case 1://赞相片
                    // Praising a photo sends request 10021 with the photo id and type praisephoto.
                    // Love reuses 10021 with the target user's id under pid and an empty note.
                    HashMap<Object, Object> params = new HashMap<>();
                    params.put("pid", Integer.parseInt(action.getPid()));
                    params.put("type", "praisephoto");
                    ServiceRequest request = new ServiceRequest(10021, params);
                    RequestDispatcher.addListener(ShowselfService.this);
                    RequestDispatcher.startRequestFromContext(request, ShowselfService.this);
                    break;
                case 2://喜欢
                    params = new HashMap<>();
                    params.put("pid", Integer.parseInt(action.getFuid()));
                    params.put("type", "love");
                    params.put("note", "");
                    request = new ServiceRequest(10021, params);
                    RequestDispatcher.addListener(ShowselfService.this);
                    RequestDispatcher.startRequestFromContext(request, ShowselfService.this);
                    break;
                case 3:// 关注
                    params = new HashMap<>();
                    // Following a user sends request 10052 with fuid parsed as an int and type 1.
                    params.put("fuid", Integer.parseInt(action.getFuid()));
                    params.put("type", 1);
                    request = new ServiceRequest(10052, params);
                    RequestDispatcher.addListener(ShowselfService.this);
                    RequestDispatcher.startRequestFromContext(request, ShowselfService.this);
                    break;
                case 4://选美投票
                    params = new HashMap<>();
                    // The vote passes actId and fuid as the raw strings from the action, whereas
                    // the other requests parse their ids into ints.
                    params.put("pid", action.getActId());
                    params.put("type", "vote");
                    params.put("fuid", action.getFuid());
                    request = new ServiceRequest(10021, params);
                    RequestDispatcher.addListener(ShowselfService.this);
                    RequestDispatcher.startRequestFromContext(request, ShowselfService.this);
                    break;
                case 13://附近
                    // Navigation sub types start activities from the app's current activity, so
                    // one must exist. None of them advance actionIndex, so a chain ends at a
                    // navigation step.
                    Intent attention_intent = new Intent();
                    attention_intent.setClass(((ShowSelfApp)getApplication()).getCurrentActivity(), FindActivity.class);
                    attention_intent.putExtra("className", NearByFragment.class.getName());
                    attention_intent.putExtra("title", "附近");
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(attention_intent);
                    break;
                case 9://时间轴
                    // Sub types 9 and 8 both open CardActivity for the user in fuid and differ
                    // only in the tab extra: 1 here and 2 below.
                    attention_intent = new Intent(((ShowSelfApp)getApplication()).getCurrentActivity(), CardActivity.class);
                    attention_intent.putExtra("id", Integer.parseInt(action.getFuid()));
                    attention_intent.putExtra("tab", 1);
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(attention_intent);
                    break;
                case 8://礼物墙
                    attention_intent = new Intent(((ShowSelfApp)getApplication()).getCurrentActivity(), CardActivity.class);
                    attention_intent.putExtra("id", Integer.parseInt(action.getFuid()));
                    attention_intent.putExtra("tab", 2);
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(attention_intent);
                    break;
                case 7:
                    Intent intent_living = new Intent(((ShowSelfApp)getApplication()).getCurrentActivity(), HomeActivity.class);
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent_living);
                    break;
                case 10://商城
                    // The products screen is opened with the application context rather than the
                    // current activity.
                    ProductNavigator.openProducts(ShowSelfApp.getAppContext());
                    break;
                case 11://活动
                    Intent intent_activity = new Intent();
                    intent_activity.setClass(((ShowSelfApp)getApplication()).getCurrentActivity(), FragmentContainerActivity.class);
                    // Sub types 11 and 23 both open FragmentContainerActivity and pass the
                    // fragment to host as a class name extra.
                    intent_activity.putExtra("className", ActivitytFragment.class.getName());
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent_activity);
                    break;
                case 24://活动详情
                    Intent intent_disucss = new Intent(((ShowSelfApp)getApplication()).getCurrentActivity(), ActivityDiscussActivity.class);
                    // The activity id must parse as an int; the title and the rule URL are passed
                    // through unchanged.
                    intent_disucss.putExtra("aid", Integer.parseInt(action.getActId()));
                    intent_disucss.putExtra("aname", action.getActTitle());
                    intent_disucss.putExtra("ruleUrl", action.getActRule());
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent_disucss);
                    break;
                case 19://对话聊天
                    Intent intent_chat = new Intent(((ShowSelfApp)getApplication()).getCurrentActivity(), ChatActivity.class);
                    Bundle b = new Bundle();
                    // Opens a chat with the user in fuid, passing that user's avatar and nickname
                    // for display.
                    b.putInt("fuid", Integer.parseInt(action.getFuid()));
                    b.putString("favatar", action.getAvatar());
                    b.putString("fnickname", action.getNickname());
                    intent_chat.putExtras(b);
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent_chat);
                    break;
                case 23://偏好设置
                    intent_activity = new Intent();
                    intent_activity.setClass(((ShowSelfApp)getApplication()).getCurrentActivity(), FragmentContainerActivity.class);
                    intent_activity.putExtra("className", SettingFragment.class.getName());
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent_activity);
                    break;
                case 25:
                    intent_activity = new Intent();
                    intent_activity.setClass(((ShowSelfApp)getApplication()).getCurrentActivity(), SearchUserActivity.class);
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent_activity);
                    break;
                case 26:
                    //单个相片
                    List<AlbumPhoto> listPhotos = new ArrayList<>();
                    // Builds a one-photo list from the action's fields, caches it in
                    // GlobalDataHolder and opens PhotoScrollActivity at index 0 with phototype 3.
                    // Every numeric field must parse, or the whole action is abandoned.
                    AlbumPhoto photo = new AlbumPhoto();
                    photo.setPid(Integer.parseInt(action.getPid()));
                    photo.setBigUrl(action.getBigurl());
                    photo.setCommentNum(Integer.parseInt(action.getCommentNum()));
                    photo.setPraiseNum(Integer.parseInt(action.getPraiseNum()));
                    photo.setUid(Integer.parseInt(action.getFuid()));
                    photo.setGender(Integer.parseInt(action.getGender()));
                    photo.setAvatar(action.getAvatar());
                    photo.setNickname(action.getNickname());
                    photo.setActionId(Integer.parseInt(action.getIsPrise()));
                    listPhotos.add(photo);
                    GlobalDataHolder.setCachedItems(listPhotos);
                    Intent intent_photoscroll = new Intent(((ShowSelfApp)getApplication()).getCurrentActivity(), PhotoScrollActivity.class);
                    intent_photoscroll.putExtra("index", 0);
                    intent_photoscroll.putExtra("phototype", 3);
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent_photoscroll);
                    break;
                case 15:
                    Intent intent_givegift = new Intent(((ShowSelfApp)getApplication()).getCurrentActivity(), GiftActivity.class);
                    // Opens the gift screen for the user in fuid.
                    intent_givegift.putExtra("fuid", Integer.parseInt(action.getFuid()));
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent_givegift);
                    break;
                case 16:
                    //相片评论
                    Intent intent_photocomment = new Intent(((ShowSelfApp)getApplication()).getCurrentActivity(), PhotoCommentsActivity.class);
                    // Opens the comments for photo pid, passing the owner's id, the nickname and
                    // the large image URL.
                    intent_photocomment.putExtra("pid", Integer.parseInt(action.getPid()));
                    intent_photocomment.putExtra("fuid", Integer.parseInt(action.getFuid()));
                    intent_photocomment.putExtra("fnickname", action.getNickname());
                    intent_photocomment.putExtra("imageurl", action.getBigurl());
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent_photocomment);
                    break;
                case 6:
                    HashMap<Object, Object> paramsReceive = new HashMap<>();
                    ServiceRequest requestReceive;
                    paramsReceive.put("pid", Integer.parseInt(action.getPid()));
                    // Sub type 6 sends request 10074 with the photo id, and its reply continues
                    // the chain like 10021 and 10052.
                    requestReceive = new ServiceRequest(10074, paramsReceive);
                    RequestDispatcher.addListener(ShowselfService.this);
                    RequestDispatcher.startRequestFromContext(requestReceive, ShowselfService.this);
                    break;
                case 29://产生一个dialog通知
                    // Sub type 29 shows the action as its own dialog, and that dialog's button
                    // decides how the chain goes on.
                    showActionDialog(action);
                    break;
                case 35:
                    // bigurl is opened with an ACTION_VIEW intent. The source message is then
                    // deleted at once, without waiting for any reply.
                    Uri uri = Uri.parse(action.getBigurl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ((ShowSelfApp)getApplication()).getCurrentActivity().startActivity(intent);

                    //删除action
                    FoxMessageDao dao = FoxMessageDao.getInstance();
                    dao.deleteFoxMessageById(sourceTag, sourceId);
                    break;
            }
        }catch (Exception e){
            // Only a fixed message is logged, so the exception's type and the failing field are
            // not recorded.
            AppLog.logInfo("ShowselfService","executeAction()-->error");
        }
    }

    public void setPopupManager(FoxFloatManager popupManager) {
        this.popupManager = popupManager;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setActionList(List<ActionNotice> actionList) {
        this.actionList = actionList;
    }


    @Override
    public void onResponse(Object... results) {
        HashMap<Object, Object> data;
        int code = (int) results[0];
        // Reply codes 10073 and 10121 (the push statistics, which the poll may send with the daily
        // reward's 10089) keep this service registered as a listener. Every other code
        // unregisters it, so each request that expects a reply has to call addListener again
        // before it starts.
        if (code != 10073 && code != 10121) {
            RequestDispatcher.removeListener(this);
        }
        data = (HashMap<Object, Object>) results[1];
        if (data == null)
            return;
        // status is cast straight from the map, so every non-null reply must carry the status key.
        int status = (int) data.get(NetConfig.StatusCodeKey);
        String message = (String) data.get(NetConfig.MessageKey);

        switch (code) {
            case 10021:
            case 10052:
            case 10074:
                if (status == NetConfig.DefaultCode) {
                    Utils.showMessage(getApplicationContext(), message);

                    //删除队列消息
                    if(actionIndex == 0){
                        FoxMessageDao dao = FoxMessageDao.getInstance();
                        dao.deleteFoxMessageById(sourceTag, sourceId);
                    }

                    //刷新列表
                    if(popupManager != null){
                        popupManager.refreshList();
                    }

                    //实现递归执行逻辑
                    actionIndex++;
                    if (actionList.size() >= actionIndex + 1) {
                        ActionNotice action = actionList.get(actionIndex);
                        //如果item的actiontype是执行动作或者集合的时候，递归调用执行动作
                        if (Integer.parseInt(action.getActionType()) == 1
                                || Integer.parseInt(action.getActionType()) == 3) {
                            showActionDialog(action);
                        } else if (Integer.parseInt(action.getActionType()) == 2) {
                            executeAction(action);
                        }
                    }
                } else {
                    // On failure the server message is shown and actionIndex stays where it was,
                    // so the chain stops at this step.
                    Utils.showMessage(getApplicationContext(), message);
                }
                break;
            case 10068:
                // For 10068 only failures are shown; a success is silent.
                if (status != NetConfig.DefaultCode) {
                    Utils.showMessage(this, message);
                }
                break;
            case 10121:
                if (status == NetConfig.DefaultCode) {
                    Message msg  = handler.obtainMessage();
                    HashMap<String, Object> map = (HashMap<String, Object>) data.get("allData");
                    // show_type must be present in allData. A value of 1 maps to arg1 1, and any
                    // other value maps to 2.
                    Integer showType = (Integer) map.get("show_type");
                    if (showType.intValue() == 1) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = 2;
                    }
                    msg.what = 8;
                    msg.obj = map;
                    handler.sendMessage(msg);
                } else {
                    Utils.showMessage(this, message);
                }
                break;
            case 10089:
                // The icons are downloaded on a new thread, treating each item's name as an image
                // URL and storing the decoded bitmap in icon. The whole reply is then sent as
                // handler message 5, and any failure leaves the reward dialog unshown.
                final Message rewardMsg = handler.obtainMessage();
                //分离奖品数据
                final ArrayList<IconItem> rewards = (ArrayList<IconItem>) data.get("rewards");
                final ArrayList<IconItem> extraRewards = (ArrayList<IconItem>) data.get("extra_rewards");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            for (IconItem icon : rewards) {
                                URL aryURI = new URL(icon.name);
                                icon.icon = BitmapFactory.decodeStream(aryURI.openStream());
                            }
                            for (IconItem icon : extraRewards) {
                                URL aryURI = new URL(icon.name);
                                icon.icon = BitmapFactory.decodeStream(aryURI.openStream());
                            }
                            rewardMsg.what = 5;
                            rewardMsg.obj = data;
                            handler.sendMessage(rewardMsg);
                        } catch (Exception ex) {}
                    }
                }.start();
                break;
        }
    }

    /**
     * Background: clears the flag, stops the timer, calls scheduleMidNotification (which only
     * cancels the alarm when isAppForeground reports false) and disconnects. Foreground or
     * finish-launch reverses this by starting the timer, connecting and rescheduling.
     */
    private class EnterLeaveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent != null) {
                if ("com.alsania.action_enter_background".equals(intent.getAction())) {
                    isInForeground = false;
                    stopTimer();
                    scheduleMidNotification();
                    disconnectXmpp();
                } else if ("com.alsania.action_enter_foreground".equals(intent.getAction()) ||
                        "com.alsania.action_finish_launch".equals(intent.getAction())) {
                    isInForeground = true;
                    startTimer();
                    connectXmpp();
                    scheduleMidNotification();
                }
            }
        }
    }

    /**
     * Reacts only to ringing. Idle and off-hook fall through to the super call unchanged.
     */
    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state){
                case TelephonyManager.CALL_STATE_IDLE:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // An incoming ring closes the shared dialog and the reward dialog, then
                    // broadcasts pause_play for whatever receivers listen for that action.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    RewardDialog rd = RewardDialog.getInstance(ShowselfService.this);
                    if (rd.isShowing()) {
                        rd.dismiss();
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.alsania.pause_play");
                    sendBroadcast(intent);
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }
}
