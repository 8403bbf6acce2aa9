/*
 * Parses a robot-query-answer element into a RobotQueryAnswer: workgroup, answered question id and
 * answer text from the opening element, then one QuestionItem for each nested item.
 */
package com.zaltetro.lib.xmpp.iq;

import com.zaltetro.lib.utils.KFLog;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RobotQueryAnswerProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		KFLog.d(parser.toString());
		RobotQueryAnswer object = new RobotQueryAnswer();

		object.setWorkgroupname(parser.getAttributeValue(null, "workgroupname"));
		// These reads come before parser.next because they take attributes of the element the
		// parser starts on; with no questionid attribute the id is null.
		object.setQuestionid(parser.getAttributeValue(null, "questionid"));
		object.setAnswertext(parser.getAttributeValue(null, "answertext"));

		QuestionItem question;
		ArrayList items = new ArrayList();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();

			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("item")) {

					question = new QuestionItem();

					// Each item becomes its own QuestionItem, so two items with ids 1 and 2 give a
					// two-entry list in that order.
					question.setQid(parser.getAttributeValue("", "id"));
					question.setQuestion(parser.getAttributeValue("", "question"));
					items.add(question);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("robot-query-answer")) {
					done = true;
				}
			}
		}
		object.setItems(items);
		return object;
	}
}
