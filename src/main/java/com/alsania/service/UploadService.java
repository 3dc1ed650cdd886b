/*
 * Runs upload requests on the IntentService worker thread and blocks that thread until a response
 * arrives. onHandleIntent copies the intent extras into a parameter map, registers with
 * RequestDispatcher, starts the request, then waits on this service's monitor. onResponse
 * unregisters, shows a toast, broadcasts on success and calls wakeUp to release the worker.
 */
package com.alsania.service;

import android.app.IntentService;
import android.content.Intent;

import com.leisi.ui.R;
import com.alsania.domain.AlbumPhoto;
import com.alsania.domain.FeedItem;
import com.alsania.net.NetConfig;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 后台上传服务，每次上传后等待结果返回。
 */
public class UploadService extends IntentService implements ServiceCallback {
	/**
	 * 所在相册
	 */
	private int albumId;
	/**
	 * 笔记
	 */
	private String note;
	/**
	 * 返回写真集
	 */
	private AlbumPhoto photo;
	/**
	 * 返回的媒体信息
	 */
	private FeedItem mediaInfo;
	/**
	 * 本地图片地址
	 */
	private String photoPath;
	/**
	 * 结果已返回
	 */
	private boolean responded;

	public UploadService() {
		super("upload_service");
	}

	/**
	 * Setting the flag under the worker's monitor keeps an early notify from being lost, because
	 * the wait loop sees responded already true and skips waiting.
	 */
	private void wakeUp(){
		synchronized (this) {
			responded = true;
			notify();
		}
	}

	/** 
	 * @see com.alsania.service.ServiceCallback#onResponse(java.lang.Object[])
	 */
	@Override
	public void onResponse(Object... values) {
		RequestDispatcher.removeListener(this);
		// values[0] is the response type and values[1] the result map; a null map skips all
		// handling, including the wake-up.
		int type = (Integer) values[0];
		HashMap data = (HashMap) values[1];
		if (data != null) {
			int statusCode = (Integer) data.get(NetConfig.StatusCodeKey);
			String message = (String) data.get(NetConfig.MessageKey);
			switch (type) {
			
			case 1005:
				if (statusCode == 0) {
					Utils.showToastRes(this, R.string.put_success);
					photo = (AlbumPhoto) data.get("photo");
					Intent intent;
					// An album id of 0, which is also what a missing "aid" extra reads as, selects
					// the general refresh broadcast; any other id sends the returned photo.
					if (albumId == 0) {
						intent = new Intent("com.alsania.updata");
					} else {
						intent = new Intent("activity_notify").putExtra("photo", photo);
					}
					sendBroadcast(intent);
				} else {
					Utils.showToastText(this, message);
				}
				break;
			case 10096:
				if (statusCode == 0) {
					Utils.showToastRes(UploadService.this, R.string.put_success);
					mediaInfo = (FeedItem) data.get("MediaInfo");
					if (albumId != 0) {
						sendBroadcast(new Intent(
								"com.alsania.updata.activity")
								.putExtra("MediaInfo", mediaInfo));
					}
				} else {
					Utils.showToastText(UploadService.this, message);
				}

				break;
			default:
				return;
			}
			wakeUp();
			wakeUp();
		}

	}

	/** 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent) 
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		int type = 0;
		String tags, audioPath = "", audioKeyName = "";
		int duration;
		albumId = intent.getExtras().getInt("aid");
		tags = intent.getExtras().getString("tags");
		note = intent.getExtras().getString("note");
		photoPath = intent.getExtras().getString("phontPath");
		duration = intent.getExtras().getInt("duration");
		// Only this action sets type 1005; other actions send type 0 with an empty-string key
		// mapped to an empty path.
		if (action.equals("com.alsania.upload.AUDIO")) {
			audioPath = intent.getExtras().getString("audiopath");
			audioKeyName = "audiopath";
			type = 1005;
		}
		
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("aid", albumId);
		params.put("tags", tags);
		params.put("note", note);
		params.put(audioKeyName, audioPath);
		params.put("duration", duration);
		params.put("imagePath", photoPath);
		
		ServiceRequest request = new ServiceRequest(type, params);
		RequestDispatcher.addListener(UploadService.this);
		RequestDispatcher.startRequestFromContext(request, UploadService.this);
		synchronized (this) {
			try {
				while (!responded) {
					wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Reset after waking so the next intent handled by this instance waits again.
			responded = false;
		}	
		
	}

}
