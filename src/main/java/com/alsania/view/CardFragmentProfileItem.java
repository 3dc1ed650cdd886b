/*
 * Shows the top profile card for a viewed user: avatar, nickname, ID, gender, follow and fan
 * counts, signature, an optional cloth image and, for other users who are anchors, a live or rest
 * badge. setData fills the views and stores the viewed uid, which is compared with the logged-in
 * uid to decide whether an avatar tap opens the owner dialog (camera or gallery pick) or the guest
 * dialog (save the avatar to the gallery). Each pick or save path first asks for a permission
 * through a PermissionHelper tied to the fragment set by setFragment. The host must forward
 * onRequestPermissionsResult and handleActivityResult here so that grants and picked or captured
 * photos come back, and the photos are then handed on for cropping.
 */
package com.alsania.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.FriendActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Must be inflated with a BaseActivity as its context, because initViews casts getContext() to
 * BaseActivity during construction.
 */
public class CardFragmentProfileItem extends RelativeLayout {
    private BaseActivity activity;
    private ImageLoader imageLoader;
    /**
     * Logged-in user is read once at construction; every owner-versus-guest check compares the
     * viewed uid against it, so a later login change is not seen by this view.
     */
    private UserInfo loginUserInfo;
    private ProfileClickListener profileClickListener;

    private ImageView avatarView;
    private TextView nicknameView;
    private View genderView;
    private TextView idView;
    private View copyIdView;
    private TextView followView;
    private TextView followTextView;
    private TextView fansView;
    private TextView fansTextView;
    private TextView signatureView;
    private ImageView clothView;

    private View liveStateView;
    private View liveStateLiveIcon;
    private TextView liveStateLiveText;
    private TextView liveStateRestText;

    /**
     * Set only by setData(UserPageInfo); while it is null, clicks are ignored and the live badge
     * is left untouched.
     */
    private UserPageInfo userData;
    private int userId;
    private String avatarUrl;
    /**
     * Holds whichever avatar dialog was opened last; AvatarDialogClickListener dismisses through
     * this field, so each new dialog replaces the reference to the previous one.
     */
    private Dialog dialog;
    private AvatarDialogClickListener avatarDialogClickListener = new AvatarDialogClickListener();

    public ImageView masterAvatarBackView;// avatar background picture
    public ImageView masterCloseView;
    public ImageView guestAvatarBackView;// avatar background picture
    public ImageView guestCloseView;
    /**
     * These dialog views are reassigned each time showMasterAvatarDialog or showGuestAvatarDialog
     * runs and stay null before the first call.
     */
    public Button avatarSelectCameraButton;
    public Button avatarSelectGalleryButton;
    public Button guestAvatarSelectButton;

    private PermissionHelper permissionHelper; // permission management utility class
    /**
     * Passed to PermissionHelper.requestPermissions, so setFragment must be called before any
     * avatar or save permission request.
     */
    private Fragment fragment;

    public CardFragmentProfileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Any context other than a BaseActivity throws ClassCastException here, during
        // construction.
        activity = (BaseActivity) getContext();
        imageLoader = ImageLoader.getInstance(activity);
        loginUserInfo = PreferenceUtils.loadUser(activity);
        profileClickListener = new ProfileClickListener();

        // Inflating with this view as root attaches the card layout beneath it, so the
        // findViewById calls that follow search that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.card_fragment_top, this);
        avatarView = findViewById(R.id.iv_avatar);
        // All clickable header views share one ProfileClickListener, which dispatches by view id.
        avatarView.setOnClickListener(profileClickListener);
        nicknameView = findViewById(R.id.tv_nickname);
        genderView = findViewById(R.id.view_gender);
        idView = findViewById(R.id.tv_id);
        copyIdView = findViewById(R.id.view_copy_id);
        copyIdView.setOnClickListener(profileClickListener);
        followView = findViewById(R.id.tv_follow);
        followView.setOnClickListener(profileClickListener);
        followTextView = findViewById(R.id.tv_follow_text);
        followTextView.setOnClickListener(profileClickListener);
        fansView = findViewById(R.id.tv_fans);
        fansView.setOnClickListener(profileClickListener);
        fansTextView = findViewById(R.id.tv_fans_text);
        fansTextView.setOnClickListener(profileClickListener);
        signatureView = findViewById(R.id.tv_personalized_signature);
        clothView = findViewById(R.id.iv_cloth);

