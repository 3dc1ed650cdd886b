/*
 * Lazily built singleton that owns the one Retrofit instance used for API calls. Its OkHttp client
 * logs full bodies only in debug builds and runs StatusInterceptor on every call. It applies the
 * SSL context and hostname verifier from SslHelper and waits at most 10 seconds to connect.
 * Retrofit uses the project's GsonConverterFactory and the RxJava2 call adapter against
 * ApiConfig.baseUrl, so services from create return Observables of parsed replies.
 */
package com.taltatec.network;

import android.util.Log;

import com.taltatec.ApiConfig;
import com.taltatec.App;
import com.taltatec.interceptor.StatusInterceptor;
import com.taltatec.model.convert.GsonConverterFactory;
import com.taltatec.util.SslHelper;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class NetworkClient {

    private Retrofit retrofit;
    public static NetworkClient instance;

    private NetworkClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (App.getInstance().debug) {
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(message -> NetworkClient.log(message));
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // The logger is added before StatusInterceptor. It therefore logs the request without
            // the added User-Agent and stored headers, and logs the reply body after
            // StatusInterceptor has decoded it.
            builder.addInterceptor(logInterceptor);
        }
        builder.addInterceptor(new StatusInterceptor());

        SSLContext sc = SslHelper.createSslContext();
        // When SslHelper returns null, OkHttp keeps its default socket factory.
        if(sc != null) {
            builder.sslSocketFactory(sc.getSocketFactory());
        }
        builder.hostnameVerifier(SslHelper.hostnameVerifier);

        builder.connectTimeout(10, TimeUnit.SECONDS);

        retrofit = new Retrofit.Builder().client(builder.build())
                .addConverterFactory(GsonConverterFactory.createDefault())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ApiConfig.baseUrl)
                .build();
    }

    public static NetworkClient getInstance() {
        // The second check inside the lock means only one thread builds the client when several
        // call at first use.
        if(instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    instance = new NetworkClient();
                }
            }
        }
        return instance;
    }

    /**
     * okhttp日志输出，方便调试
     */
    private static void log(String message) {
        Log.d("TaltaTecWorkLog", "======>" + message);
    }

    public <T> T create(Class<T> clazz) {
        return retrofit.create(clazz);
    }
}
