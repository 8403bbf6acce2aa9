/*
 * Gives the install one id that survives restarts. sync must run before getOpenUDID: it loads the
 * stored id, or on first use stores a random UUID without dashes, and until then the static field
 * is null, which isInitialized reports.
 */
package com.zaltetro.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id made once per install and kept in SharedPreferences.
 */
public class OpenUDID_manager {
	private static String openUDID;

	public static void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		openUDID = preferences.getString("openudid", null);
		if (openUDID == null) {
			openUDID = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the new id is stored before sync returns.
			preferences.edit().putString("openudid", openUDID).commit();
		}
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
