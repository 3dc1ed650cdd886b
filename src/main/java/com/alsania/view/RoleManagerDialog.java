/*
 * Builds a moderation menu for one user in an audio room and sends the chosen action to the
 * server. createView shows or hides buttons and their dividers based on userType and roleType.
 * onClick maps each button to an action code, asks for confirmation first for kick, mute and the
 * fallback report, and sends request 20004 through the hosting BaseActivity with this object's
 * handler. The handler passes each reply to handleResult, which shows the server message for the
 * known action codes.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.GoodsItem;
import com.alsania.domain.event.ActionArgs;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

/**
 * 用户管理 dialog（角色，禁言，踢人）
 */
public class RoleManagerDialog implements View.OnClickListener {

    private Context context;
    private AudioShowActivity activity;
    private Button manageButton;
    private Button listButton;
    private Button noSpeakButton;
    private Button reportButton;
    private Button deleteButton;
    private Button deleteSevenButton;
    private Button cancelButton;
    private View view;
    private PopupDialog dialog;
    private boolean pending;
    private int userType; //2: 主播
    private int roleType; //0 普通用户 1 场控
    private GoodsItem userInfo; //被管理用户userInfo
    private int roomId;
    private View dividerView1;
    private View dividerView2;
    private View dividerView3;
    private View dividerView4;
    private View dividerView5;

    /**
     * Receives request results from addTask: msg.what is the request id and msg.obj is the result
     * map, which handleResult reads in that order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null) {
                return;
            }
            handleResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * The context is cast to BaseActivity when an action is sent, so it must be one; activity
     * opens the ranking dialog and starts the report page.
     */
    public RoleManagerDialog(Context context, AudioShowActivity activity, PopupDialog dialog, int userType, int roleType, int roomId, GoodsItem userInfo) {
        this.context = context;
        this.dialog = dialog;
        this.pending = false;
        this.userType = userType;
        this.roleType = roleType;
        this.activity = activity;
        this.roomId = roomId;
        this.userInfo = userInfo;
    }

    public View createView() {
        view = View.inflate(context, R.layout.role_manage_dialog, null);
        manageButton = (Button) view.findViewById(R.id.btn_role_manager);
        listButton = (Button) view.findViewById(R.id.btn_role_manager_list);
        noSpeakButton = (Button) view.findViewById(R.id.btn_role_manager_nospeak);
        reportButton = (Button) view.findViewById(R.id.btn_role_manager_report);
        deleteButton = (Button) view.findViewById(R.id.btn_role_manager_delete);
        deleteSevenButton = (Button) view.findViewById(R.id.btn_role_manager_delete_seven);

        dividerView1 = view.findViewById(R.id.btn_role_manager_fg1);
        dividerView2 = view.findViewById(R.id.btn_role_manager_fg2);
        dividerView3 = view.findViewById(R.id.btn_role_manager_fg3);
        dividerView4 = view.findViewById(R.id.btn_role_manager_fg4);
        dividerView5 = view.findViewById(R.id.btn_role_manager_fg5);
        cancelButton = (Button) view.findViewById(R.id.btn_manage_army_dialog_cancel);

        //用户管理 角色配置
        if (userType == 2) {//管理对象主播
            if (roleType == 1) { //管理对象为场控
                manageButton.setText("取消场控");
            }
            deleteSevenButton.setVisibility(View.VISIBLE);
            dividerView5.setVisibility(View.VISIBLE);
        } else { //用户
            deleteSevenButton.setVisibility(View.GONE);
            dividerView5.setVisibility(View.GONE);
            if (roleType == 0) { //普通用户-无管理权限
                manageButton.setVisibility(View.GONE);
                dividerView1.setVisibility(View.GONE);
            } else if (roleType == 1) {
                manageButton.setVisibility(View.GONE);
                dividerView1.setVisibility(View.GONE);
            } else if (roleType == 2) {
                manageButton.setVisibility(View.GONE);
                dividerView1.setVisibility(View.GONE);

                deleteButton.setVisibility(View.GONE);
                dividerView3.setVisibility(View.GONE);

                noSpeakButton.setVisibility(View.GONE);
                dividerView4.setVisibility(View.GONE);
            }
        }

        manageButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        noSpeakButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteSevenButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }


