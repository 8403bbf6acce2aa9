/*
 * Network helpers: a connectivity check, and a download of a URL to a file on a background thread.
 */
package com.zaltetro.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class KFNetworkUtils {

	/**
	 * True only when an active network exists and reports itself connected; with no active network
	 * the result is false.
	 */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Downloads url to filepath on a new thread.
	 */
	public void downloadPictureVoiceThread(Context context, final String filepath, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(filepath);
					// Creates any missing parent folders; FileOutputStream then creates or
					// overwrites the file itself.
					file.getParentFile().mkdirs();
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					// Copies 4 KB at a time until read returns -1 at the end of the stream.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					KFLog.d("download failed: " + url + " " + e);
				}
			}
		}).start();
	}
}
