/*
 * Parses a robot-join-chat element into a RobotJoinChat: first the attributes of the opening
 * element, then each nested item as a QuestionItem, in document order.
 */
package com.zaltetro.lib.xmpp.iq;

import com.zaltetro.lib.utils.KFLog;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RobotJoinChatProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		KFLog.d(parser.toString());
		RobotJoinChat object = new RobotJoinChat();

		// These reads must happen before parser.next is called, because the attributes belong to
		// the element the parser starts on.
		object.setWorkgroupname(parser.getAttributeValue(null, "workgroupname"));
		object.setWelcometext(parser.getAttributeValue(null, "welcometext"));

		QuestionItem question;
		ArrayList items = new ArrayList();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("item")) {

					question = new QuestionItem();

					question.setQid(parser.getAttributeValue("", "id"));
					question.setQuestion(parser.getAttributeValue("", "question"));
					items.add(question);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Only the closing robot-join-chat tag ends the loop, and closing item tags and
				// other elements are passed over.
				if (parser.getName().equals("robot-join-chat")) {
					done = true;
				}
			}
		}
		object.setItems(items);
		return object;
	}
}
