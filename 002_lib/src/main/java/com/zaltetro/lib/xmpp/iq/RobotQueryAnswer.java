/*
 * Holds a robot's answer to a chosen question: the workgroup, the id of the question answered, the
 * answer text and further suggested QuestionItem entries. RobotQueryAnswerProvider fills it from
 * XML, and it can be parcelled to move between components.
 */
package com.zaltetro.lib.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltetro.lib.utils.KFLog;
import org.jivesoftware.smack.packet.IQ;

import java.util.ArrayList;

public class RobotQueryAnswer extends IQ implements Parcelable{

	private String workgroupName;
	private String questionId;
	private String answerText;
	private ArrayList items;
	
	public static final Parcelable.Creator CREATOR = new RobotQueryAnswerCreator();

	/**
	 * Fields are read in the exact order writeToParcel writes them (workgroup, question id, answer
	 * text, then the typed list); a mismatch would put values into the wrong fields.
	 */
	public RobotQueryAnswer(Parcel in)
	{
		this.workgroupName = in.readString();
		this.questionId = in.readString();
		this.answerText = in.readString();
		this.items = new ArrayList();
		in.readTypedList(this.items, QuestionItem.CREATOR);
	}
	
	/**
	 * Starts with an empty list so toString and writeToParcel work before setItems is called.
	 */
	public RobotQueryAnswer() {
		items = new ArrayList();
	}
	
	public String getWorkgroupname() {
		return workgroupName;
	}
	public void setWorkgroupname(String workgroupname) {
		this.workgroupName = workgroupname;
	}	
	
	public String getQuestionid() {
		return questionId;
	}
	public void setQuestionid(String id) {
		this.questionId =id;
	}
	
	public String getAnswertext() {
		return answerText;
	}
	
	public void setAnswertext(String answertext) {
		this.answerText = answertext;
	}
	
	public ArrayList getItems() {
		return items;
	}
	public void setItems(ArrayList items) {
		this.items = items;
	}	
	
	@Override
	public String toString() {
		String content = "";
		for (int i = 0; i < items.size(); i++) {
			QuestionItem dq = (QuestionItem) items.get(i);
			content = content+ "id" + dq.getQid() + " question:"+dq.getQuestion();
		}
	    // No space comes before questionid, so workgroup w and question 7 give
	    // workgroupname:wquestionid:7, and the string is also logged on each call.
	    String str = "workgroupname:"+workgroupName+"questionid:"+questionId + " answertext:" + answerText + " items:" + content;
	    KFLog.d(str);
	    return str;
	}
	
	@Override
	public String getChildElementXML() {
		
		return null;
	}
	
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.workgroupName);
		dest.writeString(this.questionId);
		dest.writeString(this.answerText);
		dest.writeTypedList(this.items);
	}
}
