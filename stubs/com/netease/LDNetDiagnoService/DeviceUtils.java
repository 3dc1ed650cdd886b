// Stand-in for NetEase LDNetDiagnoService's DeviceUtils (not served): the app's version name.
package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
