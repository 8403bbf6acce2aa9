/*
 * Owns the app's SQLite database and builds its schema, with getInstance handing out one shared
 * helper. onCreate calls each table owner's static createTable and runs DailyDao's DDL strings,
 * while onUpgrade only re-runs the three assessment DDL strings. getDbUtils wraps the same
 * database file in an xUtils DbUtils. getUpdateTabletList reports a last-update date per table as
 * one delimited string.
 */
package com.example.lovetearcher.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.example.lovetearcher.model.MissionOptionEntity;
import com.example.lovetearcher.model.MissionTitleEntity;
import com.example.lovetearcher.model.PhaseMasterEntity;
import com.example.lovetearcher.model.PlanCataMasterEntity;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class LoveMasterDBHelper extends SQLiteOpenHelper {
    private static final String TAG = LoveMasterDBHelper.class.getSimpleName();

    public static final String DB_NAME = "datemaster.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * version.
     */
    private static final int VERSION = 10;

    private static LoveMasterDBHelper mInstance = null;

    private Context mContext;

    private DbUtils mDbUtils;

    /**
     * Lazily creates the shared helper from the application context, so the long-lived instance
     * does not keep an Activity alive.
     */
    public static LoveMasterDBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoveMasterDBHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    private LoveMasterDBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        mContext = context.getApplicationContext();
        Log.i(TAG, "[LoveMasterDBHelper construct]");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "[onCreate]");
        ProfileDao.createTable(db);
        PlanMasterDao.createTable(db);
        PhaseMasterEntity.createTable(db);
        AdviseDao.createTable(db);
        MottoDao.createTable(db);
        MissionTitleEntity.createTable(db);
        MbtiDao.createTable(db);
        PlanCataMasterEntity.createTable(db);
        MissionOptionEntity.createTable(db);

        db.execSQL(DailyDao.RELATION_ASSESSMENT_CREATOR);
        db.execSQL(DailyDao.RELATION_ASSESSMENT_OPTION_CREATOR);
        db.execSQL(DailyDao.RELATION_ASSESSMENT_REPORT_CREATOR);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper passes the VERSION given to super as newVersion, so this runs on every
        // upgrade. IF NOT EXISTS adds only missing assessment tables and keeps existing rows; no
        // other table is changed.
        if (newVersion == VERSION) {
            db.execSQL(DailyDao.RELATION_ASSESSMENT_CREATOR);
            db.execSQL(DailyDao.RELATION_ASSESSMENT_OPTION_CREATOR);
            db.execSQL(DailyDao.RELATION_ASSESSMENT_REPORT_CREATOR);
        }
        Log.i(TAG, "[onUpgrade]");

    }

    /**
     * Built on the first call and reused afterwards. It points at the same database file, and its
     * empty upgrade listener means a DbUtils-side version change alters nothing.
     */
    public DbUtils getDbUtils() {
        if (mDbUtils == null) {
            DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(mContext);
            daoConfig.setDbName(LoveMasterDBHelper.DB_NAME);
            daoConfig.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {

                @Override
                public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
                }
            });
            mDbUtils = DbUtils.create(daoConfig);
        }
        return mDbUtils;
    }

    /**
     * Produces TABLE@date entries joined by '||', e.g. 'PROFILE@d1||MBTI_MASTER@d2||...', with no
     * separator after the last of the ten tables. Each table is queried directly, so every listed
     * table must exist and have a last_update_date column.
     */
    public String getUpdateTabletList() {
        List<String> tableList = new ArrayList<String>();
        tableList.add("PROFILE");
        tableList.add("MBTI_MASTER");
        tableList.add("PHASE_MASTER");
        tableList.add("MISSION_OPTION");
        tableList.add("PLAN_CATA_MASTER");
        tableList.add("PLAN_MASTER");
        tableList.add("MISSION_TITLE");
        tableList.add(DailyDao.RELATION_ASSESSMENT_TABLE_NAME);
        tableList.add(DailyDao.RELATION_ASSESSMENT_OPTION_TABLE_NAME);
        tableList.add(DailyDao.RELATION_ASSESSMENT_RPT_TABLE_NAME);
        StringBuilder tableBuilder = new StringBuilder();
        for(int i=0;i<tableList.size();i++){
            String temp = tableList.get(i);
            tableBuilder.append(temp).append("@");
            String lastUpdateTime = getLastUpdateTime(temp);
            tableBuilder.append(lastUpdateTime);
            if(i!=tableList.size()-1){
                tableBuilder.append("||");
            }
        }


        return tableBuilder.toString();
    }

    /**
     * Takes last_update_date from the first row the query returns. An empty table, a null or empty
     * value, or an exception while reading the row gives the fixed default date instead.
     */
    private String getLastUpdateTime(String tableName) {
        String SQL = "SELECT last_update_date FROM " + tableName;
        Cursor res = getReadableDatabase().rawQuery(SQL, null);
        String lastUpdate = null;

        try {
            if (res != null) {
                if (res.moveToFirst()) {
                    lastUpdate = res.getString(0);
                    Log.i(TAG, " tableName->"+tableName+" lastUpdate->"+lastUpdate);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (res != null) {
                res.close();
            }
        }
        if (TextUtils.isEmpty(lastUpdate)) {
            lastUpdate = "2000-11-11";
        }
        return lastUpdate;
    }

    /**
     * Deletes every row but keeps the table, using the caller's db. A failure is only logged, so
     * the caller cannot tell whether rows were removed.
     */
    public void clearTable(SQLiteDatabase db, String tbName) {
        String SQL_DELETE_TABLE = " DELETE FROM " + tbName;
        try {
            db.execSQL(SQL_DELETE_TABLE);
            Log.i(TAG, " clear tablet->" + tbName + " data sucessed");
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "delete table->" + tbName + " error->" + Log.getStackTraceString(e));
        }
    }
}
