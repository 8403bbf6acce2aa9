/*
 * Builds a GET IQ that sends the application's key to the validation service.
 * XmppAccountManager.validateAppkey sends it.
 */
package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.utils.KFUtils;
import org.jivesoftware.smack.packet.IQ;

class ValidateAppKeyPacket extends IQ {

	public ValidateAppKeyPacket() {
		super();
		
		String fromAccount = XmppAccountManager.settings.getUsername() + KFTools.APP_AT_DOMAIN;
		this.setFrom(fromAccount);
		this.setTo(KFTools.ZALTETRO_VALIDATE_APPKEY_DOMAIN);
		this.setType(IQ.Type.GET);
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();		
		// The key is read from the shared context when the XML is produced, not when the packet is
		// built. A key change between construction and sending is therefore picked up.
		buf.append("<validate xmlns=\"http://jabber.org/protocol/validate\" appkey = \"" + XmppAccountManager.escapeXml(KFUtils.getAppKey(XmppAccountManager.context)) + "\"");
		buf.append("/>");
		return buf.toString();
	}
}
