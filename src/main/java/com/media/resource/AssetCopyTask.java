/*
 * Copies a folder from the app's bundled assets into the external files directory under "assets"
 * on a background thread, reporting start and result to a weakly held callback. onPreExecute calls
 * onCopyStarted, and doInBackground deletes any existing copy and then copies afresh.
 * onPostExecute passes the boolean outcome to onCopyFinished. The weak reference lets the callback
 * be collected; if it is gone, the copy reports false and no notification is sent.
 */
package com.media.resource;

import android.content.Context;
import android.os.AsyncTask;

import com.util.AssetUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class AssetCopyTask extends AsyncTask<String, Integer, Boolean> {
    private WeakReference<CopyCallback> callbackRef;

    public interface CopyCallback {
        void onCopyStarted();

        void onCopyFinished(boolean ok);

        Context getContext();
    }

    public AssetCopyTask(CopyCallback provider) {
        callbackRef = new WeakReference<CopyCallback>(provider);
    }

    protected Boolean copyAssets(String... params) {
        final CopyCallback callback = callbackRef.get();
        if (callback == null) {
            return false;
        }
        String filePath = params[0];
        File assetsPath = callback.getContext().getExternalFilesDir("assets");
        File file = new File(assetsPath, filePath);
        // Removing the old tree first means files dropped from the assets do not linger in the
        // copy.
        AssetUtils.deleteRecursive(file);
        boolean ok = false;

        try {
            AssetUtils.copyAssets(callback.getContext().getAssets(), filePath, assetsPath.getAbsolutePath());
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    protected void notifyResult(Boolean result) {
        super.onPostExecute(result);
        final CopyCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onCopyFinished(result);
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        return copyAssets(strings);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    @Override
    protected void onPreExecute() {
        final CopyCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onCopyStarted();
        super.onPreExecute();
    }
}