        liveStateView = findViewById(R.id.rl_live_state);
        liveStateLiveIcon = findViewById(R.id.iv_live_state_live);
        liveStateLiveText = findViewById(R.id.tv_live_state_live);
        liveStateRestText = findViewById(R.id.tv_live_state_rest);
        liveStateView.setOnClickListener(profileClickListener);
    }

    @SuppressLint("WrongThread")
    private void saveBitmapToGallery(String url) {
        // Images go into a fixed subdirectory of the SD card path that is created on first use;
        // mkdir creates only the last level, so the parent path must already exist.
        File dictionary = new File(Utils.getSdCardPath(), "Boohee");
        if (!dictionary.exists()) {
            dictionary.mkdir();
        }
        // Blocking network fetch that runs on the thread started by saveGuestPicture; a null
        // result (bad URL, I/O error or undecodable data) skips saving entirely.
        Bitmap image = downloadBitmap(url);
        if (image != null) {
            // Naming each file by the current millisecond gives repeated saves distinct files.
            String filename = System.currentTimeMillis() + ".jpg";
            File file = new File(dictionary, filename);
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                // Quality 100 is the highest JPEG quality; the stream is closed here only when no
                // exception occurred before this point.
                image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Registers the written file with the media store so it appears in the gallery;
                // this runs even when writing failed, and a missing file ends in the caught
                // FileNotFoundException.
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), filename, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Camera choice asks for CAMERA and gallery choice for WRITE_EXTERNAL_STORAGE; the helper is
     * created on first use and then shared with requestSavePermission and
     * onRequestPermissionsResult.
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
        permissionHelper.requestPermissions(fragment, permissions, new PermissionCallback() {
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
                // Denial text depends on which source was requested, while the settings hint comes
                // from the helper.
                int messageId;
                if (camera) {
                    messageId = R.string.permission_failed_camera_avatar_note;
                } else {
                    messageId = R.string.permission_failed_photo_avatar_note;
                }
                String message = activity.getString(messageId);

                new PermissionDeniedDialog(activity).showPermissionDialog(message, gotoSettingTip);
            }
        });
    }

    /**
     * Download image via URL and get Bitmap.
     *
     * @param url URL address
     * @return Bitmap
     */
    private Bitmap downloadBitmap(String url) {
        // Returns null when the URL is malformed, the stream fails to open or read, or
        // BitmapFactory cannot decode the data.
        Bitmap bitmap = null;
        try {
            InputStream inputStream = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void updateLiveState() {
        // The badge is managed only on other users' cards; on the owner's own card, or before data
        // arrives, it keeps its layout state.
        if (userData == null || userId == loginUserInfo.getUid()) {
            return;
        }

        // The icon background must be an AnimationDrawable; stopping a running animation first
        // means a switch to the rest state leaves nothing animating behind the hidden icon.
        AnimationDrawable animationDrawable = (AnimationDrawable) liveStateLiveIcon.getBackground();
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }

        // Anchor flag 1 shows the badge, and online 1 picks the live look; any other online value
        // shows the rest look, and non-anchors hide the badge altogether.
        if (userData.getIsAnchor() == 1) {
            liveStateView.setVisibility(View.VISIBLE);
            if (userData.getOnline() == 1) {
                liveStateRestText.setVisibility(View.GONE);
                liveStateLiveIcon.setVisibility(View.VISIBLE);
                liveStateLiveText.setVisibility(View.VISIBLE);
                // Only the container background changes, so the icon's AnimationDrawable fetched
                // again on the next line is the same one stopped above.
                liveStateView.setBackgroundResource(R.drawable.card_fragment_state_live);
                ((AnimationDrawable)liveStateLiveIcon.getBackground()).start();
            } else {
                liveStateRestText.setVisibility(View.VISIBLE);
                liveStateLiveIcon.setVisibility(View.GONE);
                liveStateLiveText.setVisibility(View.GONE);
                liveStateView.setBackgroundResource(R.drawable.card_fragment_state_rest);
            }
        } else {
            liveStateView.setVisibility(View.GONE);
        }
    }

    /**
     * show guest avatar dialog
     */
    private void showGuestAvatarDialog() {
        // A new Dialog is built on every avatar tap and stored in the shared dialog field used for
        // dismissal.
        dialog = new Dialog(activity, R.style.dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.change_guest_avatar, null);
        guestAvatarBackView = view.findViewById(R.id.iv_guest_avatar_back);
        guestCloseView = view.findViewById(R.id.iv_guest_close);
        guestAvatarSelectButton = view.findViewById(R.id.btn_guest_avatar_select);
        guestAvatarSelectButton.setOnClickListener(avatarDialogClickListener);
        guestCloseView.setOnClickListener(avatarDialogClickListener);

        // The preview is loaded only when setData supplied a non-empty avatar URL.
        if (!TextUtils.isEmpty(avatarUrl)) {
            imageLoader.displayImage(avatarUrl, guestAvatarBackView);
        }

        dialog.setContentView(view);
        // The window fills the screen, is anchored to the bottom with the shared animation style,
        // and a touch outside the content cancels it.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.animationStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * show master avatar dialog
     */
    private void showMasterAvatarDialog() {
        // Built like the guest dialog but with camera and gallery buttons; all three clickable
        // views route to AvatarDialogClickListener.
        dialog = new Dialog(activity, R.style.dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.change_master_avatar, null);
        masterAvatarBackView = view.findViewById(R.id.iv_avatar_back);
        masterCloseView = view.findViewById(R.id.iv_close);
        avatarSelectCameraButton = view.findViewById(R.id.btn_avatar_select1);
        avatarSelectGalleryButton = view.findViewById(R.id.btn_avatar_select2);
        avatarSelectCameraButton.setOnClickListener(avatarDialogClickListener);
        avatarSelectGalleryButton.setOnClickListener(avatarDialogClickListener);
        masterCloseView.setOnClickListener(avatarDialogClickListener);

        if (!TextUtils.isEmpty(avatarUrl)) {
            imageLoader.displayImage(avatarUrl, masterAvatarBackView);
        }

        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.animationStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Saving needs only storage write access; a denial here does nothing, unlike the avatar
     * requests, which show PermissionDeniedDialog.
     */
    private void requestSavePermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(activity);
        }
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        permissionHelper.requestPermissions(fragment, permissions, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                saveGuestPicture();
            }

            @Override
            public void onPermissionDenied(String gotoSettingTip) {
            }
        });
    }

    private void saveGuestPicture() {
        // Download and write happen off the UI thread; the toast appears right after the thread
        // starts, before the save has finished or is known to succeed.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                saveBitmapToGallery(avatarUrl);
            }
        });
        thread.start();
        Utils.showToast(R.string.save_guest_pic);
    }

    /**
     * OpenCamera
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Targets the stock camera package when it is installed; otherwise any app handling
        // ACTION_IMAGE_CAPTURE may answer.
        if (activity.getPackageManager().getLaunchIntentForPackage("com.android.camera") != null) {
            intent.setPackage("com.android.camera");
        }
        File file = new File(Utils.getSdCardPath() + "/myPhoto");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Fixed capture path that handleActivityResult reads back for request code 2, so the two
        // paths must stay identical; deleting an old file first makes the camera write a fresh
        // one.
        File file2 = new File(Utils.getSdCardPath() + "/myPhoto/temp");
        if (file2.exists()) {
            file2.delete();
        }
        Uri uri = Uri.fromFile(file2);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file2);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // Request code 2 marks a camera capture in handleActivityResult; the result reaches the
        // activity, which must forward it here.
        activity.startActivityForResult(intent, 2);
    }

    /**
     * get image from photo
     */
    private void getPic() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 marks a gallery pick in handleActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Shortens counts for the follow and fan labels using the ten-thousand unit: counts up to 9999
     * stay as they are; below 100000 they get one decimal; up to 99999998 they use integer
     * division, e.g. 1234567 gives 123 and so '123万'; 99999999 and above become '1亿'.
     */
    public String formatCount(int count) {
        String result;
        if (count <= 9999) {
            result = "" + count;
        } else if (count < 100000) {
            // Rounding count/10000*10 and then dividing by 10 keeps one decimal, e.g. 12345 gives
            // 12.345, rounded to 12, so '1.2万'; 10000 gives '1.0万' and 99999 gives 99.999, rounded
            // to 100, so '10.0万'.
            result = "" + (float)Math.round((float)count / 10000 * 10) / 10;
            result += "万";
        } else if (count < 99999999) {
            result = "" + count / 10000;
            result += "万";
        } else {
            result = "1亿";
        }

        return result;
    }

    /**
     * Cancelled results return early; code 1 takes the picked image URI, code 2 compresses the
     * fixed camera file, and any other code, such as 20 from FriendActivity, is ignored here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri;
        switch (requestCode) {
            case 1:// Photo selected
                // A gallery result without data or without a URI cannot be cropped; only the
                // missing URI case shows a failure toast.
                if (data == null) {
                    return;
                }
                Uri tempUri = data.getData();
                if (tempUri == null) {
                    Utils.showToast(activity, R.string.network_get_photo_fail);
                    return;
                }
                uri = Utils.convertImageUri(tempUri);
                break;
            case 2:// Photo taken by camera
                // Compresses the capture that the camera wrote to the path openCamera passed as
                // EXTRA_OUTPUT.
                File file = PhotoUtils.compressImageToFile(activity, Utils.getSdCardPath() + "/myPhoto/temp", -1);
                uri = Uri.fromFile(file);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                }
                break;
            default:
                return;
        }
        // Both sources end in Utils.cropImage with a 1,1 pair and a quarter of the screen width
        // for both remaining sizes, e.g. 270 on a 1080-pixel-wide screen.
        Utils.cropImage(activity, uri, 1, 1, Utils.getScreenWidth() / 4, Utils.getScreenWidth() / 4);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // permissionHelper is created only by the request methods, so this must be reached only
        // after a request from this view; otherwise it throws NullPointerException.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setData(UserPageInfo data) {
        // A null argument is ignored, leaving the previous data and views in place.
        if (data != null) {
            userData = data;
            userId = userData.getUid();
            // Kept for the avatar dialogs' previews and for the gallery save.
            avatarUrl = userData.getAvatar();
            imageLoader.displayImage(userData.getAvatar(), avatarView, new BitmapImageListener(avatarView, 0));
            nicknameView.setText(userData.getNickname());
            idView.setText("ID:" + userData.getRefereeShowId());
            // Gender 1 selects the male badge; every other value selects the female one.
            genderView.setBackgroundResource(userData.getGender() == 1 ? R.drawable.male_age : R.drawable.female_age);
            followView.setText(formatCount(userData.getFollowings()));
            fansView.setText(formatCount(userData.getFollowers()));
            signatureView.setText(userData.getIntro());
            // Runs last so the badge reflects the userData and userId just stored.
            updateLiveState();
        }
    }

    public void setData(String cloth) {
        // A null or empty cloth URL hides the cloth image; otherwise the image is shown and loaded
        // from that URL.
        if (TextUtils.isEmpty(cloth)) {
            clothView.setVisibility(GONE);
        } else {
            clothView.setVisibility(VISIBLE);
            imageLoader.displayImage(cloth, clothView);
        }
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    private class ProfileClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Rapid repeat taps are dropped, and nothing responds until setData has supplied data.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            if (userData == null) {
                return;
            }

            Intent intent;
            switch (view.getId()) {
                case R.id.iv_avatar:
                    // The owner gets the change-avatar dialog; everyone else gets the save-avatar
                    // dialog.
                    if (userId == loginUserInfo.getUid()) {
                        showMasterAvatarDialog();
                    } else {
                        showGuestAvatarDialog();
                    }
                    break;
                case R.id.rl_live_state:
                    // On another user's card, the badge opens their room and finishes the current
                    // activity; on the owner's card it does nothing.
                    if (userId != loginUserInfo.getUid()) {
                        AudioShowActivity.launchRoomSimple(activity, userData.getRoomId(), userData.getExtras());
                        activity.finish();
                    }
                    break;
                // Copies the referee show ID without the 'ID:' prefix that idView displays, then
                // confirms with a toast.
                case R.id.view_copy_id:
                    if (userData == null) {
                        return;
                    }
                    //get system clipboard service
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    //add text to clipboard
                    ClipData clip = ClipData.newPlainText("text", userData.getRefereeShowId() + "");
                    //send data to clipboard
                    clipboardManager.setPrimaryClip(clip);
                    Utils.showToast("已复制ID");
                    break;
                case R.id.tv_follow:
                case R.id.tv_follow_text:
                    // Number and label open the same FriendActivity; follow views pass tab 1 and
                    // fan views tab 2, with isMe saying whether the list belongs to the logged-in
                    // user, under request code 20.
                    intent = new Intent(activity, FriendActivity.class);
                    intent.putExtra("fuid", userId);
                    intent.putExtra("tab", 1);
                    intent.putExtra("isMe", userId == loginUserInfo.getUid());
                    activity.startActivityForResult(intent, 20);
                    break;
                case R.id.tv_fans:
                case R.id.tv_fans_text:
                    intent = new Intent(activity, FriendActivity.class);
                    intent.putExtra("fuid", userId);
                    intent.putExtra("tab", 2);
                    intent.putExtra("isMe", userId == loginUserInfo.getUid());
                    activity.startActivityForResult(intent, 20);
                    break;
            }
        }
    }

    private class AvatarDialogClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Camera falls through into the gallery case, whose id check stops a second request,
            // and both then fall through to the close cases, so every choice also dismisses the
            // dialog; saving the guest avatar leaves the dialog open.
            switch (view.getId()) {
                case R.id.btn_avatar_select1:
                    requestAvatarPermission(true);
                case R.id.btn_avatar_select2:
                    if (view.getId() == R.id.btn_avatar_select2) {
                        requestAvatarPermission(false);
                    }
                case R.id.iv_close:
                case R.id.iv_guest_close:
                    dialog.dismiss();
                    break;
                case R.id.btn_guest_avatar_select:
                    requestSavePermission();
                    break;
            }
        }
    }
}
