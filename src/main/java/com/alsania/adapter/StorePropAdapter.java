/*
 * Shows store props three to a list row and runs the purchase flow when one is tapped. getView
 * fills each row from the flat props list and gives every filled slot a PropClickListener, which
 * opens showPropDialog for that item. Confirming in that dialog compares the item's VIP level with
 * the user's: a higher requirement leads to showPromptDialog, otherwise buyProp queues request
 * 10085 through the hosting BaseActivity. The reply comes back through handler into onBuyResult,
 * which clears the requesting flag it shares with buyProp, then either prompts again or broadcasts
 * a refresh and shows the server message.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.UserInfo;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.net.NetConfig;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.MessageSpans;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;
import com.alsania.view.DialogWrapper;

import java.util.HashMap;
import java.util.List;

public class StorePropAdapter extends BaseAdapter {
	private Context context;
	private List<GoodsInfo> props;
	private ImageLoader imageLoader;
	private StoreShowFragment fragment;
	/**
	 * Compared with each item's admin pid to decide on the in-use badge; zero means no prop is
	 * marked, so no slot shows the badge while it holds zero.
	 */
	private int usingPropId;
	private FoxMessageDao propProvider;
	private int itemWidth;
	/**
	 * True from the moment buyProp queues a request until onBuyResult runs; while it is set,
	 * further buy attempts are ignored.
	 */
	private boolean requesting;

	/**
	 * The context must be a BaseActivity, because the constructor casts it to read the display and
	 * buyProp casts it again to queue requests.
	 */
	public StorePropAdapter(Context context, List<GoodsInfo> props,
			StoreShowFragment fragment) {
		this.context = context;
		this.props = props;
		imageLoader = ImageLoader.getInstance(context);
		this.fragment = fragment;
		// Integer division drops any remainder when splitting the screen width into three equal
		// slots, e.g. 1080 px gives 360 px per slot.
		itemWidth = ((BaseActivity) context).getWindowManager()
				.getDefaultDisplay().getWidth() / 3;
		propProvider = FoxMessageDao.getInstance();
	}

	/**
	 * 提示对话框
	 */
	private void showPromptDialog(String message,String positiveText,String negativeText) {
		// The positive label also chooses the action on confirm: if it equals the get_money_free
		// string, the product page opens, otherwise the fragment switches to page 1. onBuyResult
		// passes get_money_free, while the VIP upgrade path passes buy_vip and so lands on page 1.
		Utils.showCustomDialog(context, null, message,
				negativeText,
				context.getResources().getColor(R.color.custom_dialog_negative),
				positiveText,
				context.getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {

			@Override
			public void userAction(boolean volid) {
				// Only the positive choice has an effect here.
				if(volid){
					if(context.getString(R.string.get_money_free).equals(positiveText)){
						ProductNavigator.openProducts(context);
					}else{
						fragment.setCurrentPage(1);
					}
				}
			}
		}, true);
	}

	/**
	 * 购买道具
	 * 
	 * @param goodsInfo
	 */
	private void buyProp(GoodsInfo goodsInfo) {
		// Blocks a second purchase while one is outstanding; onBuyResult clears the flag whatever
		// status comes back.
		if (!requesting) {
			requesting = true;
			UserInfo user = PreferenceUtils.loadUser(context);
			HashMap<Object, Object> paramsMap = new HashMap<Object, Object>();
			paramsMap.put("admin_pid", goodsInfo.getAdminPid()); // 商品id
			paramsMap.put("uid", user.getBpi()); // 用户id
			// The same user id fills both uid and fuid, so the current user buys the prop for
			// themselves.
			paramsMap.put("fuid", user.getBpi()); // 谁赠送
			paramsMap.put("used", 1); // 是否立即使用
			// Code 10085 tags the request, and onBuyResult acts only on replies carrying this code
			// as msg.what, so both places must change together.
			ServiceRequest request = new ServiceRequest(
					10085, paramsMap);
			((BaseActivity) context).addTask(request, context, handler);
			// The progress indicator shown here is dismissed at the start of onBuyResult.
			Utils.showProgress(context);
		}
	}

	/**
	 * 展示购买道具对话框
	 */
	public void showPropDialog(GoodsInfo goodsInfo) {
		final DialogWrapper dialog = new DialogWrapper();
		View pic = View.inflate(context, R.layout.show_store_prop_dialog, null);
		ImageView icon = (ImageView) pic.findViewById(R.id.iv_show_prop_pic);
		// The icon is forced to a 59dp square and stretched with FIT_XY whatever the image's
		// aspect ratio.
		icon.getLayoutParams().width = icon.getLayoutParams().height = DensityUtils
				.dip2px(context, 59.0f);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(goodsInfo.getImage(), icon);
		TextView name = (TextView) pic.findViewById(R.id.tv_content);
		name.setText(goodsInfo.getName());
		TextView buyPrice = (TextView) pic
				.findViewById(R.id.tv_show_prop_gold);// 购买价格
		TextView renewalsPrice = (TextView) pic
				.findViewById(R.id.tv_show_prop_renewals);// 续费价格
		TextView showDescr = (TextView) pic.findViewById(R.id.show_prop_descr);
		// The plain text description is shown and the list-based one hidden, so this dialog always
		// uses the TextView layout.
		showDescr.setVisibility(View.VISIBLE);
		ListView vipkDescr = (ListView) pic
				.findViewById(R.id.vip_show_prop_descr);
		vipkDescr.setVisibility(View.GONE);
		showDescr.setText(goodsInfo.getDescr());

		buyPrice.setText(goodsInfo.getMoney() + "红钻");
		renewalsPrice.setText(goodsInfo.getRenewPrice() + "红钻");
		TextView duration = (TextView) pic
				.findViewById(R.id.tv_show_prop_duration);
		duration.setText(MessageSpans.createThreeColorText("有效期: ", Color.parseColor("#616161"),
				goodsInfo.getDuration() + "", Color.parseColor("#ff7747"), "天",
				Color.parseColor("#616161")));
		ScrollView scrollView = (ScrollView) pic
				.findViewById(R.id.sv_show_prop);
		// With no description, the scroll view's height is set to 0 so the empty area takes no
		// space.
		if (TextUtils.isEmpty(goodsInfo.getDescr()))
			scrollView.getLayoutParams().height = 0;

		Button buy = (Button) pic.findViewById(R.id.bt_buy);
		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Rapid repeat taps are dropped before the confirm dialog is built.
				if (Utils.isFastClick()) {
					return;
				}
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
							public void userAction(boolean volid) {
								if (volid) {
									if (Utils.isFastClick()) {
										return;
									}

									// vip holds the label for the item's required level, and only
									// levels 1, 2 and 3 map to a string.
									String vip = null;
									int vipLevel = UserLoginPrefs.getInstance()
											.getVip();
									if (goodsInfo.getVipLevel() == 1) {
										vip = context
												.getString(R.string.card_vip_level1);
									} else if (goodsInfo.getVipLevel() == 2) {
										vip = context
												.getString(R.string.card_vip_level2);
									} else if (goodsInfo.getVipLevel() == 3) {
										vip = context
												.getString(R.string.card_vip_level3);
									}

									String message = context
											.getString(
													R.string.card_prop_alert1)
											+ vip
											+ context
													.getString(R.string.card_prop_alert2)
											+ vip
											+ context
													.getString(R.string.card_prop_alert3);
									
									// For example, an item at level 2 and a user at level 1 gives
									// 2 > 1, so the upgrade prompt appears instead of a purchase;
									// a user at level 2 or 3 goes straight to buyProp.
									if(goodsInfo.getVipLevel()>vipLevel){//升级
										showPromptDialog(message, context.getString(R.string.buy_vip), context.getString(R.string.negative));
									}else{//购买
										buyProp(goodsInfo);
									}
								} else {
									if (Utils.isFastClick()) {
										return;
									}
								}
								// The prop dialog closes after either choice, except when a
								// fast-click check returns early.
								dialog.cancel();
							}
						}, true);
			}
		});

		ImageView cancel = (ImageView) pic.findViewById(R.id.iv_close);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Shown centred, 226dp wide, with height wrapping its content.
		dialog.showDialogAt(context, pic, 1f, Gravity.CENTER,
				DensityUtils.dip2px(context, 226), ViewGroup.LayoutParams.WRAP_CONTENT,
				R.style.anim_sclae_inout_style);
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the adapter; it is handed to addTask, and replies arrive with the request code in
	 * msg.what and the response map in msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (handler == null) {
				return;
			}
			int what = msg.what;

			// arg1 is forwarded, but onBuyResult reads only the first two arguments.
			onBuyResult(msg.what, msg.obj, msg.arg1);
		}
	};

	/**
	 * Expects args[0] as an Integer request code and args[1] as a HashMap holding the status code
	 * under NetConfig.StatusCodeKey and the message under NetConfig.MessageKey.
	 */
	public void onBuyResult(Object... args) {
		// The flag and the progress indicator are reset before the code is checked, so any reply,
		// whatever its code, unlocks buyProp again.
		requesting = false;
		Utils.dismissProgress(context);
		int what = (Integer) args[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> data = (HashMap<String, Object>) args[1];
		int statusCode = ((Integer) data.get(NetConfig.StatusCodeKey))
				.intValue();
		String message = (String) data.get(NetConfig.MessageKey);

		if (what == 10085) {// 购买道具
			// Status -300 reopens the prompt with get_money_free as its positive label, and
			// showPromptDialog then routes a confirm to ProductNavigator.openProducts.
			if (statusCode == -300) {
				showPromptDialog(message, context.getString(R.string.get_money_free),context.getString(R.string.negative));
			} else {
				// Every other status sends the refresh broadcast and shows the server's message as
				// a toast.
				context.sendBroadcast(new Intent("com.alsania.refresh.stor"));
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public int getCount() {
		// One row per three props: size/3 is integer division, done before Math.ceil, and then one
		// is added; e.g. 7 props gives 7/3 = 2, plus 1, for 3 rows.
		return props == null ? 0 : (int) Math.ceil(props.size() / 3) + 1;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the row position, not a GoodsInfo, so callers must index props themselves.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	// 每行显示三个道具
	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		ViewHolder holder;
		// New rows inflate the three-slot layout and cache its views in a ViewHolder stored as the
		// tag; recycled rows reuse that holder.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.peltera_store_list_item, null);
			holder.layout1 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout1);
			holder.image1 = (ImageView) view
					.findViewById(R.id.iv_store_image1);
			holder.vipBadge1 = (ImageView) view.findViewById(R.id.iv_store_vip1);
			holder.usingBadge1 = (ImageView) view
					.findViewById(R.id.iv_is_using1);
			holder.nameText1 = (TextView) view
					.findViewById(R.id.tv_store_nane_money1);
			holder.moneyText1 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text1);
			holder.durationText1 = (TextView) view
					.findViewById(R.id.tv_store_duration1);

			holder.layout2 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout2);
			holder.image2 = (ImageView) view
					.findViewById(R.id.iv_store_image2);
			holder.vipBadge2 = (ImageView) view.findViewById(R.id.iv_store_vip2);
			holder.usingBadge2 = (ImageView) view
					.findViewById(R.id.iv_is_using2);
			holder.nameText2 = (TextView) view
					.findViewById(R.id.tv_store_nane_money2);
			holder.moneyText2 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text2);
			holder.durationText2 = (TextView) view
					.findViewById(R.id.tv_store_duration2);

			holder.layout3 = (RelativeLayout) view
					.findViewById(R.id.rl_store_item_layout3);
			holder.image3 = (ImageView) view
					.findViewById(R.id.iv_store_image3);
			holder.vipBadge3 = (ImageView) view.findViewById(R.id.iv_store_vip3);
			holder.usingBadge3 = (ImageView) view
					.findViewById(R.id.iv_is_using3);
			holder.nameText3 = (TextView) view
					.findViewById(R.id.tv_store_nane_money3);
			holder.moneyText3 = (TextView) view
					.findViewById(R.id.tv_store_nane_money_text3);
			holder.durationText3 = (TextView) view
					.findViewById(R.id.tv_store_duration3);

			// Each slot gets a third of the screen width, while only the first slot's height is
			// fixed at 130dp.
			holder.layout1.getLayoutParams().width = itemWidth;
			holder.layout1.getLayoutParams().height = DensityUtils.dip2px(context,
					130.0f);
			holder.layout2.getLayoutParams().width = itemWidth;
			holder.layout3.getLayoutParams().width = itemWidth;

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Row arg0 covers props arg0*3 to arg0*3+2; e.g. with 7 props, row 2 shows index 6 in slot
		// 1 and hides slots 2 and 3. Each slot sets every visibility it uses in both branches, so
		// a recycled row keeps nothing from its earlier position.
		if (arg0 * 3 < props.size()) {
			GoodsInfo goodsInfo = props.get(arg0 * 3);

			imageLoader.displayImage(goodsInfo.getImage(),
					holder.image1);
			holder.moneyText1.setText(goodsInfo.getMoney() + "");
			holder.nameText1.setText(goodsInfo.getName());
			holder.durationText1.setText(goodsInfo.getDuration() + "天");
			// A nonzero VIP level shows a badge whose image source comes from propProvider for
			// that level, and level 0 hides it.
			if (goodsInfo.getVipLevel() != 0) {
				holder.vipBadge1.setVisibility(View.VISIBLE);
				imageLoader.displayImage(propProvider.getChatReplay(goodsInfo.getVipLevel(), 0),holder.vipBadge1);
			} else {
				holder.vipBadge1.setVisibility(View.GONE);
			}
			// The in-use badge appears only when usingPropId is nonzero and equals this item's
			// admin pid.
			if (usingPropId != 0 && usingPropId == goodsInfo.getAdminPid()) {
				holder.usingBadge1
						.setBackgroundResource(R.drawable.prop_using);
				holder.usingBadge1.setVisibility(View.VISIBLE);
			} else {
				holder.usingBadge1.setVisibility(View.GONE);
			}
			// A fresh listener on every bind ties the slot to the item now shown there, replacing
			// any listener left from a recycled row.
			holder.layout1.setOnClickListener(new PropClickListener(goodsInfo));
			holder.layout1.setVisibility(View.VISIBLE);
		} else {
			holder.layout1.setVisibility(View.GONE);
		}

		// The second slot follows the same rules for index arg0*3+1.
		if (arg0 * 3 + 1 < props.size()) {
			GoodsInfo goodsInfo = props.get(arg0 * 3 + 1);
			imageLoader.displayImage(goodsInfo.getImage(),
					holder.image2);
			holder.moneyText2.setText(goodsInfo.getMoney() + "");
			holder.nameText2.setText(goodsInfo.getName());
			holder.durationText2.setText(goodsInfo.getDuration() + "天");
			if (goodsInfo.getVipLevel() != 0) {
				holder.vipBadge2.setVisibility(View.VISIBLE);
				imageLoader.displayImage(propProvider.getChatReplay(goodsInfo.getVipLevel(), 0),holder.vipBadge2);
			} else {
				holder.vipBadge2.setVisibility(View.GONE);
			}
			if (usingPropId != 0 && usingPropId == goodsInfo.getAdminPid()) {
				holder.usingBadge2.setBackgroundResource(R.drawable.prop_using);
				holder.usingBadge2.setVisibility(View.VISIBLE);
			} else {
				holder.usingBadge2.setVisibility(View.GONE);
			}

			holder.layout2.setOnClickListener(new PropClickListener(goodsInfo));
			holder.layout2.setVisibility(View.VISIBLE);
		} else {
			holder.layout2.setVisibility(View.GONE);
		}

		// The third slot follows the same rules for index arg0*3+2.
		if (arg0 * 3 + 2 < props.size()) {
			GoodsInfo goodsInfo = props.get(arg0 * 3 + 2);
			imageLoader.displayImage(goodsInfo.getImage(),
					holder.image3);
			holder.moneyText3.setText(goodsInfo.getMoney() + "");
			holder.nameText3.setText(goodsInfo.getName());
			holder.durationText3.setText(goodsInfo.getDuration() + "天");
			if (goodsInfo.getVipLevel() != 0) {
				holder.vipBadge3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(propProvider.getChatReplay(goodsInfo.getVipLevel(), 0),holder.vipBadge3);
			} else {
				holder.vipBadge3.setVisibility(View.GONE);
			}
			if (usingPropId != 0 && usingPropId == goodsInfo.getAdminPid()) {
				holder.usingBadge3.setBackgroundResource(R.drawable.prop_using);
				holder.usingBadge3.setVisibility(View.VISIBLE);
			} else {
				holder.usingBadge3.setVisibility(View.GONE);
			}

			holder.layout3.setOnClickListener(new PropClickListener(goodsInfo));
			holder.layout3.setVisibility(View.VISIBLE);
		} else {
			holder.layout3.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Holds the views of one row, with suffixes 1 to 3 matching the slot indexes arg0*3, arg0*3+1
	 * and arg0*3+2 in getView.
	 */
	private class ViewHolder {
		RelativeLayout layout1;
		ImageView image1;
		ImageView vipBadge1;
		ImageView usingBadge1;
		TextView nameText1;
		TextView moneyText1;
		TextView durationText1;

		RelativeLayout layout2;
		ImageView image2;
		ImageView vipBadge2;
		ImageView usingBadge2;
		TextView nameText2;
		TextView moneyText2;
		TextView durationText2;

		RelativeLayout layout3;
		ImageView image3;
		ImageView vipBadge3;
		ImageView usingBadge3;
		TextView nameText3;
		TextView moneyText3;
		TextView durationText3;
	}

	/**
	 * Keeps the GoodsInfo given at bind time, so a tap opens the dialog for that item.
	 */
	private class PropClickListener implements View.OnClickListener {
		private GoodsInfo prop;

		public PropClickListener(GoodsInfo prop) {
			this.prop = prop;
		}

		@Override
		public void onClick(View v) {
			showPropDialog(prop);
		}

	}
}
