/*
 * Reads mission questions, their answer options and progress figures from MISSION_TITLE, the
 * option table and PHASE_MASTER, using raw SQL through BaseDao's rawQuery. The count methods each
 * read the single row that a COUNT(*) query returns. The list methods walk a cursor row by row and
 * turn each row into a MissionOptionEntity. They then run one more query per mission to attach its
 * options. The MBTI list also flags each row where the sub-category changes, and
 * getMissionProgress combines PHASE_MASTER with the phase that ProfileDao reads from the profile.
 */
package com.example.lovetearcher.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.example.lovetearcher.model.MissionOptionEntity;
import com.example.lovetearcher.model.OptionEntity;
import com.lidroid.xutils.db.table.TableUtils;

import java.util.ArrayList;

public class MissionDao extends BaseDao {
	
	private static final String TAG = MissionDao.class.getSimpleName();

	public MissionDao(Context context) {
		super(context);
	}

	/**
	 * Counts MISSION_TITLE rows whose mission_cata equals type. COUNT(*) always yields one row, so
	 * moveToFirst has a row to read, and a category with no missions gives 0.
	 */
	public int getCountByType(String type) {
		String sql = "SELECT COUNT(*) AS count FROM "
				+ "MISSION_TITLE" + " WHERE mission_cata='" + type+"'";
		Cursor cursor = rawQuery(sql);
		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return count;
	}

	public int getCount() {
		String sql = "SELECT COUNT(*) AS count FROM "
				+ "MISSION_TITLE";
		debugSql(sql);
		Cursor cursor = rawQuery(sql);
		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return count;
	}

	/**
	 * Counts the missions of a category that already hold an answer. Set against getCountByType
	 * this gives answered out of total, e.g. 3 of 10.
	 */
	public int getMissionProgressByType(String selectorName) {
		String sql = "SELECT COUNT(*) AS count FROM "
				+ "MISSION_TITLE" + " WHERE mission_cata='"
				+ selectorName + "'  AND answer IS NOT NULL";
		Cursor cursor = rawQuery(sql);
		cursor.moveToFirst();
		int count = cursor.getInt(cursor.getColumnIndex("count"));
		cursor.close();
		return count;
	}
	/**
	 * Gives the profile's phase as a whole percent of the highest cur_phase_id in PHASE_MASTER.
	 * The int cast truncates, so phase 2 of a highest 3 gives 2/3*100 = 66.67, returned as 66.
	 * With no PHASE_MASTER rows the method returns 0.
	 */
	public int getMissionProgress()
	{
			String sql = "SELECT cur_phase_id FROM PHASE_MASTER ORDER BY  cur_phase_id DESC";
			Cursor cursor = rawQuery(sql);
			// The rows are sorted in descending order, so the first row holds the largest phase
			// id.
			if (cursor.moveToFirst()) {
				int mostPhase = cursor.getInt(0);
				cursor.close();
				int curPhase=new ProfileDao(mContext).getPhaseID();
				int progress=(int) ((float)(curPhase)/mostPhase*100f);
				return progress;
			}
			cursor.close();
			return 0;
	}

