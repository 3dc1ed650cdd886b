/*
 * Panel view for picking a new avatar inside AudioShowActivity, with camera, gallery and close
 * buttons. The constructors only store the context. init(activity, startLiveView) must run before
 * use, because it inflates the layout, looks up the views, binds DialogClickListener and supplies
 * the activity used for permissions and results. Each button first closes the panel through
 * StartLiveView. The chosen source then asks for its permission and launches the camera under
 * request code 2 or the gallery under request code 202 from the activity, and setAvatar shows a
 * bitmap in the preview.
 */
package com.alsania.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.leisi.ui.R;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;

import java.io.File;

public class ChangeMasterAvatarView extends RelativeLayout {
    public ImageView avatarView; // avatar picture background
    private ImageView closeView; // close dialog
    private Button selectCameraButton; // select picture by opening camera
    private Button selectGalleryButton; // select picture by open gallery
    private DialogClickListener clickListener; // dialog click listener

    /**
     * Null until init; requestAvatarPermission, openCamera and getPic all depend on it.
     */
    private AudioShowActivity activity; // live activity instance
    private PermissionHelper permissionHelper; // permission management utility class
    /**
     * Context given to the constructor; init inflates with this one rather than the activity
     * argument.
     */
    private Context context;
    private StartLiveView startLiveView;

    public ChangeMasterAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public ChangeMasterAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ChangeMasterAvatarView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Requests permissions through the activity rather than a fragment; camera needs CAMERA,
     * gallery needs WRITE_EXTERNAL_STORAGE, and the helper is created once and reused.
     */
    private void requestAvatarPermission(final boolean camera) {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(activity);
        }
        String[] permissions;
        if (camera) {
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        permissionHelper.requestPermissionsFromActivity(permissions, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if (camera) {
                    openCamera();
                } else {
                    getPic();
                }
            }

            @Override
            public void onPermissionDenied(String gotoSettingTip) {
                int messageId;
                if (camera) {
                    messageId = R.string.permission_failed_camera_avatar_note;
                } else {
                    messageId = R.string.permission_failed_photo_avatar_note;
                }
                // Denial text depends on which source was requested, while the settings hint comes
                // from the helper.
                String message = activity.getString(messageId);

                new PermissionDeniedDialog(activity).showPermissionDialog(message, gotoSettingTip);
            }
        });
    }

    /**
     * Open Camera
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (activity.getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
            intent.setPackage("com.android.camera");
        }
        // Capture goes to a fixed myPhotos/temp file on external storage; any earlier file is
        // deleted so the camera writes a fresh one.
        File file = new File(Environment.getExternalStorageDirectory() + "/myPhotos");
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(Environment.getExternalStorageDirectory() + "/myPhotos/temp");
        if (file2.exists()) {
            file2.delete();
        }

        Uri uri = Uri.fromFile(file2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file2);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Open Gallery
     */
    private void getPic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Gallery picks use request code 202, distinct from the camera's 2, so the activity can
        // tell the two results apart.
        activity.startActivityForResult(intent, 202);
    }

    public void inflateView(Context context) {
        inflate(context, R.layout.change_master_avatar, this);
        initViews();
        bindListeners();
    }

    public void initViews() {
        avatarView = findViewById(R.id.iv_avatar_back);
        closeView = findViewById(R.id.iv_close);
        selectCameraButton = findViewById(R.id.btn_avatar_select1);
        selectGalleryButton = findViewById(R.id.btn_avatar_select2);
    }

    /**
     * Stores the activity and the panel owner before inflating; calling any other method first
     * finds views, activity or startLiveView still null.
     */
    public void init(AudioShowActivity context, final StartLiveView view) {
        this.activity = context;
        this.startLiveView = view;
        inflateView(this.context);
    }

    public void bindListeners() {
        clickListener = new DialogClickListener();
        avatarView.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        selectCameraButton.setOnClickListener(clickListener);
        selectGalleryButton.setOnClickListener(clickListener);
    }

    public void setAvatar(Bitmap bitmap){
        avatarView.setImageBitmap(bitmap);
    }

    class DialogClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Each choice closes the panel before requesting, so the permission prompt or
                // picker opens with the panel already gone.
                case R.id.btn_avatar_select1:
                    startLiveView.closePanel();
                    requestAvatarPermission(true);
                    break;
                case R.id.btn_avatar_select2:
                    startLiveView.closePanel();
                    requestAvatarPermission(false);
                    break;
                case R.id.iv_close:
                    startLiveView.closePanel();
                    break;
            }
        }
    }
}
