/*
 * Runs as a started Android service that refreshes local tables from the server and checks for a
 * new client build. checkDataUpdate arms a 3-second main-thread timer, records mStartTime and
 * hands off to pullBaseData, which sends the table list from LoveMasterDBHelper to the server on a
 * worker thread. syncDataFromServer then empties and refills each requested table. mStartTime and
 * mEndTime are shared between the timer and the worker to decide which of them sends
 * DATA_SYNC_FINISH_ACTION. checkVersionUpdate drives the Umeng update agent and calls stopSelf on
 * each outcome except an accepted download.
 */
package com.example.lovetearcher.dao;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.example.lovetearcher.model.SyncEntity;
import com.example.lovetearcher.utils.DateMasterHttpClient;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UpdateService extends Service {

	private static final String TAG = UpdateService.class.getSimpleName();

	/**
	 * Endpoint handed to DateMasterHttpClient.getList together with the tablelist parameter.
	 */
	final String ASYNC_URL = "http://sync.example:8080/date_master_sev/initsync.action";

	/**
	 * Intent action broadcast when the sync has finished; receivers match on this exact string.
	 */
	public static final String DATA_SYNC_FINISH_ACTION = "data_sync_finish_action";
	
	/**
	 * Returning null means clients can only start this service, never bind to it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private LoveMasterDBHelper mLoveMasterDBHelper;
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before checkDataUpdate runs, because pullBaseData reads the update table
		// list from it.
		mLoveMasterDBHelper = LoveMasterDBHelper.getInstance(this);
		checkDataUpdate();
		checkVersionUpdate();

	}

	/**
	 * 请求网络获取  最新 的tableSynList
	 */
	private void syncDataFromServer(Map<String, String> param) {
		// Blocks on the network, so it is only called from the worker in pullBaseData; a null or
		// empty reply leaves every table untouched.
		List<SyncEntity> syncList = DateMasterHttpClient.getList(this,
				ASYNC_URL, param, "tableSynList", SyncEntity.class);
		SQLiteDatabase db = mLoveMasterDBHelper.getWritableDatabase();
		if (syncList != null && syncList.size() > 0) {
			// For example, tablelist "PLAN_MASTER@3||MISSION_TITLE@5" gives the probe
			// "||PLAN_MASTER@3||MISSION_TITLE@5", which contains "||MISSION_TITLE@", so a flagged
			// MISSION_TITLE entry is synced. The leading "||" keeps a table named TITLE from
			// matching inside MISSION_TITLE, and the "@" keeps PLAN from matching PLAN_MASTER.
			for (SyncEntity syncEntity : syncList) {
				// Only a table this client asked for is cleared and refilled.
				if (syncEntity.isSynIndic() && ("||" + param.get("tablelist")).contains("||" + syncEntity.getTableName() + "@")) {
					Log.i("SQL",TAG+" table ->"+syncEntity.getTableName()+"  server has update,now sync data from server");
					// Emptying the table first makes the inserts below replace its contents
					// instead of adding to the old rows.
					mLoveMasterDBHelper.clearTable(db,syncEntity.getTableName());
					//清空预设值
					if (syncEntity.getTableName().equals("PLAN_MASTER")) {
						// Mode 0 is MODE_PRIVATE; commit clears every key in that file
						// synchronously, which runs here on the worker thread.
						SharedPreferences sharedPreferences = getSharedPreferences("today_key", 0);
						sharedPreferences.edit().clear().commit();
					}
					//批量插入
					for (String sql : syncEntity.getInsetList()) {
						// Only an insert into the table being synced is run.
						if (!TextUtils.isEmpty(sql) && sql.trim().matches("(?is)INSERT\\s+INTO\\s+" + Pattern.quote(syncEntity.getTableName()) + "\\b.*")) {
							Log.i("SQL_SAVE", "execute sql->"+sql);
							if (syncEntity.getTableName().equals("MISSION_TITLE")) {
								Log.i("SQL_SAVE", "execute sql->"+sql);
							}
							// The pattern is case-insensitive and lets a statement span lines.
							// When syncing PLAN_MASTER, the \b after the quoted name rejects
							// "INSERT INTO PLAN_MASTER_X ..." because R and _ are both word
							// characters, while "insert into plan_master values(...)" passes.
							db.execSQL(sql);
						}
					}
				}else {
					Log.i(TAG,TAG+" table ->"+syncEntity.getTableName()+"  already is new,without update");
				}
			}
		}
		Log.i(TAG, " load data finish");
		
		
		
		
	}

	/**
	 * Reads the table list on the calling main thread, then runs the network call and database
	 * writes on AsyncTask's shared serial executor.
	 */
	private void pullBaseData() {
		final Map<String, String> params = new HashMap<String, String>();
		String tableList = mLoveMasterDBHelper.getUpdateTabletList();
		Log.i(TAG, TAG+" require update's tableList->"+tableList);
		params.put("tablelist",tableList);
		
		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				syncDataFromServer(params);
				// Moving mEndTime away from -1 is what tells the 3-second timer that the sync
				// already ended.
				mEndTime = System.currentTimeMillis();
				Log.i(TAG, " mStartTime->"+mStartTime);
				Log.i(TAG, " mEndTime->"+mEndTime);
				// Example: a sync ending 4500 ms after mStartTime gives time 4500 > 3000, so the
				// worker broadcasts. One ending at 1200 ms stays silent here, and the timer
				// broadcasts at 3000 ms instead.
				long time = mEndTime - mStartTime;
				Log.i(TAG, " time->"+time);
				if (time>3000) {
					// 超时后才加载完成,由此处发广播通知
					sendFinishDataBroadCast();
				}
			}
			
		});
	
	}
	
	private void sendFinishDataBroadCast() {
		Intent intent = new Intent(DATA_SYNC_FINISH_ACTION);
		sendBroadcast(intent);
		
	}
	private long mStartTime = -1;
	private long mEndTime = -1;
	/**
	 * 异步检测数据是否有更新
	 */
	private void  checkDataUpdate() {
		//超时机制,3S:若此时已加载完成,则发广播通知
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main looper 3 s after onCreate; while mEndTime is still -1 it does
				// nothing and leaves the broadcast to the worker.
				if (mEndTime!=-1) {
					sendFinishDataBroadCast();
				}
			}
		}, 3*1000);
		
		// Recorded right after the timer is posted, so the worker's elapsed time is measured from
		// the same moment as the timer's 3 s.
		mStartTime  = System.currentTimeMillis();
		pullBaseData();
	}

	/**
	 * 自动检查客户端升级,并进行升级
	 */
	private void checkVersionUpdate() {

		Log.i(TAG, "[checkVersionUpdate]");

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					Log.i(TAG, "UpdateStatus.Yes");
					// The dialog listener is only installed when an update exists, and the service
					// stays alive until the user picks a button.
					UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener(){
						@Override
						public void onClick(int status) {
							switch (status) {
							case 5: //下载新版本
								UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

									@Override
									public void OnDownloadStart() {
									}

									@Override
									public void OnDownloadUpdate(int progress) {

									}

									@Override
									public void OnDownloadEnd(int result, String file) {
										switch (result) {
										case 1:
											Log.i(TAG, "Download successful");
											break;
										}
									}
								});
								break;
							case 6:
								stopSelf();
								break;
							case 7: //忽略此版本
								stopSelf();
								break;
							}
						}
					});
					break;
				case 1: // has no update
					Log.i(TAG, "UpdateStatus.No");
					stopSelf();
					break;
				case 2: // none wifi
					stopSelf();
					Log.i(TAG, "UpdateStatus.NoneWifi");
					break;
				case 3: // time out
					stopSelf();
					Log.i(TAG, "UpdateStatus.Timeout");
					break;
				}
			}
		});
		// Set before update(this) so the check only runs on Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.update(this);
	}
}
