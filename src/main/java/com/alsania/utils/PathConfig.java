/*
 * Holds fixed file locations, each computed once when the class loads from Utils.getStorageDir()
 * or the app cache directory, plus a few default codes.
 */
package com.alsania.utils;

import com.alsania.ui.ShowSelfApp;

import java.io.File;

public class PathConfig {
	public static String notificationAction = "com.alsania.ui.notification_num_action";
	public static final String baseDir;
	static {
		baseDir = Utils.getStorageDir() + File.separator;
	}
	
	public static final String cacheDir;
	static {
		cacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator;
	}
	
	public static final String mp3Dir;
	static {
		// Static blocks run in text order, so baseDir and cacheDir must stay above the paths built
		// from them; both already end in a separator, so only nested parts add one.
		mp3Dir = baseDir + "mp3";
	}
	
	// 魔法表情的临时文件夹
	public static final String magicDropDir;
	static {
		magicDropDir = cacheDir + "magicDrop" + File.separator + "Drop";
	}
	
	public static final String magicFaceunityDir;
	static {
		magicFaceunityDir = cacheDir + "magicDrop" + File.separator + "Faceunity";
	}
	
	public static final String tempPicturePath;
	static {
		tempPicturePath = Utils.getStorageDir() + File.separatorChar + "leisi_temp.jpg";
	}
	
	//默认的错误返回码
	public static int errorCode = -35001;
	
	//faceunity版本
	public static final String faceunityVersionDir;
	static {
		faceunityVersionDir = cacheDir + "faceunity_version_7.2";
	}
	
	public static final String faceunityDir;
	static {
		// Unlike magicDropDir and magicFaceunityDir, this path ends with a separator.
		faceunityDir = faceunityVersionDir + File.separator + "Faceunity" + File.separator;
	}

	public static String defaultCode = "10006";
	
}
