/*
 * Gives each DAO the shared LoveMasterDBHelper instance and its DbUtils for entity reads. It also
 * offers raw SQL helpers that log each statement before running it. Reads go to the readable
 * database and writes to the writable one.
 */
package com.example.lovetearcher.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lidroid.xutils.DbUtils;

/**
 * Base of the DAOs: the app's database through LoveMasterDBHelper, and its DbUtils for entities.
 */
public class BaseDao {
	private static final String TAG = BaseDao.class.getSimpleName();

	protected Context mContext;
	protected LoveMasterDBHelper mDB;
	protected DbUtils mDbUtils;

	public BaseDao(Context context) {
		mContext = context;
		mDB = LoveMasterDBHelper.getInstance(context);
		mDbUtils = mDB.getDbUtils();
	}

	/**
	 * The returned Cursor belongs to the caller, who must close it.
	 */
	public Cursor rawQuery(String sql) {
		debugSql(sql);
		return mDB.getReadableDatabase().rawQuery(sql, null);
	}

	public Cursor query(String sql) {
		return rawQuery(sql);
	}

	public void execSQL(String sql) {
		debugSql(sql);
		mDB.getWritableDatabase().execSQL(sql);
	}

	/**
	 * bindArgs fill the ? placeholders in order, so the values stay out of the SQL text.
	 */
	public void execSQL(String sql, Object[] bindArgs) {
		debugSql(sql);
		mDB.getWritableDatabase().execSQL(sql, bindArgs);
	}

	public void debugSql(String sql) {
		Log.i(TAG, "sql->" + sql);
	}
}
