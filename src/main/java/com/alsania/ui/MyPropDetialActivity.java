/*
 * Shows one owned prop passed in the Intent and, for category-4 props, lets the user switch to it.
 * onCreate reads the prop and the name and id of the item in use, then init fills the views.
 * Tapping use asks for confirmation when the name of the item in use is known, or calls requestUse
 * directly when it is not. requestUse sends a 10084 ServiceRequest with the prop's admin pid and
 * the stored uid. refresh receives the result, clears the busy state and marks the button as in
 * use on status 0.
 */
package com.alsania.ui;

import android.content.Context;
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
import com.alsania.utils.Utils;

import java.util.HashMap;

public class MyPropDetialActivity extends BaseActivity {
	private ImageView propImage, previewImage,vipImage;
	private TextView nameView, descView, validView;
	private Button useButton;// 使用按钮
	private GoodsInfo prop;// 当前商品
	/**
	 * Admin pid of the item in use, from the "usingid" extra; it defaults to 0 when absent.
	 */
	private int usingId;
	private String usingName;
	/**
	 * Set by requestUse and cleared in refresh; while it is true, further taps send nothing.
	 */
	private boolean requesting;// 是否正在请求
	ImageLoader imageLoader;

	/**
	 * Sends the stored user's uid as both uid and fuid, and shows a progress dialog that refresh
	 * dismisses.
	 */
	private void requestUse() {
		if (requesting == false) {
			requesting = true;
			UserInfo user = PreferenceUtils.loadUser(getApplicationContext());
			HashMap<Object, Object> datamap = new HashMap<Object, Object>();
			datamap.put("admin_pid", prop.getAdminPid());
			datamap.put("uid", user.getUid());
			datamap.put("fuid", user.getUid());
			ServiceRequest request = new ServiceRequest(10084, datamap);
			addTask(request, this);
			Utils.showProgress(this);
		}
	}

	/**
	 * Only the positive answer sends the request; cancelling leaves the button as it was.
	 */
	private void confirmReplace(String confirmMsg) {
		Utils.showCustomDialog(this, null, confirmMsg, getString(R.string.negative), getResources().getColor(R.color.custom_dialog_negative), getString(R.string.positive), getResources().getColor(R.color.custom_dialog_positive),
				new UserActionListener() {
					@Override
					public void userAction(boolean isOK) {
						if (isOK) {
							requestUse();
						}
					}
				}, true);
	}

	@Override
	public void init() {
		TextView tv_title = (TextView) findViewById(R.id.tv_nav_title);
		tv_title.setText(R.string.product_info);

		Button navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		propImage = (ImageView) findViewById(R.id.iv_prop_image);
		imageLoader.displayImage(prop.getImage(), propImage);
		vipImage = (ImageView)findViewById(R.id.iv_prop_vip);
		// A VIP level of 0 leaves the badge empty; any other level loads the URL that
		// FoxMessageDao.getChatReplay returns for it.
		if(prop.getVipLevel()!=0){
			String url = FoxMessageDao.getInstance().getChatReplay(prop.getVipLevel(), 0);
			imageLoader.displayImage(url, vipImage);
		}
		previewImage = (ImageView) findViewById(R.id.iv_propt_preview);
		// The preview image is hidden when its URL is null or empty.
		if(TextUtils.isEmpty(prop.getPreviewImage())){
			previewImage.setVisibility(View.GONE);
		}else{
			imageLoader.displayImage(prop.getPreviewImage(), previewImage);
		}
		nameView = (TextView) findViewById(R.id.tv_prop_name);
		nameView.setText(prop.getName());
		validView = (TextView) findViewById(R.id.tv_prop_valid);
		descView = (TextView) findViewById(R.id.tv_prop_desc);
		descView.setText(prop.getDescr());
		useButton = (Button) findViewById(R.id.btn_use);
		// Category 4 shows how much validity remains and offers the use button. Other categories
		// show the owned count and hide the button.
		if (prop.getCategory() == 4) {
			validView.setText(getString(R.string.product_info_remain) + prop.getValid() + prop.getUnit() + getString(R.string.past_due));
			useButton.setVisibility(View.VISIBLE);
			// An item already in use gets the in-use look and no click listener, so tapping it
			// does nothing.
			if (usingId == prop.getAdminPid()) {
				useButton.setBackgroundResource(R.drawable.use_prop_bg);
				useButton.setText(R.string.have_use);
			} else {
				useButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirmation is asked only when the "using" extra names an item; a null
						// or empty name sends the request directly.
						if (usingName != null && !"".equals(usingName)) {
							String confirmMsg = getString(R.string.replace_product_alert) + "\"" + usingName + "\"?";
							confirmReplace(confirmMsg);
						} else {
							requestUse();
						}
					}
				});
			}
		} else {
			validView.setText(getString(R.string.product_info_remain) + prop.getOwnNum() + getString(R.string.unit_a));
			useButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_prop_detial);
		this.prop = (GoodsInfo) getIntent().getSerializableExtra("prop");
		usingName = getIntent().getStringExtra("using");
		usingId = getIntent().getIntExtra("usingid", 0);
		Context appContext = getApplicationContext();
		// The image loader is created before init, which loads the prop images.
		imageLoader = ImageLoader.getInstance(appContext);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		// Resets the busy flag, the progress dialog and the dispatcher registration before the
		// result is checked, so every response restores the screen.
		requesting = false;
		Utils.dismissProgress(this);
		RequestDispatcher.unregisterActivity(this);
		int action = (Integer) param[0];
		HashMap<Object, Object> datamap = (HashMap<Object, Object>) param[1];
		// A null result map means the request failed; the user may tap again.
		if (datamap == null) {
			return;
		}
		int status = (Integer) datamap.get(NetConfig.StatusCodeKey);
		String msg = (String) datamap.get(NetConfig.MessageKey);
		// Only action 10084 is handled. Status 0 switches the button to its in-use look, and the
		// server message is toasted whatever the status.
		if (action == 10084) {
			if (status == 0) {
				useButton.setBackgroundResource(R.drawable.use_prop_bg);
				useButton.setText(R.string.have_use);
			}
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
