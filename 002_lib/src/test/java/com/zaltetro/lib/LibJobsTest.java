/*
 * End-to-end Robolectric tests that call KFAPIs against a running XMPP server with workgroups,
 * agents, a robot, FAQ and menus. The expected texts and error codes are that server's data. Each
 * test logs a visitor in as needed and starts Agents on their own connections. Host runs the
 * services and screens the calls start, and tests wait on broadcasts, list rows or stored state.
 * tearDown disconnects the agents and calls Host.reset with LibStatics.ALL, so the next test
 * begins with no connection and fresh singletons.
 */
package com.zaltetro.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetro.OpenUDID.OpenUDID_manager;
import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.interfaces.KFCallBack;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.ui.activity.KFChatActivity;
import com.zaltetro.lib.ui.activity.KFFAQActivity;
import com.zaltetro.lib.ui.entity.KFUserTagsEntity;
import com.zaltetro.lib.ui.widgets.KFResUtil;
import com.zaltetro.lib.xmpp.XmppAccountManager;
import com.zaltetro.lib.xmpp.XmppTag;
import com.zaltetro.lib.xmpp.iq.MsgPreKnow;
import com.zaltetro.lib.xmpp.iq.QuestionItem;
import com.zaltetro.lib.xmpp.iq.RobotJoinChat;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswer;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswerBymsg;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The library's jobs through KFAPIs, against the stand-in server (stubs/prosody). */
@RunWith(RobolectricTestRunner.class)
public class LibJobsTest {
	private Context context = RuntimeEnvironment.getApplication();
	/** The host app's activity, which opens the library's screens */
	private Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Every agent made by agent() is listed here, so tearDown disconnects it even when the test
	 * fails.
	 */
	private List<Agent> agents = new ArrayList<>();

	@After
	public void tearDown() {
		for (Agent agent : agents) {
			agent.leave();
		}
		Host.reset(LibStatics.ALL);
	}

	private void login() {
		// Login runs in the background, so the test waits up to 10 s for the connection.
		KFAPIs.visitorLogin(context);
		assertTrue(Host.waitFor(KFAPIs::isConnected, 10000));
	}

	private Agent agent(String name, String password, String workgroup) throws Exception {
		Agent agent = new Agent(name, password, workgroup);
		agents.add(agent);
		return agent;
	}

