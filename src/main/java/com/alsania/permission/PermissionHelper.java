/*
 * Requests runtime permissions for an Activity or a Fragment and reports the outcome through a
 * single PermissionCallback. Each request first drops permissions that are already granted and
 * calls onPermissionGranted at once if none remain; otherwise it asks the system with request code
 * 10000. The host must forward its onRequestPermissionsResult here, and the handler joins a note
 * for each denied permission into one string for onPermissionDenied. Only the callback from the
 * latest request is kept.
 */
package com.alsania.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.leisi.ui.R;

import java.util.HashMap;

/**
 * 处理权限
 */
public class PermissionHelper {

    private Activity activity;
    private PermissionCallback callback;
    private boolean activityMode;
    /**
     * Maps a permission name to its user-facing note string. A permission that is not in the map
     * yields null, which StringBuilder appends as the text null.
     */
    private final HashMap<Object, Object> permissionNotes;

    public PermissionHelper(Activity context) {
        this.activity = context;
        permissionNotes = new HashMap<>();
        permissionNotes.put(Manifest.permission.READ_PHONE_STATE, context.getString(R.string.phone_permission_note));
        permissionNotes.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.storage_permission_note));
        permissionNotes.put(Manifest.permission.ACCESS_FINE_LOCATION, context.getString(R.string.location_permission_note));
        permissionNotes.put(Manifest.permission.RECORD_AUDIO, context.getString(R.string.record_permission_note));
        permissionNotes.put(Manifest.permission.CAMERA, context.getString(R.string.camera_permission_note));
        permissionNotes.put(Manifest.permission.REQUEST_INSTALL_PACKAGES, context.getString(R.string.install_package_permission_note));
    }

    /**
     * 页面申请权限
     */
    public void requestPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {
        this.callback = callback;
        String[] mPermissions = PermissionCompat.filterDeniedPermissions(activity, permissions);
        // Below API 23 the filter returns null, so the callback reports granted without making any
        // request.
        if (mPermissions == null || mPermissions.length <= 0) {
            this.callback.onPermissionGranted();
            return;
        }
        PermissionCompat.requestFragmentPermissions(fragment, mPermissions, 10000);
    }

    /**
     * Activity申请权限
     */
    public void requestPermissionsFromActivity(String[] permissions, PermissionCallback callback) {
        activityMode = true;
        this.callback = callback;
        String[] mPermissions = PermissionCompat.filterDeniedPermissions(activity, permissions);
        if (mPermissions == null || mPermissions.length <= 0) {
            this.callback.onPermissionGranted();
            return;
        }
        PermissionCompat.requestPermissionsCompat(activity, mPermissions, 10000);
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 10000) {
            return false;
        }
        StringBuilder deniedPermissions = new StringBuilder();
        // The flag starts true only when results exist, so an empty result array is reported as
        // denied.
        boolean allowed = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                allowed = false;
                if (deniedPermissions.length() > 0) {
                    deniedPermissions.append(",");
                }
                // For example, if CAMERA and RECORD_AUDIO are both denied, the string is the
                // camera note, a comma, and then the record note.
                deniedPermissions.append(permissionNotes.get(permissions[i]));
            }
        }
        if (allowed) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied(deniedPermissions.toString());
        }
        // Returning true tells the host that this request code was handled here.
        return true;
    }
}
