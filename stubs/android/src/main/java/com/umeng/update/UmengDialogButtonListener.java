package com.umeng.update;

/** Plain stand-in for umeng's update dialog listener (see UmengUpdateAgent). */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
