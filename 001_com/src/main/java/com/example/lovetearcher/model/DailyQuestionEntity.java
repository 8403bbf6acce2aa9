/*
 * Holds one daily test question: its title, its options in the order added, and a phase id that
 * can only be written.
 */
package com.example.lovetearcher.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日测试问题Entity
 */
public class DailyQuestionEntity {
	
	private String mQuestionTitle;
	
	private List<DailyQuestionOptionEntity> mDailyQuestionOptionEntities;
	
	private int phaseId;
	
	public void setPhaseId(int phaseId) {
		this.phaseId = phaseId;
	}
	
	public String getmQuestionTitle() {
		return mQuestionTitle;
	}
	
	public void setmQuestionTitle(String mQuestionTitle) {
		this.mQuestionTitle = mQuestionTitle;
	}
	/**
	 * Null until the first addOption call.
	 */
	public List<DailyQuestionOptionEntity> getmDailyQuestionOptionEntities() {
		return mDailyQuestionOptionEntities;
	}
	/**
	 * Creates the list on first use, so options accumulate in insertion order.
	 */
	public void addOption(DailyQuestionOptionEntity dailyQuestionOptionEntity){
		if (mDailyQuestionOptionEntities==null) {
			mDailyQuestionOptionEntities = new ArrayList<DailyQuestionOptionEntity>();
		}
		mDailyQuestionOptionEntities.add(dailyQuestionOptionEntity);
	}
}
