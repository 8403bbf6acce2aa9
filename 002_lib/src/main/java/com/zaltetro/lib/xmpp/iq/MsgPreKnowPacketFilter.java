/*
 * Passes only MsgPreKnow packets and logs each check, so a listener paired with it can cast every
 * packet it receives to MsgPreKnow.
 */
package com.zaltetro.lib.xmpp.iq;

import com.zaltetro.lib.utils.KFLog;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class MsgPreKnowPacketFilter implements PacketFilter {
	public MsgPreKnowPacketFilter() {
	}
	
	public boolean accept(Packet packet) {
		KFLog.d("msgpreknow filter");
		return packet instanceof MsgPreKnow;//可以自定义，只过滤一些固定格式packet
	}
}
