/*
 * Reads user profile attributes from the item elements inside a query-user-tag2 element into a
 * KFUserTagsEntity, which is returned as the IQ result.
 */
package com.zaltetro.lib.xmpp.iq;

import com.zaltetro.lib.ui.entity.KFUserTagsEntity;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueryUserTagProvider implements IQProvider {

	public QueryUserTagProvider() {
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
		KFUserTagsEntity entity = new KFUserTagsEntity();

		// <item nickname    ="" 
		//		 sex         ="" 
		//       language    ="" 
		//       city        ="" 
		//       province    ="" 
		//       country     ="" 
		//       other       ="">

		boolean done = false;
		// Pulls events one at a time and stops only at the closing query-user-tag2 tag, passing
		// over any other start or end tags.
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("item")) {

					// Each item overwrites every field, so with two items the second one's values
					// are kept, and an absent attribute sets its field to null.
					entity.setNickname(parser.getAttributeValue("", "nickname"));
					entity.setSex(parser.getAttributeValue("", "sex"));
					entity.setLanguage(parser.getAttributeValue("", "language"));
					entity.setCity(parser.getAttributeValue("", "city"));
					entity.setProvince(parser.getAttributeValue("", "province"));
					entity.setCountry(parser.getAttributeValue("", "country"));
					entity.setOther(parser.getAttributeValue("", "other"));
					
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("query-user-tag2")) {
					done = true;
				}
			}
		}
		
		return entity;
	}
}
