/*
 * Holds the build's channel name in a static field: getAppMetaData reads a string from the
 * application's manifest meta-data, and the caller passes that string to initConfige.
 */
package com;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The sales channel of this build, read from the manifest's MULT_CHANNEL meta-data.
 */
public class Platconst {
	public static String platform = "pub";

	public static String getAppMetaData(Context ctx, String key) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null)
				return info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Null both when the package lookup fails and when the manifest has no meta-data block or
		// no such key.
		return null;
	}

	/**
	 * A build without a channel counts as "pub", so platform is never null.
	 */
	public static void initConfige(String plat) {
		platform = plat == null ? "pub" : plat;
	}
}
