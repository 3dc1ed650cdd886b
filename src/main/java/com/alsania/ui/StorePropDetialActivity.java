/*
 * Shows one store item passed as a serialized GoodsInfo in the prop extra and lets the user buy
 * it. init fills the views and wires the buy button, which compares the item's VIP level with the
 * user's before offering either a VIP upgrade or a purchase confirmation. buyProp queues request
 * 10085 through addTask with this activity as receiver, and refresh handles the reply. Status -300
 * opens a dialog leading to the product list; any other status broadcasts a store refresh and
 * shows the server message.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;

import java.util.HashMap;

/**
 * 商店道具详情
 * 
 */
public class StorePropDetialActivity extends BaseActivity {
	private Button backButton, buyButton;
	private ImageView propImage, previewImage, vipImage;
	private TextView nameView, priceView, sellView, descView;
	private GoodsInfo prop;
	ImageLoader imageLoader;
	/**
	 * True while a purchase request is in flight; refresh clears it so a second tap cannot send a
	 * duplicate.
	 */
	private boolean buying;
	private FoxMessageDao propProvider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prop_detial_of_store);

		// init dereferences prop without checks, so the launching Intent must carry it.
		prop = (GoodsInfo) getIntent().getSerializableExtra("prop");


		imageLoader = ImageLoader.getInstance(this.getApplicationContext());
		propProvider = FoxMessageDao.getInstance();
		init();
	}

	@Override
	public void init() {
		((TextView)findViewById(R.id.tv_nav_title)).setText(R.string.product_info);
		backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		propImage = (ImageView) findViewById(R.id.iv_prop_image);
		imageLoader.displayImage(prop.getImage(), propImage);
		
		vipImage = (ImageView) findViewById(R.id.iv_prop_vip);
		// Only a non-zero VIP level loads the badge from propProvider.getChatReplay(level, 0) and
		// makes it visible.
		if (prop.getVipLevel() != 0) {
			imageLoader.displayImage(
					propProvider.getChatReplay(prop.getVipLevel(), 0), vipImage);
			vipImage.setVisibility(View.VISIBLE);
		}
		previewImage = (ImageView) findViewById(R.id.iv_propt_preview);
		
	

		// The preview area is hidden when the item has no preview image.
		if (TextUtils.isEmpty(prop.getPreviewImage())) {
			previewImage.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(prop.getPreviewImage(),
					previewImage);
		}

		nameView = (TextView) findViewById(R.id.tv_prop_name);
		nameView.setText(prop.getName());

		priceView = (TextView) findViewById(R.id.tv_prop_price);
		priceView.setText(prop.getMoney() + "红钻/个");

		sellView = (TextView) findViewById(R.id.tv_prop_sell);
		sellView.setText(prop.getRecentNum() + "");

		descView = (TextView) findViewById(R.id.tv_prop_desc);
		descView.setText(prop.getDescr());

		buyButton = (Button) findViewById(R.id.btn_buy);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int vip = UserLoginPrefs.getInstance().getVip();
				String value = null;
				if (prop.getVipLevel() == 1) {
					value = getString(R.string.card_vip_level1);
				} else if (prop.getVipLevel() == 2) {
					value = getString(R.string.card_vip_level2);
				} else if (prop.getVipLevel() == 3) {
					value = getString(R.string.card_vip_level3);
				}
				// The level name is inserted twice into an alert built from three string parts.
				String message = getString(R.string.card_prop_alert1) + value
						+ getString(R.string.card_prop_alert2) + value
						+ getString(R.string.card_prop_alert3);
				// Only an item level above the user's VIP blocks buying. For example, item level 2
				// with user vip 1 shows the VIP dialog, while vip 2 or 3 goes to confirmation.
				if (prop.getVipLevel() > vip) {
					showVipDialog(message, getString(R.string.buy_vip),
							getString(R.string.negative));
				} else {
					confirmBuy();
				}
			}
		});
	}

	private void confirmBuy() {
		Utils.showCustomDialog(this, null, getString(R.string.buy_prop_prompt), getString(R.string.negative),
				getResources().getColor(R.color.custom_dialog_negative), getString(R.string.positive),
				getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
					
					@Override
					public void userAction(boolean confirm) {
						if (confirm) {
							buyProp();
						}
					}
				}, true);
	}

	private void showVipDialog(final String message, final String actionText,
			final String cancelText) {

		Utils.showCustomDialog(this, null, message,cancelText,
				getResources().getColor(R.color.custom_dialog_negative),actionText,
						getResources().getColor(R.color.custom_dialog_positive),
						new UserActionListener() {
							@Override
							public void userAction(boolean confirm) {
								if (confirm) {
									// The dialog serves two flows, and its positive text picks the
									// target: get_money_free opens the product list, any other
									// text opens VIPActivity.
									if (getString(R.string.get_money_free)
											.equals(actionText)) {
										ProductNavigator.openProducts(getApplicationContext());
									} else {
										startActivity(new Intent(
												getApplicationContext(),
												VIPActivity.class));
									}
								}
							}
						}, true);

	}

	/**
	 * 购买道具
	 */
	private void buyProp() {
		if (!buying) {
			buying = true;
			UserInfo user = PreferenceUtils.loadUser(getApplicationContext());
			HashMap<Object, Object> values = new HashMap<Object, Object>();
			values.put("admin_pid", prop.getAdminPid());
			values.put("uid", user.getUserId());
			values.put("fuid", user.getUserId());
			values.put("used", 1);
			// The reply arrives later in refresh, with objects[0] as the request code and
			// objects[1] as the result map.
			addTask(new ServiceRequest(10085, values),
					this);
			Utils.showProgress(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(final Object... objects) {
		// Clears buying and the progress indicator before reading the result, so the user can
		// retry whatever the outcome.
		buying = false;
		Utils.dismissProgress(StorePropDetialActivity.this);
		RequestDispatcher.unregisterActivity(this);
		int method = (Integer) objects[0];
		HashMap<Object, Object> resultMap = (HashMap<Object, Object>) objects[1];

		int statusCode = (Integer) resultMap.get(NetConfig.StatusCodeKey);
		final String message = (String) resultMap.get(NetConfig.MessageKey);
		switch (method) {
		case 10085:
			// This status reuses the VIP dialog with the get_money_free action, which leads to the
			// product list.
			if (statusCode == -300) {
				showVipDialog(message, getString(R.string.get_money_free),
						getString(R.string.negative));
			} else {
				// Other screens listening for this action can refresh; the server message is shown
				// as a toast.
				sendBroadcast(new Intent("com.alsania.refresh.stor"));
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}

			break;

		}

	}
}
