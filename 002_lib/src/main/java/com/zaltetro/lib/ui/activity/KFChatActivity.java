/*
 * Shows and drives one workgroup chat. onCreate reads the launch extras, replays stored messages
 * from KFMessageHelper, and registers a receiver for the service's broadcasts. Every row on screen
 * is an Item appended through add, which also refreshes ChatAdapter, so items and the list view
 * stay in step. Broadcasts set or clear agentName and sessionId, and whether agentName is null
 * decides where typed text, the right button and back go: the agent's session or the robot. Robot
 * answers and suggested questions arrive as broadcasts after KFAPIs requests, and tapping a
 * question or a rate button sends further requests.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.interfaces.KFCallBack;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.ui.widgets.KFResUtil;
import com.zaltetro.lib.utils.KFExpressionUtil;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFSettingsManager;
import com.zaltetro.lib.xmpp.iq.QuestionItem;
import com.zaltetro.lib.xmpp.iq.RobotJoinChat;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswer;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswerBymsg;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat screen of one workgroup: the robot until an agent joins, then the agent.
 */
public class KFChatActivity extends Activity implements View.OnClickListener {
	/**
	 * Set while the screen exists; the service notifies of new messages only when it is null.
	 */
	public static KFChatActivity instance;

	/**
	 * Row kinds. RECEIVED and SENT also serve as indexes into avatars, and getView hides the
	 * avatar for any type above SENT.
	 */
	private static final int RECEIVED = 0;
	private static final int SENT = 1;
	private static final int NOTICE = 2;
	private static final int QUESTION = 3;

	private KFResUtil res;
	private String workgroup;
	private String nickname;
	private String agentName;
	/**
	 * Set by a join response and passed to the close and leave requests.
	 */
	private String sessionId;
	/**
	 * From the robot launch extra; while no agent serves, send routes typed text to the robot only
	 * when this is true.
	 */
	private boolean robot;
	/**
	 * mustrate comes from the launch extras. rated is reset by each join response and set once a
	 * rating is chosen, so back keeps asking until one is picked.
	 */
	private boolean mustrate;
	private boolean rated;
	/**
	 * Image URL, title, price and callback id, in that order; it stays null unless the launch set
	 * showgoodslayout.
	 */
	private String[] goods;
	/**
	 * Index RECEIVED holds the agent's avatar and index SENT the user's; loadImage fills them
	 * later, and until then they are null.
	 */
	private Bitmap[] avatars = new Bitmap[2];

	/**
	 * Every row in display order; rows are appended only through add, while the ack loop and the
	 * rating listener change the status of existing rows.
	 */
	private List<Item> items = new ArrayList<Item>();
	private ChatAdapter adapter = new ChatAdapter();
	private EditText input;

