/*
 * Rewrites every outgoing request and checks every reply for session-ending status codes. Before
 * sending, it replaces the User-Agent and adds all headers that HeaderManager currently holds.
 * After the reply arrives, it reads the body once and decodes it with the app decrypt key when the
 * text lacks "status". It then reads statuscode from a nested status object or from the top level.
 * Reading consumes the body, so the interceptor always returns a rebuilt response that carries the
 * possibly decoded text on to GsonResponseConverter.
 */
package com.taltatec.interceptor;

import com.taltatec.App;
import com.taltatec.Device;
import com.taltatec.request.header.HeaderManager;
import com.taltatec.util.ResponseDecoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 后台返回的status拦截器
 */
public class StatusInterceptor implements Interceptor {

    public StatusInterceptor() {

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HashMap<String, String> crtHeaders = HeaderManager.collectHeaders();

        Request.Builder builder = chain.request().newBuilder();

        builder.removeHeader("User-Agent");
        // The User-Agent is a fixed prefix, "_A_", then the app version, the Android release and
        // the device model, joined by underscores. Removing the old value first means only this
        // one is sent.
        builder.addHeader("User-Agent","sampleapp"+"_A_"+Device.getInstance().getVersion()+"_"+
                android.os.Build.VERSION.RELEASE+"_"+android.os.Build.MODEL);

        // Headers are added, not set, so a key already on the request is sent twice, with both
        // values.
        if(crtHeaders.size() > 0){
            Iterator iterator = crtHeaders.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                builder.addHeader((String) entry.getKey(),(String) entry.getValue());
            }
        }
        //执行请求，获取到服务端返回的Response
        Response response = chain.proceed(builder.build());
        // These defaults stay when the reply has no body: empty text typed as UTF-8 JSON.
        String bodyStr = "";
        MediaType contentType = MediaType.parse("application/json;charset=UTF-8");
        //判断服务端是否返回了数据
        try {
            if (response.body() != null) {
                // string() consumes the body stream, which is why a new body is built from bodyStr
                // at the end.
                bodyStr = response.body().string();
                contentType = response.body().contentType();
            }
            //不含status的返回内容需要先解码
            if(bodyStr != null && !bodyStr.contains("status")){
                bodyStr = ResponseDecoder.decode(bodyStr,App.getInstance().getDecryptKey());
            }
            JSONObject json = new JSONObject(bodyStr);
            int statusCode = (json.optJSONObject("status")!=null?json.optJSONObject("status"):json)
                    .optInt("statuscode");
            // Codes -998, -100 and -10001 fall through to the same invalid-session handling. Any
            // other code, including 0 when statuscode is absent, changes nothing.
            switch (statusCode){
                case -998:
                case -100:
                case -10001:
                    App.getInstance().handleInvalidSession();
            }
        } catch (Exception e) {
            // Decode and parse failures are only logged. The reply still goes on with whatever
            // bodyStr holds at that point: the raw text if decoding threw, the decoded text if
            // parsing threw.
            e.printStackTrace();
        }


        //用处理后的内容重新构建响应
        return response.newBuilder().body(ResponseBody.create(contentType, bodyStr)).build();
    }

}
