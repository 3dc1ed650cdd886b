/*
 * Builds one expandable panel per VipInfo. Each panel has a header whose icon, title background
 * and texts are looked up from FoxMessageDao by VIP level, a privilege icon grid, a collapsible
 * list of privilege rows and two product buttons. Each built panel is stored in cachedViews and
 * returned as-is later, so convertView is never reused. Tapping a header toggles its list and
 * closes any other open one; tapping a product button queues a service request on the hosting
 * BaseActivity.
 */
package com.alsania.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.VipInfo;
import com.alsania.domain.VipPrivilege;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipBoardAdapter extends BaseAdapter {

	/**
	 * Holds the privilege list that is open now and its header arrow. These are shared by all
	 * rows, so a tap on one row can close another row's list.
	 */
	private View expandedView;
	private ImageView expandedArrow;
	private List<VipInfo> vipList;
	private BaseActivity activity;
	/**对各个VipItem布局引用*/
	public List<View> cachedViews = new ArrayList<View>();
	ImageLoader imageLoader;
	/** 数据提供者 */
	private FoxMessageDao dataProvider;
	private Handler handler;
	public VipBoardAdapter(BaseActivity activity, List<VipInfo> list, Handler handler) {
		this.activity = activity;
		this.vipList = list;
		imageLoader = ImageLoader.getInstance(activity);
		dataProvider = FoxMessageDao.getInstance();
		this.handler = handler;
	}
	
	/**
	 * Drops the list and the cache. getCount then returns 0, so no more rows are requested;
	 * getView must not run afterwards, since cachedViews is null.
	 */
	public void release(){
		vipList = null;
		if (null != cachedViews) {
			cachedViews.clear();
			cachedViews = null;
		}
	}
	
	/**
	 * Queues request 10080 with the product id. When a handler was given, the result is routed to
	 * it; otherwise it goes through the activity alone. A progress indicator is shown right after
	 * queuing.
	 */
	public void requestProduct(int product_id, String name){
		HashMap<Object, Object> param = new HashMap<Object, Object>();
		param.put("product_id", product_id);
		// 发送请求
		if (null != handler) {
			activity.addTask(new ServiceRequest(10080, param), activity, handler);
		} else {
			activity.addTask(new ServiceRequest(10080, param), activity);
		}		
		Utils.showProgress(activity);
	}

	@Override
	public int getCount() {
		return (vipList == null ? 0 : vipList.size());
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A cached panel is returned by index. The index matches the position only while rows are
		// first built in order from 0, since each new panel is appended rather than stored at its
		// position.
		if (cachedViews.size() > position) {
			return cachedViews.get(position);
		}
		convertView = View.inflate(activity, R.layout.vip_board_item, null);
		RelativeLayout vipLayout = (RelativeLayout) convertView.findViewById(R.id.rl_vip);
		final TextView desc = (TextView) convertView.findViewById(R.id.tv_vip_content_desc);
		TextView desc1 = (TextView) convertView.findViewById(R.id.tv_vip_content_desc1);
		ImageView vip_title_bg = (ImageView) convertView.findViewById(R.id.iv_vip_title_bg);
		final ImageView vip_content_btn_bg = (ImageView) convertView.findViewById(R.id.iv_vip_content_btn_bg);
		ImageView vip_content_vip_icon = (ImageView) convertView.findViewById(R.id.iv_vip_content_vip1_icon);
		final GridView vip_content_vip_list = (GridView) convertView.findViewById(R.id.gv_vip_content_vip);
		ImageView vip_btn_left = (ImageView) convertView.findViewById(R.id.iv_vip_btn_left);
		final TextView tv_vip_btn_left = (TextView) convertView.findViewById(R.id.tv_vip_btn_left);
		ImageView vip_btn_right = (ImageView) convertView.findViewById(R.id.iv_vip_btn_right);
		final TextView tv_vip_btn_right = (TextView) convertView.findViewById(R.id.tv_vip_btn_right);
		final LinearLayout privilegeLayout = (LinearLayout) convertView.findViewById(R.id.ll_vip_privilege);
		// Every VipInfo must have at least one privilege and two products, since the first
		// privilege and products 0 and 1 are read without checks.
		final VipInfo vip = vipList.get(position);
		int vipLevel = vip.getVipLevel();
		
		// getChatReplay is read with index 0 for the VIP icon, 2 for the title background, 4 and 1
		// for the two texts, and 3 for both button backgrounds.
		imageLoader.displayImage(dataProvider.getChatReplay(vipLevel, 0), vip_content_vip_icon);
		imageLoader.displayImage(dataProvider.getChatReplay(vipLevel, 2), vip_title_bg);
		desc.setText(dataProvider.getChatReplay(vipLevel, 4));
		desc1.setText(dataProvider.getChatReplay(vipLevel, 1));
		vip_content_vip_list.setVisibility(View.VISIBLE);
		vip_content_vip_list.setAdapter(new PrivilegeIconAdapter(vipList.get(position)));
		// A privilege icon cell that is never added to the screen; it is used only to measure one
		// grid cell's height.
		final FrameLayout layout2 = (FrameLayout) View.inflate(activity, R.layout.vip_privilege_icon,
				null);
		final ImageView vip_icon = (ImageView) layout2.findViewById(R.id.iv_vip_privilege_icon1);
		// 按图标测量的高度设置特权网格高度，超过7个时显示两行
		ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				vip_icon.setImageBitmap(response.getBitmap());
				// measure(0, 0) passes an unspecified spec on both sides, so the cell reports its
				// natural size with the icon loaded. A 60 px cell with 9 privileges makes the grid
				// 120 px tall.
				layout2.measure(0, 0);
				int mitemHeight = layout2.getMeasuredHeight();
				android.view.ViewGroup.LayoutParams layoutParams = vip_content_vip_list
						.getLayoutParams();
				layoutParams.height = (vip.getPerms().size()) > 7 ? mitemHeight * 2 : mitemHeight;
				vip_content_vip_list.setLayoutParams(layoutParams);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path sizes the grid the same way, so the grid still gets a height when
				// the first icon fails.
				layout2.measure(0, 0);
				int mitemHeight = layout2.getMeasuredHeight();
				android.view.ViewGroup.LayoutParams layoutParams = vip_content_vip_list
						.getLayoutParams();
				layoutParams.height = (vip.getPerms().size()) > 7 ? mitemHeight * 2 : mitemHeight;
				vip_content_vip_list.setLayoutParams(layoutParams);
			}
		};
			imageLoader.displayImage(vip.getPerms().get(0).getIconUrl(),
					vip_icon,listener);

		// Each privilege also gets a row with icon and description in the collapsible list. Rows
		// are added only once, because the panel is cached and never rebound.
		for (int i = 0; i < vip.getPerms().size(); i++) {
			View view = View.inflate(activity, R.layout.vip_privilege_item, null);
			ImageView vip_icon2 = (ImageView) view.findViewById(R.id.iv_vip_privilege_icon);
			TextView vip_icon_desc = (TextView) view.findViewById(R.id.tv_vip_privilege_desc);
			imageLoader.displayImage(vip.getPerms().get(i).getIconUrl(),
					vip_icon2);
			vip_icon_desc.setText(vip.getPerms().get(i).getDesc());
			privilegeLayout.addView(view);
		}

		// 拿到第二组的两个按钮
		imageLoader.displayImage(dataProvider.getChatReplay(vip.getVipLevel(), 3), vip_btn_left);
		tv_vip_btn_left.setText(vip.getProducts().get(0).getName());
		imageLoader.displayImage(dataProvider.getChatReplay(vip.getVipLevel(), 3),
				vip_btn_right);
		tv_vip_btn_right.setText(vip.getProducts().get(1).getName());

		tv_vip_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestProduct(vip.getProducts().get(0).getId(), vip.getProducts().get(0).getName());
			}
		});
		tv_vip_btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestProduct(vip.getProducts().get(1).getId(), vip.getProducts().get(1).getName());
			}
		});
		vipLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If another row's list is open, it is closed and its arrow reset first; the
				// tapped row's own list is left for the toggle below.
				if(expandedView!=null&&expandedArrow!=null){
					if(!expandedView.equals(privilegeLayout)){
						expandedView.setVisibility(View.GONE);
						expandedArrow.setImageResource(R.drawable.menublackarrow);
					}
				}
				expandedView = privilegeLayout;
				expandedArrow = vip_content_btn_bg;
				// isShown also requires every ancestor to be visible. For example: open A, then
				// tap B, and A closes while B opens; tap B again and B closes.
				if(privilegeLayout.isShown()){
					privilegeLayout.setVisibility(View.GONE);
					vip_content_btn_bg.setImageResource(R.drawable.menublackarrow);
				}else{
					privilegeLayout.setVisibility(View.VISIBLE);
					vip_content_btn_bg.setImageResource(R.drawable.menublackarrowtobottom);
				}
			}
		});
		// Caching keeps this panel, with its expanded state, for later requests at this index.
		cachedViews.add(convertView);
		return convertView;
	}
	
	/**
	 * 特权
	 * 
	 */
	private class PrivilegeIconAdapter extends BaseAdapter {
		List<VipPrivilege> privileges;

		public PrivilegeIconAdapter(VipInfo vip) {
			this.privileges = vip.getPerms();
		}

		@Override
		public int getCount() {
			return (privileges == null ? 0 : privileges.size());
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses cells through a holder in the view tag and reloads only the icon for the new
		 * position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PrivilegeIconViewHolder privilegeIconViewHolder;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.vip_privilege_icon, null);
				privilegeIconViewHolder = new PrivilegeIconViewHolder();
				privilegeIconViewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.iv_vip_privilege_icon1);
				convertView.setTag(privilegeIconViewHolder);
			} else {
				privilegeIconViewHolder = (PrivilegeIconViewHolder) convertView.getTag();
			}

			VipPrivilege vipPrivilege = privileges.get(position);
			// 显示图片
			imageLoader.displayImage(vipPrivilege.getIconUrl(), privilegeIconViewHolder.iconView);
			return convertView;
		}

		public class PrivilegeIconViewHolder {
			ImageView iconView;
		}
	}
	
}
