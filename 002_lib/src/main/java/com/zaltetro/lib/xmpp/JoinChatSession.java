/*
 * Builds a SET IQ that asks a workgroup to start a chat session on a subject. It is sent from the
 * current user's account to the workgroup's address, and XmppAccountManager.joinChatSession sends
 * it.
 */
package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.utils.KFTools;
import org.jivesoftware.smack.packet.IQ;

class JoinChatSession extends IQ {
	
	private String subject;

	public JoinChatSession(String workGroupName, String subject) {
		super();
		this.subject = subject;
		
		// The workgroup address is formed by appending the workgroup domain suffix to the bare
		// name the caller passes.
		String fromAccount = XmppAccountManager.settings.getUsername() + KFTools.APP_AT_DOMAIN;
		String toAccount = workGroupName + KFTools.APP_AT_WORKGROUP_DOMAIN;
		this.setFrom(fromAccount);
		this.setTo(toAccount);
		this.setType(IQ.Type.SET);
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();		
		buf.append("<join-chat-session xmlns=\"" + KFTools.ZALTETRO_WORKGROUP_NAMESPACE + "\"");
		buf.append(" subject = \"" + XmppAccountManager.escapeXml(this.subject) + "\"");
		buf.append(" />");
		return buf.toString();
	}
}
