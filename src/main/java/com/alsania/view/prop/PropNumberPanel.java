/*
 * Builds a paged purchase panel for props split into three tabs, showing six props per page with
 * dot indicators, and sends a buy request after a confirmation dialog. createView must run before
 * setPropData, because setPropData reads the tab buttons, pager, indicator group and empty label
 * that createView creates. A tab tap swaps the pager to that tab's list and rebuilds the
 * indicators; each pager adapter is given the list and the panel itself. confirmPurchase checks
 * the prop, asks for confirmation, dismisses the wrapping dialog and sends the request through the
 * activity with the supplied handler.
 */
package com.alsania.view.prop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.service.ServiceRequest;
import com.alsania.show.adapter.BeautyNumPagerAdapter;
import com.alsania.show.bean.PropInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScreenUtils;
import com.alsania.utils.Utils;
import com.alsania.view.AlterDialogView;
import com.alsania.view.DialogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 靓号购买面板
 *
 */
public class PropNumberPanel {
	private AudioShowActivity activity;
	private Context context;
	private Handler handler;
	private DialogWrapper callback;

	private View panelView;
	private LinearLayout pageContainer;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private TextView emptyView;
	private LinearLayout tabContainer;
	/**
	 * currentPage is updated by the page listener and restored in setPropData. pageCount is the
	 * page total of the list last shown.
	 */
	private int currentPage = 0; // 当前页
	private int pageCount; // 总页数
	private ArrayList<PropInfo> hotProps = new ArrayList<>();//热门
	private ArrayList<PropInfo> premiumProps = new ArrayList<>();//高大上
	private ArrayList<PropInfo> luxuryProps = new ArrayList<>();//奢华
	/**
	 * Stored by setPropData, which takes the three per-tab lists above from it by tab name.
	 */
	private LinkedHashMap<String, ArrayList<PropInfo>> propsByTab;
	/**
	 * These names are both the map keys read in setPropData and the button texts matched in
	 * TabClickListener, so all three uses must stay identical.
	 */
	private String[] tabNames = new String[] { "热门", "高大上", "奢华" };
	private int selectedTab = 0;
	/**
	 * ARGB strings for Color.parseColor. The normal colour is white with alpha 0x64; the selected
	 * colour is opaque white.
	 */
	private String normalTextColor = "#64ffffff";
	private String selectedTextColor = "#ffffff";
	private RadioGroup.LayoutParams radioParams;
	private BeautyNumPagerAdapter motorPagerAdapter;
	private TabClickListener tabClickListener;

	public PropNumberPanel(AudioShowActivity activity, DialogWrapper callback, Handler handler) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.handler = handler;
		this.callback = callback;
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// The page index is folded into the indicator range; with three pages, position 4
			// checks indicator 1.
			currentPage = position;
			// 请注意子pager个数问题
			((RadioButton) radioGroup.getChildAt(position % pageCount)).setChecked(true);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	private void addPageIndicators(int count) {
		// No dots are added for one page or none. Otherwise one dot per page is added and the
		// first is checked.
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				RadioButton imageButton = new RadioButton(context);
				// An empty BitmapDrawable replaces the default radio circle, so only the
				// background dot shows.
				imageButton.setButtonDrawable(new BitmapDrawable());
				imageButton.setBackgroundResource(R.drawable.show_chestbox_radio);
				imageButton.setLayoutParams(radioParams);
				radioGroup.addView(imageButton);
			}
			((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		}
	}

