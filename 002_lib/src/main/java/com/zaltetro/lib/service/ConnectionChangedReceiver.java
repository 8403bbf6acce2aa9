/*
 * Listens for the connection-status broadcasts that carry new_state and sends available presence
 * on reaching 3.
 */
package com.zaltetro.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.xmpp.XmppWorkgroup;

/**
 * KFMainService's receiver of connection changes: once connected, the user shows as available.
 */
class ConnectionChangedReceiver extends BroadcastReceiver {
	private KFMainService service;

	ConnectionChangedReceiver(KFMainService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without new_state counts as 1 and is ignored.
		if (intent.getIntExtra("new_state", 1) == 3) {
			XmppWorkgroup.getInstance(service).presenceAvailable();
		}
	}
}
