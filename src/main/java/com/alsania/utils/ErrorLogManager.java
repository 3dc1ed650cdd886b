/*
 * Collects error log lines into a text file and uploads that file to the server. logEvent wraps
 * the fields in a LogEvent, and enqueue posts it to a Handler on the main looper, so file writes
 * run on the main thread in the order the messages arrive. The file path is read from preferences
 * at construction, with a dated name as the fallback. After a successful upload, every file in the
 * log folder is deleted and the path is reset to today's name and saved. getInstance creates one
 * shared instance on first use.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.leisi.ui.R;
import com.alsania.analytics.LogEvent;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class ErrorLogManager {

    private static ErrorLogManager instance;
	/**
	 * This is the same folder that todayLogPath builds, so deleteOldLogs clears the files that
	 * path names.
	 */
	private final String logDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "logFile";
	private LogHandler handler;
	private String logPath = "";
	private Context context;

	public ErrorLogManager() {
		// The file ErrorLogger keeps under the saved name, which is the one uploaded.
		logPath = PreferenceUtils.getLogName();
		if (TextUtils.isEmpty(logPath))
			logPath = todayLogPath();
		handler = new LogHandler();
		// LogHandler needs this back-reference because it reads logPath and calls writeLog and
		// upload on the manager.
		handler.manager = this;
	}

	public static ErrorLogManager getInstance() {
		if (instance == null)
			instance = new ErrorLogManager();
		return instance;
	}

	/**
	 * 添加日志
	 * */
	public static void logEvent(int actionId, String type,
			String content, String detail) {

		LogEvent logEvent = new LogEvent(actionId, type, content, detail);
		ErrorLogManager.getInstance().enqueue(logEvent);
	}

	/**
	 * 展示 日志地址 一对话框并复制地址。显示复制控制。
	 * */
	private void showCopyDialog(Activity activity, final String str) {
		Utils.showCustomDialog(activity, null, str, null, activity
				.getResources().getColor(R.color.custom_dialog_negative),
				activity.getString(R.string.log_copy_url),
				activity.getResources().getColor(R.color.custom_dialog_positive),
				new UserActionListener() {

					@Override
					public void userAction(boolean action) {
						// Copies the string returned by the server to the clipboard as plain text,
						// whatever the action value is.
						ClipboardManager clipboard = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("text", str);
						clipboard.setPrimaryClip(clip);
					}

				}, false);
	}

	class LogHandler extends Handler {
		ErrorLogManager manager;

		LogHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Code 0 appends the string form of a LogEvent; code 1 appends a raw string and then
			// uploads the file at once; any other code is ignored.
			if (msg.what == 0) {
				AppLog.logDebug("ooooooooooooooooo", manager.logPath);
				manager.writeLog(((LogEvent) msg.obj).toString());
			} else if (msg.what == 1) {
				manager.writeLog((String) msg.obj);
				manager.upload(); // 直接上传
			}
		}
	}

	private void writeLog(String log) {
		FileWriter writer = null;
		try {
	        File logFile=new File(logPath);
            File file=logFile.getParentFile();
            if(!file.exists()){
                file.mkdirs();
            }

		  // The parent folder and the file are created first; FileWriter opened with true then
		  // appends to existing content, and each entry ends with CRLF.
		  if(!logFile.exists())
            logFile.createNewFile();

			writer = new FileWriter(logPath, true);
			writer.write(log + "\r\n");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private String todayLogPath() {
        Date today=new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd",
                Locale.US);
        // The fixed GMT+08:00 zone keeps the date in the name independent of the device time zone;
        // the name is yyyyMMdd followed by errorAnalysisLog.txt.
        df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        String logName=df.format(today);
        return ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator+
                "logFile" + File.separator + logName+"errorAnalysisLog.txt";
	}

	/**
	 * 删除所有的文件
	 * */
	private void deleteOldLogs() {
	   File file=new File(logDir);
	   if(file.exists()&&file.isDirectory()){
          File [] files=file.listFiles();
	       for(File logFile:files){
                AppLog.logDebug("ooooooooooooooo1",logFile.getAbsolutePath());
				if(logFile.exists())
				logFile.delete();
           }
	   }
	}

	public void enqueue(LogEvent logEvent) {
		try {
			Message msg = Message.obtain();
			msg.obj = logEvent;
			msg.what = 0;

			// Errors while posting are printed, not thrown, so a logging call never fails its
			// caller.
			if (handler != null)
				handler.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * 提交日志文件到服务器
	 */
	public void upload() {
		HashMap<Object, Object> params_info = new HashMap<Object, Object>();
		String path = "v2/sys/uploadErrorLog";

		String url = String.format(ServerApi.getInstance().buildUrlWithParams2(
				path, params_info));
		ResponseParser parser = new ResponseParser(1);
		RequestParams bodyParams = new RequestParams();

        File file=new File(logPath);

		// A missing or empty file has length 0, so upload returns before any request is made and
		// no toast is shown.
		if(file.length()<=0){
            return;
        }
        AppLog.logDebug("xxxxxxx09",file.length()+"");
		// The file is sent as the multipart part "log" under a fixed file name, whatever its name
		// on disk.
		bodyParams.addEntry("log", "application/octet-stream",
				file.getAbsolutePath(), "errorAnalysisLog.txt");
		BaseHttpRequest req = new BaseHttpRequest(url, bodyParams, parser,
				context);

		req.executeMultipart(new RequestListener() {

			@Override
			public void onRequestFinish(BaseHttpRequest request, Object response) {
				// flag stays true, which shows the failure toast, unless statuscode is 0, data.str
				// is non-empty and the context is an Activity.
				boolean flag = true;
				if (response instanceof JSONObject) {
					JSONObject result = (JSONObject) response;
					int state = result.optInt("statuscode");
					if (state == 0) {
						JSONObject dataObj = result.optJSONObject("data");
						if (dataObj != null) {
							String str = dataObj.optString("str");
							if (!TextUtils.isEmpty(str)) {

								if (ErrorLogManager.this.context instanceof Activity) {
									Activity activity = (Activity) ErrorLogManager.this.context;

									flag = false;

									showCopyDialog(activity, str);

									//清空所有的文件
									deleteOldLogs();
									logPath=todayLogPath();

									PreferenceUtils.saveLogName(logPath);

                                    PreferenceUtils.saveLastUploadLogTime(System.currentTimeMillis());

									AppLog.logDebug("oooooooooooooooooo", str);

								}

							}
						}
					}

				}

				if (flag) {
					Utils.showToast(R.string.log_upload_failed);
				}

			}

		}, null);
	}

}
