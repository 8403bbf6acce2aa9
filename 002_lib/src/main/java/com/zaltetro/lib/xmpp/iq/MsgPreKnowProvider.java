/*
 * Builds a MsgPreKnow from the agentjid attribute of the element the parser is on, without moving
 * the parser.
 */
package com.zaltetro.lib.xmpp.iq;

import com.zaltetro.lib.utils.KFLog;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

public class MsgPreKnowProvider implements IQProvider {

	public MsgPreKnowProvider() {
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) {//解析内容，自行定制
		MsgPreKnow msgPreknow = new MsgPreKnow();
	
		// A null namespace matches an unqualified attribute, and if the attribute is absent the
		// stored value is null.
		msgPreknow.setM_agentjid(parser.getAttributeValue(null, "agentjid"));									
		
        KFLog.d("msgpreknow provider:"+msgPreknow.getM_agentjid());
		
		return msgPreknow;
	}
}
