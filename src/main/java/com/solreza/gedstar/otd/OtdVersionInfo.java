package com.solreza.gedstar.otd;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This is a simple class exposing the version number and version name from the
 * manifest package info.
 *
 */
public class OtdVersionInfo {

	/**
	 * Returns the versionCode from the manifest element.
	 * 
	 * @return versionCode
	 * @param ctx
	 *            some context
	 */
	public static int getVersionCode(Context ctx) {
		PackageInfo pInfo = getInfo(ctx);
		// 0 stands for "no package info available".
		return (pInfo == null) ? 0 : pInfo.versionCode;
	}

	/**
	 * Returns the versionName from the manifest element.
	 * 
	 * @return versionName
	 * @param ctx
	 *            some context
	 */
	public static String getVersionName(Context ctx) {
		PackageInfo pInfo = getInfo(ctx);
		// Placeholder text returned when the package info cannot be read.
		return (pInfo == null) ? "V?.?" : pInfo.versionName;
	}

	/**
	 * Get the package info from the Package Manager based on the provided
	 * context.
	 * 
	 * @param ctx
	 *            some context
	 * @return info or null if none found
	 */
	private static PackageInfo getInfo(Context ctx) {
		PackageInfo pInfo = null;
		try {
			// Looking up this app's own package name; if it fails, null is returned and callers
			// use their defaults.
			pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
		}
		return pInfo;
	}

}
