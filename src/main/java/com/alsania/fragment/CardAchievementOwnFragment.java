/*
 * Shows the profile owner's own achievement cards, grouped into progress levels, currency
 * balances, member groups, live items and other badges. onCreate reads the uid argument and builds
 * a ProfileExtrasLoader that reports back to this fragment. initViews then builds the card views
 * into their containers and starts every load. Each result arrives through onExtraChanged, which
 * routes it by ExtraType to the card view made for it, so the child order set up in initViews must
 * match the indexes used there. handleFlags lets callers reload subsets, and
 * requestCameraPermission gates opening the identification page.
 */
package com.alsania.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.leisi.ui.R;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.show.bean.UserArmyInfo;
import com.alsania.show.bean.BadgeInfo;
import com.alsania.show.bean.CurrencyAmount;
import com.alsania.show.bean.LevelInfo;
import com.alsania.show.bean.PersonalItems;
import com.alsania.show.bean.ProgressInfo;
import com.alsania.show.bean.RoomUserGroup;
import com.alsania.show.profile.ExtrasCallback;
import com.alsania.show.profile.ProfileExtrasLoader;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyCardView;
import com.alsania.view.BalanceCardView;
import com.alsania.view.CardFragmentMemberItem;
import com.alsania.view.CardItemView;
import com.alsania.view.CardLiveView;
import com.alsania.view.CardProgressView;

import java.util.ArrayList;
import java.util.HashMap;

public class CardAchievementOwnFragment extends BaseFragment implements ExtrasCallback{
	private Context context;
	private BaseActivity activity;
	private ProfileExtrasLoader dataPresenter;

	private LinearLayout progressContainer;
	private LinearLayout balanceContainer;
	private LinearLayout memberContainer;
	private LinearLayout liveContainer;
	private LinearLayout otherContainer;

	private CardFragmentMemberItem guardItem;
	private CardFragmentMemberItem manageItem;
	private CardFragmentMemberItem fansItem;
	private CardItemView trueLoveGroupView;
	private CardLiveView trueLoveGroupMemberView;
	private ArmyCardView liveFooterView;
	private CardItemView prettyNumberView;
	private CardItemView vipView;
	private CardLiveView certificationView;

	/**
	 * Set at the end of initViews. Until then the card views are null, so setVisible only stores
	 * the flag.
	 */
	private boolean viewCreated;
	/**
	 * Whether the true-love-group member card and the third progress row are shown;
	 * updateVisibility applies it.
	 */
	private boolean visible;
	/**
	 * Profile owner's id, read from the arguments in onCreate and passed to the loader and to most
	 * card views.
	 */
	private int uid;
	/**
	 * Created on the first camera permission request and reused afterwards.
	 */
	private PermissionHelper permissionHelper;

	/**
	 * The uid stored here under "uid" is read back in onCreate, so fragments must be created
	 * through this method.
	 */
	public static CardAchievementOwnFragment newInstance(int uid) {
		CardAchievementOwnFragment fragment = new CardAchievementOwnFragment();
		Bundle args = new Bundle();
		args.putInt("uid", uid);
		fragment.setArguments(args);
		return fragment;
	}
	
	private void refreshAllViews() {
		// Issues each load in turn, and results come back through onExtraChanged. Needs
		// dataPresenter from onCreate and the views from initViews.
		dataPresenter.loadAchievements();
		dataPresenter.loadContribution();
		dataPresenter.loadTrueLoveGroup();
		dataPresenter.loadArmy();
		dataPresenter.loadPrettyNumber();
		dataPresenter.loadGuardInfo();
		// Certification is loaded separately only when real-name verification is on. Otherwise the
		// achievements reply fills that live slot (see onExtraChanged).
		if (ResourceConfig.isRealNameEnabled()) {
			dataPresenter.loadCertification(uid);
		}
	}