	/**
	 * Collects the mission_id of every mission in the category, in the order the query returns
	 * them. The list is empty when nothing matches.
	 */
	public ArrayList<Integer> getIds(String type) {
		String sql = "SELECT mission_id FROM "
				+ "MISSION_TITLE" + " WHERE mission_cata='" + type+"'";
		Cursor cursor = rawQuery(sql);
		ArrayList<Integer> ids=new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(cursor.getColumnIndex("mission_id")));
		}
		cursor.close();
		return ids;
	}

	/**
	 * Builds the MBTI question list: one entity per MBTI mission row, each with its options loaded
	 * by a separate getOptiontionEntities query.
	 */
	public ArrayList<MissionOptionEntity> getQuestionEntities() {
		Log.i(TAG, "getQuestionEntities");
		ArrayList<MissionOptionEntity> entities = new ArrayList<MissionOptionEntity>();
		String sql = "SELECT a.mission_id,a.answer,a.mission_title,a.mission_cata,a.sub_cata from "
				+ "MISSION_TITLE" + " as a  "
				+ "where a.mission_cata='" + "MBTI" + "'";
		Cursor cursor = null;
		try {
			cursor = rawQuery(sql);
			if (cursor != null) {
				// Holds the previous row's sub-category. It starts as null, so the first row with
				// a sub-category gets an indicator, and the sequence A, A, B gives true, false,
				// true.
				String sub_cata=null;
				while (cursor.moveToNext()) {
					MissionOptionEntity entity = buildQuestionEntity(cursor);
					entity.setOptionEntities(getOptiontionEntities(entity
							.getMission_id()));
					// 子分类变化时显示分组标识
					entity.setHasIndicator(!entity.getSub_cata().equals(sub_cata)?true:false);
					sub_cata=entity.getSub_cata();
					Log.i(TAG, entity.toString());
					entities.add(entity);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.i(TAG,"getQuestionEntities entities ->"+entities.toString());
		return entities;
	}
	/**
	 * Works like getQuestionEntities for STAGE missions, but it does not select sub_cata and sets
	 * no group indicator.
	 */
	public ArrayList<MissionOptionEntity> getStageOptions() {
		Log.i(TAG, "getStageOptions");
		ArrayList<MissionOptionEntity> entities = new ArrayList<MissionOptionEntity>();
		String sql = "SELECT a.mission_id,a.answer,a.mission_title,a.mission_cata FROM "
				+ "MISSION_TITLE"
				+ " as a  "
				+ "WHERE a.mission_cata='"
				+ "STAGE" + "'";
		Cursor cursor = null;
		try {
			cursor = rawQuery(sql);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					MissionOptionEntity entity = buildStageQuestionEntity(cursor);
					entity.setOptionEntities(getOptiontionEntities(entity
							.getMission_id()));
					Log.i(TAG, entity.toString());
					entities.add(entity);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.i(TAG,"getQuestionEntities entities ->"+entities.toString());
		return entities;
	}

	/**
	 * Loads the options of one mission from the table that xUtils TableUtils maps to
	 * MissionOptionEntity. Each row becomes an OptionEntity holding the option letter, its text
	 * and the mission id.
	 */
	public ArrayList<OptionEntity> getOptiontionEntities(int missionID) {
		ArrayList<OptionEntity> entities = new ArrayList<OptionEntity>();
		String sql = "SELECT b.mission_id,b.mission_abcd,b.mission_option FROM "
				+ TableUtils.getTableName(MissionOptionEntity.class)
				+ " AS b "
				+ " WHERE b.mission_id='"
				+ missionID
				+ "'";
		Cursor cursor = rawQuery(sql);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				entities.add(buildOptionEntity(cursor));
			}
			cursor.close();
		}
		return entities;
	}

	private OptionEntity buildOptionEntity(Cursor cursor) {
		OptionEntity entity = new OptionEntity();
		String option = cursor.getString(cursor
				.getColumnIndex("mission_abcd"));
		String content = cursor.getString(cursor
				.getColumnIndex("mission_option"));
		int questionID= cursor.getInt(cursor.getColumnIndex("mission_id"));
		entity.setOption(option);
		entity.setContent(content);
		entity.setQuestionId(questionID);
		return entity;
	}

	/**
	 * Reads columns by name, so the calling SELECT must include mission_id, answer and
	 * mission_title. The sub-category is left unset here.
	 */
	private MissionOptionEntity buildStageQuestionEntity(Cursor cursor) {
		MissionOptionEntity entity = new MissionOptionEntity();
		int id = cursor.getInt(cursor.getColumnIndex("mission_id"));
		String answer = cursor.getString(cursor.getColumnIndex("answer"));
		String title = cursor.getString(cursor.getColumnIndex("mission_title"));
		entity.setAnswer(answer);
		entity.setTitle(title);
		entity.setMission_id(id);
		return entity;
	}

	/**
	 * Also needs sub_cata in the SELECT. getColumnIndex returns -1 for a column that is absent.
	 */
	private MissionOptionEntity buildQuestionEntity(Cursor cursor) {
		MissionOptionEntity entity = new MissionOptionEntity();
		int id = cursor.getInt(cursor.getColumnIndex("mission_id"));
		String answer = cursor.getString(cursor.getColumnIndex("answer"));
		String title = cursor.getString(cursor.getColumnIndex("mission_title"));
		String sub_cata=cursor.getString(cursor.getColumnIndex("sub_cata"));
		entity.setAnswer(answer);
		entity.setTitle(title);
		entity.setMission_id(id);
		entity.setSub_cata(sub_cata);
		return entity;
	}

}