	/**
	 * Registered without a handler, so onReceive and onBroadcast run on the main thread, where
	 * items may be changed.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcast(intent.getAction(), intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		res = KFResUtil.getResofR(this);
		// The layout must be set before any view() lookup, which would otherwise find nothing.
		setContentView(res.getLayout("zaltetro_activity_kfvip_chat"));

		Intent intent = getIntent();
		workgroup = intent.getStringExtra("workgroup");
		robot = intent.getBooleanExtra("robot", false);
		mustrate = intent.getBooleanExtra("mustrate", false);
		// The stored account name, empty if none, is the nickname sent in join, close and leave
		// requests.
		nickname = KFSettingsManager.getSettingsManager(this).getUsername();

		((TextView) view("zaltetro_titlebar_title_textview")).setText(intent.getStringExtra("title"));
		String product = intent.getStringExtra("product");
		if (!TextUtils.isEmpty(product)) {
			TextView productView = (TextView) view("zaltetro_product_textview");
			productView.setText(product);
			productView.setVisibility(View.VISIBLE);
		}
		// The menu button is shown unless the launch passes menu=false.
		view("zaltetro_inputbar_showmenu").setVisibility(intent.getBooleanExtra("menu", true) ? View.VISIBLE : View.GONE);
		if (intent.getBooleanExtra("showgoodslayout", false)) {
			goods = new String[] { intent.getStringExtra("goodsimageviewurl"), intent.getStringExtra("goodstitledetail"),
					intent.getStringExtra("goodsprice"), intent.getStringExtra("goodscallbackid") };
			view("zaltetro_goods_detail_rlayout").setVisibility(View.VISIBLE);
			((TextView) view("zaltetro_goods_introduction_textview")).setText(goods[1]);
			((TextView) view("zaltetro_goods_price_textview")).setText(goods[2]);
			// Index -1 sends the bitmap to the goods image view instead of an avatar slot.
			loadImage(goods[0], -1);
		}
		loadImage(intent.getStringExtra("kefuavatarurl"), RECEIVED);
		loadImage(intent.getStringExtra("useravatarurl"), SENT);
		// One listener serves all of these views; onClick tells them apart by resource entry name.
		for (String name : new String[] { "zaltetro_titlebar_back_btn", "zaltetro_titlebar_rightbtn", "zaltetro_inputbar_showmenu",
				"zaltetro_inputbar_sendbtn", "zaltetro_goods_detail_rlayout", "zaltetro_goods_imageview",
				"zaltetro_goods_introduction_textview", "zaltetro_goods_price_textview" }) {
			view(name).setOnClickListener(this);
		}
		input = (EditText) view("zaltetro_inputbar_edittext");

		// Replays the workgroup's stored history: column 0 is the text, 1 the type, 2 the status
		// and 3 the id.
		Cursor cursor = KFMessageHelper.getMessageHelper(this).getMessages(workgroup);
		while (cursor.moveToNext()) {
			add(cursor.getInt(1), cursor.getString(0), cursor.getString(3)).status = cursor.getInt(2);
		}
		cursor.close();
		ListView listView = (ListView) view("zaltetro_message_content_listview");
		listView.setAdapter(adapter);
		// Only QUESTION rows react. The question is echoed as a sent row with status 2, so no
		// spinner shows, and its id goes to the robot.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Item item = items.get(position);
				if (item.type == QUESTION) {
					add(SENT, item.text, null).status = 2;
					KFAPIs.robotQueryAnswer(workgroup, item.id, KFChatActivity.this);
				}
			}
		});

		IntentFilter filter = new IntentFilter();
		// These are exactly the actions onBroadcast handles; anything not listed never reaches it.
		for (String action : new String[] { KFMainService.ACTION_XMPP_MESSAGE_RECEIVED, KFMainService.ACTION_XMPP_WORKGROUP_MESSAGE_ACK,
				KFMainService.ACTION_XMPP_WORKGROUP_JOIN_CHAT_SESSION_RESPONSE, KFMainService.ACTION_XMPPP_WORKGROUP_NO_AGENT_AVAILABLE,
				KFMainService.ACTION_XMPP_WORKGROUP_QUEUESTATUS_RECEIVED, KFMainService.ACTION_XMPP_WORKGROUP_REQUEST_RATE,
				KFMainService.ACTION_XMPP_WORKGROUP_CLOSE_SESSION, KFMainService.ACTION_XMPP_WORKGROUP_AGENT_QUIT,
				KFMainService.ACTION_XMPP_WORKGROUP_AGENT_OFFLINE, KFMainService.ACTION_KEFU_ROBOT_JOIN_CHAT_RESPONSE,
				KFMainService.ACTION_KEFU_ROBOT_QUERY_ANSWER_RESPONSE, KFMainService.ACTION_KEFU_ROBOT_QUERY_ANSWER_BYMSG_RESPONSE }) {
			filter.addAction(action);
		}
		registerReceiver(receiver, filter);

		// The robot greets only on request; its welcome text and first questions come back as
		// ACTION_KEFU_ROBOT_JOIN_CHAT_RESPONSE.
		if (robot) {
			KFAPIs.robotJoinChat(workgroup, this);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(receiver);
		instance = null;
		super.onDestroy();
	}

	/**
	 * Looks up a view by resource name; the result is null when the name resolves to 0 or the view
	 * is not in the layout.
	 */
	private View view(String name) {
		return findViewById(res.getId(name));
	}

	/**
	 * Formats a named string resource with args filled into its placeholders.
	 */
	private String text(String name, Object... args) {
		return getString(res.getString(name), args);
	}

