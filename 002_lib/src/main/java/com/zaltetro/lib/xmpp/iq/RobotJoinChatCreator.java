/*
 * Rebuilds RobotJoinChat objects, with their question lists, from a parcel, and makes typed arrays
 * for Parcelable unpacking.
 */
package com.zaltetro.lib.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

class RobotJoinChatCreator implements Parcelable.Creator
{

	public RobotJoinChat createFromParcel(Parcel source) {
		return new RobotJoinChat(source);
	}

	public RobotJoinChat[] newArray(int size) {
		return new RobotJoinChat[size];
	}

}
