/*
 * Builds the content of a popup that manages one army group. createView inflates the layout and
 * sets which rows show and what the quit or dismiss button says, based on armyType. onClick either
 * opens a member, info or approval screen, or starts the quit or dismiss request, and then closes
 * the popup. The two requests share the requestPending and resultStringId fields. handleResult
 * reads the server reply, clears the pending flag, shows a toast and reports success through
 * ActionCallback. createView must run before any click or badge update, because it assigns every
 * view field.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.UnreadCounter;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.ui.ArmyApproveAdd;
import com.alsania.ui.ArmySetInfoActivity;
import com.alsania.ui.TeamManagerActivity;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 管理战队对话框
 *
 */
public class ArmyManageDialog implements View.OnClickListener {


    /**
     * Popup hosting this view; onClick dismisses it after every click.
     */
    private PopupDialog callback;
    private View dialogView;
    private Context context;
    private Button btnCheckMember;
    private Button btnCheckPoint;
    private Button btnChangeInfo;
    private Button btnDismissQuit;
    private Button btnCancel;
    private RelativeLayout approvalMsgLayout;
    private TextView approvalMsgText;

    /**
     * Chooses both the layout and the action. At 0 the approval row is hidden. At 2 the button
     * dismisses the group and the change-info button shows. Any other value shows the approval row
     * and quits the group.
     */
    private int armyType;
    private int armyId;
    private String armyName;
    private int userId;
    /**
     * Allows one quit or dismiss request at a time; it is set before sending and cleared only in
     * handleResult.
     */
    private boolean requestPending;
    /**
     * Toast text for a successful reply, set by whichever request started last, so handleResult
     * shows the matching message.
     */
    private int resultStringId;
    /**
     * Notified only when the server returns status code 0.
     */
    private ActionCallback listener;


    public ArmyManageDialog(Context activity, PopupDialog callback,
                            int armyType, int userID, int armyId,
                            String armyName, ActionCallback listener) {
        this.context = activity;
        this.callback = callback;
        this.armyType = armyType;
        this.armyId = armyId;
        this.armyName = armyName;
        this.userId = userID;
        this.listener = listener;
        this.requestPending = false;
    }

    /**
     * Reads the shared UnreadCounter group total and shows the badge only when it is positive. For
     * example, a total of 3 shows it and 0 hides it. approvalMsgText is assigned in createView, so
     * this must run after it.
     */
    private void updateApprovalVisibility() {
        if (UnreadCounter.getInstance().getGroupTotal() > 0) {
            approvalMsgText.setVisibility(View.VISIBLE);
        } else {
            approvalMsgText.setVisibility(View.GONE);
        }
    }

