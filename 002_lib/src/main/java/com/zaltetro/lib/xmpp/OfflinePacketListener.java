/*
 * Handles messages from the offline path with the same steps as the chat listener. The body is
 * sorted by prefix into image, voice, location, comment request, or emoticon-converted text. It is
 * then saved under the sender's user name and broadcast with the raw body, sender, subject, thread
 * and voice length. The raw body is also passed to KFTools.startSvcXMPPMsg, and an acknowledgement
 * goes to the server. Unlike the chat listener's broadcast, this one carries no "msgid" extra.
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

public class OfflinePacketListener   implements PacketListener{
	
	private Context context;
	
	public OfflinePacketListener(Context context) {
		this.context = context;
	}
	
	@Override
	public void processPacket(Packet packet) {
		// Precondition: the packet is a Message with a non-null body. Both the cast and the prefix
		// tests below rely on this.
		Message message = (Message) packet;
		
		String from = message.getFrom();
		
		KFLog.d(message.toString());
		
		boolean bIsVoiceMsg = false;
		
		// Stays "0" unless the voice branch replaces it. Non-voice broadcasts therefore still
		// carry a voicelength extra of "0".
		String voicePlayTime = "0";
		
		Intent intent = new Intent(
				"com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED");
		
		String body = "";//非语音消息内容
		String voicepath = "";//语音消息地址
		if(message.getBody().startsWith("<img")){
			body = message.getBody();
		}
		else if(message.getBody().startsWith("http") && message.getBody().endsWith(".amr")){
			String tmp = message.getBody();
			String[] tmpAry = tmp.split("/");
			// For a last path segment such as "abc_12.amr", body becomes the local write path for
			// that name and voicePlayTime becomes "12".
			String filename = tmpAry[tmpAry.length -1];
			voicepath = KFFileUtils.getVoiceWritePath(filename);
			body = voicepath;
			
			// 文件名最后一个"_"之后、扩展名之前的部分为语音时长
			String stem = filename.substring(0, filename.lastIndexOf("."));
			voicePlayTime = stem.substring(stem.lastIndexOf("_") + 1);
			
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
			// Plain text goes through KFExpressionUtil.CNtoFace before it is stored and broadcast.
			body = KFExpressionUtil.CNtoFace(context, message.getBody());
		}
    	String  type = "chat";
    	
    	if(!bIsVoiceMsg){
    		KFLog.d(StringUtils.parseName(from)+":"+ body);
			KFMessageHelper.getMessageHelper(context).addMessage(StringUtils.parseName(from), body, 0);
		}
		else{
			KFMessageHelper.getMessageHelper(context).addVoiceMessage(StringUtils.parseName(from), body, voicePlayTime, 0);
		}
		
		intent.putExtra("type", "chat");
		intent.putExtra("body", body);
		intent.putExtra("msgbody", message.getBody());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("subject", message.getSubject());
	    intent.putExtra("thread", message.getThread());
	    intent.putExtra("voicelength", voicePlayTime);
	    
	    context.sendBroadcast(intent);
	    
	    KFMainService.maybeAquireWakelock();
		
		// The raw body is handed on here, not the converted one. The acknowledgement that follows
		// uses the sender's user name, the subject and the packet ID.
		KFTools.startSvcXMPPMsg(this.context, message.getBody(), from, type);
		
		KFAPIs.ackMessageReceived(StringUtils.parseName(message.getFrom()), message.getSubject(), message.getPacketID(), context);
  		
	}

}
