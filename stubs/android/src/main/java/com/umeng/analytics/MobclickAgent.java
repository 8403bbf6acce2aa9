package com.umeng.analytics;

import android.content.Context;

/** Plain stand-in for umeng's analytics, which is not rebuilt here: it records nothing. */
public class MobclickAgent {
	public static void onResume(Context context) {
	}
}
