/*
 * Writes messages to logcat under the tag KFTools.APP_NAME only while debug is on; initialize lets
 * the stored setting change that flag.
 */
package com.zaltetro.lib.utils;

import android.util.Log;

public class KFLog {
	private static boolean debug = KFTools.APP_DEBUG;

	/**
	 * The "debug" setting, when present, overrides KFAPIs.DEBUG.
	 */
	public static void initialize(KFSettingsManager settingsManager) {
		debug = settingsManager.getBoolean("debug", KFTools.APP_DEBUG);
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(KFTools.APP_NAME, String.valueOf(msg));
		}
	}
}
