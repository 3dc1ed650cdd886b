/*
 * Drives the copy of the bundled resource folder and records in UserPrefs which app version it was
 * done for. copyResources starts an AssetCopyTask with itself as the callback. onCopyStarted
 * forwards to the registered ResourceReadyListener, and a successful finish stores the ready flag
 * and the current version code. isUpToDate compares those stored values with the running app.
 */
package com.media.resource;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.BeautyManager;

public class ResourceManager extends ResourceTypes.WeakActivityHolder implements AssetCopyTask.CopyCallback {
    private UserPrefs prefs = UserPrefs.getInstance(BeautyManager.getInstance().getContext());

    @Override
    public Context getContext() {
        return BeautyManager.getInstance().getContext();
    }

    @Override
    public void onCopyFinished(boolean ok) {
        if (ok) {
            prefs.setResourceReady(true);
            prefs.setVersionCode(getAppVersionCode());
        }
    }

    public void copyResources() {
        new AssetCopyTask(this).execute("resource");
    }

    public int getAppVersionCode() {
        Context context = BeautyManager.getInstance().getContext();
        // -1 is returned when the package lookup fails.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public boolean isUpToDate() {
        return prefs.isResourceReady() && prefs.getVersionCode() == getAppVersionCode();
    }

    @Override
    public void onCopyStarted() {
        if (hasReference()) {
            getReference().onReady();
        }
    }
}
