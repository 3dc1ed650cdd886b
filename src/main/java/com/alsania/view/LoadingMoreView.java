/*
 * Footer view for a paged list that switches between idle, loading, no-more, hidden,
 * search-no-more and empty states by toggling the visibility of its parts. inflateView must run
 * first, because setLoadState and showEmpty use the views it looks up. It starts with the empty
 * layout, spinner, hint and no-more row hidden.
 */
package com.alsania.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.utils.DensityUtils;

public class LoadingMoreView {

    private Activity activity;
    private ProgressBar progressBar;
    private TextView hintText;
    private View rootView;
    private LinearLayout contentLayout;
    private LinearLayout noMoreLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private ImageView emptyImage;

    public LoadingMoreView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call inflates a new view and rebinds the fields, so only the most recently returned
     * view reacts to later calls.
     */
    public View inflateView() {
        rootView = activity.getLayoutInflater().inflate(R.layout.loadingmore, null);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading_more);
        hintText = (TextView) rootView.findViewById(R.id.tv_loading_more);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout1);
        noMoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_no_more);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_list_empty);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_list_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_list_empty);

        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        noMoreLayout.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Codes 0 to 4 act as labeled, and any other value leaves the views unchanged. Every case
     * hides the empty layout, so calling this undoes showEmpty.
     */
    public void setLoadState(int stateCode) {
        switch (stateCode) {
            case 0: // 空闲
                emptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                hintText.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                noMoreLayout.setVisibility(View.GONE);
                break;
            case 1: // 加载中
                emptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                noMoreLayout.setVisibility(View.GONE);
                hintText.setText(R.string.now_upload);
                break;
            case 2: // 没有更多
                emptyLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                noMoreLayout.setVisibility(View.GONE);
                hintText.setText(R.string.not_have_more);
                break;
            // Leaves the progress bar and hint visibility as they were.
            case 3: // 全部隐藏
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                noMoreLayout.setVisibility(View.GONE);
                break;
            case 4: // 搜索无更多
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                noMoreLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * paddingTop is in dp, converted and applied as the image's top margin, e.g. 40 gives 40 dp of
     * space above the image; src is a drawable resource id. The empty layout stays visible until
     * the next setLoadState.
     */
    public void showEmpty(int src, String text, int paddingTop) {
        contentLayout.setVisibility(View.GONE);
        noMoreLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyImage.getLayoutParams();
        layoutParams.setMargins(0, DensityUtils.dp2px(activity, paddingTop), 0, 0);
        emptyImage.setLayoutParams(layoutParams);
        emptyImage.setImageResource(src);
        emptyText.setText(text);
        emptyLayout.setVisibility(View.VISIBLE);
    }
}
