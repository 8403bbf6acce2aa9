/*
 * Maps rows of the PLAN_CATA_MASTER table keyed by plan_id, and builds that table with raw SQL in
 * createTable. It declares no getters or setters.
 */
package com.example.lovetearcher.model;

import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = PlanCataMasterEntity.TABLE_NAME)
public class PlanCataMasterEntity {

	public static final String TABLE_NAME = "PLAN_CATA_MASTER";

	public static class Column {
		public static final String PLAN_TXT = "plan_txt";
		/**
		 * Names a column that createTable's SQL does not declare.
		 */
		public static final String SELECTED_STATUS = "selected_status";
	}

	@NoAutoIncrement @Id
	private int plan_id;
	private String plan_cata;
	private String plan_txt;
	private String icon_url;
	private Date last_update_date;

	public static void createTable(SQLiteDatabase database) {
		// plan_id, plan_cata and plan_txt are required, while icon_url and last_update_date may be
		// null.
		String createTableSQL = "CREATE TABLE IF NOT EXISTS "
				+ PlanCataMasterEntity.TABLE_NAME
				+ "  ("
				+ "plan_id SMALLINT NOT NULL PRIMARY KEY,"
				+ "plan_cata VARCHAR(10) NOT NULL, "
				+ "plan_txt VARCHAR(50) NOT NULL,"
				+ "icon_url VARCHAR(50)," + "last_update_date DATE)";
		database.execSQL(createTableSQL);
	}
}