	/**
	 * The redraw that notifyDataSetChanged schedules happens after the caller returns, so a status
	 * set on the returned Item still shows.
	 */
	private Item add(int type, String text, String id) {
		Item item = new Item();
		item.type = type;
		item.text = text;
		item.id = id;
		items.add(item);
		adapter.notifyDataSetChanged();
		return item;
	}

	/**
	 * Each element must be a QuestionItem, or the cast throws; its question text and qid become a
	 * QUESTION row.
	 */
	private void addQuestions(List<?> questions) {
		for (Object question : questions) {
			add(QUESTION, ((QuestionItem) question).getQuestion(), ((QuestionItem) question).getQid());
		}
	}

	/**
	 * A non-null agentName means an agent session is open; the close, quit and offline branches
	 * clear it.
	 */
	private void onBroadcast(String action, Intent intent) {
		if (KFMainService.ACTION_XMPP_MESSAGE_RECEIVED.equals(action)) {
			// Shows only messages whose sender's JID name part equals the workgroup; for example
			// 'sales@host/res' parses to 'sales'.
			if (workgroup.equals(StringUtils.parseName(intent.getStringExtra("from")))) {
				add(RECEIVED, intent.getStringExtra("body"), null);
			}
		} else if (KFMainService.ACTION_XMPP_WORKGROUP_MESSAGE_ACK.equals(action)) {
			// Marks every SENT row whose id equals the acked packet id as acknowledged, which
			// hides its spinner; robot-bound rows have null ids and never match.
			for (Item item : items) {
				if (item.type == SENT && intent.getStringExtra("msgpacketid").equals(item.id)) {
					item.status = 2;
				}
			}
			adapter.notifyDataSetChanged();
		} else if (KFMainService.ACTION_XMPP_WORKGROUP_JOIN_CHAT_SESSION_RESPONSE.equals(action)) {
			// A join response opens a session. Its agent and session id are kept for later send,
			// close, leave and rate calls, and rated is reset for the new session.
			agentName = intent.getStringExtra("agent");
			sessionId = intent.getStringExtra("sessionid");
			rated = false;
			add(NOTICE, text("zaltetro_request_success", agentName), null);
		} else if (KFMainService.ACTION_XMPPP_WORKGROUP_NO_AGENT_AVAILABLE.equals(action)) {
			add(NOTICE, text("zaltetro_no_agent_online"), null);
		} else if (KFMainService.ACTION_XMPP_WORKGROUP_QUEUESTATUS_RECEIVED.equals(action)) {
			add(NOTICE, text("zaltetro_queue_position", intent.getStringExtra("position")), null);
		} else if (KFMainService.ACTION_XMPP_WORKGROUP_REQUEST_RATE.equals(action)) {
			// The agent's request shows the dialog without leaving afterwards.
			showRateDialog(false);
		} else if (KFMainService.ACTION_XMPP_WORKGROUP_CLOSE_SESSION.equals(action)) {
			// With agentName cleared, send falls back to the robot if there is one, and back skips
			// the leave request.
			agentName = null;
			add(NOTICE, text("zaltetro_close_session"), null);
		} else if (KFMainService.ACTION_XMPP_WORKGROUP_AGENT_QUIT.equals(action)) {
			agentName = null;
			add(NOTICE, text("zaltetro_quit_session"), null);
		} else if (KFMainService.ACTION_XMPP_WORKGROUP_AGENT_OFFLINE.equals(action)) {
			agentName = null;
			add(NOTICE, text("zaltetro_agent_offline"), null);
		} else if (KFMainService.ACTION_KEFU_ROBOT_JOIN_CHAT_RESPONSE.equals(action)) {
			RobotJoinChat response = intent.getParcelableExtra("response");
			add(NOTICE, response.getWelcometext(), null);
			addQuestions(response.getItems());
		} else if (KFMainService.ACTION_KEFU_ROBOT_QUERY_ANSWER_RESPONSE.equals(action)) {
			RobotQueryAnswer response = intent.getParcelableExtra("response");
			// The answer row keeps the question id, and that id is what makes getView offer rate
			// buttons for it.
			add(RECEIVED, response.getAnswertext(), response.getQuestionid());
			addQuestions(response.getItems());
		} else if (KFMainService.ACTION_KEFU_ROBOT_QUERY_ANSWER_BYMSG_RESPONSE.equals(action)) {
			RobotQueryAnswerBymsg response = intent.getParcelableExtra("response");
			String answer = response.getAnswertext();
			// Answers to free text carry no id, so they never get rate buttons; an empty answer
			// shows a fixed not-found text instead.
			add(RECEIVED, TextUtils.isEmpty(answer) ? text("zaltetro_robot_no_answer_found") : answer, null);
			addQuestions(response.getItems());
		}
	}

