package com.umeng.update;

/** Plain stand-in for umeng's update listener (see UmengUpdateAgent). */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
