/*
 * Runs the library the way a host app would. HostActivity subscribes to the library's broadcasts
 * before logging in. Once a connection broadcast reports status 3, it fires the online check, a
 * robot question, the FAQ query and the chat screen, then prints each answer as it arrives. run
 * waits until enough lines are printed and then reports which screen is in front.
 */
package example;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zaltetro.lib.Host;
import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.xmpp.iq.RobotQueryAnswerBymsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's example: a host app's activity logs in as a visitor, asks what the library offers
 * and opens the chat screen of the workgroup "support". Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class LibExample {
	/**
	 * Shared by the activity's receiver and the test, which counts the lines to know when the
	 * answers have arrived.
	 */
	static List<String> printed = new ArrayList<>();

	static void print(String line) {
		printed.add(line);
		System.out.println(line);
	}

	public static class HostActivity extends Activity {
		private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Requests go out only on the status-3 broadcast; other statuses are ignored.
				if (action.equals(KFMainService.ACTION_XMPP_CONNECTION_CHANGED) && intent.getIntExtra("new_state", 0) == 3) {
					print("connected as " + KFAPIs.getUsername(HostActivity.this));
					KFAPIs.checkKeFuIsOnlineAsync("support", HostActivity.this);
					KFAPIs.robotQueryAnswerBymsg("support", "恋爱阶段怎么算", HostActivity.this);
					KFAPIs.queryFAQ("support", HostActivity.this);
					KFAPIs.startChat(HostActivity.this, "support", "在线客服", null, true, 1, true, false, null);
				} else if (action.equals(KFMainService.ACTION_XMPP_WORKGROUP_ONLINESTATUS)) {
					print("agent of " + intent.getStringExtra("from") + " online: " + intent.getStringExtra("onlinestatus"));
				} else if (action.equals(KFMainService.ACTION_KEFU_ROBOT_QUERY_ANSWER_BYMSG_RESPONSE)) {
					RobotQueryAnswerBymsg answer = intent.getParcelableExtra("response");
					print("robot answers: " + answer.getAnswertext());
				} else if (action.equals(KFMainService.ACTION_XMPP_FAQ_SECTION_RECEIVED)) {
					print("FAQ section " + intent.getStringExtra("id") + ": " + intent.getStringExtra("content"));
				}
			}
		};

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			IntentFilter filter = new IntentFilter(KFMainService.ACTION_XMPP_CONNECTION_CHANGED);
			filter.addAction(KFMainService.ACTION_XMPP_WORKGROUP_ONLINESTATUS);
			filter.addAction(KFMainService.ACTION_KEFU_ROBOT_QUERY_ANSWER_BYMSG_RESPONSE);
			filter.addAction(KFMainService.ACTION_XMPP_FAQ_SECTION_RECEIVED);
			// Registered before visitorLogin, so the connection broadcast that login triggers
			// cannot arrive before the receiver exists.
			registerReceiver(receiver, filter);
			KFAPIs.visitorLogin(this);
		}

		@Override
		protected void onDestroy() {
			unregisterReceiver(receiver);
			super.onDestroy();
		}
	}

	@Test
	public void run() {
		Host.launch(HostActivity.class, new Intent());
		// Five lines are the connection line plus four answers. FAQ sections each print their own
		// line, so which answers those are is not fixed.
		Host.waitFor(() -> printed.size() >= 5, 20000);
		Host.run(500);
		print("shown: " + Host.shown().getClass().getSimpleName());
		Host.reset();
	}
}
