/*
 * Maps rows of the PHASE_MASTER table, one per phase keyed by cur_phase_id, with next_phase_id
 * pointing at the phase that follows. createTable builds the table with raw SQL and must run
 * before rows are used; IF NOT EXISTS makes repeat calls do nothing. The Column class gives query
 * code the column names, while the getters and setters map each column one-to-one.
 */
package com.example.lovetearcher.model;

import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = PhaseMasterEntity.TABLE_NAME)
public class PhaseMasterEntity extends BaseEntity {

	public final static String TABLE_NAME = "PHASE_MASTER";

	public static class Column {
		public static final String CUR_PHASE_ID = "cur_phase_id";

		public static final String CUR_PHASE_TXT = "cur_phase_txt";

		public static final String NEXT_PHASE_ID = "next_phase_id";

		/**
		 * The constant's name differs from the column it names, kino_spk_all_phase.
		 */
		public static final String KINO_ADVISE = "kino_spk_all_phase";

		public static final String ACCOMP_QUESTION = "accomp_question";

		public static final String LAST_UPDATE_DATE = "last_update_date";
	}

	/**
	 * Primary key in the schema, so only one row exists per phase.
	 */
	private int cur_phase_id;
	private String cur_phase_txt;
	/**
	 * Nullable in the schema, since a phase need not have a successor.
	 */
	private int next_phase_id;
	/**
	 * Declared INTEGER NOT NULL DEFAULT 0 in the schema but held here as a String.
	 */
	private String kino_spk_all_phase;
	private String accomp_question;
	/**
	 * Nullable here, unlike the NOT NULL date columns in MISSION_OPTION and MISSION_TITLE.
	 */
	private Date last_update_date;

	public static void createTable(SQLiteDatabase database) {
		// cur_phase_txt is required, while accomp_question, next_phase_id and last_update_date may
		// be null.
		String createTableSQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ "  ("
				+ " cur_phase_id SMALLINT NOT NULL, "
				+ " cur_phase_txt VARCHAR(100) NOT NULL, "
				+ "next_phase_id SMALLINT, "
				+ "kino_spk_all_phase INTEGER NOT NULL DEFAULT 0, "
				+ " accomp_question VARCHAR(100),"
				+ "last_update_date DATE,  CONSTRAINT sqlite_autoindex_PHASE_MASTER_1 PRIMARY KEY (cur_phase_id))";
		// Throws an SQLException if the statement fails.
		database.execSQL(createTableSQL);
	}

	public int getCur_phase_id() {
		return cur_phase_id;
	}

	public void setCur_phase_id(int cur_phase_id) {
		this.cur_phase_id = cur_phase_id;
	}

	public String getCur_phase_txt() {
		return cur_phase_txt;
	}

	public void setCur_phase_txt(String cur_phase_txt) {
		this.cur_phase_txt = cur_phase_txt;
	}

	public int getNext_phase_id() {
		return next_phase_id;
	}

	public void setNext_phase_id(int next_phase_id) {
		this.next_phase_id = next_phase_id;
	}

	public String getKino_spk_all_phase() {
		return kino_spk_all_phase;
	}

	public void setKino_spk_all_phase(String kino_spk_all_phase) {
		this.kino_spk_all_phase = kino_spk_all_phase;
	}

	public String getAccomp_question() {
		return accomp_question;
	}

	public void setAccomp_question(String accomp_question) {
		this.accomp_question = accomp_question;
	}

	public Date getLast_update_date() {
		return last_update_date;
	}

	public void setLast_update_date(Date last_update_date) {
		this.last_update_date = last_update_date;
	}

	@Override
	public String toString() {
		// Prints all six mapped fields in schema order.
		return "PhaseMasterEntity [cur_phase_id=" + cur_phase_id
				+ ", cur_phase_txt=" + cur_phase_txt + ", next_phase_id="
				+ next_phase_id + ", kino_spk_all_phase=" + kino_spk_all_phase
				+ ", accomp_question=" + accomp_question + ", last_update_date="
				+ last_update_date + "]";
	}

}
