/*
 * Writes quiz answers into MISSION_TITLE and derives the profile's phase from the STAGE answers.
 * updateAnswer stores an option's letter as the answer to its question. updatePhaseId then takes
 * the highest phase_indic among answered STAGE missions whose answer is not 'B' and writes it to
 * every PROFILE row, falling back to 11 when no mission qualifies.
 */
package com.example.lovetearcher.dao;

import android.content.Context;
import android.database.Cursor;

import com.example.lovetearcher.model.OptionEntity;

public class QuestionDao extends BaseDao {

	public QuestionDao(Context context) {
		super(context);
	}

	/**
	 * Sets the answer of the mission matching the option's question id to the option's letter.
	 * Answering the same question again overwrites the earlier answer.
	 */
	public void updateAnswer(OptionEntity entity) {
		String sql = "UPDATE " + "MISSION_TITLE" + " SET "
				+ "answer" + "='" + entity.getOption()
				+ "' WHERE " + "mission_id" + "='"
				+ entity.getQuestionId() + "'";
		debugSql(sql);
		execSQL(sql);
	}
	

	public void updatePhaseId()
	{
			// Given answered STAGE rows with phase_indic 12 (answer A) and 14 (answer B), the B
			// row is excluded, so the result is 12.
			final String SQL_GET_LOVEPHASE = "SELECT " + "phase_indic"
			+ " FROM " + "mission_title"
			+ " WHERE " + "mission_cata" + "=" + "'" + "STAGE'"
			+ " AND " +  "answer" + " IS NOT NULL"
			+" AND " +  "answer" + " <> 'B'"
			+ " ORDER BY " + "phase_indic" + " DESC"
			+	" LIMIT 1";	
			
			final String SQL_UPDATE_PROFILE_LOVEPHASE = "UPDATE " + "profile"
				+ " SET " + "phase_id" + "=?";			
			
			Cursor cursor = rawQuery( SQL_GET_LOVEPHASE );
			try {
				if (cursor != null) {
					if(cursor.moveToFirst()){
						int phase_indic = cursor.getInt(0);
						String[]args_phase = new String[]{phase_indic +""};
						execSQL(SQL_UPDATE_PROFILE_LOVEPHASE, args_phase);
					}else{
						// No answered STAGE mission other than B exists, so the profile falls back
						// to phase 11.
						String[]args_phase = new String[]{11 +""};
						execSQL(SQL_UPDATE_PROFILE_LOVEPHASE, args_phase);
					}
				}else{
					String[]args_phase = new String[]{11 +""};
					execSQL(SQL_UPDATE_PROFILE_LOVEPHASE, args_phase);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if(null != cursor){
					cursor.close();
				}
			}
	}
	
	
}
