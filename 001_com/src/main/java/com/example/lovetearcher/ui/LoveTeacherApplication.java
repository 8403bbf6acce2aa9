/*
 * Application subclass that holds shared constants (extra keys, broadcast actions, server
 * endpoints) and static helpers over the default SharedPreferences. Three booleans are stored
 * there: sync finished (default false), first run (default true) and guide finished (default
 * false). The loading screen reads first run and guide finished to choose its next screen.
 */
package com.example.lovetearcher.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

public class LoveTeacherApplication extends Application{
	private static final String TAG = "LoveTeacherApplication";
	public static final String BUNDLE_EXTRA = "bundle_extra";
	public static final String ADVISE_LIST_EXTRA = "advise_list_extra";
	public static String IS_SYNC_DATA_FINISH_EXTRA = "is_sync_data_finish";
	public static String IS_FIRST_EXTRA = "is_first_extra";
	public static String GUIDE_FINISH_EXTRA = "guide_finish_extra";
	public static String SYNC_DATA = "sync_data";
	public static final String DATA_SYNC_FINISH_ACTION = "data_sync_finish_action";
	public static final String SYNC_ADVISE_FINISH_ACTION = "sync_advise_finish_action";
	public static final String SYNC_EXAMPLE_ADVISE_FINISH_ACTION = "sync_example_advise_finish_action";
	public static final String SYNC_MOTTO_FINISH_ACTION = "sync_motto_finish_action";
	final String ASYNC_URL = "http://www.service.example:8080/date_master_sev/initsync.action";
	public static final String ALL_PHASE_ADVISE_URL = "http://www.service.example:8080/date_master_sev/dailyPlan.action";
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "application OnCreate");
	}
	
	/**
	 * 发送同步数据完成后的广播
	 */
	private void sendFinishDataBroadCast() {
        // This is the action LoadingActivity's receiver listens for.
        Intent intent = new Intent(LoveTeacherApplication.DATA_SYNC_FINISH_ACTION);
        sendBroadcast(intent);
    }
	
	public static boolean isFinishSyncData(Context context) {
		// Defaults to false, so a new install counts as not synced until the flag is written.
		boolean isFinishData = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(LoveTeacherApplication.IS_SYNC_DATA_FINISH_EXTRA, false);
		return isFinishData;
	}

	/**
	 * 同步完成，回写到SharedPreferences
	 */
	private void finishSyncBaseData() {
		// commit writes synchronously and returns a boolean that is ignored here; the other
		// writers in this class do the same.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean(LoveTeacherApplication.IS_SYNC_DATA_FINISH_EXTRA, true).commit();
	}
	
	public static boolean isFirst(Context context) {
		// Defaults to true, so with no stored value the app counts as on its first run until
		// firstGuideFinish writes false.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(LoveTeacherApplication.IS_FIRST_EXTRA, true);
	}
	
	public static boolean isGuideFinish(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(LoveTeacherApplication.GUIDE_FINISH_EXTRA, false);
	}
	
	public static void guideFinish(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(LoveTeacherApplication.GUIDE_FINISH_EXTRA, true).commit();
	}
	
	
	/**
	 * 第一次安装应用，引导页之后标记为false，标记没有第一次使用应用
	 * @param context
	 */
	public static void firstGuideFinish(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(LoveTeacherApplication.IS_FIRST_EXTRA, false).commit();
	}
	
	
	/**
	 * Unlike finishSyncBaseData, this can also set the flag back to false.
	 */
	public static void setFinishDataState(Context context,boolean isSyncFinishData) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(LoveTeacherApplication.IS_SYNC_DATA_FINISH_EXTRA, isSyncFinishData).commit();
	}


}
