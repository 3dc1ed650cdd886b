/*
 * Downloads a zip package, extracts it into a target directory and reports the result through a
 * DownloadCallback. The body is written to targetPath + "temp.restemp" and renamed to targetPath +
 * ".res". DownloadFiles.unzip then expands it into the directory targetPath and deletes the
 * archive. Tracked downloads keep their call and temp file in two static lists guarded by the
 * class lock, so cancelAll can abort them and remove partial files.
 */
package com.alsania.show.utils.download.util;

import com.alsania.show.utils.download.callback.DownloadCallback;
import com.alsania.show.utils.download.http.OkHttpClientFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {

    /**
     * Temp files of tracked downloads, deleted by cancelAll.
     */
    private static ArrayList<File> cachedFiles = new ArrayList<>();

    /**
     * Calls of tracked downloads, matched by findCall and cancelled by cancelAll.
     */
    private static ArrayList<Call> activeCalls = new ArrayList<>();


    /**
     * Returns the first tracked call whose request URL string exactly equals url, or null if none
     * does.
     */
    public static synchronized Call findCall(String url) {
        for (Call call : activeCalls) {

            if(call.request().url().url().toString().equals(url)) {
                return call;
            }
        }
        return null;
    }

    /**
     * Blocks the calling thread for the whole request, copy and extraction.
     */
    public static void download(String id, String downloadUrl, String targetPath,boolean isCleanFirst,boolean shouldTrack,boolean isNotifyProgress,DownloadCallback callback) {
        File file = new File(targetPath+"temp.restemp");
        Request request = new Request.Builder().url(downloadUrl).get().build();
        OkHttpClient client=OkHttpClientFactory.getClient(15,15,15);
        Call call=client.newCall(request);
        if(shouldTrack) {
            synchronized (DownloadManager.class) {
                cachedFiles.add(file);

                activeCalls.add(call);
            }
        }
        try {
            Response response=call.execute();
            if (response != null&&response.isSuccessful()) {
                ResponseBody responseBody=response.body();
                if (responseBody!=null) {
                    InputStream inputStream = responseBody.byteStream();
                    long length = responseBody.contentLength();
                    if (inputStream != null) {
                        // saveStream appends, so leftover bytes from an earlier attempt are
                        // removed first.
                        if(file.exists()){
                            file.delete();
                        }

                        Exception tempException= DownloadFiles.saveStream(inputStream,file,isNotifyProgress,id,length,0,100);
                        if(file.exists()&&file.length()>0) {
                            // For targetPath /data/pack the archive is /data/pack.res, which unzip
                            // extracts into /data/pack.
                            File zip=new File(targetPath + ".res");
                            if(zip.exists()){
                                zip.delete();
                            }
                            file.renameTo(zip);
                            // Removes the temp file if the rename did not move it.
                            file.delete();
                            Exception exception = DownloadFiles.unzip(zip,isCleanFirst,id);
                            if(exception==null) {
                                if (callback != null) {
                                    // Reports the Content-Length, which OkHttp gives as -1 when
                                    // the server sent none.
                                    callback.onSuccess(length);
                                }
                            }else{
                                if (callback != null){
                                    callback.onFailure(exception);
                                }
                            }
                        }else if(callback != null){
                            callback.onFailure(tempException);
                        }
                    }
                }
            } else {
                if (callback != null) {
                    // A response that is not successful reports a failure with no exception.
                    callback.onFailure(null);
                }
            }
        } catch (Exception e) {
            // Also reached when cancelAll cancels the call, because OkHttp makes the blocked call
            // or read throw.
            if (callback != null) {
                callback.onFailure(e);
            }
            e.printStackTrace();
        }finally {
            // Removing entries that cancelAll has already cleared changes nothing.
            if(shouldTrack) {
                synchronized (DownloadManager.class) {
                    cachedFiles.remove(file);

                    activeCalls.remove(call);
                }
            }
        }
    }

    /**
     * Cancels every tracked call and then deletes the temp files; the download threads see their
     * calls fail and report through onFailure.
     */
    public static synchronized void cancelAll() {
        for (Call call : activeCalls) {
            if (call != null) {
                call.cancel();
            }
        }
        activeCalls.clear();
        for (File file : cachedFiles) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        cachedFiles.clear();
    }
}