    /**
     * 网络请求结果
     */
    public void handleResult(Object... content) {
        // content[0] is the request id and content[1] is the result map; a null map is ignored.
        int id = (Integer) content[0];
        HashMap<String, Object> map = (HashMap<String, Object>) content[1];
        if (map != null) {
            String errorMsg = (String) map.get(NetConfig.MessageKey);
            switch (id) {
                // Only replies to request 20004 are handled, and only for action codes 3, 5, 6, 7
                // and 8, whose server message is shown unchanged. The map must hold an Integer
                // action, or the unboxing throws.
                case 20004: {
                    int action = (Integer) map.get("action");
                    switch (action) {
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                            Utils.showMessage(context, errorMsg);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 操作管理
     *
     * @param action 3 ：举报 5 : 踢出 6：禁言 7：（任命）场控 8：（撤销）场控
     * @param dstFuid 被管理用户的fuid
     * @param note 操作理由
     */
    private void sendRoleAction(int action, int dstFuid, String note) {
        // The flag entry is added only for action 3. The request goes through the hosting
        // activity's task queue, and its result comes back on handler.
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        args.put("roomid", roomId);
        args.put("fuid", dstFuid);
        args.put("action", action);
        args.put("note", note);
        if (action == 3) {
            args.put("flag", 0); //举报
        }
        ServiceRequest request = new ServiceRequest(20004, args);
        ((BaseActivity) context).addTask(request, context, handler);
    }

    /**
     * 操作管理
     * @param action 3 ：举报 5 : 踢出 6：禁言 7：（任命）场控 8：（撤销）场控
     * @param dstFuid 被管理用户的fuid
     * @param note 操作理由
     * @param pd  7-7天
     */
    private void sendRoleAction(int action, int dstFuid, String note, int pd) {
        // Works like the three-argument form but also sends pd, which the seven-day kick sets to
        // 7.
        HashMap<Object, Object> args = new HashMap<Object, Object>();
        args.put("roomid", roomId);
        args.put("fuid", dstFuid);
        args.put("action", action);
        args.put("pd", pd);
        args.put("note", note);
        if (action == 3) {
            args.put("flag", 0); //举报
        }
        ServiceRequest request = new ServiceRequest(20004, args);
        ((BaseActivity) context).addTask(request, context, handler);
    }

    @Override
    public void onClick(View v) {

        //发送请求
        switch (v.getId()){
            // The action starts at 7. For userType 2, roleType 0 sends 7 and roleType 1 sends 8;
            // for userType 1 it sends 6. Other combinations break out without sending but still
            // reach the dismiss at the end.
            case R.id.btn_role_manager: {//管理 操作按钮
                int action = 7;//默认值
                if (userType == 2) { //对方用户为主播
                    if (roleType == 0) { //非场控
                        action = 7;
                    } else if (roleType == 1) { //已设置为场控
                        action = 8;
                    } else {
                        break;
                    }
                } else if (userType == 1) { //对方用户非主播
                    action = 6;
                } else {
                    break;
                }
                String msg = "";
                // userInfo.level is passed as the target fuid here and in every other action.
                sendRoleAction(action, userInfo.level, msg);
                break;
            }
            // Kick, seven-day kick, mute and the fallback report are sent only after the user
            // confirms, yet the menu itself is dismissed right away, before the answer.
            case R.id.btn_role_manager_delete: {//踢出1小时
                String msg = "确定要踢出1小时吗？";
                Utils.showCustomDialog(context, "", msg, "取消", context.getResources().getColor(R.color.custom_dialog_negative),
                        "确定",context.getResources().getColor(R.color.custom_dialog_positive),
                        new UserActionListener() {
                            @Override
                            public void userAction(boolean actionResult) {
                                if (actionResult == true) {
                                    sendRoleAction(5, userInfo.level, "");
                                }
                            }
                        });
                break;
            }
            case R.id.btn_role_manager_delete_seven: {//踢出7天
                String msg = "确定要踢出7天吗？";
                Utils.showCustomDialog(context, "", msg, "取消", context.getResources().getColor(R.color.custom_dialog_negative),
                        "确定",context.getResources().getColor(R.color.custom_dialog_positive),
                        new UserActionListener() {
                            @Override
                            public void userAction(boolean actionResult) {
                                if (actionResult == true) {
                                    sendRoleAction(5, userInfo.level, "", 7);
                                }
                            }
                        });
                break;
            }
            // Opens the ranking dialog, closes this menu and posts an event that asks the user
            // info dialog to close; the early return skips the shared dismiss below.
            case R.id.btn_role_manager_list: {//榜单
                activity.showGiftDialog(1);
                dialog.dismiss();
                EventBus.getDefault().post(new ActionArgs("YJ_LIVE_SHOW_ITEM_DISMISS_USER_INFO_DIALOG"));
                return;
            }
            case R.id.btn_role_manager_nospeak: {//禁言
                String msg = "确定要禁言吗？";
                Utils.showCustomDialog(context, "", msg, "取消", context.getResources().getColor(R.color.custom_dialog_negative),
                        "确定",context.getResources().getColor(R.color.custom_dialog_positive),
                        new UserActionListener() {
                            @Override
                            public void userAction(boolean actionResult) {
                                if (actionResult == true) {
                                    sendRoleAction(6, userInfo.level, "");
                                }
                            }
                        });
                break;
            }
            case R.id.btn_role_manager_report: {//举报
                // When the report page is enabled in config, the target goes into query parameters
                // on the configured URL. For example, "p?a=1" gets "&uid=" appended, while "p"
                // gets "?uid=". isAnchor is 1 only when userInfo.type is 2. An empty URL opens
                // nothing, and in both cases the confirmation fallback is skipped.
                int hasOpen = ResourceConfig.lookupInt("constants", "key", "h5.user.report.enabled", "value");
                if (hasOpen == 1) {
                    String reportUrl = ResourceConfig.lookupString("constants", "key", "h5.user.report", "value");
                    if (!TextUtils.isEmpty(reportUrl)) {
                        if (reportUrl.contains("?")) {
                            reportUrl += "&";
                        } else {
                            reportUrl += "?";
                        }
                        reportUrl += "uid=" + userInfo.level + "&roomId=" + roomId + "&isAnchor=" + (userInfo.type == 2 ? 1 : 0);
                        Intent intent = new Intent();
                        intent.setClass(context, HtmlDisplayActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("url", reportUrl);
                        intent.putExtra("displayTitle", false);
                        activity.startActivity(intent);
                    }
                    break;
                }
                String msg = "确定要举报吗？";
                Utils.showCustomDialog(context, "", msg, "取消", context.getResources().getColor(R.color.custom_dialog_negative),
                        "确定",context.getResources().getColor(R.color.custom_dialog_positive),
                        new UserActionListener() {
                            @Override
                            public void userAction(boolean actionResult) {
                                if (actionResult == true) {
                                    sendRoleAction(3, userInfo.level, "");
                                }
                            }
                        });
                break;
            }
            // Cancel sends nothing and goes on to the dismiss.
            case R.id.btn_manage_army_dialog_cancel: //取消
                break;
        }

        // Reached by every break above, including the cases that skip sending.
        dialog.dismiss();
    }
}
