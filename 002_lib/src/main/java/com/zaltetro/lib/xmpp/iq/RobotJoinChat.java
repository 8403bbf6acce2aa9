/*
 * Holds a robot's greeting when a chat starts: workgroup name, welcome text and a list of
 * suggested QuestionItem entries, filled by RobotJoinChatProvider. It can be parcelled to pass
 * between components, and the parcel keeps only these three fields.
 */
package com.zaltetro.lib.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltetro.lib.utils.KFLog;
import org.jivesoftware.smack.packet.IQ;

import java.util.ArrayList;

public class RobotJoinChat extends IQ implements Parcelable{

	private String workgroupName;
	private String welcomeText;
	/**
	 * Raw list whose elements must be QuestionItem, because toString casts each one and
	 * writeTypedList writes them as Parcelables.
	 */
	private ArrayList items;
	
	public RobotJoinChat() {
		items = new ArrayList();
	}
	
	public static final Parcelable.Creator CREATOR = new RobotJoinChatCreator();

	RobotJoinChat(Parcel in)
	{
		this.workgroupName = in.readString();
		this.welcomeText = in.readString();
		// A fresh list is needed because readTypedList fills the list it is given, and these reads
		// must follow writeToParcel's order.
		this.items = new ArrayList();
		in.readTypedList(this.items, QuestionItem.CREATOR);
	}
	
	public String getWorkgroupname() {
		return workgroupName;
	}

	public void setWorkgroupname(String workgroupname) {
		this.workgroupName = workgroupname;
	}

	public String getWelcometext() {
		return welcomeText;
	}

	public void setWelcometext(String welcometext) {
		this.welcomeText = welcometext;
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
			// Items are joined with no separator: qids 1 and 2 with texts a and b give id1
			// question:aid2 question:b.
			content = content+ "id" + dq.getQid() + " question:"+dq.getQuestion();
		}
	    String str = "workgroupname:"+workgroupName + " welcometext:" + welcomeText + " items:" + content;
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
		dest.writeString(this.welcomeText);
		dest.writeTypedList(this.items);
	}

}
