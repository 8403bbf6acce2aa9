/*
 * Checks the library's XMPP rules without a server. Listeners are fed Messages built by message(),
 * whose one extension carries simple name-value children. Their effects are read back as
 * broadcasts on the Robolectric application, intents started for the service, settings and the
 * message store. IQ providers parse strings through a parser positioned by parserAt. tearDown
 * resets the library singletons, so settings, tags and stored messages written by one test do not
 * reach the next.
 */
package com.zaltetro.lib.xmpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.os.PowerManager;

import com.zaltetro.lib.Host;
import com.zaltetro.lib.LibStatics;
import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.ui.entity.KFUserTagsEntity;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.iq.MsgPreKnow;
import com.zaltetro.lib.xmpp.iq.MsgPreKnowProvider;
import com.zaltetro.lib.xmpp.iq.QueryUserTagProvider;
import com.zaltetro.lib.xmpp.iq.QuestionItem;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswer;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswerProvider;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmppRulesTest {
	Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		Host.reset(LibStatics.ALL);
	}

	/**
	 * With namespaces on, xmlns is not reported as an attribute. nextTag leaves the parser on the
	 * root's start tag, where the providers' parseIQ begins.
	 */
	private static XmlPullParser parserAt(String xml) throws Exception {
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		return parser;
	}

	/**
	 * values alternate name and value, so "position", "3", "time", "180" sets two children; an odd
	 * count throws ArrayIndexOutOfBoundsException.
	 */
	private static Message message(String from, String element, String namespace, String... values) {
		Message message = new Message();
		message.setFrom(from);
		DefaultPacketExtension extension = new DefaultPacketExtension(element, namespace);
		for (int i = 0; i < values.length; i += 2) {
			extension.setValue(values[i], values[i + 1]);
		}
		message.addExtension(extension);
		return message;
	}

	/**
	 * Throws when nothing has been broadcast yet.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void registerRefusesBadInputBeforeAskingTheServer() {
		XmppAccountManager.getInstance(context);
		// The five-letter name and the two-letter password are each refused with their own code,
		// with no network needed.
		assertEquals(-400001, XmppAccountManager.register("short", "password1"));
		assertEquals(-400002, XmppAccountManager.register("longname", "pw"));
		// With no active network, valid input gives 0 without reaching any server.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(0, XmppAccountManager.register("longname", "password1"));
	}

	@Test
	public void workgroupMessagesBecomeBroadcasts() {
		WorkgroupStatusPacketListener listener = new WorkgroupStatusPacketListener(context);
		listener.processPacket(message("support@workgroup.support.example", "queue-status", KFTools.ZALTETRO_WORKGROUP_NAMESPACE,
				"position", "3", "time", "180"));
		Intent queue = lastBroadcast();
		assertEquals(KFMainService.ACTION_XMPP_WORKGROUP_QUEUESTATUS_RECEIVED, queue.getAction());
		assertEquals("3", queue.getStringExtra("position"));

		// the join response keeps the session id for leave, close and the ratings
		listener.processPacket(message("support@workgroup.support.example", "join-chat-session-response",
				KFTools.ZALTETRO_WORKGROUP_NAMESPACE, "agent", "agent1", "sessionid", "s-1"));
		assertEquals("agent1", lastBroadcast().getStringExtra("agent"));
		assertEquals("s-1", KFSettingsManager.getSettingsManager(context).getChatSessionId("support"));

		// the first extension in the listener's order wins
		Message both = message("support@workgroup.support.example", "no-agent-available", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		// no-agent-available is added first, yet request-rate's action is broadcast, so the order
		// of extensions in the message does not decide.
		both.addExtension(new DefaultPacketExtension("request-rate", KFTools.ZALTETRO_WORKGROUP_NAMESPACE));
		listener.processPacket(both);
		assertEquals(KFMainService.ACTION_XMPP_WORKGROUP_REQUEST_RATE, lastBroadcast().getAction());

		listener.processPacket(message("tag.support.example", "query-user-tag", KFTools.ZALTETRO_TAG_NAMESPACE, "city", "杭州"));
		assertEquals("杭州", XmppTag.getInstance(context).getUserTags().getCity());
		// Fields the message lacks stay null rather than empty.
		assertNull(XmppTag.getInstance(context).getUserTags().getNickname());

		// a refused app key logs out: the account is forgotten and the service asked to disconnect
		KFSettingsManager.getSettingsManager(context).setUsername("visitor1");
		listener.processPacket(message("validate.support.example", "validate", KFTools.ZALTETRO_VALIATE_NAMESPACE, "result", "FALSE"));
		assertEquals("", KFSettingsManager.getSettingsManager(context).getUsername());
		// getNextStartedService gives the oldest intent started in this test, so the disconnect is
		// the first one the listener started.
		assertEquals(KFMainService.ACTION_DISCONNECT, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
	}

	@Test
	public void chatMessagesAreStoredByKind() {
		// the listener runs while the service holds the connection and its wake lock
		ReflectionHelpers.setStaticField(KFMainService.class, "wakeLock",
				context.getSystemService(PowerManager.class).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test"));
		ChatPacketListener listener = new ChatPacketListener(context);
		Message voice = new Message("visitor@support.example", Message.Type.chat);
		voice.setFrom("support@workgroup.support.example");
		// The voice length comes from the file name, hello_15.amr giving "15". body is only
		// checked for ending in the path, while msgbody must equal the raw text.
		voice.setBody("http://images.example:8080/voice/hello_15.amr");
		listener.processPacket(voice);
		Intent received = lastBroadcast();
		assertEquals("15", received.getStringExtra("voicelength"));
		assertTrue(received.getStringExtra("body").endsWith("/voice/hello_15.amr"));
		assertEquals(voice.getBody(), received.getStringExtra("msgbody"));

		Message text = new Message("visitor@support.example", Message.Type.chat);
		text.setFrom("support@workgroup.support.example");
		text.setBody("好的[微笑]");
		listener.processPacket(text);
		// The bracketed face is replaced in the broadcast body: 好的[微笑] becomes 好的f001.
		assertEquals("好的f001", lastBroadcast().getStringExtra("body"));

		android.database.Cursor stored = KFMessageHelper.getMessageHelper(context).getMessages("support");
		// Both kinds are stored under the workgroup name support.
		assertEquals(2, stored.getCount());
		stored.close();
		// the service is handed the raw message for its notification
		Intent toService = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KFMainService.ACTION_XMPP_MESSAGE_RECEIVED, toService.getAction());
		assertEquals(voice.getBody(), toService.getStringExtra("message"));
	}

	@Test
	public void providersParseTheServersAnswers() throws Exception {
		// Only item children become questions: <other/> is skipped, which leaves 2.
		RobotQueryAnswer answer = (RobotQueryAnswer) new RobotQueryAnswerProvider().parseIQ(parserAt(
				"<robot-query-answer xmlns='x' workgroupname='support' questionid='7' answertext='A'>"
						+ "<item id='8' question='Q8'/><other/><item id='9' question='Q9'/></robot-query-answer>"));
		assertEquals("A", answer.getAnswertext());
		assertEquals(2, answer.getItems().size());

		// robot answers travel to the chat screen as Parcelables
		Parcel parcel = Parcel.obtain();
		answer.writeToParcel(parcel, 0);
		// Reading must start where writing started.
		parcel.setDataPosition(0);
		RobotQueryAnswer copy = (RobotQueryAnswer) RobotQueryAnswer.CREATOR.createFromParcel(parcel);
		assertEquals("7", copy.getQuestionid());
		assertEquals("Q9", ((QuestionItem) copy.getItems().get(1)).getQuestion());

		// Each item replaces the previous values rather than adding to them. The second item sets
		// nickname to c and leaves city null.
		KFUserTagsEntity tags = (KFUserTagsEntity) new QueryUserTagProvider().parseIQ(parserAt(
				"<query-user-tag2 xmlns='x'><item nickname='a' city='b'/><item nickname='c'/></query-user-tag2>"));
		assertEquals("c", tags.getNickname());
		assertNull(tags.getCity());

		assertEquals("agent1@support.example",
				((MsgPreKnow) new MsgPreKnowProvider().parseIQ(parserAt("<msgpreknow xmlns='x' agentjid='agent1@support.example'/>"))).getM_agentjid());
	}

	@Test
	public void packetsEscapeTheirValues() {
		// The two escapers differ on null: escapeXml gives the text "null", while escapeAttribute
		// gives null.
		assertEquals("null", XmppAccountManager.escapeXml(null));
		assertEquals("a&amp;b&lt;c&gt;&quot;&apos;", XmppAccountManager.escapeXml("a&b<c>\"'"));
		assertNull(XmppWorkgroup.escapeAttribute(null));
		// escapeAttribute does not recognise an existing entity, so its & is escaped again.
		assertEquals("&amp;lt;", XmppWorkgroup.escapeAttribute("&lt;"));

		XmppAccountManager.getInstance(context);
		// The subject is written as an attribute with spaces around =, and the quotes inside it
		// are escaped.
		String xml = new JoinChatSession("support", "say \"hi\"").getChildElementXML();
		// The XML is passed as the failure message, so a mismatch shows what was written.
		assertTrue(xml, xml.contains("subject = \"say &quot;hi&quot;\""));
	}
}
