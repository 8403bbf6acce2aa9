/*
 * Runs a background Android service that owns the XMPP session held by KFXmppManager. Intents sent
 * to it are queued from onStartCommand onto one HandlerThread, where handleCommand lazily builds
 * the manager, applies connection-status changes and forwards chat, login, FAQ, rating, robot and
 * user-tag requests to it. Incoming messages also arrive as intents and become status-bar
 * notifications, with sound or vibration only outside a configurable quiet period. State lives in
 * static fields so static helpers such as sendToServiceHandler, maybeAquireWakelock and
 * getDelayedDisconnectHandler can reach it, which means onCreate must have run before they are
 * used. After each command the service tries to stop itself if the connection status is 1.
 */
package com.zaltetro.lib.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.zaltetro.lib.ui.activity.KFChatActivity;
import com.zaltetro.lib.ui.widgets.KFResUtil;
import com.zaltetro.lib.utils.KFDisplayToast;
import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFNetworkUtils;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.XmppWorkgroup;
import org.jivesoftware.smack.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class KFMainService extends Service
{
	/**
	 * Action strings for the intents this service takes and emits. handleCommand compares an
	 * intent's action with them using equals, so an action that matches no branch does nothing
	 * there beyond the final stop check; ACTION_BROADCAST_STATUS is answered in onStartCommand
	 * instead.
	 */
	public static final String ACTION_CONNECT = "com.zaltetro.lib.action.CONNECT";
	public static final String ACTION_DISCONNECT = "com.zaltetro.lib.action.DISCONNECT";
	public static final String ACTION_TOGGLE = "com.zaltetro.lib.action.TOGGLE";
	public static final String ACTION_SEND = "com.zaltetro.lib.action.SEND";
	public static final String ACTION_SEND_WORKGROUP_MESSAGE = "com.zaltetro.lib.action.SEND_WORKGROUP_MESSAGE";
	public static final String ACTION_BROADCAST_STATUS = "com.zaltetro.lib.action.BROADCAST_STATUS";
	public static final String ACTION_NETWORK_STATUS_CHANGED = "com.zaltetro.lib.action.NETWORK_STATUS_CHANGED";
	
	public static final String ACTION_XMPP_MESSAGE_RECEIVED = "com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED";
	public static final String ACTION_XMPP_OTHER_MESSAGE_RECEIVED = "com.zaltetro.lib.action.XMPP.OTHER_MESSAGE_RECEIVED";
	public static final String ACTION_XMPP_CONNECTION_CHANGED = "com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED";
	public static final String ACTION_XMPP_REGISTER_RESULT = "com.zaltetro.lib.action.XMPP.REGISTER_RESULT";
	public static final String ACTION_XMPP_WORKGROUP_QUEUESTATUS_RECEIVED = "com.zaltetro.lib.action.XMPP.WORKGROUP_QUEUESTATUS_RECEIVED";
	public static final String ACTION_XMPP_WORKGROUP_REQUEST_RATE = "com.zaltetro.lib.action.XMPP.WORKGROUP_REQUEST_RATE";

	public static final String ACTION_XMPPP_WORKGROUP_NO_AGENT_AVAILABLE = "com.zaltetro.lib.action.XMPP.WORKGROUP_NO_AGENT_AVAILABLE";
	public static final String ACTION_XMPP_WORKGROUP_ONLINESTATUS = "com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS";
	public static final String ACTION_XMPP_FAQ_SECTION_RECEIVED = "com.zaltetro.lib.action.FAQ_SECTION_RECEIVED";
	public static final String ACTION_XMPP_FAQ_SECTION_ITEMS_RECEIVED = "com.zaltetro.lib.action.FAQ_SECTION_ITEMS_RECEIVED";
    public static final String ACTION_XMPP_WORKGROUP_LEAVE_CHAT_SESSION = "com.zaltetro.lib.action.WORKGROUP_LEAVE_CHAT_SESSION";
	public static final String ACTION_XMPP_WORKGROUP_ACCEPT_CHAT_SESSION = "com.zaltetro.lib.action.KEFU_ACCEPT_CHAT_SESSION";
	public static final String ACTION_XMPP_WORKGROUP_JOIN_CHAT_SESSION_RESPONSE = "com.zaltetro.lib.action.KEFU_JOIN_CHAT_SESSION_RESPONSE";

	public static final String ACTION_XMPP_WORKGROUP_MESSAGE_ACK = "com.zaltetro.lib.action.WORKGROUP_MESSAGE_ACK";
	public static final String ACTION_XMPP_WORKGROUP_CLOSE_SESSION = "com.zaltetro.lib.action.WORKGROUP_CLOSE_SESSION";
	public static final String ACTION_XMPP_WORKGROUP_AGENT_QUIT = "com.zaltetro.lib.action.WORKGROUP_AGENT_QUIT";
	public static final String ACTION_XMPP_WORKGROUP_AGENT_OFFLINE = "com.zaltetro.lib.action.WORKGROUP_AGENT_OFFLINE";
	public static final String ACTION_XMPP_WORKGROUP_REQUEST_MENU = "com.zaltetro.lib.action.WORKGROUP_REQUEST_MENU";

	public static final String ACTION_SENDING_VOICE_PICTURE = "com.zaltetro.lib.action.SEND.VOICE_PICTURE";

	public static final String ACTION_KEFU_LOGIN_WITH_OPENUDID = "com.zaltetro.lib.action.kefu.LOGIN_WITH_OPENUDID";
	public static final String ACTION_KEFU_LOGIN_WITH_USERID = "com.zaltetro.lib.action.kefu.LOGIN_WITH_USERID";
	public static final String ACTION_KEFU_REGISTER_WITH_USERNAME_AND_PASSWORD = "com.zaltetro.lib.action.kefu.REGISTER_WITH_USERNAME_AND_PASSWORD";
	public static final String ACTION_KEFU_LOGIN_WITH_USERNAME_AND_PASSWORD = "com.zaltetro.lib.action.LOGIN_WITH_USERNAME_AND_PASSWORD";
	public static final String ACTION_KEFU_CHECK_KEFU_IS_ONLINE = "com.zaltetro.lib.action.kefu.CHECK_ONLINE";
	
	public static final String ACTION_KEFU_ONLINE_CHECK_RESULT = "com.zaltetro.lib.action.kefu.ONLINE_CHECK_RESULT";
	public static final String ACTION_KEFU_SET_VCARD_FIELD_RESULT = "com.zaltetro.lib.action.kefu.SET_VCARD_FIELD_RESULT";
	public static final String ACTION_KEFU_QUERY_FAQ = "com.zaltetro.lib.action.kefu.QUERY_FAQ";
	public static final String ACTION_KEFU_QUERY_FAQ_ITEMS = "com.zaltetro.lib.action.kefu.QUERY_FAQ_ITEMS";
	public static final String ACTION_KEFU_JOIN_CHAT_SESSION = "com.zaltetro.lib.action.KEFU_JOIN_CHAT_SESSION";
	public static final String ACTION_KEFU_ACK_MESSAGE_RECEIVED = "com.zaltetro.lib.action.ACK_MESSAGE_RECEIVED";
	public static final String ACTION_KEFU_CLOSE_CHAT_SESSION = "com.zaltetro.lib.action.KEFU_CLOSE_CHAT_SESSION";
	public static final String ACTION_KEFU_LEAVE_CHAT_SESSION = "com.zaltetro.lib.action.KEFU_LEAVE_CHAT_SESSION";
	public static final String ACTION_KEFU_QUERY_MENU = "com.zaltetro.lib.action.KEFU_QUERY_MENU";
	public static final String ACTION_KEFU_RATE_AGENT = "com.zaltetro.lib.action.KEFU_RATE_AGENT";
	public static final String ACTION_KEFU_RATE_AGENT5 = "com.zaltetro.lib.action.KEFU_RATE_AGENT5";
	
	public static final String ACTION_KEFU_SET_USER_TAG_NICKNAME = "com.zaltetro.lib.action.SET_USER_TAG_NICKNAME";
	public static final String ACTION_KEFU_SET_USER_TAG_SEX = "com.zaltetro.lib.action.SET_USER_TAG_SEX";
	public static final String ACTION_KEFU_SET_USER_TAG_LANGUAGE = "com.zaltetro.lib.action.SET_USER_TAG_LANGUAGE";
	public static final String ACTION_KEFU_SET_USER_TAG_CITY = "com.zaltetro.lib.action.SET_USER_TAG_CITY";
	public static final String ACTION_KEFU_SET_USER_TAG_PROVINCE = "com.zaltetro.lib.action.SET_USER_TAG_PROVINCE";
	public static final String ACTION_KEFU_SET_USER_TAG_COUNTRY = "com.zaltetro.lib.action.SET_USER_TAG_COUNTRY";
	public static final String ACTION_KEFU_SET_USER_TAG_OTHER = "com.zaltetro.lib.action.SET_USER_TAG_OTHER";
	
	// for robot
	public static final String ACTION_KEFU_ROBOT_JOIN_CHAT = "com.zaltetro.lib.action.KEFU_ROBOT_JOIN_CHAT";
	public static final String ACTION_KEFU_ROBOT_JOIN_CHAT_RESPONSE = "com.zaltetro.lib.action.KEFU_ROBOT_JOIN_CHAT_RESPONSE";
	
	public static final String ACTION_KEFU_ROBOT_QUERY_ANSWER = "com.zaltetro.lib.action.KEFU_ROBOT_QUERY_ANSWER";
	public static final String ACTION_KEFU_ROBOT_QUERY_ANSWER_RESPONSE = "com.zaltetro.lib.action.KEFU_ROBOT_QUERY_ANSWER_RESPONSE";
	
	public static final String ACTION_KEFU_ROBOT_QUERY_ANSWER_BYMSG = "com.zaltetro.lib.action.KEFU_ROBOT_QUERY_ANSWER_BYMSG";
	public static final String ACTION_KEFU_ROBOT_QUERY_ANSWER_BYMSG_RESPONSE = "com.zaltetro.lib.action.KEFU_ROBOT_QUERY_ANSWER_BYMSG_RESPONSE";
	
	
	public static final String ACTION_KEFU_ROBOT_RATE_ANSWER = "com.zaltetro.lib.action.KEFU_ROBOT_RATE_ANSWER";
	public static final String ACTION_KEFU_ROBOT_RATE_ANSWER_RESPONSE = "com.zaltetro.lib.action.KEFU_ROBOT_RATE_ANSWER_RESPONSE";
	
	public static final String ACTION_KEFU_MSGPREKNOW = "com.zaltetro.lib.action.MSG_PRE_KNOW";
	public static final String ACTION_KEFU_MSGPREKNOWBACK = "com.zaltetro.lib.action.MSG_PRE_KNOWBACK";
	
	public static final String SERVICE_THREAD_NAME = KFTools.APP_NAME + ".Service";
	/**
	 * Id of the HandlerThread started in onCreate; handleCommand compares the current thread with
	 * it and throws IllegalThreadStateException on any other thread.
	 */
	private long threadId;
	
	/**
	 * Returned by onBind to clients in the same process, which call LocalBinder.getService to
	 * reach this instance.
	 */
	private final IBinder binder = new KFMainService.LocalBinder();
	/**
	 * displayToast posts its toast runnables here; the Handler is built without an explicit
	 * Looper, so it binds to the looper of the thread that initialises the class.
	 */
	private static volatile Handler uiHandler = new Handler();
	/**
	 * Built in onCreate on the service looper, so anything posted to it runs on the same thread as
	 * handleCommand and never at the same time as a command.
	 */
	private static Handler delayedDisconnectHandler;
	private static AlarmManager alarmManager;
	private static PendingIntent loginAlarmIntent;

	/**
	 * Static and volatile so the static sendToServiceHandler can read it from any thread; null
	 * until onCreate runs.
	 */
	private static volatile ServiceHandler serviceHandler;
	private static volatile Looper serviceLooper;
	/**
	 * Created lazily by initXmpp on the first command and cleared in onDestroy; while it is null
	 * getConnectionStatus reports 1.
	 */
	private static KFXmppManager xmppManager;
	private static KFSettingsManager settingsManager;
	private static BroadcastReceiver connectionReceiver;
	private static NotificationManager notificationManager;
	private static PowerManager powerManager;
	/**
	 * Partial wake lock used by the incoming-message and voice-picture branches of handleCommand,
	 * which take it through maybeAquireWakelock and release it at the end of the branch.
	 */
	private static PowerManager.WakeLock wakeLock;
	private static Context appContext;
	
	/**
	 * True from onCreate until onDestroy starts.
	 */
	public static boolean IsRunning = false;

	@Override
	public void onCreate() 
	{
		super.onCreate();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running while the screen may be off; nothing in
        // onCreate acquires it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, KFTools.APP_NAME + " WakeLock");
		settingsManager = KFSettingsManager.getSettingsManager(this);
		KFLog.initialize(settingsManager);
		
		// All queued commands run on this single thread in arrival order; its id and looper are
		// kept for the thread check in handleCommand and for delayedDisconnectHandler.
		HandlerThread thread = new HandlerThread(SERVICE_THREAD_NAME);
		thread.start();
		threadId = thread.getId();
		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(this, serviceLooper);
		delayedDisconnectHandler = new Handler(serviceLooper);
		appContext = this;
	

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		IsRunning = true;
		
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		loginAlarmIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.zaltetro.lib.action.LOGIN_ALARM"), 0);
		
		// On Gingerbread and later the service sends itself ACTION_CONNECT, so creating it, even
		// by binding, starts a connection attempt; the intent comes back through onStartCommand
		// and is queued like any other.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Intent _intent = new Intent(ACTION_CONNECT);
			_intent.setClass(this, KFMainService.class);
			startService(_intent);
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return binder;
	}

	/**
	 * Binder for same-process clients; getService hands them the running service object directly.
	 */
	public class LocalBinder extends Binder
	{
		public KFMainService getService() 
		{
			return KFMainService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// A null intent is what the system passes when it restarts a START_STICKY service after
		// its process was killed; the service answers by sending itself ACTION_CONNECT, which
		// comes back here as a normal intent.
		if(intent == null)
		{
			Intent _intent = new Intent(ACTION_CONNECT);
			_intent.setClass(this, KFMainService.class);
			startService(_intent);
			
			return START_STICKY;
		}
		else
		{
			// Every non-null intent must carry an action, since getAction's result is dereferenced
			// here. Status requests are answered at once on the calling thread instead of being
			// queued, with the current status passed as both values to broadcastStatus.
			if(intent.getAction().equals(KFMainService.ACTION_BROADCAST_STATUS)) 
			{
				int connectionStatus = getConnectionStatus();
				KFXmppManager.broadcastStatus(this, connectionStatus, connectionStatus);
			} 
	
			else
			{
				// Every other action goes to the service thread along with its startId, which
				// handleCommand later hands to stopSelfResult.
				KFMainService.sendToServiceHandler(startId, intent);
			}
			
			return START_STICKY;
		}
	}

	@Override
	public void onDestroy() 
	{
		IsRunning = false;
		
		// The receiver and manager are created together in initXmpp, so the receiver is
		// unregistered only when the manager exists; if no command ever ran, neither was set up.
		if (xmppManager != null) 
		{
			unregisterReceiver(connectionReceiver);
			connectionReceiver = null;
			// The manager is moved to status 1 before its connectionHelper is destroyed and the
			// reference dropped.
			xmppManager.updateStatus(1);
			xmppManager.connectionHelper.onDestroy();
			xmppManager = null;
		}

		// Quitting the looper ends the service thread and discards messages still queued for
		// ServiceHandler, so pending commands are not run.
		serviceLooper.quit();
		super.onDestroy();
	}

	// runs on the service thread, called by ServiceHandler
	protected void handleCommand(Intent intent, int startId) 
	{
		// The first command creates the receiver and manager; later commands reuse them.
		if(xmppManager == null) 
		{
			initXmpp();
		}

		if (Thread.currentThread().getId() != threadId)
		{
			throw new IllegalThreadStateException();
		}

		String action = intent.getAction();
		// Read once for the connection branches below; the stop check at the end reads the status
		// again so it sees any change those branches made.
		int connectionStatus = getConnectionStatus();
		
		// Connection actions form one if-chain and the remaining actions a second one; every
		// action string is distinct, so at most one branch across both chains runs for a given
		// intent.
		if(action.equals(ACTION_CONNECT)) 
		{
			xmppManager.updateStatus(3);
		}
		else if(action.equals(ACTION_DISCONNECT))
		{
			xmppManager.updateStatus(1);
		}
		else if(action.equals(ACTION_TOGGLE)) 
		{
			// From 1 or 4 a toggle requests 3; from 2, 3, 5 or 6 it requests 1, so a toggle at 5
			// calls updateStatus(1). Any other value, including 0, throws IllegalStateException
			// out of handleCommand.
			switch (connectionStatus) 
			{
			case 1:
			case 4:
				xmppManager.updateStatus(3);
				break;
			case 2:
			case 3:
			case 5:
			case 6:
					xmppManager.updateStatus(1);
				break;
			default:
				throw new IllegalStateException("Unkown initialState while handling" + ACTION_TOGGLE);
			}
		}
		else if(action.equals(ACTION_NETWORK_STATUS_CHANGED)) 
		{
			// Missing extras default to networkChanged false, connectedOrConnecting true and
			// connected true, so an intent with no extras can only take the second case below,
			// moving status 5 or 6 to 3.
			boolean networkChanged = intent.getBooleanExtra("networkChanged", false);
			boolean connectedOrConnecting = intent.getBooleanExtra("connectedOrConnecting", true);
			boolean connected = intent.getBooleanExtra("connected", true);
			
			// Order matters: losing connectivity at 2 or 3 moves to 6 before any other case is
			// tried; being connected at 5 or 6 moves to 3; and a network change at 3 that still
			// reports connectivity steps through 1 and back to 3.
			if (!connectedOrConnecting && (connectionStatus == 3 || connectionStatus == 2)) 
			{
				xmppManager.updateStatus(6);
			} 
			else if(connected && (connectionStatus == 5 || connectionStatus == 6)) 
			{
				xmppManager.updateStatus(3);
			}
			else if(networkChanged && connectionStatus == 3) 
			{
				xmppManager.updateStatus(1);
				xmppManager.updateStatus(3);
			}
		}
		
		if (action.equals(ACTION_SEND_WORKGROUP_MESSAGE))
		{
			// Absent extras come back from getStringExtra as null and are passed to the manager
			// unchanged; the same holds for every branch below.
			String workgroup = intent.getStringExtra("workgroupname");
			String message = intent.getStringExtra("body");
			String agentname = intent.getStringExtra("agentname");
			String msgpacketid = intent.getStringExtra("msgpacketid");
			
			xmppManager.sendMessage(workgroup, message, agentname, msgpacketid);
		}
		else if (action.equals(ACTION_XMPP_MESSAGE_RECEIVED))
		{
			// maybeAquireWakelock takes the lock only if it is not already held, so the single
			// release at the end of this branch frees it.
			maybeAquireWakelock();
			
			String message = intent.getStringExtra("message");
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			
			// A notification is posted only while no KFChatActivity instance exists; with the chat
			// screen open, none is shown.
			if(KFChatActivity.instance == null)
			{
				showChatNotification(message, from, type);
			}
			
			// A message that, once trimmed, starts with http and ends with .amr is treated as a
			// voice-file link. The file name is the last slash-separated segment, so a message
			// ending in /v/abc.amr gives abc.amr, which KFNetworkUtils downloads to the voice
			// write path.
			if(message.trim().startsWith("http") && message.trim().endsWith(".amr"))
			{
				String[] picsarr = message.split("/");
				String filename = picsarr[picsarr.length - 1];
				String filepath = KFFileUtils.getVoiceWritePath(filename);
				
				KFNetworkUtils nu = new KFNetworkUtils();
				nu.downloadPictureVoiceThread(appContext, filepath, message);
			}
			wakeLock.release();
		}
		else if (action.equals(ACTION_XMPP_OTHER_MESSAGE_RECEIVED))
		{
			// Unlike ACTION_XMPP_MESSAGE_RECEIVED, this branch notifies whether or not the chat
			// screen is open, and takes no wake lock.
			String message = intent.getStringExtra("message");
			String from = intent.getStringExtra("from");
			String type = intent.getStringExtra("type");
			
			showChatNotification(message, from, type);
		}
		
		else if(action.equals(ACTION_KEFU_LOGIN_WITH_OPENUDID))
		{
			xmppManager.LoginWithOpenUDID();
		}
		else if(action.equals(ACTION_KEFU_LOGIN_WITH_USERID))
		{
			String userid = intent.getStringExtra("username");
			
			xmppManager.LoginWithUsername(userid);
		}
		else if(action.equals(ACTION_KEFU_REGISTER_WITH_USERNAME_AND_PASSWORD))
		{
			String username = intent.getStringExtra("username");
			String password = intent.getStringExtra("password");
			
			xmppManager.registerWithUsernameAndPassword(username, password);
		}
		else if(action.equals(ACTION_KEFU_LOGIN_WITH_USERNAME_AND_PASSWORD))
		{
			String username = intent.getStringExtra("username");
			String password = intent.getStringExtra("password");
			
			xmppManager.loginWithUsernameAndPassword(username, password);
		}
		else if(action.equals(ACTION_KEFU_CHECK_KEFU_IS_ONLINE))
		{
			String workgroup = intent.getStringExtra("kefuname");
			
			xmppManager.checkKeFuIsOnline(workgroup);
		}
		else if(action.equals(ACTION_KEFU_QUERY_FAQ))
		{
			String workgroup = intent.getStringExtra("workgroupname");
			
			xmppManager.queryFAQ(workgroup);
		}
		else if(action.equals(ACTION_KEFU_QUERY_FAQ_ITEMS))
		{
			String sectionId = intent.getStringExtra("sectionid");
			
			xmppManager.queryFAQItems(sectionId);
		}
		else if(action.equals(ACTION_KEFU_JOIN_CHAT_SESSION))
		{
			String userid = intent.getStringExtra("workgroupname");
			String nickname = intent.getStringExtra("nickname");
			
			xmppManager.joinChatSession(userid, nickname);
		}
		// robot
		else if(action.equals(ACTION_KEFU_ROBOT_JOIN_CHAT))
		{
			String workgroupname = intent.getStringExtra("workgroupname");
			
			xmppManager.robotJoinChat(workgroupname);
		}
		else if(action.equals(ACTION_KEFU_ROBOT_QUERY_ANSWER))
		{
			String workgroupname = intent.getStringExtra("workgroupname");
			String questionid = intent.getStringExtra("questionid");
			
			xmppManager.robotQueryAnswer(workgroupname, questionid);
		}
		else if(action.equals(ACTION_KEFU_ROBOT_QUERY_ANSWER_BYMSG))
		{
			String workgroupname = intent.getStringExtra("workgroupname");
			String msg = intent.getStringExtra("msg");
			
			xmppManager.robotQueryAnswerBymsg(workgroupname, msg);
		}
		else if(action.equals(ACTION_KEFU_ROBOT_RATE_ANSWER))
		{
			String workgroupname = intent.getStringExtra("workgroupname");
			String questionid = intent.getStringExtra("questionid");
			String rate = intent.getStringExtra("rate");
			
			xmppManager.robotRateAnswer(workgroupname, questionid, rate);
		}
		else if(action.equals(ACTION_KEFU_ACK_MESSAGE_RECEIVED))
		{
			String workgroupname = intent.getStringExtra("workgroupname");
			String agentname = intent.getStringExtra("agentname");
			String msgpacketid = intent.getStringExtra("msgpacketid");
			
			xmppManager.ackMessageReceived(workgroupname, agentname, msgpacketid);
		}
		else if(action.equals(ACTION_KEFU_LEAVE_CHAT_SESSION))
		{
			String workgroupname = intent.getStringExtra("workgroupname");
			String clientnickname = intent.getStringExtra("nickname");
			String threadid = intent.getStringExtra("thread");
			
			xmppManager.leaveChatSession(workgroupname, clientnickname, threadid);
		}
		else if(action.equals(ACTION_KEFU_CLOSE_CHAT_SESSION))
		{
			String workgroupname = intent.getStringExtra("workgroupname");
			String clientnickname = intent.getStringExtra("nickname");
			String threadid = intent.getStringExtra("thread");
			
			xmppManager.closeChatSession(workgroupname, clientnickname, threadid);
		}
		else if(action.equals(ACTION_KEFU_QUERY_MENU))
		{
			String workgroupname = intent.getStringExtra("workgroupname");
			
			xmppManager.requestMenu(workgroupname);
		}
		else if(action.equals(ACTION_KEFU_RATE_AGENT))
		{
			String workgroupname = intent.getStringExtra("workgroupname");
			String agentname = intent.getStringExtra("agentname");
			String rateValue = intent.getStringExtra("rate");
			String note = intent.getStringExtra("comment");
			
			xmppManager.rateAgent(workgroupname, agentname, rateValue, note);
		}
		else if(action.equals(ACTION_KEFU_RATE_AGENT5))
		{
			String workgroupname = intent.getStringExtra("workgroupname");
			String sessionid = intent.getStringExtra("sessionid");
			String visitorname = intent.getStringExtra("nickname");
			String agentname = intent.getStringExtra("agentname");
			String rateValue = intent.getStringExtra("rate");
			String note = intent.getStringExtra("comment");
			
			xmppManager.rateAgent5(workgroupname, sessionid, visitorname, agentname, rateValue, note);
		}
		else if (action.equals(ACTION_KEFU_MSGPREKNOWBACK))
		{
			String workgroupname    = intent.getStringExtra("workgroupname");
			String agentjid   = intent.getStringExtra("agentjid");
			String content     = intent.getStringExtra("content");
			
			xmppManager.msgPreKnowBack(workgroupname, agentjid, content);
		}
		// set user tag info
		else if(action.equals(ACTION_KEFU_SET_USER_TAG_NICKNAME))
		{
			String nickname = intent.getStringExtra("nickname");

			xmppManager.updateTagNickname(nickname);
		}
		else if(action.equals(ACTION_KEFU_SET_USER_TAG_SEX))
		{
			String sex = intent.getStringExtra("sex");

			xmppManager.updateTagSex(sex);
		}
		else if(action.equals(ACTION_KEFU_SET_USER_TAG_LANGUAGE))
		{
			String language = intent.getStringExtra("language");

			xmppManager.updateTagLanguage(language);
		}
		else if(action.equals(ACTION_KEFU_SET_USER_TAG_CITY))
		{
			String city = intent.getStringExtra("city");

			xmppManager.updateTagCity(city);
		}
		else if(action.equals(ACTION_KEFU_SET_USER_TAG_PROVINCE))
		{
			String province = intent.getStringExtra("province");

			xmppManager.updateTagProvince(province);
		}
		else if(action.equals(ACTION_KEFU_SET_USER_TAG_COUNTRY))
		{
			String country = intent.getStringExtra("country");

			xmppManager.updateTagCountry(country);
		}
		else if(action.equals(ACTION_KEFU_SET_USER_TAG_OTHER))
		{
			String other = intent.getStringExtra("other");

			xmppManager.updateTagOther(other);
		}
		else if(action.equals(ACTION_SENDING_VOICE_PICTURE))
		{
			// Held under the wake lock like incoming messages; the to extra becomes the workgroup
			// the notification's activity opens.
			maybeAquireWakelock();
			
			String title = intent.getStringExtra("title");
			String msg = intent.getStringExtra("content");
			String to = intent.getStringExtra("to");

			showLegacyNotification(title, msg, to);
			wakeLock.release();
		}
		
		// stopSelfResult stops the service only when startId is the latest one delivered, so a
		// newer intent still waiting keeps it alive; this check runs after every action.
		if (getConnectionStatus() == 1)
		{
			if (stopSelfResult(startId))
			{
				KFLog.d("service is stopping because we are disconnected and no pending intents exist");
			} 
			else
			{
				KFLog.d("we are disconnected, but more pending intents to be delivered - service will not stop");
			}
		}
	}
	
	public static void displayToast(String msg, String title, final boolean bShowAppName)
	{
		// Toasts are dropped while XmppWorkgroup reports no connection, and also before onCreate
		// has set appContext; otherwise a KFDisplayToast runnable is posted to uiHandler.
		if (!XmppWorkgroup.isConnected())
		{
			return;
		}
		
		if(uiHandler != null && appContext != null)
			uiHandler.post(new KFDisplayToast(msg, title, appContext, bShowAppName));
	}
	
	private void initXmpp() 
	{
		// The connection-change receiver is registered before the manager is fetched; onDestroy
		// unregisters it only while xmppManager is non-null.
		connectionReceiver = new ConnectionChangedReceiver(this);
		IntentFilter connectionFilter = new IntentFilter(ACTION_XMPP_CONNECTION_CHANGED);
		registerReceiver(connectionReceiver, connectionFilter);

        xmppManager = KFXmppManager.getInstance(this, settingsManager);
	}
	
	@SuppressWarnings("deprecation")
	private void showChatNotification(String message, String from, String type)
	{
		// Resource ids here are looked up by name through KFResUtil at run time.
		CharSequence tickerText = this.getString(KFResUtil.getResofR(this).getString("zaltetro_notification_ticker"));
		String title = this.getString(KFResUtil.getResofR(this).getString("app_name"));
		
		//create time
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");    
		// Only the wall-clock time is shown in the custom view, for example 09:05:00, with no
		// date.
		String timestamp = sDateFormat.format(new Date());
		
		//create view
		RemoteViews contentView = new RemoteViews(this.getPackageName(), KFResUtil.getResofR(this).getLayout("zaltetro_notification_contentview"));
		contentView.setTextViewText(KFResUtil.getResofR(this).getId("zaltetro_notification_contentview_title"), title); 
		contentView.setTextViewText(KFResUtil.getResofR(this).getId("zaltetro_notification_contentview_timestamp"), timestamp); 
		contentView.setTextViewText(KFResUtil.getResofR(this).getId("zaltetro_notification_contentview_content_body"), message); 
		
		Intent _intent = new Intent(this, KFChatActivity.class); 
		_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// parseName keeps the part of the sender address before the @, which is passed as the
		// workgroup for the chat activity to open.
		_intent.putExtra("workgroup", StringUtils.parseName(from));
		// Chat title, count and menu flag come from the settings manager as they stand when the
		// notification is built.
		_intent.putExtra("title", settingsManager.chatTitle);
		_intent.putExtra("count", settingsManager.count);
		_intent.putExtra("menu", settingsManager.showMenu);
		// The request code is the notification id, so each workgroup's notification keeps its own
		// PendingIntent; FLAG_UPDATE_CURRENT only refreshes that workgroup's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, StringUtils.parseName(from).hashCode(), _intent, PendingIntent.FLAG_UPDATE_CURRENT);


		Notification noti = new Notification();
		noti.icon = KFResUtil.getResofR(this).getDrawable("zaltetro_notification_icon");
		noti.tickerText = tickerText;
		noti.when = System.currentTimeMillis();
		noti.contentView = contentView;
		noti.contentIntent = contentIntent;
				
		// Posting with the same id replaces that workgroup's earlier notification, while messages
		// from different workgroups each get their own, unless their names share a hashCode.
		sendNotification(StringUtils.parseName(from).hashCode(), noti);
	}
	
	public void sendNotification(int id, Notification noti) 
	{
		// Sound and vibration are allowed only when the hour lies strictly between the stop and
		// start hours, or it is the start hour before the start minute, or the stop hour after the
		// stop minute. With the defaults 23:30 and 7:30, 12:00 allows them, while 23:30 and 07:30
		// do not and 07:31 does. The first clause only matches when the start hour is later than
		// the stop hour, so the quiet period is expected to cross midnight.
		Calendar cal = Calendar.getInstance();
		int iHour = cal.get(Calendar.HOUR_OF_DAY);
		int iMinute = cal.get(Calendar.MINUTE);
		
		int iQuietTime_start_hour = settingsManager.getInt("quiet_time_start_hour", 23);
		int iQuietTime_start_minute = settingsManager.getInt("quiet_time_start_minute", 30);
		int iQuietTime_stop_hour = settingsManager.getInt("quiet_time_stop_hour", 7);
		int iQuietTime_stop_minute = settingsManager.getInt("quiet_time_stop_minute", 30);
		
		if(((iHour < iQuietTime_start_hour) && (iHour > iQuietTime_stop_hour))
				|| (iHour == iQuietTime_start_hour && iMinute < iQuietTime_start_minute)
				|| (iHour == iQuietTime_stop_hour && iMinute > iQuietTime_stop_minute))
		{
			// Both preferences default to true; each combination picks its own defaults, and with
			// both off only the light is used.
			if(settingsManager.getBoolean("new_message_vibrate", true) && settingsManager.getBoolean("new_message_voice", true))
		    {
		    	noti.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
		    }
		    else if(settingsManager.getBoolean("new_message_vibrate", true))
		    {
		    	noti.defaults = Notification.DEFAULT_VIBRATE;
		    }
		    else if(settingsManager.getBoolean("new_message_voice", true))
		    {
		    	noti.defaults = Notification.DEFAULT_SOUND;
		    }
		    else
		    {
		    	noti.defaults = Notification.DEFAULT_LIGHTS;
		    }
		}
		else
		{
			// Inside quiet time only the default light is used, with no sound or vibration.
			noti.defaults = Notification.DEFAULT_LIGHTS;
		}
		
		// The LED blinks one second on and one second off; FLAG_SHOW_LIGHTS makes these LED values
		// apply, and FLAG_AUTO_CANCEL removes the notification when it is tapped.
		noti.ledARGB = 0xff0000ff; 
		noti.ledOnMS = 1000; 
		noti.ledOffMS = 1000;
		
		noti.flags |= Notification.FLAG_SHOW_LIGHTS;
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(id, noti);
	}
	
	@SuppressWarnings("deprecation")
	private void showLegacyNotification(String title, String contentText, String workgroup) 
	{
		Notification noti = new Notification(KFResUtil.getResofR(this).getDrawable("ic_launcher"), contentText, System.currentTimeMillis());
		// Assigning flags replaces them with FLAG_AUTO_CANCEL alone, so no light flag is set on
		// this notification.
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(this, KFChatActivity.class); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("workgroup", workgroup);
		// Every call uses request code 0, so with FLAG_UPDATE_CURRENT all of these notifications
		// open the workgroup from the latest call.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		noti.setLatestEventInfo(this, this.getString(KFResUtil.getResofR(this).getString("app_name")), contentText, pendingIntent);
		// The fixed id means each call replaces the previous notification of this kind rather than
		// adding another.
		notificationManager.notify(123456, noti);
	}
		
	/**
	 * Looper of the service thread; null before onCreate.
	 */
	protected static Looper getServiceLooper() {
		return serviceLooper;
	}

	public static Handler getDelayedDisconnectHandler() {
		return delayedDisconnectHandler;
	}

	/**
	 * Queues the intent for ServiceHandler with startId in arg1, returning false and dropping the
	 * intent if onCreate has not yet created the handler.
	 */
	public static boolean sendToServiceHandler(int startId, Intent intent) {
		if (serviceHandler != null) {
			Message message = serviceHandler.obtainMessage();
			message.arg1 = startId;
			message.obj = intent;
			serviceHandler.sendMessage(message);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Queues an intent that has no start id of its own, passing 0 as the startId that
	 * handleCommand later gives to stopSelfResult.
	 */
	public static boolean sendToServiceHandler(Intent intent) {
		return sendToServiceHandler(0, intent);
	}
	
	/**
	 * Requires onCreate to have created wakeLock. The isHeld check keeps this from taking the
	 * reference-counted lock a second time, so one release balances it.
	 */
	public static void maybeAquireWakelock() 
	{
        if (!wakeLock.isHeld()) 
        {
            wakeLock.acquire();
        }   
    }
	
	/**
	 * Reports 1 until initXmpp has created the manager, then returns the manager's own status.
	 */
	public int getConnectionStatus() {
		return xmppManager == null ? 1 : xmppManager.getConnectionStatus();
	}

}
