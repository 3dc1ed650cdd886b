/*
 * Creates a new army group from a three-character name, an optional announcement and a required
 * cropped icon. init loads the user and the cost and rank wording from preferences, falling back
 * to 50000 and a default rank name, and fills in the button and term texts. Tapping the icon asks
 * for storage permission, opens the gallery, crops the pick and stores it as encoded text in
 * iconData. Tapping create shows a cost confirmation unless the cost is 0; then validateAndCreate
 * checks the inputs and submitCreate posts them. On success onCreateResult opens the new group's
 * page; on two specific error codes it offers a route to get coins.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ArmyDialogs;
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
import com.alsania.show.bean.ArmyCreateParser;
import com.alsania.utils.Base64Encoder;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserActionListener;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;

import java.io.File;
import java.util.HashMap;

/**
 * 类描述:创建军团
 */
public class ArmyCreateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Forwards each message's what, obj and arg1 to refresh, whose body in this class is empty.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (handler == null) {
                return;
            }
            int what = msg.what;
            refresh(msg.what, msg.obj, msg.arg1);
        }

        ;

    };
    private Button createButton;
    private String armyName;
    private String announcement;
    private String iconUrl;
    private TextView titleLeftView;
    private TextView titleCenterView;
    private UserInfo userInfo;
    /**
     * Holds the icon as a type prefix plus encoded file text, set in onActivityResult; it stays
     * null until a crop succeeds, and validateAndCreate refuses to submit without it.
     */
    private String iconData;
    private ImageView iconView;
    /**
     * True while a create request is pending; cleared in onCreateResult.
     */
    private boolean submitting;
    private EditText nameEditText;
    private EditText noticeEditText;
    private TextView termView;
    /**
     * Cost shown in the confirmation and button texts; init overwrites it from preferences, and a
     * stored -1 restores 50000.
     */
    private int createCost = 50000;
    private String rankName = "公爵";
    private PermissionHelper permissionHelper;

    private void requestPermissionAndPick() {
        // The helper is created on first use; onRequestPermissionsResult passes results to it, so
        // it must exist before any permission request.
        if (permissionHelper == null) permissionHelper = new PermissionHelper(this);
        // On grant the gallery opens at once; on denial a dialog explains why the permission is
        // needed for the avatar.
        permissionHelper.requestPermissionsFromActivity(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallback() {
            @Override
            public void onGranted() {
                pickImage();
            }

            @Override
            public void onDenied(String permission) {
                String msg = getString(R.string.permission_failed_guard_avatar_note);
                new PermissionDeniedDialog(ArmyCreateActivity.this).showPermissionDialog(msg, permission);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onCreateResult(HashMap<Object, Object> response) {
        Utils.dismissProgressDialog(this);
        submitting = false;
        if (response != null) {
            int status = (Integer) response.get(NetConfig.StatusCodeKey);
            String message = (String) response.get(NetConfig.MessageKey);
            if (status == NetConfig.DefaultCode) {
                //获取id
                ArmyCreateParser parser = (ArmyCreateParser) response.get("armycreate");
                if (parser != null) {
                    int id = parser.getArmyGroupId();
                    Intent intent = new Intent(this, TeamPersonActivity.class);
                    intent.putExtra("jid", id);
                    startActivity(intent);
                }
                setResult(1000);
                Utils.showToast(ArmyCreateActivity.this, getResources().getString(
                        R.string.army_create_succeed));
                finish();
            } else if (status == -300 || status == -310) {
                showCreateErrorDialog(message);
            } else {
                Utils.showToast(this, message);
            }
        }

    }

    private void refreshCreateTexts() {
        // Both strings are format patterns; the button gets the cost, and the term line gets the
        // rank name and then the cost.
        createButton.setText(String.format(getResources().getString(R.string.army_create_button), createCost));
        termView.setText(String.format(getResources().getString(R.string.army_create_condition2), rankName, createCost));
    }

    private void showCreateErrorDialog(String message) {
        final UserActionListener listener = new UserActionListener() {
            @Override
            public void userAction(boolean positive) {
                if (positive) {
                    // A fast repeated tap on the positive button is ignored, so the product screen
                    // opens once.
                    if (Utils.isFastDoubleClick()) return;
                    ProductNavigator.openProducts(ArmyCreateActivity.this);
                }
            }
        };

        Utils.showCustomDialog(this, null, message,
                getString(R.string.negative),
                getResources().getColor(R.color.custom_dialog_negative),
                getString(R.string.get_money_free),
                getResources().getColor(R.color.custom_dialog_positive),
                listener, true);
    }

    private void submitCreate() {
        // The progress dialog is shown before the pending check; the request is then posted with
        // the user id sent as a string.
        Utils.showProgressDialog(this);
        if (submitting) {
            return;
        } else {
            submitting = true;
        }

        RequestParams params = new RequestParams();

        params.putParam("announcement", announcement);
        params.putParam("armyIconUrl", iconUrl);
        params.putParam("armyName", armyName);
        params.putParam("createUid", "" + userInfo.getUid());
        String url = ServerApi.getInstance().buildUrl(
                "armyservice/armygroupinfo/saveCustArmyGroupInfo.do");
        RoomMapper mapper = new RoomMapper();
        BaseHttpRequest http = new BaseHttpRequest(url, params, mapper, this);

        http.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object rObj) {
                HashMap<Object, Object> response = (HashMap<Object, Object>) rObj;
                onCreateResult(response);
            }
        });

    }

    private void pickImage() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 1);
    }

    private void confirmCreate() {
        // With a cost of 0, creation goes straight to validation without a confirmation dialog.
        if (createCost == 0) {
            validateAndCreate();
        } else {
            final UserActionListener listener = new UserActionListener() {
                @Override
                public void userAction(boolean positive) {
                    if (positive) {
                        validateAndCreate();
                    }
                }
            };

            Utils.showCustomDialog(this, null, String.format(getString(R.string.army_create_prompt), createCost),
                    getString(R.string.negative),
                    getResources().getColor(R.color.custom_dialog_negative),
                    getString(R.string.army_create),
                    getResources().getColor(R.color.custom_dialog_positive),
                    listener, true);
        }
    }

    /**
     * Checks run in this order: non-empty name, every char CJK with no emoji, exactly three chars,
     * then an icon chosen; the first failure picks the toast. For example, "abc" fails the CJK
     * test and clears the name field, while a valid name without an icon keeps the text and asks
     * for an icon.
     */
    private void validateAndCreate() {
        String name = nameEditText.getText().toString();
        String notice = noticeEditText.getText().toString();
        String message;
        if (TextUtils.isEmpty(name)) {
            message = getResources().getString(R.string.army_create_noname);
        } else {
            if (isAllCjk(name) && !Utils.containsEmoji(name)) {
                if (name.length() == 3) {
                    if (iconData != null) {
                        armyName = name;
                        announcement = notice;
                        iconUrl = iconData;
                        submitCreate();
                        return;
                    } else {
                        message = getResources().getString(R.string.army_create_noav);
                    }
                } else {
                    message = getResources().getString(R.string.army_create_notext);
                    // A wrong length clears the name field so the user retypes it.
                    nameEditText.setText("");
                }
            } else {
                message = getResources().getString(R.string.army_create_notext);
                // 清空已输入值
                nameEditText.setText("");
            }
        }
        Utils.showToast(this, message);
    }

    /**
     * Accepts chars in the CJK unified, compatibility and extension A blocks, and also in the
     * halfwidth and fullwidth forms block.
     */
    public boolean isCjkChar(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Stops at the first non-CJK char; an empty string returns true, though validateAndCreate
     * already rejects empty names.
     */
    public boolean isAllCjk(String str) {
        boolean isPureCjk = true;
        char[] chars = str.toCharArray();
        for (int i = 0; i < str.length(); i++) {
            if (!isCjkChar(chars[i])) {
                isPureCjk = false;
                break;
            }
        }
        return isPureCjk;
    }

    @Override
    public void init() {
        userInfo = PreferenceUtils.loadUser(getApplicationContext());
        nameEditText = (EditText) findViewById(R.id.editText_army_create_name);
        noticeEditText = (EditText) findViewById(R.id.editText_army_notic);
        createButton = (Button) findViewById(R.id.button_army_create);

        titleCenterView = (TextView) findViewById(R.id.textView_army_title_center);
        titleLeftView = (TextView) findViewById(R.id.textView_army_title_left);
        iconView = (ImageView) findViewById(R.id.imageView_army_create_icon);

        titleCenterView.setText(getResources().getString(
                R.string.army_create_title));

        iconView.setOnClickListener(this);
        titleLeftView.setOnClickListener(this);
        createButton.setOnClickListener(this);

        // A stored -1 means no cost was saved and an empty rank name means none was saved; both
        // fall back to the field defaults.
        createCost = PreferenceUtils.getCreateArmyCoin();
        rankName = PreferenceUtils.getUserLevelName();
        if (createCost == -1) createCost = 50000;
        if (TextUtils.isEmpty(rankName)) rankName = "公爵";

        termView = (TextView) findViewById(R.id.tv_create_army_term);
        refreshCreateTexts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent result) {
        // When request 10000 returns, permission is asked again, which opens the gallery if
        // granted; the method then goes on to the checks below.
        if (requestCode == 10000) {
            requestPermissionAndPick();
        }

        // Request 1 is the gallery pick; a null Uri gives a toast, otherwise the file's path goes
        // to the crop helper.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri originalUri = result.getData();
            if (originalUri == null) {
                Utils.showToast(this, R.string.network_get_photo_fail);
                return;
            }
            String path = Utils.getPathFromUri(originalUri);
            // 截取1*1的图片
            Utils.cropImage(ArmyCreateActivity.this, path, 1, 1, 80, 80);
        } else if (resultCode == RESULT_OK && requestCode == 111) {
            try {
                File file = PhotoUtils.compressImageToFile(this,
                        Utils.getStoragePath() + "/myPhoto/croptemp", -1);
                Bitmap bitmap = null;
                // The type prefix follows the compressed file's extension; a name ending in
                // neither jpg nor png clears iconData, so validateAndCreate will ask for an icon
                // again.
                if (file.getName().endsWith("jpg")) {
                    String head = "data:image/jpg;";
                    String itemId = com.alsania.utils.Base64Encoder.encodeFile(Utils
                            .getStoragePath() + "/myPhoto/croptemp");
                    iconData = head + itemId;
                    bitmap = BitmapFactory.decodeFile(Utils.getStoragePath()
                            + "/myPhoto/croptemp");
                    iconView.setImageBitmap(bitmap);
                } else if (file.getName().endsWith("png")) {
                    String head = "data:image/png;";
                    String itemId = com.alsania.utils.Base64Encoder.encodeFile(Utils
                            .getStoragePath() + "/myPhoto/croptemp");
                    iconData = head + itemId;
                    bitmap = BitmapFactory.decodeFile(Utils.getStoragePath()
                            + "/myPhoto/croptemp");
                    iconView.setImageBitmap(bitmap);
                } else {
                    iconData = null;
                    // 处理格式不对
                    Utils.showToast(this, getResources().getString(R.string.army_create_icon_fotmat_error));

                }

            } catch (Exception e) {
                // Any exception while compressing, encoding or decoding is printed and swallowed.
                e.printStackTrace();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_army_title_left:
                // 退出当前activity
                finish();
                break;

            case R.id.button_army_create:
                // 创建
                if (ArmyDialogs.checkPatriarchalMode((Context) this)) {
                    return;
                }
                confirmCreate();

                break;

            case R.id.imageView_army_create_icon:

                requestPermissionAndPick();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_create);
        // The flag starts false so the first create request is allowed.
        submitting = false;
        init();
    }

    @Override
    public void refresh(Object... vals) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are passed on only when a helper exists, that is, after requestPermissionAndPick
        // has run.
        if (permissionHelper != null) permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
