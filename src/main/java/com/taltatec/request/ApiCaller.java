/*
 * Posts a byte array as an application/octet-stream body to the given URL with caller-supplied
 * headers, through the shared NetworkClient. The resulting Observable is bound to the lifecycle
 * provider through ObservableHelper.
 */
package com.taltatec.request;

import io.reactivex.Observable;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.taltatec.model.BaseResponse;
import com.taltatec.network.ApiService;
import com.taltatec.network.NetworkClient;
import com.taltatec.rx.ObservableHelper;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ApiCaller {

    /**
     * 以二进制body向指定地址发送POST请求
     *  message : '请求地址',
     *  callback : '传给ObservableHelper的回调'
     */
    public static Observable<BaseResponse> upload(String message, byte[] file, Map<String, Object> parms, LifecycleProvider callback) {
        // A null payload is sent as an empty body instead of failing.
        byte[] bytes = file == null ? new byte[0] : file;
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        return ObservableHelper.bind(NetworkClient.getInstance().create(ApiService.class).post(parms, message, requestFile), callback);
    }
}
