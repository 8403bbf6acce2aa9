/*
 * Lists today's plan items for the profile's current phase and keeps a selected flag for each plan
 * category. Plan rows come from joining PLAN_MASTER with PLAN_CATA_MASTER on plan_cata, filtered
 * by the phase that ProfileDao reads from PROFILE. The flag is kept in the "today_key"
 * SharedPreferences under "<cata>_selected": updateSelectStatus writes it and isSelected reads it
 * while each entity is built. updateSelectionStatus instead writes a status column in
 * PLAN_CATA_SELECTED_STATUS, a separate store from those preferences.
 */
package com.example.lovetearcher.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.lovetearcher.model.PlanMasterEntity;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlanMasterDao extends BaseDao {

	private static final String TAG = PlanMasterDao.class.getSimpleName();

	/**
	 * Matches the "selected" suffix of the preference keys, although the key methods build that
	 * suffix from a literal of their own.
	 */
	public static final String SELECTED_EXTRA = "selected";

	public PlanMasterDao(Context context) {
		super(context);
	}

	/**
	 * Creates PLAN_MASTER only if it is absent. It declares no primary key, and no_display_indic
	 * defaults to 0.
	 */
	public static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS PLAN_MASTER " + " ( "
				+ " spk INT NOT NULL," + " plan_id INT NOT NULL,"
				+ " plan_cata VARCHAR(10) NOT NULL,"
				+ " phase_id SMALLINT NOT NULL,"
				+ " accomp_question VARCHAR,"
				+ " no_display_indic SMALLINT NOT NULL DEFAULT 0,"
				+ " icon_url VARCHAR(500)," + " last_update_date DATE" + ")";
		db.execSQL(sql);
	}

	// Item的选中状态的存储和获取
	// selected 默认为false
	// 切换后 保存进SharedPreference
	public void updateSelectStatus(String cata, boolean isSelected) {

		// A category "A" gives the key "A_selected", and isSelected must build exactly the same
		// key to read the flag back.
		String extra = cata + "_" + "selected";
		Log.i(TAG, TAG + "->changeSelectedData->" + "extra->" + extra + " selected->"
				+ isSelected);
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"today_key", Context.MODE_PRIVATE);
		// commit writes before it returns, so a later isSelected call sees the new value.
		sharedPreferences.edit().putBoolean(extra, isSelected).commit();
	}

	/**
	 * Builds one entity per joined row. The inner join drops plans whose category has no
	 * PLAN_CATA_MASTER row. A missing profile makes getPhaseID return -1, which matches only plans
	 * stored with that phase.
	 */
	public List<PlanMasterEntity> getTodayPlanEntities() {
		String sql = "SELECT A.plan_id,A.plan_cata,B.plan_txt,A.last_update_date FROM "
				+ "PLAN_CATA_MASTER" + " B INNER JOIN "
				+ "PLAN_MASTER"
				+ " A ON A.plan_cata=B.plan_cata WHERE A.phase_id='"
				+ new ProfileDao(mContext).getPhaseID() + "'";
		List<PlanMasterEntity> todayPlanEntities = new ArrayList<PlanMasterEntity>();
		Cursor result = rawQuery(sql);

		if(result!=null)
		{
			while (result.moveToNext()) {
				int id = result.getInt(result.getColumnIndex("plan_id"));
				String cata = result.getString(result.getColumnIndex("plan_cata"));
				String cateGoryText = result.getString(result
						.getColumnIndex("plan_txt"));
				PlanMasterEntity entity = new PlanMasterEntity();
				// The update date is kept as the raw column text and is not parsed.
				entity.setTime(result.getString(result
						.getColumnIndex("last_update_date")));
				entity.setPlanCata(cata);
				entity.setPlan_id(id);
				entity.setPlanCategoryText(cateGoryText);
				entity.setSelected(isSelected(cata));
				todayPlanEntities.add(entity);
			}
			result.close();
		}
		Log.i(TAG,"todayPlanEntities size->"+todayPlanEntities.size());
		Log.i(TAG,"todayPlanEntities ->"+todayPlanEntities.toString());
		return todayPlanEntities;
	}

	/*
	 * 到Preference 里找key=cata_selected的值,没有的话返回false.
	 */
	private boolean isSelected(String cata) {
		String extra = cata + "_" + "selected";
		SharedPreferences sharedPreferences = mContext
				.getSharedPreferences("today_key",Context.MODE_PRIVATE);
		boolean selected = sharedPreferences
				.getBoolean(extra, false);
		Log.i(TAG, TAG + "->isSelected->" + "extra->" + extra + " selected->"
				+ selected);
		return selected;
	}

	/**
	 * Updates every row of the given category. If no row matches, nothing changes and no row is
	 * added.
	 */
	public void updateSelectionStatus(String planCata, int selectedStatus) {
		String sql = "UPDATE PLAN_CATA_SELECTED_STATUS SET selected_status=? WHERE plan_cata=?";
		execSQL(sql, new String[] { String.valueOf(selectedStatus), planCata });
	}

	/**
	 * Formats the first PLAN_MASTER row's update date as yyyy-MM-dd. It falls back to the fixed
	 * "2000-11-11" when there is no row or no date, or after a DbException, so callers always get
	 * a date string.
	 */
	public String getLastUpdateDate() {
		try {
			PlanMasterEntity entity = mDbUtils
					.findFirst(PlanMasterEntity.class);
			if (entity != null) {
				Date date = entity.getLast_update_date();
				if (date != null) {
					// 将Date 转化成 yyyy-MM-dd 的字符串
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd",
							Locale.CHINA);
					return sf.format(date).toString();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return "2000-11-11";
	}

}
