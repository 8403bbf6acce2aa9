/*
 * Reads the advice rows kept in ALL_PHASE_ADVISE through the inherited DbUtils and shapes them for
 * the screens: a comma list of kept ids, the rows of one plan, the rows grouped by plan, or one
 * row by id. createTable is static and writes to the SQLiteDatabase it is given, so it needs no
 * DAO instance. Every query method loads the whole table with findAll and filters in memory. Their
 * cost therefore grows with the table, and they see exactly the rows present at the moment of the
 * call.
 */
package com.example.lovetearcher.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.lovetearcher.model.AdviseCategoryEntity;
import com.example.lovetearcher.model.AllPhaseAdviseEntity;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The advice kept from the server, in ALL_PHASE_ADVISE.
 */
public class AdviseDao extends BaseDao {

	public AdviseDao(Context context) {
		super(context);
	}

	public static void createTable(SQLiteDatabase db) {
		// spk_phase is the primary key, so each advice id is kept once. IF NOT EXISTS means a
		// repeated call leaves an existing table and its rows as they are.
		String sql = "CREATE TABLE IF NOT EXISTS " + AllPhaseAdviseEntity.TABLE_NAME + " ("
				+ "spk_phase INTEGER NOT NULL PRIMARY KEY, sub_cata VARCHAR(50), advise_abstract TEXT,"
				+ " advise_title VARCHAR(100), advise_txt TEXT, mbti_class CHAR(4), phase_id SMALLINT,"
				+ " pic_url VARCHAR(500), plan_cata VARCHAR(10), advise_example TEXT, load_date DATE)";
		db.execSQL(sql);
	}

	/**
	 * A DbException is printed and turned into an empty list, so every caller treats a failed read
	 * as having no kept advice.
	 */
	private List<AllPhaseAdviseEntity> findAll() {
		try {
			return mDbUtils.findAll(AllPhaseAdviseEntity.class);
		} catch (DbException e) {
			e.printStackTrace();
			return new ArrayList<AllPhaseAdviseEntity>();
		}
	}

	/**
	 * The kept advice ids, "0" first, for the server's displayed_ids: "0,5,7".
	 */
	public String getDisplayedIds() {
		// Starting with "0" means the result is never empty: with no rows it is just "0", and with
		// rows 5 and 7 it is "0,5,7".
		StringBuilder displayedIds = new StringBuilder("0");
		for (AllPhaseAdviseEntity entity : findAll()) {
			displayedIds.append(",").append(entity.getSpk_phase());
		}
		return displayedIds.toString();
	}

	public List<AllPhaseAdviseEntity> getAllPhaseAdviseListDatas(String cata) {
		List<AllPhaseAdviseEntity> list = new ArrayList<AllPhaseAdviseEntity>();
		for (AllPhaseAdviseEntity entity : findAll()) {
			// cata must not be null. Rows whose plan is null never equal it and are left out.
			if (cata.equals(entity.getPlan_cata())) {
				list.add(entity);
			}
		}
		return list;
	}

	/**
	 * The kept advice grouped by plan, each group dated by its first advice's load date.
	 */
	public List<AdviseCategoryEntity> getAllPhaseAdviseListDatas() {
		// LinkedHashMap keeps the groups in the order their first row came from findAll, so the
		// categories follow table order. Rows with a null plan form a group of their own under the
		// null key.
		Map<String, List<AllPhaseAdviseEntity>> groups = new LinkedHashMap<String, List<AllPhaseAdviseEntity>>();
		for (AllPhaseAdviseEntity entity : findAll()) {
			if (!groups.containsKey(entity.getPlan_cata())) {
				groups.put(entity.getPlan_cata(), new ArrayList<AllPhaseAdviseEntity>());
			}
			groups.get(entity.getPlan_cata()).add(entity);
		}
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		List<AdviseCategoryEntity> categories = new ArrayList<AdviseCategoryEntity>();
		for (Map.Entry<String, List<AllPhaseAdviseEntity>> group : groups.entrySet()) {
			// Each group is created just before its first row is added, so get(0) always exists.
			AllPhaseAdviseEntity first = group.getValue().get(0);
			// A row without a load date gives an empty date string. Any other date is formatted as
			// yyyy-MM-dd.
			String date = first.getLoad_date() == null ? "" : sf.format(first.getLoad_date());
			categories.add(new AdviseCategoryEntity(group.getKey(), date, group.getValue()));
		}
		return categories;
	}

	public AllPhaseAdviseEntity getAllPhaseAdviseEntityById(String spkPhase) {
		for (AllPhaseAdviseEntity entity : findAll()) {
			// The id is compared as text, so "5" matches spk_phase 5 but "05" does not. When no
			// row matches, the loop ends and null is returned.
			if (String.valueOf(entity.getSpk_phase()).equals(spkPhase)) {
				return entity;
			}
		}
		return null;
	}
}
