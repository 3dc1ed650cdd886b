/*
 * Builds alert dialogs that tell the user a permission was refused and whose positive button leads
 * to system settings. Each message is made with String.format from a resource or caller pattern,
 * and sometimes the app name. The app-settings buttons go through the static openAppSettings with
 * the constructor's Activity, which also hosts every dialog. The install dialog instead opens the
 * unknown-sources screen from the BaseActivity it is given.
 */
package com.alsania.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.leisi.ui.R;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;

/**
 * 权限申请失败提示弹窗
 */
public class PermissionDeniedDialog {
    private final String TAG = "PermissionPageManager";
    private Activity activity;
    public PermissionDeniedDialog(Activity activity) {
        this.activity = activity;
    }

    public static void openAppSettings(Activity activity) {

        Intent intent;
        // On API 11 and above the application details screen is opened for this package through a
        // package URI. In the else branch, levels 9 and 10 use the same action, and level 8 or
        // below names the settings component directly and passes the package name as an extra.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
        } else {
            intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
            }
        }
        // The screen is started for a result with request code 10000, so the activity's
        // onActivityResult receives that code on return.
        activity.startActivityForResult(intent, 10000);
    }

    /**
     * 弹窗 提示授予安装权限
     */
    public void showInstallDeniedDialog(final BaseActivity baseActivity, String deniedPermission) {
        // This pattern gets only the denied permission text, while showPermissionDeniedDialog also
        // inserts the app name before it.
        deniedPermission = String.format(activity.getString(R.string.permission_install_denied_note), deniedPermission);
        new AlertDialog.Builder(activity)
                .setMessage(deniedPermission)
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the unknown-app-sources setting for this package and starts it for
                        // a result with code 9 on baseActivity, not on the constructor's activity.
                        Uri packageURI = Uri.parse("package:" + baseActivity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        baseActivity.startActivityForResult(intent, 9);
                    }
                })
                .show();
    }

    /**
     * 弹窗 提示授予权限
     */
    public void showPermissionDeniedDialog(String deniedPermission) {
        deniedPermission = String.format(
                activity.getString(R.string.permission_denied_note),
                ShowSelfApp.getAppContext().getString(com.taltatec.R.string.app_name),
                deniedPermission);
        new AlertDialog.Builder(activity)
                .setMessage(deniedPermission)
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                })
                .show();
    }

    /**
     * The format pattern comes from the caller and receives the app name and then
     * deniedPermission. Unlike the other dialogs, this one adds a cancel button that only
     * dismisses it.
     */
    public void showPermissionDialog(String permissionDenied, String deniedPermission) {
        permissionDenied = String.format(
                permissionDenied,
                ShowSelfApp.getAppContext().getString(com.taltatec.R.string.app_name),
                deniedPermission);
        new AlertDialog.Builder(activity)
                .setMessage(permissionDenied)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                })
                .show();
    }
}
