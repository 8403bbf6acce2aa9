/*
 * Keeps one XMPP connection for the service, moves it through the numbered statuses, and
 * broadcasts every change. updateStatus is the entry point. Connecting builds a fresh connection,
 * logs in with the stored settings, attaches listeners that route live chat, delayed chat,
 * workgroup status, pre-know and robot IQs, hands the connection to each ConnectionChangeListener,
 * and only then reports connected. The request methods just forward to XmppAccountManager,
 * XmppWorkgroup or XmppTag. ConnectionHelper watches connectivity and passes a network summary to
 * the service as a start command.
 */
package com.zaltetro.lib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;

import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.ChatPacketListener;
import com.zaltetro.lib.xmpp.ConnectionChangeListener;
import com.zaltetro.lib.xmpp.OfflinePacketListener;
import com.zaltetro.lib.xmpp.WorkgroupStatusPacketListener;
import com.zaltetro.lib.xmpp.XmppAccountManager;
import com.zaltetro.lib.xmpp.XmppTag;
import com.zaltetro.lib.xmpp.XmppWorkgroup;
import com.zaltetro.lib.xmpp.iq.MsgPreKnowPacketFilter;
import com.zaltetro.lib.xmpp.iq.MsgPreKnowPacketListener;
import com.zaltetro.lib.xmpp.iq.MsgPreKnowProvider;
import com.zaltetro.lib.xmpp.iq.QueryUserTagProvider;
import com.zaltetro.lib.xmpp.iq.RobotJoinChat;
import com.zaltetro.lib.xmpp.iq.RobotJoinChatProvider;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswer;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswerBymsg;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswerBymsgProvider;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswerProvider;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the XMPP connection of KFMainService and carries out its requests. The connection
 * status is one of: 1 disconnected, 2 connecting, 3 connected, 4 disconnecting, 5 waiting to
 * connect again, 6 waiting for the network.
 */
public class KFXmppManager {
	/**
	 * Replaced whenever a different context asks; see getInstance.
	 */
	private static KFXmppManager instance;

	private Context context;
	private KFSettingsManager settings;
	/**
	 * Set only after a successful login; disconnect and a close on error set it back to null.
	 */
	private XMPPConnection connection;
	/**
	 * Starts at 1, disconnected.
	 */
	private int status = 1;
	/**
	 * Each listener gets every new connection after login; this class never removes one.
	 */
	private List<ConnectionChangeListener> listeners = new ArrayList<ConnectionChangeListener>();

	/**
	 * Registers for connectivity broadcasts as soon as the manager is built; its onDestroy
	 * unregisters it.
	 */
	public ConnectionHelper connectionHelper;

	private KFXmppManager(Context context, KFSettingsManager settings) {
		this.context = context;
		this.settings = settings;
		connectionHelper = new ConnectionHelper();

		XmppAccountManager.getInstance(context).registerListener(this);
		XmppWorkgroup.getInstance(context).registerListener(this);
		XmppTag.getInstance(context).registerListener(this);

		// These providers map an element name and namespace to a parser, so robot, pre-know and
		// tag replies arrive as typed packets. The robot listener's instanceof checks depend on
		// these types.
		ProviderManager providers = ProviderManager.getInstance();
		providers.addIQProvider("robot-join-chat", KFTools.ZALTETRO_ROBOT_NAMESPACE, new RobotJoinChatProvider());
		providers.addIQProvider("robot-query-answer", KFTools.ZALTETRO_ROBOT_NAMESPACE, new RobotQueryAnswerProvider());
		providers.addIQProvider("robot-query-answer-bymsg", KFTools.ZALTETRO_ROBOT_NAMESPACE, new RobotQueryAnswerBymsgProvider());
		providers.addIQProvider("msgpreknow", KFTools.ZALTETRO_WORKGROUP_NAMESPACE, new MsgPreKnowProvider());
		providers.addIQProvider("query-user-tag2", KFTools.ZALTETRO_TAG_NAMESPACE, new QueryUserTagProvider());
	}

