package com.taltatec.network;

import b.a.e_2;

import com.taltatec.model.BaseResponse;

import d.b.j;
import d.b.o;
import d.b.x;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * 网络请求接口
 */
public interface ApiService {

    @o
    e_2<BaseResponse> post(@j Map<String, Object> headers, @x String url, @d.b.a_2 RequestBody file);
}
