/*
 * One answer option: an index exposed through getNum/setNum, the option text and its weight.
 * DailyOptionAdapter shows the index as a letter and returns the weight from getItem.
 */
package com.example.lovetearcher.model;

/**
 * 选项
 * 
 */
public class DailyQuestionOptionEntity {

	private int mIndex;

	private String mQuestion;

	private int mWeight;
	
	public int getNum() {
		return mIndex;
	}

	public void setNum(int mNum) {
		this.mIndex = mNum;
	}

	public String getQuestion() {
		return mQuestion;
	}

	public void setmQuestion(String mQuestion) {
		this.mQuestion = mQuestion;
	}

	public int getWeight() {
		return mWeight;
	}

	public void setmWeight(int mWeight) {
		this.mWeight = mWeight;
	}

	
}
