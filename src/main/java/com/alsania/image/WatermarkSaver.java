/*
 * Saves a bitmap as a JPEG in the external Pictures directory, with a watermark drawn in the
 * bottom-right corner. The work runs on a new thread, and every SaveCallback call is posted to the
 * handler. A null source posts onError at once. Otherwise the thread posts onStart, derives the
 * file name from the path, composes the watermark, compresses, asks the media scanner to index the
 * file, and then posts onSuccess. Any exception posts onError instead. A single instance is
 * created on the first getInstance call.
 */
package com.alsania.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;

import com.leisi.ui.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存同时加水印
 */
public class WatermarkSaver {

    private static WatermarkSaver instance;

    public static WatermarkSaver getInstance() {
        if (instance == null) {
            instance = new WatermarkSaver();
        }
        return instance;
    }

    // 用于投递回调的 Handler
    private Handler handler = new Handler();

    /**
     * 保存图片并加水印
     *
     * @param path 图片地址
     */
    public void saveWithWatermark(final Context context, final String path, final Bitmap source, final SaveCallback callback) {

        if (source == null) {
            // Posted rather than called directly, so this failure reaches the callback the same
            // way the others do.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // 保存开始前的回调
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });

                    // 获取SDCard下Pictures
                    File file = new File(Environment.getExternalStorageDirectory(),
                            Environment.DIRECTORY_PICTURES);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // 图片
                    File img = new File(file,
                            path.substring(path.lastIndexOf("/")).replace("@!test_big", ""));

                    // 添加水印
                    Bitmap watermarkBitmap;
                    watermarkBitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.water_img);
                    // Returns a new bitmap and recycles the decoded watermark. The caller's source
                    // bitmap is only read.
                    watermarkBitmap = drawWatermark(source, watermarkBitmap);

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(img);
                        // 保存图片
                        watermarkBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        // 让相册能够扫描到图片
                        MediaScannerConnection.scanFile(context, new String[] {
                                img.toString()
                        }, null, null);
                    } finally {
                        // The stream is closed and the composed bitmap recycled even when
                        // compressing fails.
                        if (out != null)
                            out.close();
                        if (watermarkBitmap != null)
                            watermarkBitmap.recycle();
                    }

                    // 保存成功后的回调
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // 保存失败后的回调
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });

                }
            }
        }).start();
    }


    /**
     * 在图片上添加水印
     */
    private static Bitmap drawWatermark(Bitmap source, Bitmap watermark) {
        if (source == null) {
            return null;
        }

        int w = source.getWidth();
        int h = source.getHeight();

        // 底图
        Bitmap alteredBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(alteredBitmap);
        canvas.drawBitmap(source, 0, 0, null);

        // 水印和位置
        Paint paint = new Paint();
        if (watermark != null) {
            int iconWidth = watermark.getWidth();
            int iconHeight = watermark.getHeight();
            // 右下角
            canvas.drawBitmap(watermark, w - (iconWidth + 5), h - (iconHeight + 5), paint);
        }

        canvas.save();
        canvas.restore();

        // The watermark bitmap is recycled here, so the caller must not use it afterwards.
        watermark.recycle();
        return alteredBitmap;
    }
}
