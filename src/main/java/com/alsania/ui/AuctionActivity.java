/*
 * Shows the auction for a gift tied to a friend, with the current price, time left, the top
 * bidder's avatar and a wheel of bid increments. Loading goes through the pull-to-refresh header:
 * each header refresh sends service request 10093 with the friend uid and gift id. Bids go out as
 * request 10094. Both responses come back through refresh, where params[0] is the event type and
 * params[1] the response map. A successful bid and some error codes restart the header refresh to
 * reload the auction.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.PullToRefreshView;
import com.alsania.wheel.ArrayWheelAdapter;
import com.alsania.wheel.OnWheelChangedListener;
import com.alsania.wheel.WheelView;

import java.util.HashMap;

public class AuctionActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {
    ImageLoader imageLoader;

    private PullToRefreshView refreshView;
    private ListView listView;

    private View headerView;
    private ImageView giftImage;
    private TextView priceText;
    private TextView timeText;
    private ImageView avatarView;
    private WheelView priceWheel;
    private Button buyButton;

    /**
     * Holds the current price from the last successful 10093 response and is sent back as "money"
     * with each bid.
     */
    private int money;
    private int friendUid;
    private int giftId;
    /**
     * The increment parsed from the selected wheel entry; it is reset to the first rate on every
     * load.
     */
    private int addRate;

    private String giftImageUrl;

    /**
     * Stays 0 until a load succeeds; avatar taps are ignored while it is 0.
     */
    private int auctorUid;

    private boolean requesting;

    /**
     * The answer arrives in refresh with event type 10093.
     */
    private void loadAuctionInfo() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", friendUid);
        params.put("gid", giftId);
        addTask(new ServiceRequest(10093, params), this);
    }

    /**
     * Only the main action does anything: it opens the product list through ProductNavigator.
     */
    private void showSendGiftDialog(String msg) {
        Utils.showCustomDialog(this, getString(R.string.send_gift_alert), msg, getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.get_money_free), getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                    @Override
                    public void userAction(boolean mainAction) {
                        if (mainAction) {
                            ProductNavigator.openProducts(AuctionActivity.this);
                        }
                    }

                }, true);
    }

    private void submitBid() {
        // requesting is cleared at the top of refresh() when a 10094 response event arrives.
        if (requesting) return;
        requesting = true;
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", friendUid);
        params.put("gid", giftId);
        params.put("money", money);
        params.put("addrate", addRate);
        addTask(new ServiceRequest(10094, params), this);
    }

    /**
     * Whichever way the dialog is closed, the activity finishes.
     */
    private void showErrorAndExit(String msg) {
        Utils.showCustomDialog(this, null, msg, null, 0, getString(R.string.positive),
                this.getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
                    @Override
                    public void userAction(boolean mainAction) {
                        finish();
                    }
                }, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auction);
        imageLoader = ImageLoader.getInstance(this.getApplicationContext());

        friendUid = getIntent().getIntExtra("fuid", 0);
        // Missing extras fall back to 0 for fuid and 9999 for gid; both are sent unchanged with
        // every request.
        giftId = getIntent().getIntExtra("gid", 9999);
        giftImageUrl = getIntent().getStringExtra("gift_image");

        init();

        // The first load runs through the header refresh, whose listener, set in init, is
        // onHeaderRefresh.
        refreshView.startHeaderRefresh();
    }

    @Override
    public void init() {
        TextView navTitleView = (TextView) findViewById(R.id.tv_nav_title);
        Button navLeftButton = (Button) findViewById(R.id.btn_nav_left);
        navTitleView.setText(R.string.auction);
        navLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_auction);

        headerView = View.inflate(getApplicationContext(), R.layout.auction_header, null);
        giftImage = (ImageView) headerView.findViewById(R.id.iv_gift_image);
        priceText = (TextView) headerView.findViewById(R.id.tv_gift_price);
        timeText = (TextView) headerView.findViewById(R.id.tv_left_time);
        avatarView = (ImageView) headerView.findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (auctorUid != 0) {
                    Intent intent = new Intent(getApplicationContext(), CardActivity.class);
                    intent.putExtra("id", auctorUid);
                    startActivity(intent);
                }
            }
        });
        priceWheel = (WheelView) findViewById(R.id.wv_price);
        buyButton = (Button) findViewById(R.id.btn_buy);

        // The header is added before the adapter is set, as older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(null);
        imageLoader.displayImage(giftImageUrl, giftImage);
    }

    @Override
    public void refresh(Object... params) {
        // For a bid response the flag is cleared before the null check, so a null response still
        // allows a new bid.
        if ((Integer) params[0] == 10094) requesting = false;
        // Ends the refresh indicator for every event type, whether the request succeeded or not.
        refreshView.onHeaderRefreshComplete();
        int eventType = (Integer) params[0];
        HashMap<Object, Object> response = (HashMap<Object, Object>) params[1];
        if (response != null) {
            int statusCode = (Integer) response.get(NetConfig.StatusCodeKey);
            String message = (String) response.get(NetConfig.MessageKey);
            switch (eventType) {
                case 10093:
                    if (statusCode == 0) {
                        imageLoader.displayImage((String) response.get("auctor_avatar"), avatarView);
                        money = (Integer) response.get("cost");
                        auctorUid = (Integer) response.get("auctor");
                        priceText.setText(money + getString(R.string.pay_money));
                        long total = (Long) response.get("duration");
                        timeText.setText(Utils.formatDuration(total));
                        // Each rate string becomes a wheel label and is also parsed as the
                        // increment. With rates {"10","50"}, the labels read "+ 10  " followed by
                        // the currency text, and addRate starts at 10.
                        final String[] rates = (String[]) response.get("rate");
                        String[] data = new String[rates.length];
                        int i = 0;
                        for (String s : rates) {
                            data[i] = "+ " + s + "  " + getString(R.string.pay_money);
                            i++;
                        }
                        priceWheel.setVisibleItems(5);
                        priceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, data));
                        priceWheel.addChangingListener(new OnWheelChangedListener() {

                            @Override
                            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                                addRate = Integer.parseInt(rates[newValue]);
                            }
                        });
                        priceWheel.setCurrentItem(0);
                        addRate = Integer.parseInt(rates[0]);

                        // The touch band is measured from the wheel's layout at the moment this
                        // response is handled.
                        final int top = priceWheel.getTop();
                        final int bottom = priceWheel.getBottom();

                        // pass touches inside the wheel's bounds on to the wheel
                        refreshView.setOnTouchListener(new View.OnTouchListener() {
                            private boolean forwarding;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // A gesture that starts with ACTION_DOWN inside the wheel band is
                                // consumed and forwarded. Everything else reaches the pull-to-refresh view.
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    int y = (int) event.getY();
                                    forwarding = y > top && y < bottom;
                                }
                                if (forwarding) {
                                    priceWheel.dispatchTouchEvent(event);
                                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        forwarding = false;
                                    }
                                    return true;
                                }
                                return false;
                            }
                        });

                        // The buy button gets its listener only after the first successful load,
                        // so earlier taps send no bid.
                        buyButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                submitBid();
                            }
                        });
                    } else if (statusCode == -1200 || statusCode == -1300) {
                        showErrorAndExit(message);
                    } else {
                        Utils.showToast(getApplicationContext(), message);
                    }
                    break;
                // 0 reloads and shows the message; -1400 only shows it; -1500 and -1600 show it
                // and reload; -300 opens the dialog with the product link. Any other code is not
                // acted on.
                case 10094:
                    if (statusCode == 0) {
                        refreshView.startHeaderRefresh();
                        Utils.showToast(getApplicationContext(), message);
                    } else if (statusCode == -1400) {
                        Utils.showToast(getApplicationContext(), message);
                    } else if (statusCode == -1500 || statusCode == -1600) {
                        Utils.showToast(getApplicationContext(), message);
                        refreshView.startHeaderRefresh();
                    } else if (statusCode == -300) {
                        showSendGiftDialog(message);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadAuctionInfo();
    }
}
