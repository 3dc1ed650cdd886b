/*
 * Turns a Retrofit response body into a BaseResponse, whatever type was requested. It decodes the
 * text with the app decrypt key when it lacks "status". It then reads statuscode and message
 * either from a nested status object or from the top level, and stores the data object as JSON
 * text. The body is closed once it has been read.
 */
package com.taltatec.model.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.taltatec.App;
import com.taltatec.model.BaseResponse;
import com.taltatec.model.ResponseStatus;
import com.taltatec.util.ResponseDecoder;

import retrofit2.Converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 处理获取到的原始Response数据
 */

public class GsonResponseConverter<T> implements Converter {

    public GsonResponseConverter(Gson gson, TypeAdapter<T> adapter) {
    }

    public T parseBody(ResponseBody body) throws IOException {
        String bodyStr = body.string();
        BaseResponse baseRep = new BaseResponse();
        try {
            // Same rule as StatusInterceptor: text without "status" is taken as encoded and
            // decoded first.
            if(bodyStr != null && !bodyStr.contains("status")){
                bodyStr = ResponseDecoder.decode(bodyStr, App.getInstance().getDecryptKey());
            }
            JSONObject json = new JSONObject(bodyStr);
            ResponseStatus status = new ResponseStatus();
            String message = null;
            // Example: {"status":{"statuscode":0,"message":"ok"}} and
            // {"statuscode":0,"message":"ok"} both give code 0 and message "ok".
            if(json.optJSONObject("status") == null){
                status.code = json.optInt("statuscode");
                message = (json.optString("message"));
            }else {
                status.code = (json.getJSONObject("status").optInt("statuscode"));
                message = (json.getJSONObject("status").optString("message"));
            }
            status.message = message;
            baseRep.setStatus(status);
            baseRep.raw = bodyStr;
            if(json.has("data")){
                // getJSONObject throws when data is present but is not an object. The catch then
                // runs after the status has already been set.
                baseRep.setData(json.getJSONObject("data").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure raw still holds the text, but status can stay null, which
            // ApiObserver.handleResponse turns into code -1.
            baseRep.raw = bodyStr;
        }
        body.close();
        return (T) baseRep;
    }

    @Override
    public Object convert(Object value) throws IOException {
        return parseBody((ResponseBody) value);
    }
}
