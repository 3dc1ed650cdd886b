/*
 * Inflates a ticket panel that holds a pager of coupons, a row of radio-button page dots and an
 * empty-state label, and must be constructed before any other call. setTickets switches between
 * the empty label and the pager, splits the coupons into pages of six, builds one dot per page and
 * keeps the checked dot matched to the selected page. showTicketDetail opens a centered dialog
 * with one coupon's icon, name, price and note, which its close icon dismisses. The pager adapter
 * receives this view instance along with the coupon list.
 */
package com.alsania.show.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.adapter.TicketPagerAdapter;
import com.alsania.show.bean.Coupon;
import com.alsania.utils.DensityUtils;
import com.alsania.view.DialogWrapper;

import java.util.List;

public class GameTicketView {
    private Context context;
    private View rootView;
    private ViewPager viewPager;
    private RadioGroup indicatorGroup;
    private RadioGroup.LayoutParams indicatorParams;
    private TextView emptyView;
    private TicketPagerAdapter adapter;

    public GameTicketView(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Page count last computed by setTickets; the page listener reads it to decide whether any
     * dots exist to check.
     */
    private int pageCount;
    /**
     * Old dots are removed first so repeated calls don't stack them; with one page no dots are
     * added, which is why onPageSelected checks pageCount > 1 before indexing into the group.
     */
    private void buildIndicators(int pageCount)
    {
        indicatorGroup.removeAllViews();
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                RadioButton rb = new RadioButton(context);
                // An empty BitmapDrawable replaces the default radio circle, so only the
                // background selector is drawn.
                rb.setButtonDrawable((new BitmapDrawable()));
                rb.setBackgroundResource(R.drawable.show_chestbox_radio);
                rb.setLayoutParams(indicatorParams);
                indicatorGroup.addView(rb);
            }
            ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
        }
    }

    private void initViews()
    {
        rootView = LayoutInflater.from(context).inflate(R.layout.room_gameticket_layout, null, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_ticket);
        indicatorGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        emptyView = (TextView) rootView.findViewById(R.id.tv_pretty_none);

        // Each dot is 7 dp square with a 10 dp gap to its right.
        indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dp2px(7.0f), DensityUtils.dp2px(7.0f));
        indicatorParams.rightMargin = DensityUtils.dp2px(10.0f);
    }

    public View getView(){
        return rootView;
    }

    public void showTicketDetail(Coupon coupon)
    {
        // A null coupon opens no dialog.
        if(coupon==null){
            return;
        }

        final DialogWrapper dialog = new DialogWrapper();
        View detailView = LayoutInflater.from(context).inflate(R.layout.dialog_ticket_detail_layout, null, false);
        ImageView closeBtn =(ImageView) detailView.findViewById(R.id.iv_close);
        ImageView icon = (ImageView) detailView.findViewById(R.id.iv_ticket_pic);
        TextView nameView = (TextView) detailView.findViewById(R.id.tv_ticket_name);
        TextView priceView = (TextView) detailView.findViewById(R.id.tv_ticket_cost_price);
        TextView descView=(TextView)detailView.findViewById(R.id.tv_ticket_desc);

        ImageLoader.getInstance(context).displayImage(coupon.getIcon(), icon);
        nameView.setText(coupon.getName());
        // Appending an empty string turns the price into text, so it is never passed to the
        // setText overload that takes a resource id.
        priceView.setText(coupon.getPrice() + "");
        descView.setText(coupon.getNote());

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dialog.dismiss();
            }
        });

        // Shows the detail view centered at 235 by 271 dp with the given animation style; the
        // close listener above holds the same dialog instance.
        dialog.showDialogAt(context, detailView, 1.0f, Gravity.CENTER, DensityUtils.dp2px(235f), DensityUtils.dp2px(271f),R.style.anim_sclae_inout_style);
    }

    public void setTickets(List<Coupon> tickets)
    {
        if (tickets == null || tickets.isEmpty()) {
            viewPager.setVisibility(View.GONE);
            indicatorGroup.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            // Ceiling division by six coupons per page: 13 tickets give (13 + 5) / 6 = 3 pages, 12
            // give 17 / 6 = 2.
            pageCount = (tickets.size() + 6 - 1) / 6;
            viewPager.setVisibility(View.VISIBLE);
            indicatorGroup.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            buildIndicators(pageCount);
            adapter = new TicketPagerAdapter(context,this,tickets);
            viewPager.setAdapter(adapter);
            // Dot n is checked when page n is selected; indices line up because buildIndicators
            // adds exactly one dot per page in order.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int postion) {
                    if(pageCount>1) {
                        ((RadioButton) indicatorGroup.getChildAt(postion)).setChecked(true);
                    }
                }
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }
            });
        }
    }
}
