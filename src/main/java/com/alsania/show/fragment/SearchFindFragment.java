/*
 * Builds the discovery page as a list of entry rows, one per key in a comma-separated list cached
 * in preferences. Each key is matched against a fixed key table to pick the row's icon and title,
 * and is stored as the row's tag so one shared click listener can route it to its screen. Rows for
 * keys "1" and "4510" keep references to their message views. On each resume the fragment sends a
 * recommend request whose reply fills or hides the recommend text, and it reads the group unread
 * total to show or hide the dot. baseActivity and appContext are set in onCreate and used for row
 * inflation, the request and the click handlers.
 */
package com.alsania.show.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ArmyDialogs;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.HotActRecommendRequest;
import com.alsania.domain.UnreadCounter;
import com.alsania.fragment.ActivitytFragment;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.fragment.army.ArmyFragment;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.provider.customerservice.CustomerServiceManager;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.SearchRoomUserActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.pay.ProductNavigator;

import java.util.HashMap;

/**
 * 功能：  发现页
 */

public class SearchFindFragment extends BaseFragment {

    /**
     * Parent of the entry rows; initViews adds them in the cached key order.
     */
    private LinearLayout container;

    /**
     * Set at the end of initViews; applyTitleBarStyle returns at once until then because it looks
     * up views in the layout.
     */
    private boolean viewsReady;

    private BaseActivity baseActivity;

    private Context appContext;

    /**
     * Bound only when key "1" is in the cached list, together with activeBox, and null otherwise.
     */
    private TextView recommendMessage;
    private View activeBox;
    /**
     * Bound only when key "4510" is in the cached list; updateMessageDot skips it while null.
     */
    private TextView messageDot;

    private FindItemClickListener itemClickListener;

