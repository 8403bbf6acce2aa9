/*
 * One process-wide instance is created on first use from the application context, so it holds no
 * Activity. The account and the per-workgroup session ids are written with commit, which blocks
 * until they are stored. The public fields are never stored and are lost when the process ends.
 */
package com.zaltetro.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltetro.lib.interfaces.KFCallBack;

/**
 * The library's settings: the account in SharedPreferences, and the values of the latest chat
 * launch in memory.
 */
public class KFSettingsManager {
	/**
	 * Created on the first getSettingsManager call and kept for the life of the process.
	 */
	private static KFSettingsManager instance;

	private SharedPreferences preferences;

	public KFCallBack callBack;
	public String chatTitle;
	public int count;
	public Boolean showMenu;

	private KFSettingsManager(Context context) {
		preferences = context.getSharedPreferences("zaltetro_settings", Context.MODE_PRIVATE);
	}

	public static KFSettingsManager getSettingsManager(Context context) {
		if (instance == null) {
			instance = new KFSettingsManager(context.getApplicationContext());
		}
		return instance;
	}

	public String getUsername() {
		// An unset username reads as the empty string, never null.
		return preferences.getString("username", "");
	}

	public void setUsername(String username) {
		preferences.edit().putString("username", username).commit();
	}

	public String getPassword() {
		return preferences.getString("password", "");
	}

	public void setPassword(String password) {
		preferences.edit().putString("password", password).commit();
	}

	/**
	 * The session id the workgroup gave in its join-chat-session response.
	 */
	public String getChatSessionId(String workgroupName) {
		// Keys are per workgroup, for example 'sessionid_sales'; an unset id reads as null.
		return preferences.getString("sessionid_" + workgroupName, null);
	}

	public void setChatSessionId(String workgroupName, String sessionId) {
		preferences.edit().putString("sessionid_" + workgroupName, sessionId).commit();
	}

	/**
	 * Plain reads of any key, such as the 'debug' key KFLog checks.
	 */
	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}
}
