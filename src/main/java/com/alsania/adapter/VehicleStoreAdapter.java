/*
 * Shows vehicles in a store grid of three cells per row and runs the buy flow for the vehicle that
 * is tapped. getView fills each row's cells with vehicles position*3 through position*3+2 and
 * attaches a VehicleClickListener, which reports a click and opens showVehicleDialog. Confirming
 * in that dialog calls sendBuyRequest, which sets the purchasing flag and queues request 200042
 * with this adapter's own handler. The handler passes the reply to handleResult, which clears the
 * flag and shows a toast or a top-up prompt. The purchasing flag is shared by these steps so that
 * only one buy request is in flight at a time.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.PropDetail;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.VIPActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ImageDisplayListener;
import com.alsania.utils.MessageSpans;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.DialogWrapper;

import java.util.HashMap;
import java.util.List;

public class VehicleStoreAdapter extends BaseAdapter {

    /**
     * Each PropDetail supplies the picture, name, price, renewal price, duration, remaining time
     * and admin pid that the cells and dialog show.
     */
    private List<PropDetail> vehicles;// 座驾商品集合
    private Context context = null;
    private ImageLoader imageLoader;
    private int columnWidth = 0;
    private FoxMessageDao propProvider;
    /**
     * Set when a buy request is queued and cleared in handleResult; while it is set,
     * sendBuyRequest does nothing.
     */
    private boolean purchasing;

    public VehicleStoreAdapter(Context context, List<PropDetail> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
        imageLoader = ImageLoader.getInstance(context);
        // The context must be a BaseActivity, both for this window lookup and for the addTask cast
        // in sendBuyRequest; each column gets one third of the display width.
        columnWidth = ((BaseActivity) context).getWindowManager()
                .getDefaultDisplay().getWidth() / 3;
        propProvider = FoxMessageDao.getInstance();
    }

    /**
     * Receives server replies for requests queued by sendBuyRequest.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            int what = msg.what;
            // Passes what, obj and arg1 in that order; handleResult reads the first two as the
            // request code and the response map.
            handleResult(msg.what, msg.obj, msg.arg1);
        }
    };

    /**
     * Shows a prompt with server-supplied text. A positive answer opens either the product
     * purchase screen or VIPActivity, and a negative answer does nothing further.
     */
    private void showBuyDialog(String message, final String positiveText, final String negativeText) {
        Utils.showCustomDialog(context, null, message,
                negativeText, context
                        .getResources().getColor(
                                R.color.custom_dialog_negative),
                positiveText, context
                        .getResources().getColor(
                                R.color.custom_dialog_positive),
                new UserActionListener() {
                    @Override
                    public void userAction(boolean b) {
                        if (b) {
                            // The branch is chosen by comparing the button label with the
                            // get_money_free string, so the caller's label decides where the
                            // positive answer leads.
                            if (context.getString(R.string.get_money_free)
                                    .equals(positiveText)) {
                                ProductNavigator
                                        .openProducts(context);
                            } else {
                                Intent intent = new Intent(context,
                                        VIPActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                }, true
        );
    }

    /**
     * Queues a buy request for one vehicle unless a request is already pending; uid and fuid both
     * carry the logged-in user's id.
     */
    private void sendBuyRequest(PropDetail vhv) {
        if (!purchasing) {
            purchasing = true;
            UserInfo user = PreferenceUtils.loadUser(context);
            HashMap<Object, Object> par = new HashMap<Object, Object>();
            par.put("admin_pid", vhv.getAdminPid());
            par.put("uid", user.getUserId());
            par.put("fuid", user.getUserId());
            "".equals(vhv.getRemain());
            par.put("admin_pid", vhv.getAdminPid());
            ServiceRequest request = new ServiceRequest(
                    200042, par);
            ((BaseActivity) context).addTask(request, context, handler);

            // Shown after queuing; handleResult dismisses it when the reply arrives.
            Utils.showProgressDialog(context);
        }
    }

    /**
     * Builds the vehicle detail dialog with a price, a renewal price, a duration and a buy button
     * whose label depends on the remaining time.
     */
    public void showVehicleDialog(final PropDetail vehicle) {
        final DialogWrapper dialog = new DialogWrapper();
        View view = View.inflate(context, R.layout.show_store_prop_dialog, null);
        ImageView propPicImage = (ImageView) view
                .findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(vehicle.getPicUrl(), propPicImage,
                new ImageDisplayListener(propPicImage, context));
        TextView nameText = (TextView) view.findViewById(R.id.tv_content);
        nameText.setText(vehicle.getName());
        TextView priceText = (TextView) view
                .findViewById(R.id.tv_show_prop_gold);
        TextView renewalsText = (TextView) view
                .findViewById(R.id.tv_show_prop_renewals);
        TextView durationText = (TextView) view
                .findViewById(R.id.tv_show_prop_duration);// 有效期

        // Vehicles use the single description text, and the permission list is hidden.
        TextView describleText = (TextView) view.findViewById(R.id.show_prop_descr);
        describleText.setVisibility(View.VISIBLE);
        ListView describleList = (ListView) view.findViewById(R.id.vip_show_prop_descr);
        describleList.setVisibility(View.GONE);
        describleText.setText(vehicle.getDescr());
        ViewGroup.LayoutParams params;
        // no description collapses the scroll area to zero height
        int height = 0;
        if (TextUtils.isEmpty(vehicle.getDescr()))
            params = view.findViewById(R.id.sv_show_prop).getLayoutParams();
        else {
            // When a description is present, the scroll area gets a height of 130 converted by
            // DensityUtils and the text scrolls inside it.
            params = ((ScrollView) view.findViewById(R.id.sv_show_prop)).getLayoutParams();
            height = DensityUtils.dip2px(context, 130f);
        }
        params.height = height;

        final Button buyBtn = (Button) view.findViewById(R.id.bt_buy);
        String remain = vehicle.getRemain();// 剩余时间
        String btn_name = "";
        // Any remaining-time value other than the empty string gives the renew label. Because
        // "".equals(null) is false, a null value also gives the renew label.
        if (!"".equals(remain)) {
            btn_name = "续费";
        } else {
            btn_name = "购买";
        }
        buyBtn.setText(btn_name);
        renewalsText.setText(vehicle.getRenewPrice() + "红钻");
        priceText.setText(vehicle.getPrice() + "红钻");
        SpannableString value = MessageSpans.createThreeColorText("有效期: ", Color.parseColor("#616161"), "" + vehicle.getDuration(), Color.parseColor("#ff7747"), "天", Color.parseColor("#616161"));
        durationText.setText(value);
        buyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View clickview) {
                Tracker.getInstance().track(
                        TrackEventBuilder.create().withCategory("Mall").withPage("MallHomePage").withAction("BuyProperty")
                                .withType(EventType.Click).withParam("type", "vehicle")
                                .withParam("propertyId", vehicle.getAdminPid()).getEvent());
                // The click is tracked before the fast-click guard, so every tap is counted even
                // when it is ignored.
                if (Utils.isFastClick())
                    return;
                Utils.showCustomDialog(
                        context,
                        null,
                        context.getString(R.string.buy_prop_prompt),
                        context.getString(R.string.negative),
                        context.getResources().getColor(
                                R.color.custom_dialog_negative),
                        context.getString(R.string.positive),
                        context.getResources().getColor(
                                R.color.custom_dialog_positive),
                        new UserActionListener() {

                            @Override
                            public void userAction(boolean b) {
                                // Both answers are guarded against fast repeat taps; a guarded tap
                                // returns before the dialog is cancelled and leaves it open.
                                if (b) {
                                    if (Utils.isFastClick())
                                        return;
                                    // A second confirmation while a request is pending is dropped
                                    // by the purchasing check inside sendBuyRequest.
                                    sendBuyRequest(vehicle);
                                } else {
                                    if (Utils.isFastClick())
                                        return;
                                }
                                dialog.cancel();
                            }

                        }, true);
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
        // The dialog is centred at a fixed size of 226 by 276, converted by DensityUtils.
        dialog.showDialogAt(context, view, 1.0f, Gravity.CENTER,
                DensityUtils.dip2px(context, 226f),
                DensityUtils.dip2px(context, 276f),
                R.style.anim_sclae_inout_style);
    }

    /**
     * 处理服务器返回结果
     */
    @SuppressWarnings("unchecked")
    public void handleResult(Object... arrays) {
        // Cleared first so that a new purchase can be made, whatever the reply says.
        purchasing = false;
        Utils.dismissProgressDialog(context);
        // arrays[0] is the request code and arrays[1] the response map, which must contain the
        // status code as an Integer and the message.
        int what = (Integer) arrays[0];
        HashMap<Object, Object> hashMap = (HashMap<Object, Object>) arrays[1];
        int statusCode = (Integer) hashMap.get(NetConfig.StatusCodeKey);
        String message = (String) hashMap.get(NetConfig.MessageKey);
        if (what == 200042) {
            // Status -300 leads to a prompt whose positive button opens the product purchase
            // screen; any other status broadcasts a store refresh and shows the server message as
            // a toast.
            if (statusCode == -300) {
                showBuyDialog(message, context.getString(R.string.get_money_free), context.getString(R.string.negative));
            } else {
                context.sendBroadcast(new Intent("com.alsania.refresh.stor"));
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public int getCount() {
        // Returns 0 when the list is null; otherwise 1 + size/3 rows. For example, 7 vehicles give
        // 3 rows covering indices 0 to 8, and the cells for 7 and 8 are hidden.
        return (int) (vehicles == null ? 0 : (1 + Math.ceil(vehicles.size() / 3)));
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view;
        // Inflates and looks up the child views only for a new row and caches them in a ViewHolder
        // tag; recycled rows reuse the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.store_vehicle_list_item, null); // 布局文件id
            viewHolder.storeBg = (LinearLayout) view.findViewById(R.id.store_bg);
            viewHolder.layoutItem1 = (RelativeLayout) view.findViewById(R.id.rl_store_item_layout1);
            viewHolder.image1 = (ImageView) view.findViewById(R.id.iv_store_image1);
            viewHolder.price1 = (TextView) view.findViewById(R.id.tv_store_nane_money1);
            viewHolder.priceText1 = (TextView) view.findViewById(R.id.tv_store_nane_money_text1);
            viewHolder.duration1 = (TextView) view.findViewById(R.id.tv_store_duration1);
            viewHolder.layoutItem2 = (RelativeLayout) view.findViewById(R.id.rl_store_item_layout2);
            viewHolder.image2 = (ImageView) view.findViewById(R.id.iv_store_image2);
            viewHolder.price2 = (TextView) view.findViewById(R.id.tv_store_nane_money2);
            viewHolder.priceText2 = (TextView) view.findViewById(R.id.tv_store_nane_money_text2);
            viewHolder.duration2 = (TextView) view.findViewById(R.id.tv_store_duration2);
            viewHolder.layoutItem3 = (RelativeLayout) view.findViewById(R.id.rl_store_item_layout3);
            viewHolder.image3 = (ImageView) view.findViewById(R.id.iv_store_image3);
            viewHolder.price3 = (TextView) view.findViewById(R.id.tv_store_nane_money3);
            viewHolder.priceText3 = (TextView) view.findViewById(R.id.tv_store_nane_money_text3);
            viewHolder.duration3 = (TextView) view.findViewById(R.id.tv_store_duration3);
            viewHolder.layoutItem1.getLayoutParams().width = columnWidth;
            viewHolder.layoutItem2.getLayoutParams().width = columnWidth;
            viewHolder.layoutItem3.getLayoutParams().width = columnWidth;
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Cell k of a row shows vehicle position*3+k; for example, row 2 starts at index 6.
        int currentPos = position * 3;
        if (currentPos < vehicles.size()) {
            PropDetail detail = vehicles.get(currentPos);
            imageLoader.displayImage(detail.getPicUrl(), viewHolder.image1);
            viewHolder.priceText1.setText("" + detail.getPrice());
            viewHolder.price1.setText(detail.getName());
            viewHolder.duration1.setText(detail.getDuration() + "天");
            viewHolder.layoutItem1.setOnClickListener(new VehicleClickListener(detail));
            viewHolder.layoutItem1.setVisibility(View.VISIBLE);
        } else {
            // Cells past the end of the list are hidden, so a recycled row does not keep showing
            // an earlier vehicle.
            viewHolder.layoutItem1.setVisibility(View.GONE);
        }
        currentPos += 1;
        if (currentPos < vehicles.size()) {
            PropDetail detail = vehicles.get(currentPos);
            imageLoader.displayImage(detail.getPicUrl(), viewHolder.image2);
            viewHolder.priceText2.setText("" + detail.getPrice());
            viewHolder.price2.setText(detail.getName());
            viewHolder.duration2.setText(detail.getDuration() + "天");
            viewHolder.layoutItem2.setOnClickListener(new VehicleClickListener(detail));
            viewHolder.layoutItem2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutItem2.setVisibility(View.GONE);
        }
        currentPos += 1;
        if (currentPos < vehicles.size()) {
            PropDetail detail = vehicles.get(currentPos);
            imageLoader.displayImage(detail.getPicUrl(), viewHolder.image3);
            viewHolder.priceText3.setText("" + detail.getPrice());
            viewHolder.price3.setText(detail.getName());
            viewHolder.duration3.setText(detail.getDuration() + "天");
            viewHolder.layoutItem3.setOnClickListener(new VehicleClickListener(detail));
            viewHolder.layoutItem3.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layoutItem3.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Holds the three cells of a row; each has a container, a duration text, an image, a name text
     * and a price text.
     */
    private class ViewHolder {
        LinearLayout storeBg;
        RelativeLayout layoutItem1;
        TextView duration1;
        ImageView image1;
        TextView price1;
        TextView priceText1;

        RelativeLayout layoutItem2;
        TextView duration2;
        ImageView image2;
        TextView price2;
        TextView priceText2;

        RelativeLayout layoutItem3;
        TextView duration3;
        ImageView image3;
        TextView price3;
        TextView priceText3;
    }

    /**
     * Opens the detail dialog for the vehicle bound to a cell.
     */
    private class VehicleClickListener implements OnClickListener {
        private PropDetail vehicle;

        public VehicleClickListener(PropDetail vehicle) {
            this.vehicle = vehicle;
        }

        @Override
        public void onClick(View v) {
            Tracker.getInstance().track(
                    TrackEventBuilder.create().withCategory("Mall").withPage("MallHomePage").withAction("Property")
                            .withType(EventType.Click).withParam("type", "vehicle")
                            .withParam("propertyId", vehicle.getAdminPid()).getEvent());

            // The click is reported first; when this check returns true, no dialog is shown.
            if (ArmyDialogs.checkPatriarchalMode(VehicleStoreAdapter.this.context)) {
                return;
            }

            showVehicleDialog(vehicle);
        }
    }
}