    /**
     * 退出战队请求
     */
    private void exitArmy() {
        // A second tap while a request is in flight returns here without sending anything. Both
        // requests check the same flag, so a quit and a dismiss can never overlap.
        if (requestPending) {
            return;
        }
        requestPending = true;
        // Set before the request so that handleResult toasts the quit text rather than the dismiss
        // text.
        resultStringId = R.string.quit_army_succeed;

        RequestParams params = new RequestParams();
        params.putParam("uid", userId);
        params.putParam("armyGroupId", armyId);
        String url = BaseHttpRequest.transform("armyservice/armygroupinfo/exitarmygroup.do", 1);

        ResponseParser parser = new ResponseParser(2);
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this.context);
        // The reply object is cast to a HashMap and handed to handleResult, which also clears
        // requestPending.
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest bhr, Object response) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) response;
                handleResult(hashMap);
            }
        });
    }

    /**
     * 解散战队请求
     */
    private void dismissArmy() {
        if (requestPending) {
            return;
        }
        requestPending = true;
        resultStringId = R.string.dismiss_army_succeed;

        RequestParams params = new RequestParams();
        params.putParam("uid", userId);
        params.putParam("armyGroupId", armyId);
        // Same parameters as exitArmy but a different endpoint, so only the URL and the success
        // text differ between the two requests.
        String url = BaseHttpRequest.transform("armyservice/armygroupinfo/updatearmygroupstatus.do", 1);

        ResponseParser parser = new ResponseParser(2);
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this.context);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest bhr, Object response) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) response;
                handleResult(hashMap);
            }
        });
    }

    /**
     * 创建操作面板
     *
     */
    public View createView() {
        // Assigns every view field that onClick and updateApprovalVisibility read.
        dialogView = View.inflate(context, R.layout.army_manage_dialog, null);
        btnCheckMember = (Button) dialogView.findViewById(R.id.btn_check_army_member);
        btnCheckPoint = (Button) dialogView.findViewById(R.id.btn_check_army_member_point);
        btnChangeInfo = (Button) dialogView.findViewById(R.id.btn_change_army_info);
        btnDismissQuit = (Button) dialogView.findViewById(R.id.btn_dismiss_quit_army);
        btnCancel = (Button) dialogView.findViewById(R.id.btn_manage_army_dialog_cancel);
        approvalMsgLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_check_army_approval_msg);
        approvalMsgText = (TextView) dialogView.findViewById(R.id.tv_check_army_approval_msg);

        // The approval row and its divider line are hidden together. When shown, the badge is
        // refreshed immediately from the counter.
        if(armyType == 0) {
        	approvalMsgLayout.setVisibility(View.GONE);
        	dialogView.findViewById(R.id.v_change_army_approval_msg_line).setVisibility(View.GONE);
        } else {
        	approvalMsgLayout.setVisibility(View.VISIBLE);
        	dialogView.findViewById(R.id.v_change_army_approval_msg_line).setVisibility(View.VISIBLE);
            updateApprovalVisibility();        	
        }
        
        // Example: armyType 2 labels the button "dismiss" and keeps change-info visible. armyType
        // 1 labels it "quit" and hides change-info and its divider.
        if (armyType == 2) {
            btnDismissQuit.setText(R.string.dismiss_army);
        } else {
            btnDismissQuit.setText(R.string.quit_army);
        }
        if (armyType == 2){
            btnChangeInfo.setVisibility(View.VISIBLE);
        } else {
            btnChangeInfo.setVisibility(View.GONE);
            dialogView.findViewById(R.id.v_change_army_info_line).setVisibility(View.GONE);
        }

        btnCheckMember.setOnClickListener(this);
        btnCheckPoint.setOnClickListener(this);
        btnChangeInfo.setOnClickListener(this);
        btnDismissQuit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // All six views route to onClick. The cancel and point buttons have no case there, so a
        // tap on them only closes the popup.
        approvalMsgLayout.setOnClickListener(this);
        return dialogView;
    }

    /**
     * 请求处理结果
     *
     * @param response
     */
    protected void handleResult(HashMap<Object, Object> response) {
        // Cleared before the null check, so a null reply still unlocks another attempt. A null
        // reply shows no toast at all.
        requestPending = false;
        if (response != null) {
            // The status entry must be an Integer. Code 0 shows the stored success text and calls
            // the listener; any other code shows the server's message instead.
            int statusCode = (Integer) response.get(NetConfig.StatusCodeKey);
            String message = (String) response.get(NetConfig.MessageKey);

            if (statusCode == 0) {
                Utils.showToast(context, resultStringId);
                listener.onSuccess();
            } else {
                Utils.showToast(context, message);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        switch (id) {
            // The member and info screens receive armyId under "jid". Only the member screen also
            // gets the group name.
            case R.id.btn_check_army_member:
                intent = new Intent(context, TeamManagerActivity.class);
                intent.putExtra("jid", armyId);
                intent.putExtra("name",armyName);
                context.startActivity(intent);
                break;
            case R.id.btn_change_army_info:
                intent = new Intent(context, ArmySetInfoActivity.class);
                intent.putExtra("jid", armyId);
                context.startActivity(intent);
                break;
            case R.id.btn_dismiss_quit_army:
                // When armyType is 2, a confirmation dialog appears first, and dismissArmy runs
                // only if the user picks the right-hand button. Other types quit at once, with no
                // confirmation.
                if (armyType == 2) {
                    String str = context.getString(R.string.dismiss_army_dialog_note);
                    String leftBtnText = context.getString(R.string.dismiss_army_dialog_left_button_text);
                    String rightBtnText = context.getString(R.string.dismiss_army_dialog_right_button_text);
                    UserActionListener listener = new UserActionListener() {
                        public void userAction(boolean rightAction) {
                            if (rightAction) {
                                dismissArmy();
                            }
                        }
                    };
                    // String.format inserts armyName into the localized note text.
                    Utils.showCustomDialog(context, null, String.format(str, armyName), leftBtnText,
                            context.getResources().getColor(R.color.custom_dialog_negative), rightBtnText,
                            context.getResources().getColor(R.color.custom_dialog_positive), listener, true);
                } else {
                    exitArmy();
                }
                break;
            case R.id.rl_check_army_approval_msg:
                // The unread group count is reset before the approval screen opens, so the badge
                // hides the next time updateApprovalVisibility runs.
                UnreadCounter.getInstance().setGroupCount(0);
                intent = new Intent(context, ArmyApproveAdd.class);
                intent.putExtra("jid", armyId);
                context.startActivity(intent);
                break;
        }
        // Runs for every click, including quit and dismiss. The popup therefore closes before any
        // confirmation or server reply arrives. The request callbacks refer to this object, not to
        // the popup view.
        callback.dismiss();
    }

    /**
     * 回调接口
     */
    public static interface ActionCallback {
        /**
         * 操作成功
         */
        public void onSuccess();
    }

}
