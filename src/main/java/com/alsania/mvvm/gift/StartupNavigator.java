/*
 * Runs the startup sequence that ends in opening a home screen: check the resource version, sync
 * resource data if needed, fetch per-user display flags, then pick and launch the next activity.
 * checkResourceVersion starts the chain. Every branch of the version check, and every outcome of
 * the flags request, ends in openHome. The int and String passed in travel unchanged to openHome,
 * where a nonzero int replaces the String with a liveshow link. Along the way it may start
 * background services and download an ad image whose path is kept in preferences.
 */
package com.alsania.mvvm.gift;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alsania.config.ResourceConfig;
import com.alsania.domain.UserInfo;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.show.utils.download.PreLoadManager;
import com.alsania.show.utils.download.service.DownloadService;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.juvenile.activity.JuvenileHallActivity;
import com.alsania.ui.juvenile.mode.SupervisionConfig;
import com.alsania.utils.AppLog;
import com.alsania.utils.FileDownloader;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;
import com.alsania.utils.Utils;
import com.galtenix.checkVersion.activity.HomeVestActivity;

import java.io.File;

import org.json.JSONObject;

public class StartupNavigator {
    public void checkResourceVersion(Activity activity, int i, String str) {
        DefaultResourceProvider defaultResourceProvider = ResourceConfig.getResourceProvider();
        // The local version is read before the remote request, so the callback compares against
        // this snapshot.
        int localVersion = defaultResourceProvider.refreshAndgetVersion();
        defaultResourceProvider.getRsVersion(new DefaultResourceProvider.GetVersionCallBack() {
            @Override
            public void callBackVersion(int remoteVersion) {
                // A remote version of -1 skips the data sync and continues startup directly.
                if (remoteVersion == -1) {
                    fetchVestStatus(activity, i, str);
                } else if (remoteVersion != localVersion) {
                    // When local is ahead of remote, 0 is passed as the base version instead of
                    // the local one; local 12 and remote 10 give base 0, while local 8 and remote
                    // 10 give base 8.
                    int baseVersion = localVersion > remoteVersion ? 0 : localVersion;
                    defaultResourceProvider.getRsData(remoteVersion, baseVersion, new DefaultResourceProvider.GetDataCallBack() {
                        @Override
                        public void callBackData() {
                            fetchVestStatus(activity, i, str);
                        }
                    });
                } else {
                    fetchVestStatus(activity, i, str);
                }
            }
        });
    }

    private void fetchVestStatus(final Activity activity, final int i, final String str) {
        String ver = "" + Utils.getPackageInfo(activity).versionName;
        String url = BaseHttpRequest.transform(String.format("v2/users/seasoning/android?ver=%s", ver), 1);
        Log.e("handleVestPackage", url);
        RequestParams params = new RequestParams();
        params.putParam("", ver);
        BaseHttpRequest request = new BaseHttpRequest(url, params, new ResponseParser(1), ShowSelfApp.getAppContext());
        request.executeTextDefault(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object obj) {
                // A null result skips the user update and goes straight to openHome.
                if (obj == null) {
                    openHome(activity, i, str);
                    return;
                }
                try {
                    JSONObject json = (JSONObject) obj;
                    Log.e("handleVestPackage", json.toString());
                    // Only statuscode 0 updates the stored user; viewStatus and rowAnchorNum fall
                    // back to 0 when absent because optInt is used. getJSONObject throws if data
                    // is missing, and the catch absorbs that so openHome still runs.
                    if (json.optInt("statuscode") == 0) {
                        JSONObject dataJson = json.getJSONObject("data");
                        if (dataJson != null) {
                            UserInfo user = PreferenceUtils.loadUser(activity);
                            user.setViewStatus(dataJson.optInt("viewStatus"));
                            user.setRowAnchorNum(dataJson.optInt("rowAnchorNum"));
                            PreferenceUtils.saveUser(ShowSelfApp.getInstance(), user);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openHome(activity, i, str);
            }
        });
    }

    /**
     * Only when imageType is 3 does completion change the saved ad path, deleting the previously
     * saved file first if its path differs from the new one.
     */
    private void cacheAdImage(String adUrl, int imageType) {
        FileDownloader downloader = new FileDownloader(adUrl, ".png", new FileDownloader.DownloadCallback() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onComplete(String path) {
                if (imageType == 3) {
                    String adPath = PreferenceUtils.getAdPath(ShowSelfApp.getAppContext());
                    if (!TextUtils.isEmpty(adPath) && !adPath.equals(path)) {
                        File adFile = new File(adPath);
                        if (adFile.exists()) {
                            adFile.delete();
                        }
                    }
                    PreferenceUtils.saveAdPath(ShowSelfApp.getAppContext(), path);
                }
            }
        });
        downloader.start();
    }

