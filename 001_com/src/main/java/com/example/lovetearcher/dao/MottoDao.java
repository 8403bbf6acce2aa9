/*
 * Stores and reads daily motto rows in the MOTTO table: the text, a picture URL and a load date.
 * Inserts write the date as yyyy-MM-dd text through a parameterised execSQL. Reads take the row
 * with the latest date and parse that text back into a Date, so both sides must use the same
 * format.
 */
package com.example.lovetearcher.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.lovetearcher.model.MottoEntity;
import com.lidroid.xutils.exception.DbException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MottoDao extends BaseDao {

	private static final String TAG = MottoDao.class.getSimpleName();
	public MottoDao(Context context) {
		super(context);
	}

	/**
	 * Creates MOTTO only if it is absent. spk is numbered automatically and pic_url is required.
	 */
	public static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS MOTTO "
				+ "("
				+ "spk INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
				+ " motto_txt TEXT(500), "
				+ " pic_url VARCHAR(500) NOT NULL, "
				+ " load_date DATE" + ")";
		db.execSQL(sql);
	}

	/**
	 * Builds a comma list that starts with "0" and then adds every stored spk, so spks 3 and 5
	 * give "0,3,5". With no rows, or after a DbException, the result is "0".
	 */
	public String getDisplayedIds() {
		try {
			String displayedIds="0";
			List<MottoEntity> entities = mDbUtils.findAll(MottoEntity.class);
			if(entities!=null&&entities.size()>0)
			{
				for(int i=0;i<entities.size();i++)
				{
					if(i==0)
					{
						displayedIds+=","+String.valueOf(entities.get(i).getSpk());
					}else
					{
						displayedIds+=","+String.valueOf(entities.get(i).getSpk());
					}
				}
				
			}
			return displayedIds;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return "0";
	}

	/**
	 * String.valueOf turns a null text or URL into the four-letter string "null" instead of SQL
	 * NULL.
	 */
	public void saveMotto(MottoEntity entity) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String dateYMD = sf.format(entity.getLoad_date());
		String sql = "INSERT INTO " + "MOTTO"
				+ "(motto_txt,pic_url,load_date" + ") values " + "(?,?,?)";
		execSQL(sql, new String[] { String.valueOf(entity.getMotto_txt()),
				String.valueOf(entity.getPic_url()), dateYMD });
	}

	/**
	 * Returns the motto with the latest load_date, or null when the table is empty. Sorting the
	 * yyyy-MM-dd text puts dates in calendar order. spk is not copied into the entity, and if the
	 * date fails to parse, the load date stays unset.
	 */
	public MottoEntity getTodayMottoEntity() {
		String sql = "SELECT * FROM " + MottoEntity.TABLE_NAME + " ORDER BY load_date DESC";
		MottoEntity entity = new MottoEntity();
		Cursor cursor = rawQuery(sql);
		if (cursor != null && cursor.moveToFirst()) {
			entity.setPic_url(cursor.getString(cursor.getColumnIndex("pic_url")));
			entity.setMotto_txt(cursor.getString(cursor.getColumnIndex("motto_txt")));
			entity.setPic_url(cursor.getString(cursor.getColumnIndex("pic_url")));
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			try {
				Date modiDate = sf.parse(cursor.getString(cursor.getColumnIndex("load_date")));
				entity.setLoad_date(modiDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Log.i(TAG, entity.toString());
		}else
		{
			entity=null;
		}
		if (cursor != null) {
			cursor.close();
		}
		return entity;
	}
}
