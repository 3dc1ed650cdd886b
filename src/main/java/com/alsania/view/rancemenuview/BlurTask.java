/*
 * Produces a blurred, downscaled copy of a bitmap with RenderScript and hands it to a callback on
 * the main thread. Callers fill the shared fields with setParams and then call start, which runs
 * the worker's Runnable directly on the calling thread; only the callback delivery is deferred.
 * Because the Runnable reads the fields when it runs, the values from the latest setParams before
 * start are the ones used.
 */
package com.alsania.view.rancemenuview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

/**
 * 背景模糊图片处理
 *
 */

public class BlurTask {
    private Context context;
    private Bitmap source;
    private float blurRadius;
    private ResultCallback callback;
    private Thread worker; // 工作线程

    /**
     * The worker is created once, and it reads the fields when it runs. setParams must be called
     * before start.
     */
    public BlurTask() {
        createWorker();
    }

    // 根据设置的参数创建工作线程
    private void createWorker() {
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // blurBitmap throws IllegalArgumentException here if the context or the source is
                // still null.
                final Bitmap result = blurBitmap(context, source, blurRadius);
                // Posting means onResult runs on a later main-looper turn even when start was
                // called on the main thread, and the callback field is read then, not at start.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    // 在调用线程上同步执行
    public void start() {
        worker.run();
    }

    public void setParams(ResultCallback callback, Context context, Bitmap source, float blurRadius) {
        this.callback = callback;
        this.context = context;
        this.source = source;
        this.blurRadius = blurRadius;
    }

    // 执行模糊图片
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurBitmap(Context ctx, Bitmap source, float blurRadius) {
        if (ctx == null || source == null) {
            throw new IllegalArgumentException("have not called setParams() before call execute()");
        }
        // scale down
        float scale = 0.4f;
        // At scale 0.4 a 1000x500 source becomes 400x200, so the blur works on fewer pixels and
        // the result stays at that reduced size.
        int width = Math.round(source.getWidth() * scale);
        int height = Math.round(source.getHeight() * scale);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(source, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap);
        // blur
        RenderScript renderScript = RenderScript.create(ctx);
        ScriptIntrinsicBlur scriptIntrinsicBlur =
                ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        // 建立输入和输出
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, scaledBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        // 设置模糊半径
        scriptIntrinsicBlur.setRadius(blurRadius);
        // Set the input
        scriptIntrinsicBlur.setInput(tmpIn);

        // Run the blur into the output
        scriptIntrinsicBlur.forEach(tmpOut);

        // Copy the result into the bitmap
        tmpOut.copyTo(outputBitmap);

        // Destroy context
        tmpIn.destroy();
        // The allocations, the script and the RenderScript context are all released before
        // returning; only outputBitmap leaves this method.
        tmpOut.destroy();
        scriptIntrinsicBlur.destroy();
        renderScript.destroy();
        return outputBitmap;
    }


    public interface ResultCallback {
        void onResult(Bitmap result);
    }
}
