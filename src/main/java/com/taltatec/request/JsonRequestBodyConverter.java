/*
 * Serializes a request object into a UTF-8 JSON RequestBody, using the Gson TypeAdapter chosen by
 * GsonConverterFactory. The adapter writes through a JsonWriter into an in-memory Okio buffer, and
 * the buffer's bytes become the body.
 */
package com.taltatec.request;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

/**
 * request接口转换器.将需要传输的JavaBean转换成request的body字符串.
 */
public final class JsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public JsonRequestBodyConverter(Gson tGson, TypeAdapter<T> tTypeAdapter) {
        gson = tGson;
        adapter = tTypeAdapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the writer chain into the buffer. Reading the buffer before this could
        // miss bytes still held in the OutputStreamWriter.
        jsonWriter.close();
        return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
    }
}
