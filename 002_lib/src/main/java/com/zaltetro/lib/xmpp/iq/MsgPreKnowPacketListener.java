/*
 * Turns each incoming MsgPreKnow packet into a broadcast Intent, with the packet as a Parcelable
 * extra, using the Context given at construction.
 */
package com.zaltetro.lib.xmpp.iq;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.utils.KFLog;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public class MsgPreKnowPacketListener implements PacketListener {
	
	private Context context;

	public MsgPreKnowPacketListener(Context ctx) {
		context = ctx;
	}

	@Override
	public void processPacket(Packet packet) {
		KFLog.d("msgpreknow listener");//接收服务器通知，组装后广播出来
		// The cast needs a filter that passes only MsgPreKnow, such as MsgPreKnowPacketFilter.
		MsgPreKnow msgpreknow = (MsgPreKnow)packet;
		Intent intent = new Intent("com.zaltetro.lib.action.MSG_PRE_KNOW");
		intent.putExtra("msgpreknow", msgpreknow);
		context.sendBroadcast(intent);
	}
}
