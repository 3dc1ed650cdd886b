/*
 * Builds a fixed path for a downloaded APK inside an "update" folder under the app's root
 * directory, and creates that folder on demand before exposing the file handle.
 */
package com.alsania.show.utils;

import com.alsania.utils.Utils;

import java.io.File;

public class ApkUpdatePaths {
    public static String updateDir=Utils.getRootDir()+File.separator+"update";
    public static String apkPath=updateDir+File.separator+"peltera.apk";
    public static File apkFile;

    public static void prepareFiles()
    {
        File updateDirFile=new File(updateDir);
        if(!updateDirFile.exists()){
            updateDirFile.mkdir();
        }
        apkFile=new File(apkPath);
    }
}
