/*
 * Rebuilds MsgPreKnow objects from a parcel through its package-private constructor, and makes
 * typed arrays for Parcelable unpacking.
 */
package com.zaltetro.lib.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

class MsgPreKnowCreator implements Parcelable.Creator
{

	@Override
	public MsgPreKnow createFromParcel(Parcel source) {
		return new MsgPreKnow(source);
	}

	@Override
	public MsgPreKnow[] newArray(int size) {
		return new MsgPreKnow[size];
	}

}
