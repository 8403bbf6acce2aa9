/*
 * Builds the path of a voice file in a voice folder under a folder named KFTools.APP_NAME on
 * external storage; it creates nothing.
 */
package com.zaltetro.lib.utils;

import android.os.Environment;

import java.io.File;

public class KFFileUtils {
	public static String getVoiceWritePath(String filename) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + KFTools.APP_NAME
				+ File.separator + "voice" + File.separator + filename;
	}
}
