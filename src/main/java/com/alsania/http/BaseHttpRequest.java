/*
 * Sends one server request through a shared AsyncHttpClient and hands the parsed result to a
 * RequestListener on a chosen Handler. Each execute method substitutes a synthetic -1000 status
 * when offline; otherwise it builds the URL and body, sends, and decrypts a response lacking a
 * marker key. Every result, real or synthetic, goes through parseResponse, which pushes the
 * response's context into ContextStack, parses with the ResponseParser and runs the session check.
 * The pushed context becomes headers on the next getClient call. An instance holds one listener
 * and handler at a time.
 */
package com.alsania.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.net.text.TextResponseHandler;
import com.leisi.ui.R;
import com.alsania.context.ContextStack;
import com.alsania.crypto.DesCrypto;
import com.alsania.domain.UserConfig;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;

import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.AppLog;
import com.alsania.utils.UrlUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.XmppConnectionManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpRequest {

    /**
     * Created lazily by getClient and shared by every request in the process.
     */
    static AsyncHttpClient client;
    protected String url;
    protected RequestParams params;
    protected ResponseParser responseParser;
    protected Context context;
    protected RequestListener listener;
    protected RequestHandle requestHandle;
    /**
     * Default callback target, so results reach the main thread unless a caller supplies another
     * Handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler callbackHandler;
    /**
     * Set only when the constructor gets an Activity. It lets notifyListener drop results once
     * that screen is gone, without holding the screen.
     */
    private WeakReference<Activity> activityRef;

    public BaseHttpRequest(String url, RequestParams params, ResponseParser responseParser, Context context) {
        this.url = url;
        this.params = params;
        this.responseParser = responseParser;
        // The application context is always used for sending and resources, whatever is passed;
        // the argument only feeds activityRef.
        this.context = ShowSelfApp.getAppContext();
        if (context instanceof Activity){
            activityRef = new WeakReference<Activity>((Activity) context);
        }
    }

    /**
     * Builds the client once with ports 80 and 443 and timeouts of getRequestTimeout seconds in
     * milliseconds, so 20 becomes 20000. Headers from the merged context stack are applied on
     * every call, not only the first, so each request carries the context current when it is sent.
     */
    public static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            try {
                client = new AsyncHttpClient(true, 80, 443);
                client.setConnectTimeout(UserConfig.getInstance().getRequestTimeout() * 1000);
                client.setResponseTimeout(UserConfig.getInstance().getRequestTimeout() * 1000);
                client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
                client.setUserAgent(XmppConnectionManager.loginResource
                        + "_" + Build.VERSION.RELEASE + "_" + Build.MODEL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        applyHeaders();
        return client;
    }

    /**
     * Hook for subclasses, called after a successful parse and before handleStatus; the base does
     * nothing.
     */
    protected void onResponseParsed(Object result) {
    }

    public final boolean executeTextDefault(RequestListener l) {
        return executeText(l, mainHandler);
    }

    /**
     * Returns false when nothing was sent, either because the device is offline or because the
     * encrypted entity could not be built; the listener still gets a result in both cases. True
     * means the request is in flight and the result comes later.
     */
    public final boolean executeText(RequestListener l, Handler callbackHandler) {
        this.listener = l;
        if (callbackHandler != null) {
            this.callbackHandler = callbackHandler;
        } else {
            this.callbackHandler = mainHandler;
        }
        // Offline, the synthetic status JSON is parsed like a real response so the listener sees
        // the same shape.
        String noNet = buildNoNetworkJson();
        if (noNet != null) {
            Object result = parseResponse(noNet);
            notifyListener(result);
            return false;
        }

        String bodyJson = buildJsonBody(params);
        // The url field is replaced by the built URL, which the callbacks below log.
        url = UrlUtils.buildPostUrl(url, bodyJson);
        AppLog.logError("EnBaseHttpRequest----", url);
        MultipartEntity entity = buildEncryptedEntity(url, params);
        if (entity != null) {
            requestHandle = getClient().post(context, url, entity, "application/text",
                    new TextResponseHandler() {
                        @Override
                        public void handleSuccess(int statusCode, Header[] headers, String responseBody) {
                            String contentData = responseBody;
                            // A body without "data" is taken as encrypted and decrypted with the
                            // shared key. A decryption error leaves null, which still goes through
                            // parseResponse.
                            if (responseBody != null && !responseBody.contains("data")) {
                                try {
                                    contentData = DesCrypto.decrypt(responseBody, Utils.getCryptoKey());
                                } catch (Exception e) {
                                    contentData = null;
                                }
                            }
                            Object result = parseResponse(contentData);
                            AppLog.logError("EnBaseHttpRequest", "Request Url: " + url + "\n-----> onSuccess :\n" + contentData);
                            notifyListener(result);
                        }

                        @Override
                        public void handleFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            AppLog.logError("EnBaseHttpRequest", "Request Url: " + url + "\n-----> onFailure :\n" + responseBody);
                            Object result = parseFailure(responseBody);
                            notifyListener(result);
                        }
                    });
            return true;
        }

        // Reached when the entity is null, so the listener gets the network error result.
        Object result = parseFailure((String) null);
        notifyListener(result);
        return false;
    }

    public final boolean executeMultipartDefault(RequestListener l) {
        return executeMultipart(l, mainHandler);
    }

    /**
     * Same flow as executeText, but params go as plain multipart text and file parts; the JSON
     * body only shapes the URL.
     */
    public final boolean executeMultipart(RequestListener l, Handler callbackHandler) {
        this.listener = l;
        if (callbackHandler != null){
            this.callbackHandler = callbackHandler;
        }else {
            this.callbackHandler = mainHandler;
        }
        String noNet = buildNoNetworkJson();
        if (noNet != null) {
            Object result = parseResponse(noNet);
            notifyListener(result);
            return false;
        }

        String bodyJson = buildJsonBody(params);
        url = UrlUtils.buildPostUrl(url, bodyJson);
        // Unlike the encrypted path, a missing or empty file is skipped here rather than stopping
        // the request.
        HttpEntity entity = buildMultipartEntity(url, params);
        if (entity != null) {
            requestHandle = getClient().post(context, url,
                    entity, "multipart/form-data", new TextResponseHandler() {
                        @Override
                        public void handleSuccess(int statusCode, Header[] headers, String responseBody) {
                            String contentData = responseBody;
                            if (responseBody != null && !responseBody.contains("data")) {
                                try {
                                    contentData = DesCrypto.decrypt(responseBody, Utils.getCryptoKey());
                                } catch (Exception e) {
                                    contentData = null;
                                }
                            }
                            Object result = parseResponse(contentData);
                            AppLog.logInfo("EnBaseHttpRequest", "Request Url: " + url + "\n-----> onSuccess :\n" + contentData);
                            notifyListener(result);
                        }

                        @Override
                        public void handleFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                            AppLog.logError("EnBaseHttpRequest", "Request Url: " + url + "\n-----> onFailure :\n" + responseBody);
                            Object result = parseFailure(responseBody);
                            notifyListener(result);
                        }
                    });
            return true;
        }

        Object result = parseFailure((String) null);
        notifyListener(result);
        return false;
    }

    /**
     * Always calls back on the main thread and returns true unless offline.
     */
    public final boolean executeGet(RequestListener l) {
        this.listener = l;
        callbackHandler = mainHandler;
        String noNet = buildNoNetworkJson();
        if (noNet != null) {
            Object result = parseResponse(noNet);
            notifyListener(result);
            return false;
        }

        url = UrlUtils.buildGetUrl(url);
        requestHandle = getClient().get(context, url, new TextResponseHandler() {
            @Override
            public void handleSuccess(int statusCode, Header[] headers, String responseBody) {
                String contentData = responseBody;
                // Here the plaintext marker is "status" rather than "data".
                if (responseBody != null && !responseBody.contains("status")) {
                    try {
                        contentData = DesCrypto.decrypt(responseBody, Utils.getCryptoKey());
                    } catch (Exception e) {
                        contentData = null;
                    }
                }
                Object result = parseResponse(contentData);
                AppLog.logInfo("EnBaseHttpRequest", "Request Url: " + url + "\n-----> onSuccess :\n" + contentData);
                notifyListener(result);
            }

            @Override
            public void handleFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                AppLog.logError("EnBaseHttpRequest", "Request Url: " + url + "\n-----> onFailure :\n" + responseBody);
                Object result = parseFailure(responseBody);
                notifyListener(result);
            }
        });
        return true;
    }

    /**
     * The context is pushed before parsing, so later requests get it as headers even if parsing
     * fails. If parse throws, result stays null. If onResponseParsed or handleStatus throws, a
     * parsed JSONObject becomes the network error JSON, and a parsed HashMap becomes a map with
     * code -1000 and the network_cannot_use message.
     */
    private Object parseResponse(String responseBody) {
        Object result = null;
        try {
            ContextStack.pushJsonContext(responseBody);
            result = responseParser.parse(responseBody);
            onResponseParsed(result);
            handleStatus(result);
        } catch (Exception e) {
            if (result instanceof JSONObject) {
                result = buildNetworkErrorJson();
            } else if (result instanceof HashMap) {
                result = new HashMap();
                ((HashMap) result).put(NetConfig.StatusCodeKey, -1000);
                ((HashMap) result).put(NetConfig.MessageKey,
                        context.getResources().getString(R.string.network_cannot_use));
            }
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The server's failure body is ignored: the listener always gets the generated network error
     * result, and the body is only logged by the caller.
     */
    private Object parseFailure(String responseBody) {
        return parseResponse(buildNetworkErrorString());
    }

    /**
     * Reduces the result to a map of status code and message for ServerApi.checkSessionExpired; a
     * null result counts as a network error.
     */
    public final void handleStatus(Object result) {
        if (result == null) {
            result = buildNetworkErrorJson();
        }
        HashMap status = null;
        if (result instanceof JSONObject) {
            JSONObject json = (JSONObject) result;
            status = new HashMap();
            JSONObject statusJson = json.optJSONObject("status");
            int statusCode;
            String message;
            // Reads the nested status object first, otherwise the top-level statuscode. A missing
            // or non-numeric statuscode makes Integer.parseInt throw, which parseResponse catches.
            if (statusJson != null) {
                statusCode = statusJson.optInt(NetConfig.StatusCodeKey);
                message = statusJson.optString(NetConfig.MessageKey);
            } else {
                statusCode = Integer.parseInt(json.optString("statuscode"));
                message = json.optString("message");
            }
            status.put(NetConfig.StatusCodeKey, statusCode);
            status.put(NetConfig.MessageKey, message);
        } else if (result instanceof HashMap) {
            // Map results serve as the status themselves; any other type leaves status null.
            status = (HashMap) result;
        }
        ServerApi.getInstance().checkSessionExpired(status, context);
    }

    private void notifyListener(final Object result) {
        // A request tied to an Activity stays silent once that activity is collected or finishing;
        // a request built without one always notifies.
        if (activityRef != null && (activityRef.get() == null || activityRef.get().isFinishing())){
            return;
        }
        if (listener != null && callbackHandler != null) {
            // Posting instead of calling directly runs the listener on the handler's thread.
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFinish(BaseHttpRequest.this, result);
                }
            });
        }
    }

    /**
     * Returns null when the network is available. Offline it returns
     * {"status":{code:-1000,message}} as a string, using the key names from NetConfig.
     */
    private String buildNoNetworkJson() {
        String result = null;
        if (!Utils.isNetworkAvailable(context)) {
            JSONObject resultJson = new JSONObject();
            JSONObject statusJson = new JSONObject();
            try {
                statusJson.put(NetConfig.StatusCodeKey, -1000);
                statusJson.put(NetConfig.MessageKey,
                        context.getResources().getString(R.string.no_connectivity_internet));
                resultJson.put("status", statusJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result = resultJson.toString();
        }
        return result;
    }

    private JSONObject buildNetworkErrorJson() {
        JSONObject resultJson = new JSONObject();
        JSONObject statusJson = new JSONObject();
        try {
            statusJson.put(NetConfig.StatusCodeKey, -1000);
            statusJson.put(NetConfig.MessageKey,
                    ShowSelfApp.getInstance().getResources().getString(R.string.network_cannot_use));
            resultJson.put("status", statusJson);
        } catch (JSONException e) {
            // On a JSON error this returns null instead of a partial object.
            resultJson = null;
            e.printStackTrace();
        }
        return resultJson;
    }

    private String buildNetworkErrorString() {
        return buildNetworkErrorJson().toString();
    }

    /**
     * Starts from params.getUrl() parsed as a JSON object, adds ServerApi's common fields, then
     * copies non-null params over them, so a param wins on a key clash. The result is wrapped as
     * {"data":{...}}; for example, getUrl {"a":1} with param b=2 gives {"data":{"a":1,...,"b":2}}.
     * Any exception, such as getUrl not being valid JSON, yields null.
     */
    private String buildJsonBody(RequestParams params) {
        String jsonData = null;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObject1 = null;
            if (params.getUrl() != null) {
                jsonObject1 = new JSONObject(params.getUrl());
            } else {
                jsonObject1 = new JSONObject();
            }
            ServerApi.getInstance().addCommonParams(jsonObject1, true, true, true, context);
            for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
                String key = e.getKey();
                Object value = e.getValue();
                if (key != null && value != null) {
                    jsonObject1.put(key, value);
                }
            }
            jsonObject.put("data", jsonObject1);
            jsonData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Each non-null param becomes a UTF-8 text part via String.valueOf. File entries take their
     * path from formEntry.contentType and their part file name from formEntry.fileName.
     */
    private HttpEntity buildMultipartEntity(String url, RequestParams params) {
        MultipartEntity mulEntity = new MultipartEntity();
        for (Map.Entry<String, Object> enrty : params.getParams().entrySet()) {
            String key = enrty.getKey();
            Object value = enrty.getValue();
            if (null != key && null != value) {
                try {
                    mulEntity.addPart(key,
                            new StringBody(String.valueOf(value), Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        for (RequestParams.FormEntry formEntry : params.getEntries()) {
            File file = new File(formEntry.contentType);
            if (file.exists() && file.length() > 0) {
                FileBody body = new FileBody(file, formEntry.fileName);
                mulEntity.addPart(formEntry.name, body);
            }
        }

        return mulEntity;
    }

    /**
     * Builds the same {"data":{...}} body as buildJsonBody, encrypts it with DesCrypto and the
     * shared key, and sends it as the single text part "jsonstr" beside any files. Returns null
     * when building the body or encrypting it fails.
     */
    private MultipartEntity buildEncryptedEntity(String url, RequestParams params) {
        String jsonData = null;
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObject1 = null;
            if (params.getUrl() != null) {
                jsonObject1 = new JSONObject(params.getUrl());
            } else {
                jsonObject1 = new JSONObject();
            }
            ServerApi.getInstance().addCommonParams(jsonObject1, true, true, true, context);
            for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
                String key = e.getKey();
                Object value = e.getValue();
                if (key != null && value != null) {
                    jsonObject1.put(key, value);
                }
            }
            jsonObject.put("data", jsonObject1);
            jsonData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonData == null) {
            return null;
        }
        AppLog.logError("EnBaseHttpRequest", "Request Url: " + url + "\n------ Body :\n" + jsonData);
        String encodeJson = null;
        try {
            encodeJson = DesCrypto.encrypt(jsonData, Utils.getCryptoKey());
        } catch (Exception e) {
            return null;
        }
        MultipartEntity mulEntity = new MultipartEntity();
        try {
            mulEntity.addPart("jsonstr",
                    new StringBody(encodeJson, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A missing or empty file cancels the whole request
        for (RequestParams.FormEntry formEntry : this.params.getEntries()) {
            File file = new File(formEntry.contentType);
            if (file.exists() && file.length() > 0) {
                FileBody body = new FileBody(file);
                mulEntity.addPart(formEntry.name, body);
            } else {
                mulEntity = null;
                break;
            }
        }
        return mulEntity;
    }

    /**
     * Type 1 uses buildUrl; every other value uses buildUrlWithSkey.
     */
    public static String transform(String methodName, int type) {
        if (type == 1) {
            return ServerApi.getInstance().buildUrl(methodName);
        } else {
            return ServerApi.getInstance().buildUrlWithSkey(methodName);
        }
    }

    /**
     * Reads the static client, so it is only called from getClient after creation.
     */
    private static void applyHeaders() {
        HashMap<String, String> headers = ContextStack.getMergedContext();
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                client.addHeader(e.getKey(), e.getValue());
            }
        }
    }

    public RequestParams getParams() {
        return params;
    }

}
