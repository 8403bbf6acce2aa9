/*
 * Maps rows of the MISSION_OPTION table, where each row is one lettered option of a mission,
 * through the xUtils @Table annotation, and builds that table with raw SQL in createTable.
 * createTable must run on a database before rows are read or written, and its IF NOT EXISTS clause
 * makes repeat calls do nothing. Besides the columns that createTable declares, the entity carries
 * answer, title, sub_cata, hasIndicator and a list of OptionEntity objects, which callers fill
 * through setters.
 */
package com.example.lovetearcher.model;

import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.Date;

@Table(name = MissionOptionEntity.TABLE_NAME)
public class MissionOptionEntity extends BaseEntity {

	public final static String TABLE_NAME = "MISSION_OPTION";
	/**
	 * Not among the columns declared in createTable, so it holds only what a caller sets.
	 */
	private String sub_cata;

	/**
	 * Holds column-name strings for building queries; it names three of the five schema columns.
	 */
	public static class Column {
		public final static String MISSION_ID = "mission_id";

		public final static String MISSION_ABCD = "mission_abcd";

		public final static String MISSION_OPTION = "mission_option";
		
	}

	private int mission_id;
	/**
	 * Stored as CHAR(1) and, with mission_id, forms the primary key, so a mission holds at most
	 * one row per letter.
	 */
	private String mission_abcd;
	private String mission_option;
	private String answer;
	private String title;
	/**
	 * Nullable CHAR(1) column; null when an option carries no indicator.
	 */
	private String mbti_indic;
	/**
	 * Starts false, so it stays false until setHasIndicator is called.
	 */
	private boolean hasIndicator = false;

	private Date last_update_date;

	private ArrayList<OptionEntity> optionEntities;

	public static void createTable(SQLiteDatabase database) {
		// The composite key (mission_id, mission_abcd) makes a second insert of the same pair
		// fail, and last_update_date falls back to a fixed literal when an insert omits it.
		String createTableSQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " (mission_id INTEGER NOT NULL,mission_abcd CHAR(1) NOT NULL,"
				+ "mission_option TEXT NOT NULL,"
				+ "mbti_indic CHAR(1),"
				+ "last_update_date DATE NOT NULL DEFAULT ('2014-11-11'),CONSTRAINT sqlite_autoindex_MISSION_OPTION_1 PRIMARY KEY (mission_id, mission_abcd))";
		// execSQL throws an SQLException if the statement fails, and createTable lets it propagate
		// to the caller.
		database.execSQL(createTableSQL);
	}

	public ArrayList<OptionEntity> getOptionEntities() {
		return optionEntities;
	}

	public void setOptionEntities(ArrayList<OptionEntity> optionEntities) {
		this.optionEntities = optionEntities;
	}

	public boolean hasIndicator() {
		return hasIndicator;
	}

	public void setHasIndicator(boolean hasIndicator) {
		this.hasIndicator = hasIndicator;
	}

	public String getSub_cata() {
		return sub_cata;
	}

	public void setSub_cata(String sub_cata) {
		this.sub_cata = sub_cata;
	}

	public int getMission_id() {
		return mission_id;
	}

	public void setMission_id(int mission_id) {
		this.mission_id = mission_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getMission_option() {
		return mission_option;
	}

	public void setMission_option(String mission_option) {
		this.mission_option = mission_option;
	}

	public Date getLast_update_date() {
		return last_update_date;
	}

	public void setLast_update_date(Date last_update_date) {
		this.last_update_date = last_update_date;
	}

	@Override
	public String toString() {
		// Prints every field, including the full optionEntities list through each element's own
		// toString.
		return "MissionOptionEntity [optionEntities=" + optionEntities
				+ ", hasIndicator=" + hasIndicator + ", sub_cata=" + sub_cata
				+ ", mission_id=" + mission_id + ", mission_abcd="
				+ mission_abcd + ", mission_option=" + mission_option
				+ ", answer=" + answer + ", title=" + title + ", mbti_indic="
				+ mbti_indic + ", last_update_date=" + last_update_date + "]";
	}

}
