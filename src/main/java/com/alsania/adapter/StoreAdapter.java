/*
 * Shows a list of GoodsInfo as rows of three cells, each cell bound from props at index position*3
 * plus 0, 1 or 2, and hidden when that index is past the end. Tapping a cell either opens
 * showPropDialog or starts a detail activity, depending on selectedPropId and the item's category.
 * From the dialog, one path confirms and sends task 10085 whose result comes back through
 * taskHandler into onTaskResult; the other sends task 10084 whose result goes to the Handler
 * passed to the constructor. selectedPropId, set through setData, is shared by cell binding, the
 * click listener and the dialog, and the requesting flag keeps a second 10085 request from
 * starting before the first returns.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.GoodsInfo;
import com.alsania.domain.UserInfo;
import com.alsania.net.NetConfig;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoginNotifyPropDetialActivity;
import com.alsania.ui.VIPActivity;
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

/**
 * 商场列表adapter
 */
public class StoreAdapter extends BaseAdapter {
	/**
	 * Must be a BaseActivity: the constructor, renewProp and buyProp all cast it.
	 */
	private Context context;
	private List<GoodsInfo> props;
	/**
	 * -1 makes every cell open the dialog and gives the dialog its price and confirmation path;
	 * any other non-zero value marks the cell whose adminPid equals it as in use; 0 matches no
	 * cell.
	 */
	private int selectedPropId;
	/**
	 * Holds the name of the matching in-use prop seen while binding; if several cells match, the
	 * one bound last wins.
	 */
	private String selectedPropName;
	/**
	 * Receives the result of the 10084 request; 10085 results go to taskHandler instead.
	 */
	private Handler callback;
	/**
	 * A third of the screen width, applied to every cell when a row is inflated.
	 */
	int columnWidth;
	ImageLoader imageLoader;
	private FoxMessageDao propProvider;
	private int propType;

	/**
	 * Holds the views of one three-cell row; suffix 1, 2 or 3 is the cell for props index
	 * position*3 plus 0, 1 or 2.
	 */
	private class ItemViewHolder {
		// StoreItem 1
		LinearLayout storeBg;
		RelativeLayout itemLayout1;
		ImageView image1;
		ImageView vip1;
		ImageView using1;

		TextView nameMoney1;
		TextView moneyText1;
		RelativeLayout buyLayout1;
		LinearLayout renewalLayout1;
		// StoreItem 2
		RelativeLayout itemLayout2;
		ImageView image2;
		ImageView vip2;
		ImageView using2;

		TextView nameMoney2;
		TextView moneyText2;
		RelativeLayout buyLayout2;
		LinearLayout renewalLayout2;
		// StoreItem 3
		RelativeLayout itemLayout3;
		ImageView image3;
		ImageView vip3;
		ImageView using3;

		TextView nameMoney3;
		TextView moneyText3;
		RelativeLayout buyLayout3;
		LinearLayout renewalLayout3;
	}

	// 商品列表构造函数
	public StoreAdapter(Context context, List<GoodsInfo> props, Handler callback) {
		this.context = context;
		this.props = props;
		this.callback = callback;
		imageLoader = ImageLoader.getInstance(context);
		// Read once at construction; e.g. a 1080 px wide display gives 360 px per cell.
		columnWidth = ((BaseActivity) context).getWindowManager()
				.getDefaultDisplay().getWidth() / 3;
		this.propProvider = FoxMessageDao.getInstance();
	}

