/*
 * Shows a network image full screen in a DragImageView limited to the screen minus the status bar,
 * and can save that image to the device gallery. The image URL comes from the url extra and is
 * loaded through ImageLoader. showDialog opens a dialog with a select button. Tapping it requests
 * camera and storage permissions; once they are granted, the dialog closes and the image is saved
 * on a background thread, and on denial an explanation dialog appears.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.utils.Utils;
import com.alsania.view.DragImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDragActivity extends BaseActivity implements View.OnClickListener {
    private int screenWidth;
    private int screenHeight;
    /**
     * Created by showDialog. The close button and dismissAndSave both call dismiss on it and then
     * null it, so both require showDialog to have run first.
     */
    private Dialog dialog;
    private int statusBarHeight;
    private String imageUrl;
    public ImageView closeImage;
    public ImageView backImage;
    public Button selectButton;
    private PermissionHelper permissionManager;

    /**
     * On success, places the loaded bitmap in dragView; load errors leave the view unchanged.
     */
    public class ImageDragListener implements ImageLoader.ImageListener {

        @Override
        public void onErrorResponse(VolleyError arg0) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean arg1) {
            dragView.setImageBitmap(container.getBitmap());
        }
    }

    private DragImageView dragView;

    /**
     * Runs from onCreate after the layout is set. dragView gets the screen height minus the status
     * bar as its height limit; for example, 1920 minus 72 gives 1848.
     */
    @Override
    public void init() {
        this.dragView = ((DragImageView) findViewById(R.id.iv_drag));
        WindowManager wManager = this.getWindowManager();
        screenWidth = wManager.getDefaultDisplay().getWidth();
        screenHeight = wManager.getDefaultDisplay().getHeight();
        imageUrl = getIntent().getStringExtra("url");
        statusBarHeight = Utils.getStatusBarHeight();

        dragView.setmActivity(this);
        dragView.setScreen_H(screenHeight - statusBarHeight);
        dragView.setScreen_W(screenWidth);
        dragView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });
        // A null or empty url extra starts no load and leaves the view blank.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance(this).displayShowImage(imageUrl, dragView,
                    new ImageDragListener());
        }
    }

    @Override
    public void onClick(View v) {
        Utils.trackClick();
        int id = v.getId();
        // The select button only starts the permission request; the dialog closes later, in
        // dismissAndSave, once permissions are granted.
        if (id == R.id.btn_guest_avatar_select) {
            requestPermissions();

        } else if (id == R.id.iv_guest_close) {
            dialog.dismiss();
            dialog = null;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.ac_drag_lay);
        init();
    }

    @Override
    public void refresh(Object... params) {
    }

    /**
     * 保存网络图片到系统相册:<br>
     * 1.获取相册目录<br>
     * 2.根据获取到的网络图片URL,获取网络图片bitmap对象<br>
     * 3.将图片写到文件中<br>
     * 4.通知相册更新<br>
     *
     * @param url 网络图片的url
     */
    private void saveImageToGallery(String url) {
        // 1.获取相册目录
        File appDir = new File(Utils.getStorageDir(), "Boohee");
        // The result of mkdir is not checked, so if the folder can't be made, the write below
        // fails and the error is printed.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // 2.根据获取到的网络图片URL,获取网络图片bitmap对象
        Bitmap bmp = downloadBitmap(url);
        // Nothing is written when the download or decode fails.
        if (bmp == null) {
            return;
        }
        // 3.将图片写到文件中
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 4.通知相册更新
        try {
            // Runs even if the JPEG write above failed. insertImage adds the image to the media
            // store, and the scan broadcast registers the file at its own path.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 根据图片链接获得图片Bitmap对象
     *
     * @param urlString 图片的网络url
     * @return 图片Bitmap对象
     */
    private Bitmap downloadBitmap(String urlString) {
        // Returns null when the URL is malformed, the stream can't be opened or read, or
        // BitmapFactory can't decode the data. The caller must check for null. This runs blocking
        // network I/O, so it must stay off the UI thread.
        Bitmap bitmap = null;
        try {
            URL url = new URL(urlString);
            InputStream is = url.openStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void dismissAndSave() {
        // The download and write run on a new thread to keep the UI thread free. The dialog closes
        // and the toast appears at once, before the save has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveImageToGallery(imageUrl);
            }
        }).start();
        dialog.dismiss();
        dialog = null;
        Utils.showToastRes(this, R.string.save_guest_pic);
    }

    private void requestPermissions() {
        // Created on first use and reused. onGranted saves through dismissAndSave, and onDenied
        // shows a dialog naming the refused permission.
        if (permissionManager == null) {
            permissionManager = new PermissionHelper(this);
        }


        permissionManager.requestPermissionsFromActivity(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        dismissAndSave();
                    }

                    @Override
                    public void onDenied(String permission) {
                        new PermissionDeniedDialog(ImageDragActivity.this).showPermissionDeniedDialog(permission);
                    }
                });
    }

    /**
     * Builds a full-size dialog from change_guest_avatar, anchored to the bottom, and wires its
     * select and close controls to this activity's onClick. A tap outside also cancels it, but the
     * dialog field keeps its old value.
     */
    public void showDialog() {
        dialog = new Dialog(this, R.style.dialog);
        View v = LayoutInflater.from(this).inflate(R.layout.change_guest_avatar,
                null);
        backImage = (ImageView) v.findViewById(R.id.iv_guest_avatar_back);
        selectButton = (Button) v.findViewById(R.id.btn_guest_avatar_select);
        selectButton.setOnClickListener(this);
        closeImage = (ImageView) v.findViewById(R.id.iv_guest_close);
        closeImage.setOnClickListener(this);
        dialog.setContentView(v);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT); // 设置窗口大小
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.animationStyle); // 设置动画
        dialog.setCanceledOnTouchOutside(true); // 设置点击窗口外可以取消
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper gets the first chance to handle results from its own requests; results it
        // doesn't handle get no further handling.
        if (permissionManager != null && permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
    }
}