    /**
     * Inserts a screen-ratio suffix before the last extension: a height below width/9*17 gets _16,
     * otherwise _18. For 1080x1920, 1080/9*17 = 2040, so ad.png becomes ad_16.png. String.replace
     * swaps every occurrence of the extension text. A URL with no dot makes substring throw, and
     * the method returns an empty string.
     */
    public static String appendScreenSuffix(String url) {
        try {
            String suffix;
            if (Utils.getScreenHeight() < Utils.getScreenWidth() / 9 * 17) {
                suffix = "_16";
            } else {
                suffix = "_18";
            }
            String ext = url.substring(url.lastIndexOf("."));
            return url.replace(ext, suffix + ext);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void openHome(Activity activity, int i, String str) {
        // The visitor flag is reset from the login.visitor.enable resource constant on every
        // navigation.
        UserLoginPrefs.getInstance().setVisitorEnabled(ResourceConfig.getConstantInt("login.visitor.enable") == 1);
        AppLog.logDebug("Login", "check rs version done and ready to home");
        // Services start only when called from LoadingActivity for a non-visitor login; the
        // download service also needs preloading enabled and storage not low.
        if (activity instanceof LoadingActivity && !UserLoginPrefs.isVisitorLogin()) {
            activity.startService(new Intent(ShowSelfApp.getAppContext(), ShowselfService.class));
            if (ResourceConfig.isPreLoadEnabled() && !PreLoadManager.isLowStorage()) {
                activity.startService(new Intent(activity, DownloadService.class));
            }
        }
        // With supervision on and the stored juvenile flag at 1, the juvenile hall opens and the
        // calling activity is not finished, unlike the path below.
        if (SupervisionConfig.isSupervisionEnabled() && PreferenceUtils.loadUser(activity).getVestStatusJuvenile() == 1) {
            activity.startActivity(new Intent(activity, JuvenileHallActivity.class));
            return;
        }
        Intent intent = new Intent(activity, HomeActivity.class);
        if (i == 0) {
            UserInfo user = PreferenceUtils.loadUser(activity);
            if (user.getVestType() == 2) {
                intent = new Intent(activity, HomeVestActivity.class);
            } else {
                intent = new Intent(activity, HomeActivity.class);
            }
            if (user.adInfo != null && !TextUtils.isEmpty(user.adInfo.url)) {
                String adUrl = appendScreenSuffix(user.adInfo.url);
                String adPath = FileDownloader.picDir + File.separator + FileNameUtils.getBaseName(adUrl) + ".png";
                File adFile = new File(adPath);
                // An existing non-empty file at the expected path is removed unless preferences
                // already record it as the ad path, before a new download starts.
                if (adFile.exists() && adFile.length() > 0 && !adPath.equals(PreferenceUtils.getAdPath(ShowSelfApp.getAppContext()))) {
                    adFile.delete();
                }
                cacheAdImage(adUrl, 3);
                // The extras carry the suffixed URL rather than the stored one, together with the
                // ad's link and timeCount.
                intent.putExtra("ad_display_url", adUrl);
                intent.putExtra("ad_hyper_link", user.adInfo.link);
                intent.putExtra("time_count", user.adInfo.timeCount);
            }
        } else {
            str = "showself://liveshow/" + i;
        }
        // custom_url is set on both paths, and the launching activity is finished after the new
        // one starts.
        intent.putExtra("custom_url", str);
        activity.startActivity(intent);
        activity.finish();
    }
}
