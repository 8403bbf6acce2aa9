/*
 * Rebuilds RobotQueryAnswer objects, including their question lists, from a parcel, and makes
 * typed arrays for Parcelable unpacking.
 */
package com.zaltetro.lib.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

class RobotQueryAnswerCreator implements Parcelable.Creator
{

	@Override
	public RobotQueryAnswer createFromParcel(Parcel source) {
		return new RobotQueryAnswer(source);
	}

	@Override
	public RobotQueryAnswer[] newArray(int size) {
		return new RobotQueryAnswer[size];
	}

}
