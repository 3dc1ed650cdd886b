/*
 * Downloads a zip of effect images for a URL, unpacks it into a cache folder named after the URL's
 * file name, and passes the four image paths to a callback as JSON. load uses the unpacked folder
 * if it exists; otherwise it starts a DownloadTask, or, when another instance is already
 * downloading the same URL, adds itself to waitingCaches. The static downloadingUrls and
 * waitingCaches lists are shared by all instances. When a download ends, the instance that ran it
 * reports first, and then each waiting instance for that URL reports from the same folder.
 */
package com.alsania.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * 特效资源缓存
 */
public class FlyBgCache {

    private static final String  cacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "flybgres";

    /**
     * 正在下载的链接
     */
    private static ArrayList< String > downloadingUrls = new ArrayList<>();

    /**
     * 等待其他实例下载完成的缓存
     */
    private static ArrayList< FlyBgCache > waitingCaches = new ArrayList<>();

    private String url;
    /**
     * 重试的次数
     */
    private int retryCount = 0;

    private FlyBgCallback callback;


    public FlyBgCache(String url, FlyBgCallback callback){
        File file = new File(cacheDir);
        if(!file.exists()) file.mkdirs();
        this.url = url;
        this.callback = callback;
    }

    /**
     * 压缩包条目是否位于目标目录之内
     */
    private static boolean isInside( File dir, File target ) throws IOException {
        // Comparing canonical paths with a trailing separator skips entries that resolve to
        // dest/../x or to a sibling such as destX.
        return target.getCanonicalPath().startsWith( dir.getCanonicalPath() + File.separator );
    }

    private void unzip(File file ){
        try {
            ZipFile zipFile = new ZipFile( file );
            Enumeration< ? extends ZipEntry > entries = zipFile.entries();
            // Cutting at the last dot turns cacheDir/name.res into cacheDir/name, which is the
            // folder load and reportFiles look for.
            String destPath = file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".") );
            File destFile = new File( destPath );
            destFile.mkdirs();
            while( entries.hasMoreElements() ){
                ZipEntry entry = entries.nextElement();
                if ( entry.isDirectory() ) {
                    String outPath = ( destPath + File.separator + entry.getName() );
                    File subDir = new File( outPath );
                    if( !isInside( destFile, subDir ) ) continue;
                    subDir.mkdir();
                } else {
                    File destTempFile = new File( destFile, entry.getName());
                    if( !isInside( destFile, destTempFile ) ) continue;
                    InputStream in = zipFile.getInputStream( entry );
                    // An existing file of the same name is replaced by the entry's contents.
                    if( destTempFile.exists() ) destTempFile.delete();
                    FileUtils.copyStream(in, destTempFile );
                }
            }
            zipFile.close();
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // The archive is deleted even when extraction threw, so a failed unpack leaves no .res
        // file behind.
        file.delete();
    }

    private void reportFiles(){
        String fileName = FileNameUtils.getFileName( url );
        File cache_dir = new File( cacheDir  + File.separator + fileName );
        String flyBg1 = null, flyBg2 = null, flyBg3 = null, flyBg4 = null;
        if( cache_dir.exists() && cache_dir.isDirectory() ){
            File[] pics = cache_dir.listFiles();
            // A file counts only if it is non-empty and its name contains fly_bg1 to fly_bg4; if
            // several files match one key, the last one listed wins.
            for( File f : pics ){
                if( f.length() <= 0 ) continue;
                if( f.getName().contains("fly_bg1") ){
                    flyBg1 = f.getAbsolutePath();
                }else if( f.getName().contains("fly_bg2") ){
                    flyBg2 = f.getAbsolutePath();
                }else if( f.getName().contains("fly_bg3") ){
                    flyBg3 = f.getAbsolutePath();
                }else if( f.getName().contains("fly_bg4") ){
                    flyBg4 = f.getAbsolutePath();
                }
            }

            // Any missing image starts a new download, at most 3 per instance because retryCount
            // belongs to the object; the method returns here without calling the callback, and the
            // retry's own reportFiles produces the result.
            if( TextUtils.isEmpty( flyBg1 ) || TextUtils.isEmpty( flyBg2 ) || TextUtils.isEmpty( flyBg3 ) || TextUtils.isEmpty( flyBg4 )  ){
                if( retryCount < 3 ){
                    retryCount++;
                    new DownloadTask().execute(url);
                }
                return;
            }

            JSONObject result = new JSONObject();
            try {
                result.put("flyBg1", flyBg1 );
                result.put("flyBg2", flyBg2 );
                result.put("flyBg3", flyBg3 );
                result.put("flyBg4", flyBg4 );
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onResult( result );
        }else{
            // No folder, for example after a failed download, reports a null result.
            callback.onResult( null );
        }
    }

    public void load(){
        String fileName = FileNameUtils.getFileName( url );
        File res = new File( cacheDir  + File.separator + fileName );
        // Only the folder's existence is checked here; reportFiles checks its contents.
        if( !res.exists() ){
            if(  !downloadingUrls.contains( url ) ){
                new DownloadTask().execute(url);
            }else{
                waitingCaches.add( this );
            }
        }else{
            reportFiles();
        }
    }

    public interface FlyBgCallback{
        void onResult( JSONObject result );
    }

    private class DownloadTask extends AsyncTask< String, Void, String >{

        protected String download( String... params ){
            String url = params[0];
            // The URL is marked before the network call and removed in onDownloaded on the UI
            // thread.
            downloadingUrls.add( url );
            try {

                URL u = new URL( url );
                HttpURLConnection conn = ( HttpURLConnection )u.openConnection();
                conn.setDoInput(true);
                // Connect and read each time out after 5000 ms.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                InputStream in = conn.getInputStream();

                // Data is written to a temp name first, so a partial download never sits under the
                // .res name.
                File tempFile = new File( cacheDir + File.separator + FileNameUtils.getFileName( url ) + "temp.restemp");
                if( tempFile.exists() ) tempFile.delete();
                FileUtils.copyStream( in, tempFile );

                //文件存在，并且文件中有数据，则下载成功
                if( tempFile.exists() && tempFile.length() > 0 ){
                    // This uses the instance URL, which matches params[0] because every execute
                    // call in the class passes this.url.
                    File res = new File(cacheDir + File.separator + FileNameUtils.getFileName( FlyBgCache.this.url ) + ".res" );
                    if( res.exists() ) res.delete();
                    tempFile.renameTo( res );
                    tempFile.delete();
                    unzip( res );
                }
            } catch ( Exception e) {

            }
            // Errors are swallowed and the URL is still returned, so onDownloaded runs and
            // reportFiles judges the result from what is on disk.
            return url ;
        }

        protected void onDownloaded( String url ){
            downloadingUrls.remove( url );
            reportFiles();
            // The loop iterates a copy because removing from waitingCaches while looping over it
            // would throw ConcurrentModificationException.
            for( FlyBgCache waiting : new ArrayList<>( waitingCaches ) ){
                if( url.equals( waiting.url ) ){
                    waitingCaches.remove( waiting );
                    waiting.reportFiles();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(String url) {
            onDownloaded(url);
        }
    }
}
