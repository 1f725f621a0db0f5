/*
 * Reads this app's version code and version name from the package manager. When the package info
 * cannot be found, it returns 0 or "V?.?" instead.
 */
package com.solreza.gedstar;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionInfo {
	
	public static int getVersionCode(Context ctx) {
		PackageInfo pInfo = VersionInfo.getInfo(ctx);
		int ver = 0;
		if (pInfo != null) {
			ver = pInfo.versionCode;
		}
		return ver;
	}

	public static String getVersionName(Context ctx) {
		PackageInfo pInfo = VersionInfo.getInfo(ctx);
		String name = "V?.?";
		if (pInfo != null) {
			name = pInfo.versionName;
		}
		return name;
	}

	private static PackageInfo getInfo(Context ctx) {
		PackageInfo pInfo = null;
	    try {
			// The package name is fixed in code; NameNotFoundException becomes null, which both
			// getters turn into their defaults.
			pInfo = ctx.getPackageManager().getPackageInfo("com.solreza.gedstar", PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			pInfo = null;
		}
		return pInfo;
	}
}
