/*
 * Manages animation resources on disk: it maps a resource URL to a cached file or to an extracted
 * directory, writes streams to files with throttled progress reports, and extracts zip archives.
 * Downloads reach disk through saveStream, and unzip writes each entry through saveStream too.
 * Later, getResourceFile finds the result by the same names derived from the URL. Both save
 * methods append to their target, so callers delete any existing file first. Plain cached files
 * live under AnimationLoader.animResDir and extracted packages under cacheDir; createCacheDirs
 * makes both.
 */
package com.alsania.show.utils.download.util;

import android.text.TextUtils;

import com.netease.LDNetDiagnoService.DeviceUtils;
import com.alsania.show.event.CodeArgsEvent;
import com.alsania.show.utils.download.bean.PreLoadResourceInfo;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.activity.UpdateAppActivity;
import com.alsania.utils.AnimationLoader;
import com.alsania.utils.FileNameUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class DownloadFiles {

    /**
     * Evaluated when the class loads, so the ShowSelfApp instance must already exist. Extracted
     * packages live in subdirectories here, named by getZipBaseName.
     */
    public static final String cacheDir
            =ShowSelfApp.getInstance().getFilesDir().getAbsolutePath()+ File.separator+"coco.gmLayer.cache";

    /**
     * sourceType 0 resolves to a file in the animation directory named from the URL, and 1
     * resolves to an extracted package directory. Any other type, a null item or an empty URL
     * gives null. The returned File is not checked for existence.
     */
    public static File getResourceFile(PreLoadResourceInfo item){
        if(item!=null&&!TextUtils.isEmpty(item.url)){

            switch (item.sourceType){
                case 0:{

                    return getCacheFile(item.url);
                }
                case 1:{

                    return getResourceFileByName(item.url);
                }
            }
        }
        return null;
    }

    public static File getCacheFile(String url) {
        File temp = new File(getCachePath(url));
        return temp;
    }



    /**
     * Extracts into a directory beside the zip, named by the zip's path without its extension, so
     * a zip at .../pack.res extracts into .../pack. On any failure the partly extracted directory
     * is removed and the exception is returned. Null means success, and the zip file itself is
     * deleted in every case.
     */
    public static Exception unzip(File zipFile,boolean isCleanFirst,String giftId) {
        File dir=null;
        try {
            ZipFile zf = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zf.entries();
            String parent=zipFile.getAbsolutePath().substring(0,zipFile.getAbsolutePath().lastIndexOf("."));
            dir=new File(parent);
            if(isCleanFirst){
                deleteDirectory(dir);
            }
            dir.mkdirs();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    // 处理目录
                    File dir_tmp = resolveEntry(dir, entry.getName());
                    dir_tmp.mkdir();
                }else{
                    InputStream is = zf.getInputStream(entry);
                    // resolveEntry throws for names whose canonical path leaves dir, and the catch
                    // below then aborts the whole extraction.
                    File file = resolveEntry(dir, entry.getName());
                    createParentDirs(file);
                    // saveStream appends, so a stale file would otherwise be extended rather than
                    // replaced.
                    if(file.exists()){
                        file.delete();
                    }
                    Exception e=DownloadFiles.saveStream(is,file,false,giftId,0L,100,100);
                    if(e!=null){
                        throw e;
                    }
                }
            }
            zf.close();
        } catch (Exception e) {
            deleteDirectory(dir);
            return e;
        }finally {
            zipFile.delete();
        }
        return null;
    }

    /**
     * Copies the stream into targetFile in 512 KiB chunks, appending to any existing content, and
     * always closes the input stream. Returns null on success; on failure it deletes targetFile
     * and returns the exception. With isNotifyProgress set, the bytes written are mapped linearly
     * into startProgress..endProgress and posted on EventBus as a CodeArgsEvent built from 0, the
     * id and the progress.
     */
    public static Exception saveStream(
            InputStream inputStream,
            File targetFile,
            boolean isNotifyProgress,
            String id,
            long length,
            int startProgress,
            int endProgress
    ){
        Exception exception=null;
        OutputStream os=null;

        try {
            os = new BufferedOutputStream(new FileOutputStream(targetFile, true),512*1024);
            long currentSize = 0;
            byte[] temp = new byte[512*1024];
            long timestamp=System.currentTimeMillis();
            int lastProgress=startProgress;
            while (true) {
                int size = inputStream.read(temp);
                if (size == -1) {
                    break;
                } else {
                    os.write(temp, 0, size);
                    os.flush();
                }
                if(isNotifyProgress) {
                    currentSize += size;
                    // Example: with start 0, end 100 and length 2,000,000, after 500,000 bytes the
                    // progress is 0 + 0.25 × 100 = 25.
                    int progress = (int) (startProgress + currentSize * 1.0f / length * (endProgress-startProgress));
                    long t = System.currentTimeMillis();

                    if ((t - timestamp > 100) || progress - lastProgress > 8) {
                        //距上次刷新超过100ms或进度增加超过8时才刷新进度
                        EventBus.getDefault().post(new CodeArgsEvent(0, id, progress));
                        lastProgress = progress;
                        timestamp = t;
                    }
                }
            }
        } catch (Exception e) {
            exception=e;
            if (targetFile.exists()) {
                targetFile.delete();
            }
        }finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return exception;
    }

    /**
     * When needVersion is "1", returns versionCode, an underscore and the version from
     * DeviceUtils; otherwise returns just the code, so 12 gives "12".
     */
    public static String getVersionedName(String needVersion,int versionCode){
        return "1".equals(needVersion) ? versionCode + "_" + DeviceUtils.getVersion(ShowSelfApp.getAppContext())
                : String.valueOf(versionCode);
    }

    public static void createCacheDirs() {
        File animDir=new File(AnimationLoader.animResDir);
        if(!animDir.exists()){
            animDir.mkdirs();
        }
        File cache=new File(cacheDir);
        if(!cache.exists()){
            cache.mkdirs();
        }
    }

    public static void deleteDirectory(File dir){
        clearDirectory(dir,true);
    }

    /**
     * Deletes every file below dir and removes each subdirectory completely. deleteChild only
     * decides whether dir itself is removed, so false empties it and keeps it. A null, missing or
     * non-directory argument does nothing.
     */
    public static void clearDirectory(File dir,boolean deleteChild){
        if(dir==null||!dir.exists()||!dir.isDirectory()){
            return;
        }
        File[] files=dir.listFiles();
        for(File f:files){
            if(f.isFile()){
                f.delete();
            }else if(f.isDirectory()){
                deleteDirectory(f);
            }
        }
        if(deleteChild){
            dir.delete();
        }
    }

    /**
     * Uses the same copy loop as saveStream but reports 0 to 100 directly to the listener, and
     * always reports once 100 is reached. Failures are swallowed after target is deleted, so a
     * caller learns of one only from the missing file.
     */
    public static void saveStreamWithProgress(
            InputStream is,
            File target,
            long length,
            UpdateAppActivity.ProgressListener progressListener
    ){
        OutputStream os=null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(target, true),512*1024);
            long currentSize = 0;
            byte[] temp = new byte[512*1024];
            long timestamp=System.currentTimeMillis();
            int lastProgress=0;
            while (true) {
                int size = is.read(temp);
                if (size == -1) {
                    break;
                } else {
                    os.write(temp, 0, size);
                    os.flush();
                }
                currentSize += size;
                // Example: 3,000,000 of 4,000,000 bytes gives 75.
                int progress = (int) (currentSize * 1.0f / length * 100);
                long t = System.currentTimeMillis();

                if ((t - timestamp > 100) || progress - lastProgress > 8 || progress == 100) {
                    //距上次刷新超过100ms、进度增加超过8或已完成时才刷新进度
                    progressListener.onPublishProgress(progress);
                    lastProgress = progress;
                    timestamp = t;
                }
            }
        } catch (Exception e) {
            if (target.exists()) {
                target.delete();
            }
        }finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getResourceDirPath(String url){
        return cacheDir+File.separator+getZipBaseName(url);
    }

    /**
     * Takes the text between the last slash and the last ".zip", so a URL ending in
     * /gifts/pack.zip gives "pack". The URL must contain ".zip" after its last slash, otherwise
     * substring throws.
     */
    public static String getZipBaseName(String url){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        return url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".zip"));
    }

    public static File getResourceFileByName(String name) {
        File temp = new File(getResourceDirPath(name));
        return temp;
    }

    public static String getCachePath(String url){
        return AnimationLoader.animResDir+File.separator+ FileNameUtils.getFileName(url);
    }

    /**
     * Compares canonical paths so that names such as "../x" cannot resolve outside dir, and throws
     * IOException if one does. A name that resolves to dir itself is accepted.
     */
    private static File resolveEntry(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String base = dir.getCanonicalPath();
        String path = target.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(base + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + name);
        }
        return target;
    }

    /**
     * mkdirs creates the whole chain at once, so the recursive call finds the parent present and
     * returns.
     */
    private static void createParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent == null || parent.exists())
            return;
        parent.mkdirs();
        createParentDirs(parent);
    }
}
