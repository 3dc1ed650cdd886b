/*
 * Retrofit converter factory that sends every response type to GsonResponseConverter and every
 * request body type to JsonRequestBodyConverter. Each converter gets a Gson TypeAdapter looked up
 * for the declared type. createDefault uses a plain Gson, and create rejects null. The private
 * constructor leaves these two factory methods as the only way to build one.
 */
package com.taltatec.model.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import com.taltatec.request.JsonRequestBodyConverter;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 数据转换器
 */

public class GsonConverterFactory extends Converter.Factory {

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
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is looked up per call from the declared return type, for example
        // BaseResponse for ApiService.post.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new GsonResponseConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type parameterType, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(parameterType));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }
}
