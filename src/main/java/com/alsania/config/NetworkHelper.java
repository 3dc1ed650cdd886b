/*
 * Network entry points built on the app's HTTP layers. Raw synchronous fetches go through
 * OkHttpRequest and HttpCallBuilder, resource and version lookups are GET requests through
 * BaseHttpRequest, one POST runs on a new thread, and a subscribe action is queued on an activity.
 * The four resource and version methods differ only in the path and query they build with
 * ServerApi. Each passes an empty RequestParams and a ResponseParser(1) to executeResourceRequest,
 * which runs the GET with the application context and reports to the listener.
 */
package com.alsania.config;

import android.os.Handler;

import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.net.ServerApi;
import com.alsania.net.http.HttpCallback;
import com.alsania.net.http.OkHttpRequest;
import com.alsania.service.ServiceRequest;
import com.alsania.show.utils.download.http.HttpCallBuilder;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkHelper {
    /**
     * Blocks the calling thread until the response arrives. On success it returns the body's byte
     * stream, which the caller must read and close. It returns null when there is no response,
     * when the body is missing, or when the status is not successful, in which case the body is
     * closed first.
     */
    public static InputStream openStream(String url) {
        Response response = OkHttpRequest.getInstance().setAsync(false).setUrl(url).executeSync();
        if (null != response) {
            if (response.isSuccessful()) {
                InputStream inputStream = null;
                ResponseBody responseBody = response.body();
                if (null != responseBody) {
                    try {
                        inputStream = responseBody.byteStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return inputStream;
            }
            if (null != response.body()) {
                response.body().close();
            }
        }
        return null;
    }

    public static Response download(String url, int timeout) {
        // The single timeout value is applied to connect, read and write alike.
        return new HttpCallBuilder().setEnabled(false).setConnectTimeout(timeout).setReadTimeout(timeout)
                .setWriteTimeout(timeout).setUrl(url).execute();
    }

    public static void requestResource(int updateId, int updateVersion, RequestListener listener) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);

        HashMap<Object, Object> urlParams = new HashMap<>();
        urlParams.put("version", updateVersion);
        urlParams.put("t", "Android");

        // For updateId 12 and updateVersion 3 the path is "v2/resource/12", and the map holding
        // version=3 and t=Android is passed to buildUrlWithParams with it.
        executeResourceRequest(
                ServerApi.getInstance().buildUrlWithParams(
                        String.format("v2/resource/%s", updateId + ""),
                        urlParams
                ),
                params,
                parser,
                listener);
    }

    public static void requestVersion(RequestListener listener) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);

        executeResourceRequest(
                ServerApi.getInstance().buildUrl("v2/resource/version"),
                params,
                parser,
                listener);
    }

    private static void executeResourceRequest(
            String requestUrl,
            RequestParams params,
            ResponseParser parser,
            RequestListener listener) {
        new BaseHttpRequest(requestUrl, params, parser, ShowSelfApp.getAppContext()).executeGet(listener);
    }

    public static void postAsync(final String url, final Map<Object, Object> params, final HttpCallback httpCallback) {
        // Each call starts its own thread, so the POST runs off the caller's thread and this
        // method returns at once.
        new Thread(() -> postRequest(url, params, httpCallback)).start();
    }

    private static void postRequest(String url, Map<Object, Object> params, HttpCallback callback) {
        // The request is sent as a POST with the common parameters enabled through
        // setWithCommon(true), plus the caller's map.
        OkHttpRequest.getInstance().setUrl(url).setRequestType("REQUEST_TYPE_POST").setWithCommon(true).setParams(params).send(callback);
    }

    public static void subscribeUser(boolean isAddOrCancel, int id, int type, BaseActivity baseActivity, Handler handler) {
        HashMap<Object, Object> map = new HashMap<>();
        map.put("fuid", id);
        map.put("type", type);
        // subscribe is 1 to add and 0 to cancel, chosen by isAddOrCancel.
        map.put("subscribe", isAddOrCancel ? 1 : 0);

        ServiceRequest request = new ServiceRequest(10052, map);
        // A non-null handler selects the addTask overload that takes it; otherwise the overload
        // without one is used.
        if (handler != null){
            baseActivity.addTask(request, baseActivity.getApplicationContext(), handler);
        }else {
            baseActivity.addTask(request, baseActivity.getApplicationContext());
        }
    }

    public static void requestPcSuiteResource(int updateId, int updateVersion, RequestListener listener) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);

        HashMap<Object, Object> urlParams = new HashMap<>();
        urlParams.put("version", updateVersion);

        // Unlike requestResource, only version is added to the query, with no t parameter.
        String requestUrl = String.format("v2/pcsuiteservice/resource/%s", updateId + "");
        executeResourceRequest(ServerApi.getInstance().buildUrlWithParams(requestUrl, urlParams),
                params, parser, listener);
    }

    public static void requestPcSuiteVersion(RequestListener listener) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        String requestUrl = "v2/pcsuiteservice/resource/version";
        executeResourceRequest(ServerApi.getInstance().buildUrl(requestUrl), params, parser, listener);
    }
}
