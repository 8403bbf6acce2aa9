/*
 * Maps rows of the MISSION_TITLE table, one per mission keyed by the integer mission_id, and
 * builds that table with raw SQL in createTable. Fields marked @Transient (categoryName, type,
 * title) are skipped by the xUtils mapper and live only in memory, filled by callers through
 * setters.
 */
package com.example.lovetearcher.model;

import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.Date;

@Table(name = MissionTitleEntity.TABLE_NAME)
public class MissionTitleEntity {
	public final static String TABLE_NAME = "MISSION_TITLE";

	public final static String TYPE_EXTRA = "type_extra";

	public static class Column {
		public final static String MISSION_ID = "mission_id";

		public final static String MISSION_CATA = "mission_cata";

		public final static String SUB_CATA = "sub_cata";

		public final static String ANSWER = "answer";

		public final static String MISSION_TITLE = "mission_title";
	}

	/** constant **/
	public final static String BASE = "BASE";
	public final static String MBTI = "MBTI";
	public final static String LOVE_PHASE = "STAGE";

	@Id
	private int mission_id;
	private String mission_cata;
	private String sub_cata;
	private String mission_title;
	private String answer;
	private String mission_title_abstract;
	
    private String body;

	/**
	 * Skipped by the xUtils mapper; set by callers for display.
	 */
	@Transient
	private String categoryName;
	private int weight;
	/**
	 * Schema default is 0 when an insert leaves it out.
	 */
	private int phase_indic;
	private Date last_update_date;

	/**
	 * Like categoryName and title, these two are kept only in memory.
	 */
	@Transient
	private String type;
	@Transient
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public static void createTable(SQLiteDatabase database) {
		// mission_id is the lone primary key, while sub_cata, answer, weight and
		// mission_title_abstract may be null.
		String createTableSQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ "  ("
				+ "mission_id INTEGER NOT NULL PRIMARY KEY, "
				+ "mission_cata VARCHAR(8) NOT NULL, "
				+ " sub_cata VARCHAR(2), "
				+ " mission_title TEXT NOT NULL,"
				+ "answer VARCHAR(10), "
				+ " phase_indic SMALLINT DEFAULT 0, "
				+ " weight INTEGER, "
				+ " mission_title_abstract TEXT, " + " last_update_date DATE NOT NULL DEFAULT ('2014-11-11'))";
		// Throws an SQLException if the statement fails; IF NOT EXISTS leaves an existing table
		// untouched.
		database.execSQL(createTableSQL);
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
}
