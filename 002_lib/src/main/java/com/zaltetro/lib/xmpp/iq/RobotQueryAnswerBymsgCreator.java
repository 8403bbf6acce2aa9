/*
 * Rebuilds RobotQueryAnswerBymsg objects from a parcel through its public Parcel constructor, and
 * makes typed arrays for Parcelable unpacking.
 */
package com.zaltetro.lib.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

class RobotQueryAnswerBymsgCreator implements Parcelable.Creator
{

	@Override
	public RobotQueryAnswerBymsg createFromParcel(Parcel source) {
		return new RobotQueryAnswerBymsg(source);
	}

	@Override
	public RobotQueryAnswerBymsg[] newArray(int size) {
		return new RobotQueryAnswerBymsg[size];
	}

}
