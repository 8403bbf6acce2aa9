/*
 * Drives KFMainService under Robolectric. setUp builds and creates one service per test, and
 * tearDown destroys it and resets the library singletons so that forced state does not reach the
 * next test. Each step goes through command, which hands an intent to the service thread and waits
 * for it. Results are read either as the status the service reports or as the connection
 * broadcasts sent after a mark taken with broadcasts(). setStatus forces a status into the
 * KFXmppManager singleton so that a test can start from it without a server.
 */
package com.zaltetro.lib.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.zaltetro.lib.Host;
import com.zaltetro.lib.LibStatics;
import com.zaltetro.lib.utils.KFSettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KFMainServiceTest {
	private ServiceController<KFMainService> controller;
	private KFMainService service;

	@Before
	public void setUp() {
		controller = Robolectric.buildService(KFMainService.class).create();
		service = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
		Host.reset(LibStatics.ALL);
	}

	/** Runs a command on the service thread and waits until it is done. */
	private void command(Intent intent) throws InterruptedException {
		KFMainService.sendToServiceHandler(intent);
		CountDownLatch done = new CountDownLatch(1);
		new Handler(KFMainService.getServiceLooper()).post(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The statuses broadcast since the given broadcast count. */
	private List<Integer> statuses(int from) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		List<Integer> statuses = new ArrayList<>();
		for (Intent intent : sent.subList(from, sent.size())) {
			if (KFMainService.ACTION_XMPP_CONNECTION_CHANGED.equals(intent.getAction())) {
				statuses.add(intent.getIntExtra("new_state", 0));
			}
		}
		return statuses;
	}

	private void setStatus(int status) {
		// Sets the field named status on the same KFXmppManager singleton the service gets, so the
		// next command starts from that status.
		ReflectionHelpers.setField(KFXmppManager.getInstance(service, KFSettingsManager.getSettingsManager(service)), "status", status);
	}

	private Intent network(boolean connectedOrConnecting, boolean connected, boolean changed) {
		return new Intent(KFMainService.ACTION_NETWORK_STATUS_CHANGED).putExtra("connectedOrConnecting", connectedOrConnecting)
				.putExtra("connected", connected).putExtra("networkChanged", changed);
	}

	private int broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
	}

	@Test
	public void connectionRulesFollowNetworkAndToggle() throws InterruptedException {
		command(new Intent("none"));

		// 3 is the status the example app treats as connected; losing the network from there
		// leaves the service at 6.
		setStatus(3);
		command(network(false, false, false));
		assertEquals(6, service.getConnectionStatus());

		// back on the network, a connection is tried; with no account it waits to connect again
		int from = broadcasts();
		command(network(true, true, false));
		assertEquals(2, (int) statuses(from).get(0));
		assertEquals(5, service.getConnectionStatus());

		// From 3 with networkChanged set, the broadcasts run 4 and 1 before the new attempt, 2,
		// which ends at 5 for want of an account.
		setStatus(3);
		from = broadcasts();
		command(network(true, true, true));
		assertEquals(List.of(4, 1, 2, 5), statuses(from));

		// Toggling from 5 leaves the service at 1; toggling again starts an attempt that again
		// ends at 5.
		command(new Intent(KFMainService.ACTION_TOGGLE));
		assertEquals(1, service.getConnectionStatus());
		from = broadcasts();
		command(new Intent(KFMainService.ACTION_TOGGLE));
		assertEquals(List.of(2, 5), statuses(from));
	}

	@Test
	public void networkChangesReachTheService() throws InterruptedException {
		command(new Intent("none"));
		shadowOf(service.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		service.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		Intent network = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other intents may have been started first, so the queue is walked to the first network
		// one. If none comes, getNextStartedService gives null and the test fails.
		while (!KFMainService.ACTION_NETWORK_STATUS_CHANGED.equals(network.getAction())) {
			network = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertFalse(network.getBooleanExtra("connectedOrConnecting", true));
		assertFalse(network.getBooleanExtra("connected", true));
	}

	@Test
	public void quietTimeGivesLightsOnly() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The window runs from this hour at minute 0 to the previous hour at minute 59, wrapping
		// past midnight. At hour 14 it is 14:00 to 13:59, which covers every minute of the day.
		RuntimeEnvironment.getApplication().getSharedPreferences("zaltetro_settings", 0).edit()
				.putInt("quiet_time_start_hour", hour).putInt("quiet_time_start_minute", 0)
				.putInt("quiet_time_stop_hour", (hour + 23) % 24).putInt("quiet_time_stop_minute", 59).commit();
		Notification quiet = new Notification();
		// sendNotification sets defaults on the object passed in, so the test reads them back from
		// it; in quiet time only the lights remain.
		service.sendNotification(1, quiet);
		assertEquals(Notification.DEFAULT_LIGHTS, quiet.defaults);

		// in the start hour before its minute 60 it alerts, with the sound alone when vibration is off
		RuntimeEnvironment.getApplication().getSharedPreferences("zaltetro_settings", 0).edit()
				.putInt("quiet_time_start_minute", 60).putBoolean("new_message_vibrate", false).commit();
		Notification loud = new Notification();
		service.sendNotification(2, loud);
		assertEquals(Notification.DEFAULT_SOUND, loud.defaults);
		assertNotNull(shadowOf(service.getSystemService(android.app.NotificationManager.class)).getNotification(2));
	}
}
