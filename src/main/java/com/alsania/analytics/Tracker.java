/*
 * Records analytics events as JSON lines in a cache text file on a background thread and uploads
 * them in zipped batches. Creating the instance reads the user id and device token, makes a random
 * session id, starts the thread, requests settings and queues an immediate upload. track drops
 * rule-disabled events, stamps the rest and posts them. The handler appends each one; at
 * uploadThreshold it zips the text file, uploads every non-empty zip and deletes the text file. A
 * zip is deleted only after the server reports success, so unsent zips go out with the next
 * upload.
 */
package com.alsania.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.alsania.domain.AppInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.EnvConfig;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ZipUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracker {
    private static Tracker instance;
    private Context context;
    private TrackHandler handler;
    private HandlerThread thread;

    /**
     * Endpoint paths that buildUrl appends to the server host, each called with the access token
     * as the only query parameter.
     */
    private final String filesUrl = "v2/analytics/files";
    private final String logsUrl = "v2/analytics/logs";
    private final String settingUrl = "v2/analytics/setting";

    /**
     * Stamped onto every tracked event; sessionId is a new random UUID for each Tracker instance.
     */
    private Long userId;
    private String sessionId;
    private String token;
    /**
     * Null until settings arrive, and while it is null shouldTrack accepts every event.
     */
    private ArrayList<TrackRule> trackRules;
    /**
     * Batch size until applySettings replaces it with the first entity's threshold; a missing
     * threshold reads as 0, which makes every appended event trigger an upload.
     */
    private int uploadThreshold = 50;
    /**
     * Collects one JSON line per event until the next zip is made.
     */
    private final String trackerFilePath = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "tracker.txt";
    /**
     * Holds zips waiting for upload, each named by the millisecond time it was made.
     */
    private final String zipDirPath = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "zipFile";
    /**
     * Lines appended since the last zip; only the worker thread changes it.
     */
    private int pendingCount = 0;

    /**
     * Returns null when the package lookup throws.
     */
    public static PackageInfo getAppPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * The first call runs the constructor, which starts the thread and sends both the settings
     * request and the first upload.
     */
    public static Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    /**
     * The user id is read as text and parsed, so a non-numeric value throws NumberFormatException
     * out of here. The handler is created before requestUpload posts to it. That first upload
     * sends whatever tracker.txt and the zip directory kept from earlier runs.
     */
    public Tracker() {
        context = ShowSelfApp.getAppContext();
        userId = Long.parseLong("" + PreferenceUtils.loadUser(context).getUserId());
        token = AppInfo.getInstance().getDeviceToken();
        sessionId = UUID.randomUUID().toString();

        thread = new HandlerThread("saveToFile");
        thread.start();
        handler = new TrackHandler(thread.getLooper());

        fetchSettings();
        requestUpload();

    }

    /**
     * Appends the line plus CRLF, and pendingCount rises only after the write succeeds. A failed
     * write is printed and swallowed and does not count toward the threshold.
     */
    private void appendToFile(String content) {
        FileWriter writer = null;
        try {
            File file = new File(trackerFilePath);
            File dirname = file.getParentFile();
            if (!dirname.exists()) {
                dirname.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new FileWriter(trackerFilePath, true);
            writer.write(content + "\r\n");
            pendingCount++;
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

    private void deleteUploadedFiles(List<RequestParams.FormEntry> formEntries) {
        if (formEntries == null) return;
        for (int i = 0; i < formEntries.size(); i++) {
            new File(formEntries.get(i).contentType).delete();
        }
    }

    /**
     * Parses statuscode from its string form; on 0 it takes threshold and rules from the first
     * element of data.entities. The rule list is replaced wholesale, in server order. Any
     * exception, including one from a null response or missing entities, is printed and swallowed,
     * keeping whatever was set before it.
     */
    private void applySettings(JSONObject responseData) {

        try {
            int statuscode = Integer.parseInt(responseData.getString("statuscode"));
            if (statuscode == 0) {
                JSONObject data = responseData.optJSONObject("data");
                if (data != null) {
                    JSONArray entities = data.optJSONArray("entities");
                    uploadThreshold = entities.getJSONObject(0).optInt("threshold");

                    JSONArray rules = data.optJSONArray("entities").getJSONObject(0).optJSONArray("rules");
                    if (rules != null) {
                        trackRules = new ArrayList<>();
                        for (int i = 0; i < rules.length(); i++) {
                            JSONObject jsonObject = rules.getJSONObject(i);
                            TrackRule trackRule = new TrackRule();
                            trackRule.setPage(jsonObject.optString("page"));
                            trackRule.setAction(jsonObject.optString("action"));
                            trackRule.setCategory(jsonObject.optString("category"));
                            trackRule.setEnabled(jsonObject.optBoolean("enabled"));
                            trackRule.setId(jsonObject.optInt("id"));
                            trackRule.setPriority(jsonObject.optInt("priority"));
                            trackRules.add(trackRule);

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first rule whose category, page and action all match ignoring case decides through its
     * enabled flag; with no rules or no match the event is tracked. For example, a disabled rule
     * home/banner/click drops an event with Home, Banner and CLICK. With rules present, a null
     * field reached in the comparison throws, and track swallows that, dropping the event.
     */
    private boolean shouldTrack(TrackEvent event) {
        if (trackRules != null) {
            for (int i = 0; i < trackRules.size(); i++) {
                TrackRule trackRule = trackRules.get(i);
                if (event.getCategory().equalsIgnoreCase(trackRule.getCategory())) {
                    if (event.getPage().equalsIgnoreCase(trackRule.getPage())) {
                        if (event.getAction().equalsIgnoreCase(trackRule.getAction())) {
                            return trackRule.isEnabled();
                        }
                    }
                }
            }
        }
        return true;
    }


    /**
     * @param event
     * @return 把TrackEvent转换为JsonString
     */
    private String eventToJson(TrackEvent event) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", event.getUserId());
            jsonObject.put("deviceId", event.getDeviceId());
            jsonObject.put("sessionId", event.getSessionId());
            jsonObject.put("category", event.getCategory());

            // Confirm, Cancel, Failed and Success have no case here, so their events get no type
            // key; Query is written under a label different from its enum name.
            switch (event.getType()) {
                case Click:
                    jsonObject.put("type", "Click");
                    break;
                case View:
                    jsonObject.put("type", "View");
                    break;
                case Browse:
                    jsonObject.put("type", "Browse");
                    break;
                case Status:
                    jsonObject.put("type", "Status");
                    break;
                case Start:
                    jsonObject.put("type", "Start");
                    break;
                case End:
                    jsonObject.put("type", "End");
                    break;
                case NetworkIssue:
                    jsonObject.put("type", "NetworkIssue");
                    break;
                case Flip:
                    jsonObject.put("type", "Flip");
                    break;
                case Fail:
                    jsonObject.put("type", "Fail");
                    break;
                case FlipUp:
                    jsonObject.put("type", "FlipUp");
                    break;
                case FlipDown:
                    jsonObject.put("type", "FlipDown");
                    break;
                case Query:
                    jsonObject.put("type", "googlepay_query");
                    break;
                case Exit:
                    jsonObject.put("type", "Exit");
                    break;
            }


            jsonObject.put("page", event.getPage());
            jsonObject.put("action", event.getAction());
            jsonObject.put("ip", event.getIp());
            jsonObject.put("openfireUrl", event.getOpenfireUrl());
            jsonObject.put("network", event.getNetwork());

            jsonObject.put("timestamp", event.getTimestamp());
            // Each parameter is copied into a nested params object.
            Map<String, Object> params = event.getParams();
            JSONObject paramsJson = new JSONObject();
            if (params != null) {
                Set<Map.Entry<String, Object>> entries = params.entrySet();
                for (Map.Entry<String, Object> en : entries) {
                    paramsJson.put(en.getKey(), en.getValue());
                }
            }
            jsonObject.put("params", paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
            return e.toString();
        }
        return jsonObject.toString();
    }

    /**
     * Same joining as ErrorLogger.buildUrl: host, slash, path, question mark, then key=value pairs
     * with an ampersand between entries but none after the last.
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

    /**
     * GETs the settings endpoint with the access token and hands the response to applySettings,
     * which changes threshold and rules for later events.
     */
    private void fetchSettings() {
        HashMap<Object, Object> params = new HashMap<>();
        params.put("accessToken", PreferenceUtils.loadUser(context).getAccessToken());
        String url = String.format(buildUrl(settingUrl, params));
        ResponseParser parser = new ResponseParser(1);
        BaseHttpRequest request = new BaseHttpRequest(url, null, parser, context);
        RequestListener listener = new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object response) {
                applySettings((JSONObject) response);


            }
        };
        request.executeGet(listener);
    }

    /**
     * compress the tracker file to a zip file
     */
    private void zipTrackerFile() {
        // Naming by millisecond time keeps batches from overwriting each other; a same-named file
        // is deleted and recreated before ZipUtils writes into it. IOExceptions are printed and
        // swallowed.
        String zipFileName = System.currentTimeMillis() + ".zip";
        File trackerFile = new File(trackerFilePath);
        File zipFile = new File(zipDirPath + File.separator + zipFileName);

        File dirname = zipFile.getParentFile();
        try {
            if (!dirname.exists()) {
                dirname.mkdirs();
            }
            if (zipFile.exists()) {
                zipFile.delete();
            }
            zipFile.createNewFile();
            ZipUtils.zip(trackerFile, zipFile);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the saveToFile thread, so appends, the threshold check and zipping happen one
     * message at a time. Once zipped, the events live in the zip, so tracker.txt is deleted and
     * the count reset whatever the upload's outcome.
     */
    class TrackHandler extends Handler {
        public TrackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // record an event, upload once the threshold is reached
                TrackEvent event = (TrackEvent) msg.obj;
                String content = eventToJson(event);
                appendToFile(content);

                if (reachedThreshold()) {
                    zipTrackerFile();
                    uploadFiles();
                    pendingCount = 0;
                    File trackerFile = new File(trackerFilePath);
                    trackerFile.delete();

                } else {
                    return;
                }

            } else if (msg.what == 1) {
                // upload right away
                zipTrackerFile();
                uploadFiles();
                pendingCount = 0;
                File trackerFile = new File(trackerFilePath);
                trackerFile.delete();

            }
        }
    }

    /**
     * judge if the upload log count has reached upload threshold
     *
     * @return whether to upload now
     */
    private boolean reachedThreshold() {

        // With the default of 50, the 50th appended line makes this true; a threshold of 0 makes
        // it true after every append.
        return pendingCount >= uploadThreshold;

    }

    /**
     * Filters first, then overwrites the caller's user, device and session values. Any exception
     * is printed and the event is dropped.
     */
    public void track(TrackEvent event) {
        try {
            if (shouldTrack(event)) {
                event.setUserId(userId);
                event.setDeviceId(token);
                event.setSessionId(sessionId);
                Message message = Message.obtain();
                message.obj = event;
                message.what = 0;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends app name, device type and app version, and attaches every non-empty file in the zip
     * directory as field uploadedFile named tracker.txt. Returns without a request when the
     * directory is missing or has no non-empty file; empty zips are skipped and left in place.
     */
    public void uploadFiles() {

        HashMap<Object, Object> params = new HashMap<>();
        params.put("accessToken", PreferenceUtils.loadUser(context).getAccessToken());
        String url = String.format(buildUrl(filesUrl, params));
        ResponseParser parser = new ResponseParser(1);
        RequestParams files = new RequestParams();
        files.putParam("appName", "Peltera");
        files.putParam("deviceType", "Android");
        files.putParam("appVersion", getAppPackageInfo(context).versionName);


        File file = new File(zipDirPath);
        if (file.listFiles() == null) return;
        File[] paths = file.listFiles();
        // Captured before sending so the success callback deletes exactly the zips in this
        // request, not ones made afterwards.
        final List<File> uploadedZips = new ArrayList<>();
        for (File path : paths) {
            if (path.length() <= 0) {
                continue;
            }
            files.addEntry("uploadedFile", "application/octet-stream", path.getAbsolutePath(), "tracker.txt");
            uploadedZips.add(path);
        }
        if (files.getEntries() == null || files.getEntries().size() == 0) {
            return;
        }


        BaseHttpRequest request = new BaseHttpRequest(url, files, parser, context);
        RequestListener listener = new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object response) {

                // Removes the sent zips only when the server reports success.
                if (response instanceof JSONObject && ((JSONObject) response).optInt("statuscode", -1) == 0) {
                    for (File zip : uploadedZips) {
                        zip.delete();
                    }
                }
            }
        };

        request.executeMultipartDefault(listener);

    }

    /**
     * Posts a what-1 message with no object, so the handler zips and uploads whatever tracker.txt
     * holds even below the threshold.
     */
    public void requestUpload() {
        try {
            Message message = Message.obtain();
            message.what = 1;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
