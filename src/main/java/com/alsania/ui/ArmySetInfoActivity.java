/*
 * Lets the user rename an army group and replace its icon. The group id comes from the launching
 * intent, and the condition text starts from cached preferences before the server config request
 * refreshes it. Tapping the icon asks for storage permission, opens the gallery, crops the chosen
 * image and keeps it as a Base64 string in iconData. The submit button checks the name and
 * requires an icon before posting name, icon and uid. The submitting flag blocks a second post
 * until the response arrives, and success closes the screen.
 */
package com.alsania.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.ArmyConfigMapper;
import com.alsania.domain.RoomMapper;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.net.NetConfig;
import com.alsania.net.ServerApi;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.utils.Base64Encoder;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class ArmySetInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleCenterView;
    private TextView leftTitleView;

    private Button createButton;
    private ImageView iconView;
    /**
     * Stays null until a cropped jpg or png has been read; onClick refuses to submit while it is
     * null, and a crop with any other extension resets it to null.
     */
    private String iconData;

    private EditText editName;

    private LinearLayout announcementLayout;

    private int groupId;
    private String groupName;
    private String iconUrl;

    /**
     * True from submitUpdate until onUpdateFinished, so repeated taps send only one request.
     */
    private boolean submitting;

    private TextView conditionText;
    /**
     * These two defaults also serve as fallbacks in init when the stored coin is -1 or the stored
     * level name is empty.
     */
    private int createCoin = 50000;
    private String levelName = "\u516c\u7235";

    private UserInfo userInfo;

    /**
     * Builds the helper on first use and reuses it after that. A grant opens the gallery picker; a
     * denial shows a dialog naming the refused permission.
     */
    private void requestStoragePermission() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        permissionHelper.requestPermissionsFromActivity(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        pickPhoto();
                    }

                    @Override
                    public void onDenied(String permission) {
                        String failTip = getString(R.string.permission_failed_guard_avatar_note);
                        new PermissionDeniedDialog(ArmySetInfoActivity.this).showPermissionDialog(failTip, permission);
                    }
                });
    }

    /**
     * Stays null until the first permission request, so onRequestPermissionsResult forwards
     * results only after it exists.
     */
    private PermissionHelper permissionHelper;

    /**
     * Dismisses the progress dialog before any check, so it closes even on failure. Null data or a
     * non-default status code leaves the cached values alone. Otherwise the new values are
     * persisted, which lets the next init start from them, and the condition text is rebuilt; a
     * createArmyCoin of 80000 is formatted into army_create_condition2 together with
     * userLevelName.
     */
    private void onConfigLoaded(HashMap<Object, Object> data) {
        Utils.dismissProgressDialog(this);
        if (data != null) {
            int code = (Integer) data.get(NetConfig.StatusCodeKey);
            if (code != NetConfig.DefaultCode) return;

            createCoin = (Integer) data.get("createArmyCoin");
            levelName = (String) data.get("userLevelName");

            PreferenceUtils.saveCreateArmyCoin(createCoin);
            PreferenceUtils.saveUserLevelName(levelName);

            if (conditionText != null) {
                conditionText.setText(String.format(getResources().getString(R.string.army_create_condition2), levelName, createCoin));
            }
        }
    }

    /**
     * Sends a GET with no parameters; ArmyConfigMapper turns the response into the map that
     * onConfigLoaded reads.
     */
    private void loadConfig() {
        Utils.showProgressDialog(this);
        RequestParams params = new RequestParams();
        String url = ServerApi.getInstance().buildUrl("armyservice/armygroupinfo/config");
        ArmyConfigMapper mapper = new ArmyConfigMapper();
        BaseHttpRequest request = new BaseHttpRequest(url, params, mapper, this);
        request.executeGet(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest sender, Object result) {
                HashMap<Object, Object> data = (HashMap<Object, Object>) result;
                onConfigLoaded(data);
            }
        });
    }

    /**
     * Clears submitting before anything else, so the user can retry after an error. A null result
     * only closes the dialog and shows no message.
     */
    private void onUpdateFinished(HashMap<Object, Object> data) {
        submitting = false;
        Utils.dismissProgressDialog(this);
        if (data != null) {
            int code = (Integer) data.get(NetConfig.StatusCodeKey);
            String msg = (String) data.get(NetConfig.MessageKey);
            if (code == NetConfig.DefaultCode) {
                Utils.showToast(this, getResources().getString(R.string.change_success));
                finish();
            } else {
                Utils.showToast(this, msg);
            }
        }
    }

    /**
     * Sends groupName and iconUrl, which onClick copies just before this call; the uid is sent as
     * a string.
     */
    private void submitUpdate() {
        if (submitting) return;
        Utils.showProgressDialog(this);
        submitting = true;
        RequestParams params = new RequestParams();
        params.putParam("armyIconUrl", iconUrl);
        params.putParam("armyGroupId", groupId);
        params.putParam("armyGroupName", groupName);
        params.putParam("uid", userInfo.getUid() + "");
        String url = ServerApi.getInstance().buildUrl("armyservice/armygroupinfo/updatearmygroupname.do");
        RoomMapper mapper = new RoomMapper();
        BaseHttpRequest request = new BaseHttpRequest(url, params, mapper, this);
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest sender, Object result) {
                HashMap<Object, Object> data = (HashMap<Object, Object>) result;
                onUpdateFinished(data);
            }
        });
    }

    /**
     * Request code 1 is what onActivityResult matches to pass the picked image on to cropping.
     */
    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    /**
     * Only these four Unicode blocks count. Because the halfwidth and fullwidth forms are
     * included, a fullwidth Latin letter passes while an ASCII 'A' fails.
     */
    public boolean isCjkChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Returns false at the first character outside the blocks. An empty string returns true, but
     * onClick rejects empty names before calling this.
     */
    public boolean isCjkText(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < text.length(); i++) {
            if (!isCjkChar(chars[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_create);
        submitting = false;
        init();
    }

    @Override
    public void init() {
        // Defaults to 0 when the intent carries no "jid" extra.
        groupId = getIntent().getIntExtra("jid", 0);
        userInfo = PreferenceUtils.loadUser(getApplicationContext());
        editName = (EditText) findViewById(R.id.editText_army_create_name);
        createButton = (Button) findViewById(R.id.button_army_create);
        titleCenterView = (TextView) findViewById(R.id.textView_army_title_center);
        leftTitleView = (TextView) findViewById(R.id.textView_army_title_left);
        iconView = (ImageView) findViewById(R.id.imageView_army_create_icon);
        announcementLayout = (LinearLayout) findViewById(R.id.layout_army_announcement);
        // The army-creation layout is reused here: the announcement section is hidden and the
        // title and button are relabelled.
        announcementLayout.setVisibility(View.GONE);

        titleCenterView.setText(getResources().getString(R.string.army_setinfo_title));
        createButton.setText(getResources().getString(R.string.army_setinfo_button));
        iconView.setOnClickListener(this);
        leftTitleView.setOnClickListener(this);
        createButton.setOnClickListener(this);
        // The cached values are shown at once, and loadConfig replaces them when the server
        // answers with the default status code.
        createCoin = PreferenceUtils.getCreateArmyCoin();
        levelName = PreferenceUtils.getUserLevelName();
        if (createCoin == -1) {
            createCoin = 50000;
        }
        if (TextUtils.isEmpty(levelName)) {
            levelName = "\u516c\u7235";
        }
        conditionText = (TextView) findViewById(R.id.tv_create_army_term);
        conditionText.setText(String.format(getResources().getString(R.string.army_create_condition2), levelName, createCoin));

        loadConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10000 re-runs the permission request. It matches neither 1 nor 111 below, so the
        // result is also handed to super.
        if (requestCode == 10000) {
            requestStoragePermission();
        }
        // A successful pick is passed to Utils.startCropImage. The branch for 111 then reads the
        // cropped file from the fixed croptemp path.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri originalUri = data.getData();
            if (originalUri == null) {
                Utils.showToastRes(this, R.string.network_get_photo_fail);
                return;
            }
            Utils.startCropImage(this, Utils.resolveImageUri(originalUri), 1, 1, 80, 80);
        } else if (resultCode == RESULT_OK && requestCode == 111) {
            // the cropped image is read back from myPhoto/croptemp
            Bitmap photo = null;
            try {
                // The extension of the compressed file selects the data:image prefix, but the
                // Base64 text and the preview bitmap are both read from the croptemp path itself.
                // Any exception is only logged, and iconData keeps its previous value.
                File f = PhotoUtils.compressImageToFile(this, Environment
                        .getExternalStorageDirectory() + "/myPhoto/croptemp", -1);
                if (f.getName().endsWith("jpg")) {
                    iconData = "data:image/jpg;" + Base64Encoder.encodeFile(Environment
                            .getExternalStorageDirectory() + "/myPhoto/croptemp");
                    photo = BitmapFactory.decodeFile(
                            Environment.getExternalStorageDirectory()
                                    + "/myPhoto/croptemp");
                    iconView.setImageBitmap(photo);
                } else if (f.getName().endsWith("png")) {
                    iconData = "data:image/png;" + Base64Encoder.encodeFile(Environment
                            .getExternalStorageDirectory() + "/myPhoto/croptemp");
                    photo = BitmapFactory.decodeFile(
                            Environment.getExternalStorageDirectory()
                                    + "/myPhoto/croptemp");
                    iconView.setImageBitmap(photo);
                } else {
                    Utils.showToast(this, getResources().getString(R.string.army_create_icon_fotmat_error));
                    iconData = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing here; both requests deliver their results through RequestListener callbacks.
     */
    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textView_army_title_left:
                finish();
                break;
            case R.id.imageView_army_create_icon:
                requestStoragePermission();
                break;
            case R.id.button_army_create:
                // The checks run in a fixed order: empty name, then script and invalid text, then
                // icon. For example, "abc" fails isCjkText, so the field is cleared and nothing is
                // sent.
                String name = editName.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    Utils.showToast(this, getResources().getString(R.string.army_create_noname));
                    return;
                } else {
                    if (!(isCjkText(name)) || Utils.containsInvalidText(name)) {
                        Utils.showToast(this, getResources().getString(R.string.army_create_notext));
                        editName.setText("");
                        return;
                    }
                }
                if (iconData == null) {
                    Utils.showToast(this, getResources().getString(R.string.army_create_noav));
                    return;
                }
                // Copies the checked values into the fields that submitUpdate reads.
                groupName = name;
                iconUrl = iconData;
                submitUpdate();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results only reach requestStoragePermission's callback through this
        // forwarding.
        if (permissionHelper != null) permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