	class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 防止连续点击
			if(Utils.isFastDoubleClick()){
				return;
			}
			// 切换前全部设为初始状态
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				Button button = (Button) tabContainer.getChildAt(i);
				button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				button.setTextColor(Color.parseColor(normalTextColor));
			}

			Button btn = (Button) v;
			String name = btn.getText().toString();

			// 删除RadioGroup中原来所有的RadioButton
			radioGroup.removeAllViews();

			btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					activity.getResources().getDrawable(R.drawable.icon_gift_tab_background));
			btn.setTextColor(Color.parseColor(selectedTextColor));

			ArrayList<PropInfo> datas = new ArrayList<>();
			// 根据选中的头刷新数据
			if (name.equals("热门")) {
				selectedTab = 0;
				datas = hotProps;
			} else if (name.equals("高大上")) {
				selectedTab = 1;
				datas = premiumProps;
			} else if (name.equals("奢华")) {
				selectedTab = 2;
				datas = luxuryProps;
			}
			if (datas != null && datas.size() > 0) {
				emptyView.setVisibility(View.INVISIBLE);
				// Ceiling of size over six: 12 props give 2 pages, 13 give 3.
				pageCount = datas.size() % 6 == 0 ? datas.size() / 6 : (datas.size() / 6 + 1);
				// 动态添加分页按钮
				addPageIndicators(pageCount);
				// Every tab switch builds a fresh adapter in place of the previous one.
				motorPagerAdapter = new BeautyNumPagerAdapter(activity, datas, PropNumberPanel.this);
				viewPager.setAdapter(motorPagerAdapter);

			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initTabs() {
		// result joins all tab names, so its length is their total character count. initTabs uses
		// it to share the screen width among the tabs by name length.
		String result ="";
		for (String title : tabNames){
			result = result+title;
		}

		for (int i = 0; i < tabNames.length; i++) {

			LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			textParam.gravity = Gravity.CENTER_VERTICAL;

			Button btn = new Button(activity);
			btn.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
			btn.setTextColor(Color.parseColor(normalTextColor));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dip2px(context, 17.0f));
			btn.setText(tabNames[i]);
			btn.setPadding(0, 1, 0, 0);
			btn.setSingleLine();
			// Each button gets its own listener instance; the field keeps only the last one.
			tabClickListener = new TabClickListener();
			btn.setOnClickListener(tabClickListener);

			if (tabNames.length > 3) {
				// With three tabs of 2, 3 and 2 characters, the total is 7, so each tab gets
				// screenWidth / 7 (integer division) times its own length, minus 50 pixels. The
				// divisor grows by one only when there are more than three tabs.
				textParam.width = ((ScreenUtils.screenWidth / (result.length()+1)) * tabNames[i].length()) - 50;
			} else {
				textParam.width = ((ScreenUtils.screenWidth / result.length()) * tabNames[i].length()) - 50;
			}

			textParam.setMargins(20, 0, 20, 0);
			tabContainer.addView(btn, textParam);
		}

		// 默认热门tab已选中
		Button btn = (Button) tabContainer.getChildAt(0);
		btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				activity.getResources().getDrawable(R.drawable.icon_gift_tab_background));
		btn.setTextColor(Color.parseColor(selectedTextColor));
	}

	private void buyProp(PropInfo propInfo) {
		HashMap<Object, Object> paramMap = new HashMap<Object, Object>();
		paramMap.put("adminPropId", propInfo.adminPid); // 商品id
		// The request carries only the prop's adminPid. It is queued through activity.addTask with
		// this panel's context and handler.
		ServiceRequest serviceRequest = new ServiceRequest(20111, paramMap);
		activity.addTask(serviceRequest, context, handler);
	}


	public View createView() {
		panelView = View.inflate(context, R.layout.show_prop_number_dialog, null);
		pageContainer = (LinearLayout) panelView.findViewById(R.id.ll_motor_container);
		viewPager = (ViewPager) panelView.findViewById(R.id.vp_show_motor);
		radioGroup = (RadioGroup) panelView.findViewById(R.id.radioGroup_motor);
		emptyView = (TextView) panelView.findViewById(R.id.tv_number_none);
		tabContainer = (LinearLayout) panelView.findViewById(R.id.ll_show_addtab);

		// Indicator dots are 7 dp square with a 10 dp right gap, and the group is emptied before
		// any dots are added.
		radioParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(context, 7.0f), DensityUtils.dip2px(context, 7.0f));
		radioParams.rightMargin = DensityUtils.dip2px(context, 10.0f);
		radioGroup.removeAllViews();
		pageContainer.setVisibility(View.VISIBLE);
		// 动态设置头的长度
		ScreenUtils.initScreenSize(activity);

		// initTabs reads ScreenUtils.screenWidth, so it must follow the initScreenSize call above.
		initTabs();

		return panelView;
	}

	public void confirmPurchase(PropInfo prop) {
		// A null prop is ignored, and a prop with status 2 only shows a toast. Otherwise a dialog
		// shows the prop's name and duration.
		if (prop == null) {
			return;
		}
		if(prop.status == 2){
			Toast.makeText(context, "该靓号已售出，无法购买", Toast.LENGTH_SHORT).show();
			return;
		}
		String des = prop.name;
		Utils.showConfirmDialog(activity, "确定购买靓号", "" + des,
				"" + prop.duration, new AlterDialogView.AlterDialogCallback() {

					@Override
					public void onAction() {
						// A fast repeated tap is dropped. The wrapping dialog is dismissed before
						// the purchase request goes out.
						if (Utils.isFastDoubleClick()) {
							return;
						}
						if (callback != null) {
							callback.dismiss();
						}
						buyProp(prop);
					}
				}, new AlterDialogView.AlterDialogCallback() {

					@Override
					public void onAction() {
						// Cancel does nothing beyond the repeated-tap check.
						if (Utils.isFastDoubleClick()) {
							return;
						}
					}
				});
	}

	public void setPropData(LinkedHashMap<String, ArrayList<PropInfo>> propsByTab) {
		// A tab list is replaced only when the map has a non-null entry under its name, so a
		// missing tab keeps its previous list, which starts empty. A null or empty map changes
		// nothing except the stored reference.
		this.propsByTab = propsByTab;
		if (propsByTab != null && propsByTab.size() > 0) {
			if (propsByTab.get(tabNames[0]) != null) {
				hotProps = propsByTab.get(tabNames[0]);
			}

			if (propsByTab.get(tabNames[1]) != null) {
				premiumProps = propsByTab.get(tabNames[1]);
			}

			if (propsByTab.get(tabNames[2]) != null) {
				luxuryProps = propsByTab.get(tabNames[2]);
			}

			// 如果默认选中的是热门
			if (((Button) tabContainer.getChildAt(selectedTab)).getText().toString().equals(tabNames[0])) {
				pageCount = hotProps.size() % 6 == 0 ? hotProps.size() / 6 : (hotProps.size() / 6 + 1);
			}

			if (hotProps.isEmpty() || hotProps == null) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				if(hotProps.size()>0){
					emptyView.setVisibility(View.INVISIBLE);
				}
			}

			// 动态添加分页按钮
			addPageIndicators(pageCount);
			// The hot list is loaded whichever tab is selected, and the pager returns to the page
			// last recorded by the listener.
			viewPager.setOnPageChangeListener(new PageChangeListener());
			motorPagerAdapter = new BeautyNumPagerAdapter(context, hotProps, this);
			viewPager.setAdapter(motorPagerAdapter);
			viewPager.setCurrentItem(currentPage); // 重置为当前页
		}
	}

}
