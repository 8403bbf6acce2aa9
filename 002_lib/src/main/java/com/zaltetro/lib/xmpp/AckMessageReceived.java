/*
 * Builds a SET IQ that tells a workgroup a message from a named agent has arrived. It is sent from
 * the current user's account to the workgroup's address. XmppAccountManager.ackMessageReceived
 * creates and sends it.
 */
package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.utils.KFTools;
import org.jivesoftware.smack.packet.IQ;

/**
 * 向工作组确认已收到坐席发送的消息
 */
class AckMessageReceived extends IQ {
	
	private String agentName;
	private String messagePacketId;

	public AckMessageReceived(String workGroupName, String agentName, String messagePacketId) {
		super();
		this.agentName = agentName;
		this.messagePacketId = messagePacketId;
		
		// The sender comes from the static settings, which only the XmppAccountManager constructor
		// assigns; building this packet before getInstance has run would dereference null.
		String fromAccount = XmppAccountManager.settings.getUsername() + KFTools.APP_AT_DOMAIN;
		String toAccount = workGroupName + KFTools.APP_AT_WORKGROUP_DOMAIN;
		this.setFrom(fromAccount);
		this.setTo(toAccount);
		this.setType(IQ.Type.SET);
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();		
		buf.append("<message-ack-agent xmlns=\"" + KFTools.ZALTETRO_WORKGROUP_NAMESPACE + "\"");
		// Both attributes go through escapeXml, so quotes or ampersands in an id cannot break the
		// element.
		buf.append(" agentname = \"" + XmppAccountManager.escapeXml(this.agentName) + "\"");
		buf.append(" msgpacketid = \"" + XmppAccountManager.escapeXml(this.messagePacketId) + "\"");
		buf.append(" />");
		return buf.toString();
	}
}
