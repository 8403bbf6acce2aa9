/*
 * Holds one suggested question, an id and its text, and parcels both so lists of them can travel
 * inside the robot IQ objects.
 */
package com.zaltetro.lib.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionItem implements Parcelable{

	private String qid;
	private String question;
	public String getQid() {
		return qid;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	
	/**
	 * Reads in the same order writeToParcel writes, id first and then question text; changing one
	 * order without the other swaps the two fields.
	 */
	QuestionItem(Parcel in)
	{
		this.qid = in.readString();
		this.question = in.readString();
	}
	public static final Parcelable.Creator CREATOR = new QuestionItemCreator();
	
	public QuestionItem(){
		
	}
	
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(qid);
		dest.writeString(question);
	}

}
