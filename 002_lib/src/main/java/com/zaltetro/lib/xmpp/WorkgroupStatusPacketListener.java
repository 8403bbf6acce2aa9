/*
 * Dispatches workgroup, validation, FAQ, menu and user-tag extensions carried on incoming
 * messages. processPacket looks up each extension by element name and namespace in a fixed order,
 * acts on the first one present, and returns. A message with several of these extensions is
 * handled only for the earliest in that order, and a message with none is ignored. Most branches
 * rebroadcast the extension's values as Intent extras under an action specific to that kind. A few
 * also change local state: a join response stores a session id, a message ack updates a stored
 * message's send status, a failed validation logs out, and a user-tag query fills XmppTag without
 * any broadcast.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class WorkgroupStatusPacketListener   implements PacketListener{
	
	/**
	 * Used for every broadcast and for the settings, message-store and tag lookups below.
	 */
	private Context context;
	
	public WorkgroupStatusPacketListener(Context context) {
		this.context = context;
	}
	
    /**
	 * 处理工作组扩展消息，按扩展类型发出对应的广播
	 */
	@Override
	public void processPacket(Packet packet) {
		
		// The cast assumes only Message packets are delivered here. Any other Packet type throws
		// ClassCastException.
		Message message = (Message) packet;

		DefaultPacketExtension queueStatusPacketExt;
		// getExtension returns null when the message has no element with this name in this
		// namespace, which is exactly what each branch tests.
		queueStatusPacketExt = (DefaultPacketExtension)message.getExtension("queue-status", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		if(queueStatusPacketExt != null){
			KFLog.d("queue-status");
			KFLog.d("position:" + queueStatusPacketExt.getValue("position"));
			KFLog.d("time:" + queueStatusPacketExt.getValue("time"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.XMPP.WORKGROUP_QUEUESTATUS_RECEIVED");
			
			// Position and time are forwarded as the strings read from the extension, with no
			// parsing. A child element that is absent gives a null extra.
			intent.putExtra("position", queueStatusPacketExt.getValue("position"));
			intent.putExtra("time", queueStatusPacketExt.getValue("time"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension requestRatePacketExt;
		requestRatePacketExt = (DefaultPacketExtension)message.getExtension("request-rate", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		if(requestRatePacketExt != null){
			KFLog.d("request-rate" + requestRatePacketExt.getValue("agent"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.XMPP.WORKGROUP_REQUEST_RATE");
			
			// Only the agent value is forwarded. Receivers of the rate request get no session or
			// sender information from this broadcast.
			intent.putExtra("agent", requestRatePacketExt.getValue("agent"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension noAgentAvailablePacketExt;
		noAgentAvailablePacketExt = (DefaultPacketExtension)message.getExtension("no-agent-available", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		if(noAgentAvailablePacketExt != null){
			KFLog.d("noAgentAvailablePacketExt");
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.XMPP.WORKGROUP_NO_AGENT_AVAILABLE");
			
			// This broadcast has no extras. Receivers learn only that no agent is available.
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension validatePacketExt;
		// Validation is looked up in its own namespace, separate from the workgroup one.
		validatePacketExt = (DefaultPacketExtension)message.getExtension("validate", KFTools.ZALTETRO_VALIATE_NAMESPACE);
		if(validatePacketExt != null){
			// Only a result of "false", in any letter case, triggers logout. Any other value is
			// only logged.
			if(validatePacketExt.getValue("result").equalsIgnoreCase("false")){
				KFLog.d("appkey invalid");
				KFAPIs.Logout(context);
			}
			else{
				KFLog.d("appkey is valid");
			}
			return;
		}
		
		DefaultPacketExtension onlineStatusPacketExt;
		onlineStatusPacketExt = (DefaultPacketExtension)message.getExtension("online-status", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		if(onlineStatusPacketExt != null){
			
			KFLog.d("from: " + message.getFrom() + "online-status：" + onlineStatusPacketExt.getValue("result"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
			
			// The sender is reduced to the local part of its JID before broadcasting. The
			// queue-status and request-rate branches send no sender at all.
			intent.putExtra("from", StringUtils.parseName(message.getFrom()));
			intent.putExtra("onlinestatus", onlineStatusPacketExt.getValue("result"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension faqPacketExt;
		// FAQ section content and FAQ section items share one namespace and are told apart only by
		// element name.
		faqPacketExt = (DefaultPacketExtension)message.getExtension("faq", KFTools.ZALTETRO_FAQ_NAMESPACE);
		if(faqPacketExt != null){

			KFLog.d("section id:" + faqPacketExt.getValue("id") + " content:" + faqPacketExt.getValue("content"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.FAQ_SECTION_RECEIVED");
			
			intent.putExtra("id", faqPacketExt.getValue("id"));
			intent.putExtra("content", faqPacketExt.getValue("content"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension faqsectionitemsPacketExt;
		faqsectionitemsPacketExt = (DefaultPacketExtension)message.getExtension("faq-items", KFTools.ZALTETRO_FAQ_NAMESPACE);
		if(faqsectionitemsPacketExt != null){

			KFLog.d("sectionItem id:" + faqsectionitemsPacketExt.getValue("id") + " question:" + faqsectionitemsPacketExt.getValue("question")
					+ "answer:" + faqsectionitemsPacketExt.getValue("answer"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.FAQ_SECTION_ITEMS_RECEIVED");
			
			// The id, question and answer values are forwarded separately, as read from this
			// single extension.
			intent.putExtra("id", faqsectionitemsPacketExt.getValue("id"));
			intent.putExtra("question", faqsectionitemsPacketExt.getValue("question"));
			intent.putExtra("answer", faqsectionitemsPacketExt.getValue("answer"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension joinChatSessionResponsePacketExt;
		joinChatSessionResponsePacketExt = (DefaultPacketExtension)message.getExtension("join-chat-session-response", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		if(joinChatSessionResponsePacketExt != null){
			// The session id is stored under the local part of the sender's JID, and this happens
			// before the broadcast goes out.
			KFLog.d("join-chat:" + joinChatSessionResponsePacketExt.getValue("agent"));
			// Leave, close and the ratings send this session id back.
			KFSettingsManager.getSettingsManager(context).setChatSessionId(StringUtils.parseName(message.getFrom()),
					joinChatSessionResponsePacketExt.getValue("sessionid"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.KEFU_JOIN_CHAT_SESSION_RESPONSE");
			
			intent.putExtra("agent", joinChatSessionResponsePacketExt.getValue("agent"));
			intent.putExtra("sessionid", joinChatSessionResponsePacketExt.getValue("sessionid"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension closeSessionPacketExt;
		closeSessionPacketExt = (DefaultPacketExtension)message.getExtension("close-session", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		// Close-session, agent-quit and agent-offline differ only in their action string. Each
		// forwards just the agent value.
		if(closeSessionPacketExt != null){
			KFLog.d("close-session:" + closeSessionPacketExt.getValue("agent"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.WORKGROUP_CLOSE_SESSION");
			
			intent.putExtra("agent", closeSessionPacketExt.getValue("agent"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension agentQuitPacketExt;
		agentQuitPacketExt = (DefaultPacketExtension)message.getExtension("agent-quit", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		if(agentQuitPacketExt != null){
			KFLog.d("agent-quit:" + agentQuitPacketExt.getValue("agent"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.WORKGROUP_AGENT_QUIT");
			
			intent.putExtra("agent", agentQuitPacketExt.getValue("agent"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension agentOfflinePacketExt;
		agentOfflinePacketExt = (DefaultPacketExtension)message.getExtension("agent-offline", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		if(agentOfflinePacketExt != null){
			KFLog.d("agent-offline:" + agentOfflinePacketExt.getValue("agent"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.WORKGROUP_AGENT_OFFLINE");
			
			intent.putExtra("agent", agentOfflinePacketExt.getValue("agent"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		/**
		 * 请求MENU
		 */
		
		DefaultPacketExtension menuPacketExt;
		// The menu extension uses its own namespace. Its label, url and none values are forwarded
		// as they are, with null for any that are absent.
		menuPacketExt = (DefaultPacketExtension)message.getExtension("menu", KFTools.ZALTETRO_MENU_NAMESPACE);
		if(menuPacketExt != null){
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.WORKGROUP_REQUEST_MENU");
			
			intent.putExtra("label", menuPacketExt.getValue("label"));
			intent.putExtra("url", menuPacketExt.getValue("url"));
			intent.putExtra("none", menuPacketExt.getValue("none"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension acceptChatSessionPacketExt;
		acceptChatSessionPacketExt = (DefaultPacketExtension)message.getExtension("accept-chat-session", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		// Unlike the join response, accepting a chat session stores nothing. Only the agent is
		// broadcast.
		if(acceptChatSessionPacketExt != null){
			KFLog.d("accept-chat:" + acceptChatSessionPacketExt.getValue("agent"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.KEFU_ACCEPT_CHAT_SESSION");
			
			intent.putExtra("agent", acceptChatSessionPacketExt.getValue("agent"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		/**
		 * 消息Ack
		 */
		
		DefaultPacketExtension messageAckPacketExt;
		messageAckPacketExt = (DefaultPacketExtension)message.getExtension("message-ack", KFTools.ZALTETRO_WORKGROUP_NAMESPACE);
		// The store is updated first, marking the message with the acknowledged packet ID as send
		// status 2. The ack is then broadcast with the agent and packet ID.
		if(messageAckPacketExt != null){
			
			//收到回执，则修改信息状态
			KFMessageHelper.getMessageHelper(context).updateMessageSendstatus(messageAckPacketExt.getValue("msgpacketid"), 2);
			
			KFLog.d("message-ack agent:" + messageAckPacketExt.getValue("agent"));
			KFLog.d("message-ack msgpacketid:" + messageAckPacketExt.getValue("msgpacketid"));
			
			Intent intent = new Intent(
					"com.zaltetro.lib.action.WORKGROUP_MESSAGE_ACK");
			
			intent.putExtra("agent", messageAckPacketExt.getValue("agent"));
			intent.putExtra("msgpacketid", messageAckPacketExt.getValue("msgpacketid"));
			
			context.sendBroadcast(intent);
			
			return;
		}
		
		DefaultPacketExtension queryUserTagPacketExt;
		queryUserTagPacketExt = (DefaultPacketExtension)message.getExtension("query-user-tag", KFTools.ZALTETRO_TAG_NAMESPACE);
		if(queryUserTagPacketExt != null){
			KFLog.d("query-user-tag");
			// Each of the seven tag fields is copied into the XmppTag instance obtained for this
			// context, and absent fields are passed as null. No broadcast is sent for this query.
			XmppTag.getInstance(context).setTagNickname(queryUserTagPacketExt.getValue("nickname"));
			XmppTag.getInstance(context).setTagSex(queryUserTagPacketExt.getValue("sex"));
			XmppTag.getInstance(context).setTagLanguage(queryUserTagPacketExt.getValue("language"));
			XmppTag.getInstance(context).setTagCity(queryUserTagPacketExt.getValue("city"));
			XmppTag.getInstance(context).setTagProvince(queryUserTagPacketExt.getValue("province"));
			XmppTag.getInstance(context).setTagCountry(queryUserTagPacketExt.getValue("country"));
			XmppTag.getInstance(context).setTagOther(queryUserTagPacketExt.getValue("other"));
			
			return;
		}
	}

}
