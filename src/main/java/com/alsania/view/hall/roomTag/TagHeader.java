/*
 * Fills a header with an optional poster banner built from JSON and an optional row of tabs built
 * from TreeNode names, each in its own container from layout_tag_header. Each bind call makes its
 * container visible before filling it. Banner clicks open the clicked item's "action" string as a
 * deep link. Tab selections are turned back into node ids through the list given to bindTabs.
 */
package com.alsania.view.hall.roomTag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.domain.TreeNode;
import com.alsania.utils.DeepLinkIntents;
import com.alsania.utils.Utils;
import com.alsania.view.hall.HallBannerView;
import com.alsania.view.tab.HallTabView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagHeader extends RelativeLayout {
    private RelativeLayout posterContainer, tabContainer;
    private HallTabView tabBars;
    private HallBannerView posterBanners;
    /**
     * Set by the first non-empty bindPosters, so the banner view is added to posterContainer only
     * once.
     */
    private boolean postersLoaded = false;
    private ArrayList<TreeNode> treeNodes;

    public TagHeader(Context context) {
        this(context, null);
    }

    public TagHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        posterBanners = new HallBannerView();
        posterBanners.setRefreshNeeded(true);
        // tagClickListener is a field initializer, so it is already assigned when this constructor
        // body runs, and the banner gets a non-null listener.
        posterBanners.setClickListener(tagClickListener);
        tabBars = new HallTabView();
        LayoutInflater.from(context).inflate(R.layout.layout_tag_header, this, true);
        posterContainer = (RelativeLayout) findViewById(R.id.poster_container);
        tabContainer = (RelativeLayout) findViewById(R.id.tab_container);
    }


    public void bindTabs(ArrayList<TreeNode> treeNodes) {
        if (getContext() == null) {
            return;
        }
        // Kept so setTabClickCallBack can turn a tab position into a node id; tabStrings below
        // follows the same order, so position n names treeNodes.get(n).
        this.treeNodes = treeNodes;
        ArrayList<String> tabStrings = new ArrayList<>();
        for (TreeNode item : treeNodes) {
            tabStrings.add(item.getName());
        }
        if (tabContainer.getVisibility() != View.VISIBLE)
            tabContainer.setVisibility(View.VISIBLE);
        // Clearing first means repeated calls replace the old tab view rather than stacking
        // another one beside it.
        tabContainer.removeAllViews();
        tabContainer.addView(tabBars.createView(getContext(), null, tabStrings));
    }

    private View.OnClickListener tagClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (Utils.isFastClick()) {
                return;
            }
            // Each clickable banner item must carry its JSONObject as the view tag; a missing
            // "action" key gives optString's default.
            JSONObject jsonObject = (JSONObject) v.getTag();
            String action = jsonObject.optString("action");
            DeepLinkIntents.openScheme(getContext(), action);
        }
    };

    public void bindPosters(JSONArray posters) {
        if (getContext() == null) {
            return;
        }
        if (posters != null && posters.length() > 0) {
            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < posters.length(); i++) {
                try {
                    JSONObject jsonObject = posters.getJSONObject(i);
                    // getInt throws when the key is absent or not numeric; the catch below then
                    // skips that poster and the loop goes on, so only entries with poster_position
                    // 0 reach the banner.
                    int position = jsonObject.getInt("poster_position");
                    if (position == 0)
                        dataArray.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (posterContainer.getVisibility() != View.VISIBLE)
                posterContainer.setVisibility(View.VISIBLE);
            if (!postersLoaded) {
                posterContainer.removeAllViews();
                posterContainer.addView(posterBanners.buildView(getContext(), null, 3, 82, 4, dataArray));
                postersLoaded = true;
            } else {
                // Later calls pass the new data to the same banner object and ignore the view it
                // returns.
                posterBanners.buildView(getContext(), null, 3, 82, 4, dataArray);
            }

        }
    }

    public void setTabClickCallBack(final TabClickCallback callback) {
        tabBars.setTabListener(new HallTabView.HallTabListener() {
            @Override
            public void onTabSelected(int position) {
                // Reads treeNodes at selection time, so bindTabs must have run before any tab is
                // selected.
                callback.onTabClick(treeNodes.get(position).getNodeId());
            }

            @Override
            public void onTabRestored(int position) {

            }
        });
    }

    public interface TabClickCallback {
        public void onTabClick(int tagId);
    }

}
