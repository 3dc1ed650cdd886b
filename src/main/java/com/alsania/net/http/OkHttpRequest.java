/*
 * Sends one HTTP request built from mutable fields that callers set through chained setters before
 * calling send. The request is either enqueued on OkHttp or executed on the calling thread. The
 * constants choose the method, the body encoding and the result form: GET ignores params, while
 * POST encodes them as a form or as a JSON object, and the JSON path can add common parameters
 * from ServerApi. Results and errors go through ResponseCallback, with -1 as the only error code.
 * executeSync is a separate plain GET that hands back the raw Response.
 */
package com.alsania.net.http;

import com.alsania.net.ServerApi;
import com.alsania.ui.ShowSelfApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Builds and sends one OkHttp request from the fields set by the fluent setters; the result goes
 * to a ResponseCallback.
 */
public class OkHttpRequest {


    /**
     * send's switches match these by string value, so callers must pass these constants or equal
     * strings.
     */
    public static final String REQUEST_TYPE_GET = "REQUEST_TYPE_GET";
    public static final String REQUEST_BODY_FORM = "REQUEST_BODY_FORM";
    public static final String REQUEST_BODY_JSON = "REQUEST_BODY_JSON";
    public static final String REQUEST_TYPE_POST = "REQUEST_TYPE_POST";


    /**
     * Decides whether the callback gets the body text as one argument, or the content length and
     * byte stream as two.
     */
    public static final String RETURN_TYPE_STRING = "RETURN_TYPE_STRING";
    public static final String RETURN_TYPE_STREAM = "RETURN_TYPE_STREAM";


    /**
     * Shared instance from getInstance(). Settings on it persist from one send() to the next until
     * changed, since nothing resets them.
     */
    private static OkHttpRequest instance;



    /**
     * Double-checked lazy creation under the class lock. The constructor is public, so callers may
     * also create separate instances with their own settings.
     */
    public static OkHttpRequest getInstance() {
        if (instance == null) {
            synchronized (OkHttpRequest.class) {
                if (instance == null) {
                    instance = new OkHttpRequest();
                }
            }
        }
        return instance;
    }


    /**
     * One client per instance, built once in the constructor; its timeouts apply to send and
     * executeSync alike.
     */
    private final OkHttpClient client;

    /**
     * async picks enqueue or execute in send; params is read only for POST; withCommon matters
     * only for an asynchronous JSON POST.
     */
    private boolean async;
    private String url;
    private String returnType;
    private String requestType;
    private Map<Object, Object> params;
    private String bodyType;
    private boolean withCommon;


    /**
     * Defaults: asynchronous GET, String result, JSON body, no common params, empty params map.
     */
    public OkHttpRequest(){
        this.async=true;
        this.url = "";
        this.returnType=RETURN_TYPE_STRING;
        this.requestType=REQUEST_TYPE_GET;
        this.params=new HashMap<>();
        this.bodyType=REQUEST_BODY_JSON;
        this.withCommon=false;

        // Connecting may take up to 20 seconds, but a read or write may stall at most 5 seconds
        // before the call fails with an IOException, which reaches the callback as onError.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置请求读写的超时时间
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(5, TimeUnit.SECONDS);
        builder.writeTimeout(5, TimeUnit.SECONDS);
        client = builder.build();

    }

    /**
     * send needs a full http or https URL here. Request.Builder rejects anything else, including
     * the default empty string, and send reports that as onError.
     */
    public OkHttpRequest setUrl(String url){
        this.url=url;
        return this;
    }

    public OkHttpRequest setAsync(boolean async){
        this.async=async;
        return this;
    }


    /**
     * With REQUEST_TYPE_GET the params map is never read, so the URL must already carry any query
     * string.
     */
    public OkHttpRequest setRequestType(String type){
        this.requestType=type;
        return this;
    }


    /**
     * Stored by reference, so changes the caller makes to the map before send runs are what gets
     * sent.
     */
    public OkHttpRequest setParams(Map<Object, Object> params){
        this.params=params;
        return this;
    }

    public OkHttpRequest setWithCommon(boolean withCommon){
        this.withCommon=withCommon;
        return this;
    }