	@Override
	public void onClick(View v) {
		// Clicked views are told apart by resource entry name; for example the send button
		// resolves to zaltetro_inputbar_sendbtn.
		String name = getResources().getResourceEntryName(v.getId());
		KFCallBack callBack = KFSettingsManager.getSettingsManager(this).callBack;
		if (name.equals("zaltetro_titlebar_back_btn")) {
			onBackPressed();
		} else if (name.equals("zaltetro_titlebar_rightbtn")) {
			// The app's callback takes over the right button only when it declines the default
			// action; otherwise the button closes an open agent session or finishes the screen.
			if (callBack != null && !callBack.useTopRightBtnDefaultAction()) {
				callBack.OnChatActivityTopRightButtonClicked();
			} else if (agentName != null) {
				KFAPIs.closeChatSession(workgroup, nickname, sessionId, this);
			} else {
				finish();
			}
		} else if (name.equals("zaltetro_inputbar_showmenu")) {
			// The menu button asks the workgroup for an agent session; the result arrives as a
			// join, queue or no-agent broadcast.
			KFAPIs.joinChatSession(workgroup, nickname, this);
		} else if (name.equals("zaltetro_inputbar_sendbtn")) {
			send(input.getText().toString());
		} else if (callBack != null) {
			if (name.equals("zaltetro_goods_imageview")) {
				callBack.OnECGoodsImageViewClicked(goods[0]);
			} else if (name.equals("zaltetro_goods_introduction_textview")) {
				callBack.OnECGoodsTitleDetailClicked(goods[1]);
			} else if (name.equals("zaltetro_goods_price_textview")) {
				callBack.OnECGoodsPriceClicked(goods[2]);
			} else {
				callBack.OnEcGoodsInfoClicked(goods[3]);
			}
		}
	}

	/**
	 * Typed text goes to the agent; while no agent serves, to the robot when there is one.
	 */
	private void send(String body) {
		if (TextUtils.isEmpty(body)) {
			return;
		}
		// The field is cleared whichever route the text takes.
		input.setText("");
		// Robot-bound text is not stored and is given status 2 at once, since its null id can
		// never match an ack.
		if (agentName == null && robot) {
			add(SENT, body, null).status = 2;
			KFAPIs.robotQueryAnswerBymsg(workgroup, body, this);
			return;
		}
		// Agent-bound text gets a fresh Smack packet id, stored with the message and on the row so
		// the later ack broadcast can find it. Status 1 shows the spinner until that ack arrives.
		String msgpacketid = Packet.nextID();
		KFMessageHelper.getMessageHelper(this).addMessage(workgroup, body, SENT, msgpacketid);
		add(SENT, body, msgpacketid).status = 1;
		Intent intent = new Intent(KFMainService.ACTION_SEND_WORKGROUP_MESSAGE);
		intent.putExtra("workgroupname", workgroup);
		intent.putExtra("body", body);
		intent.putExtra("agentname", agentName);
		intent.putExtra("msgpacketid", msgpacketid);
		// The service thread does the sending; the row stays at status 1 for as long as no ack
		// arrives.
		KFMainService.sendToServiceHandler(intent);
	}

	/**
	 * Leaving an agent's session asks for a rating first when the chat was opened with mustrate.
	 */
	@Override
	public void onBackPressed() {
		if (agentName != null) {
			if (mustrate && !rated) {
				showRateDialog(true);
				return;
			}
			// Without mustrate, or once rated, leaving an agent session sends a leave request
			// before the screen closes.
			KFAPIs.leaveChatSession(workgroup, nickname, sessionId, this);
		}
		super.onBackPressed();
	}

