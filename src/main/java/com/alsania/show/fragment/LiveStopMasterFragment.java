/*
 * Shows the anchor's end-of-live summary with visitor and ticket counts, a back button and share
 * buttons. initViews binds the views, routes clicks to MasterClickListener and calls loadStats.
 * The stats request 21000 comes back through the handler into handleResult, which fills in the two
 * counts. A share click sets a status code on the LiveStopActivity host, builds share data from a
 * randomly chosen template stored in preferences, and passes it to share. share keeps the
 * ShareManager it creates so that onActivityResult can forward results to it.
 */
package com.alsania.show.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.ShareData;
import com.alsania.domain.UserInfo;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.NetConfig;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LiveStopActivity;
import com.alsania.ui.share.ShareListener;
import com.alsania.ui.share.ShareManager;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ShareUtils;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.activity.HomeVestActivity;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主播直播结束
 */
public class LiveStopMasterFragment extends BaseFragment {
	/**
	 * Both counts stay 0 until the stats response arrives, and buildShareInfo puts in whatever
	 * values they hold when a share button is pressed.
	 */
	private int visitorCount;// 观看人数
	private int ticketCount;// 雨票
	private TextView audienceNumText;//观看人
	private TextView ticketNumText;//雨票
	private Button backButton;//返回大厅
	private ImageView weiboShare;//微博
	private ImageView weixinShare;
	private ImageView friendGroupShare;//朋友圈
	private ImageView qqShare;
	private ImageView qzoneShare;
	private LiveStopActivity activity;
	private UserInfo userInfo;//用户信息
	private ShareManager shareManager;// 分享
	/**
	 * Bound to the looper of the thread that creates the fragment. Each message is unpacked into
	 * handleResult, and any exception there, such as a failed cast of an unexpected payload, is
	 * printed rather than crashing the app.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			try {
				// Passed as varargs: args[0] is msg.what, used as the event id, and args[1] is
				// msg.obj, the result map; arg1 is never read.
				handleResult(msg.what, msg.obj, msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private void handleResult(Object...args){
		int event = (Integer)args[0];
			HashMap<Object,Object> hashMap=(HashMap<Object,Object>)args[1];
			// A null map is ignored. For event 21000, status 0 copies visitors and tickets into
			// the fields and views, and any other status shows the returned message. All other
			// events are ignored.
			if(hashMap!=null){
				int statuCode =  (Integer) hashMap.get(NetConfig.StatusCodeKey);
				String message = (String) hashMap.get(NetConfig.MessageKey);
				switch(event){
				case 21000:
					if(statuCode==0){
						visitorCount = (Integer) hashMap.get("visitors");
						ticketCount = (Integer) hashMap.get("tickets");
						audienceNumText.setText(""+visitorCount);
						ticketNumText.setText(""+ticketCount);
					}else{
						Utils.showMessage(activity, message);
					}break;
				}
			}
	}

	@Override
	protected View createView() {
		return View.inflate(getActivity(), R.layout.fragment_stop_live_master, null);
	}

	@Override
	protected void initViews() {
		activity = (LiveStopActivity) getActivity();
		userInfo = PreferenceUtils.loadUser(activity);
		MasterClickListener masterClickListener = new MasterClickListener();

		audienceNumText = (TextView) findView(R.id.tv_audience_num);// 观众人数tv
		ticketNumText = (TextView) findView(R.id.tv_yupiao_num);
		backButton = (Button) findView(R.id.btn_back);// 回大厅返回btn
		friendGroupShare = (ImageView) findView(R.id.iv_share_friend_group);
		qqShare = (ImageView) findView(R.id.iv_share_qq);
		qzoneShare = (ImageView) findView(R.id.iv_share_qzone);
		weiboShare = (ImageView) findView(R.id.iv_share_weibo);
		weixinShare= (ImageView) findView(R.id.iv_share_weixin);

		backButton.setOnClickListener(masterClickListener);
		friendGroupShare.setOnClickListener(masterClickListener);
		qqShare.setOnClickListener(masterClickListener);
		qzoneShare.setOnClickListener(masterClickListener);
		weiboShare.setOnClickListener(masterClickListener);
		weixinShare.setOnClickListener(masterClickListener);
		loadStats();
	}

	/**
	 * 直播数据请求
	 */
	public void loadStats() {
		// Request 21000 with type 3; its result comes back through handler, where handleResult
		// expects 21000 as the event id.
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("type", 3);
		ServiceRequest request = new ServiceRequest(21000, map);
		activity.addTask(request, activity, handler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for these three request codes go to the share manager, and only after a
		// share has created one. Every result still reaches the superclass.
		if (shareManager != null) {
			if (requestCode == 10103 || requestCode == 10001
					|| requestCode == 10104) {
				shareManager.onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 自定义监听
	 */
	public class MasterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
				case R.id.btn_back:
					// User type 2 goes back to HomeVestActivity, and every other user type goes
					// back to HomeActivity.
					if(userInfo.getUserType()==2){
						intent = new Intent(activity, HomeVestActivity.class);
					}else{
						 intent= new Intent(activity, HomeActivity.class);
					}
					break;
				case R.id.iv_share_weixin:
					shareWeixin();
					return;
				case R.id.iv_share_friend_group:
					shareFriendGroup();
					return;
				case R.id.iv_share_qq:
					shareQq();
					return;
				case R.id.iv_share_qzone:
					shareQzone();
					return;
				case R.id.iv_share_weibo:
					shareWeibo();
					return;
				default:
					return;
			}
			activity.startActivity(intent);
		}
	}
	/**
	 * Picks one template at random from the JSON array in PreferenceUtils.getLiveEnd and fills in
	 * its placeholders. {nickname}, {visitCount} and {tickeCount} in content form the title,
	 * {nickname} in title forms imageUrl, and {showid} in url forms the link. Returns null when
	 * the preference is empty or parsing fails. An empty array also returns null, because
	 * nextInt(0) throws and the catch swallows the exception.
	 */
	private ShareData buildShareInfo() {
		ShareData shareData = null;
		Random random = new Random();
		String liveEndShare = PreferenceUtils.getLiveEnd();
		if (!TextUtils.isEmpty(liveEndShare)) {
			try {
				JSONArray jsonArray = new JSONArray(liveEndShare);
				JSONObject jsonObject = jsonArray.optJSONObject(random.nextInt(jsonArray.length()));
				ShareData sh = new ShareData();
				sh.title = jsonObject.optString("content").replace("{nickname}", userInfo.getNickname());
				sh.title = sh.title.replace("{visitCount}", visitorCount + "");
				sh.title = sh.title.replace("{tickeCount}", ticketCount + "");
				sh.imageUrl = jsonObject.optString("title").replace("{nickname}", userInfo.getNickname());
				sh.link = jsonObject.optString("url").replace("{showid}", userInfo.getShowId()+"");
				sh.text = userInfo.getIntro();
				// The filled-in title is also stored on the host as its roomName.
				activity.roomName = sh.title;
				shareData = sh;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return shareData;
	}

	/** 分享到微博 */
	private void shareWeibo() {
		// Each share helper records its own status value on the host before sharing, then passes
		// its platform code to share.
		this.activity.status = 1;
		ShareData shareData = buildShareInfo();
		share(shareData, 3);
	}

	/** 分享到微信 */
	private void shareWeixin() {
		this.activity.status = 3;
		ShareData shareData = buildShareInfo();
		share(shareData, 2);
	}

	/** 分享到朋友圈 */
	private void shareFriendGroup() {
		this.activity.status = 2;
		ShareData shareData = buildShareInfo();
		share(shareData, 22);
	}

	/** 分享到QQ */
	private void shareQq() {
		this.activity.status = 4;
		ShareData shareData = buildShareInfo();
		share(shareData, 1);
	}

	/** 分享到QQ空间 */
	private void shareQzone() {
		this.activity.status = 5;
		ShareData shareData = buildShareInfo();
		share(shareData, 11);
	}

	/**
	 * 监听
	 */
	private ShareListener shareListener = new ShareListener() {
		@Override
		public void onShareSuccess(int requestCode) {
			Utils.showToast(R.string.share_success);
		}

		@Override
		public void onShareError(int requestCode) {
			Utils.showToast(R.string.share_fail);
		}

		@Override
		public void onShareCancel(int requestCode) {
			Utils.showToast(R.string.share_cancel);
		}
	};
	/**
	 * Platform 3 gets a new ShareManager of type 3, platforms 2 and 22 one of type 2, and
	 * platforms 1 and 11 one of type 1. The share stops silently if checkInstalled returns false.
	 * Any other platform code reuses whatever manager the previous share left, and the field keeps
	 * the manager so onActivityResult can reach it.
	 */
	public void share(ShareData shareData, int platform) {
		if (null == shareData) {
			Utils.showMessageRes(activity, R.string.share_fail);
		} else {
			switch (platform) {
				case 3:
					shareManager = new ShareManager(3, activity);
					if (!shareManager.checkInstalled(getContext())) {
						return;
					}
					break;
				case 2:
				case 22:
					shareManager = new ShareManager(2, activity);
					if (!shareManager.checkInstalled(getContext())) {
						return;
					}
					break;
				case 1:
				case 11:
					shareManager = new ShareManager(1, activity);
					if (!shareManager.checkInstalled(getContext())) {
						return;
					}
					break;
				default:
					break;
			}
		}
		// 100003 is passed as the request code, and shareListener shows a toast for success, error
		// or cancel.
		ShareUtils.share(shareData, shareManager, platform, 100003, shareListener);
	}

	@Override
	public void refreshData() {
	}
}
