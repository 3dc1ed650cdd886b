/*
 * Turns "showself" deep links into Intents or direct actions, and launches them. parseSchemeIntent
 * splits the path after the scheme on "/" and chooses a branch by the first segment. Some branches
 * target an activity. Some return a target-less Intent that only carries an extra for launchIntent
 * to act on. Others post an EventBus event or act at once and return null. Empty or non-showself
 * URLs map to a launcher Intent for LoadingActivity. openScheme and openSchemeForType chain
 * parsing and launching.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alsania.domain.event.CommandArgs;
import com.alsania.domain.event.TextValue;
import com.alsania.h5notice.H5NotificationDialog;
import com.alsania.h5notice.NewsClickEvent;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.FindActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.StoreHtmlDisplayActivity;
import com.alsania.ui.fragments.NearByFragment;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.pay.ProductNavigator;

import org.greenrobot.eventbus.EventBus;

public class DeepLinkIntents {
	public static Intent parseSchemeIntent(String url, Context context) {
		Intent intent = null;
		if (!TextUtils.isEmpty(url) && url.startsWith("showself")) {
			int len = "showself:".length();
			int len2 = "//".length();
			String action = url.substring(len + len2);
			String[] strlist = action.split("/");
			if (strlist != null && strlist.length > 2
					&& "usercard".equals(strlist[0])) {
				int id = Integer.parseInt(strlist[1]);
				int tab = Integer.parseInt(strlist[2]);
				intent = new Intent(context, CardActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("tab", tab);
			}else if (strlist != null
					&& "getgold".equals(strlist[0])) {
				// getgold opens the product page directly, only when no further segments follow,
				// and returns no Intent.
				if (strlist.length == 1) {
					ProductNavigator.openProducts(context);
				}
			} else if (strlist != null
					&& "recharge".equals(strlist[0])) {
				// Like halfwebview and pullupposter, recharge returns an Intent with no target
				// class, carrying only an extra for the caller to read.
				intent = new Intent();
				intent.putExtra("action", strlist[1]);
			} else if (strlist != null && strlist.length > 2
					&& "webview".equals(strlist[0])) {
				intent = new Intent();
				intent.setClass(context, HtmlDisplayActivity.class);
				intent.putExtra("title", strlist[1]);
				intent.putExtra("url", strlist[2]);
			} else if (strlist != null && strlist.length > 1
					&& "webviewnotitle".equals(strlist[0])) {
				intent = new Intent(context, StoreHtmlDisplayActivity.class);
				String url2 = strlist[1];
				// A segment not starting with "http:" is passed through Utils.completeUrl before
				// use.
				if (!url2.startsWith("http:")) {
					url2 = Utils.completeUrl(url2);
				}
				intent.putExtra("url", url2);
				intent.putExtra("displayTitle", false);
			} else if (strlist != null && strlist.length > 1
					&& "browser".equals(strlist[0])) {
				String url2 = strlist[1];
				if (!url2.startsWith("http")) {
					url2 = Utils.completeUrl(url2);
					if (!url2.startsWith("https://"))
						url2 = "https://" + url2;
				}
				Uri uri = Uri.parse(url2);
				intent = new Intent(Intent.ACTION_VIEW, uri);// 启动浏览器
			} else if (strlist != null && strlist.length > 1
					&& "liveshow".endsWith(strlist[0])) {
				int roomName = Integer.parseInt(strlist[1]);
				intent = new Intent();
				intent.setClass(context, AudioShowActivity.class);
				intent.putExtra("roomid", roomName);
			} else if (strlist != null && "nearby".equals(strlist[0])) {
				intent = new Intent();
				intent.setClass(context, FindActivity.class);
				intent.putExtra("className", NearByFragment.class.getName());
				intent.putExtra("title", "附近");

			} else if (strlist != null && strlist.length > 1
					&& "tabs".equals(strlist[0])) {
				// Tab switches, army selection and gift pull-ups are only posted on EventBus, so
				// these links return no Intent.
				EventBus.getDefault().post(new CommandArgs("LIVE_SHOW_FRAGMENT_SELECT_TAB", strlist[1]));
			} else if (strlist != null && "armys".equals(strlist[0])) {
				EventBus.getDefault().post(new TextValue("HOME_ACTIVITY_ITEM_SELECT_ARMY"));
			}
			else if (strlist != null && "halfwebview".equals(strlist[0])) {
				intent = new Intent();
				// halfwebview reads its URL from the third segment, while pullupposter below reads
				// it from the second.
				String url2 = strlist[2];
				if (!url2.startsWith("http:") && !url2.startsWith("https:")) {
					url2 = Utils.completeUrl(url2);
				}
				intent.putExtra("halfwebview", url2);
			}
			else if (strlist != null && strlist.length > 1&& "pullupposter".equals(strlist[0])) {
				intent = new Intent();
				String url2 = strlist[1];
				if (!url2.startsWith("http:") && !url2.startsWith("https:")) {
					url2 = Utils.completeUrl(url2);
				}
				// launchIntent reads the halfwebview and pullupposter extras and loads the URL
				// into an open AudioShowActivity instead of starting anything.
				intent.putExtra("pullupposter", url2);
			}else if (strlist != null && "pullupgift".equals(strlist[0])) {
				EventBus.getDefault().post(new NewsClickEvent(NewsClickEvent.Type.PULL_UP_GIFT));
			}
			else if(strlist != null && "closedialog".equals(strlist[0])){
				// closedialog dismisses the H5 notice dialog only if it is showing.
				if(H5NotificationDialog.getInstance().dialogIsShowing()){
					H5NotificationDialog.getInstance().dismiss();
				}
			}
			else if(strlist != null && strlist.length>1&& "startGame".equals(strlist[0])){
				try{
					EventBus.getDefault().post(new NewsClickEvent(NewsClickEvent.Type.PULL_UP_GAME,strlist[1]));
				}catch(Exception e){
					e.printStackTrace();
				}

			}else if(strlist != null && "pullupgiftType".equals(strlist[0])){
				EventBus.getDefault().post(new NewsClickEvent(NewsClickEvent.Type.PULL_UP_GIFT_BY_TAB_ID,strlist[1]));
			}
			else if(strlist != null && "refreshRoomLive".equals(strlist[0])){
				//房间内刷新
			}
			else if(strlist != null && "exitRoomLive".equals(strlist[0])){
				//房间退出
			}
		} else {
			// This fallback launches LoadingActivity as a launcher entry in a new task, or brings
			// the existing task forward.
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setClass(context, LoadingActivity.class);

		}
		return intent;

	}

	/**
	 * Any showing H5 notice dialog is always dismissed first, before any parsing. Only type 1
	 * combined with a webview link is handled here, and it adds showShare=true. Every other
	 * showself link falls through to parseSchemeIntent. Non-showself URLs get the same
	 * LoadingActivity launcher Intent.
	 */
	public static Intent parseSchemeIntentForType(String url, Context context,int type){
		if(H5NotificationDialog.getInstance().dialogIsShowing()){
			H5NotificationDialog.getInstance().dismiss();
		}

		Intent intent = null;
		if (!TextUtils.isEmpty(url) && url.startsWith("showself")) {
			int len = "showself:".length();
			int len2 = "//".length();
			String action = url.substring(len + len2);
			String[] strlist = action.split("/");
			if (strlist != null && strlist.length > 2
					&& "webview".equals(strlist[0])&&type==1) {
				intent = new Intent();
				intent.setClass(context, HtmlDisplayActivity.class);
				intent.putExtra("title", strlist[1]);
				intent.putExtra("url", strlist[2]);
				intent.putExtra("showShare",true);
			}else{
				intent=parseSchemeIntent(url,context);
			}

		}else{
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setClass(context, LoadingActivity.class);

		}
		return intent;
	}
	/**
	 * Returns the first AudioShowActivity found in BaseActivity.activityList, or null. The list is
	 * scanned again on every call.
	 */
	private static AudioShowActivity findAudioShowActivity() {
		for (BaseActivity  activity : BaseActivity.activityList) {
			if(activity instanceof AudioShowActivity){
				return (AudioShowActivity) activity;
			}
		}
		return null;
	}

	public static void startActivityForResult(Activity ctx, Intent intent, int requestCode) {
		launchIntent(ctx, intent, requestCode, true);
	}

	/**
	 * Returns silently when the intent is null or Utils.isContextAlive reports the context as
	 * gone. Unless the extra isToAudioShowActivity is true, the diversion to AudioShowActivity is
	 * checked first: a halfwebview or pullupposter extra is loaded there and nothing is started.
	 * Without an open AudioShowActivity, the intent is started unchanged.
	 */
	private static void launchIntent(Context context, Intent intent, int requestCode, boolean forResult) {
		if (intent == null) {
			return;
		}
		if(Utils.isContextAlive(context)){
			if(!intent.getBooleanExtra("isToAudioShowActivity",false)){
				String key;
				String url;
				if(findAudioShowActivity() != null) {
					if (!TextUtils.isEmpty(intent.getStringExtra("halfwebview"))) {
						key="halfwebview";
						url=intent.getStringExtra(key);
						findAudioShowActivity().loadActivityWeb(url);
						return;
					} else if (!TextUtils.isEmpty(intent.getStringExtra("pullupposter"))) {
						key="pullupposter";
						url=intent.getStringExtra(key);
						findAudioShowActivity().loadActivityWeb(url);
						return;
					}
				}
				// A non-Activity context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
				// added. This is skipped when isToAudioShowActivity is set.
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
			}
			// forResult is true only through startActivityForResult, whose parameter is an
			// Activity, so the cast holds.
			if (forResult) {
				((Activity) context).startActivityForResult(intent, requestCode);
			} else {
				context.startActivity(intent);
			}
		}
	}
	public static void startIntent(Context context, Intent intent) {
		launchIntent(context, intent, 0, false);
	}


	public static void openScheme(Context context, String url) {
		openSchemeForType(context, url, 0);
	}
	/**
	 * A type of 0 or less uses plain parsing, and positive types go through
	 * parseSchemeIntentForType. Any exception from parsing or starting, for example a
	 * NumberFormatException from a non-numeric room id, is printed and swallowed, so the caller
	 * gets no signal. A null Intent from an event-only link launches nothing.
	 */
	public static void openSchemeForType(Context context, String url, int type){
		try {
			Intent intent;
			if (type <= 0) {
				intent = DeepLinkIntents.parseSchemeIntent(url, context);
			} else {
				intent = DeepLinkIntents.parseSchemeIntentForType(url, context, type);
			}
			if (intent != null) {
				startIntent(context, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
