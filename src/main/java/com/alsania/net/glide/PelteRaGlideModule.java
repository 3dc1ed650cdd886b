package com.alsania.net.glide;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i;
import com.bumptech.glide.load.c.g;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * Glide module that registers the OkHttp integration.
 */
public class PelteRaGlideModule extends com.bumptech.glide.b.a_2 {
    @Override
    public void a(Context context, e_2 builder) {
    }

    @Override
    public void a(Context context, com.bumptech.glide.d_2 glide, i registry) {

        new OkHttpClient.Builder().build();
        //利用okhttp实现
        glide.h().b(g.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.c_2.a_2());
    }

}
