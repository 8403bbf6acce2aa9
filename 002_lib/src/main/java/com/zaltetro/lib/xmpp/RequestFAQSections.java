/*
 * Builds a GET IQ that asks the FAQ service for the sections belonging to one workgroup.
 * XmppAccountManager.requestFAQ sends it; the workgroup is named in an attribute, not in the
 * address.
 */
package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.utils.KFTools;
import org.jivesoftware.smack.packet.IQ;

class RequestFAQSections extends IQ {
	
	private String workgroupName;

	public RequestFAQSections(String workgroupName) {
		super();
		this.workgroupName = workgroupName;
		
		String fromAccount = XmppAccountManager.settings.getUsername() + KFTools.APP_AT_DOMAIN;
		this.setFrom(fromAccount);
		this.setTo(KFTools.ZALTETRO_SHOW_FAQ_DOMAIN);
		this.setType(IQ.Type.GET);
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();		
		buf.append("<faq xmlns=\"" + KFTools.ZALTETRO_FAQ_NAMESPACE + "\"");
		// The bare workgroup name is sent unchanged apart from escaping, with no domain suffix
		// appended.
		buf.append(" workgroupname = \"" + XmppAccountManager.escapeXml(this.workgroupName) + "\"");
		buf.append("/>");
		return buf.toString();
	}
}
