package com.alsania.fragment.army;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.domain.UnreadCounter;
import com.alsania.domain.army.ArmyHomeTask;
import com.alsania.fragment.BaseFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.provider.ChatMessageDao;
import com.alsania.show.bean.ArmyDetail;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.rankingList.RankingListSubTab;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Army hall with this-week and last-week pages; tabs are bound to the pager only after the first
 * info response.
 */
public class ArmyHallFragment extends BaseFragment {

    public int currentTab = 0;
    private RankingListSubTab tabStrip;
    private BaseActivity activity;
    private ViewPager viewPager;
    private boolean pagerBound = false;

    public static ArmyHallFragment newInstance(){
        ArmyHallFragment fragment = new ArmyHallFragment();
        return fragment;
    }

    @Override
    public void refreshData() {

    }

    @Override
    protected View createView() {
        return View.inflate(getActivity(), R.layout.fragment_army_hall_main, null);
    }

    @Override
    protected void initViews() {
        activity = (BaseActivity)getActivity();
        tabStrip  = (RankingListSubTab) findView(R.id.tab);
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.army_army_this_week_list));
        titleList.add(getString(R.string.army_army_last_week_list));
        viewPager = (ViewPager) findView(R.id.pagers);
        HallPagerAdapter hallPagerAdapter = new HallPagerAdapter(getChildFragmentManager(), titleList);
        viewPager.setAdapter(hallPagerAdapter);
        requestArmyInfo();
    }

    public class HallPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<String> titleList;

        HallPagerAdapter(FragmentManager fm, ArrayList<String> titleList) {
            super(fm);
            this.titleList = titleList;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages request rank type 1 and 2 for positions 0 and 1.
            return ArmyHallPagerFragment.newInstance(position+1);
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
     * 请求部落的大首页信息状态
     */
    private void requestArmyInfo() {
        //获取大首页公会信息
        RequestParams params = new RequestParams();
        String strUrl = BaseHttpRequest.transform("armyservice/armygroupmemberinfo/baseinfo", 1) + "&uid=" + PreferenceUtils.loadUser(getActivity()).getRoomTime();
        ArmyHomeTask task = new ArmyHomeTask();
        BaseHttpRequest request = new BaseHttpRequest(strUrl, params, task, getBaseActivity());
        request.executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest mHttpRequest, Object result) {
                HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
                handleArmyInfo(resultMap);
                // Binds the tab strip once; later resumes call requestArmyInfo again but must not
                // bind it a second time. The binding happens whether the response succeeded or
                // failed.
                if (!pagerBound){
                    tabStrip.setUpPager(viewPager);
                    pagerBound = true;
                }
            }
        });
    }
    /**
     * 处理返回部落信息
     */
    private void handleArmyInfo(HashMap<Object, Object> resultMap){
        // Throws if the status code is missing, before the tabs are bound.
        int statusCode = (Integer) resultMap.get(NetConfig.StatusCodeKey);
        String message = (String) resultMap.get(NetConfig.MessageKey);
        switch (statusCode) {
            case 0:
                ArmyDetail armyInfo = (ArmyDetail) resultMap.get("armyhomeinfo");
                if (armyInfo == null) {
                    armyInfo = new ArmyDetail();
                }
                // Only users with manage rights keep a pending-application count.
                if (armyInfo.getArmyRole() == 0) {
                    UnreadCounter.getInstance().setGroupCount(0);
                } else {
                    UnreadCounter.getInstance().setGroupCount(armyInfo.getApplyCount());
                }
                UnreadCounter.getInstance().setPrivateCount(new ChatMessageDao().getUnreadTotal(PreferenceUtils.loadUser(activity).getUid()));
                break;
            default:
                Utils.showMessage(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the unread counts refresh after returning.
        requestArmyInfo();
    }
}
