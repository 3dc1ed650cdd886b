/*
 * Writes error and analysis records as text lines to a log file under the app cache, and can
 * upload that file to the server. All file work runs on its own HandlerThread. init must run
 * first: it starts the thread, creates the handler and picks the file path. It reuses the stored
 * name unless more than three days have passed since the last upload. log and saveAndUpload only
 * post messages; the handler formats and appends, and for an upload message also sends the file.
 * After a successful upload from an Activity context, the returned text is offered for copying and
 * a fresh log path is started.
 */
package com.alsania.analytics;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.leisi.ui.R;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.EnvConfig;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.Utils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.AppLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class ErrorLogger {
    private static ErrorLogger instance;
    /**
     * Null until init runs; while it is null, log and saveAndUpload drop their message.
     */
    private ErrorLogHandler handler;
    private HandlerThread thread;
    /**
     * Set by init and replaced by the Activity passed to saveAndUpload; the upload callback shows
     * its dialog only when this is an Activity.
     */
    private Context context;
    /**
     * Path of the file being appended to; empty until init, and replaced after old logs are
     * cleared.
     */
    private String logPath = "";
    private final String logDirectory = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator+"logFile";

    /**
     * Shows the text in the custom dialog. Whenever the listener fires, it ignores isConfirm and
     * puts the text on the clipboard as plain text, using the clipboard service of the context
     * field.
     */
    private void showCopyDialog(Activity context, final String text) {

        Utils.showCustomDialog(context, null, text, null, context.getResources().getColor(R.color.custom_dialog_negative), "复制", context.getResources().getColor(R.color.custom_dialog_positive), new UserActionListener() {
            @Override
            public void userAction(boolean isConfirm) {
                ClipboardManager clipboard = (ClipboardManager) ErrorLogger.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", text);
                clipboard.setPrimaryClip(clip);
            }
        }, false);
    }


    /**
     * Creates the parent directories and the file if needed, then opens it in append mode and
     * writes the content plus CRLF. Any exception is printed and swallowed, so a failed write
     * loses that record; the writer is closed in finally either way.
     */
    private void appendToFile(String content) {
        FileWriter writer = null;
        try {
            File file = new File(logPath);
            File dirname = file.getParentFile();
            if (!dirname.exists()) {
                dirname.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new FileWriter(logPath, true);
            writer.write(content + "\r\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A simple record becomes tag and message; otherwise the line is tag, level, message, thread
     * and detail, each separated by one space.
     */
    private String formatRecord(LogEvent event) {
        StringBuilder recordStr = new StringBuilder().append(event.getTag()).append(" ");
        if (event.isSimple()) {
            recordStr.append(event.getMessage());
        } else {
            recordStr.append(event.getLevel()).append(" ").append(event.getMessage()).append(" ").append(event.getThread()).append(" ").append(event.getDetail());
        }
        return recordStr.toString();
    }

    /**
     * The date part is yyyyMMdd taken in the GMT+08:00 zone, so every call on the same day in that
     * zone returns the same path inside logDirectory.
     */
    private String todayLogPath() {
        // 0. 用来记录最新的分析log daily
        Date currentTime = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
        format.setTimeZone(timeZone);
        String timeString = format.format(currentTime);
        return ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "logFile" + File.separator + timeString + "errorAnalysisLog.txt";
    }

    /**
     * Deletes every entry listed in the log directory, including the file logPath still names;
     * both callers set a new logPath right after. Returns quietly when the directory is missing.
     */
    private void clearOldLogs() {
        File file = new File(logDirectory);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();
        for (File file1 : files) {
            AppLog.logDebug("ooooooooooooooo1", file1.getAbsolutePath());
            if (file1.exists()) {
                file1.delete();
            }
        }

    }

    /**
     * Handles messages one at a time on the saveToFile thread; what 0 carries a LogEvent and what
     * 1 carries a String.
     */
    class ErrorLogHandler extends Handler {
        public ErrorLogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // append a log record
                LogEvent event = (LogEvent) msg.obj;
                String content = formatRecord(event);

                AppLog.logDebug("ooooooooooooooooo", logPath);
                appendToFile(content);
            } else if (msg.what == 1) {
                // append the text, then upload the log file
                String content = (String) msg.obj;
                appendToFile(content);
                uploadLogFile();
            }
        }
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ErrorLogger getInstance() {
        if (instance == null) {
            instance = new ErrorLogger();
        }
        return instance;
    }

    /**
     * Appends host, a slash, the path and a question mark, then each entry as key=value. An
     * ampersand follows every entry except the last, where count equals size. For example, a
     * single accessToken entry abc gives host/v2/sys/uploadErrorLog?accessToken=abc. A null url
     * omits path and question mark, and entry order follows HashMap iteration.
     */
    public String buildUrl(String url, HashMap<Object, Object> params) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(EnvConfig.getServerHost());
        buffer.append("/");
        if (url != null) {
            buffer.append(url);
            buffer.append("?");
        }
        Iterator<Map.Entry<Object, Object>> iterator = params.entrySet().iterator();
        int size = params.size();
        int count = 0;
        while (iterator.hasNext()) {
            Map.Entry<Object, Object> en = iterator.next();
            count++;
            if (count != size) {
                buffer.append(en.getKey() + "=" + en.getValue() + "&");
            } else {
                buffer.append(en.getKey() + "=" + en.getValue());
            }
        }
        return buffer.toString();

    }

    public void init(Context context) {
        this.context = context;
        thread = new HandlerThread("saveToFile");
        thread.start();
        handler = new ErrorLogHandler(thread.getLooper());

        // A first run stores the current time, so the three-day count starts at the first init.
        if (PreferenceUtils.getLastUploadLogTime() == 0) {
            PreferenceUtils.saveLastUploadLogTime(System.currentTimeMillis());

        }
        long currentTime = System.currentTimeMillis();
        long lastUploadTime = PreferenceUtils.getLastUploadLogTime();
        // The age is in seconds, and 3 * 24 * 60 * 60 is 259200. A last upload four days ago
        // (345600 seconds) therefore clears the old logs and falls through to a new dated path.
        long timeDelta = (currentTime - lastUploadTime) / 1000;
        if (lastUploadTime != 0 && timeDelta > 3 * 24 * 60 * 60) { //清除日志
            clearOldLogs();
        } else {
            // Otherwise the stored name is kept even if it carries an earlier day's date; only an
            // empty stored name falls through.
            logPath = PreferenceUtils.getLogName();
            if (!TextUtils.isEmpty(logPath)) {
                return;
            }
        }
        logPath = todayLogPath();
        PreferenceUtils.saveLogName(logPath);

    }

    public void log(LogEvent record) {
        try {
            Message message = Message.obtain();
            message.obj = record;
            message.what = 0;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the Activity first so the upload callback can show its dialog. It then posts the
     * stack trace as a what-1 message, which appends it and uploads the whole file on the worker
     * thread.
     */
    public void saveAndUpload(String stackTraceStr, Activity context) {
        this.context = context;
        try {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = stackTraceStr;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the upload URL with the user's access token and sends the current log file as
     * multipart field log, under the name errorAnalysisLog.txt. An empty or missing file gives a
     * length of 0, so no request is made.
     */
    public void uploadLogFile() {
        // 1. 上传日志文件 request
        HashMap<Object, Object> params = new HashMap<>();
        params.put("accessToken", PreferenceUtils.loadUser(context).getAccessToken());

        String url = String.format(buildUrl("v2/sys/uploadErrorLog", params));
        ResponseParser parser = new ResponseParser(1);
        RequestParams files = new RequestParams();

        File logFile = new File(logPath);
        if (logFile.length() <= 0) {
            return;
        }
        AppLog.logDebug("xxxxxxx09", "" + logFile.length());
        files.addEntry("log", "application/octet-stream", logFile.getAbsolutePath(), "errorAnalysisLog.txt");
        BaseHttpRequest request = new BaseHttpRequest(url, files, parser, context);
        RequestListener listener = new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object response) {
                // Only a JSON reply with statuscode 0, a data object and a non-empty str goes
                // further. Anything else keeps the current file and upload time, so the next
                // upload sends the same file again with its new lines.
                if (!(response instanceof JSONObject)) return;
                JSONObject responseData = (JSONObject) response;
                int statuscode = responseData.optInt("statuscode");
                if (statuscode == 0) {
                    JSONObject data = responseData.optJSONObject("data");
                    if (data != null) {
                        String str = data.optString("str");

                        if (!TextUtils.isEmpty(str)) {
                            // After the dialog, the old files are deleted and a new dated path and
                            // the current upload time are stored, which restarts the three-day
                            // check in init.
                            if (context instanceof Activity) {
                                showCopyDialog(((Activity) context), str);
                                clearOldLogs();
                                logPath = todayLogPath();
                                PreferenceUtils.saveLogName(logPath);
                                PreferenceUtils.saveLastUploadLogTime(System.currentTimeMillis());
                                AppLog.logDebug("oooooooooooooooooo", str);
                            }

                        }
                    }
                }
            }
        };

        request.executeMultipartDefault(listener);


    }
}
