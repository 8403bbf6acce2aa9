/*
 * Builds and sends custom XMPP IQ packets for a service workgroup and its robot. These cover agent
 * ratings, a msgPreKnowBack reply, and robot join, question, query-by-message and answer-rating
 * requests. One shared instance registers a listener with KFXmppManager, and that listener stores
 * each new connection in the static connection field. Every send method reads that field. The
 * rating, msgPreKnowBack and robot methods check that the connection is connected and
 * authenticated, build one of the inner IQ classes and send it; otherwise they call
 * KFAPIs.visitorLogin instead. Each inner class writes its fields as attributes of a single empty
 * element, passing every value through escapeAttribute.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class XmppWorkgroup {
	/**
	 * Shared by every caller and null until the listener set up in registerListener receives a
	 * connection; each later connection replaces the earlier one.
	 */
	static XMPPConnection connection;

	/**
	 * Set from whichever context reaches the constructor, which is the first getInstance call, and
	 * used only to start KFAPIs.visitorLogin.
	 */
	private static Context context;

	private static XmppWorkgroup instance;

	/**
	 * Read by the inner packet constructors for the sender username and the chat session id; the
	 * inner classes are non-static, so they reach it through this instance.
	 */
	KFSettingsManager settingsManager;

	private XmppWorkgroup(Context context) {
		XmppWorkgroup.context = context;

		settingsManager = KFSettingsManager.getSettingsManager(context);

	}

	/**
	 * Lazily creates the single instance on first call; the context passed on any later call is
	 * ignored.
	 */
	public static XmppWorkgroup getInstance(Context context) {
		if (instance == null) {
			instance = new XmppWorkgroup(context);
		}
		return instance;
	}

	/**
	 * Must run before any send succeeds, because this callback is the only place that assigns
	 * connection.
	 */
	public void registerListener(KFXmppManager xmppManager) {
		xmppManager.registerConnectionChangeListener(new ConnectionChangeListener() {

			public void newConnection(XMPPConnection conn) {
				connection = conn;
			}

			// Left empty, so nothing happens before authentication.
			public void onPreAuthenticated(XMPPConnection connection) {

			}

		});
	}

	public static boolean isConnected() {
		// The null check comes first so that the short-circuit never calls a method on a missing
		// connection.
		return connection != null && connection.isConnected()
				&& connection.isAuthenticated();
	}

	public void presenceAvailable() {
		// When not connected, the presence is dropped and, unlike the methods below, no login is
		// started.
		if (isConnected()) {
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
		}
	}

	/**
	 * Builds the workgroup address as workgroupName plus APP_AT_WORKGROUP_DOMAIN and the agent JID
	 * as agentAccount plus APP_AT_DOMAIN. When offline, visitorLogin is started and the rating is
	 * neither queued nor resent afterwards.
	 */
	public void rateAgent(String workgroupName, String agentAccount, String rate, String comment) {
		if (connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {

			String workgroup = workgroupName + KFTools.APP_AT_WORKGROUP_DOMAIN;
			String jid = agentAccount + KFTools.APP_AT_DOMAIN;
			RateAgentPacket rateAgentPacket = new RateAgentPacket(workgroup, jid, rate, comment);

			connection.sendPacket(rateAgentPacket);

		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	/**
	 * Identifies the agent by session id, nickname and agent name rather than by JID; only the
	 * workgroup name gets a domain suffix.
	 */
	public void rateAgent5(String workgroupName, String sessionId, String nickname, String agentName, String rate, String comment) {
		if (connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {

			String workgroup = workgroupName + KFTools.APP_AT_WORKGROUP_DOMAIN;
			RateAgentPacket5 rateAgentPacket = new RateAgentPacket5(workgroup, sessionId, nickname, agentName, rate, comment);

			connection.sendPacket(rateAgentPacket);

		} else {
			KFAPIs.visitorLogin(context);
		}
	}
	
	/**
	 * agentJid goes into the packet exactly as given, without the APP_AT_DOMAIN suffix that
	 * rateAgent adds.
	 */
	public void msgPreKnowBack(String workgroupName, String agentJid, String content) {
		if (connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {

			String workgroup = workgroupName + KFTools.APP_AT_WORKGROUP_DOMAIN;
			MsgPreKnowBackPacket msgPreKnowBackPacket = new MsgPreKnowBackPacket(workgroup, agentJid, content);

			connection.sendPacket(msgPreKnowBackPacket);

		} else {
			KFAPIs.visitorLogin(context);
		}
	}
	
	/**
	 * The robot methods pass the bare workgroupName, because their packets are addressed to the
	 * robot domain and carry the name only as an attribute.
	 */
	public void robotJoinChat(String workgroupName) {
		if (connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {

			RobotJoinChat robotJoinChat = new RobotJoinChat(workgroupName);

			connection.sendPacket(robotJoinChat);

		} else {
			KFAPIs.visitorLogin(context);
		}
	}
	
	public void robotQueryAnswer(String workgroupName, String questionId) {
		if (connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {

			RobotQueryAnswer questionIQ = new RobotQueryAnswer(workgroupName, questionId);

			connection.sendPacket(questionIQ);

		} else {
			KFAPIs.visitorLogin(context);
		}
	}
	
	public void robotQueryAnswerByMsg(String workgroupName, String msg) {
		if (connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {

			RobotQueryAnswerByMsg questionIQ = new RobotQueryAnswerByMsg(workgroupName, msg);

			connection.sendPacket(questionIQ);

		} else {
			KFAPIs.visitorLogin(context);
		}
	}
	
	public void robotRateAnswer(String workgroupName, String questionId, String rate) {
		if (connection != null && connection.isConnected()
				&& connection.isAuthenticated()) {

			RobotRateAnswer rateAnswer = new RobotRateAnswer(workgroupName, questionId, rate);

			connection.sendPacket(rateAnswer);

		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	/** Escapes a value for a double-quoted XML attribute; null stays null. */
	static String escapeAttribute(String value) {
		// A null value returns null, and the builders that append it then write the four
		// characters null into the attribute.
		if (value == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(value.length());
		// This is a single pass over the raw characters, so text that is already escaped is
		// escaped again: "&lt;" becomes "&amp;lt;".
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Example: the input a<"b comes out as a&lt;&quot;b, so the value cannot close the
			// quoted attribute early or open a new element.
			switch (ch) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(ch);
			}
		}
		return out.toString();
	}

	/** 消息评价 */
	class RateAgentPacket extends IQ {
		private String jid;
		private String rate;
		private String comment;

		public RateAgentPacket(String workgroup, String jid, String rate, String comment) {
			// The packet ID is the stored chat session id for the workgroup's local part, which
			// StringUtils.parseName takes from before the '@'. Ratings sent in the same session
			// therefore share one ID.
			this.setPacketID(settingsManager
					.getChatSessionId(StringUtils.parseName(workgroup)));
			// The sender is the stored username plus APP_AT_DOMAIN, the same form that every inner
			// packet uses.
			this.setFrom(settingsManager.getUsername() + KFTools.APP_AT_DOMAIN);
			this.setTo(workgroup);

			this.setType(IQ.Type.SET);

			this.jid = jid;
			this.rate = rate;
			this.comment = comment;
		}

		@Override
		public String getChildElementXML() {
			// Example: jid a@b, rate 5 and comment ok produce <rate2 xmlns="…" jid="a@b" rate =
			// "5" comment = "ok" />; the spaces around = are still valid XML.
			StringBuilder buf = new StringBuilder();
			buf.append("<rate2 xmlns=\"")
					.append(KFTools.ZALTETRO_WORKGROUP_NAMESPACE).append("\"")
					.append(" jid=\"").append(escapeAttribute(jid)).append("\" ")
					.append("rate = \"").append(escapeAttribute(rate)).append("\" ")
					.append("comment = \"").append(escapeAttribute(comment)).append("\" ")
					.append("/>");
			return buf.toString();
		}
	}

	/** 消息评价，带会话、访客昵称和客服名称 */
	class RateAgentPacket5 extends IQ {
		private String sessionId;
		private String nickname;
		private String agentName;
		private String rate;
		private String comment;

		public RateAgentPacket5(String workgroup, String sessionId,
				String nickname, String agentName, String rate, String comment) {
			this.setPacketID(settingsManager
					.getChatSessionId(StringUtils.parseName(workgroup)));
			this.setFrom(settingsManager.getUsername() + KFTools.APP_AT_DOMAIN);
			this.setTo(workgroup);
			this.setType(IQ.Type.SET);

			this.sessionId = sessionId;
			this.nickname = nickname;
			this.agentName = agentName;
			this.rate = rate;
			this.comment = comment;
		}

		@Override
		public String getChildElementXML() {
			StringBuilder buf = new StringBuilder();
			// Writes five attributes in a fixed order; a null field is written as the text null
			// rather than being left out.
			buf.append("<rate5 xmlns=\"")
					.append(KFTools.ZALTETRO_WORKGROUP_NAMESPACE).append("\"")
					.append(" sessionid = \"").append(escapeAttribute(sessionId)).append("\" ")
					.append("nickname = \"").append(escapeAttribute(nickname)).append("\" ")
					.append("agentname = \"").append(escapeAttribute(agentName)).append("\" ")
					.append("rate = \"").append(escapeAttribute(rate)).append("\" ")
					.append("comment = \"").append(escapeAttribute(comment)).append("\"")
					.append("/>");
			return buf.toString();
		}
	}
	
	class MsgPreKnowBackPacket extends IQ {
		private String agentJid;
		private String content;

		public MsgPreKnowBackPacket(String workgroup, String agentJid, String content) {
			this.setPacketID(settingsManager
					.getChatSessionId(StringUtils.parseName(workgroup)));
			this.setFrom(settingsManager.getUsername() + KFTools.APP_AT_DOMAIN);
			this.setTo(workgroup);

			this.setType(IQ.Type.SET);

			this.agentJid = agentJid;
			this.content = content;
		}

		@Override
		public String getChildElementXML() {
			StringBuilder buf = new StringBuilder();
			// Both values are escaped, so free-text content containing quotes or angle brackets
			// stays inside its attribute.
			buf.append("<msgpreknowback xmlns=\"")
					.append(KFTools.ZALTETRO_WORKGROUP_NAMESPACE).append("\"")
					.append(" agentjid=\"").append(escapeAttribute(agentJid)).append("\" ")
					.append("content = \"").append(escapeAttribute(content)).append("\"")
					.append(" />");
			return buf.toString();
		}
	}
	
	class RobotJoinChat extends IQ {
		private String workgroupName;

		public RobotJoinChat(String workgroupName) {
			this.workgroupName = workgroupName;
			this.setFrom(settingsManager.getUsername() + KFTools.APP_AT_DOMAIN);
			// Robot packets go to the robot domain rather than to a workgroup JID, and no packet
			// ID is set here as it is for the workgroup packets.
			this.setTo(KFTools.ZALTETRO_ROBOT_DOMAIN);
			

			// GET, because this packet asks the robot side for something instead of storing a
			// value.
			this.setType(IQ.Type.GET);
			

		}

		@Override
		public String getChildElementXML() {
			StringBuilder buf = new StringBuilder();
			buf.append("<robot-join-chat xmlns=\"")
					.append(KFTools.ZALTETRO_ROBOT_NAMESPACE).append("\"")
					.append(" workgroupname = \"").append(escapeAttribute(workgroupName)).append("\"")
					.append("/>");
			return buf.toString();
		}
	}
	
	class RobotQueryAnswer extends IQ {
		private String workgroupName;
		private String questionId;

		public RobotQueryAnswer(String workgroupName, String questionId) {
			this.workgroupName = workgroupName;
			this.questionId = questionId;
			this.setFrom(settingsManager.getUsername() + KFTools.APP_AT_DOMAIN);
			this.setTo(KFTools.ZALTETRO_ROBOT_DOMAIN);
			

			this.setType(IQ.Type.GET);
			

		}

		@Override
		public String getChildElementXML() {
			StringBuilder buf = new StringBuilder();
			// Names the question only by questionId; RobotQueryAnswerByMsg below sends free text
			// instead.
			buf.append("<robot-query-answer xmlns=\"")
					.append(KFTools.ZALTETRO_ROBOT_NAMESPACE).append("\"")
					.append(" workgroupname = \"").append(escapeAttribute(workgroupName)).append("\"")
					.append(" questionid = \"").append(escapeAttribute(questionId)).append("\"")
					.append("/>");
			return buf.toString();
		}
	}
	
	class RobotQueryAnswerByMsg extends IQ {
		private String workgroupName;
		private String msg;

		public RobotQueryAnswerByMsg(String workgroupName, String msg) {
			this.workgroupName = workgroupName;
			this.msg = msg;
			this.setFrom(settingsManager.getUsername() + KFTools.APP_AT_DOMAIN);
			this.setTo(KFTools.ZALTETRO_ROBOT_DOMAIN);
			

			this.setType(IQ.Type.GET);
			

		}

		@Override
		public String getChildElementXML() {
			StringBuilder buf = new StringBuilder();
			// The msg text is user-entered, so escaping matters most here.
			buf.append("<robot-query-answer-bymsg xmlns=\"")
					.append(KFTools.ZALTETRO_ROBOT_NAMESPACE).append("\"")
					.append(" workgroupname = \"").append(escapeAttribute(workgroupName)).append("\"")
					.append(" msg = \"").append(escapeAttribute(msg)).append("\"")
					.append("/>");
			return buf.toString();
		}
	}

	class RobotRateAnswer extends IQ {
		private String workgroupName;
		private String questionId;
		private String rate;

		public RobotRateAnswer(String workgroupName, String questionId, String rate) {
			this.workgroupName = workgroupName;
			this.questionId = questionId;
			this.rate = rate;
			
			this.setFrom(settingsManager.getUsername() + KFTools.APP_AT_DOMAIN);
			this.setTo(KFTools.ZALTETRO_ROBOT_DOMAIN);
			

			// SET rather than GET, because this packet submits a rating instead of requesting an
			// answer.
			this.setType(IQ.Type.SET);
			

		}

		@Override
		public String getChildElementXML() {
			StringBuilder buf = new StringBuilder();
			buf.append("<robot-rate-answer xmlns=\"")
					.append(KFTools.ZALTETRO_ROBOT_NAMESPACE).append("\"")
					.append(" workgroupname = \"").append(escapeAttribute(workgroupName)).append("\"")
					.append(" questionid = \"").append(escapeAttribute(questionId)).append("\"")
					.append(" rate = \"").append(escapeAttribute(rate)).append("\"")
					.append("/>");
			return buf.toString();
		}
	}
}