	/**
	 * Returns the session id from the join response. If no response comes within 10 s, broadcast
	 * returns null and the call fails with a NullPointerException.
	 */
	private String join(String workgroup) {
		KFAPIs.joinChatSession(workgroup, "visitor", context);
		return Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_JOIN_CHAT_SESSION_RESPONSE).getStringExtra("sessionid");
	}

	/**
	 * Reads one named child value of a workgroup-namespace extension, for example rate inside
	 * rate2.
	 */
	private static String value(Message message, String element, String name) {
		return ((DefaultPacketExtension) message.getExtension(element, Agent.WORKGROUP)).getValue(name);
	}

	private int id(String name) {
		// View ids are looked up by name through KFResUtil, the way the library itself finds them.
		return KFResUtil.getResofR(context).getId(name);
	}

	/**
	 * Each row is rendered again through getView. Rows that are a plain TextView, such as the FAQ
	 * lists, are read directly; the others are read from their content view.
	 */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(
					KFResUtil.getResofR(list.getContext()).getId("zaltetro_message_item_content")))).getText().toString());
		}
		return rows;
	}

	/**
	 * Reads columns by position: column 3 is the packet id and column 2 the status. The last match
	 * wins, and the answer is -1 if there is none. The acknowledgement test waits for 2.
	 */
	private static int sendStatus(Context context, String msgpacketid) {
		Cursor cursor = KFMessageHelper.getMessageHelper(context).getMessages("support");
		int status = -1;
		while (cursor.moveToNext()) {
			if (msgpacketid.equals(cursor.getString(3))) {
				status = cursor.getInt(2);
			}
		}
		cursor.close();
		return status;
	}

	/**
	 * Records each callback as a string, in call order. useTopRightBtnDefaultAction answers
	 * defaultAction, which starts false, so the top-right button only calls back.
	 */
	static class CallBack implements KFCallBack {
		List<String> calls = new ArrayList<>();
		boolean defaultAction;

		public void OnChatActivityTopRightButtonClicked() {
			calls.add("topright");
		}

		public Boolean useTopRightBtnDefaultAction() {
			return defaultAction;
		}

		public void OnECGoodsImageViewClicked(String goodsImageUrl) {
			calls.add("image " + goodsImageUrl);
		}

		public void OnECGoodsTitleDetailClicked(String goodsTitleDetail) {
			calls.add("title " + goodsTitleDetail);
		}

		public void OnECGoodsPriceClicked(String goodsPrice) {
			calls.add("price " + goodsPrice);
		}

		public void OnEcGoodsInfoClicked(String callBackId) {
			calls.add("info " + callBackId);
		}
	}

	@Test
	public void accounts() {
		login();
		String visitor = KFAPIs.getUsername(context);
		// The visitor name ends with "_" plus the device's OpenUDID.
		assertTrue(visitor.endsWith("_" + OpenUDID_manager.getOpenUDID()));
		assertTrue(KFAPIs.hasUserOnceLogined(context));
		// a taken name and a bad one come back with their own codes
		assertEquals(-400003, XmppAccountManager.register(visitor, "zaltetro"));
		assertEquals(-400004, XmppAccountManager.register("bad:name", "secret1"));
		KFAPIs.Logout(context);
		assertTrue(Host.waitFor(() -> !KFAPIs.isConnected(), 10000));
		// Logout also clears the once-logged-in flag.
		assertFalse(KFAPIs.hasUserOnceLogined(context));

		// nanoTime makes the name new on each run, so registering it is not refused as taken.
		String name = "user" + System.nanoTime();
		KFAPIs.registerWithUsernameAndPassword(name, "secret1", context);
		assertTrue(Host.broadcast(KFMainService.ACTION_XMPP_REGISTER_RESULT).getBooleanExtra("result", false));
		KFAPIs.loginWithUsernameAndPassword(name, "secret1", context);
		assertTrue(Host.waitFor(KFAPIs::isConnected, 10000));
		assertEquals(name, KFAPIs.getUsername(context));
		KFAPIs.Logout(context);
		assertTrue(Host.waitFor(() -> !KFAPIs.isConnected(), 10000));

		KFAPIs.loginWithUserID("id" + name, context);
		assertTrue(Host.waitFor(KFAPIs::isConnected, 10000));
		// A login by user id uses that id as the username.
		assertEquals("id" + name, KFAPIs.getUsername(context));
	}

	@Test
	public void chatScreenWithRobotAndAgent() throws Exception {
		login();
		Agent agent = agent("agent1", "agentpass1", "support");
		KFAPIs.startChat(host, "support", "在线客服", "商品：玫瑰花", true, 1, true, true, new CallBack());
		assertTrue(Host.waitFor(() -> Host.shown() instanceof KFChatActivity, 5000));
		KFChatActivity chat = (KFChatActivity) Host.shown();
		assertEquals("在线客服", ((TextView) chat.findViewById(id("zaltetro_titlebar_title_textview"))).getText().toString());
		assertEquals("商品：玫瑰花", ((TextView) chat.findViewById(id("zaltetro_product_textview"))).getText().toString());
		ListView list = (ListView) chat.findViewById(id("zaltetro_message_content_listview"));

		// the robot greets with its questions; a tapped question is answered, and the answer rated
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 4, 5000));
		assertEquals("您好，我是机器人客服，请问有什么可以帮您？", rows(list).get(0));
		// Position 1 is the first question, under the greeting.
		list.performItemClick(null, 1, 1);
		assertTrue(Host.waitFor(() -> rows(list).contains("在资料页点击基本资料，再点修改答案即可。"), 5000));
		int answer = rows(list).indexOf("在资料页点击基本资料，再点修改答案即可。");
		list.getAdapter().getView(answer, null, list).findViewById(id("zaltetro_message_item_robot_ratebtn_usefull")).performClick();
		// Checked with no wait, since the thanks row is added as the button is handled.
		assertTrue(rows(list).contains("谢谢您的评价"));

		// while no agent serves, typed text goes to the robot
		((EditText) chat.findViewById(id("zaltetro_inputbar_edittext"))).setText("恋爱阶段怎么算");
		chat.findViewById(id("zaltetro_inputbar_sendbtn")).performClick();
		assertTrue(Host.waitFor(() -> rows(list).contains("阶段由恋爱阶段任务的答案决定，每日测评得分高时会进入下一阶段。"), 5000));

		// the menu button asks for an agent; typed text then goes to the agent and is marked when acknowledged
		chat.findViewById(id("zaltetro_inputbar_showmenu")).performClick();
		assertTrue(Host.waitFor(() -> rows(list).contains("客服 agent1 为您服务"), 5000));
		// The agent's first message belongs to the new session and carries its thread, which the
		// agent needs in order to reply.
		String thread = agent.next().getThread();
		((EditText) chat.findViewById(id("zaltetro_inputbar_edittext"))).setText("我想改名字");
		chat.findViewById(id("zaltetro_inputbar_sendbtn")).performClick();
		assertEquals("我想改名字", agent.next().getBody());
		int sent = rows(list).indexOf("我想改名字");
		// The row's progress view is hidden once the workgroup acknowledges the message.
		assertTrue(Host.waitFor(() -> list.getAdapter().getView(sent, null, list)
				.findViewById(id("zaltetro_message_item_send_progress")).getVisibility() == View.GONE, 5000));
		agent.say("support", thread, "好的，请稍等[微笑]");
		assertTrue(Host.waitFor(() -> rows(list).contains("好的，请稍等[微笑]"), 5000));

		// leaving an agent's session asks for the rating first
		chat.onBackPressed();
		assertFalse(chat.isFinishing());
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(rate).clickOnItem(0);
		assertTrue(chat.isFinishing());
		assertEquals("0", value(agent.next("rate2"), "rate2", "rate"));
	}

	@Test
	public void ecChatCallsTheCallBack() {
		// A file URL to the launcher icon in the source tree, resolved from the directory the
		// tests run in. It serves as both avatars.
		String picture = "file:" + new File("src/main/res/drawable/ic_launcher.png").getAbsolutePath();
		// History comes from the local database, so the stored row shows with no login.
		KFMessageHelper.getMessageHelper(context).addMessage("sales", "上次的订单", 0);
		CallBack callBack = new CallBack();
		// the avatars of the chat's two sides
		KFAPIs.startChat(host, "sales", "购物咨询", null, false, 1, picture, picture, false, false, callBack);
		// One pump is enough, because startChat only starts the activity.
		Host.pump();
		ListView messages = (ListView) Host.shown().findViewById(id("zaltetro_message_content_listview"));
		assertEquals("上次的订单", rows(messages).get(0));
		assertTrue(Host.waitFor(() -> ((ImageView) messages.getAdapter().getView(0, null, messages)
				.findViewById(id("zaltetro_message_item_header"))).getDrawable() instanceof BitmapDrawable, 5000));
		Host.shown().finish();

		KFAPIs.startECChat(host, "sales", "购物咨询", null, false, 1, null, null, false, true, picture, "玫瑰花", "99", "g-1", false,
				callBack);
		Host.pump();
		KFChatActivity chat = (KFChatActivity) Host.shown();
		// The shopping screen hides the menu button and the product line.
		assertEquals(View.GONE, chat.findViewById(id("zaltetro_inputbar_showmenu")).getVisibility());
		assertEquals(View.GONE, chat.findViewById(id("zaltetro_product_textview")).getVisibility());

		// The clicks are made in this order, so the callback entries must appear in the same
		// order. With defaultAction false, the right button only calls back.
		for (String view : new String[] { "zaltetro_goods_imageview", "zaltetro_goods_introduction_textview",
				"zaltetro_goods_price_textview", "zaltetro_goods_detail_rlayout", "zaltetro_titlebar_rightbtn" }) {
			chat.findViewById(id(view)).performClick();
		}
		assertEquals(List.of("image " + picture, "title 玫瑰花", "price 99", "info g-1", "topright"), callBack.calls);
		assertFalse(chat.isFinishing());
		// With the default action on, the same button closes the screen.
		callBack.defaultAction = true;
		chat.findViewById(id("zaltetro_titlebar_rightbtn")).performClick();
		assertTrue(chat.isFinishing());
	}

	@Test
	public void faqScreen() {
		login();
		KFAPIs.showFAQ(host, "support");
		Host.pump();
		KFFAQActivity faq = (KFFAQActivity) Host.shown();
		ListView sections = (ListView) faq.findViewById(id("zaltetro_faq_section_listview"));
		ListView questions = (ListView) faq.findViewById(id("zaltetro_faq_section_item_listview"));
		TextView answer = (TextView) faq.findViewById(id("zaltetro_faq_answer"));
		// The server has two FAQ sections; tapping the first loads its two questions.
		assertTrue(Host.waitFor(() -> sections.getAdapter().getCount() == 2, 5000));
		assertEquals(List.of("使用帮助", "账号问题"), rows(sections));
		sections.performItemClick(null, 0, 0);
		assertTrue(Host.waitFor(() -> questions.getAdapter().getCount() == 2, 5000));
		questions.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, answer.getVisibility());
		// The answer view shows the question, a blank line, then the answer.
		assertEquals("数据会同步吗\n\n每次启动都会从服务器同步最新的基础数据。", answer.getText().toString());
		// Each back press steps out one level: answer, then questions, then sections, then the
		// screen finishes.
		faq.onBackPressed();
		assertEquals(View.VISIBLE, questions.getVisibility());
		faq.onBackPressed();
		assertEquals(View.VISIBLE, sections.getVisibility());
		faq.onBackPressed();
		assertTrue(faq.isFinishing());
	}

	@Test
	public void onlineStatusFaqAndMenuBroadcasts() throws Exception {
		login();
		KFAPIs.checkKeFuIsOnlineAsync("support", context);
		Intent offline = Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_ONLINESTATUS);
		assertEquals("support", offline.getStringExtra("from"));
		// The status is sent as the string "false" or "true". It turns "true" only after an agent
		// has joined the workgroup.
		assertEquals("false", offline.getStringExtra("onlinestatus"));
		agent("agent1", "agentpass1", "support");
		KFAPIs.checkKeFuIsOnlineAsync("support", context);
		assertEquals("true", Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_ONLINESTATUS).getStringExtra("onlinestatus"));

		KFAPIs.queryFAQ("support", context);
		// Each section comes in its own broadcast. The first gives the content checked here, and
		// the second gives id "2", whose items are asked for next.
		assertEquals("使用帮助", Host.broadcast(KFMainService.ACTION_XMPP_FAQ_SECTION_RECEIVED).getStringExtra("content"));
		assertEquals("2", Host.broadcast(KFMainService.ACTION_XMPP_FAQ_SECTION_RECEIVED).getStringExtra("id"));
		KFAPIs.queryFAQItems("2", context);
		Intent item = Host.broadcast(KFMainService.ACTION_XMPP_FAQ_SECTION_ITEMS_RECEIVED);
		assertEquals("需要注册吗", item.getStringExtra("question"));
		assertEquals("不需要，客服会以访客身份为您服务。", item.getStringExtra("answer"));

		KFAPIs.requestMenu("support", context);
		// As with the FAQ, the label comes from the first menu broadcast and the URL from the next
		// one.
		assertEquals("常见问题", Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_REQUEST_MENU).getStringExtra("label"));
		assertEquals("http://www.service.example:8080/agent", Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_REQUEST_MENU).getStringExtra("url"));
		KFAPIs.requestMenu("sales", context);
		// A workgroup with no menu answers with none set to "true".
		assertEquals("true", Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_REQUEST_MENU).getStringExtra("none"));
	}

	@Test
	public void chatSessionsWithAnAgent() throws Exception {
		login();
		KFAPIs.joinChatSession("sales", "visitor", context);
		// With no agent in "sales", the visitor is told so and then given a queue position.
		assertNotNull(Host.broadcast(KFMainService.ACTION_XMPPP_WORKGROUP_NO_AGENT_AVAILABLE));
		assertNotNull(Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_QUEUESTATUS_RECEIVED).getStringExtra("position"));

		Agent agent = agent("agent1", "agentpass1", "support");
		String session = join("support");
		assertEquals("agent1", Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_ACCEPT_CHAT_SESSION).getStringExtra("agent"));
		// The session id from the join is the thread of the agent's first message.
		assertEquals(session, agent.next().getThread());

		// a sent message is marked once the workgroup acknowledges it
		KFMessageHelper.getMessageHelper(context).addMessage("support", "在吗", 1, "m-1");
		KFMainService.sendToServiceHandler(new Intent(KFMainService.ACTION_SEND_WORKGROUP_MESSAGE).putExtra("workgroupname", "support")
				.putExtra("body", "在吗").putExtra("agentname", "agent1").putExtra("msgpacketid", "m-1"));
		assertEquals("在吗", agent.next().getBody());
		assertEquals("m-1", Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_MESSAGE_ACK).getStringExtra("msgpacketid"));
		assertTrue(Host.waitFor(() -> sendStatus(context, "m-1") == 2, 5000));

		// the agent's message is stored, broadcast, acknowledged, and notified as no chat screen is open
		agent.say("support", session, "在的");
		Intent received = Host.broadcast(KFMainService.ACTION_XMPP_MESSAGE_RECEIVED);
		assertEquals("在的", received.getStringExtra("body"));
		assertEquals("agent1", received.getStringExtra("subject"));
		// The visitor's acknowledgement to the agent carries the received message's msgid.
		assertEquals(received.getStringExtra("msgid"), value(agent.next(), "message-ack", "msgpacketid"));
		NotificationManager notifications = context.getSystemService(NotificationManager.class);
		// Notification ids are the workgroup name's hashCode, one per workgroup.
		assertTrue(Host.waitFor(() -> shadowOf(notifications).getNotification("support".hashCode()) != null, 5000));
		// a message from another workgroup leaves the first notification opening its own chat
		Agent seller = agent("seller1", "sellerpass1", "sales");
		String sale = join("sales");
		seller.say("sales", sale, "你好");
		assertTrue(Host.waitFor(() -> shadowOf(notifications).getNotification("sales".hashCode()) != null, 5000));
		// The first notification's intent still names "support" after the "sales" message arrives.
		assertEquals("support", shadowOf(shadowOf(notifications).getNotification("support".hashCode()).contentIntent)
				.getSavedIntent().getStringExtra("workgroup"));

		KFAPIs.leaveChatSession("support", "visitor", session, context);
		assertEquals("visitor left", agent.next().getBody());
		join("support");
		// Drops the message the new join sends the agent, so that the next read sees what follows.
		agent.next();
		KFAPIs.closeChatSession("support", "visitor", null, context);
		assertEquals("agent1", Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_REQUEST_RATE).getStringExtra("agent"));
		join("support");
		agent.next();
		// The agent closes the session itself with a SET to the workgroup.
		agent.send(new IQ() {
			{
				setTo("support@workgroup.support.example");
				setType(IQ.Type.SET);
			}

			@Override
			public String getChildElementXML() {
				return "<close-chat-session xmlns='" + Agent.WORKGROUP + "'/>";
			}
		});
		assertEquals("agent1", Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_CLOSE_SESSION).getStringExtra("agent"));
		join("support");
		agent.leave();
		// The agent's disconnect reaches the visitor as an offline broadcast naming it.
		assertEquals("agent1", Host.broadcast(KFMainService.ACTION_XMPP_WORKGROUP_AGENT_OFFLINE).getStringExtra("agent"));
	}

	@Test
	public void robotAnswers() {
		login();
		KFAPIs.robotJoinChat("support", context);
		RobotJoinChat welcome = Host.broadcast(KFMainService.ACTION_KEFU_ROBOT_JOIN_CHAT_RESPONSE).getParcelableExtra("response");
		assertEquals("您好，我是机器人客服，请问有什么可以帮您？", welcome.getWelcometext());
		// The welcome offers three question items; the query by question id "102" returns an
		// answer with two more.
		assertEquals(3, welcome.getItems().size());

		KFAPIs.robotQueryAnswer("support", "102", context);
		RobotQueryAnswer answer = Host.broadcast(KFMainService.ACTION_KEFU_ROBOT_QUERY_ANSWER_RESPONSE).getParcelableExtra("response");
		assertEquals("阶段由恋爱阶段任务的答案决定，每日测评得分高时会进入下一阶段。", answer.getAnswertext());
		assertEquals(2, answer.getItems().size());

		KFAPIs.robotQueryAnswerBymsg("support", "女神名字怎么改", context);
		RobotQueryAnswerBymsg byMessage = Host.broadcast(KFMainService.ACTION_KEFU_ROBOT_QUERY_ANSWER_BYMSG_RESPONSE)
				.getParcelableExtra("response");
		assertEquals("在资料页点击基本资料，再点修改答案即可。", byMessage.getAnswertext());
		// A free-text question is matched to an answer whose first follow-up item has qid "101".
		assertEquals("101", ((QuestionItem) byMessage.getItems().get(0)).getQid());

		KFAPIs.robotRateAnswer("support", "101", "0", context);
		// A rating only needs its response broadcast to arrive.
		assertNotNull(Host.broadcast(KFMainService.ACTION_KEFU_ROBOT_RATE_ANSWER_RESPONSE));
	}

	@Test
	public void ratingsAndPreKnow() throws Exception {
		login();
		Agent agent = agent("agent1", "agentpass1", "support");
		String session = join("support");
		MsgPreKnow preKnow = Host.broadcast(KFMainService.ACTION_KEFU_MSGPREKNOW).getParcelableExtra("msgpreknow");
		// The pre-know broadcast carries the serving agent's bare JID, which is then used to send
		// the reply.
		assertEquals("agent1@support.example", preKnow.getM_agentjid());
		agent.next();
		KFAPIs.msgPreKnowBack("support", preKnow.getM_agentjid(), "我想咨询退款", context);
		assertEquals("我想咨询退款", agent.next().getBody());

		// rateAgent sends a rate2 extension with rate and comment; rateAgent5 sends rate5 with the
		// session id and rate.
		KFAPIs.rateAgent("support", "agent1", "1", "很好", context);
		Message rate = agent.next();
		assertEquals("1", value(rate, "rate2", "rate"));
		assertEquals("很好", value(rate, "rate2", "comment"));
		KFAPIs.rateAgent5("support", session, "visitor", "agent1", "5", "不错", context);
		Message rate5 = agent.next();
		assertEquals(session, value(rate5, "rate5", "sessionid"));
		assertEquals("5", value(rate5, "rate5", "rate"));
	}

	@Test
	public void tagsAreKeptByTheServer() {
		login();
		KFAPIs.setTagNickname("小明", context);
		KFAPIs.setTagSex("1", context);
		KFAPIs.setTagLanguage("zh", context);
		KFAPIs.setTagCity("杭州", context);
		KFAPIs.setTagProvince("浙江", context);
		KFAPIs.setTagCountry("中国", context);
		KFAPIs.setTagOther("vip", context);
		// "vip" is set last, so once it comes back all the earlier updates have been answered too.
		assertTrue(Host.waitFor(() -> "vip".equals(KFAPIs.getTags(context).getOther()), 5000));
		KFUserTagsEntity tags = KFAPIs.getTags(context);
		assertEquals(List.of("小明", "1", "zh", "杭州", "浙江", "中国"),
				List.of(tags.getNickname(), tags.getSex(), tags.getLanguage(), tags.getCity(), tags.getProvince(), tags.getCountry()));

		// a new login asks the server for them
		String user = KFAPIs.getUsername(context);
		KFAPIs.Logout(context);
		assertTrue(Host.waitFor(() -> !KFAPIs.isConnected(), 10000));
		// The local tags are replaced with an empty entity, so only the server's answer to the new
		// login can bring the city back.
		ReflectionHelpers.setField(XmppTag.getInstance(context), "tags", new KFUserTagsEntity());
		// The password visitor accounts use here, the same one the accounts test fails to register
		// a second time.
		KFAPIs.loginWithUsernameAndPassword(user, "zaltetro", context);
		assertTrue(Host.waitFor(() -> "杭州".equals(KFAPIs.getTags(context).getCity()), 10000));
	}

	@Test
	public void clearMessageRecordsKeepsOtherWorkgroups() {
		KFMessageHelper messages = KFMessageHelper.getMessageHelper(context);
		messages.addMessage("support", "a", 0);
		messages.addMessage("sales", "b", 1, "m-2");
		KFAPIs.clearMessageRecords("support", context);
		assertEquals(0, messages.getMessages("support").getCount());
		assertEquals(1, messages.getMessages("sales").getCount());
	}

	@Test
	public void appKeyIsRefusedAndLogsOut() {
		login();
		// The server refuses the app key in this setup, and the library then logs out and clears
		// the once-logged-in flag.
		XmppAccountManager.getInstance(context).validateAppkey();
		assertTrue(Host.waitFor(() -> !KFAPIs.isConnected(), 10000));
		assertFalse(KFAPIs.hasUserOnceLogined(context));
	}
}
