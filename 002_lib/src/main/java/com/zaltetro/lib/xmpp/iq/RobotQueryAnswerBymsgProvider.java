/*
 * Parses a robot-query-answer-bymsg element into a RobotQueryAnswerBymsg, taking workgroup and
 * answer text from the opening element and one QuestionItem for each nested item.
 */
package com.zaltetro.lib.xmpp.iq;

import com.zaltetro.lib.utils.KFLog;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RobotQueryAnswerBymsgProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		KFLog.d(parser.toString());
		RobotQueryAnswerBymsg object = new RobotQueryAnswerBymsg();

		// Attributes are read before the first parser.next, while the parser is still on the
		// opening element, and an absent one is stored as null.
		object.setWorkgroupname(parser
				.getAttributeValue(null, "workgroupname"));
		object.setAnswertext(parser.getAttributeValue(null, "answertext"));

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
				// Only this closing tag stops the loop, so items at any depth inside the element
				// are collected.
				if (parser.getName().equals("robot-query-answer-bymsg")) {
					done = true;
				}
			}
		}
		object.setItems(items);
		return object;
	}
}
