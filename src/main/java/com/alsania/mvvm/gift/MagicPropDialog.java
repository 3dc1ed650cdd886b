/*
 * Builds and shows a bottom dialog of magic props, and also syncs related resources and settings.
 * loadTabs fills the public tabs map from configured file lists. showDialog reads that map, so
 * loadTabs must run first for the dialog to have tabs. showDialog makes one button per tab and
 * shows the selected tab's items in a ViewPager at eight items per page, with a RadioGroup page
 * indicator. TabClickListener and PageChangeListener keep pageCount and the indicator matched to
 * the current tab. The other methods send AR animation requests, cache bubble definitions in
 * preferences, and compare local resource versions with the server, fetching data when they
 * differ.
 */
package com.alsania.mvvm.gift;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.config.NetworkHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.DefsParser;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.net.http.HttpCallback;
import com.alsania.show.adapter.MagicPropPagerAdapter;
import com.alsania.show.bean.PriceInfo;
import com.alsania.show.event.GiftEvent;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class MagicPropDialog {
    private DialogWrapper dialog;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private RadioGroup indicator;
    /**
     * One LayoutParams instance, made on first use, is shared by every indicator dot across all
     * later rebuilds.
     */
    private RadioGroup.LayoutParams params;
    public HashMap<String, ArrayList<PriceInfo>> tabs = new HashMap<String, ArrayList<PriceInfo>>();
    /**
     * Page count of the tab shown now. It is set by showDialog and by each tab click, and
     * PageChangeListener reads it.
     */
    private int pageCount = 0;

    /**
     * 生成导航
     */
    private void addIndicators(BaseActivity activity,int size) {
        // 添加pagerITem对应的indicator
        if(size > 1) {
            // Adds one 6dp dot per page with a 10dp left gap, then checks the first dot. One page
            // or fewer adds no dots at all.
            for (int i = 0; i < size; i++) {
                RadioButton cb = new RadioButton(activity);
                cb.setBackgroundResource(R.drawable.show_gift_radio);
                if (params == null) {
                    params = new RadioGroup.LayoutParams(
                            DensityUtils.dp(activity, 6.0f), DensityUtils.dp(activity, 6.0f));
                    params.leftMargin = DensityUtils.dp(activity, 10.0f);
                }
                cb.setLayoutParams(params);
                indicator.addView(cb);
            }
            ((RadioButton) indicator.getChildAt(0)).setChecked(true);
        }
    }
    private void postInitGiftData(){
        EventBus.getDefault().post(new GiftEvent(GiftEvent.GiftEventType.INIT_GIFT_DATA, null));
    }

    /**
     * Each tab's config value is a list of entries separated by ";", and each entry is two paths
     * separated by ",". Both paths get the configured root prefix. For example,
     * "a.png,a.zip;b.png,b.zip" with root "r/" gives labels "r/a.png" and "r/b.png" and units
     * "r/a.zip" and "r/b.zip". Entries with fewer than two parts are skipped.
     */
    public void loadTabs() {
        try {
            /**************************挂饰**********************************/
            String files = ResourceConfig.lookupString("constants","key","dy.room.guashi.files","value");
            ArrayList<PriceInfo> infos = new ArrayList<PriceInfo>();
            String[] sourcesPath = !TextUtils.isEmpty(files)?files.split(";"):null;
            if (sourcesPath != null && sourcesPath.length > 0) {
                String rootPath = ResourceConfig.lookupString("constants","key","dy.room.guashi.root.path","value");
                for (String strings : sourcesPath) {
                    if (!TextUtils.isEmpty(strings)) {
                        String[] res = strings.split(",");
                        if (res != null && res.length > 1) {
                            PriceInfo info = new PriceInfo();
                            info.label = rootPath + res[0];
                            info.unit = rootPath + res[1];
                            // price marks which tab an entry belongs to: 1 here and 2 for the
                            // second tab. Every entry in a tab shares the same value.
                            info.price = 1;
                            infos.add(info);
                        }
                    }
                }
            }
            // A blank entry with only the tab's price is always put first. An empty or missing
            // config still gives a one-item tab.
            PriceInfo info = new PriceInfo();
            info.price = 1;
            infos.add(0, info);
            // put replaces any earlier list for this key, so calling loadTabs again rebuilds the
            // tab rather than adding to it.
            tabs.put("挂饰", infos);
            /**************************脸萌**********************************/
            String lianmengFiles = ResourceConfig.lookupString("constants","key","dy.room.lianmeng.files","value");
            infos = new ArrayList<PriceInfo>();
            sourcesPath = !TextUtils.isEmpty(lianmengFiles)?lianmengFiles.split(";"):null;
            if (sourcesPath != null && sourcesPath.length > 0) {
                String rootPath = ResourceConfig.lookupString("constants","key","dy.room.lianmeng.root.path","value");
                for (String strings : sourcesPath) {
                    if (!TextUtils.isEmpty(strings)) {
                        String[] res = strings.split(",");
                        if (res != null && res.length > 1) {
                            PriceInfo item = new PriceInfo();
                            item.label = rootPath + res[0];
                            item.unit = rootPath + res[1];
                            item.price = 2;
                            infos.add(item);
                        }
                    }
                }
            }
            info = new PriceInfo();
            info.price = 2;
            infos.add(0, info);
            tabs.put("脸萌", infos);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one request per source. The last "/" segment of the source is the bundle name; for
     * example, "x/y/fire.bundle" sends "fire.bundle". The duration is converted from milliseconds
     * to whole seconds by integer division, so 2500 sends 2. The network is checked before each
     * source, and the loop stops at the first check that fails.
     */
    public void sendArAnimations(int roomId, String[] sources, int duration) {
        if (null == sources) {
            return;
        }
        if (sources.length == 0) {
            return;
        }
        for (String source : sources) {
            String[] split = source.split("/");
            if (!Utils.isNetworkAvailable(ShowSelfApp.getAppContext())) {
                return;
            }
            String url = String.format("v2/yrooms/%s/arAnimation", roomId);
            url = BaseHttpRequest.transform(url, 1);
            Map<Object, Object> params = new HashMap<Object, Object>();
            params.put("bundle", split[split.length - 1]);
            params.put("duration", duration / 1000);
            // The reply is ignored, so failures are not reported.
            NetworkHelper.postAsync(url, params,
                    new HttpCallback() {
                        @Override
                        public void onResult(boolean bool, String content) {
                        }
                    });
        }
    }

    /**
     * DefsParser turns the reply into a map. Only a reply whose status code equals
     * NetConfig.DefaultCode and that has a "defs" array is used; its JSON text is saved through
     * PreferenceUtils. Any other reply is ignored.
     */
    public void loadBubbleDefs(BaseActivity activity) {
        RequestParams requestParams = new RequestParams();
        String url = BaseHttpRequest.transform("v2/yrooms/bubble/def", 1);
        DefsParser parser = new DefsParser();
        BaseHttpRequest bhr = new BaseHttpRequest(url, requestParams, parser, activity);
        bhr.executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object result) {
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                if (map == null || ((Integer)map.get(NetConfig.StatusCodeKey)) != NetConfig.DefaultCode) {
                    return;
                }
                if (map.get("defs") != null) {
                    JSONArray jsonArray = (JSONArray) map.get("defs");
                    if (jsonArray != null) {
                        PreferenceUtils.saveVipPaopaoInfo(jsonArray.toString());
                    }
                }
            }
        });
    }
    /**
     * Each call creates a new DialogWrapper and inflates a fresh layout. The first tab is selected
     * at the start.
     */
    public void showDialog(BaseActivity activity, YJLiveShowFragment fragment, DialogInterface.OnDismissListener listener) {
        dialog = new DialogWrapper();

            View contentView = View.inflate(activity,R.layout.show_magic_prop_dialog,null);

        tabContainer = (LinearLayout) contentView.findViewById(R.id.ll_show_addtab);
        viewPager = (ViewPager) contentView.findViewById(R.id.vp_show_magic_prop_scroll);
        indicator = (RadioGroup) contentView.findViewById(R.id.radioGroup);
        indicator.removeAllViews();
        TabClickListener tabClickListener = new TabClickListener(activity, fragment);
        if (tabs != null) {
            // Tab order follows HashMap iteration order, not the order in which loadTabs added the
            // tabs.
            Iterator iter = tabs.entrySet().iterator();
            while (iter.hasNext()) {
                LinearLayout.LayoutParams tabLayoutParam = new LinearLayout.LayoutParams(DensityUtils.dp(activity, 50.0f), DensityUtils.dp(activity, 24.0f));
                tabLayoutParam.gravity = Gravity.CENTER_VERTICAL;
                tabLayoutParam.leftMargin = DensityUtils.dp(activity, 7.0f);
                tabLayoutParam.rightMargin = DensityUtils.dp(activity, 7.0f);
                Map.Entry<String, ArrayList<PriceInfo>> entry = (Map.Entry<String, ArrayList<PriceInfo>>) iter.next();
                String key = entry.getKey();
                Button tabButton = new Button(activity);
                tabButton.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                tabButton.setText(key);
                tabButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp(activity, 12.0f));
                tabButton.setTextColor(Color.parseColor("#d4d4d4"));
                tabButton.setSingleLine();
                // The button keeps its map entry as its tag, so a click can read the tab's name
                // and list without another lookup.
                tabButton.setTag(entry);
                tabButton.setPadding(0,0,0,0);
                tabButton.setOnClickListener(tabClickListener);
                tabContainer.addView(tabButton, tabLayoutParam);
            }
            // The first button added is styled as selected, and its key selects the list shown at
            // first.
            Button tabButton = (Button) tabContainer.getChildAt(0);
            tabButton.setBackgroundResource(R.drawable.show_gift_tab_select);
            tabButton.setTextColor(Color.WHITE);
            String key = tabButton.getText().toString();
            ArrayList<PriceInfo> list = new ArrayList<>();
            list.addAll(tabs.get(key));
            // 8 items per page
            pageCount = list.size() % 8 == 0 ? list.size() / 8 : list.size() / 8 + 1;
            addIndicators(activity,pageCount);
            viewPager.setOnPageChangeListener(new PageChangeListener());
            viewPager.setAdapter(new MagicPropPagerAdapter(activity, list, key, fragment));
            // With the offscreen limit equal to the page count, every page of the tab stays
            // created while pages are swiped.
            viewPager.setOffscreenPageLimit(pageCount);
        }
        dialog.showDialogWithStyle(activity, contentView, 1.0f, Gravity.BOTTOM,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT, 0,
            R.style.dialog_transparent);
        dialog.setOnDismissListener(listener);
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Checks the dot for the selected page. The modulo keeps the position within the pageCount
         * dots now present.
         */
        @Override
        public void onPageSelected(int arg0) {
            ((RadioButton) indicator.getChildAt(arg0 % pageCount)).setChecked(true);
        }
    }
    /**
     * Switches tabs. It resets every button to the unselected style, highlights the clicked one,
     * and rebuilds the indicator dots and the adapter from the list in the button's tag. Unlike
     * showDialog, it passes the tab's own list to the adapter instead of a copy.
     */
    class TabClickListener implements View.OnClickListener {
        private BaseActivity activity;
        private YJLiveShowFragment fragment;
        public TabClickListener(BaseActivity activity, YJLiveShowFragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }
        @Override
        public void onClick(View view) {
            // Taps that come too fast, as judged by Utils.isFastClick, are ignored, so the pager
            // is not rebuilt twice in a row.
            if (Utils.isFastClick()) {
                return;
            }
            for (int i =0; i<tabContainer.getChildCount(); i++) {
                tabContainer.getChildAt(i).setBackgroundDrawable(null);
                ((Button)tabContainer.getChildAt(i)).setTextColor(Color.parseColor("#d4d4d4"));
            }
            Map.Entry<String, ArrayList<PriceInfo>> entry = (Map.Entry<String, ArrayList<PriceInfo>>) view.getTag();
            String key = entry.getKey();
            indicator.removeAllViews();
            view.setBackgroundResource(R.drawable.show_gift_tab_select);
            ((Button)view).setTextColor(Color.WHITE);
            ArrayList<PriceInfo> infos = ((Map.Entry<String, ArrayList<PriceInfo>>)view.getTag()).getValue();
            pageCount = infos.size() % 8 == 0 ? infos.size() / 8 : infos.size() / 8 + 1;
            addIndicators(activity,pageCount);
            viewPager.setAdapter(new MagicPropPagerAdapter(activity, infos, key, fragment));
            viewPager.setOffscreenPageLimit(pageCount);

        }
    }
    /**
     * Forwards the arguments to NetworkHelper.subscribeUser, with null as the last argument.
     */
    public void fetchData(boolean reFetchAnim, int arTime, int page, BaseActivity activity) {
        NetworkHelper.subscribeUser(reFetchAnim, arTime, page, activity, null);
    }
    public void release() {
    }

    /**
     * When the local resource map has no data lists, it is refreshed first so a local version is
     * known. Then the server version is compared with it. A result of -1 or an equal version posts
     * the INIT_GIFT_DATA event at once. A different version fetches data first and posts the event
     * when the fetch is done.
     */
    public void syncResources() {
        DefaultResourceProvider provider = ResourceConfig.getResourceProvider();
        if (provider.getResourceMap().getDataLists() == null) {
            provider.refreshAndgetVersion();
        }
        final long version = provider.getResourceMap().getVersion();
        ResourceConfig.getResourceProvider().getRsVersion(new DefaultResourceProvider.GetVersionCallBack() {
            @Override
            public void callBackVersion(int v) {
                if (v == -1) {
                    postInitGiftData();
                    return;
                }
                if (v != version) {
                    // a local version newer than the server's triggers a full fetch
                    long baseVersion = version > v ? 0 : version;
                    ResourceConfig.getResourceProvider().getRsData(v, (int) baseVersion, new DefaultResourceProvider.GetDataCallBack() {
                        @Override
                        public void callBackData() {
                            postInitGiftData();
                        }
                    });
                }else{
                    postInitGiftData();
                }
            }
        });

    }

    /**
     * Follows the same version check as syncResources, but for the PC resource map. It posts no
     * event in any branch, and a server version of -1 does nothing.
     */
    public void syncPcResources() {

        DefaultResourceProvider provider = ResourceConfig.getResourceProvider();
        if (provider.getPcresourceMap().getDataLists() == null) {
            // The refreshed PC version is stored into the map so the comparison below uses it.
            provider.getPcresourceMap().setVersion(Long.valueOf(""+provider.refreshAndgetPCVersion()));
        }
        final long version = provider.getPcresourceMap().getVersion();
        ResourceConfig.getResourceProvider().getPCRsVersion(new DefaultResourceProvider.GetVersionCallBack() {
            @Override
            public void callBackVersion(int v) {
                if (v == -1) {
                    return;
                }
                if (v != version) {
                    long baseVersion = version > v ? 0 : version;
                    ResourceConfig.getResourceProvider().getPCRsData(v, (int) baseVersion, new DefaultResourceProvider.GetDataCallBack() {
                        @Override
                        public void callBackData() {
                        }
                    });
                }
            }
        });

    }

}
