/*
 * Runs on the looper it is given and passes each queued message to KFMainService.handleCommand,
 * with the Intent taken from obj and the int from arg1.
 */
package com.zaltetro.lib.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs KFMainService's commands on its service thread.
 */
class ServiceHandler extends Handler {
	private KFMainService service;

	ServiceHandler(KFMainService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		service.handleCommand((Intent) msg.obj, msg.arg1);
	}
}