	/**
	 * A new manager is made for each new service instance.
	 */
	public static KFXmppManager getInstance(Context context, KFSettingsManager settings) {
		// Compares contexts by identity. A new context gets a new manager, which also registers a
		// new ConnectionHelper and adds the providers again.
		if (instance == null || instance.context != context) {
			instance = new KFXmppManager(context, settings);
		}
		return instance;
	}

	/**
	 * Static, so a status can be broadcast without a manager. It sets new_state, the extra
	 * ConnectionChangedReceiver reads.
	 */
	public static void broadcastStatus(Context context, int oldStatus, int newStatus) {
		Intent intent = new Intent(KFMainService.ACTION_XMPP_CONNECTION_CHANGED);
		intent.putExtra("old_state", oldStatus);
		intent.putExtra("new_state", newStatus);
		context.sendBroadcast(intent);
	}

	public void registerConnectionChangeListener(ConnectionChangeListener listener) {
		listeners.add(listener);
	}

	public int getConnectionStatus() {
		return status;
	}

	/**
	 * Broadcasts on every call, even when the value is unchanged.
	 */
	private void setStatus(int newStatus) {
		int oldStatus = status;
		status = newStatus;
		broadcastStatus(context, oldStatus, newStatus);
	}

	/**
	 * Moves the connection toward the given status: 3 connects, 1 disconnects, 6 disconnects
	 * until the network is back.
	 */
	public void updateStatus(int wanted) {
		// For example, status 3 and wanted 3 does nothing, while status 5 and wanted 3 connects
		// again.
		if (wanted == status) {
			return;
		}
		// Only 3, 1 and 6 act; any other wanted value leaves everything as it is.
		if (wanted == 3) {
			connect();
		} else if (wanted == 1) {
			// Going to 1 passes through 4. From connected, the broadcasts are 3 to 4, then 4 to 1.
			setStatus(4);
			disconnect();
			setStatus(1);
		} else if (wanted == 6) {
			// Going to 6 skips 4, so from connected the only broadcast is 3 to 6.
			disconnect();
			setStatus(6);
		}
	}

	private void connect() {
		// Broadcasts 2 first; connect and login then block the calling thread until the server
		// answers or fails.
		setStatus(2);
		ConnectionConfiguration config = new ConnectionConfiguration(KFTools.APP_DOMAIN, KFTools.APP_PORT);
		config.setDebuggerEnabled(KFTools.APP_DEBUG);
		// No presence is sent at login, and Smack's own reconnection is off, so after status 5 a
		// caller has to ask for 3 again.
		config.setSendPresence(false);
		config.setReconnectionAllowed(false);
		XMPPConnection conn = new XMPPConnection(config);
		try {
			conn.connect();
			conn.login(settings.getUsername(), settings.getPassword(), KFTools.APP_NAME);
		} catch (Exception e) {
			KFLog.d("connect failed: " + e);
			conn.disconnect();
			setStatus(5);
			return;
		}
		// Assigned before listeners and handlers are attached, so all of them see the same live
		// connection.
		connection = conn;
		addPacketListeners(conn);
		for (ConnectionChangeListener listener : listeners) {
			listener.newConnection(conn);
		}
		// 3 goes out only after every listener has the new connection.
		setStatus(3);
	}

	private void disconnect() {
		if (connection != null) {
			// Cleared before the close, so connectionClosedOnError's check against connection
			// ignores a close this manager asked for.
			XMPPConnection conn = connection;
			connection = null;
			conn.disconnect();
		}
	}

