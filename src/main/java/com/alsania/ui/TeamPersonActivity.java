/*
 * Shows one army group's detail screen. On each resume it sends two requests. The first is an HTTP
 * call whose parsed map handleJoinInfo spreads over the header, counters, member avatars and
 * buttons. The second is a queued service task whose result reaches refresh through messageHandler
 * and fills up to ten contribution rank rows. onClick branches on state cached from those
 * responses (teamPersonInfo, joinedGroupId, contributionList). Apply and badge-toggle actions post
 * small HTTP requests, and on a zero status handleOperationResult toasts and reruns both loads.
 * init must run after setContentView, because it looks up every view the handlers later write to.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.adapter.TeamMassAdapter;
import com.alsania.config.TeamProtectRankView;
import com.alsania.domain.ArmyDetailParser;
import com.alsania.domain.UserInfo;
import com.alsania.domain.ResultStatusParser;
import com.alsania.domain.UnreadCounter;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.show.bean.ArmyRankItem;
import com.alsania.show.bean.GameInfo;
import com.alsania.show.bean.ArmyMember;
import com.alsania.show.bean.StyledItem;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyManageDialog;
import com.alsania.view.PopupDialog;
import com.alsania.view.army.ArmyBadgeView;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamPersonActivity extends BaseActivity implements View.OnClickListener, ArmyManageDialog.ActionCallback {

	// request codes
	private static final int REQUEST_JOIN = 1;
	private static final int REQUEST_SIGN = 2;
	private static final int REQUEST_UPDATE = 3;

	/**
	 * Keeps a second rank task from being queued while one is pending. requestContributionRank
	 * sets it, and refresh clears it first thing, whatever the action or data.
	 */
	private boolean requesting;
	private UserInfo userInfo;
	private int selfId;
	private int armyGroupId;
	/**
	 * Stays -1 until handleJoinInfo copies teamPersonInfo.getHeight() into it. onClick sends it as
	 * the "jid" extra only after teamPersonInfo is set, so -1 is not sent from there.
	 */
	private int joinedGroupId = -1;

	private TeamProtectRankView headerPresenter;
	private ListView massListView;
	private TeamMassAdapter memberAdapter;
	private TextView titleText;
	private RelativeLayout rightLayout;
	private ImageView redDotIcon;
	private ArmyBadgeView groupBadge;
	private ArmyBadgeView levelBadge;
	private RelativeLayout medalUseLayout;
	/**
	 * The rank arrays below are parallel and indexed by rank position 0 to 9. levelIcons holds
	 * null for positions 0 to 2, and rankFgIds holds -1 for positions 0 to 3.
	 */
	private RelativeLayout[] contributionLayouts;
	private int[] contributionLayoutIds;
	private RelativeLayout memberLayout;
	private ImageView icon;
	private ImageView[] rankIcons;
	private int[] rankIconIds;
	private ImageView[] levelIcons;
	private int[] levelIconIds;
	private TextView[] rankNameTexts;
	private int[] rankNameIds;
	private TextView[] contributionTexts;
	private int[] contributionTextIds;
	private int[] rankFgIds;
	private LinearLayout memberIdLayout;
	private ImageView memberAvatar1;
	private ImageView memberAvatar2;
	private ImageView memberAvatar3;
	private ImageView memberAvatar4;
	private ImageView memberAvatar5;
	private ImageView announcementUpdate;
	private TextView joinOrSignText;
	private TextView managerNumText;
	private TextView nicknameText;
	private TextView jidText;
	private TextView personNumText;
	private TextView commanderNameText;
	private TextView announcementContent;
	private TextView badgeUseText;
	private TextView honorValueText;
	private ArrayList<ArmyMember> memberList = new ArrayList<ArmyMember>();
	private ArrayList<ArmyRankItem> contributionList = new ArrayList<ArmyRankItem>();
	private ArrayList<StyledItem> anchorMemberList = new ArrayList<StyledItem>();
	/**
	 * Holds the latest join-info payload. Several click branches read it, so they do nothing, or
	 * guard against null, until the first load succeeds.
	 */
	private GameInfo teamPersonInfo;


	/**
	 * The message carries the action code in what and the result map in obj. refresh reads only
	 * those two. A ClassCastException or unboxing failure from a malformed map is printed and
	 * swallowed here.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (messageHandler == null) {
				return;
			}
			try {
				refresh(msg.what, msg.obj, msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 展示成员头像
	 */
	private void showMemberAvatars(ArrayList<ArmyMember> list) {
		if (list != null) {
			for (int index = 0; index < list.size(); index++) {
				ArmyMember member = list.get(index);
				switch (index) {
					case 0:
						if (member != null) {
							ImageLoader.getInstance(this).displayImage(member.getAvatar(), memberAvatar1, new AvatarImageListener(memberAvatar1));
							memberAvatar1.setVisibility(View.VISIBLE);
						} else {
							memberAvatar1.setBackgroundResource(R.drawable.family_owner);
						}
						break;

					case 1:
						if (member != null) {
							ImageLoader.getInstance(this).displayImage(member.getAvatar(), memberAvatar2, new AvatarImageListener(memberAvatar2));
							memberAvatar2.setVisibility(View.VISIBLE);
						} else {
							memberAvatar2.setBackgroundResource(R.drawable.family_owner);
						}
						break;

					case 2:
						if (member != null) {
							ImageLoader.getInstance(this).displayImage(member.getAvatar(), memberAvatar3, new AvatarImageListener(memberAvatar3));
							memberAvatar3.setVisibility(View.VISIBLE);
						} else {
							memberAvatar3.setBackgroundResource(R.drawable.family_owner);
						}
						break;

					case 3:
						if (member != null) {
							ImageLoader.getInstance(this).displayImage(member.getAvatar(), memberAvatar4, new AvatarImageListener(memberAvatar4));
							memberAvatar4.setVisibility(View.VISIBLE);
						} else {
							memberAvatar4.setBackgroundResource(R.drawable.family_owner);
						}
						break;

					case 4:
						if (member != null) {
							ImageLoader.getInstance(this).displayImage(member.getAvatar(), memberAvatar5, new AvatarImageListener(memberAvatar5));
							memberAvatar5.setVisibility(View.VISIBLE);
						} else {
							memberAvatar5.setBackgroundResource(R.drawable.family_owner);
						}
						break;
				}

			}
		}
	}

	/**
	 * 处理获取加入圈子相关信息结果
	 */
	private void handleJoinInfo(HashMap<Object, Object> data) {
		Utils.dismissProgress(this);
		if (data != null) {
			int status = (Integer) data.get(NetConfig.StatusCodeKey);
			String message = (String) data.get(NetConfig.MessageKey);
			if (status == NetConfig.DefaultCode) {

				// The field is replaced even with null or an empty list. In that case
				// showMemberAvatars is skipped, so avatars drawn by an earlier load stay on
				// screen.
				memberList = (ArrayList<ArmyMember>) data.get("memberList");

				if (memberList != null && memberList.size() > 0) {
					showMemberAvatars(memberList);
				}

				anchorMemberList = (ArrayList<StyledItem>) data.get("anchorMemberList");

				if (anchorMemberList != null && anchorMemberList.size() > 0) {
					headerPresenter.setRankList(anchorMemberList);
				}

				//保存数据
				teamPersonInfo = (GameInfo) data.get("teamperson");

				// The same getTotal() value is also used below to reset the join-request counter
				// and to show the announcement edit icon, and showRightPopup passes it to the
				// manage dialog.
				headerPresenter.setArmyInfo(armyGroupId, teamPersonInfo.getTotal(),selfId);
				// 圈子名字
				titleText.setText(teamPersonInfo.getLinkUrl());

				// getHeight() becomes the group id used for the manager screen. The announcement
				// screen reads getHeight() directly.
				joinedGroupId = teamPersonInfo.getHeight();
				nicknameText.setText(teamPersonInfo.getLinkUrl());
				// 圈子id
				jidText.setText("ID:" + teamPersonInfo.getMode());
				// 圈子统领名字
				commanderNameText.setText(getResources().getString(R.string.army_team_commander) + teamPersonInfo.getTag());
				// 人数数量
				personNumText.setText(teamPersonInfo.getSortOrder() + "/" + teamPersonInfo.getCount());
				// 荣誉值
				honorValueText.setText(teamPersonInfo.getTimestamp() + "");

				// 管理员数量和总数量
				String manage = teamPersonInfo.getSortOrder()+ "/" + teamPersonInfo.getCount();
				managerNumText.setText(manage);

				//主播数量
				String nowOccupyNum = data.get("nowOccupyNum")+"";
				headerPresenter.setAnchorNum(nowOccupyNum);
				//设置入圈请求红点数量
				if (teamPersonInfo.getTotal() == 0){
					UnreadCounter.getInstance().setGroupCount(0);
				}else {
					int memberCount = (Integer) data.get("memberCount");
					UnreadCounter.getInstance().setGroupCount(memberCount);
				}
				// 展示角标
				if (UnreadCounter.getInstance().getGroupTotal() > 0) {
					redDotIcon.setVisibility(View.VISIBLE);
				} else {
					redDotIcon.setVisibility(View.INVISIBLE);
				}

				// 圈子公告
				announcementContent.setText(teamPersonInfo.getIconUrl());
                //圈子头像
				ImageLoader.getInstance(this).displayImage(teamPersonInfo.getName(), icon, new AvatarImageListener(icon));

				// Level 0 shows a join button, 1 hides both the button and the menu entry, and 2
				// shows the menu entry. Any other value leaves both views as the layout or the
				// previous load set them.
				if (teamPersonInfo.getLevel() == 0) {
					joinOrSignText.setVisibility(View.VISIBLE);
					joinOrSignText.setBackgroundResource(R.drawable.army_sign_btn);
					joinOrSignText.setText(getResources().getString(R.string.join));
					rightLayout.setVisibility(View.GONE);
				} else if (teamPersonInfo.getLevel() == 1) {
					joinOrSignText.setVisibility(View.INVISIBLE);
					rightLayout.setVisibility(View.GONE);
				} else if (teamPersonInfo.getLevel() == 2) {
					rightLayout.setVisibility(View.VISIBLE);
					joinOrSignText.setVisibility(View.INVISIBLE);
				}

				// The drawable chosen here matches the branch onClick takes. Score 0 shows the
				// open image and a tap sends isShowBadge=1, while score 1 shows the close image
				// and a tap sends 0.
				if (teamPersonInfo.getScore() == 0) {
					badgeUseText.setBackgroundResource(R.drawable.team_person_open);
				} else if (teamPersonInfo.getScore() == 1) {
					badgeUseText.setBackgroundResource(R.drawable.team_person_close);
				}
				badgeUseText.setOnClickListener(this);

				// 圈标 等级角标
				levelBadge.setBadgeInfo(teamPersonInfo.getGameType(), teamPersonInfo.getLinkUrl(), teamPersonInfo.getCoverUrl());
				groupBadge.setBadgeInfo(teamPersonInfo.getGameType(), teamPersonInfo.getLinkUrl(), teamPersonInfo.getCoverUrl());
				joinOrSignText.setOnClickListener(this);
				memberIdLayout.setOnClickListener(this);
				announcementUpdate.setOnClickListener(this);
				// The announcement edit icon appears only when getTotal() is 1 or 2.
				if (teamPersonInfo.getTotal() == 2  || teamPersonInfo.getTotal() == 1) {
					announcementUpdate.setVisibility(View.VISIBLE);

				} else {
					announcementUpdate.setVisibility(View.GONE);
				}

				// 隐藏奖牌使用
				if (teamPersonInfo.getLevel() == 2) {
					medalUseLayout.setVisibility(View.VISIBLE);
				} else {
					medalUseLayout.setVisibility(View.GONE);
				}
			} else {
				Utils.showToast(this, message);
			}
		}
	}

	/**
	 * 处理申请、点击签约结果
	 */
	private void handleOperationResult(HashMap<Object, Object> data, int what) {
		// A null result does nothing at all, not even a toast. On status 0 the request code picks
		// the toast, then both loads rerun. The join-info load shows the spinner again, and the
		// rank load is skipped if an earlier rank task has not returned yet.
		if (data != null) {
			int status = (Integer) data.get(NetConfig.StatusCodeKey);
			String message = (String) data.get(NetConfig.MessageKey);
			if (status == 0) {
				if (what == REQUEST_JOIN) {
					Utils.showToast(this, getResources().getString(R.string.army_team_apply_success_tip));
				} else if (what == REQUEST_SIGN) {
					Utils.showToast(this, getResources().getString(R.string.army_team_sign_success_tip));
				} else if (what == REQUEST_UPDATE) {
					Utils.showToast(this, getResources().getString(R.string.army_team_update_success_tip));
				}

				requestJoinInfo();
				requestContributionRank();
			} else {
				Utils.showToast(this, message);
			}
		}
	}

	/**
	 * 角标展示状态
	 */
	private void updateBadgeDisplay(boolean show) {
		// The boolean becomes isShowBadge 1 or 0. The result goes through handleOperationResult as
		// REQUEST_UPDATE, which reloads the screen so the badge image flips.
		RequestParams params = new RequestParams();
		params.putParam("uid", userInfo.getUserId());

		if (show) {
			params.putParam("isShowBadge", 1);
		} else {
			params.putParam("isShowBadge", 0);
		}

		String url = BaseHttpRequest.transform("armyservice/armygroupinfo/updateisShowBadge.do", 1);
		ResultStatusParser parser = new ResultStatusParser();
		BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this);
		request.executeTextDefault(new RequestListener() {

			@Override
			public void onRequestFinish(BaseHttpRequest request, Object result) {
				HashMap<Object, Object> data = (HashMap<Object, Object>) result;
				handleOperationResult(data, REQUEST_UPDATE);
			}
		});
	}

	/**
	 * 获取加入圈子相关信息
	 */
	private void requestJoinInfo() {
		// Shows the progress spinner, which handleJoinInfo dismisses. ArmyDetailParser turns the
		// response into the map whose keys handleJoinInfo reads.
		Utils.showProgress(this);
		RequestParams params = new RequestParams();
		params.putParam("armyGroupId", armyGroupId);
		params.putParam("uid", userInfo.getUserId());
		String url = BaseHttpRequest.transform("armyservice/armygroupinfo/getarmygroupjoin.do", 1);
		ArmyDetailParser parser = new ArmyDetailParser();
		BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this);
		request.executeTextDefault(new RequestListener() {
			@Override
			public void onRequestFinish(BaseHttpRequest request, Object result) {
				HashMap<Object, Object> data = (HashMap<Object, Object>) result;
				handleJoinInfo(data);
			}
		});
	}

	/**
	 * 显示贡献值排名数据
	 */
	private void showContributionRanks(ArrayList<ArmyRankItem> list) {
		if (list != null) {
			for (int index = 0; index < list.size(); index++) {
				ArmyRankItem item = list.get(index);
				if (item != null) {
					if (contributionLayouts[index] != null) {
						contributionLayouts[index].setVisibility(View.VISIBLE);
						contributionLayouts[index].setOnClickListener(this);
					} else {
						contributionLayouts[index].setOnClickListener(null);
					}
					rankNameTexts[index].setText(item.getNickName());
					contributionTexts[index].setText(item.getTotalContribution() + "");
					ImageLoader.getInstance(this).displayImage(item.getAvatar(), rankIcons[index], new AvatarImageListener(rankIcons[index]));
					// levelIcons is null for the first three rows, so only rows 4 to 10 load a
					// level badge, sized by RankBadgeImageListener.
					if (levelIcons[index] != null) {
						ImageLoader.getInstance(this).displayImage(item.getNormalImage(), levelIcons[index], new RankBadgeImageListener(levelIcons[index]));
					}
					// rankFgIds is -1 for the first four rows, so the foreground image is shown
					// only from row 5 on. It is looked up on each call because init stores ids
					// only.
					if (rankFgIds[index] != -1) {
						findViewById(rankFgIds[index]).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 获取贡献值排名列表
	 */
	private void requestContributionRank() {
		// Queues service action 20021 with the group id. The result comes back through
		// messageHandler into refresh, which matches that same code.
		if (!requesting) {
			requesting = true;
			HashMap<Object, Object> parameters = new HashMap<Object, Object>();
			parameters.put("armyGroupId", armyGroupId);
			addTask(new ServiceRequest(20021, parameters), this, messageHandler);
		}
	}

	/**
	 * 底部弹出圈子管理菜单
	 */
	private void showRightPopup() {
		// Passes this activity as the dialog's callback, so a completed management action calls
		// onSuccess and closes the screen. The sheet is shown at the bottom, full width and
		// wrap-content height.
		PopupDialog dialog = new PopupDialog();
		ArmyManageDialog manageDialog = new ArmyManageDialog(this, dialog,teamPersonInfo.getTotal(), userInfo.getUserId(), armyGroupId, teamPersonInfo.getLinkUrl(), this );
		View view = manageDialog.createView();
		dialog.showDialogAt(this, view, 1.0f, Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0);
	}

	/**
	 * 申请加入圈子
	 */
	private void applyToJoin() {
		// Sends the user id and group id. handleOperationResult then toasts with the apply tip and
		// reloads, which hides the join button if the returned level is no longer 0.
		RequestParams params = new RequestParams();
		params.putParam("uid", userInfo.getUserId());
		params.putParam("armyGroupId", armyGroupId);
		String url = BaseHttpRequest.transform("armyservice/custarmygroupmemberapply/savearmygroupmemberapply.do", 1);
		ResultStatusParser parser = new ResultStatusParser();
		BaseHttpRequest request = new BaseHttpRequest(url, params, parser, this);
		request.executeTextDefault(new RequestListener() {
			@Override
			public void onRequestFinish(BaseHttpRequest request, Object result) {
				HashMap<Object, Object> data = (HashMap<Object, Object>) result;
				handleOperationResult(data, REQUEST_JOIN);
			}
		});
	}




	@Override
	public void onSuccess() {
		finish();
	}


	/**
	 * 初始化
	 */
	@Override
	public void init() {
		// selfId and armyGroupId come from the stored user and the "jid" extra. A missing extra
		// yields group id 0, which is then sent in both requests.
		selfId = PreferenceUtils.loadUser(this).getUserId();
		Intent intent = getIntent();
		armyGroupId = intent.getIntExtra("jid", 0);
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_nav_title);
		rightLayout = (RelativeLayout) findViewById(R.id.rl_team_person_right);
		rightLayout.setOnClickListener(this);
		redDotIcon = (ImageView) findViewById(R.id.iv_team_person_red_dot);
		groupBadge = (ArmyBadgeView) findViewById(R.id.layout_team_group_badge);
		levelBadge = (ArmyBadgeView) findViewById(R.id.layout_team_person_level);
		medalUseLayout = (RelativeLayout) findViewById(R.id.rl_team_medal_use);
		// The order of these ten ids defines rank positions 0 to 9. Every parallel array below
		// must keep the same length and order, or showContributionRanks and the default click
		// branch will pair the wrong views and entries.
		contributionLayoutIds = new int[]{R.id.rl_team_contribution1, R.id.rl_team_contribution2, R.id.rl_team_contribution3, R.id.rl_team_person_rank_topfour, R.id.rl_team_person_rank_topfive,
				R.id.rl_team_person_rank_topsix, R.id.rl_team_person_rank_topseven, R.id.rl_team_person_rank_topeight, R.id.rl_team_person_rank_topnine, R.id.rl_team_person_rank_topten};
		contributionLayouts = new RelativeLayout[contributionLayoutIds.length];
		for (int index = 0; index < contributionLayouts.length; index++) {
			contributionLayouts[index] = (RelativeLayout) findViewById(contributionLayoutIds[index]);
		}
		memberLayout = (RelativeLayout) findViewById(R.id.rl_team_person_member);
		icon = (ImageView) findViewById(R.id.iv_team_person_icon);
		rankIconIds = new int[]{R.id.iv_team_person_rank_one, R.id.iv_team_person_rank_two, R.id.iv_team_person_rank_three, R.id.rl_team_person_rank_topfour_icon, R.id.rl_team_person_rank_topfive_icon,
				R.id.rl_team_person_rank_topsix_icon, R.id.rl_team_person_rank_topseven_icon, R.id.rl_team_person_rank_topeight_icon, R.id.rl_team_person_rank_topnine_icon, R.id.rl_team_person_rank_topten_icon};
		rankIcons = new ImageView[rankIconIds.length];
		for (int index = 0; index < rankIconIds.length; index++) {
			rankIcons[index] = (ImageView) findViewById(rankIconIds[index]);
		}
		// -1 marks rows without a level view. Those slots are left null instead of being looked
		// up.
		levelIconIds = new int[]{-1, -1, -1, R.id.iv_team_person_rank_topfour_levelicon, R.id.iv_team_person_rank_topfive_levelicon,
				R.id.iv_team_person_rank_topsix_levelicon, R.id.iv_team_person_rank_topseven_levelicon, R.id.iv_team_person_rank_topeight_levelicon, R.id.iv_team_person_rank_topnine_levelicon, R.id.iv_team_person_rank_topten_levelicon};
		levelIcons = new ImageView[levelIconIds.length];
		for (int index = 0; index < levelIcons.length; index++) {
			if (levelIconIds[index] == -1) {
				levelIcons[index] = null;
			} else {
				levelIcons[index] = (ImageView) findViewById(levelIconIds[index]);
			}
		}
		rankNameIds = new int[]{R.id.tv_team_person_rank_name1, R.id.tv_team_person_rank_name2, R.id.tv_team_person_rank_name3, R.id.tv_team_person_rank_topfour_name, R.id.tv_team_person_rank_topfive_name,
				R.id.tv_team_person_rank_topsix_name, R.id.tv_team_person_rank_topseven_name, R.id.tv_team_person_rank_topeight_name, R.id.tv_team_person_rank_topnine_name, R.id.tv_team_person_rank_topten_name};
		rankNameTexts = new TextView[rankNameIds.length];
		for (int index = 0; index < rankNameTexts.length; index++) {
			rankNameTexts[index] = (TextView) findViewById(rankNameIds[index]);
		}
		contributionTextIds = new int[]{R.id.tv_team_person_rank_contribution1, R.id.tv_team_person_rank_contribution2, R.id.tv_team_person_rank_contribution3, R.id.tv_team_person_rank_topfour_contribution, R.id.tv_team_person_rank_topfive_contribution,
				R.id.tv_team_person_rank_topsix_contribution, R.id.tv_team_person_rank_topseven_contribution, R.id.tv_team_person_rank_topeight_contribution, R.id.tv_team_person_rank_topnine_contribution, R.id.tv_team_person_rank_topten_contribution};
		contributionTexts = new TextView[contributionTextIds.length];
		for (int index = 0; index < contributionTexts.length; index++) {
			contributionTexts[index] = (TextView) findViewById(contributionTextIds[index]);
		}
		// Unlike the other arrays, these ids are not resolved here. showContributionRanks calls
		// findViewById on them when it needs them.
		rankFgIds = new int[]{-1, -1, -1, -1, R.id.iv_team_person_rank_topfive_fg,
				R.id.iv_team_person_rank_topsix_fg, R.id.iv_team_person_rank_topseven_fg, R.id.iv_team_person_rank_topeight_fg, R.id.iv_team_person_rank_topnine_fg, R.id.iv_team_person_rank_topten_fg};
		memberIdLayout = (LinearLayout) findViewById(R.id.ll_member_id);
		memberAvatar1 = (ImageView) findViewById(R.id.iv_member1);
		memberAvatar2 = (ImageView) findViewById(R.id.iv_member2);
		memberAvatar3 = (ImageView) findViewById(R.id.iv_member3);
		memberAvatar4 = (ImageView) findViewById(R.id.iv_member4);
		memberAvatar5 = (ImageView) findViewById(R.id.iv_member5);
		announcementUpdate = (ImageView) findViewById(R.id.iv_team_person_announcement_update);
		joinOrSignText = (TextView) findViewById(R.id.tv_team_join_or_sign);
		managerNumText = (TextView) findViewById(R.id.tv_team_manager_num);
		nicknameText = (TextView) findViewById(R.id.tv_team_person_nickname);
		jidText = (TextView) findViewById(R.id.tv_team_person_jid);
		personNumText = (TextView) findViewById(R.id.tv_team_person_num);
		commanderNameText = (TextView) findViewById(R.id.tv_team_person_commander_name);
		announcementContent = (TextView) findViewById(R.id.iv_team_person_announcement_content);

		memberLayout.setOnClickListener(this);
		badgeUseText = (TextView) findViewById(R.id.team_badge_use);
		honorValueText = (TextView) findViewById(R.id.tv_team_honor_value);


		massListView = (ListView) findViewById(R.id.lv_team_mass);
		memberAdapter = new TeamMassAdapter(this, null);
		massListView.setAdapter(memberAdapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.rl_team_person_right:
				showRightPopup();
				break;

			// Both the ID row and the member row open the manager screen with joinedGroupId and
			// the group name from getLinkUrl().
			case R.id.ll_member_id:
			case R.id.rl_team_person_member:
				if (teamPersonInfo == null){
					return;
				}
				intent = new Intent(this, TeamManagerActivity.class);
				intent.putExtra("jid", joinedGroupId);
				intent.putExtra("name",teamPersonInfo.getLinkUrl());
				startActivity(intent);
				break;

			case R.id.btn_nav_left:
				finish();
				break;

			case R.id.iv_team_person_announcement_update:
				// Opens the announcement editor with getHeight() as the armyGroupId extra, for the
				// same getTotal() values 1 and 2 that show the edit icon.
				if (teamPersonInfo != null && (teamPersonInfo.getTotal() == 2) || teamPersonInfo.getTotal() == 1) {
					teamPersonInfo.getHeight();
					intent = new Intent(this, ArmyAnnouncementActivity.class);
					intent.putExtra("armyGroupId", teamPersonInfo.getHeight());
					startActivity(intent);
				}
				break;

			case R.id.tv_team_join_or_sign:
				// Applies only when the level is 0, the same case in which handleJoinInfo shows
				// this button as a join button.
				if (teamPersonInfo != null && teamPersonInfo.getLevel() == 0) {
					applyToJoin();
				}
				break;

			case R.id.team_badge_use:
				if (teamPersonInfo == null) {
					return;
				}
				if (teamPersonInfo.getScore() == 0) {
					// 设置
					updateBadgeDisplay(true);
				} else if (teamPersonInfo.getScore() == 1) {
					// 取消
					updateBadgeDisplay(false);
				}
				break;
			default:
				// Any other click is matched against the rank row ids. The matching index selects
				// the contributionList entry whose uid opens CardActivity. The size check covers
				// rows that have no entry in a shorter list, and the inner break stops the search
				// at the first match.
				for (int index = 0; index < contributionLayoutIds.length; index++) {
					if (v.getId() == contributionLayoutIds[index]) {
						if (contributionList != null && index < contributionList.size() && contributionList.get(index) != null) {
							intent = new Intent(this, CardActivity.class);
							intent.putExtra("id", contributionList.get(index).getUid());
							startActivity(intent);
						}
						break;
					}
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_person_layout);
		userInfo = PreferenceUtils.loadUser(this);
		headerPresenter = new TeamProtectRankView(this, getWindow().getDecorView());
		headerPresenter.initViews();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestJoinInfo();
		requestContributionRank();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		requesting = false;
		int action = (Integer) param[0];
		HashMap<Object, Object> data = (HashMap<Object, Object>) param[1];
		if (data != null) {
			int status = (Integer) data.get(NetConfig.StatusCodeKey);
			String message = (String) data.get(NetConfig.MessageKey);
			switch (action) {
			case 20021:
				if (status == 0) {
					// The field is replaced even when null. The default click branch checks for
					// null before indexing it, and rows drawn by an earlier load keep their
					// content.
					contributionList = (ArrayList<ArmyRankItem>) data.get("armyContribution");
					if (contributionList != null && contributionList.size() > 0) {
						// 展示排名数据
						showContributionRanks(contributionList);
					}
				} else {
					Utils.showToast(this, message);
				}
				break;
			}
		}
	}

	/**
	 * Errors are ignored, so the view keeps whatever image it had. A response is passed through
	 * getRoundCornerBitmap with radius 0.0f before display.
	 */
	public class AvatarImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;

		public AvatarImageListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
			imageView.setImageBitmap(Utils.getRoundCornerBitmap(container.getBitmap(), 0.0f));
		}

	}

	/**
	 * Each listener owns one LayoutParams that is reused on every response, so badges keep their
	 * aspect ratio at a fixed 15dp height.
	 */
	private class RankBadgeImageListener implements ImageLoader.ImageListener {
		private ImageView imageView;
		private LinearLayout.LayoutParams layoutParams;

		public RankBadgeImageListener(ImageView imageView) {
			this.imageView = imageView;
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// Responses without a bitmap are skipped, which also prevents a division by zero in
			// the width calculation.
			if (response == null || response.getBitmap() == null) {
				return;
			}
			layoutParams.height = DensityUtils.dip2px(TeamPersonActivity.this, 15f);
			// Width is scaled to keep the bitmap's aspect ratio with integer division before the
			// dp conversion. For example, a 60x20 bitmap gives 60*15/20 = 45, and a 50x20 bitmap
			// gives 750/20 = 37 after truncation.
			layoutParams.width = DensityUtils.dip2px(TeamPersonActivity.this, response.getBitmap().getWidth() * 15 / (response.getBitmap().getHeight()));
			layoutParams.rightMargin = DensityUtils.dip2px(TeamPersonActivity.this, 4f);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageBitmap(response.getBitmap());
		}
	}

}