    /**
     * Async mode: the callback runs on an OkHttp worker thread. Sync mode: the calling thread
     * blocks and receives the callback itself.
     */
    public void send(ResponseCallback callback) {
        try {
            Request request=null;
            // Both branches build the request the same way; they differ in how it is sent and in
            // whether common params are added.
            if(this.async){
                // 2. 构建请求
                switch (this.requestType){

                    case REQUEST_TYPE_GET:
                        request=new Request.Builder()
                                .url(this.url)
                                .get()
                                .build();
                        break;

                    case REQUEST_TYPE_POST:
                        switch (this.bodyType){

                            case REQUEST_BODY_FORM:
                                FormBody.Builder formBuilder = new FormBody.Builder();

                                // Keys and values must be Strings. Any other type throws
                                // ClassCastException, which the outer catch reports as onError(-1,
                                // ...).
                                for (Map.Entry<Object, Object> entry : this.params.entrySet())
                                    formBuilder.add((String) entry.getKey(), (String) entry.getValue());

                                RequestBody formBody = formBuilder.build();
                                request = new Request.Builder()
                                        .url(this.url)
                                        .post(formBody)
                                        .build();
                                break;

                            case REQUEST_BODY_JSON:
                                JSONObject jsonObject = new JSONObject();
                                // Keys must be Strings; values go in as-is.
                                for (Map.Entry<Object, Object> entry : this.params.entrySet())
                                    jsonObject.put((String) entry.getKey(),entry.getValue());

                                // Only the asynchronous JSON POST path adds the common params.
                                // They are placed under "data", replacing any param of that name.
                                if(this.withCommon){
                                    ServerApi serverApi=ServerApi.getInstance();
                                    JSONObject common=new JSONObject();
                                    // ServerApi writes the common fields into the new object. The
                                    // flags here are fixed, so every such request gets the same
                                    // set.
                                    serverApi.addCommonParams(common,true, true, false, ShowSelfApp.getAppContext());
                                    jsonObject.put("data",common);
                                }

                                // The charset in the media type makes OkHttp encode the JSON text
                                // as UTF-8.
                                RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),jsonObject.toString());
                                request = new Request.Builder()
                                        .url(this.url)
                                        .post(jsonBody)
                                        .build();
                                break;
                        }
                        break;
                }


                // 3. 发送请求
                client.newCall(request).enqueue(new Callback() {
                    // Reached for connection, timeout or cancellation failures; no HTTP status
                    // ever arrives here.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 请求失败处理
                        if(callback!=null){
                            callback.onError(-1,"网络不可用");
                        }
                    }
                    // Any HTTP status arrives here, 4xx and 5xx included, because the status is
                    // not checked, so the receiver must judge the body itself.
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // Reads the field returnType, so the result type is the one set when the
                        // response arrives.
                        switch (returnType){

                            case RETURN_TYPE_STRING:
                                if(callback!=null){
                                    // string() reads the whole body and closes it.
                                    String body;
                                    try {
                                        body = response.body().string();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // A failure while reading the body, such as the 5-second
                                        // read timeout, is reported as an error and onSuccess is
                                        // skipped.
                                        callback.onError(-1,"网络请求出错");
                                        return;
                                    }
                                    callback.onSuccess(body);
                                }
                                break;

                            case RETURN_TYPE_STREAM:
                                if(callback!=null){
                                    // Passes the declared length (-1 when unknown) and the open
                                    // stream. The receiver must read and close it.
                                    callback.onSuccess(response.body().contentLength(),response.body().byteStream());
                                }
                                break;
                        }


                    }
                });
            }else{
                // 2. 构建请求
                switch (this.requestType){

                    case REQUEST_TYPE_GET:
                        request=new Request.Builder()
                                .url(this.url)
                                .get()
                                .build();
                        break;

                    case REQUEST_TYPE_POST:

                        // Sync path never adds common params, even with withCommon set.
                        switch (this.bodyType){

                            case REQUEST_BODY_FORM:
                                FormBody.Builder formBuilder = new FormBody.Builder();

                                for (Map.Entry<Object, Object> entry : this.params.entrySet())
                                    formBuilder.add((String) entry.getKey(), (String) entry.getValue());

                                RequestBody formBody = formBuilder.build();
                                request = new Request.Builder()
                                        .url(this.url)
                                        .post(formBody)
                                        .build();
                                break;

                            case REQUEST_BODY_JSON:
                                JSONObject jsonObject = new JSONObject();
                                for (Map.Entry<Object, Object> entry : this.params.entrySet())
                                    jsonObject.put((String) entry.getKey(),entry.getValue());

                                RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
                                request = new Request.Builder()
                                        .url(this.url)
                                        .post(jsonBody)
                                        .build();
                                break;
                        }
                        break;

                }


                // 3. 发送同步请求
                Response response = client.newCall(request).execute();

                switch (this.returnType){

                    case RETURN_TYPE_STRING:
                        if(callback!=null){
                            // Unlike the async path, a failure reading the body here falls to the
                            // outer catch and is reported with the same -1 message.
                            callback.onSuccess(response.body().string());
                        }
                        break;

                    case RETURN_TYPE_STREAM:
                        if(callback!=null){
                            // The Response stays open until the receiver closes the stream.
                            callback.onSuccess(response.body().contentLength(),response.body().byteStream());
                        }
                        break;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();

            if(callback!=null){
                callback.onError(-1,"网络请求出错");
            }

        }
    }




    /**
     * 同步执行 HTTP GET 请求
     */
    public Response executeSync() {
        // Uses only url and client; async, requestType and params are ignored. The caller owns the
        // returned Response and must close it, and null means the URL check or the call failed.
        try {
            // 验证 URL 格式
            if (url.startsWith("http") == false && url.startsWith("https") == false) {
                return null;
            }

            // 构建请求
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // 同步发送请求（会阻塞当前线程）
            return client.newCall(request).execute();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
