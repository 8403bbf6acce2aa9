/*
 * Builds a GET IQ that asks a workgroup for its online status, with an empty online-status
 * element.
 */
package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.utils.KFTools;
import org.jivesoftware.smack.packet.IQ;

/**
 * @category 获取某个IM组的在线状态 
 */
class WorkgroupOnlineStatusPacket extends IQ {
	
	public WorkgroupOnlineStatusPacket(String receiver) {
		super();

		String fromAccount = XmppAccountManager.settings.getUsername() + KFTools.APP_AT_DOMAIN;
		this.setFrom(fromAccount);
		// The receiver must already be a full address; requestWorkgroupOnlineStatus appends the
		// workgroup domain before passing it.
		this.setTo(receiver);
		this.setType(IQ.Type.GET);
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();		
		buf.append("<online-status xmlns=\"" + KFTools.ZALTETRO_WORKGROUP_NAMESPACE + "\"");
		buf.append("/>");
		return buf.toString();
	}
}
