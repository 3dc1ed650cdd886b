/*
 * Wraps the runtime permission calls so they run only on API 23 and above, and works out which of
 * a set of permissions are still missing. Below 23 both request methods do nothing and the filter
 * returns null.
 */
package com.alsania.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class PermissionCompat {
    public static void requestPermissionsCompat(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    public static void requestFragmentPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 过滤掉已经授予的权限
     */
    public static String[] filterDeniedPermissions(Context context, String[] permissions) {
        // Null comes back both below API 23 and when every permission is already granted, so
        // callers must treat null as nothing to request. For example, CAMERA granted and
        // RECORD_AUDIO denied gives a one-element array holding RECORD_AUDIO.
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            if (deniedPermissions.size() > 0) {
                return deniedPermissions.toArray(new String[deniedPermissions.size()]);
            }
        }
        return null;
    }
}
