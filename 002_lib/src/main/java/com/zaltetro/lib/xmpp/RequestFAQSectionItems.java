/*
 * Builds a GET IQ that asks the FAQ service for the items of one section, identified by sectionId.
 * It is sent from the current user's account, and XmppAccountManager.requestFAQItems sends it.
 */
package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.utils.KFTools;
import org.jivesoftware.smack.packet.IQ;

class RequestFAQSectionItems extends IQ {
	
	private String sectionId;

	public RequestFAQSectionItems(String sectionId) {
		super();
		this.sectionId = sectionId;
		
		String fromAccount = XmppAccountManager.settings.getUsername() + KFTools.APP_AT_DOMAIN;
		this.setFrom(fromAccount);
		// The packet goes to the FAQ service address rather than a workgroup, so sectionId alone
		// selects what is returned.
		this.setTo(KFTools.ZALTETRO_SHOW_FAQ_DOMAIN);
		this.setType(IQ.Type.GET);
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();		
		buf.append("<faq-items xmlns=\"" + KFTools.ZALTETRO_FAQ_NAMESPACE + "\"");
		buf.append(" sectionid = \"" + XmppAccountManager.escapeXml(this.sectionId) + "\"");
		buf.append("/>");
		return buf.toString();
	}
}
