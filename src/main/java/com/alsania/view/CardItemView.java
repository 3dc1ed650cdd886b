/*
 * Builds one tappable achievement row on a user card, such as VIP, medal, vehicle, true-love
 * group, cloth or pretty number. The icon, title and image size come from tables, picked by the
 * row's position in BadgeInfo.types. The constructor does all setup through initView and tags the
 * view with its ItemType. setData later fills in the image and the red dot from a BadgeInfo, and
 * the inner ItemClickListener reads the tag back to choose which screen to open. Comparing userId
 * with the stored user tells one's own card from another's, which changes both the VIP display and
 * the URLs built on click.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.domain.UserInfo;
import com.alsania.my.activity.PrettySignActivity;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.BadgeInfo;
import com.alsania.show.bean.PersonalItems;
import com.alsania.show.bean.PersonalItems.ItemType;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.MedalMoreActivitys;
import com.alsania.ui.MotoringMoreActivity;
import com.alsania.ui.MyTrueLoveGroupActivity;
import com.alsania.ui.OtherTrueLoveGroupActivity;
import com.alsania.ui.VipMoreActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

public class CardItemView extends RelativeLayout {
	private ImageView imageView;
	private TextView vipTextView;
	private StrokeTextView titleView;
	private View iconView, dotView;
	private ItemClickListener clickListener;
	private Activity activity;
	/**
	 * Id of the user whose card is shown; compared with currentUser's id and passed to the screens
	 * opened on click.
	 */
	private int userId;
	/**
	 * Position of this row's type in BadgeInfo.types, used to index all five lookup tables.
	 */
	private int typeIndex;
	private ImageLoader imageLoader;
	/**
	 * The five static tables are parallel, one entry per type in BadgeInfo.types order, so adding
	 * a type means adding an entry to each at the same position.
	 */
	private static final int[] itemIcons = { R.drawable.card_fragment_vip,
			R.drawable.card_fragment_medal,
			R.drawable.card_fragment_vehicle,
			R.drawable.card_fragment_true_love_group,
			R.drawable.card_fragment_cloth,
			R.drawable.card_fragment_pretty_number };
	private static final int[] itemBackgroundIcons = {
			R.drawable.card_achievement_vip_default,
			R.drawable.card_achievement_medal_default,
			R.drawable.card_achievement_vehicle_default,
			R.drawable.card_fragment_true_love_group_grey,
			R.drawable.card_achievement_cloth_default,
			R.drawable.card_achievement_pretty_number_default };
	private static final int[] itemTitles = { R.string.manage,
			R.string.medal, R.string.store_tab_cars,
			R.string.true_love_group, R.string.card_fragment_cloth,
			R.string.card_fragment_pretty_number };
	/**
	 * Image width and height in dp per type, turned into pixels in initView; e.g. the sixth entry
	 * gives 64 by 15 dp.
	 */
	private static final int[] itemIconWidths = { 32, 40, 45, 35, 48, 64 };
	private static final int[] itemIconHeights = { 27, 40, 45, 27, 48, 15 };
	private UserInfo currentUser;


	public CardItemView(Context context, ItemType type, int userId) {
		super(context);
		this.userId = userId;
		initView(type);
	}

	/**
	 * 初始化视图
	 */
	private void initView(ItemType type) {
		// 提前获取当前用户信息
		// The context must be an Activity, since clicks call startActivityForResult on it;
		// currentUser is loaded just below, after this assignment.
		activity = (Activity) getContext();
		currentUser = PreferenceUtils.loadUser(activity);
		// 图片获取对象
		imageLoader = ImageLoader.getInstance(activity);
		// 创建viewitem
		inflate(activity, R.layout.card_fragment_img_item, this);
		// 搜索已创建的item view
		iconView = findViewById(R.id.icon_item_type);
		titleView = (StrokeTextView) findViewById(R.id.tv_item_type);
		imageView = (ImageView) findViewById(R.id.iv_img);
		vipTextView = (TextView) findViewById(R.id.tv_vip);
		dotView = findViewById(R.id.view_dot);
		// 获取该item view的类型位置
		for (int i = 0; i < BadgeInfo.types.length; i++) {
			// Linear search; with no match the loop ends without assigning, and typeIndex keeps
			// its default 0, so such a row falls back to the first entry of each table.
			if (type == BadgeInfo.types[i]) {
				typeIndex = i;
				break;
			}
		}
		// 设置左侧图标
		iconView.setBackgroundResource(itemIcons[typeIndex]);
		titleView.setText(Utils.getString(itemTitles[typeIndex]));
		imageView.getLayoutParams().width = DensityUtils.dpToPx(itemIconWidths[typeIndex]);
		imageView.getLayoutParams().height = DensityUtils.dpToPx(itemIconHeights[typeIndex]);
		clickListener = new ItemClickListener();
		// The tag carries the ItemType so the shared click listener and setData can tell rows
		// apart.
		setTag(type);
		setOnClickListener(clickListener);
		// Rows whose key PersonalItems reports as disabled are hidden, and setData then returns
		// early for them because isShown() is false.
		if (PersonalItems.isDisabled(type.getKey())) {
			setVisibility(View.GONE);
		}
	}

	/**
	 * 设置数据
	 */
	public void setData(BadgeInfo args) {
		// Skipped for null data and while this view or any ancestor is hidden or detached.
		if (args == null || !isShown()) {
			return;
		}
		// For the true-love group the URL field carries a flag: only the exact string "true"
		// lights the icon, no remote image is loaded, and the dot is left as it was.
		if(args.getType() == ItemType.TRUE_LOVE_GROUP){
			if("true".equals(args.getUrl())){
				imageView.setImageResource(R.drawable.card_fragment_true_love_group_bright);
			}else{
				imageView.setImageResource(R.drawable.card_fragment_true_love_group_grey);
			}
		}else{
			if(getTag() == ItemType.VIP){
				vipTextView.setVisibility(GONE);
				// With the VIP web page enabled, the image is widened to 52 dp and icon_no_vip is
				// passed as the default drawable.
				if(ResourceConfig.isVipH5Enabled()){
					RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)imageView.getLayoutParams();
					layoutParams.width = DensityUtils.dpToPx(52.0F);
					// On another user's card the image is always loaded; on one's own card an
					// empty URL hides the image and shows the VIP text view instead.
					if(currentUser.getUserId() != userId){
						if(TextUtils.isEmpty(args.getUrl())){
						}
						imageLoader.displayImage(args.getUrl(),imageView, R.drawable.icon_no_vip);
					}else{
						if(TextUtils.isEmpty(args.getUrl())){
							vipTextView.setVisibility(VISIBLE);
							imageView.setVisibility(GONE);
						}else{
							imageLoader.displayImage(args.getUrl(),imageView, R.drawable.icon_no_vip);
							imageView.setVisibility(VISIBLE);
							vipTextView.setVisibility(GONE);
						}
					}
				}else{
					// Passes the per-type default drawable from itemBackgroundIcons along with the
					// URL.
					imageLoader.displayImage(args.getUrl(),imageView, itemBackgroundIcons[typeIndex]);
				}
			}else{
				imageLoader.displayImage(args.getUrl(),imageView, itemBackgroundIcons[typeIndex]);
			}
			//小红点的显示问题
			if(TextUtils.isEmpty(args.getUrl()) && args.isEnabled()){
				dotView.setVisibility(VISIBLE);
			}else{
				dotView.setVisibility(GONE);
			}
		}
	}

	/**
	 * 点击事件监听内部类
	 */
	private class ItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (v.getTag() instanceof ItemType) {
				// Request code for startActivityForResult: 8 unless a case changes it, to 20 for
				// the true-love group, 140 for pretty numbers or 0 for other types.
				int code = 8;
				switch ((ItemType) v.getTag()) {
				case VIP:
					// vip权限
					if(ResourceConfig.isVipH5Enabled()){
						String temporary = ResourceConfig.getMyVipH5Url();
						if(!TextUtils.isEmpty(temporary)){
							// The uid parameter is joined with "&" when the configured URL already
							// has a query, else with "?"; one's own card sends uid=0 and another's
							// sends the real id, e.g. "?uid=1234".
							if(temporary.contains("?")){
								temporary += "&";
							}else{
								temporary += "?";
							}
							if(userId == currentUser.getUserId()){
								temporary += "uid=0";
							}else{
								temporary += "uid=" + userId;
							}
							intent.setClass(activity, HtmlDisplayActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("title", "会员特权");
							intent.putExtra("url", temporary);
							intent.putExtra("displayTitle", false);
						}else{
							// An empty VIP page URL makes the tap do nothing.
							return;
						}
					}else{
						// 跳转到vip特权页
						intent.setClass(activity, VipMoreActivity.class);
					}
					break;
				case MEDAL:
					// 跳转到勋章墙
					intent.setClass(activity, MedalMoreActivitys.class);
					break;
				case VEHICLE:
					// 跳转到座驾详情页
					if (ResourceConfig.isVehicleH5Enabled()) {
						intent.setClass(activity, HtmlDisplayActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("noTitleBar", true);
						String path = PreferenceUtils.getWebAddress(activity);
						// The path template receives the card owner's id and the app's version
						// name, and the result is appended to the stored web address.
						String urlString = String.format(NetConfig.SeatOthersPath, userId, Utils.getPackageInfo(activity).versionName);
						path += urlString;
						intent.putExtra("url", path);
					} else {
					intent.setClass(activity, MotoringMoreActivity.class);
					}
					break;
				case TRUE_LOVE_GROUP:
					// 跳转到情侣团
					if(userId == PreferenceUtils.loadUser(activity).getUserId()){
						intent.setClass(activity, MyTrueLoveGroupActivity.class);
					}else{
						intent.setClass(activity, OtherTrueLoveGroupActivity.class);
					}
					code = 20;
					break;
					// 时装
				case CLOTH:
					// Cloth replaces the intent and starts it without expecting a result,
					// returning before the shared "id" extra and request code below are applied.
					intent = new Intent(activity, HtmlDisplayActivity.class);
					intent.putExtra("title", "时装");
					intent.putExtra("type", 2);
					intent.putExtra("noTitleBar", true);
					String path = PreferenceUtils.getWebAddress(activity);
					intent.putExtra(
							"url",
							path
									+ String.format(
											"/fashion?uid=%d&isMyself=%d&terminal=2",
											userId, 1));
					activity.startActivity(intent);
					return;
				case PRETTY_NUMBER:
					// 跳转到靓号列表
					intent.setClass(activity, PrettySignActivity.class);
					code = 140;
					break;
				default:
					code = 0;
					break;
				}
				// The other cases reach here: the owner's id goes in as "id", and the request code
				// lets the caller tell which screen returned.
				intent.putExtra("id", userId);
				activity.startActivityForResult(intent, code);
			}
		}

	}

}
