/*
 * Reads daily relationship-assessment questions and turns a score into report text, both scoped to
 * the phase id that ProfileDao reports. The three CREATE TABLE strings are public so the database
 * helper can run them when it builds the schema. Questions come from one inner join of questions
 * and options. That join is folded into one entity per question, with its options attached in row
 * order. getReport picks the low, middle or high text for a score and, on a high score, asks
 * ProfileDao to advance the phase.
 */
package com.example.lovetearcher.dao;

import android.content.Context;
import android.database.Cursor;

import com.example.lovetearcher.model.DailyQuestionEntity;
import com.example.lovetearcher.model.DailyQuestionOptionEntity;

import java.util.ArrayList;
import java.util.List;

public class DailyDao extends BaseDao {

    public static final String RELATION_ASSESSMENT_TABLE_NAME = "RELATION_ASSESSMENT";
    public static final String RELATION_ASSESSMENT_OPTION_TABLE_NAME = "RELATION_ASSESSMENT_OPTION";
    public static final String RELATION_ASSESSMENT_RPT_TABLE_NAME = "RELATION_ASSESSMENT_RPT";
    public static final String PLAN_CATA_SELECTED_STATUS_TALBE_NAME = "PLAN_CATA_SELECTED_STATUS";
    public static final String RELATION_ASSESSMENT_CREATOR = "CREATE TABLE IF NOT EXISTS "
            +RELATION_ASSESSMENT_TABLE_NAME+
            " (  assessment_id   SMALLINT(11) PRIMARY KEY NOT NULL DEFAULT  '0',  " +
            "phase_id smallint(6) NOT NULL DEFAULT '0',  assessment_question varchar(255) , " +
            "  last_update_date DATE);";
    public static final String RELATION_ASSESSMENT_OPTION_CREATOR = "CREATE TABLE IF NOT EXISTS "
            +RELATION_ASSESSMENT_OPTION_TABLE_NAME+
            " (  assessment_id int(11) NOT NULL DEFAULT 0,  option_num smallint(6) NOT NULL DEFAULT 0," +
            "  option_txt varchar(255) NOT NULL DEFAULT '',  weight smallint(6) NOT NULL DEFAULT 0," +
            " last_update_date DATE,  PRIMARY KEY (assessment_id,option_num));";
    public static final String RELATION_ASSESSMENT_REPORT_CREATOR = "CREATE TABLE IF NOT EXISTS "
            + RELATION_ASSESSMENT_RPT_TABLE_NAME+
            " (  phase_id smallint(6) NOT NULL DEFAULT '0',  criteria_low smallint(6) NOT NULL " +
            "DEFAULT '0',  criteria_high smallint(6) NOT NULL DEFAULT '0',  rpt_txt_low text " +
            "NOT NULL,  rpt_txt_mid text NOT NULL,  rpt_txt_high text NOT NULL, last_update_date DATE," +
            "  PRIMARY KEY(phase_id));";
    /**
     * Built as an instance field initializer, so it runs after the superclass constructor and
     * fixes the phase id when this DailyDao is created; a later phase change is only seen by a new
     * DailyDao.
     */
    final String QUERY_QUESTION_SQL =
            "select a.assessment_id,a.phase_id, a.assessment_question,b.option_num,b.option_txt," +
                    "b.weight from "+RELATION_ASSESSMENT_TABLE_NAME+" a inner join "+
                    RELATION_ASSESSMENT_OPTION_TABLE_NAME+" b on a.assessment_id=b.assessment_id where a.phase_id="
            + new ProfileDao(mContext).getPhaseID();

    public DailyDao(Context context) {
        super(context);
    }

    /**
     * Get daily question entity
     */
    public List<DailyQuestionEntity> getDailyQuestionEntities() {
        List<DailyQuestionEntity> list = new ArrayList<DailyQuestionEntity>();
        DailyQuestionEntity entity = null;
        Cursor result = mDB.getReadableDatabase().rawQuery(QUERY_QUESTION_SQL, null);

        if (result != null) {

            // Holds the id of the question currently being filled; starting at -1 makes the first
            // row open a new entity.
            int assessment_id = -1;
            int phaseId = -1;
            while (result.moveToNext()) {
                int assessmentID = result.getInt(result.getColumnIndex("assessment_id"));
                // Rows are grouped by consecutive assessment_id: a changed id starts a new entity,
                // and a repeated id adds another option to the current one. For ids 7, 7, 8 the
                // list gets two entities, holding two options and one option.
                if (assessment_id != assessmentID) {
                    assessment_id = assessmentID;
                    entity = new DailyQuestionEntity();
                    String assessment_question = result.getString(result.getColumnIndex("assessment_question"));
                    phaseId = result.getInt(result.getColumnIndex("phase_id"));
                    entity.setPhaseId(phaseId);
                    entity.setmQuestionTitle(assessment_question);
                    DailyQuestionOptionEntity oEntity = builddailyQuestionEntity(result);
                    entity.addOption(oEntity);
                    list.add(entity);
                } else {
                    DailyQuestionOptionEntity oEntity = builddailyQuestionEntity(result);
                    entity.addOption(oEntity);
                }
            }
            result.close();
        }

        return list;
    }

    /**
     * Maps the cursor's current row to one option (number, text, weight) without moving the
     * cursor.
     */
    private DailyQuestionOptionEntity builddailyQuestionEntity(Cursor result) {
        int option_num = result.getInt(result.getColumnIndex("option_num"));
        String option_txt = result.getString(result.getColumnIndex("option_txt"));
        int weight = result.getInt(result.getColumnIndex("weight"));
        DailyQuestionOptionEntity oEntity = new DailyQuestionOptionEntity();
        oEntity.setNum(option_num);
        oEntity.setmQuestion(option_txt);
        oEntity.setmWeight(weight);
        return oEntity;
    }

    /**
     * Chooses report text for a summed weight against the current phase's thresholds. With
     * criteria_low 10 and criteria_high 20, a weight of 8 gives rpt_txt_low, 15 gives rpt_txt_mid
     * and 20 gives rpt_txt_high. Returns null when the phase has no report row.
     */
    public String getReport(int weight) {
        ProfileDao pDao = new ProfileDao(mContext);
        String SQL = "SELECT * FROM " + RELATION_ASSESSMENT_RPT_TABLE_NAME + " WHERE phase_id='"
                + pDao.getPhaseID() + "'";
        Cursor result = query(SQL);
        String report = null;

        if (result != null && result.moveToFirst()) {
            int ceriteria_low = result.getInt(result.getColumnIndex("criteria_low"));
            int criteria_high = result.getInt(result.getColumnIndex("criteria_high"));

            // The low test runs first, so a weight that meets both thresholds gets the low text.
            if (weight <= ceriteria_low) {
                report = result.getString(result.getColumnIndex("rpt_txt_low"));
            } else if (weight >= criteria_high) {
                report = result.getString(result.getColumnIndex("rpt_txt_high"));
                // Only a high score advances the profile's phase; getReport reads the phase again
                // on every call.
                pDao.updatePhaseId();
            } else {
                report = result.getString(result.getColumnIndex("rpt_txt_mid"));
            }
        }
        // Closed outside the branch above so a cursor with no rows is released too.
        if (result != null) {
            result.close();
        }
        return report;
    }

}
