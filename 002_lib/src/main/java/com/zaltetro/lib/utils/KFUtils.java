/*
 * Reads the host app's app key from its manifest meta-data. It answers null, instead of throwing,
 * when the package or the key cannot be found.
 */
package com.zaltetro.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class KFUtils {
	/**
	 * The app key is the host app's manifest meta-data "ZALTETRO_APPKEY"; null when it has none.
	 */
	public static String getAppKey(Context context) {
		try {
			// Without GET_META_DATA, Android leaves metaData unfilled.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			return metaData == null ? null : metaData.getString("ZALTETRO_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
