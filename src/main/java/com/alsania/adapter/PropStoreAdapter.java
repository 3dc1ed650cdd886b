/*
 * Lays out VIP products in a store grid of three cells per row and opens a purchase dialog for the
 * cell that is tapped. getView reads the first three VipInfo entries, each expected to carry
 * exactly two products, and binds them to fixed cells. Each cell gets a PropClickListener holding
 * the entry and a product index of 0 or 1. A tap reports an analytics click and calls
 * showPropDialog, whose buy button asks for confirmation and then calls purchaseProperty. That
 * method queues a server request and shows a progress dialog; the supplied Handler, when not null,
 * is passed along with the request.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.analytics.EventType;
import com.alsania.analytics.Tracker;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.config.ArmyDialogs;
import com.alsania.domain.VipInfo;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ImageDisplayListener;
import com.alsania.utils.MessageSpans;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropStoreAdapter extends BaseAdapter {
	/**
	 * Each entry's getProducts() supplies its priced options; the constructor stores this list
	 * reference rather than a copy.
	 */
	private List<VipInfo> items;// 商品集合
	private Context context = null;
	private ImageLoader imageLoader;
	/**
	 * One third of the screen width in pixels, computed once in the constructor, so three cells
	 * fill a row; for example, a 1080px display gives 360.
	 */
	private int columnWidth = 0;
	/**
	 * May be null, in which case purchaseProperty calls the addTask overload that takes no
	 * handler.
	 */
	private Handler handler;// 购买道具的handler

	/**
	 * Takes a BaseActivity because the constructor needs getWindowManager(), and purchaseProperty
	 * later casts context back to BaseActivity to queue requests.
	 */
	public PropStoreAdapter(BaseActivity context, List<VipInfo> items, Handler handler) {
		this.context = context;
		this.items = items;
		this.handler = handler;
		imageLoader = ImageLoader.getInstance(context);
		columnWidth = context.getWindowManager().getDefaultDisplay().getWidth() / 3;
	}

	/**
	 * Adds up the product counts of all entries and skips entries whose product list is null; for
	 * example, entries with 2, 2 and null products give 4.
	 */
	private int countItems(List<VipInfo> items) {//实际需要展示的商品的数量
		int n = 0;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getProducts() != null)
				n += items.get(i).getProducts().size();
		}
		return n;
	}

	@Override
	public int getCount() {
		// Returns 0 when the list is null; otherwise the row count comes from the total product
		// count divided by the three cells per row, so 6 products give 2 rows.
		return (int) (items == null ? 0 : Math.ceil((countItems(items) / 3)));
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a VipInfo; getView does not use getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view;
		// Inflates and looks up the child views only when there is no recycled row, caches them in
		// a ViewHolder stored as the view's tag, and reads that tag back for recycled rows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.peltera_store_list_item, null); // 布局文件id
			viewHolder.layoutItem1 = (RelativeLayout) view.findViewById(R.id.rl_store_item_layout1);
			viewHolder.image1 = (ImageView) view.findViewById(R.id.iv_store_image1);
			viewHolder.duration1 = (TextView) view.findViewById(R.id.tv_store_duration1);
			viewHolder.price1 = (TextView) view.findViewById(R.id.tv_store_nane_money1);
			viewHolder.priceText1 = (TextView) view.findViewById(R.id.tv_store_nane_money_text1);
			viewHolder.layoutItem2 = (RelativeLayout) view.findViewById(R.id.rl_store_item_layout2);
			viewHolder.image2 = (ImageView) view.findViewById(R.id.iv_store_image2);
			viewHolder.duration2 = (TextView) view.findViewById(R.id.tv_store_duration2);
			viewHolder.price2 = (TextView) view.findViewById(R.id.tv_store_nane_money2);
			viewHolder.priceText2 = (TextView) view.findViewById(R.id.tv_store_nane_money_text2);
			viewHolder.layoutItem3 = (RelativeLayout) view.findViewById(R.id.rl_store_item_layout3);
			viewHolder.image3 = (ImageView) view.findViewById(R.id.iv_store_image3);
			viewHolder.duration3 = (TextView) view.findViewById(R.id.tv_store_duration3);
			viewHolder.price3 = (TextView) view.findViewById(R.id.tv_store_nane_money3);
			viewHolder.priceText3 = (TextView) view.findViewById(R.id.tv_store_nane_money_text3);
			// Every cell gets the same width so the three cells fill the row; only the first cell
			// is also given a fixed height of 130, converted by DensityUtils.
			viewHolder.layoutItem1.getLayoutParams().width = columnWidth;
			viewHolder.layoutItem1.getLayoutParams().height = DensityUtils.dip2px(context, 130f);
			viewHolder.layoutItem2.getLayoutParams().width = columnWidth;
			viewHolder.layoutItem3.getLayoutParams().width = columnWidth;
			view.setTag(viewHolder);

		} else {
			view = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Position 1 reads items.get(2), so binding needs at least three entries; with fewer, the
		// row is returned as inflated or recycled and nothing is bound.
		if (items.size() < 3) {
			return view;
		}

		// Row 0 shows both products of entry 0 in cells 1 and 2 and the first product of entry 1
		// in cell 3.
		if (position == 0) {//最前面的两个商品
			VipInfo info1 = items.get(0);
			// Cells are filled only when the entry has exactly two products; otherwise they keep
			// whatever a recycled row last showed.
			if (info1.getProducts() != null && info1.getProducts().size() == 2) {
				imageLoader.displayImage(info1.getVipImage(), viewHolder.image1);
				// priceText1 receives the price, while price1 (set below) receives the entry's
				// name.
				viewHolder.priceText1.setText("" + info1.getProducts().get(0).getPrice());//现价
				viewHolder.duration1.setText(info1.getProducts().get(0).getDuration() + "天");
				viewHolder.price1.setText(info1.getName());
				// The index passed here tells the dialog and the purchase which of the entry's two
				// products this cell shows.
				viewHolder.layoutItem1.setOnClickListener(new PropClickListener(info1, 0));
				viewHolder.layoutItem1.setVisibility(View.VISIBLE);

				imageLoader.displayImage(info1.getVipImage(), viewHolder.image2);
				viewHolder.priceText2.setText("" + info1.getProducts().get(1).getPrice());//现价
				viewHolder.duration2.setText(info1.getProducts().get(1).getDuration() + "天");
				viewHolder.price2.setText(info1.getName());
				viewHolder.layoutItem2.setOnClickListener(new PropClickListener(info1, 1));
				viewHolder.layoutItem2.setVisibility(View.VISIBLE);
			}
			VipInfo info2 = items.get(1);
			if (info2.getProducts() != null && info2.getProducts().size() == 2) {
				imageLoader.displayImage(info2.getVipImage(), viewHolder.image3);
				viewHolder.priceText3.setText("" + info2.getProducts().get(0).getPrice());//现价
				viewHolder.duration3.setText(info2.getProducts().get(0).getDuration() + "天");
				viewHolder.price3.setText(info2.getName());
				viewHolder.layoutItem3.setOnClickListener(new PropClickListener(info2, 0));
				viewHolder.layoutItem3.setVisibility(View.VISIBLE);
			}
		} else if (position == 1) {
			// Row 1 continues the sequence: the second product of entry 1 in cell 1, then both
			// products of entry 2 in cells 2 and 3. Later positions leave the row unbound.
			VipInfo info1 = items.get(1);
			if (info1.getProducts() != null && info1.getProducts().size() == 2) {
				imageLoader.displayImage(info1.getVipImage(), viewHolder.image1);
				viewHolder.priceText1.setText("" + info1.getProducts().get(1).getPrice());//现价
				viewHolder.duration1.setText(info1.getProducts().get(1).getDuration() + "天");
				viewHolder.price1.setText(info1.getName());
				viewHolder.layoutItem1.setOnClickListener(new PropClickListener(info1, 1));
				viewHolder.layoutItem1.setVisibility(View.VISIBLE);
			}
			VipInfo info2 = items.get(2);
			if (info2.getProducts() != null && info2.getProducts().size() == 2) {
				imageLoader.displayImage(info2.getVipImage(), viewHolder.image2);
				viewHolder.priceText2.setText("" + info2.getProducts().get(0).getPrice());//现价
				viewHolder.duration2.setText(info2.getProducts().get(0).getDuration() + "天");
				viewHolder.price2.setText(info2.getName());
				viewHolder.layoutItem2.setOnClickListener(new PropClickListener(info2, 0));
				viewHolder.layoutItem2.setVisibility(View.VISIBLE);

				imageLoader.displayImage(info2.getVipImage(), viewHolder.image3);
				viewHolder.priceText3.setText("" + info2.getProducts().get(1).getPrice());//现价
				viewHolder.duration3.setText(info2.getProducts().get(1).getDuration() + "天");
				viewHolder.price3.setText(info2.getName());
				viewHolder.layoutItem3.setOnClickListener(new PropClickListener(info2, 1));
				viewHolder.layoutItem3.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	/**
	 * Caches the three cells of a row; each cell has a container, an image, a name text, a price
	 * text and a duration text.
	 */
	private class ViewHolder {
		RelativeLayout layoutItem1;
		ImageView image1;
		TextView price1;
		TextView priceText1;//现价
		TextView duration1;

		RelativeLayout layoutItem2;
		ImageView image2;
		TextView price2;
		TextView priceText2;//现价
		TextView duration2;

		RelativeLayout layoutItem3;
		ImageView image3;
		TextView price3;
		TextView priceText3;//现价
		TextView duration3;
	}

	private class PropClickListener implements OnClickListener {
		private VipInfo prop;
		private int index;

		public PropClickListener(VipInfo prop, int index) {
			this.prop = prop;
			// 0 selects the entry's first product and 1 selects its second; the entry has no other
			// product index.
			this.index = index;//index用于区分同一个prop中的2个收费项
		}

		@Override
		public void onClick(View v) {
			showPropDialog(prop, index);
		}
	}

	/**
	 * Sends a Mall/MallHomePage click event tagged as vip. actionVal is "Property" when the dialog
	 * opens and "BuyProperty" when buy is pressed.
	 */
	private void reportPropClick(VipInfo info, int index, String actionVal) {
		// Remains 0 for any index other than 0 or 1, and that 0 is reported.
		int propertyId = 0;
		if (index == 0) {
			propertyId = info.getProducts().get(0).getId();//pid
		} else if (index == 1) {
			propertyId = info.getProducts().get(1).getId();
		}

		Tracker.getInstance().track(
				TrackEventBuilder
						.create().withCategory("Mall").withPage("MallHomePage")
						.withAction(actionVal).withType(EventType.Click)
						.withParam("type", "vip").withParam("propertyId", propertyId)
						.getEvent());
	}

	/**
	 * Queues request 200043 with product_id set to the chosen product's id; the context cast is
	 * valid because the constructor accepts only a BaseActivity.
	 */
	public void purchaseProperty(int pid) {
		HashMap<Object, Object> htmlParams = new HashMap<Object, Object>();
		htmlParams.put("product_id", pid);
		if (handler != null) {
			ServiceRequest request = new ServiceRequest(200043, htmlParams);
			((BaseActivity) context).addTask(request, context, handler);
		} else {
			ServiceRequest request = new ServiceRequest(200043, htmlParams);
			((BaseActivity) context).addTask(request, context);
		}

		// Shown right after the request is queued; this adapter does not dismiss it.
		Utils.showProgressDialog(context);
	}

	/**
	 * Builds and shows the detail dialog for one product of the entry. The click is reported
	 * before anything else, so it is counted even when the mode check below stops the dialog.
	 */
	public void showPropDialog(final VipInfo info, final int index) {
		reportPropClick(info, index, "Property");

		// When this check returns true, no dialog is shown.
		if (ArmyDialogs.checkPatriarchalMode(this.context)) {
			return;
		}
		final DialogWrapper dialog = new DialogWrapper();
		View view = View.inflate(context, R.layout.show_store_prop_dialog, null);
		ImageView propPicImage = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
		imageLoader.displayImage(info.getVipImage(), propPicImage,
				new ImageDisplayListener(propPicImage, context));
		TextView nameText = (TextView) view.findViewById(R.id.tv_content);
		TextView priceText = (TextView) view.findViewById(R.id.tv_show_prop_gold);
		TextView renewalsText = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
		TextView durationText = (TextView) view.findViewById(R.id.tv_show_prop_duration);
		// index selects which product supplies the price, renewal price and duration; any other
		// index leaves these texts as the layout defines them.
		if (index == 0) {
			nameText.setText(info.getName());
			priceText.setText(info.getProducts().get(0).getPrice() + "红钻");//现价
			renewalsText.setText(info.getProducts().get(0).getRenewPrice() + "红钻");
			// Renders the duration as three spans, with the number in its own colour between two
			// grey labels; for example, "有效期: " then "30" then "天".
			SpannableString value = MessageSpans.createThreeColorText("有效期: ", Color.parseColor("#616161"), "" + info.getProducts().get(0).getDuration(), Color.parseColor("#ff7747"), "天", Color.parseColor("#616161"));
			durationText.setText(value);
		} else if (index == 1) {
			priceText.setText(info.getProducts().get(1).getPrice() + "红钻");//现价
			renewalsText.setText(info.getProducts().get(1).getRenewPrice() + "红钻");
			nameText.setText(info.getName());
			SpannableString value = MessageSpans.createThreeColorText("有效期: ", Color.parseColor("#616161"), "" + info.getProducts().get(1).getDuration(), Color.parseColor("#ff7747"), "天", Color.parseColor("#616161"));
			durationText.setText(value);
		}

		TextView describleText = (TextView) view.findViewById(R.id.show_prop_descr);
		// The VIP dialog hides the single description text and lists one line for each permission
		// description of the entry.
		describleText.setVisibility(View.GONE);
		ListView describleList = (ListView) view.findViewById(R.id.vip_show_prop_descr);
		describleList.setDivider(null);
		describleList.setVisibility(View.VISIBLE);
		ArrayList<String> contents = new ArrayList<String>();
		for (int i = 0; i < info.getPerms().size(); i++) {
			contents.add(info.getPerms().get(i).getDescription());
		}
		DescriptionAdapter adapter = new DescriptionAdapter(context, contents);
		describleList.setAdapter(adapter);
		// The list is sized by hand. Each row is built and measured once, and the heights are
		// added up.
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, describleList);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		// Limits the list to a height of 130 converted by DensityUtils. For example, if that limit
		// is 260px, rows totalling 150px give 150px, and rows totalling 400px give 260px with the
		// rest reached by scrolling.
		int tempHeight = DensityUtils.dip2px(context, 130f);
		if (totalHeight <= tempHeight) {
			tempHeight = totalHeight;
		}

        describleList.getLayoutParams().height = tempHeight;
		Button buyBtn = (Button) view.findViewById(R.id.bt_buy);
		buyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clickview) {
				reportPropClick(info, index, "BuyProperty");
				// The click is reported before the fast-click guard, so repeated taps are all
				// counted even though they open only one confirmation.
				if (Utils.isFastClick())
					return;
				Utils.showCustomDialog(context, null, context.getString(R.string.buy_prop_prompt), context.getString(R.string.negative),
						context.getResources().getColor(R.color.custom_dialog_negative), context.getString(R.string.positive),
						context.getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {

							@Override
							public void userAction(boolean b) {
								// Confirming buys the product at this index. Declining normally
								// closes the dialog too, but a fast repeat tap returns early and
								// leaves it open.
								if (b) {
									if (index == 0) {
										purchaseProperty(info.getProducts().get(0).getId());
									} else if (index == 1) {
										purchaseProperty(info.getProducts().get(1).getId());
									}
								} else {
									if (Utils.isFastClick())
										return;
								}
								// Closes the product dialog after the confirmation is answered,
								// whether the purchase was chosen or not.
								dialog.cancel();
							}

						}, true);
			}
		});
		view.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		// Shown centred with a width of 226 converted by DensityUtils, and its height wraps the
		// content, which includes the capped list.
		dialog.showDialogAt(context, view, 1.0f, Gravity.CENTER, DensityUtils.dip2px(context, 226f),
				WindowManager.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
	}
}
