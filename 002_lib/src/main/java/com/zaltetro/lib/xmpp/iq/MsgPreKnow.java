/*
 * Holds the agent JID from a server IQ notification and lets it travel between Android components
 * as a Parcelable. Only that one string is written and read, so IQ fields such as the sender are
 * not kept across a parcel.
 */
package com.zaltetro.lib.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.IQ;

public class MsgPreKnow extends IQ implements Parcelable {
	
	private String agentJid;

	public MsgPreKnow() {
	}
	
	public static final Parcelable.Creator CREATOR = new MsgPreKnowCreator();

	MsgPreKnow(Parcel in)
	{
		this.agentJid = in.readString();
	}
	
	public String getM_agentjid() {
		return agentJid;
	}
	
	public void setM_agentjid(String agentjid) {
		this.agentJid = agentjid;
	}
	
	@Override
	public String toString() {
	    return agentJid;
	}
	
	public int describeContents() {
		return 0;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(agentJid);
	}

}
