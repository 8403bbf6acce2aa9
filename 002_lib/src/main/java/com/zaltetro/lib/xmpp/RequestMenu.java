/*
 * Builds a GET IQ that asks the menu service for a workgroup's chat session menu. It is sent from
 * the current user's account, and XmppAccountManager.requestMenu sends it.
 */
package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.utils.KFTools;
import org.jivesoftware.smack.packet.IQ;

/**
 * 请求工作组的聊天会话菜单
 */
class RequestMenu extends IQ {
	
	private String workgroupName;

	public RequestMenu(String workgroupName) {
		super();
		this.workgroupName = workgroupName;
		
		String fromAccount = XmppAccountManager.settings.getUsername() + KFTools.APP_AT_DOMAIN;
		this.setFrom(fromAccount);
		// The request is addressed to the menu service; the workgroup is identified only by the
		// workgroupname attribute below.
		this.setTo(KFTools.ZALTETRO_SHOW_MENU_DOMAIN);
		this.setType(IQ.Type.GET);
	}
	
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();		
		buf.append("<request-menu xmlns=\"" + KFTools.ZALTETRO_MENU_NAMESPACE + "\"");
		buf.append(" workgroupname = \"" + XmppAccountManager.escapeXml(this.workgroupName) + "\"");
		buf.append("/>");
		return buf.toString();
	}
}
