/*
 * Shows a privacy settings screen with five runtime permission rows, each labelled set-up or
 * opened depending on whether the permission is granted. init binds the title bar and rows, sends
 * every click to onClick and fills the labels once through refreshPermissionStates. The back
 * button finishes the activity, and the rule text opens a terms page in HtmlDisplayActivity. The
 * labels are read again in onActivityResult only when request code 10000 comes back with
 * RESULT_CANCELED.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.utils.Utils;

public class PrivacySetActivity extends BaseActivity implements View.OnClickListener {

    private Button backButton;
    private RelativeLayout titleLayout;
    private TextView titleText;

    private RelativeLayout phoneLayout;
    private TextView phoneStateText;
    private RelativeLayout cameraLayout;
    private TextView cameraStateText;
    private RelativeLayout fileStoreLayout;
    private TextView fileStoreStateText;
    private RelativeLayout recordAudioLayout;
    private TextView recordAudioStateText;
    private RelativeLayout locationLayout;
    private TextView locationStateText;
    private TextView ruleText;

    @Override
    public void init() {
        titleLayout = findViewById(R.id.btn_title_relative);
        backButton = (Button) this
                .findViewById(R.id.btn_nav_left);
        titleText = (TextView) this.findViewById(R.id.tv_nav_title);
        phoneLayout = findViewById(R.id.rl_phone);
        phoneStateText = findViewById(R.id.tv_phone_state);
        cameraLayout = findViewById(R.id.rl_camera);
        cameraStateText = findViewById(R.id.tv_camera_state);
        fileStoreLayout = findViewById(R.id.rl_file_store);
        fileStoreStateText = findViewById(R.id.tv_file_store_state);
        recordAudioLayout = findViewById(R.id.rl_record_audio);
        recordAudioStateText = findViewById(R.id.tv_record_audio_state);
        locationLayout = findViewById(R.id.rl_location);
        locationStateText = findViewById(R.id.tv_location_state);
        ruleText = findViewById(R.id.tv_rule);

        titleLayout.setBackgroundColor(getResources().getColor(R.color.WhiteColor));
        backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_black);
        backButton.setOnClickListener(this);
        titleText.setText(R.string.privacy_set);
        phoneLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        fileStoreLayout.setOnClickListener(this);
        recordAudioLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        ruleText.setOnClickListener(this);

        // The labels are filled once at startup; without this call they keep whatever text the
        // layout sets.
        refreshPermissionStates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result goes on; any other result code leaves the labels as they are.
        if (resultCode != Activity.RESULT_CANCELED) return;
        // Request code 10000 is the only one that triggers a re-read; other codes do nothing.
        if (requestCode == 10000) {
            refreshPermissionStates();
        }
    }

    private void refreshPermissionStates() {
        // Below API 23 there are no runtime permissions to check, so the labels keep their layout
        // text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All five checks work the same way: any status other than PERMISSION_GRANTED shows
            // the set-up label.
            int status = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (status != PackageManager.PERMISSION_GRANTED) {
                phoneStateText.setText(R.string.to_set_up);
            } else {
                phoneStateText.setText(R.string.opened);
            }

            status = checkSelfPermission(Manifest.permission.CAMERA);
            if (status != PackageManager.PERMISSION_GRANTED) {
                cameraStateText.setText(R.string.to_set_up);
            } else {
                cameraStateText.setText(R.string.opened);
            }

            status = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (status != PackageManager.PERMISSION_GRANTED) {
                fileStoreStateText.setText(R.string.to_set_up);
            } else {
                fileStoreStateText.setText(R.string.opened);
            }

            status = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (status != PackageManager.PERMISSION_GRANTED) {
                recordAudioStateText.setText(R.string.to_set_up);
            } else {
                recordAudioStateText.setText(R.string.opened);
            }

            status = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (status != PackageManager.PERMISSION_GRANTED) {
                locationStateText.setText(R.string.to_set_up);
            } else {
                locationStateText.setText(R.string.opened);
            }
        }
    }

    /**
     * Starts HtmlDisplayActivity with a title, a currentType of 2 and the page address as extras.
     */
    private void openClausePage() {
        Intent intent = new Intent();
        intent.setClass(this, HtmlDisplayActivity.class);
        intent.putExtra("title", "条款");
        intent.putExtra("currentType", 2);
        intent.putExtra("url", "https://pics.liveapp.example/mobile/app/clause.html");
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            // Every permission row opens the app settings page, whatever its current state.
            case R.id.rl_phone:
            case R.id.rl_camera:
            case R.id.rl_file_store:
            case R.id.rl_record_audio:
            case R.id.rl_location:
                PermissionDeniedDialog.openAppSettings(this);
                break;
            case R.id.tv_rule:
                // A quick repeat tap is dropped so the page is not started twice.
                if (Utils.isFastClick()) return;
                openClausePage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_set);
        init();
    }

    @Override
    public void refresh(Object... params) {
    }
}
