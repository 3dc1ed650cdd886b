/*
 * Static helpers that build the app's dialogs: parental-mode notices and confirmations routed
 * through Utils.showCustomDialog, two full-height panels placed under the title bar, a blocking
 * user-agreement prompt, and a notice for a blocked account. The blocked-account path is the only
 * multi-step flow: showOffNumberDialog parses the server JSON, its submit button clears the stored
 * login and calls requestLoginBlock, and that request's result goes to onBlockLoginResponse.
 * onBlockLoginResponse saves a replacement user and password, starts the background service if
 * needed, and opens the service chat screen. No fields are kept; state lives in PreferenceUtils
 * and in the static ChatServiceCenterActivity.bannerMode flag.
 */
package com.alsania.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.UserInfo;
import com.alsania.fragment.army.ArmyFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.provider.ChatMessageDao;
import com.alsania.show.bean.ArmyDetail;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.notificationbox.ChatServiceCenterActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ServiceChecker;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWrapper;
import com.alsania.view.army.ArmyFragmentDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ArmyDialogs {

    public static void showPatriarchalTip(Context context, final UserActionListener ual) {
        String title = context.getResources().getString(R.string.str_patriarchal_mode8);
        String content1 = context.getResources().getString(R.string.str_patriarchal_mode9);
        String content2 = "";
        String button2 = context.getResources().getString(R.string.know);
        int button2Color = context.getResources().getColor(R.color.custom_dialog_positive);
        // Single-button notice with an empty second paragraph; the caller's listener is passed
        // through with false as the last flag, unlike the mode dialog below, which passes null and
        // true.
        Utils.showCustomDialog(context, title, content1, content2
                , button2, button2Color, ual, false);
    }

    /**
     * Returns true only after showing the parental-mode dialog when PreferenceUtils.isFlagOff()
     * holds, so a caller can stop its own action on true; a null context returns false without
     * reading the flag.
     */
    public static boolean checkPatriarchalMode(Context context) {
        if (context == null) {
            return false;
        }
        if (PreferenceUtils.isFlagOff()) {
            showPatriarchalModeDialog(context);
            return true;
        }
        return false;
    }

    /** 家长模式 */
    private static void showPatriarchalModeDialog(Context context) {
        String title = context.getResources().getString(R.string.str_patriarchal_mode10);
        String content1 = context.getResources().getString(R.string.str_patriarchal_mode11);
        String content2 = context.getResources().getString(R.string.str_patriarchal_mode12);
        String button1 = context.getResources().getString(R.string.know);
        int button1Color = context.getResources().getColor(R.color.custom_dialog_positive);
        // No listener is given, so closing this dialog reports nothing back to the caller.
        Utils.showCustomDialog(context, title, content1, content2,
                button1, button1Color, null, true);
    }

    public static void showPatriarchalNotice(Context context, final UserActionListener ual) {
        String title = "";
        String content1 = context.getResources().getString(R.string.str_patriarchal_mode5);
        String content2 = "";
        String button2 = context.getResources().getString(R.string.know);
        int button2Color = context.getResources().getColor(R.color.custom_dialog_positive);
        // Same shape as showPatriarchalTip but with an empty title, so only the message text and
        // the button are filled.
        Utils.showCustomDialog(context, title, content1, content2
                , button2, button2Color, ual, false);
    }

	/**
     * 军团封面显示
     */
    public static Dialog showCoverDialog(Activity activity) {
        // The cover panel is shown before returning, and the Dialog is returned so the caller can
        // dismiss it later.
        Dialog dialog = new Dialog(activity, R.style.armydialog);
        dialog.setContentView(R.layout.dialog_army_cover);
        //以下几步是为了让dialog位于标题栏下方并且高度占满剩余屏幕
        Display d = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        int height_window = d.getHeight();

        // 状态栏高度
        Rect frame = new Rect();
        // The top of the visible display frame is the space taken by the status bar above the
        // activity's content.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnimCover);
        Window dialog_window = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog_window.getAttributes();
        dialog_window.setGravity(Gravity.TOP);
        lp.x = 0; // 新位置X坐标
        final int titleBarHeight = (int) activity.getResources().getDimension(R.dimen.titlebar_high);
        // Places the panel just under the title bar. For example, with a 1920 px display, a 60 px
        // status bar and a 144 px title bar, y is 204 and the height below is 1920 - 144 - 60 =
        // 1716.
        lp.y = titleBarHeight + statusBarHeight; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = height_window - titleBarHeight - statusBarHeight; // 高度
        dialog_window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    /***
     * 军团功能抽屉
     */
    public static ArmyFragmentDialog showArmyFunctionDialog(Activity activity, final ArmyFragment listener,
                                                            ArmyDetail armyDetail, final View.OnClickListener onClickListener) {
        // With no army data there is nothing to build, and the caller receives null instead of a
        // dialog.
        if (armyDetail == null) {
            return null;
        }
        final ArmyFragmentDialog dialog = new ArmyFragmentDialog(activity, listener, R.style.armydialog);
        // Touching outside the window closes the drawer; the full-screen background layout below
        // also dismisses it on tap.
        dialog.setCanceledOnTouchOutside(true);//点击对话框外部可关闭
		// 游客模式样式不同
		if (armyDetail.getUserStatus() == 0) {
			// A user status of 0 gets the visitor layout, which skips the pending-approval tag and
			// count set up in the other branch.
			dialog.setContentView(R.layout.dialog_army_function_visitor);
		} else {
			dialog.setContentView(R.layout.dialog_army_function);
			// 待审核按钮和数量
			ImageView approveTag =  (ImageView) dialog.findViewById(R.id.textView_army_title_right_tag_dialog);
			Button approveNumber = (Button) dialog.findViewById(R.id.button_dialog_army_frunction_approve_number);
			// 审核标签显示
			if (armyDetail.getApplyCount() > 0) {
				// The tag and the count are shown together only when at least one application is
				// waiting; the count is shown as plain text, e.g. 3 becomes "3".
				approveTag.setVisibility(View.VISIBLE);
				approveNumber.setVisibility(View.VISIBLE);
				approveNumber.setText(armyDetail.getApplyCount() + "");
			} else {
				// The tag is made INVISIBLE so it keeps its space, while the count button is GONE
				// and frees its space.
				approveTag.setVisibility(View.INVISIBLE);
				approveNumber.setVisibility(View.GONE);

			}
		}
		//各个控件
        RelativeLayout searchLayout = (RelativeLayout) dialog.findViewById(R.id.layout_dialog_army_function_search);
        // These views are looked up the same way for both layouts, so each layout has to provide
        // every id used here.
        LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.layout_dialog_army_function_main);
        RelativeLayout memberLayout = (RelativeLayout) dialog.findViewById(R.id.layout_dialog_army_function_member);
        RelativeLayout contributionLayout = (RelativeLayout) dialog.findViewById(R.id.layout_dialog_army_function_contribution);
        RelativeLayout titleRightLayout = (RelativeLayout) dialog.findViewById(R.id.layout_dialog_army_title_right);
        RelativeLayout approveLayout = (RelativeLayout) dialog.findViewById(R.id.layout_dialog_army_function_approve);
        RelativeLayout mineLayout = (RelativeLayout) dialog.findViewById(R.id.layout_dialog_army_function_mine);

        //点击背景
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The background and the title area only close the drawer and do not notify the
                // caller.
                dialog.dismiss();
            }
        });
        //点击标题
        titleRightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        //点击我的
        mineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each menu item passes its own view to the caller's listener before dismissing,
                // so the caller tells the items apart by view id.
                onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        //点击审核
        approveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        //点击成员
        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        //点击查询
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
                dialog.dismiss();
            }
        });
        //点击我的贡献
        contributionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(view);
                dialog.dismiss();
            }
        });

        //根据身份确定待审核部分的显示情况
		if (armyDetail.getUserStatus() != 0) {
			// Only for non-visitors: role 0 hides the approval entry, roles 1 and 2 show it, and
			// any other role keeps the visibility set by the layout.
			switch (armyDetail.getArmyRole()) {
				case 0:
					approveLayout.setVisibility(View.GONE);
					break;
				case 1:
				case 2:
					approveLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}

        //以下几步是为了让dialog位于标题栏下方并且高度占满剩余屏幕
        Display d = activity.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        int height_window = d.getHeight();
        // 状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        // Uses the same sizing as showCoverDialog but a different window animation.
        dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        Window dialog_window = dialog.getWindow();
        WindowManager.LayoutParams lp = dialog_window.getAttributes();
        dialog_window.setGravity(Gravity.TOP);
        lp.x = 0; // 新位置X坐标
        final int titleBarHeight = (int) activity.getResources().getDimension(R.dimen.titlebar_high);
        lp.y = titleBarHeight + statusBarHeight; // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = height_window - titleBarHeight - statusBarHeight; // 高度
        dialog_window.setAttributes(lp);

        // Unlike showCoverDialog, the drawer is returned without being shown, so the caller must
        // call show().
        return dialog;
    }

    public static void showUserAgreement(Context context, String title, SpannableStringBuilder spannable, final UserActionListener ual) {
        // An invalid context ends the call silently, and the listener is never called.
        if (!Utils.isContextValid(context)) {
            return;
        }
        final DialogWrapper dw = new DialogWrapper();
        View contentView = LayoutInflater.from(context).inflate(R.layout.user_agreement_dialog, null);
        TextView dialogTitle = (TextView) contentView.findViewById(R.id.tv_custom_notice_dialog_title);
        dialogTitle.setText(title);
        TextView content1 = (TextView) contentView.findViewById(R.id.tv_custom_notice_dialog_note1);
        TextView content2 = (TextView) contentView.findViewById(R.id.tv_custom_notice_dialog_note2);
        TextView content3 = (TextView) contentView.findViewById(R.id.tv_custom_notice_dialog_note3);
        // The first paragraph is the rule text formatted with the application name.
        content1.setText(String.format(context.getString(R.string.rule_content1), context.getString(com.taltatec.R.string.app_name)));
        content2.setText(spannable);
        // A fully transparent highlight colour stops the tapped span in the agreement text from
        // being painted with a selection background.
        content2.setHighlightColor(0X00000000);
        // LinkMovementMethod lets the clickable spans in the SpannableStringBuilder receive taps;
        // without it the links would show but do nothing.
        content2.setMovementMethod(LinkMovementMethod.getInstance());
        content3.setText(context.getString(R.string.rule_content3));
        TextView exit = (TextView) contentView.findViewById(R.id.tv_dialog_exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit reports false and Use reports true; in both cases the listener runs before
                // the dialog is dismissed.
                ual.userAction(false);
                dw.dismiss();
            }
        });
        TextView use = (TextView) contentView.findViewById(R.id.tv_dialog_use);
        use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ual.userAction(true);
                dw.dismiss();
            }
        });
        // Back and outside taps are both disabled, so one of the two buttons is the only way to
        // close the dialog, and ual is always called once.
        dw.setCanceledOnTouchOutside(false);
        dw.setCancelable(false);
        dw.show(context, contentView, 1f, Gravity.CENTER);
    }

    public static void showClearBeautyDialog(Context context, UserActionListener uaal) {
        String title = "";
        String content1 = context.getResources().getString(com.sjmedia.R.string.submit_clear_beauty);
        String button1 = context.getResources().getString(R.string.negative);
        int button1Color = context.getResources().getColor(R.color.custom_dialog_negative);
        String button2 = context.getResources().getString(R.string.positive);
        int button2Color = context.getResources().getColor(R.color.custom_dialog_positive);
        // Two-button form with no second paragraph: a negative button in the negative colour and a
        // positive button in the positive colour, with the choice handed to uaal.
        Utils.showCustomDialog(context, title, content1,
                button1, button1Color, button2, button2Color, uaal, true);
    }

    public static void showSubscribeReminder(Context context, UserActionListener uaal) {
        String title = context.getResources().getString(R.string.subscribe_anchor_opening_reminder);
        String content1 = context.getResources().getString(R.string.submit_subscribe_anchor_opening_reminder);
        String button1 = context.getResources().getString(R.string.negative);
        int button1Color = context.getResources().getColor(R.color.custom_dialog_negative);
        String button2 = context.getResources().getString(R.string.positive);
        int button2Color = context.getResources().getColor(R.color.custom_dialog_positive);
        // Same two-button layout as showClearBeautyDialog; only the title and message differ.
        Utils.showCustomDialog(context, title, content1,
                button1, button1Color, button2, button2Color, uaal, true);
    }

    public static void showOffNumberDialog(final Context context, String jsonStr) {
        // An invalid context skips both parsing and display.
        if (!Utils.isContextValid(context)) {
            return;
        }
        String showId;
        String reason;
        String dueTime;
        String qq;
        try {
            // optString returns "" for missing keys, so only text that is not valid JSON aborts
            // the dialog, through the catch below.
            JSONObject jsonObject = new JSONObject(jsonStr);
            showId = jsonObject.optString("showid");
            reason = jsonObject.optString("reason");
            dueTime = jsonObject.optString("duetime");
            qq = jsonObject.optString("official_qq");
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error nothing is shown and the stored login is left untouched.
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.show_off_number_dialog, null);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_off_num_msg1 = (TextView) view.findViewById(R.id.tv_off_num_msg1);
        tv_off_num_msg1.setText(String.format(ShowSelfApp.getAppString(R.string.off_number_id), showId));
        TextView tv_off_num_msg2 = (TextView) view.findViewById(R.id.tv_off_num_msg2);
        tv_off_num_msg2.setText(String.format(ShowSelfApp.getAppString(R.string.off_number_reason), reason));
        TextView tv_off_num_msg3 = (TextView) view.findViewById(R.id.tv_off_num_msg3);
        tv_off_num_msg3.setText(String.format(ShowSelfApp.getAppString(R.string.off_number_time), dueTime));
        TextView tv_off_num_msg4 = (TextView) view.findViewById(R.id.tv_off_num_msg4);
        tv_off_num_msg4.setText(ShowSelfApp.getAppString(R.string.official_QQ));

        // The dialog spans the screen width minus a 30 dp margin on each side; for example, a 1080
        // px screen with dip2px(30) = 90 gives 900 px.
        int dialogWidth = Utils.getScreenWidth() - DensityUtils.dip2px(30) * 2;
        final DialogWrapper dw = new DialogWrapper();
        dw.setCancelable(true);
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved login is cleared before the block-login request starts, so the old
                // session is gone whether or not the request later succeeds.
                UserLoginPrefs.getInstance().clearLoginCredentials();
                // The context is cast to Activity here, so this dialog must be opened from an
                // Activity for the submit button to work.
                requestLoginBlock((Activity) context, showId, reason);
                dw.dismiss();
            }
        });
        // The dialog is cancelable, so dismissing it without tapping submit leaves the stored
        // login as it was.
        dw.show(context, view, 1, Gravity.CENTER,
                dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
    }

    /**
     * Handles the block-login reply; anything other than a non-null result with statuscode 0 ends
     * the call without side effects.
     */
    private static void onBlockLoginResponse(final Activity activity, final String showId, final String reason, final BaseHttpRequest request, final Object result) {
        JSONObject jsonObject = (JSONObject) result;
        if (jsonObject != null) {
            int statusCode = jsonObject.optInt("statuscode");
            if (statusCode == 0) {
                JSONObject object = jsonObject.optJSONObject("data");
                try {
                    // getInt and getString throw on a missing key, and every read happens before
                    // anything is saved, so an incomplete payload is caught below with nothing
                    // persisted.
                    int subUid = object.getInt("uid");
                    String nickName = object.getString("nickname");
                    String avatar = object.getString("avatar");
                    String ofPass = object.getString("ofPass");
                    String serverIp = object.getString("ofServerIp");
                    String serverPort = object.getString("ofServerPort");
                    int customerUid = object.getInt("customerUid");
                    String customerNickName = object.getString("customerNickName");
                    String customerAvatar = object.getString("customerAvatar");
                    int customerMinUid = object.getInt("customerMinUid");
                    int customerMaxUid = object.getInt("customerMaxUid");
                    // A non-positive account id or service id also ends the call before any
                    // preference is written.
                    if (subUid <= 0 || customerUid <= 0) return;

                    UserInfo user = new UserInfo();
                    user.setAvatar(avatar);
                    user.setUid(subUid);
                    user.setNickname(nickName);
                    user.setServerIp(serverIp);
                    // The server sends the port as a string, and it is stored as an int.
                    user.setServerPort(Integer.parseInt(serverPort));
                    PreferenceUtils.saveUser(activity, user);
                    // One account id is kept per showId. When none is stored (0) or the same one
                    // comes back, it is saved; otherwise the chat session between the earlier
                    // account and the service account is deleted and the earlier id stays stored.
                    // For example, stored 501 and new 777 deletes session(501, customerUid).
                    if (PreferenceUtils.getBannedUserId(Integer.parseInt(showId)) == 0 ||
                            PreferenceUtils.getBannedUserId(Integer.parseInt(showId)) == subUid) {
                        PreferenceUtils.saveBannedUserId(Integer.parseInt(showId), subUid);
                    } else {
                        new ChatMessageDao().deleteSession(
                                PreferenceUtils.getBannedUserId(Integer.parseInt(showId)), customerUid);
                    }
                    PreferenceUtils.savePassword(activity, ofPass);

                    // The static flag is set before the chat screen starts, so the screen sees it
                    // when it opens.
                    ChatServiceCenterActivity.bannerMode = true;

                    // The service is started only when ServiceChecker reports it is not already
                    // running, which avoids a second start request.
                    boolean isStartService = ServiceChecker.isServiceRunning(ShowselfService.class);
                    if (!isStartService) {
                        activity.startService(new Intent(activity.getApplicationContext(),
                                ShowselfService.class));
                    }

                    // The chat screen receives both account ids, the service account's display
                    // data, the uid range and the original showid and reason; isOfficial is sent
                    // as the string "1", while isBanner is a boolean.
                    Intent intent = new Intent(activity, ChatServiceCenterActivity.class);
                    intent.putExtra("uid", subUid);
                    intent.putExtra("fuid", customerUid);
                    intent.putExtra("favatar", customerAvatar);
                    intent.putExtra("fnickname", customerNickName);
                    intent.putExtra("isOfficial", "1");
                    intent.putExtra("isBanner", true);
                    intent.putExtra("startUid", customerMinUid);
                    intent.putExtra("endUid", customerMaxUid);
                    intent.putExtra("showid", showId);
                    intent.putExtra("reason", reason);
                    activity.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** 封号登录 */
    private static void requestLoginBlock(final Activity activity, final String showId, final String reason) {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("showid", showId);
        // The relative path is turned into a full server URL by BaseHttpRequest.transform; only
        // the showid is sent.
        String serverURL = BaseHttpRequest.transform("v2/users/login/loginBlock", 1);
        ResponseParser responseParser = new ResponseParser(1);
        BaseHttpRequest request = new BaseHttpRequest(serverURL, requestParams, responseParser, activity);
        // The callback passes the same activity, showId and reason on, together with the parsed
        // result, to onBlockLoginResponse.
        request.executeTextDefault((r, result) -> onBlockLoginResponse(activity, showId, reason, r, result));
    }
}
