/*
 * Shows a user's profile card, which is either the signed-in user's own card or another user's,
 * chosen in onCreate by comparing the "id" argument with the stored account's id. initViews binds
 * the views, and for another user's card it hides the own-only rows and loads data at once; for
 * the own card, onResume reloads data every time the fragment resumes. User info goes through
 * activity.addTask and comes back via messageHandler into handleTaskResult, while wealth info goes
 * through BaseHttpRequest into updateWealthInfo. The flags isLoadingUserInfo and
 * isRequestingWealth drop repeat requests while one is in flight. Scroll callbacks fade the title
 * bar and switch the status bar style as the basic-info block reaches the title.
 */
package com.galtenix.checkVersion.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.alsania.domain.ProgressInfoParser;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.AboutActivity;
import com.alsania.ui.AdviceActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.BindPhoneActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.PrivacySetActivity;
import com.alsania.ui.ProfileActivity;
import com.alsania.ui.login.FindPassGetIdentifyActivity;
import com.alsania.ui.notificationbox.ChatMenuActivity;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.ColorUtils;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.activity.HomeVestActivity;
import com.alsania.view.ObservableScrollView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 个人资料卡界面
 */
public class HomeVestCardFragment extends BaseFragment implements
        View.OnClickListener,
        ObservableScrollView.OnScrollChangedListener {

    /**
     * Application context set in onCreate and used for the image loader, preferences and toasts;
     * activity is the host, which must be a BaseActivity.
     */
    private Context context;
    private BaseActivity activity;

    /**
     * Filled from the "user" entry of a successful task 1004 reply; it stays null before that and
     * is passed as "pageInfo" to ProfileActivity even when null.
     */
    private UserPageInfo userInfo;
    /* 用户信息*/
    private UserInfo userAccount;
    private ImageLoader imageLoader;
    /**
     * Boxed so that null means no reply yet; onClick adds "vip_status" to the bundle only when it
     * is non-null.
     */
    private Integer vipStatus;
    private String vipUrl;
    // 当前滚动比例
    private float scrollRatio;
    /* 是否是看自己的卡片*/
    private boolean isSelfCard;
    /* 用户id*/
    private int userId;

    // 状态栏
    private View statusBarView;
    // 顶部标题栏
    private View titleBar;
    // 顶部标题
    private TextView titleText;
    // 顶部左边导航(返回按钮)
    private View navLeft;
    // 顶部标题下面的分割线
    private View dividerLine;

    // 可滚动的布局
    private ObservableScrollView scrollView;

    // 顶部背景
    private View topBgView;

    // 下半部分内容部分
    private View lowerContent;

    // 基本信息
    private View basicInfoLayout;
    // 头像
    private ImageView avatarImage;
    // 昵称
    private TextView nicknameText;

    /**
     * Set in requestUserInfo and cleared in handleTaskResult for task 1004 on both the null-map
     * and reply paths, so a failed load can be retried.
     */
    private boolean isLoadingUserInfo;

     // 充值
    private View chargeLayout;
     // 我的余额
    private TextView chargeText;
     // 消息
    private View messageLayout;
     // 财富等级外层View
    private View wealthLayout;
    // 当前等级(用户头像)
    private ImageView currentWealthIcon;
    // 总钻石数
    private TextView totalWealthText;

    // 当前等级拥有的钻石数
    private TextView currentWealthText;

  // 还差多少钻石升级到下一个等级
    private TextView upgradeWealthText;
    // 下一等级(用户头像)
    private ImageView nextWealthIcon;

     // 绑定手机
    private View bindPhoneLayout;
    // 绑定手机的情况(如是否绑定,绑定的手机号等)
    private TextView phoneStateText;

    // 清楚缓存
    private View clearCacheLayout;
     // 修改密码
    private View changePasswordLayout;

     // 意见反馈
    private View feedbackLayout;

     // 私密设置
    private View privateArticlesLayout;

     // 关于我们
    private View aboutLayout;

    private View logoutView;

      // 钻石总数
    private int score;

       // 升级(看成是下一等级)后需要的总钻石数
    private int scoreUp;

    // 升级或达到下一等级还需多少钻石
    private int shortScore;
     // 等级
    private int grade;
        // 上一次升级还差多少钻石
    private int lastShortScore;
       // 当前等级:评级-1,即等级从0开始，而不是从1开始
    private int gradeIndex;

    // 是否正在请求财富信息
    private boolean isRequestingWealth;


    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment.
     * It passes msg.what as the task id and msg.obj as the result map; handleTaskResult reads only
     * those two.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageHandler == null) {
                return;
            }
            handleTaskResult(msg.what, msg.obj, msg.arg1);
        }

    };


    /**
     * Handles the ProfileAchievePath reply: it parses the "exp_info" JSON string and stores score,
     * scoreUp, shortScore and grade in fields, which the wealth row's detail URL reads later. It
     * then loads both level icons, writes the shortfall text and sizes the progress bar.
     */
    private void updateWealthInfo(HashMap<Object, Object> map) {
        if (map == null) {
            return;
        }

        // The parser's map must hold an Integer status code here, because the cast unboxes it.
        int code = (Integer) map.get(NetConfig.StatusCodeKey);
        String message = (String) map.get(NetConfig.MessageKey);
        if (code == NetConfig.DefaultCode) {
            // exp_info arrives as a string and is parsed here; if it is absent, no field or view
            // changes.
            String wealthInfo = (String) map.get("exp_info");
            if (null != wealthInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(wealthInfo);
                    int score_down = jsonObject.optInt("score");
                    int score_up = jsonObject.optInt("score_up");
                    int short_score = jsonObject.optInt("short_score");
                    score = jsonObject.optInt("score");
                    scoreUp =  jsonObject.optInt("score_up");
                    shortScore = jsonObject.optInt("short_score");
                    grade = jsonObject.optInt("grade");
                    String formatShortScore = formatScore(short_score);
                    // Zero-based level, for example grade 3 gives gradeIndex 2.
                    gradeIndex = jsonObject.optInt("grade")-1;
                    lastShortScore = short_score;
                    imageLoader.displayImage(jsonObject.optString("image"), currentWealthIcon);
                    imageLoader.displayImage(jsonObject.optString("next_image"), nextWealthIcon);
                    //变灰透明度
                    nextWealthIcon.setAlpha(0.5f);
                    if (!TextUtils.isEmpty(formatShortScore)) {
                        upgradeWealthText.setText("还差" + formatShortScore + "秀钻");
                    }
                    // Worked example: score 1000, score_up 3000, short_score 500 gives total 2000
                    // and current 1500, so the bar width is 0.75 of totalWealthText's current
                    // width. If that view has not been laid out yet, its width is 0 and so is the
                    // bar's.
                    int totalScoreForUp = score_up - score_down;
                    int currentScore = totalScoreForUp - short_score;
                    // With a zero total and a non-negative short_score, currentScore is at most 0,
                    // so the bar is hidden and the division below never sees a zero total.
                    if (currentScore <= 0) {
                        currentWealthText.setVisibility(View.GONE);
                    } else {
                        currentWealthText.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams lp = currentWealthText.getLayoutParams();
                        lp.width = (int) (((float) currentScore / totalScoreForUp * totalWealthText.getWidth()));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any non-default status code only shows the server's message, and the fields keep
            // their earlier values.
            Utils.showToast(getActivity(), message);
        }
    }
    /**
     * Use this factory so the "id" argument exists; onCreate reads it without a null check on
     * getArguments.
     */
    public static HomeVestCardFragment newInstance(int userId) {
        HomeVestCardFragment cardFragment = new HomeVestCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", userId);
        cardFragment.setArguments(bundle);
        return cardFragment;
    }

    /**
     * 请求财富信息
     */
    private void requestWealthInfo(int userId) {
        // Drops the call while a wealth request is pending; the flag is cleared in onRequestFinish
        // and in the 20016 case of handleTaskResult.
        if (isRequestingWealth) {
            return;
        }
        isRequestingWealth = true;

        RequestParams requestParams = new RequestParams();
        // fuid carries the id of the user whose card is shown.
        requestParams.putParam("fuid", userId);

        String url = BaseHttpRequest.transform(NetConfig.ProfileAchievePath, 0);
        ProgressInfoParser parser = new ProgressInfoParser();
        BaseHttpRequest request = new BaseHttpRequest(url, requestParams, parser, getBaseActivity());
        // The listener clears the flag before parsing, so a later early return in updateWealthInfo
        // still leaves new requests allowed.
        request.executeTextDefault(new RequestListener() {

            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                isRequestingWealth = false;
                HashMap<Object, Object> map = (HashMap<Object, Object>) result;
                updateWealthInfo(map);
            }


        });
    }


    /**
     * Inserts thousands separators by reversing the digits, cutting them into groups of three,
     * joining with commas and reversing back. For example 1234567 becomes "7654321", which gives
     * count 3 and "765,432,1", reversed to "1,234,567". Values under three digits come back
     * unchanged, and exactly three digits (123) pass through one final group with no comma.
     */
    private String formatScore(int score) {
        String format = "";
        String scoreString = String.valueOf(score);
        if (TextUtils.isEmpty(scoreString)) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer(scoreString);
        stringBuffer = stringBuffer.reverse();
        String result = stringBuffer.toString();
        // count is the length divided by three, rounded up: length 7 gives 3 and length 6 gives 2.
        int count = result.length() % 3 == 0 ? result.length() / 3 : (result.length() / 3 + 1);
        // 进行格式化每三位一个逗号
        if (result.length() >= 3) {
            for (int i = 0; i < count - 1; i++) {
                format += result.substring(i * 3, i * 3 + 3) + ",";
            }
            // Runs once and appends the last group, which may hold one to three characters.
            for (int i = count - 1; i < count; i++) {
                format += result.substring(i * 3, result.length());
            }
            result = format;
        }
        StringBuffer res = new StringBuffer(result);
        res = res.reverse();
        return res.toString();
    }

  //  请求用户信息
    private void requestUserInfo() {
    // Drops the call while a task 1004 is pending.
    if (isLoadingUserInfo) {
            return;
        }
        isLoadingUserInfo = true;
       HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
       hashMap.put("fuid", userId);
        hashMap.put("type", 1);
        // Submitted as task 1004 with messageHandler, so the reply reaches handleTaskResult under
        // that id.
        activity.addTask(new ServiceRequest(1004, hashMap), context, messageHandler);
    }


    @Override
    public void refreshData() {

    }

   //处理scrollview的滚动事件,动态设置标题栏和状态栏的背景
    @Override
    public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
        // 标题的位置
        int[] location = new int[2];
        // The ratio is the gap between the top of basic info and the top of the title, divided by
        // the title bar height in pixels. For example, with a 162 px bar and an 81 px gap, the
        // ratio is 0.5. It nears 1 while basic info sits well below the title and drops to 0 as it
        // scrolls up to it.
        titleText.getLocationOnScreen(location);

        // 基本信息的位置
        int[] basicInfoLocation = new int[2];
        //getLocationOnScreen的坐标是相对于整个屏幕的
        //getLocationOnScreen的坐标有可能是负值
        basicInfoLayout.getLocationOnScreen(basicInfoLocation);

        // 标题栏高度
        int titleBarHeight = DensityUtils.dp2px(54.0f);

        // 计算滚动的比例
        float ratioTemp = (basicInfoLocation[1] - location[1]) * 1.0f / titleBarHeight;

        // Clamping keeps the alpha within 0..255 and the blend weight within 0..1, even when
        // screen coordinates go negative.
        if (ratioTemp < 0) {
            ratioTemp = 0;
        } else if (ratioTemp > 1) {
            ratioTemp = 1;
        }
        // Stored so that updateStatusBarStyle uses the same ratio as the title bar.
        scrollRatio = ratioTemp;

        //动态设置标题栏背景
        titleBar.setBackgroundColor(Color.argb((int) ((1 - scrollRatio) * 255), 255, 255, 255));
        //动态设置标题栏文字颜色
        titleText.setTextColor(ColorUtils.blendColors(0xFFFFFFFF, 0xFF000000, 1 - scrollRatio));

        //动态设置状态栏背景
        updateStatusBarStyle();

        // The divider shows once the bar is at least half opaque, the same 0.5 threshold
        // updateStatusBarStyle uses.
        if (scrollRatio <= 0.5) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }
    }

        /**
         * 处理后台http/socket请求返回的数据
         *
         * @param param 可变参数
         */
    public void handleTaskResult(Object... param) {
        // Any progress dialog is dismissed first, before the early return below.
        Utils.dismissProgressDialog((Context) null);
        Integer taskId = (Integer) param[0];
        final HashMap<Object, Object> infoMap = (HashMap<Object, Object>) param[1];
        // A null map clears only the user-info flag, then still calls onTaskFinished.
        if (infoMap == null) {
            if (taskId != null && taskId == 1004) {
                isLoadingUserInfo = false;
            }
            Utils.onTaskFinished(getActivity());
            return;
        }

        // The reply must carry an Integer status code, because the cast unboxes it.
        int code = (Integer) infoMap.get(NetConfig.StatusCodeKey);
        String message = (String) infoMap.get(NetConfig.MessageKey);
        switch (taskId) {
            // Reply to requestUserInfo.
            case 1004:
                isLoadingUserInfo = false;
                if (code == NetConfig.DefaultCode) {
                    vipStatus = (Integer) infoMap.get("vip_status");
                    vipUrl = (String) infoMap.get("v_url");
                    userInfo = (UserPageInfo) infoMap.get("user");
                    // Only the own card updates the stored account. A mobile of 11 or more
                    // characters counts as bound (status 1) and anything else counts as unbound
                    // (0). The mobile is then saved through PreferenceUtils, which onResume and
                    // the bind-phone row read.
                    if (isSelfCard && infoMap.containsKey("mobile")) {
                        String mobile = (String) infoMap.get("mobile");
                        if (!TextUtils.isEmpty(mobile) && mobile.length() >= 11) {
                            userAccount.setBindPhoneStatus(1);
                        } else {
                            userAccount.setBindPhoneStatus(0);
                        }
                        userAccount.setMobile(mobile);
                        PreferenceUtils.saveUser(getActivity(), userAccount);
                    }
                } else {
                    // On an error code it shows a toast and breaks, so the views keep their old
                    // content while onTaskFinished still runs.
                    Utils.showToast(context, message);
                    break;
                }

                // userInfo was just overwritten from this reply, so a reply with no "user" entry
                // shows the error toast even if an earlier load succeeded.
                if (userInfo != null) {
                    imageLoader.displayImage(userInfo.getAvatar(), avatarImage,
                            com.leisi.ui.R.drawable.rank_item_head_icon_default,
                            new BitmapImageListener(avatarImage));
                    nicknameText.setText(userInfo.getNickname());
                    chargeText.setText("红钻余额:  " + userInfo.getMoney());
                } else {
                    Utils.showToast(context, com.leisi.ui.R.string.get_pageinfo_err);
                }
                break;
            // Wealth reply from the task channel, read from data.wealth_info. It updates the same
            // views as updateWealthInfo but does not store score, scoreUp, shortScore or grade, so
            // the detail URL in onClick reads only values set by updateWealthInfo.
            case 20016:
                isRequestingWealth = false;
                if (code == NetConfig.DefaultCode) {
                    JSONObject data = (JSONObject) infoMap.get("data");
                    if (data != null) {
                        JSONObject wealthInfo = data.optJSONObject("wealth_info");
                        if (wealthInfo != null) {
                            int score_down = wealthInfo.optInt("score");
                            int score_up = wealthInfo.optInt("score_up");
                            int short_score = wealthInfo.optInt("short_score");
                            String formatShortScore = formatScore(short_score);
                            gradeIndex = wealthInfo.optInt("grade") - 1;

                            lastShortScore = short_score;

                            imageLoader.displayImage(wealthInfo.optString("image"), currentWealthIcon);
                            imageLoader.displayImage(wealthInfo.optString("next_image"), nextWealthIcon);

                            // 变灰透明度
                            nextWealthIcon.setAlpha(0.5f);

                            if (!TextUtils.isEmpty(formatShortScore)) {
                                upgradeWealthText.setText("还差" + formatShortScore + "秀钻");
                            }

                            // Same bar math as updateWealthInfo: score 1000, score_up 3000, short
                            // 500 gives a width of 0.75 of totalWealthText.
                            int totalScoreForUp = score_up - score_down;
                            int currentScore = totalScoreForUp - short_score;

                            if (currentScore <= 0) {
                                currentWealthText.setVisibility(View.GONE);
                            } else {
                                currentWealthText.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams lp = currentWealthText.getLayoutParams();
                                lp.width = (int) (((float) currentScore / totalScoreForUp * totalWealthText.getWidth()));
                            }
                        }
                    }
                }

                break;
        }
        // Reached after every handled reply, including error codes and unknown task ids.
        Utils.onTaskFinished(getActivity());
    }


    @Override
    public View createView() {
        // Inflated with a null parent, so the root's layout params come from whoever attaches the
        // view.
        return LayoutInflater.from(context).inflate(com.leisi.ui.R.layout.home_vest_card_layout, null);
    }

    /**
     * Binds every view and registers this fragment as the click listener for each row. It reads
     * isSelfCard and userId, so onCreate must have set them first.
     */
    @Override
    protected void initViews() {
        // 状态栏
        statusBarView =findView(com.leisi.ui.R.id.v_status_bar);
        //设置为实际的statusbar的高度
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight()));
        // 设置状态栏的状态(字体深浅和透明度等)
        StatusBarUtils.setLightMode(getActivity(), statusBarView, com.leisi.ui.R.color.transparent, true);


        titleBar = findView(com.leisi.ui.R.id.ll_title_bar);
        //标题
        titleText = (TextView) findView(com.leisi.ui.R.id.tv_nav_title);
        // 顶部左边导航（返回按钮）
        navLeft = findView(com.leisi.ui.R.id.tv_nav_left);
        dividerLine = findView(com.leisi.ui.R.id.card_divider_line);
        // Hidden until the first scroll callback computes a ratio.
        dividerLine.setVisibility(View.GONE);

        // 整个可滚动部分
        scrollView = (ObservableScrollView) findView(com.leisi.ui.R.id.scroll_view);
        // Scroll events from here drive onScrollChanged.
        scrollView.setScrollListener(this);

        ///////////////////// 上半部分 ///////////////////////////////
        // 上半部分背景
        topBgView = findView(com.leisi.ui.R.id.view_top_bg);
        // Height is the screen width × 679 / 750 plus the status bar, for example 1080 px width
        // gives 977 px plus the status bar height.
        topBgView.getLayoutParams().height = Utils.getScreenWidth() * 679 / 750
                + Utils.getStatusBarHeight();

        ///////////////////// 下半部分 ///////////////////////////////
        // 下半部分
        lowerContent = findView(com.leisi.ui.R.id.ll_lower_content);
        RelativeLayout.LayoutParams lowerContentLayoutParams = (RelativeLayout.LayoutParams) lowerContent
                .getLayoutParams();
        // The lower content starts below the title bar and status bar, so it is not hidden under
        // them.
        lowerContentLayoutParams.topMargin = (int) (getResources().getDimension(com
                .leisi.ui.R.dimen.titlebar_high) + Utils.getStatusBarHeight());

        // 基本信息
        basicInfoLayout = findView(com.leisi.ui.R.id.rl_basic_info);
        basicInfoLayout.setOnClickListener(this);
        // 头像
        avatarImage = (ImageView) findView(com.leisi.ui.R.id.iv_avatar);
        // 昵称
        nicknameText = (TextView) findView(com.leisi.ui.R.id.tv_nickname);

        // 充值Layout
        chargeLayout = findView(com.leisi.ui.R.id.rl_charge);
        // 充值(我的余额)
        chargeText = (TextView) findView(com.leisi.ui.R.id.tv_charge);
        chargeLayout.setOnClickListener(this);

        // 消息
        messageLayout = findView(com.leisi.ui.R.id.rl_message);
        messageLayout.setOnClickListener(this);

        // 财富等级(外层View)
        wealthLayout = findView(com.leisi.ui.R.id.ll_wealth);
        // 当前等级(用户头像)
        currentWealthIcon = (ImageView) findView(com.leisi.ui.R.id.iv_current_wealth_level);

        // 总钻石数
        totalWealthText = (TextView) findView(com.leisi.ui.R.id.tv_wealth_total);
        // 当前等级拥有的钻石数

        currentWealthText = (TextView) findView(com.leisi.ui.R.id.tv_wealth_current);

        // 还差多少钻石升级到下一个等级
        upgradeWealthText = (TextView) findView(com.leisi.ui.R.id.tv_upgrade_wealth_value);
        // 下一等级(用户头像)
        nextWealthIcon = (ImageView) findView(com.leisi.ui.R.id.iv_next_wealth_level);
        wealthLayout.setOnClickListener(this);

        // 绑定手机
        bindPhoneLayout = findView(com.leisi.ui.R.id.rl_bind_phone);
        bindPhoneLayout.setOnClickListener(this);
        // 绑定手机的情况
        phoneStateText = (TextView) findView(com.leisi.ui.R.id.tv_phone_state);
        // 清除缓存
        clearCacheLayout = findView(com.leisi.ui.R.id.rl_clear_cache);
        clearCacheLayout.setOnClickListener(this);

        // 修改密码
        changePasswordLayout = findView(com.leisi.ui.R.id.rl_change_password);
        changePasswordLayout.setOnClickListener(this);

        // 意见反馈
        feedbackLayout = findView(com.leisi.ui.R.id.rl_feedback);
        feedbackLayout.setOnClickListener(this);

        // 私密设置
        privateArticlesLayout = findView(com.leisi.ui.R.id.rl_private_articles);
        privateArticlesLayout.setOnClickListener(this);

        // 关于我们
        aboutLayout = findView(com.leisi.ui.R.id.rl_about);
        aboutLayout.setOnClickListener(this);

        // 注销
        logoutView = findView(com.leisi.ui.R.id.tv_logout);
        logoutView.setOnClickListener(this);

        // For another user's card, the own-only rows are hidden, the back button is enabled and
        // the title reads "TA".
        if (!isSelfCard) {
            titleText.setText("TA");
            navLeft.setVisibility(View.VISIBLE);
            navLeft.setOnClickListener(this);

            // 隐藏箭头，不可点击
            basicInfoLayout.setOnClickListener(null);
            findView(com.leisi.ui.R.id.view_basic_info_arrow).setVisibility(View.GONE);

            // 隐藏充值
            chargeLayout.setVisibility(View.GONE);
            findView(com.leisi.ui.R.id.view_charge_divider).setVisibility(View.GONE);

            // 隐藏消息
            messageLayout.setVisibility(View.GONE);
            findView(com.leisi.ui.R.id.view_message_divider).setVisibility(View.GONE);

            // 隐藏基本设置
            findView(com.leisi.ui.R.id.ll_own_card_management_actions).setVisibility(View.GONE);

            // 隐藏退出
            logoutView.setVisibility(View.GONE);

            // Another user's card loads here only; onResume skips both requests when isSelfCard is
            // false.
            requestUserInfo();
            requestWealthInfo(userId);
        }
    }

   //动态设置statusbar的背景
    public void updateStatusBarStyle() {
        if (statusBarView != null) {
            if (scrollRatio <= 0.5) {
                StatusBarUtils.setDarkMode(getActivity(), statusBarView, com.leisi.ui.R.color.transparent, true);
            } else {
                StatusBarUtils.setLightMode(getActivity(), statusBarView, com.leisi.ui.R.color.transparent, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case builds an intent that is started at the end; clearing the cache returns early,
        // and logout sets none.
        Intent intent = null;
        switch (v.getId()) {
            case com.leisi.ui.R.id.rl_basic_info:
                intent = new Intent();
                intent.setClass(context, ProfileActivity.class);
                Bundle bundle = new Bundle();
                // Passes the id, vip_status when known, v_url and pageInfo, and the last two may
                // be null before task 1004 succeeds.
                bundle.putInt("id", userId);
                if (vipStatus != null) {
                    bundle.putInt("vip_status", vipStatus);
                }
                bundle.putString("v_url", vipUrl);
                bundle.putSerializable("pageInfo", userInfo);
                intent.putExtras(bundle);
                break;
            case com.leisi.ui.R.id.rl_charge:
                intent = new Intent();
                intent.setClass(getActivity().getBaseContext(), HomeVestActivity.class);
                intent.putExtra("to", 2);
                break;
            case com.leisi.ui.R.id.rl_message:
                intent = new Intent();
                intent.setClass(getActivity().getBaseContext(), ChatMenuActivity.class);
                break;
            case com.leisi.ui.R.id.ll_wealth:
                intent = new Intent(activity, HtmlDisplayActivity.class);
                intent.putExtra("title", getResources().getString(com.leisi.ui.R.string.wealth_detail_explain));
                boolean isEnd = false;
                if (isSelfCard) {
                    isEnd = false;
                } else {
                    isEnd = true;
                }

                // Example: grade 3, score 1000, scoreUp 3000 and shortScore 500 give
                // "/level/rich?level=2&score_down=1000&score_up=3000&short_score=500". All four
                // are 0 until updateWealthInfo succeeds.
                intent.putExtra("url", PreferenceUtils.getWebAddress(context)
                        + "/level/rich?level=" + (grade-1)+ "&score_down="
                        + score + "&score_up="+scoreUp+"&short_score="+shortScore);
                break;
            case com.leisi.ui.R.id.rl_bind_phone:
                intent = new Intent(context, BindPhoneActivity.class);
                // Reads the saved account on each click, so it reflects the last save from task
                // 1004.
                if (PreferenceUtils.loadUser(context).getBindPhoneStatus() == 1) {
                    intent.putExtra("bindPhoneStatus", 1);
                } else {
                    intent.putExtra("bindPhoneStatus", 0);
                }
                break;
            case com.leisi.ui.R.id.rl_clear_cache:
                // The dialog cannot be cancelled while the disk and photo caches are cleared on a
                // new thread. The toast is posted back through runOnUiThread.
                final ProgressDialog pd = new ProgressDialog(activity);
                pd.setMessage("正在清除缓存...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();

                new Thread() {
                    public void run() {
                        ImageLoader.getInstance(activity).clearDiscCache(activity);
                        PhotoUtils.clearPhotoCache();
                        PhotoUtils.clearMyPhotos();
                        pd.dismiss();

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showToast(context, "清除图片缓存成功");
                            }
                        });

                    }
                }.start();
                // Returns so that the final startActivity is skipped, since no intent was built.
                return;
            case com.leisi.ui.R.id.rl_change_password:
                intent = new Intent();
                intent.setClass(context, FindPassGetIdentifyActivity.class);
                intent.putExtra("fastLogin", true);
                break;
            case com.leisi.ui.R.id.rl_feedback:
                intent = new Intent();
                intent.putExtra("type", 1);
                intent.setClass(context, AdviceActivity.class);
                break;
            case com.leisi.ui.R.id.rl_private_articles:
                intent = new Intent(activity, PrivacySetActivity.class);
                break;

            case com.leisi.ui.R.id.rl_about:
                intent = new Intent(context, AboutActivity.class);
                break;
            case com.leisi.ui.R.id.tv_logout:
                new AlertDialog.Builder(activity)
                        .setTitle("退出登录")
                        .setMessage("退出后你将无法收到别人的信息，别人也无法找到你，正在上传的视频也将取消，是否继续？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Task 10128 is sent with an empty map and no handler, so no reply
                                // reaches handleTaskResult. Messages are then deleted and a
                                // broadcast limited to this app's package is sent with
                                // skip_to_page 1.
                                activity.addTask(new ServiceRequest(10128, new HashMap<Object, Object>()), context, null);
                                FoxMessageDao.getInstance().deleteAllFoxMessages();
                                Intent intent = new Intent();
                                intent.setAction("SHOWSELF_SESSION_EXPIRED_ACTION");
                                intent.putExtra("skip_to_page", 1);
                                intent.setPackage(Utils.getPackageInfo(getContext()).packageName);
                                activity.sendBroadcast(intent);
                            }
                        }).show();
                break;
            case com.leisi.ui.R.id.tv_nav_left:
                // The back button is wired only for another user's card, in initViews.
                activity.finish();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a BaseActivity, or the cast throws.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
        imageLoader = ImageLoader.getInstance(context);
        userAccount = PreferenceUtils.loadUser(context);
        userId = getArguments().getInt("id");
        // isSelfCard starts false and is set only on an id match, before super.onCreate runs.
        if (userId == userAccount.getUserId()) {
            isSelfCard = true;
        }
        super.onCreate(savedInstanceState);
    }

@Override
public void onResume() {
    // Only the own card refreshes on resume: it reloads the account and resets userId from it. It
    // shows the mobile, or "not bind" in red, and requests both data sets; the in-flight flags
    // drop repeats. phoneStateText must already be bound by initViews.
    if (isSelfCard) {
        userAccount = PreferenceUtils.loadUser(context);
        userId = userAccount.getUserId();
        if (userAccount.getBindPhoneStatus() == 1) {
            phoneStateText.setText(userAccount.getMobile());
            phoneStateText.setTextColor(getResources().getColor(com.leisi.ui.R.color.home_vest_card_common_color));
        } else {
            phoneStateText.setText(com.leisi.ui.R.string.not_bind);
            phoneStateText.setTextColor(0xFFFF0000);
        }
        requestUserInfo();
        requestWealthInfo(userId);
    }
    super.onResume();
}
}
