/*
 * Reads and updates the user profile in PROFILE and resolves its phase against PHASE_MASTER. Reads
 * use only the first row returned, while updates set the column on every row. Moving to the next
 * phase writes the new phase id first and then sends an ACTION_PHASE_ID_UPDATE broadcast, so
 * receivers reload after the database has changed.
 */
package com.example.lovetearcher.dao;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.lovetearcher.model.ProfileEntity;
import com.lidroid.xutils.exception.DbException;

public class ProfileDao extends BaseDao {
	public static final String ACTION_PHASE_ID_UPDATE = "action_phase_id_update";
	
	private static final String TAG = ProfileDao.class.getSimpleName();

	public ProfileDao(Context context) {
		super(context);
	}

	/**
	 * Creates PROFILE only if it is absent. name, face_id and constellation are required, and
	 * last_update_date gets a fixed default.
	 */
	public static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE  IF NOT EXISTS PROFILE "
				+ " ("
				+ "profile_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "name VARCHAR(20) NOT NULL,"
				+ "face_id SMALLINT NOT NULL,"
				+ "mbti_class CHAR(4),"
				+ "constellation VARCHAR(10) NOT NULL,"
				+ "phase_id SMALLINT, "
				+ "phase_update_date DATE,"
				+ "age SMALLINT DEFAULT 0,"
				+ "next_action_date DATETIME,"
				+ "last_update_date DATE NOT NULL DEFAULT ('2014-11-11')" + ")";
		db.execSQL(sql);
	}

	/**
	 * get the profileEntity
	 * @return
	 */
	public ProfileEntity getNameWithAge() {
		try {
			return mDbUtils.findFirst(ProfileEntity.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the first profile row's phase_id, or -1 when PROFILE has no row. A NULL phase_id
	 * reads as 0.
	 */
	public int getPhaseID() {
		String sql = "SELECT phase_id FROM " + "PROFILE";
		Cursor cursor = rawQuery(sql);
		int phaseID = -1;
		if (cursor != null && cursor.moveToFirst()) {
			phaseID = cursor.getInt(cursor
					.getColumnIndex("phase_id"));
			cursor.close();
			Log.i(TAG, "phaseID->" + phaseID);
		} else if (cursor != null) {
			cursor.close();
		}
		return phaseID;
	}

	// 更新phase_id为下一个阶段
	public void updatePhaseId() {
		// When no later phase exists, getNextPhaseId returns 0, and the profile is set to phase 0.
		int phaseId=getNextPhaseId();
		String sql = "UPDATE " + "PROFILE"+" SET "
				+ "phase_id"+"="+phaseId;
		execSQL(sql);
		//发送广播通知phase_id已更新.
		mContext.sendBroadcast(new Intent(ACTION_PHASE_ID_UPDATE));	
	}

	/**
	 * Picks the smallest cur_phase_id above the current one. For phases 1, 3 and 5 with a current
	 * phase of 3, this gives 5.
	 */
	private int getNextPhaseId() {
		String sql="SELECT ("+"cur_phase_id"+") FROM "+
		" "+"PHASE_MASTER"+" WHERE "+"cur_phase_id"+">"+new ProfileDao(mContext).getPhaseID()
		+" ORDER BY "+"cur_phase_id"+" ASC limit 1";
		Cursor cursor=query(sql);
		if(cursor!=null&&cursor.moveToFirst())
		{
			int phaseID=cursor.getInt(cursor.getColumnIndex("cur_phase_id"));
			cursor.close();
			return phaseID;
		}
		if (cursor != null) {
			cursor.close();
		}
		 return 0;
	}

	public String getCurrentMbtiClass() {

		// Stays "ALLL" when PROFILE has no row. A row whose mbti_class is NULL gives null.
		String mbtiClass = "ALLL";
		String sql = "SELECT " + "mbti_class" + " FROM"
				+ " " + "PROFILE";
		Cursor result = rawQuery(sql);
		if (result != null && result.moveToFirst()) {
			mbtiClass = result.getString(result
					.getColumnIndex("mbti_class"));
			result.close();
		} else if (result != null) {
			result.close();
		}
		return mbtiClass;
	}

	/**
	 * Looks up the PHASE_MASTER text for the profile's phase and returns an empty string when no
	 * phase matches.
	 */
	public String getCurrentPhaseText() {
		String phaseSummary = "";
		String sql = "SELECT " + "cur_phase_txt" + " FROM"
				+ " " + "PHASE_MASTER" + " WHERE "
				+ "cur_phase_id" + "=" + "'" + getPhaseID() + "'";
		Cursor cursor = rawQuery(sql);
		if (cursor != null && cursor.moveToFirst()) {
			phaseSummary = cursor.getString(cursor
					.getColumnIndex("cur_phase_txt"));
		}
		cursor.close();
		return phaseSummary;
	}
}
