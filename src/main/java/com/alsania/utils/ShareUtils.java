package com.alsania.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.alsania.domain.ShareData;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.share.ShareListener;
import com.alsania.ui.share.ShareManager;

/**
 * Stands in for the share SDKs: the content goes to the device's own send chooser, and the
 * listener hears whether it could be handed on.
 */
public class ShareUtils {

	public static void share(ShareData data, ShareManager manager, int type, int requestCode, ShareListener listener) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, data.title);
		send.putExtra(Intent.EXTRA_TEXT, data.link == null ? data.text : data.link);
		Intent chooser = Intent.createChooser(send, data.title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ShowSelfApp.getInstance().startActivity(chooser);
			if (listener != null) {
				listener.onShareSuccess(requestCode);
			}
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onShareError(requestCode);
			}
		}
	}
}
