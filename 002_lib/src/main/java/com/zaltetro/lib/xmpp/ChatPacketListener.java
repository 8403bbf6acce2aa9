/*
 * Turns each incoming XMPP chat message into a stored local message and a broadcast. processPacket
 * classifies the body by prefix. Image markup, location and ordinary text are kept as text, and
 * ordinary text gets emoticon conversion. A link ending in ".amr" becomes a local voice path, with
 * a duration taken from the file name. A comment request is replaced by a localized string. The
 * result is saved under the sender's user name, broadcast with the raw body and message metadata,
 * handed to KFTools.startSvcXMPPMsg, and acknowledged to the server.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.ui.widgets.KFResUtil;
import com.zaltetro.lib.utils.KFExpressionUtil;
import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFTools;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class ChatPacketListener   implements PacketListener{
	
	private Context context;
	
	public ChatPacketListener(Context context) {
		this.context = context;
	}
	
    /**
	 * 处理聊天消息
	 */
	@Override
	public void processPacket(Packet packet) {
		// The cast assumes only Message packets reach this listener. Any other Packet type throws
		// ClassCastException.
		Message message = (Message) packet;
		
		String from = message.getFrom();
		
		String voicepath = "";
		
		String voicePlayTime = "0";
		
		Boolean bIsVoiceMsg = false;

		KFLog.d(message.getBody());
    	
		Intent intent = new Intent(
				"com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED");
		
		String body;
		// Prefixes are tested in this order and the first match wins. The body must be non-null,
		// since each test calls startsWith on it.
		if(message.getBody().startsWith("<img")){
			//TODO:替换img为alt
			body = message.getBody();
		}
		else if(message.getBody().startsWith("http") && message.getBody().endsWith(".amr")){
			String tmp = message.getBody();
			String[] tmpAry = tmp.split("/");
			// The file name is the text after the last "/". For "abc_12.amr" the stem is "abc_12"
			// and voicePlayTime becomes "12". With no "_" in the stem, lastIndexOf gives -1, so
			// the whole stem is used.
			String filename = tmpAry[tmpAry.length -1];
			voicepath = KFFileUtils.getVoiceWritePath(filename);
			// 文件名最后一个"_"之后、扩展名之前的部分为语音时长
			String stem = filename.substring(0, filename.lastIndexOf("."));
			voicePlayTime = stem.substring(stem.lastIndexOf("_") + 1);
			
			body = voicepath;
			
			bIsVoiceMsg = true;
		}
		else if(message.getBody().startsWith("zaltetro_location:")){
			//TODO:处理地理位置消息
			body = message.getBody();
		}
		else if(message.getBody().startsWith("zaltetro_request_comment:")){
			body = context.getResources().getString(KFResUtil.getResofR(context).getString("zaltetro_comment_request"));
		}
		else{                     
			body = KFExpressionUtil.CNtoFace(context, message.getBody());
		}
    	String  type = "chat";
    	
    	// Voice messages are stored together with their duration. Both kinds are stored under the
    	// local part of the sender's JID, as parseName returns it.
    	if(!bIsVoiceMsg){
			KFLog.d(StringUtils.parseName(from)+":"+body);
			KFMessageHelper.getMessageHelper(context).addMessage(StringUtils.parseName(from), body, 0);
		}
		else{
			KFMessageHelper.getMessageHelper(context).addVoiceMessage(StringUtils.parseName(from), body, voicePlayTime, 0);
		}
		
		intent.putExtra("type", "chat");
		intent.putExtra("msgid", message.getPacketID());
		// "body" carries the converted text or the local voice path, while "msgbody" keeps the
		// text exactly as received.
		intent.putExtra("body", body);
		intent.putExtra("msgbody", message.getBody());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("subject", message.getSubject());
	    intent.putExtra("thread", message.getThread());
	    intent.putExtra("voicelength", voicePlayTime);
	    
	    context.sendBroadcast(intent);
	    
	    KFMainService.maybeAquireWakelock();
		
		KFTools.startSvcXMPPMsg(this.context, message.getBody(), from, type);
		
		//接受到消息后向服务器发送回执
		KFAPIs.ackMessageReceived(StringUtils.parseName(message.getFrom()), message.getSubject(), message.getPacketID(), context);

	}

}