	private void addPacketListeners(final XMPPConnection conn) {
		// The urn:xmpp:delay extension marks stored messages. Live chat goes to ChatPacketListener
		// and delayed chat to OfflinePacketListener, so each chat message reaches exactly one of
		// the two.
		PacketFilter delayed = new PacketExtensionFilter("delay", "urn:xmpp:delay");
		PacketFilter chat = new MessageTypeFilter(Message.Type.chat);
		conn.addPacketListener(new ChatPacketListener(context), new AndFilter(chat, new NotFilter(delayed)));
		conn.addPacketListener(new OfflinePacketListener(context), new AndFilter(chat, delayed));
		// Non-chat messages with at least one extension go to the workgroup status listener.
		conn.addPacketListener(new WorkgroupStatusPacketListener(context), new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				return packet instanceof Message && ((Message) packet).getType() != Message.Type.chat
						&& !packet.getExtensions().isEmpty();
			}
		});
		conn.addPacketListener(new MsgPreKnowPacketListener(context), new MsgPreKnowPacketFilter());
		// The robot's answers; a result that is none of the three answers the rating.
		conn.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				// The default unless one of the three parsed types matches.
				String action = KFMainService.ACTION_KEFU_ROBOT_RATE_ANSWER_RESPONSE;
				if (packet instanceof RobotJoinChat) {
					action = KFMainService.ACTION_KEFU_ROBOT_JOIN_CHAT_RESPONSE;
				} else if (packet instanceof RobotQueryAnswer) {
					action = KFMainService.ACTION_KEFU_ROBOT_QUERY_ANSWER_RESPONSE;
				} else if (packet instanceof RobotQueryAnswerBymsg) {
					action = KFMainService.ACTION_KEFU_ROBOT_QUERY_ANSWER_BYMSG_RESPONSE;
				}
				Intent intent = new Intent(action);
				// Only a Parcelable packet travels as the response extra; otherwise the intent
				// carries only the action.
				if (packet instanceof Parcelable) {
					intent.putExtra("response", (Parcelable) packet);
				}
				context.sendBroadcast(intent);
			}
		}, new AndFilter(new PacketTypeFilter(IQ.class), new FromContainsFilter(KFTools.ZALTETRO_ROBOT_DOMAIN)));
		conn.addConnectionListener(new ConnectionListener() {
			@Override
			public void connectionClosedOnError(Exception e) {
				// An error on an older connection is ignored; only the current one clears
				// connection and moves to 5.
				if (connection == conn) {
					connection = null;
					setStatus(5);
				}
			}

			@Override
			public void connectionClosed() {
			}

			@Override
			public void reconnectingIn(int seconds) {
			}

			@Override
			public void reconnectionSuccessful() {
			}

			@Override
			public void reconnectionFailed(Exception e) {
			}
		});
	}

	public void sendMessage(String workgroup, String body, String agentname, String msgpacketid) {
		// Without an authenticated connection, this call does not send the message; it starts
		// visitorLogin instead.
		if (connection != null && connection.isAuthenticated()) {
			// Addressed to the workgroup name plus the workgroup domain. agentname goes as the
			// subject and the caller's msgpacketid as the packet id.
			Message message = new Message(workgroup + KFTools.APP_AT_WORKGROUP_DOMAIN, Message.Type.chat);
			message.setBody(body);
			message.setSubject(agentname);
			message.setPacketID(msgpacketid);
			connection.sendPacket(message);
		} else {
			KFAPIs.visitorLogin(context);
		}
	}

	/**
	 * This and the following request methods only forward to the helper singletons, using this
	 * manager's context.
	 */
	public void LoginWithOpenUDID() {
		XmppAccountManager.getInstance(context).loginWithOpenUDID();
	}

	public void LoginWithUsername(String username) {
		XmppAccountManager.getInstance(context).loginWithUsername(username);
	}

	public void registerWithUsernameAndPassword(String username, String password) {
		XmppAccountManager.getInstance(context).registerWithUsernameAndPassword(username, password);
	}

	public void loginWithUsernameAndPassword(String username, String password) {
		XmppAccountManager.getInstance(context).loginWithUsernameAndPassword(username, password);
	}

	public void checkKeFuIsOnline(String workgroup) {
		XmppAccountManager.getInstance(context).requestWorkgroupOnlineStatus(workgroup);
	}

	public void queryFAQ(String workgroup) {
		XmppAccountManager.getInstance(context).requestFAQ(workgroup);
	}

	public void queryFAQItems(String sectionId) {
		XmppAccountManager.getInstance(context).requestFAQItems(sectionId);
	}

	public void joinChatSession(String workgroup, String nickname) {
		XmppAccountManager.getInstance(context).joinChatSession(workgroup, nickname);
	}

	public void ackMessageReceived(String workgroup, String agentname, String msgpacketid) {
		XmppAccountManager.getInstance(context).ackMessageReceived(workgroup, agentname, msgpacketid);
	}

	public void leaveChatSession(String workgroup, String nickname, String thread) {
		XmppAccountManager.getInstance(context).leaveChatSession(workgroup, nickname, thread);
	}

	public void closeChatSession(String workgroup, String nickname, String thread) {
		XmppAccountManager.getInstance(context).closeChatSession(workgroup, nickname, thread);
	}

	public void requestMenu(String workgroup) {
		XmppAccountManager.getInstance(context).requestMenu(workgroup);
	}

	/**
	 * Robot replies come back through the robot IQ listener as broadcasts.
	 */
	public void robotJoinChat(String workgroup) {
		XmppWorkgroup.getInstance(context).robotJoinChat(workgroup);
	}

	public void robotQueryAnswer(String workgroup, String questionId) {
		XmppWorkgroup.getInstance(context).robotQueryAnswer(workgroup, questionId);
	}

	public void robotQueryAnswerBymsg(String workgroup, String msg) {
		XmppWorkgroup.getInstance(context).robotQueryAnswerByMsg(workgroup, msg);
	}

	public void robotRateAnswer(String workgroup, String questionId, String rate) {
		XmppWorkgroup.getInstance(context).robotRateAnswer(workgroup, questionId, rate);
	}

	public void rateAgent(String workgroup, String agentname, String rate, String comment) {
		XmppWorkgroup.getInstance(context).rateAgent(workgroup, agentname, rate, comment);
	}

	public void rateAgent5(String workgroup, String sessionid, String nickname, String agentname, String rate, String comment) {
		XmppWorkgroup.getInstance(context).rateAgent5(workgroup, sessionid, nickname, agentname, rate, comment);
	}

	public void msgPreKnowBack(String workgroup, String agentjid, String content) {
		XmppWorkgroup.getInstance(context).msgPreKnowBack(workgroup, agentjid, content);
	}

	/**
	 * Each tag setter sends one named field to XmppTag.
	 */
	public void updateTagNickname(String nickname) {
		XmppTag.getInstance(context).updateTag("nickname", nickname);
	}

	public void updateTagSex(String sex) {
		XmppTag.getInstance(context).updateTag("sex", sex);
	}

	public void updateTagLanguage(String language) {
		XmppTag.getInstance(context).updateTag("language", language);
	}

	public void updateTagCity(String city) {
		XmppTag.getInstance(context).updateTag("city", city);
	}

	public void updateTagProvince(String province) {
		XmppTag.getInstance(context).updateTag("province", province);
	}

	public void updateTagCountry(String country) {
		XmppTag.getInstance(context).updateTag("country", country);
	}

	public void updateTagOther(String other) {
		XmppTag.getInstance(context).updateTag("other", other);
	}

	/**
	 * Tells the service of network changes, as ACTION_NETWORK_STATUS_CHANGED.
	 */
	public class ConnectionHelper extends BroadcastReceiver {
		/**
		 * -1 means no network has been seen yet.
		 */
		private int networkType = -1;

		ConnectionHelper() {
			context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}

		@Override
		public void onReceive(Context c, Intent intent) {
			// With no active network, type is -1 and both flags are false.
			NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			int type = info == null ? -1 : info.getType();
			Intent command = new Intent(KFMainService.ACTION_NETWORK_STATUS_CHANGED);
			command.setClass(c, KFMainService.class);
			command.putExtra("connectedOrConnecting", info != null && info.isConnectedOrConnecting());
			command.putExtra("connected", info != null && info.isConnected());
			// For example, Wi-Fi then mobile gives true, and losing Wi-Fi also gives true because
			// -1 differs. The first broadcast, or regaining a network after none, gives false.
			command.putExtra("networkChanged", networkType != -1 && type != networkType);
			networkType = type;
			// Delivered as an explicit start command to KFMainService, not as a broadcast.
			c.startService(command);
		}

		public void onDestroy() {
			context.unregisterReceiver(this);
		}
	}
}
