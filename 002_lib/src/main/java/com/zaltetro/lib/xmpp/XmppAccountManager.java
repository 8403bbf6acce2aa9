/*
 * Manages the visitor's XMPP account and sends the workgroup, FAQ, menu and app-key requests
 * defined alongside it. A single instance stores the context and settings in static fields that
 * the packet classes read when they build their sender address. Login methods may register an
 * account over a short-lived connection of their own, save the credentials, then start the connect
 * service. A listener keeps the live connection that the request methods use. Each request method
 * sends only when that connection is connected and authenticated; otherwise it starts a visitor
 * login instead, and the request itself is dropped.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zaltetro.OpenUDID.OpenUDID_manager;
import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.widgets.KFResUtil;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFNetworkUtils;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.utils.KFUtils;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

public class XmppAccountManager {
	/**
	 * Created once by getInstance and never replaced.
	 */
	private static XmppAccountManager instance = null;
	/**
	 * Written only in loginWithOpenUDID, when OpenUDID is initialized.
	 */
	private static String appKey = null;

	/**
	 * Assigned only by the constructor, so the context from the first getInstance call is kept for
	 * the process.
	 */
	static Context context = null;
	/**
	 * Set only by the listener registered in registerListener; until a connection is reported it
	 * stays null and every request method falls back to visitor login.
	 */
	static XMPPConnection connection = null;
	static KFSettingsManager settings = null;

	/**
	 * Kept between calls so that repeated offline attempts replace one toast instead of stacking
	 * several.
	 */
	private Toast toast;

	private XmppAccountManager(Context context) {
		XmppAccountManager.context = context;
		settings = KFSettingsManager.getSettingsManager(XmppAccountManager.context);
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static XmppAccountManager getInstance(Context context) {
		if (instance == null) {
			instance = new XmppAccountManager(context);
		}
		return instance;
	}

	/**
	 * Must be called before the request methods can send anything, because it is the only path
	 * that fills the static connection.
	 */
	public void registerListener(KFXmppManager manager) {
		manager.registerConnectionChangeListener(new ConnectionChangeListener() {

		    // This will be called if a new XMPP connection gets established.
			@Override
			public void newConnection(XMPPConnection connection) {
				XmppAccountManager.connection = connection;
			}
		});
	}

	// 默认用户名：appkey_openudid
	// 默认密码：zaltetro
	public void loginWithOpenUDID() {
		// When offline, the visitor only gets a toast: nothing is registered and the connect
		// service is not started.
		if(!KFNetworkUtils.isNetConnected(XmppAccountManager.context)){
			if(null == toast){
				toast = Toast.makeText(XmppAccountManager.context, KFResUtil.getResofR(XmppAccountManager.context).getString("zaltetro_network_disconnected"), Toast.LENGTH_SHORT);
			}
			else{
				toast.cancel();
				toast.setText(KFResUtil.getResofR(XmppAccountManager.context).getString("zaltetro_network_disconnected"));
			}
			toast.show();
			return;
		}

		String username = settings.getUsername();
		String password = "zaltetro";
		// An empty stored username means no account has been saved yet, so one is registered
		// first.
		if (username.length() < 1) {
			
			OpenUDID_manager.sync(XmppAccountManager.context);
			
			// If OpenUDID is still not initialized, username stays empty and register returns
			// -400001 at its length check. The method then falls to the logging branch, and the
			// connect service is not started.
			if(OpenUDID_manager.isInitialized()){
				appKey = KFUtils.getAppKey(XmppAccountManager.context);
				username = appKey + "_" +OpenUDID_manager.getOpenUDID();
			}
			// A result of 1, a new account, and -400003, the server reported a conflict, both save
			// the credentials and start the connect service. Any other result starts nothing.
			int result = XmppAccountManager.register(username, password);
			if (result == 1) {
				settings.setUsername(username);
				settings.setPassword(password);
				KFTools.startSvcIntent(XmppAccountManager.context, "com.zaltetro.lib.action.CONNECT");
			} else if (result == -400003) {
				settings.setUsername(username);
				settings.setPassword(password);
				KFTools.startSvcIntent(XmppAccountManager.context, "com.zaltetro.lib.action.CONNECT");
			}
			else
			{
				KFLog.d("");
			}
		} else {
			// A saved username skips registration and connects with the stored credentials.
			KFTools.startSvcIntent(XmppAccountManager.context, "com.zaltetro.lib.action.CONNECT");
		}
	}

	public void loginWithUsername(String username) {
		if(!KFNetworkUtils.isNetConnected(XmppAccountManager.context)){
			Toast.makeText(XmppAccountManager.context, KFResUtil.getResofR(XmppAccountManager.context).getString("zaltetro_network_disconnected"), Toast.LENGTH_LONG).show();
			return;
		}

		String password = "zaltetro";
		// Registration always runs first; a -400003 conflict is treated as success, so this also
		// logs in an account that already exists.
		int result = XmppAccountManager.register(username, password);
		if (result == 1) {
			KFLog.d("开始登录");
			settings.setUsername(username);
			settings.setPassword(password);
			KFTools.startSvcIntent(XmppAccountManager.context, "com.zaltetro.lib.action.CONNECT");
		} else if (result == -400003) {
			KFLog.d("用户已存在");
			settings.setUsername(username);
			settings.setPassword(password);
			KFTools.startSvcIntent(XmppAccountManager.context, "com.zaltetro.lib.action.CONNECT");
		} else {
			KFMainService.displayToast("loginWithUsername error", null, false);
		}
	}
	
	public void registerWithUsernameAndPassword(String username, String password) {
		// The result code is discarded; callers can only observe success or failure through the
		// REGISTER_RESULT broadcast, which early returns skip.
		XmppAccountManager.register(username, password);
	}

	public void loginWithUsernameAndPassword(String username, String password) {
		// No registration or network check happens here; wrong credentials surface only when the
		// connect service tries to log in.
		settings.setUsername(username);
		settings.setPassword(password);
		KFTools.startSvcIntent(XmppAccountManager.context, "com.zaltetro.lib.action.CONNECT");
	}

	/**
	 * Returns 1 on success, 0 when offline or on an unrecognised error, and -400001 or -400002 for
	 * a username or password under six characters. A conflict returns -400003 and a bad request
	 * returns -400004. For example, username "abc", length 3, returns -400001 before any
	 * connection is opened.
	 */
	public static int register(String username, String password) {
		if(!KFNetworkUtils.isNetConnected(XmppAccountManager.context)){
			Toast.makeText(XmppAccountManager.context, KFResUtil.getResofR(XmppAccountManager.context).getString("zaltetro_network_disconnected"), Toast.LENGTH_LONG).show();
			return 0;
		}
		
		// 用户名长度大于5
		if(username.length() < 6)
		{
			return -400001;
		}
		// 密码长度大于5
		if(password.length() < 6)
		{
			return -400002;
		}
		
		// A throwaway connection is used: presence and roster loading are off because it only
		// creates the account and is then closed.
		ConnectionConfiguration config = new ConnectionConfiguration(KFTools.APP_DOMAIN, KFTools.APP_PORT);
		config.setDebuggerEnabled(KFTools.APP_DEBUG);
		config.setSendPresence(false);
		config.setRosterLoadedAtLogin(false);

		// This local connection shadows the static field, so registering never replaces the
		// connection the request methods use.
		XMPPConnection connection = new XMPPConnection(config);
		
		try {
			// Connect to the server
			connection.connect();
			// register the username - type string
			AccountManager accountManager = new AccountManager(connection);
			
			accountManager.createAccount(username, password);
		} catch (Exception e) {
			e.printStackTrace();
			
			// The error is matched by comparing the exception's whole toString to an exact text.
			// Conflict and bad request return their codes without sending the REGISTER_RESULT
			// broadcast.
			if(e.toString().equals("conflict(409)"))
			{
				connection.disconnect();
				return -400003;
			}
			else if(e.toString().equals("bad-request(400)"))
			{
				// 用户名非法
				connection.disconnect();
				return -400004;
			}
			else
			{
				// Unrecognised errors are shown as a toast, and the code then falls through to the
				// common failure handling below.
				KFMainService.displayToast(e.toString(), null, false);
			}
			
			KFLog.d(e.toString());
			// try to disconnect
			connection.disconnect();
			
			// Notify that we've failed to register
			Intent intent = new Intent("com.zaltetro.lib.action.XMPP.REGISTER_RESULT");
		    intent.putExtra("result", false);
		    // Only the unrecognised-error path broadcasts false; the offline, short-input,
		    // conflict and bad-request returns broadcast nothing.
		    context.sendBroadcast(intent);
		    
		    return 0;
		}
		
		// Disconnect from the server
		connection.disconnect();
		
		// Notify that the registration succeeded
		Intent intent = new Intent("com.zaltetro.lib.action.XMPP.REGISTER_RESULT");
	    intent.putExtra("result", true);
	    // The true broadcast is sent only after createAccount returns without an exception.
	    context.sendBroadcast(intent);
	    
	    return 1;
	}

	public void validateAppkey() {
		// This connected-and-authenticated guard is shared by all the request methods below; on
		// failure they start a visitor login and do not retry the request.
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			ValidateAppKeyPacket validateAppKeyPacket = new ValidateAppKeyPacket();

			connection.sendPacket(validateAppKeyPacket);

		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	public void requestWorkgroupOnlineStatus(String workgroupName) {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			// Unlike the session packets, this request's address is built here, because
			// WorkgroupOnlineStatusPacket takes a ready-made receiver.
			String receiver = workgroupName + KFTools.APP_AT_WORKGROUP_DOMAIN;
			WorkgroupOnlineStatusPacket workgroupOnlineStatusPacket = new WorkgroupOnlineStatusPacket(receiver);

			connection.sendPacket(workgroupOnlineStatusPacket);

		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	public void requestFAQ(String workgroupName) {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			RequestFAQSections requestFAQ = new RequestFAQSections(workgroupName);
			connection.sendPacket(requestFAQ);
		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	public void requestFAQItems(String sectionId) {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			RequestFAQSectionItems requestFAQSectionItems = new RequestFAQSectionItems(sectionId);
			connection.sendPacket(requestFAQSectionItems);
		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	public void joinChatSession(String workGroupName, String subject) {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			JoinChatSession joinChatSession = new JoinChatSession(workGroupName, subject);
			connection.sendPacket(joinChatSession);
		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	public void ackMessageReceived(String workGroupName, String agentName,
			String messagePacketId) {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			AckMessageReceived ackMessageReceived = new AckMessageReceived(
					workGroupName, agentName, messagePacketId);
			connection.sendPacket(ackMessageReceived);
		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	public void leaveChatSession(String workGroupName, String subject, String thread) {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			ExitChatSession exitChatSession = new ExitChatSession(
					workGroupName, subject, thread);
			connection.sendPacket(exitChatSession);
		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	public void closeChatSession(String workGroupName, String subject, String thread) {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			CloseChatSession closeChatSession = new CloseChatSession(
					workGroupName, subject, thread);
			connection.sendPacket(closeChatSession);
		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	public void requestMenu(String workgroupName) {
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			RequestMenu requestMenu = new RequestMenu(workgroupName);
			connection.sendPacket(requestMenu);
		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	// Escapes a value for use inside an XML attribute; null is written as "null".
	static String escapeXml(String value) {
		if (value == null) {
			return "null";
		}
		StringBuilder buf = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// Each of the five XML special characters becomes its entity; for example a&"b becomes
			// a&amp;&quot;b. All other characters, including control characters, are copied
			// unchanged.
			switch (ch) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\'':
				buf.append("&apos;");
				break;
			default:
				buf.append(ch);
			}
		}
		return buf.toString();
	}
	
}
