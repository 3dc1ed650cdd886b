/*
 * Runs the army home screen: an optional title bar with a menu button and unread badge, above a
 * two-tab ViewPager whose pages are ArmyPagerFragment instances for this week's and last week's
 * lists. initViews wires the views and the pager, then calls requestArmyInfo, and onResume calls
 * it again each time the fragment comes back. handleArmyInfo stores the reply in armyInfo, updates
 * UnreadCounter and the badge, and rebuilds the menu dialog. The title-right button is unclickable
 * from the moment a request is sent until its reply is handled, and it opens the menu only once
 * armyInfo is set.
 */
package com.alsania.fragment.army;

import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.army.ArmyHomeTask;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.provider.ChatMessageDao;
import com.alsania.show.bean.ArmyDetail;
import com.alsania.ui.ArmyApproveAdd;
import com.alsania.ui.ArmyContributionActivity;
import com.alsania.ui.ArmyCreateActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.SearchArmyActivity;
import com.alsania.ui.TeamManagerActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.room.ArmyGroupChecker;
import com.alsania.utils.PathConfig;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ScreenSize;
import com.alsania.utils.Utils;
import com.alsania.view.PagerSlidingAnchorRankStrip;
import com.alsania.view.army.ArmyFragmentDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmyFragment extends BaseFragment implements View.OnClickListener{

    public int currentTab = 0;

    public RelativeLayout titleLayout;
    public RelativeLayout titleRightLayout;
    public ImageView titleRightTag;
    public ImageView titleRightImage;
    public PagerSlidingAnchorRankStrip tabStrip;

    private Dialog loadingDialog;
    /**
     * Null until the first reply with status 0; onClick uses this to decide between opening the
     * menu and showing the no-data toast.
     */
    private ArmyDetail armyInfo;
    private ArmyGroupChecker createController;
    private BaseActivity activity;
    /**
     * Replaced each time showArmyMenu runs. onClick shows it only when armyInfo is set, and
     * handleArmyInfo sets armyInfo and calls showArmyMenu in the same step, so the dialog exists
     * by then.
     */
    private ArmyFragmentDialog armyMenuDialog;

    @Override
    public void refreshData() {

    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.fragment_army_main, null);
    }

    @Override
    protected void initViews() {
        findView(R.id.btn_nav_left).setOnClickListener(this);
        activity = (BaseActivity) getActivity();
        titleLayout = (RelativeLayout) findView(R.id.layout_army_title);
        titleRightLayout = (RelativeLayout) findView(R.id.layout_army_title_right);
        titleRightImage = (ImageView) findView(R.id.imageView_army_title_right);
        titleRightTag = (ImageView) findView(R.id.textView_army_title_right_tag);
        titleRightLayout.setOnClickListener(this);
        // The fragment must carry an arguments bundle; when the flag is absent the title bar is
        // shown.
        if (getArguments().getBoolean("whetherToShowTitleBar", true)){
            titleLayout.setVisibility(View.VISIBLE);
            // At this point armyInfo is still null, so the dialog is built without data;
            // handleArmyInfo builds it again once the reply arrives.
            showArmyMenu();
        }else {
            titleLayout.setVisibility(View.GONE);
        }
        // List order fixes tab order: index 0 is this week and index 1 is last week, and the
        // adapter takes its page count from this list.
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.army_army_this_week_list));
        titleList.add(getString(R.string.army_army_last_week_list));
        tabStrip = (PagerSlidingAnchorRankStrip) findView(R.id.tab);
        int display_width = ScreenSize.getScreenWidth();
        tabStrip.setContainerWidth(display_width);
        ViewPager viewPager = (ViewPager) findView(R.id.pagers);
        WeekPagerAdapter weekPagerAdapter = new WeekPagerAdapter(getChildFragmentManager(), titleList);
        viewPager.setAdapter(weekPagerAdapter);
        // Converts 4dp to pixels for the current screen, e.g. a density of 2.0 gives an 8px gap
        // between pages.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        // Called after the adapter is set, so the strip can read the page titles from it.
        tabStrip.setViewPager(viewPager);
        tabStrip.setIndicatorColor(PathConfig.errorCode);
        tabStrip.setCurrentPosition(0);
        requestArmyInfo();
    }

    public class WeekPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titleList;

        WeekPagerAdapter(FragmentManager fm, ArrayList<String> titleList) {
            super(fm);
            this.titleList = titleList;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are numbered from 1, so tab 0 creates page 1 and tab 1 creates page 2.
            return ArmyPagerFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

    /**
     *初始化部落菜单
     */
    public void showArmyMenu() {
        // The click handler reads the armyInfo field when it is clicked, not when the dialog is
        // built. Every branch that starts its own activity or does nothing returns early, so the
        // shared startActivity at the end only runs with a non-null intent.
        armyMenuDialog = ArmyDialogs.showArmyFunctionDialog(activity, this, armyInfo, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                switch (view.getId()) {
                    case R.id.layout_dialog_army_function_search://搜索工会
                        intent = new Intent(activity, SearchArmyActivity.class);
                        break;
                    case R.id.layout_dialog_army_function_member://成员
                        // With user status 0 the member entry opens JoinTeamGroupActivity without
                        // a group id; any other status opens the manager screen for armyInfo's
                        // group.
                        if (armyInfo.getUserStatus() == 0) {
                            intent = new Intent(activity, JoinTeamGroupActivity.class);
                        } else {
                            intent = new Intent(activity, TeamManagerActivity.class);
                            intent.putExtra("jid", armyInfo.getArmyGroupId());
                        }
                        break;
                    case R.id.layout_dialog_army_function_mine://我的部落
                        if (armyInfo.getUserStatus() == 0) {
                            // The create check runs asynchronously and decides for itself whether
                            // to open ArmyCreateActivity, so this returns with no intent.
                            showCreateDialog();
                            return;
                        } else {
                            intent = new Intent(activity, TeamPersonActivity.class);
                            intent.putExtra("jid", armyInfo.getArmyGroupId());
                            intent.putExtra("name", armyInfo.getArmyName());
                        }
                        break;
                    case R.id.layout_dialog_army_function_contribution://工会捐献流水
                        // Status 0 makes the contribution entry do nothing.
                        if (armyInfo.getUserStatus() == 0) {
                            return;
                        } else {
                            intent = new Intent(activity, ArmyContributionActivity.class);
                            intent.putExtra("jid", armyInfo.getArmyGroupId());
                            intent.putExtra("jname", armyInfo.getArmyName());
                        }
                        break;
                    case R.id.layout_dialog_army_function_approve://待审批
                        if (armyInfo.getUserStatus() == 0) {
                            return;
                        } else {
                            intent = new Intent(activity, ArmyApproveAdd.class);
                            intent.putExtra("jid", armyInfo.getArmyGroupId());
                            // Opening the approval list also clears the group unread count. The
                            // return keeps the shared startActivity below from starting the
                            // activity a second time.
                            activity.startActivity(intent);
                            UnreadCounter.getInstance().setGroupCount(0);
                            return;
                        }
                    // Unknown view ids leave intent null, so they return instead of reaching
                    // startActivity.
                    default:
                        return;
                }
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 更新title图标
     */
    public void refreshTitleIcon() {
        // Puts back the open icon that onClick swapped for the close icon, but only after the menu
        // dialog has been built.
        if (armyMenuDialog != null) {
            titleRightImage.setImageResource(R.drawable.icon_army_title_open);
        }
    }
    /**
     * 创建部落loading框
     */
    public void createLoadingDialog(){
        loadingDialog = ArmyDialogs.showCoverDialog(getActivity());
    }
    /**
     * 消除部落loading框
     */
    public void dismissLoading(){
        // Does nothing if createLoadingDialog was never called.
        if(loadingDialog!=null)
            loadingDialog.dismiss();
    }
    /**
     * 请求部落的大首页信息状态
     */
    private void requestArmyInfo() {
        //获取大首页公会信息
        RequestParams params = new RequestParams();
        // The uid query parameter is appended to the transformed service path.
        String strUrl = BaseHttpRequest.transform("armyservice/armygroupmemberinfo/baseinfo", 1) + "&uid=" + PreferenceUtils.loadUser(getActivity()).getRoomTime();
        ArmyHomeTask task = new ArmyHomeTask();
        BaseHttpRequest request = new BaseHttpRequest(strUrl, params, task, getBaseActivity());
        request.executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest mHttpRequest, Object result) {
                // The listener receives an untyped result, and handleArmyInfo expects a map
                // holding a status code, a message and, on success, the army details.
                HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
                handleArmyInfo(resultMap);
            }
        });
        // Disabled after the request is sent; handleArmyInfo turns it back on whichever status
        // comes back.
        titleRightLayout.setClickable(false);
    }

    /**
     * 处理返回部落信息
     */
    private void handleArmyInfo(HashMap<Object, Object> resultMap){
        // Unboxing the status code requires the key to be present in the reply map.
        int statusCode = (Integer) resultMap.get(NetConfig.StatusCodeKey);
        String message = (String) resultMap.get(NetConfig.MessageKey);
        switch (statusCode) {
            case 0:
                // A success reply without army details still leaves an empty ArmyDetail, so
                // armyInfo is non-null after any status 0 reply and the menu button works.
                armyInfo = (ArmyDetail) resultMap.get("armyhomeinfo");
                if (armyInfo == null) {
                    armyInfo = new ArmyDetail();
                }
                titleRightImage.setImageResource(R.drawable.icon_army_title_open);//title栏上公会按钮的图标
                // Pending applications only count toward the badge when the army role is non-zero;
                // with role 0 the group count is reset to 0.
                if (armyInfo.getArmyRole() == 0) {
                    UnreadCounter.getInstance().setGroupCount(0);
                } else {
                    UnreadCounter.getInstance().setGroupCount(armyInfo.getApplyCount());
                }
                // The badge follows UnreadCounter's group total, not just the apply count set
                // above.
                if (UnreadCounter.getInstance().getGroupTotal() > 0) {
                    titleRightTag.setVisibility(View.VISIBLE);
                } else {
                    titleRightTag.setVisibility(View.GONE);
                }
                // Refreshes the private unread count from the stored chat messages.
                UnreadCounter.getInstance().setPrivateCount(new ChatMessageDao().getUnreadTotal(PreferenceUtils.loadUser(activity).getUid()));
                // Rebuilds the menu now that armyInfo holds the reply's data.
                showArmyMenu();
                break;
            // Any non-zero status only shows the message, and armyInfo keeps whatever value it had
            // before.
            default:
                Utils.showToast(activity, message);
        }
        titleRightLayout.setClickable(true);
    }

    //是否创建过工会
    private boolean requesting;
    /**
     * The requesting flag stops a second create check from starting while one is pending;
     * handleCreateResult clears it and hides the progress dialog shown here.
     */
    private void showCreateDialog() {
        Utils.showProgressDialog(activity);
        if (requesting)
            return;
        requesting = true;
        createController = new ArmyGroupChecker();
        createController.checkCreate(activity, new ArmyGroupChecker.CheckCreateCallback() {
            @Override
            public void onResult(HashMap<Object, Object> data) {
                // Results are only handled while a controller is set.
                if (createController != null)
                    handleCreateResult(data);
            }
        });
    }
    //是否创建过工会处理返回
    private void handleCreateResult(HashMap<Object, Object> map) {
        // The progress dialog is hidden and the flag cleared before the null check, so a null
        // result still ends the pending check.
        Utils.dismissProgressDialog(activity);
        requesting = false;
        if (map == null)
            return;
        int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
        // Only NetConfig.DefaultCode opens ArmyCreateActivity; any other code shows the reply's
        // message.
        if (statusCode == NetConfig.DefaultCode) {
            startActivity(new Intent(activity, ArmyCreateActivity.class));
        } else {
            Utils.showMessage((String) map.get(NetConfig.MessageKey));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                activity.finish();
                break;
            case R.id.layout_army_title_right:
                if (armyInfo != null) {
                    // Switches to the close icon while the menu is open; refreshTitleIcon switches
                    // it back.
                    titleRightImage.setImageResource(R.drawable.icon_army_title_close);
                    armyMenuDialog.show();
                } else {
                    Utils.showToast(getActivity(), getResources().getString(R.string.army_dialog_nodata));
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (armyMenuDialog != null) {
            armyMenuDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches again on every resume, so the badge and menu reflect changes made in the
        // activities the menu opened.
        requestArmyInfo();
    }
}
