/*
 * Retrofit interface with one POST call whose full URL, headers and body are all given per call.
 * GsonResponseConverter parses each reply into a BaseResponse.
 */
package com.taltatec.network;

import io.reactivex.Observable;

import com.taltatec.model.BaseResponse;

import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * 网络请求接口
 */
public interface ApiService {

    @POST
    Observable<BaseResponse> post(@HeaderMap Map<String, Object> headers, @Url String url, @Body RequestBody file);
}