	private void updateVisibility() {
		trueLoveGroupMemberView.setVisibility(visible ? View.VISIBLE : View.GONE);
		// Index 2 requires LevelInfo.types to have at least three entries, since initViews adds
		// one progress view per type.
		progressContainer.getChildAt(2).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	private void openIdentification(){
		// Opened with request code 8. With real-name enabled, the configured H5 URL is used with
		// displayTitle false; otherwise the URL from Utils is shown with displayTitle true.
		Intent intent = new Intent(context, HtmlDisplayActivity.class);
		intent.putExtra("title", context.getString(R.string.identification_usercard));
		String url;
		if (ResourceConfig.isRealNameEnabled()) {
			intent.putExtra("displayTitle", false);
			url = ResourceConfig.getRealNameH5Url();
		}else {
			intent.putExtra("displayTitle", true);
			url = Utils.getIdentificationUrl(context);
		}
		intent.putExtra("url", url);
		startActivityForResult(intent, 8);
	}

	@Override
	public void refreshData() {}

	@Override
	public void onExtraChanged(ExtraType type, Object value) {
		switch (type) {
			case ACHIEVE:
				// ACHIEVE carries one map with several keyed lists, and each list fills child
				// views at the positions where initViews created them.
				HashMap<String, Object> dataMap = (HashMap<String, Object>) value;
				ArrayList<?> progressSet = (ArrayList<?>) dataMap.get("progress");
				if (progressSet != null) {
					// Bounded by both the list size and the type count, so extra entries are
					// ignored and a short list leaves later rows unchanged.
					for (int i = 0; i < progressSet.size() && i < LevelInfo.types.length; i++) {
						LevelInfo info = (LevelInfo) progressSet.get(i);
						CardProgressView view = (CardProgressView) progressContainer.getChildAt(i);
						view.setData(info);
					}
				}

				ArrayList<?> balanceSet = (ArrayList<?>) dataMap.get("balance");
				if (balanceSet != null) {
					// Only two balance cards exist, built from CurrencyAmount.types[0] and [1].
					for (int i = 0; i < balanceSet.size() && i < 2; i++) {
						CurrencyAmount info = (CurrencyAmount) balanceSet.get(i);
						BalanceCardView view = (BalanceCardView) balanceContainer.getChildAt(i);
						view.setData(info);
					}
				}
				// When the guard H5 setting is on, guard data comes only from the GUARD case below
				// instead.
				if(!ResourceConfig.isGuardH5Enabled()){
					guardItem.setData((RoomUserGroup) dataMap.get("guard"));
				}
				RoomUserGroup manageInfo = (RoomUserGroup) dataMap.get("manageRooms");
				manageItem.setData(manageInfo);

				ArrayList<?> liveSet = (ArrayList<?>) dataMap.get("live");
				if (liveSet != null) {
					// Child 0 is the first live card and child 1 is certificationView. With
					// real-name enabled, index 1 is skipped so the separate CERTIFICATION result
					// owns it. Example: with two entries and real-name on, only entry 0 is
					// applied.
					for (int i = 0; i < liveSet.size() && i < liveContainer.getChildCount(); i++) {
						if (i == 1 && ResourceConfig.isRealNameEnabled()) {
							continue;
						}
						ProgressInfo item = (ProgressInfo) liveSet.get(i);
						CardLiveView view = (CardLiveView) liveContainer.getChildAt(i);
						view.setData(item);
					}
				}

				ArrayList<?> imgSet = (ArrayList<?>) dataMap.get("img");
				if (imgSet != null) {
					// Only the first badge is used, and only when the VIP H5 setting is off; the
					// VIP case below sets the same view unconditionally.
					if (imgSet.size() > 0 && !ResourceConfig.isVipH5Enabled()) {
						BadgeInfo item = (BadgeInfo) imgSet.get(0);
						vipView.setData(item);
					}
				}
				break;
			case CONTRIBUTION:
				fansItem.setData((RoomUserGroup) value);
				break;
			case TRUE_LOVE_GROUP:
				trueLoveGroupView.setData((BadgeInfo) value);
				break;
			case TRUE_LOVE_GROUP_MEMBER:
				trueLoveGroupMemberView.setData((ProgressInfo) value);
				break;
			case ARMY:
				liveFooterView.setData((UserArmyInfo) value);
				break;
			case PRETTY_NUMBER:
				prettyNumberView.setData((BadgeInfo) value);
				break;
			case VIP:
				vipView.setData((BadgeInfo) value);
				break;
			case GUARD:
				// Mirrors the check in ACHIEVE, so for a given setting exactly one source feeds
				// guardItem.
				if(ResourceConfig.isGuardH5Enabled()){
					guardItem.setData((RoomUserGroup) value);
				}
				break;
			case CERTIFICATION:
				certificationView.setData((ProgressInfo) value);
				break;
			default:
				break;
		}
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
		// Before initViews the views don't exist; initViews applies the stored flag itself.
		if (viewCreated) {
			updateVisibility();
		}
	}

	@Override
	protected View createView() {
		return LayoutInflater.from(context).inflate(R.layout.card_fragment_achievement, null);
	}

	@Override
	protected void initViews() {
		progressContainer = (LinearLayout) findView(R.id.ll_progress_container);
		balanceContainer = (LinearLayout) findView(R.id.ll_balance_container);
		memberContainer = (LinearLayout) findView(R.id.ll_member_container);
		liveContainer = (LinearLayout) findView(R.id.ll_live_container);
		otherContainer = (LinearLayout) findView(R.id.ll_other_container);

		// One progress view per level type, in order, so index i in onExtraChanged maps to
		// LevelInfo.types[i].
		for (PersonalItems.ItemType type : LevelInfo.types) {
			progressContainer.addView(new CardProgressView(activity, type));
		}

		fansItem = (CardFragmentMemberItem) findView(R.id.item_fans);
		fansItem.setUid(uid);
		
		trueLoveGroupView = new CardItemView(activity, PersonalItems.ItemType.TRUE_LOVE_GROUP, uid);
		otherContainer.addView(trueLoveGroupView);

		trueLoveGroupMemberView = new CardLiveView(activity, PersonalItems.ItemType.TRUE_LOVE_GROUP_MEMBER, uid);
		otherContainer.addView(trueLoveGroupMemberView);

		vipView = new CardItemView(activity, PersonalItems.ItemType.VIP, uid);
		otherContainer.addView(vipView);

		guardItem = new CardFragmentMemberItem(activity, PersonalItems.ItemType.GUARD, uid);
		manageItem = new CardFragmentMemberItem(activity, PersonalItems.ItemType.MANAGER, uid);
		memberContainer.addView(guardItem);
		memberContainer.addView(manageItem);

		for (int i = 0; i < 2; i++) {
			balanceContainer.addView(new BalanceCardView(activity, CurrencyAmount.types[i]));
		}
		
		// Adds the card for ProgressInfo.types[0] as child 0 of liveContainer, so
		// certificationView below becomes child 1.
		for (int i=0; i<1; i++) {
			liveContainer.addView(new CardLiveView(this, activity, ProgressInfo.types[i], uid));
		}
		
		certificationView = new CardLiveView(this, activity, ProgressInfo.types[1], uid);
		liveContainer.addView(certificationView);
		
		
		liveFooterView = new ArmyCardView(activity, true);
		otherContainer.addView(liveFooterView);
		
		prettyNumberView = new CardItemView(activity, PersonalItems.ItemType.PRETTY_NUMBER, uid);
		otherContainer.addView(prettyNumberView);
		

		// Loads start only after every view exists, because replies write straight into them.
		// viewCreated is set last, so later setVisible calls update the views directly.
		refreshAllViews();
		updateVisibility();
		viewCreated = true;
	}
	
	
	/**
	* Description: 根据标志位重新加载对应的数据
	* @param flag
	 */
	public void handleFlags(int flag) {
		// Flags are compared as exact values, not as bits. 0 reloads everything, and 16 reloads
		// achievements, pretty number, true love group and guard. 512 and 1024 both reload guard,
		// and a combined value such as 24 matches no case and loads nothing.
		switch (flag) {
		case 0:
			refreshAllViews();
			break;
		case 8:
			dataPresenter.loadAchievements();
			break;
		case 16:
			dataPresenter.loadAchievements();
			dataPresenter.loadPrettyNumber();
			dataPresenter.loadTrueLoveGroup();
			dataPresenter.loadGuardInfo();
			break;
		case 32:
			dataPresenter.loadContribution();
			break;
		case 64:
			dataPresenter.loadTrueLoveGroup();
			break;
		case 128:
			dataPresenter.loadPrettyNumber();
			break;
		case 256:
			dataPresenter.loadArmy();
			break;
		case 512:
		case 1024:
			dataPresenter.loadGuardInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Descriptions：申请相机权限
	 * 
	 */
	public void requestCameraPermission() {
		if (permissionHelper == null) {
			permissionHelper = new PermissionHelper(getActivity());
		}
		// Asks for camera and storage together. On grant the identification page opens; on denial
		// a dialog shows the failed permission with the permission_failed_live_note text.
		permissionHelper.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
			@Override
			public void onGranted() {
				openIdentification();
			}

			@Override
			public void onDenied(String failPermission) {
				String failName = getString(R.string.permission_failed_live_note);
				PermissionDeniedDialog dialog = new PermissionDeniedDialog(getActivity());
				dialog.showPermissionDialog(failName, failPermission);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstance, which sets the arguments.
		uid = getArguments().getInt("uid");
		context = getContext();
		activity = getBaseActivity();
		// Built here, before initViews runs, because initViews triggers loads through it; this
		// fragment is its callback.
		dataPresenter = new ProfileExtrasLoader(activity, this, uid);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards results to the helper created in requestCameraPermission.
		if (permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {}
	}
}
