/*
 * Builds a SET IQ that tells a workgroup the user is leaving the current chat session.
 * XmppAccountManager.leaveChatSession sends it; its fields and addressing match CloseChatSession,
 * and only the leave-chat-session element differs.
 */
package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.utils.KFTools;
import org.jivesoftware.smack.packet.IQ;

class ExitChatSession extends IQ {
	
	private String subject;
	private String thread;

	public ExitChatSession(String workGroupName, String subject, String thread) {
		super();
		this.subject = subject;
		this.thread = thread;
		
		// 发送离开聊天会话消息时，以PacketID携带聊天会话ID
		String fromAccount = XmppAccountManager.settings.getUsername() + KFTools.APP_AT_DOMAIN;
		// Because the packet id is the session id stored for this workgroup, the server can tell
		// which session is being left without a separate attribute.
		String packetId = XmppAccountManager.settings.getChatSessionId(workGroupName);
		this.setPacketID(packetId);
		this.setFrom(fromAccount);
		
		String toAccount = workGroupName + KFTools.APP_AT_WORKGROUP_DOMAIN;
		this.setTo(toAccount);
		this.setType(IQ.Type.SET);
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();		
		buf.append("<leave-chat-session xmlns=\"" + KFTools.ZALTETRO_WORKGROUP_NAMESPACE + "\"");
		// Both values are escaped into attributes, so a thread or subject containing quotes still
		// yields well-formed XML.
		buf.append(" subject = \"" + XmppAccountManager.escapeXml(this.subject) + "\"");
		buf.append(" thread=\"" + XmppAccountManager.escapeXml(this.thread) + "\"");
		buf.append(" />");
		return buf.toString();
	}
}
