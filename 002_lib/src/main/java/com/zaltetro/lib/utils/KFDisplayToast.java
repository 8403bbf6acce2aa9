/*
 * A Runnable that shows a long toast, so it can be posted to a thread with a looper, such as the
 * main thread. The text is the optional app name followed by ': ', then the optional title and a
 * line break, then the message.
 */
package com.zaltetro.lib.utils;

import android.content.Context;
import android.widget.Toast;

import com.zaltetro.lib.ui.widgets.KFResUtil;

public class KFDisplayToast implements Runnable {
	private String msg;
	private String title;
	private Context context;
	private boolean bShowAppName;

	public KFDisplayToast(String msg, String title, Context context, boolean bShowAppName) {
		this.msg = msg;
		this.title = title;
		this.context = context;
		this.bShowAppName = bShowAppName;
	}

	@Override
	public void run() {
		StringBuilder text = new StringBuilder();
		if (bShowAppName) {
			text.append(context.getString(KFResUtil.getResofR(context).getString("app_name"))).append(": ");
		}
		if (title != null) {
			text.append(title).append("\n");
		}
		// For example, with the app name shown, title 'T' and msg 'M', the toast reads
		// '<app_name>: T', then 'M' on the next line.
		Toast.makeText(context, text.append(msg).toString(), Toast.LENGTH_LONG).show();
	}
}
