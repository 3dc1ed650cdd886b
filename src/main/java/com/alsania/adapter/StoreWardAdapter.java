/*
 * Shows TitledItem props three to a row and opens a detail dialog when a slot is tapped. getCount
 * and getView share the rule that row p holds props 3p to 3p + 2, and slots past the end are
 * hidden. A prop whose status equals a non-zero selectedId gets the in-use mark during binding.
 * showPropDialog inflates a new layout on every call, logs an analytics click, and fills the
 * dialog from the prop's fields, several of which carry data other than their names suggest. The
 * adapter also owns a Handler that forwards each message to onMessageReceived, which subclasses
 * can override.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.provider.FoxMessageDao;
import com.alsania.show.bean.TitledItem;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.MessageSpans;
import com.alsania.view.PopupDialog;

import java.util.List;

/**
 * 商城道具界面的下边的列表
 * 
 */
public class StoreWardAdapter extends BaseAdapter {
	/**
	 * Shared loader for both the slot pictures and the dialog picture.
	 */
	ImageLoader imageLoader;
	private List<TitledItem> props;
	private int selectedId;// 选中的道具
	private String selectedName;
	private Context context;
	/**
	 * One third of the display width in pixels, fixed at construction; all three slots use it.
	 */
	int itemWidth;
	private FoxMessageDao dataProvider;

	/**
	 * The context must be a BaseActivity, because the constructor casts it to read the screen
	 * width. Each item slot takes one third of that width.
	 */
	public StoreWardAdapter(Context context, List<TitledItem> props) {
		this.context = context;
		this.props = props;
		imageLoader = ImageLoader.getInstance(context);
		Display display = ((BaseActivity) context).getWindowManager().getDefaultDisplay();
		itemWidth = display.getWidth() / 3;
		dataProvider = FoxMessageDao.getInstance();
	}

