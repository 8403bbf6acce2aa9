/*
 * Holds a robot's answer to a free-text message: workgroup name, answer text and a list of
 * suggested QuestionItem entries. Unlike RobotQueryAnswer it carries no question id.
 * RobotQueryAnswerBymsgProvider fills it, and the class can be parcelled.
 */
package com.zaltetro.lib.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltetro.lib.utils.KFLog;
import org.jivesoftware.smack.packet.IQ;

import java.util.ArrayList;

public class RobotQueryAnswerBymsg extends IQ implements Parcelable{

	private String workgroupName;
	private String answerText;
	private ArrayList items;
	
	public static final Parcelable.Creator CREATOR = new RobotQueryAnswerBymsgCreator();

	/**
	 * Reads workgroup, then answer text, then the typed list, the same order writeToParcel uses;
	 * the list is created here because readTypedList fills the list it is passed.
	 */
	public RobotQueryAnswerBymsg(Parcel in)
	{
		this.workgroupName = in.readString();
		this.answerText = in.readString();
		this.items = new ArrayList();
		in.readTypedList(this.items, QuestionItem.CREATOR);
	}

	public RobotQueryAnswerBymsg() {
		// An empty list lets toString and writeToParcel run before any items are set.
		items = new ArrayList();
	}
	
	public String getWorkgroupname() {
		return workgroupName;
	}
	public void setWorkgroupname(String workgroupname) {
		this.workgroupName = workgroupname;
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
	    // The built string is also logged, so each toString call writes one debug line.
	    String str = "workgroupname:"+workgroupName+" answertext:" + answerText + " items:" + content;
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
		dest.writeString(this.answerText);
		dest.writeTypedList(this.items);
	}
}