	// 每行显示三个道具
	@Override
	public int getCount() {
		// Integer division runs before ceil, so e.g. 7 props give 7/3 = 2, then plus 1, which is 3
		// rows; a null list gives 0.
		return props == null ? 0 : (int) (Math
				.ceil(props.size() / 3) + 1);
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the row position itself, not a GoodsInfo.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder = null;
		View rowView = null;
		// Views are inflated and looked up only for a new row; a reused row takes its holder from
		// the tag, so each cell below must set every view state again.
		if (convertView == null) {
			holder = new ItemViewHolder();
			rowView = View.inflate(context, R.layout.store_list_mine_item, null);
			holder.storeBg = (LinearLayout) rowView.findViewById(R.id.store_bg);
			// Item1
			holder.itemLayout1 = (RelativeLayout) rowView
					.findViewById(R.id.rl_store_item_layout1);
			holder.image1 = (ImageView) rowView
					.findViewById(R.id.iv_store_image1);
			holder.vip1 = (ImageView) rowView.findViewById(R.id.iv_store_vip1);
			holder.using1 = (ImageView) rowView.findViewById(R.id.iv_is_using1);
			holder.nameMoney1 = (TextView) rowView
					.findViewById(R.id.tv_store_nane_money1);
			holder.moneyText1 = (TextView) rowView
					.findViewById(R.id.tv_store_nane_money_text1);
			holder.buyLayout1 = (RelativeLayout) rowView
					.findViewById(R.id.rl_prop_buy1);
			holder.renewalLayout1 = (LinearLayout) rowView
					.findViewById(R.id.ll_prop_renewal1);
			// Item2
			holder.itemLayout2 = (RelativeLayout) rowView
					.findViewById(R.id.rl_store_item_layout2);
			holder.image2 = (ImageView) rowView
					.findViewById(R.id.iv_store_image2);
			holder.vip2 = (ImageView) rowView.findViewById(R.id.iv_store_vip2);
			holder.using2 = (ImageView) rowView.findViewById(R.id.iv_is_using2);
			holder.nameMoney2 = (TextView) rowView
					.findViewById(R.id.tv_store_nane_money2);
			holder.moneyText2 = (TextView) rowView
					.findViewById(R.id.tv_store_nane_money_text2);
			holder.buyLayout2 = (RelativeLayout) rowView
					.findViewById(R.id.rl_prop_buy2);
			holder.renewalLayout2 = (LinearLayout) rowView
					.findViewById(R.id.ll_prop_renewal2);
			// Item3
			holder.itemLayout3 = (RelativeLayout) rowView
					.findViewById(R.id.rl_store_item_layout3);
			holder.image3 = (ImageView) rowView
					.findViewById(R.id.iv_store_image3);
			holder.vip3 = (ImageView) rowView.findViewById(R.id.iv_store_vip3);
			holder.using3 = (ImageView) rowView.findViewById(R.id.iv_is_using3);
			holder.nameMoney3 = (TextView) rowView
					.findViewById(R.id.tv_store_nane_money3);
			holder.moneyText3 = (TextView) rowView
					.findViewById(R.id.tv_store_nane_money_text3);
			holder.buyLayout3 = (RelativeLayout) rowView
					.findViewById(R.id.rl_prop_buy3);
			holder.renewalLayout3 = (LinearLayout) rowView
					.findViewById(R.id.ll_prop_renewal3);
			// All three cells get the column width, but only the first cell is given a fixed 100
			// dp height.
			holder.itemLayout1.getLayoutParams().width = columnWidth;
			holder.itemLayout1.getLayoutParams().height = DensityUtils.dip2px(context, 100);
			holder.itemLayout2.getLayoutParams().width = columnWidth;
			holder.itemLayout3.getLayoutParams().width = columnWidth;

			rowView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
			rowView = convertView;
		}
		// Index of the row's first prop; e.g. position 2 covers props 6, 7 and 8, and any of them
		// past the end of the list hides its cell.
		int m = position * 3;
		if (m < props.size()) {
			GoodsInfo chatroomProp = props.get(m);
			imageLoader.displayImage(chatroomProp.getImage(), holder.image1);
			// Categories 1 and 2 show the owned count between two unit strings; every other
			// category shows the validity value followed by its unit.
			if (chatroomProp.getCategory() == 1
					|| chatroomProp.getCategory() == 2) {
				holder.moneyText1
						.setText(context.getResources().getString(
								R.string.store_prop_number)
								+ chatroomProp.getOwnNum()
								+ context.getResources().getString(
										R.string.store_prop_number_unit));
			} else {
				holder.moneyText1
						.setText(context.getResources().getString(
								R.string.store_prop_time)
								+ chatroomProp.getValid()
								+ chatroomProp.getUnit());
			}
			holder.nameMoney1.setText(chatroomProp.getName());
			// A non-zero VIP level shows a badge whose image URL comes from
			// propProvider.getChatReplay(level, 0); level 0 hides it.
			if (chatroomProp.getVipLevel() != 0) {
				holder.vip1.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						propProvider.getChatReplay(
								chatroomProp.getVipLevel(), 0), holder.vip1);
			} else {
				holder.vip1.setVisibility(View.GONE);
			}
			// selectedPropId 0 never marks a cell as in use, even when a prop's adminPid is 0.
			if (selectedPropId != 0
					&& selectedPropId == chatroomProp.getAdminPid()) {
				holder.using1.setBackgroundResource(R.drawable.prop_using);
				holder.using1.setVisibility(View.VISIBLE);
				selectedPropName = chatroomProp.getName();
			} else {
				holder.using1.setVisibility(View.GONE);
			}
			// The listener is replaced on each bind so a reused cell always acts on the prop it
			// now shows.
			holder.itemLayout1.setOnClickListener(new PropClickListener(
					chatroomProp));
			holder.itemLayout1.setVisibility(View.VISIBLE);
		} else {
			holder.itemLayout1.setVisibility(View.GONE);
		}
		// Second cell, bound from index m + 1 by the same rules as the first.
		if (m + 1 < props.size()) {
			GoodsInfo chatroomProp = props.get(m + 1);
			imageLoader.displayImage(chatroomProp.getImage(), holder.image2);
			if (chatroomProp.getCategory() == 1
					|| chatroomProp.getCategory() == 2) {
				holder.moneyText2
						.setText(context.getResources().getString(
								R.string.store_prop_number)
								+ chatroomProp.getOwnNum()
								+ context.getResources().getString(
										R.string.store_prop_number_unit));
			} else {
				holder.moneyText2
						.setText(context.getResources().getString(
								R.string.store_prop_time)
								+ chatroomProp.getValid()
								+ chatroomProp.getUnit());
			}
			holder.nameMoney2.setText(chatroomProp.getName());
			if (chatroomProp.getVipLevel() != 0) {
				holder.vip2.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						propProvider.getChatReplay(
								chatroomProp.getVipLevel(), 0), holder.vip2);
			} else {
				holder.vip2.setVisibility(View.GONE);
			}
			if (selectedPropId != 0
					&& selectedPropId == chatroomProp.getAdminPid()) {
				holder.using2.setBackgroundResource(R.drawable.prop_using);
				holder.using2.setVisibility(View.VISIBLE);
				selectedPropName = chatroomProp.getName();
			} else {
				holder.using2.setVisibility(View.GONE);
			}
			holder.itemLayout2.setOnClickListener(new PropClickListener(
					chatroomProp));
			holder.itemLayout2.setVisibility(View.VISIBLE);
		} else {
			holder.itemLayout2.setVisibility(View.GONE);
		}
		// Third cell, bound from index m + 2 by the same rules as the first.
		if (m + 2 < props.size()) {
			GoodsInfo chatroomProp = props.get(m + 2);
			imageLoader.displayImage(chatroomProp.getImage(), holder.image3);
			if (chatroomProp.getCategory() == 1
					|| chatroomProp.getCategory() == 2) {
				holder.moneyText3
						.setText(context.getResources().getString(
								R.string.store_prop_number)
								+ chatroomProp.getOwnNum()
								+ context.getResources().getString(
										R.string.store_prop_number_unit));
			} else {
				holder.moneyText3
						.setText(context.getResources().getString(
								R.string.store_prop_time)
								+ chatroomProp.getValid()
								+ chatroomProp.getUnit());
			}
			holder.nameMoney3.setText(chatroomProp.getName());
			if (chatroomProp.getVipLevel() != 0) {
				holder.vip3.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						propProvider.getChatReplay(
								chatroomProp.getVipLevel(), 0), holder.vip3);
			} else {
				holder.vip3.setVisibility(View.GONE);
			}
			if (selectedPropId != 0
					&& selectedPropId == chatroomProp.getAdminPid()) {
				holder.using3.setBackgroundResource(R.drawable.prop_using);
				holder.using3.setVisibility(View.VISIBLE);
				selectedPropName = chatroomProp.getName();
			} else {
				holder.using3.setVisibility(View.GONE);
			}
			holder.itemLayout3.setOnClickListener(new PropClickListener(
					chatroomProp));
			holder.itemLayout3.setVisibility(View.VISIBLE);
		} else {
			holder.itemLayout3.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Shows a two-button dialog; on confirm, a button text equal to the get_money_free string
	 * opens the product list, and any other text opens VIPActivity.
	 */
	private void showBuyConfirm(String info, final String buttonText, String close) {
		UserActionListener listener = new UserActionListener() {
			
			@Override
			public void userAction(boolean confirmed) {
				if(confirmed) {
					if(context.getString(R.string.get_money_free).equals(buttonText)) {
						ProductNavigator.openProducts(context);
					} else {
						Intent intent = new Intent(context, VIPActivity.class);
						context.startActivity(intent);
					}
				}
			}
		};
		
		Utils.showCustomDialog(context, null, info, close, context.getResources()
				.getColor(R.color.custom_dialog_negative), buttonText, context
				.getResources().getColor(R.color.custom_dialog_positive),
				listener, true);
	}
	
	/**
	 * Set by renewProp and cleared only in onTaskResult, so at most one 10085 request runs at a
	 * time; buyProp does not check it.
	 */
	private boolean requesting = false;
	/**
	 * Silently returns while a 10085 request is pending; otherwise sends task 10085 with
	 * admin_pid, uid and fuid (both the stored user's id) and used = 1, and its result returns via
	 * taskHandler.
	 */
	private void renewProp(GoodsInfo chatroomProp) {
		if(requesting)
			return ;
		
		requesting = true;
		UserInfo userInfo = PreferenceUtils.loadUser(context);
		int uid = userInfo.getUserId();
		int fuid = userInfo.getUserId();
		HashMap<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("admin_pid", chatroomProp.getAdminPid());
		paramMap.put("uid", uid);
		paramMap.put("fuid", fuid);
		paramMap.put("used", 1);
		ServiceRequest serviceRequest = new ServiceRequest(
				10085, paramMap);
		((BaseActivity) context).addTask(serviceRequest, context, taskHandler);
		Utils.showProgress(context);
	}

	/**
	 * Sends task 10084 with the same admin_pid, uid and fuid but no used flag; the result goes to
	 * the constructor's callback Handler.
	 */
	private void buyProp(GoodsInfo chatroomProp) {
		UserInfo userInfo = PreferenceUtils.loadUser(context);
		int uid = userInfo.getUserId();
		int fuid = userInfo.getUserId();
		HashMap<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("admin_pid", chatroomProp.getAdminPid());
		paramMap.put("uid", uid);
		paramMap.put("fuid", fuid);
		ServiceRequest serviceRequest = new ServiceRequest(
				10084, paramMap);
		((BaseActivity) context).addTask(serviceRequest, context, callback);
		Utils.showProgress(context);
	}
	/**
	 * 商城道具对话框
	 * 
	 * @param goodsInfo
	 */
	public void showPropDialog(final GoodsInfo goodsInfo) {
		// Builds a 226 dp wide dialog that shows the prop's image, name and description, and whose
		// button behaves by selectedPropId.
		final DialogWrapper dialog = new DialogWrapper();
		View contentView = View.inflate(context, R.layout.show_store_prop_dialog, null);
		ImageView pic = (ImageView) contentView
				.findViewById(R.id.iv_show_prop_pic);
		imageLoader.displayImage(goodsInfo.getImage(), pic);
		
		((TextView) contentView.findViewById(R.id.tv_content))
				.setText(goodsInfo.getName());
		TextView gold = (TextView) contentView
				.findViewById(R.id.tv_show_prop_gold);
		TextView renewals = (TextView) contentView
				.findViewById(R.id.tv_show_prop_renewals);
		TextView duration = (TextView) contentView
				.findViewById(R.id.tv_show_prop_duration);
		duration.setText(MessageSpans.createThreeColorText("剩余时间: ", Color
				.parseColor("#616161"), goodsInfo.getValid() + "",
				Color.parseColor("#fa4664"), "天", Color.parseColor("#616161")));
		duration.setVisibility(View.GONE);
		((TextView) contentView.findViewById(R.id.show_prop_descr))
				.setText(goodsInfo.getDescr());
		Button buttonBuy = (Button) contentView.findViewById(R.id.bt_buy);
		// With -1 the renewal section is hidden and the price in 红钻 is shown; otherwise the buy
		// section is hidden, the button reads "使用" and stays visible only for category 4.
		if (selectedPropId == -1) {
			contentView.findViewById(R.id.ll_prop_renewal).setVisibility(
					View.GONE);
			// 购买只需要显示道具价格
			gold.setText(goodsInfo.getMoney() + "红钻");
		} else {
			contentView.findViewById(R.id.ll_buy).setVisibility(View.GONE);
			buttonBuy.setText("使用");
			if (goodsInfo.getCategory() != 4) {
				buttonBuy.setVisibility(View.GONE);
			}
		}
		buttonBuy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Ignores repeated taps in quick succession, here and again inside the
				// confirmation callback.
				if(Utils.isFastClick())
					return ;

				if (selectedPropId == -1) {
					Utils.showCustomDialog(context, null, context.getString(R.string.buy_prop_prompt), 
							context.getString(R.string.negative),
							context.getResources().getColor(R.color.custom_dialog_negative),
							context.getString(R.string.positive),
							context.getResources().getColor(R.color.custom_dialog_positive),
							new UserActionListener() {
								@Override
								public void userAction(boolean confirmed) {
									if (confirmed) {
										if(Utils.isFastClick())
											return ;

										// The label comes from the prop's VIP level 1, 2 or 3, and
										// the prop's level is compared with the user's stored VIP
										// level.
										int vip = UserLoginPrefs.getInstance().getVip();
										String des = null;
										if(goodsInfo.getVipLevel() == 1)
											des = context.getString(R.string.card_vip_level1);
										else if(goodsInfo.getVipLevel() == 2)
											des = context.getString(R.string.card_vip_level2);
										else if(goodsInfo.getVipLevel() == 3)
											des = context.getString(R.string.card_vip_level3);
										String str = context.getString(R.string.card_prop_alert1) + des + 
												context.getString(R.string.card_prop_alert2) + des +
												context.getString(R.string.card_prop_alert3);
										// E.g. a level 2 prop with user VIP 1 leads to the buy-VIP
										// prompt, while user VIP 2 or higher sends renewProp.
										if (goodsInfo.getVipLevel() > vip) {
											showBuyConfirm(str, context.getString(R.string.buy_vip), context.getString(R.string.negative));
										} else {
											renewProp(goodsInfo);
										}
									} else {
										if(Utils.isFastClick())
											return ;
									}
									// Closes the prop dialog after either answer, unless a
									// fast-click check returned first.
									dialog.cancel();
								}
							}, true);
				} else {
					// For any selectedPropId other than -1 the button sends task 10084 and closes
					// the dialog at once, with no confirmation.
					buyProp(goodsInfo);
					dialog.cancel();
				}
			}
		});

		contentView.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.showDialogAt(
				context,
				contentView,
				1,
				Gravity.CENTER,
				DensityUtils.dip2px(context, 226),
				WindowManager.LayoutParams.WRAP_CONTENT,
				R.style.anim_sclae_inout_style);
	}

	/**
	 * Keeps the given list reference as is, so later changes to that list show up on the next
	 * redraw; propType is only stored.
	 */
	public void setData(List<GoodsInfo> props, int selectedPropId,
			int propType) {
		this.props = props;
		this.selectedPropId = selectedPropId;
		this.propType = propType;
		notifyDataSetChanged();
	}

	/**
	 * Captures the prop bound to a cell at bind time.
	 */
	private class PropClickListener implements OnClickListener {
		private GoodsInfo goodsInfo;

		public PropClickListener(GoodsInfo goodsInfo) {
			this.goodsInfo = goodsInfo;
		}

		@Override
		public void onClick(View v) {
			// && binds tighter than ||: with selectedPropId 5, category 1 starts the detail
			// activity while category 3 opens the dialog; with -1 every category opens the dialog.
			if (selectedPropId == -1
					|| goodsInfo.getCategory() != 1
					&& goodsInfo.getCategory() != 2) {
				showPropDialog(goodsInfo);
			} else {
				Intent intent = new Intent(context.getApplicationContext(),
						LoginNotifyPropDetialActivity.class);
				// The detail activity receives the prop's adminPid and its category under "type".
				intent.putExtra("admin_pid", goodsInfo.getAdminPid());
				intent.putExtra("type", goodsInfo.getCategory());
				context.startActivity(intent);
			}
		}
	};
	
	/**
	 * Turns a task Message into onTaskResult's arguments: what as task id, obj as result map, arg1
	 * as a third value that onTaskResult does not read.
	 */
	private Handler taskHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(taskHandler == null)
				return ;

			onTaskResult(Integer.valueOf(msg.what), msg.obj, Integer.valueOf(msg.arg1));
		}
	};

	/**
	 * Clears requesting and hides progress for every call before checking the task id; values[1]
	 * must be a HashMap with an Integer status under StatusCodeKey and a String under MessageKey.
	 */
	public void onTaskResult(Object... values) {
		requesting = false;
		Utils.hideProgress(context);
		int taskId = ((Integer) values[0]).intValue();

		HashMap dataMap = (HashMap) values[1];
		int statusCode = (Integer) dataMap
				.get(NetConfig.StatusCodeKey);

		String reason = (String) dataMap
				.get(NetConfig.MessageKey);

		// Only task 10085 is handled: status -300 opens the confirmation whose button text leads
		// to the product list, and any other status broadcasts "com.alsania.refresh.stor" and
		// toasts the returned message.
		if (taskId == 10085) {
			if (statusCode == -300) {
				showBuyConfirm(reason, context.getString(R.string.get_money_free), context.getString(R.string.negative));
			} else {
				context.sendBroadcast(new Intent(
						"com.alsania.refresh.stor"));
				Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