	/** 显示道具详情 */
	public void showPropDialog(TitledItem prop) {
		// The event is sent on every call, before anything is inflated, with the prop's status
		// reported as propertyId.
		Tracker.getInstance()
				.track(TrackEventBuilder.create().withCategory("Mall").withPage("MallHomePage").withAction("Property")
						.withType(EventType.Click).withParam("type", "ward")
						.withParam("propertyId", prop.getStatus()).getEvent());
		// A fresh dialog is made per call; the close button's anonymous listener captures it,
		// which is why the local is final.
		final PopupDialog dialog = new PopupDialog();
		View layout = View.inflate(context, R.layout.show_store_prop_dialog, null);
		ListView store_prop_list = (ListView) layout.findViewById(R.id.vip_show_prop_descr);
		ImageView iv_ward_prop = (ImageView) layout.findViewById(R.id.imageView_ward_prop);
		// The title decides which icon is used. An exact match on this title gets the gold icon,
		// and every other title gets the silvery one.
		if ("黄金守护".equals(prop.getTitle())) {
			iv_ward_prop.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_store_ward_gold));
		} else {
			iv_ward_prop.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_store_ward_silvery));
		}
		// Negative margins make the icon overlap the content above and below it.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_ward_prop.getLayoutParams();
		layoutParams.topMargin = DensityUtils.dpToPx(context, -55);
		layoutParams.bottomMargin = DensityUtils.dpToPx(context, -50);
		ImageView prop_pic_iv = (ImageView) layout.findViewById(R.id.iv_show_prop_pic);
		// Only the width is forced to 59 dp; FIT_XY then stretches the picture to whatever height
		// the layout gives it.
		prop_pic_iv.getLayoutParams().width = DensityUtils.dpToPx(context, 59);
		prop_pic_iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// The subtitle field carries the picture's URL here and in the list rows.
		imageLoader.displayImage(prop.getSubtitle(), prop_pic_iv);
		TextView prop_tv = (TextView) layout.findViewById(R.id.tv_content);
		prop_tv.setText(prop.getTitle());
		TextView prop_gold = (TextView) layout.findViewById(R.id.tv_show_prop_gold);
		TextView prop_discount = (TextView) layout.findViewById(R.id.tv_show_prop_renewals);
		TextView product_descr = (TextView) layout.findViewById(R.id.show_prop_descr);
		// The description is shown as one text taken from the link URL field, and the list of
		// lines in the same layout is hidden.
		product_descr.setVisibility(View.VISIBLE);
		store_prop_list.setVisibility(View.GONE);
		product_descr.setText(prop.getLinkUrl());
		ScrollView product_decrip_sv = (ScrollView) layout.findViewById(R.id.sv_show_prop);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) product_decrip_sv.getLayoutParams();
		// The scroll area is fixed at 200 dp high, with 25 dp side margins and 8 dp top and bottom
		// margins; setLayoutParams applies the changed params.
		params.height = DensityUtils.dpToPx(context, 200);
		params.setMargins(DensityUtils.dpToPx(context, 25), DensityUtils.dpToPx(context, 8), DensityUtils.dpToPx(context, 25),
				DensityUtils.dpToPx(context, 8));
		product_decrip_sv.setLayoutParams(params);
		Button bt_buy = (Button) layout.findViewById(R.id.bt_buy);
		// The buy button is always hidden, so the dialog only displays details.
		bt_buy.setVisibility(View.GONE);
		// 设置原价
		prop_gold.setText(prop.getCount() + "红钻");
		// count fills the original price view and total fills the renewal view, both with the same
		// 红钻 suffix.
		prop_discount.setText(prop.getTotal() + "红钻");
		// 设置有效期时间
		TextView tv_propDuration = (TextView) layout.findViewById(R.id.tv_show_prop_duration);
		// The icon URL field holds the validity length in days. It is shown in three colours:
		// label, number, then the unit.
		SpannableString proDuStr = MessageSpans.createThreeColorText("有效期: ", Color.parseColor("#616161"),
				prop.getIconUrl() + "", Color.parseColor("#ff7747"), "天", Color.parseColor("#616161"));
		tv_propDuration.setText(proDuStr);
		// 关闭对话框
		layout.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// 弹出对话框
		dialog.showDialogAt(context, layout, 1.0f, Gravity.CENTER, DensityUtils.dpToPx(context, 264 - 38), -2,
				R.style.anim_sclae_inout_style);
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that constructs the adapter, which
	 * must have a Looper.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Guards against running the handler after the field has been cleared.
			if (messageHandler == null) {
				return;
			}
			// The switch has only a default branch, so every what value reaches onMessageReceived,
			// with what, obj and arg1 in that order.
			switch (msg.what) {
			default:
				onMessageReceived(msg.what, msg.obj, msg.arg1);
				break;
			}
		}
	};

	/**
	 * 处理 Handler 收到的消息，默认不做处理
	 */
	public void onMessageReceived(Object... args) {

	}

	@Override
	public int getCount() {
		// props.size() / 3 is integer division, so Math.ceil has nothing to round up and the extra
		// row comes from the +1. For 7 props that gives 3 rows. For 6 props it gives 3 rows, and
		// the last one has all three slots hidden. An empty list still gives 1 row.
		return props == null ? 0 : (int) Math.ceil(props.size() / 3) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not a prop.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// A recycled row keeps the sizes and params set below, so they are applied once per row
		// view.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = View.inflate(context, R.layout.peltera_store_list_item, null);
			holder.storeBg = (LinearLayout) convertView.findViewById(R.id.store_bg);

			// 商品1
			holder.itemLayout1 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout1);
			holder.propImage1 = (ImageView) convertView.findViewById(R.id.iv_store_image1);
			// This one params object is shared by all three images, so all three get the same 55
			// dp size and margins.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.propImage1.getLayoutParams();
			params.width = DensityUtils.dpToPx(context, 55);
			params.height = DensityUtils.dpToPx(context, 55);
			// This gives 20 dp above each image and 65 dp below it.
			params.setMargins(0, DensityUtils.dpToPx(context, 20), 0, DensityUtils.dpToPx(context, 65));
			holder.propImage1.setLayoutParams(params);
			holder.vipIcon1 = (ImageView) convertView.findViewById(R.id.iv_store_vip1);
			holder.usingIcon1 = (ImageView) convertView.findViewById(R.id.iv_is_using1);
			holder.nameText1 = (TextView) convertView.findViewById(R.id.tv_store_nane_money1);
			holder.priceText1 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text1);
			holder.durationText1 = (TextView) convertView.findViewById(R.id.tv_store_duration1);
			// 商品2
			holder.itemLayout2 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout2);
			holder.propImage2 = (ImageView) convertView.findViewById(R.id.iv_store_image2);
			holder.propImage2.setLayoutParams(params);
			holder.vipIcon2 = (ImageView) convertView.findViewById(R.id.iv_store_vip2);
			holder.usingIcon2 = (ImageView) convertView.findViewById(R.id.iv_is_using2);
			holder.nameText2 = (TextView) convertView.findViewById(R.id.tv_store_nane_money2);
			holder.priceText2 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text2);
			holder.durationText2 = (TextView) convertView.findViewById(R.id.tv_store_duration2);
			// 商品3
			holder.itemLayout3 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout3);
			holder.propImage3 = (ImageView) convertView.findViewById(R.id.iv_store_image3);
			holder.propImage3.setLayoutParams(params);
			holder.vipIcon3 = (ImageView) convertView.findViewById(R.id.iv_store_vip3);
			holder.usingIcon3 = (ImageView) convertView.findViewById(R.id.iv_is_using3);
			holder.nameText3 = (TextView) convertView.findViewById(R.id.tv_store_nane_money3);
			holder.priceText3 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text3);
			holder.durationText3 = (TextView) convertView.findViewById(R.id.tv_store_duration3);

			// 设置宽度
			holder.itemLayout1.getLayoutParams().width = itemWidth;
			// Only the first slot gets a fixed 140 dp height; the other two keep the height from
			// the layout file.
			holder.itemLayout1.getLayoutParams().height = DensityUtils.dpToPx(context, 140);
			holder.itemLayout2.getLayoutParams().width = itemWidth;
			holder.itemLayout3.getLayoutParams().width = itemWidth;
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		if (position != 0) {
			int rowCount = props.size() / 3;
		}
		// 商品1信息设置
		int size = position * 3;
		// Each slot is shown only when its index is inside the list. For example, with 7 props,
		// row 2 shows prop 6 in slot 1 and hides slots 2 and 3.
		if (size < props.size()) {
			final TitledItem item = props.get(size);
			imageLoader.displayImage(item.getSubtitle(), holder.propImage1);
			holder.priceText1.setText(item.getCount() + "");
			// The icon URL value is followed by the 天 suffix with no space.
			holder.durationText1.setText(item.getIconUrl() + "天");
			holder.nameText1.setText(item.getTitle());
			// A selectedId of 0 means nothing is selected, so no slot shows the in-use mark. When
			// a match is found, that prop's title is stored in selectedName as a side effect of
			// binding.
			if (selectedId != 0 && selectedId == (item.getStatus())) {
				// The background drawable is set whenever the mark is shown; the other branch only
				// hides the view.
				holder.usingIcon1.setBackgroundResource(R.drawable.prop_using);
				holder.usingIcon1.setVisibility(View.VISIBLE);
				selectedName = item.getTitle();
			} else {
				holder.usingIcon1.setVisibility(View.GONE);
			}
			// A new listener is attached on every bind, so a recycled row always opens the prop it
			// currently shows.
			holder.itemLayout1.setOnClickListener(new PropClickListener(item));
			holder.itemLayout1.setVisibility(View.VISIBLE);
		} else {
			holder.itemLayout1.setVisibility(View.GONE);
		}
		// 商品2信息设置
		if (size + 1 < props.size()) {
			TitledItem item = props.get(size + 1);
			imageLoader.displayImage(item.getSubtitle(), holder.propImage2);
			holder.priceText2.setText(item.getCount() + "");
			holder.durationText2.setText(item.getIconUrl() + "天");
			holder.nameText2.setText(item.getTitle());
			if (selectedId != 0 && selectedId == item.getStatus()) {
				holder.usingIcon2.setBackgroundResource(R.drawable.prop_using);
				holder.usingIcon2.setVisibility(View.VISIBLE);
				selectedName = item.getTitle();
			} else {
				holder.usingIcon2.setVisibility(View.GONE);
			}
			holder.itemLayout2.setOnClickListener(new PropClickListener(item));
			holder.itemLayout2.setVisibility(View.VISIBLE);
		} else {
			holder.itemLayout2.setVisibility(View.GONE);
		}
		// 商品3信息设置
		if (size + 2 < props.size()) {
			TitledItem item = props.get(size + 2);
			imageLoader.displayImage(item.getSubtitle(), holder.propImage3);
			holder.priceText3.setText(item.getCount() + "");
			holder.durationText3.setText(item.getIconUrl() + "天");
			holder.nameText3.setText(item.getTitle());
			if (selectedId != 0 && selectedId == item.getStatus()) {
				holder.usingIcon3.setBackgroundResource(R.drawable.prop_using);
				holder.usingIcon3.setVisibility(View.VISIBLE);
				selectedName = item.getTitle();
			} else {
				holder.usingIcon3.setVisibility(View.GONE);
			}
			holder.itemLayout3.setOnClickListener(new PropClickListener(item));
			holder.itemLayout3.setVisibility(View.VISIBLE);
		} else {
			holder.itemLayout3.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Views of one row, looked up once at inflation and kept in the row's tag for reuse.
	 */
	private class ItemHolder {
		LinearLayout storeBg;
		// 商品1
		RelativeLayout itemLayout1;
		ImageView propImage1;
		ImageView vipIcon1;// 商品1的VIP标志
		ImageView usingIcon1;// 商品1是否使用的标志
		TextView nameText1;// 商品1的名字
		TextView priceText1;// 商品1的费用
		TextView durationText1;// 商品1的期限
		// 商品2
		RelativeLayout itemLayout2;
		ImageView propImage2;
		ImageView vipIcon2;// 商品2的VIP标志
		ImageView usingIcon2;// 商品2是否使用的标志
		TextView nameText2;// 商品2的名字
		TextView priceText2;// 商品2的费用
		TextView durationText2;// 商品2的期限
		// 商品3
		RelativeLayout itemLayout3;
		ImageView propImage3;
		ImageView vipIcon3;// 商品3的VIP标志
		ImageView usingIcon3;// 商品3是否使用的标志
		TextView nameText3;// 商品3的名字
		TextView priceText3;// 商品3的费用
		TextView durationText3;// 商品3的期限
	}

	/**
	 * Keeps the prop from the slot's latest bind; a tap only opens that prop's dialog and leaves
	 * selectedId unchanged.
	 */
	private class PropClickListener implements View.OnClickListener {
		private TitledItem prop;

		public PropClickListener(TitledItem prop) {
			this.prop = prop;
		}

		@Override
		public void onClick(View v) {
			int currentId = selectedId;
			showPropDialog(prop);
		}
	}
}
