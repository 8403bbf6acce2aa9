/*
 * Rebuilds QuestionItem objects from a parcel; the robot IQ classes reach it through
 * QuestionItem.CREATOR when they call readTypedList.
 */
package com.zaltetro.lib.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

class QuestionItemCreator implements Parcelable.Creator
{

	@Override
	public QuestionItem createFromParcel(Parcel source) {
		return new QuestionItem(source);
	}

	@Override
	public QuestionItem[] newArray(int size) {
		return new QuestionItem[size];
	}

}