	/**
	 * When leave is true, onBackPressed runs again after a choice, and this time it passes the
	 * rating check because rated is now set.
	 */
	private void showRateDialog(final boolean leave) {
		String[] rates = { text("zaltetro_dialog_rate_good"), text("zaltetro_dialog_rate_ok"), text("zaltetro_dialog_rate_bad") };
		new AlertDialog.Builder(this).setTitle(res.getString("zaltetro_dialog_rate_title"))
				.setItems(rates, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped index, sent as a string: 0 good, 1 ok, 2 bad.
						KFAPIs.rateAgent(workgroup, agentName, String.valueOf(which), "", KFChatActivity.this);
						rated = true;
						if (leave) {
							onBackPressed();
						}
					}
				}).show();
	}

	/**
	 * Loads a picture on its own thread: the goods image for index -1, else an avatar.
	 */
	private void loadImage(final String url, final int index) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// Download and decoding run off the main thread, and the view update goes back
					// to it through runOnUiThread. A stream that cannot be decoded gives a null
					// bitmap, which clears the goods image or leaves the avatar slot empty.
					final Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (index < 0) {
								((ImageView) view("zaltetro_goods_imageview")).setImageBitmap(bitmap);
							} else {
								// Every row reads avatars when it is built, so a new avatar
								// redraws the whole list.
								avatars[index] = bitmap;
								adapter.notifyDataSetChanged();
							}
						}
					});
				} catch (Exception e) {
					KFLog.d("picture not loaded: " + url + " " + e);
				}
			}
		}.start();
	}

	/**
	 * One list row, whose type is RECEIVED, SENT, NOTICE or QUESTION.
	 */
	static class Item {
		int type;
		String text;
		/** the packet id of a sent message, or the question id of a robot answer or question */
		String id;
		/** a sent message: 1 sending, 2 acknowledged; a robot answer: 1 once rated */
		int status;
	}

	/**
	 * Inflates every row fresh and ignores convertView, so listeners and visibility never carry
	 * over from one row to another.
	 */
	class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = items.get(position);
			// SENT rows use the outgoing layout; all others, notices and questions included, use
			// the incoming one.
			View row = getLayoutInflater().inflate(res.getLayout(item.type == SENT ? "zaltetro_message_toitem" : "zaltetro_message_fromitem"),
					parent, false);
			TextView content = (TextView) row.findViewById(res.getId("zaltetro_message_item_content"));
			// the listeners store an agent's emoticons as face codes
			String text = item.type == RECEIVED && item.text != null ? KFExpressionUtil.FacetoCN(KFChatActivity.this, item.text) : item.text;
			// Questions get a '> ' prefix, so 'How to pay?' shows as '> How to pay?'.
			content.setText(item.type == QUESTION ? "> " + text : text);
			ImageView header = (ImageView) row.findViewById(res.getId("zaltetro_message_item_header"));
			// NOTICE and QUESTION rows hide the avatar, while RECEIVED and SENT use their type as
			// the index into avatars.
			if (item.type > SENT) {
				header.setVisibility(View.GONE);
			} else if (avatars[item.type] != null) {
				header.setImageBitmap(avatars[item.type]);
			}
			if (item.type == SENT) {
				row.findViewById(res.getId("zaltetro_message_item_send_progress")).setVisibility(item.status == 1 ? View.VISIBLE : View.GONE);
			} else if (item.type == RECEIVED && item.id != null && item.status == 0) {
				row.findViewById(res.getId("zaltetro_message_item_robot_ratebtn_layout")).setVisibility(View.VISIBLE);
				View.OnClickListener rate = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Useful sends '0' and useless sends '2'. Status 1 hides the buttons on
						// the redraw that the following add triggers.
						boolean useful = v.getId() == res.getId("zaltetro_message_item_robot_ratebtn_usefull");
						KFAPIs.robotRateAnswer(workgroup, item.id, useful ? "0" : "2", KFChatActivity.this);
						item.status = 1;
						add(NOTICE, text("zaltetro_robot_rate_thanks"), null);
					}
				};
				row.findViewById(res.getId("zaltetro_message_item_robot_ratebtn_usefull")).setOnClickListener(rate);
				row.findViewById(res.getId("zaltetro_message_item_robot_ratebtn_useless")).setOnClickListener(rate);
			}
			return row;
		}
	}
}
