/*
 * Routes a share to the platform manager the caller holds, and builds room share content from
 * stored templates. share derives the platform from the type and refuses a manager of another
 * platform. The room builders pick one template at random from the JSON array
 * PreferenceUtils.getMyWatch holds, so two calls can give different titles.
 */
package com.alsania.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alsania.domain.ShareData;
import com.alsania.ui.share.ShareListener;
import com.alsania.ui.share.ShareManager;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shares through the platform a share type names: 1 QQ, 11 QQ zone, 2 WeChat, 22 WeChat moments,
 * 3 Weibo. The share goes to the ShareManager of that platform, which tells the listener how it
 * ended.
 */
public class ShareUtils {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/** Registers the app with WeChat, so that shares and payments can go there. */
	public static void init(Context context) {
		WXAPIFactory.createWXAPI(context, WX_APP_ID).registerApp(WX_APP_ID);
	}

	/**
	 * Hands the share to manager when it serves the type's platform; without content, or with no
	 * manager for that platform, the listener hears an error.
	 */
	public static void share(ShareData data, ShareManager manager, int type, int requestCode, ShareListener listener) {
		// Two-digit types map to their first digit (11 gives 1, 22 gives 2); single digits stand
		// for themselves. Example: type 22 with a manager whose platform is 2 goes on to the
		// manager.
		int platform = type > 10 ? type / 10 : type;
		if (data == null || manager == null || manager.getPlatform() != platform) {
			// A null data, a null manager or a platform mismatch all end here, before the manager
			// is called.
			listener.onShareError(requestCode);
			return;
		}
		// Types 1 and 11 each get their own code and every other type gets 10001; the code is
		// passed to the manager unchanged.
		int resultCode = type == 1 ? 10103 : type == 11 ? 10104 : 10001;
		manager.share(data, resultCode, requestCode, listener);
	}

	/** The share of an anchor's room, from the stored room share texts; null when none is stored. */
	public static ShareData buildRoomShareData(Context context, String nickname, int uid, int roomId, String avatar) {
		// The nickname both fills the title and serves as the text.
		return roomShare(nickname, nickname, roomId, avatar);
	}

	/** The share of the room being watched, its intro as the text; null when none is stored. */
	public static ShareData createShareData(Context context, String intro, String avatar, int roomId, String nickname) {
		return roomShare(nickname, intro, roomId, avatar);
	}

	/**
	 * One stored room share text at random: "content" is the title with {nickname} filled in,
	 * "url" the link to which the room id is added.
	 */
	private static ShareData roomShare(String nickname, String text, int roomId, String avatar) {
		String templates = PreferenceUtils.getMyWatch();
		// Nothing stored means no share, and callers get null.
		if (TextUtils.isEmpty(templates)) {
			return null;
		}
		try {
			JSONArray array = new JSONArray(templates);
			// An empty array makes nextInt(0) throw; the catch turns that into null, as it does
			// for text that is not a JSON array.
			JSONObject item = array.getJSONObject(new Random().nextInt(array.length()));
			ShareData data = new ShareData();
			data.title = item.optString("content").replace("{nickname}", nickname == null ? "" : nickname);
			data.text = text;
			// Example: template url U and room 88 give U?roomid=88.
			data.link = item.optString("url") + "?roomid=" + roomId;
			// Without an avatar, the template's title field is used as the image.
			data.imageUrl = TextUtils.isEmpty(avatar) ? item.optString("title") : avatar;
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
