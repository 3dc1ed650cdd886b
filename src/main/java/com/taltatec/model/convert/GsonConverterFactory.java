package com.taltatec.model.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import com.taltatec.request.JsonRequestBodyConverter;

import d.e;
import d.n;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 数据转换器
 */

public class GsonConverterFactory extends e.a_2 {

    private final Gson gson;

    private GsonConverterFactory(Gson tGson) {
        gson = tGson;
    }

    public static GsonConverterFactory createDefault(){
        return create(new Gson());
    }

    public static GsonConverterFactory create(Gson gson){
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    @Override
    public e<ResponseBody, ?> a(Type type, Annotation[] annotations, n retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseConverter<>(gson, adapter);
    }

    @Override
    public e<?, RequestBody> a(Type parameterType, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, n retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(parameterType));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }
}