    //处理Recommend信息
    private void updateRecommend(HashMap<Object, Object> hashMap) {
        // Only status 0 counts as success; on a null map or any other status the views keep their
        // current state.
        if (hashMap != null && (Integer) hashMap.get(NetConfig.StatusCodeKey) == 0) {
            int has_recommend = (Integer) hashMap.get("has_recommend");
            String recommend_hotact_title = (String) hashMap.get("recommend_hotact_title");
            // Null when no row for key "1" exists; activeBox is bound in the same step, so this
            // check covers it too. Example: has_recommend 1 with a title sets the text and shows
            // both views; has_recommend 0 hides both and leaves the old text in place.
            if (recommendMessage != null) {
                if (has_recommend != 0) {
                    recommendMessage.setText(recommend_hotact_title);
                }
                recommendMessage.setVisibility(has_recommend == 0 ? View.INVISIBLE : View.VISIBLE);
                activeBox.setVisibility(has_recommend == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }


    public static SearchFindFragment newInstance() {
        SearchFindFragment searchFindFragment = new SearchFindFragment();
        return searchFindFragment;
    }

    @Override
    public void refreshData() {

    }

    @Override
    protected View createView() {
        // Inflated with no parent, so the layout's root attributes are not applied against a
        // container.
        return View.inflate(getActivity(), R.layout.find_layout, null);
    }


    /**
     * Sends "type" 13 to the activities path; the reply is cast to a HashMap and handed to
     * updateRecommend.
     */
    private void requestRecommend() {
        RequestParams requestParams = new RequestParams();
        requestParams.putParam("type", 13);
        String url = BaseHttpRequest.transform(NetConfig.ActivitiesPath, 0);
        HotActRecommendRequest hotActRecommendRequest = new HotActRecommendRequest();
        BaseHttpRequest baseHttpRequest = new BaseHttpRequest(url, requestParams, hotActRecommendRequest, baseActivity);
        baseHttpRequest.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) result;
                updateRecommend(hashMap);
            }
        });
    }


    @Override
    protected void initViews() {
        ((TextView) findView(R.id.tv_nav_title)).setText(getResources().getString(R.string.tab_find));
        findView(R.id.btn_nav_left).setVisibility(View.GONE);

        container = (LinearLayout) findView(R.id.ll_find_container);
        itemClickListener = new FindItemClickListener();

        // Three parallel arrays read by the same index: the key at index j selects icon j and
        // title j. Example: key "5" is at index 3, so its row gets item_peltera_store and
        // find_store_text.
        String[] searchSwitchKeys = new String[]{"1", "4510", "4", "5", "6", "4509"};
        int[] iconResourceArray = new int[]{R.drawable.discover_activity, R.drawable.discovery_army, R.drawable.item_search_user, R.drawable.item_peltera_store, R.drawable.red_diamond_activity, R.drawable.icon_find_customer_service_center};
        int[] titltResourceArray = new int[]{R.string.find_activity_text, R.string.find_gang_list, R.string.find_search_text, R.string.find_store_text, R.string.find_money_text, R.string.find_service_text};

        // Example: a cached value of "1,4,5" yields three rows in that order; a null or empty
        // value adds no rows.
        String cacheSearchSwitch = PreferenceUtils.getSearchSwitch(getActivity());
        if (!TextUtils.isEmpty(cacheSearchSwitch)) {
            String[] searchSwitch = cacheSearchSwitch.split(",");
            if (searchSwitch != null && searchSwitch.length > 0) {
                for (int i = 0; i < searchSwitch.length; i++) {
                    View findItem = View.inflate(appContext, R.layout.find_item_layout, null);
                    // The first two rows get a 16dp top margin, converted to pixels for the
                    // current density.
                    if (i == 0 || i == 1) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) findItem.findViewById(R.id.ll_find_item).getLayoutParams();
                        lp.topMargin = DensityUtils.dpToPx(appContext, 16F);
                    }

                    // The divider is hidden on the first and the last row; with a single row only
                    // that row is affected.
                    if (i == 0 || i == searchSwitch.length - 1) {
                        findItem.findViewById(R.id.tv_find_item_divider).setVisibility(View.GONE);
                    }

                    LinearLayout findItemLayout = (LinearLayout) findItem.findViewById(R.id.ll_find_item);
                    // The raw key string is the tag that the click listener switches on.
                    findItemLayout.setTag(searchSwitch[i]);
                    findItemLayout.setOnClickListener(itemClickListener);

                    // A key missing from the table still gets a row and a tag, but no icon or
                    // title is set, and its click falls to the listener's default case.
                    for (int j = 0; j < searchSwitchKeys.length; j++) {
                        if (searchSwitch[i].equals(searchSwitchKeys[j])) {
                            ImageView iconImageView = findItem.findViewById(R.id.iv_find_item);
                            iconImageView.setImageResource(iconResourceArray[j]);

                            TextView titleTextView = findItem.findViewById(R.id.tv_find_item);
                            titleTextView.setText(titltResourceArray[j]);
                        }
                    }

                    // If a key repeats in the list, the later row's views overwrite these
                    // references.
                    if (searchSwitch[i].equals(searchSwitchKeys[0])) {
                        recommendMessage = (TextView) findItem.findViewById(R.id.tv_find_item_message);
                        activeBox = findItem.findViewById(R.id.v_active_box);
                    }

                    if (searchSwitch[i].equals(searchSwitchKeys[1])) {
                        messageDot = (TextView) findItem.findViewById(R.id.tv_find_item_message_dote);
                    }

                    container.addView(findItem);

                }
            }
        }

        // viewsReady is set just before applyTitleBarStyle so that call actually applies the
        // style.
        findView(R.id.btn_title_relative).setBackgroundColor(getResources().getColor(R.color.WhiteColor));
        viewsReady = true;
        applyTitleBarStyle();
    }

    /**
     * Sizes the immersive bar view to the status bar height and tints it white. It is public so it
     * can be reapplied, and it is a no-op before initViews has finished.
     */
    public void applyTitleBarStyle() {
        if (!viewsReady) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findView(R.id.view_immersive_title_bar).getLayoutParams();
        lp.height = StatusBarUtils.getStatusBarHeight();
        StatusBarUtils.setImmersiveBar(getActivity(), findView(R.id.view_immersive_title_bar), R.color.WhiteColor, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The host must be a BaseActivity. Its application context is kept for inflation and
        // intents so these do not depend on the activity instance.
        baseActivity = (BaseActivity) getActivity();
        appContext = baseActivity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        // Runs on every resume, so the page-view event, the recommend text and the dot refresh
        // each time the page comes back.
        super.onResume();
        Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Discovery").withPage("DiscoveryHome").withAction("PageView").withType(EventType.View).getEvent());

        requestRecommend();
        updateMessageDot();
    }

    /**
     * Routes a row click by its key tag. Cases that build an intent break to the shared
     * startActivity at the end; cases that act by other means, or start their own activity, return
     * early.
     */
    private class FindItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            String tag = (String) view.getTag();
            switch (tag) {
                case "1":
                    Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Poster").withPage("DiscoveryHome").withAction("Posters").withType(EventType.Click).getEvent());
                    intent = new Intent();
                    intent.setClass(appContext, FragmentContainerActivity.class);
                    intent.putExtra("className", ActivitytFragment.class.getName());
                    break;
                case "4":
                    Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Search").withPage("DiscoveryHome").withAction("SearchUser").withType(EventType.Click).getEvent());
                    intent = new Intent();
                    intent.setClass(appContext, SearchRoomUserActivity.class);
                    break;

                case "5":
                    Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Mall").withPage("DiscoveryHome").withAction("Mall").withType(EventType.Click).getEvent());
                    // When the mall is available, a web page is opened with the configured URL and
                    // the branch returns on its own; otherwise it falls back to StoreShowFragment
                    // inside the container activity.
                    if (ResourceConfig.isMallAvailable()) {
                        String mallUrl = ResourceConfig.getMallH5Url();
                        intent = new Intent();
                        intent.setClass(appContext, HtmlDisplayActivity.class);
                        intent.putExtra("title", "星悦商城");
                        intent.putExtra("type", 2);
                        intent.putExtra("noTitleBar", true);
                        intent.putExtra("url",mallUrl);
                        startActivity(intent);
                        return;
                    } else {
                        intent = new Intent();
                        intent.setClass(appContext, FragmentContainerActivity.class);
                        intent.putExtra("className", StoreShowFragment.class.getName());
                        break;
                    }

                case "6":
                    Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Bank").withPage("DiscoveryHome").withAction("Charge").withType(EventType.Click).getEvent());
                    // When this check returns true, nothing is opened.
                    if (ArmyDialogs.checkPatriarchalMode(getContext())) {
                        return;
                    }
                    ProductNavigator.openProducts(appContext);
                    return;
                case "4509":
                    CustomerServiceManager.getInstance().openServiceChat(baseActivity, "");
                    return;
                case "4510":
                    intent = new Intent();
                    intent.setClass(appContext, FragmentContainerActivity.class);
                    intent.putExtra("className", ArmyFragment.class.getName());
                    break;
                // Unknown keys return without doing anything, so startActivity is never reached
                // with a null intent.
                default:
                    return;

            }
            startActivity(intent);
        }
    }

    private void updateMessageDot() {
        // The dot is shown when the total is above 0. Otherwise it is made INVISIBLE, so the row
        // keeps its layout space.
        int groupTotal = UnreadCounter.getInstance().getGroupTotal();
        if (messageDot != null) {
            messageDot.setVisibility(groupTotal > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
