/*
 * Drives Android's side under Robolectric, which records started services and activities but does
 * not run them. pump() is the core. It resets its tables when the Robolectric application changes,
 * destroys services that stopped themselves, and creates each newly started service once before
 * calling onStartCommand with rising start ids. It also stacks new activities over paused and
 * stopped ones, pops finishing ones and resumes the one beneath, then advances the main looper.
 * waitFor, broadcast, settle and run all loop on pump. reset tears everything down between tests.
 */
package com.zaltetro.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does the Android host's part under Robolectric, for the tests, the start and the example:
 * creates the services and activities the code starts and hands them their intents, stops a
 * service that stops itself, finishes activities, and runs the main looper.
 */
public class Host {
	/**
	 * The application the tables below belong to. A different one means a new test, and pump
	 * clears the tables.
	 */
	private static Application application;
	/**
	 * Time of the previous pump, or 0 before the first one.
	 */
	private static long lastPump;
	/**
	 * One controller per service class name, since Android keeps one instance of a running
	 * service.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Latest start id per service name, counted from 1.
	 */
	private static final Map<String, Integer> startIds = new HashMap<>();
	/**
	 * Back stack of activities; the last entry is the one shown.
	 */
	private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/**
	 * For each broadcast action, the index just past the last broadcast that broadcast() returned,
	 * so each one is handed out once.
	 */
	private static final Map<String, Integer> seen = new HashMap<>();

	/** Delivers what was started since the last call and runs the main looper until idle. */
	public static void pump() {
		Application app = RuntimeEnvironment.getApplication();
		if (app != application) {
			application = app;
			services.clear();
			startIds.clear();
			activities.clear();
			seen.clear();
		}
		// A service stops when it stops itself, or stops itself with its latest start id.
		services.entrySet().removeIf(entry -> {
			ShadowService service = shadowOf(entry.getValue().get());
			boolean stopped = service.isStoppedBySelf()
					&& (service.getStopSelfResultId() == -1 || service.getStopSelfResultId() == startIds.get(entry.getKey()));
			// The stop request is cleared every pump, so it is not counted again at a later pump.
			stopSeen(service);
			if (stopped) {
				entry.getValue().destroy();
				startIds.remove(entry.getKey());
			}
			return stopped;
		});
		ShadowApplication shadow = shadowOf(app);
		for (Intent intent; (intent = shadow.getNextStartedService()) != null;) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService(load(name, Service.class), intent);
				// Cleared before create, so the stop check only sees stops made after this point.
				stopSeen(shadowOf(controller.get()));
				controller.create();
				services.put(name, controller);
			}
			// The first start of a service gets 1, the next 2, and so on.
			int startId = startIds.merge(name, 1, Integer::sum);
			controller.withIntent(intent).startCommand(0, startId);
		}
		for (Intent intent; (intent = shadow.getNextStartedActivity()) != null;) {
			if (!activities.isEmpty()) {
				// As on a device, the covered activity is paused and stopped before the new one is
				// set up (create, start, resume).
				top().pause().stop();
			}
			activities.add(Robolectric.buildActivity(load(intent.getComponent().getClassName(), Activity.class), intent).setup());
		}
		// Loops so that several finished activities in a row are all removed; each newly exposed
		// one is restarted and resumed.
		while (!activities.isEmpty() && top().get().isFinishing()) {
			top().pause().stop().destroy();
			activities.remove(activities.size() - 1);
			if (!activities.isEmpty()) {
				top().restart().start().resume();
			}
		}
		// the main looper's clock goes on with real time, so delayed work runs as on a device
		long now = System.currentTimeMillis();
		// Example: pumps 300 ms apart advance the looper by 300 ms. A 5 s gap advances only 1000
		// ms. The first pump runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lastPump == 0 ? 0 : Math.min(now - lastPump, 1000)));
		lastPump = now;
	}

	/**
	 * Writes private fields of Robolectric's ShadowService by reflection, so it depends on those
	 * field names.
	 */
	private static void stopSeen(ShadowService service) {
		ReflectionHelpers.setField(service, "selfStopped", false);
		ReflectionHelpers.setField(service, "stopSelfResultId", -1);
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<? extends T> load(String name, Class<T> type) {
		try {
			return (Class<? extends T>) Class.forName(name, true, Host.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ActivityController<? extends Activity> top() {
		return activities.get(activities.size() - 1);
	}

	/** Starts an activity as the launcher does. */
	public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
		// Android requires NEW_TASK when an activity is started from the application context. The
		// cast throws if something else ends up on top.
		RuntimeEnvironment.getApplication().startActivity(intent.setClass(RuntimeEnvironment.getApplication(), activity)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		pump();
		return activity.cast(shown());
	}

	/** The activity on top, or null. */
	public static Activity shown() {
		return activities.isEmpty() ? null : top().get();
	}

	public static <T extends Service> T service(Class<T> service) {
		ServiceController<? extends Service> controller = services.get(service.getName());
		return controller == null ? null : service.cast(controller.get());
	}

	/** Runs the host until the condition holds; false after the timeout. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		try {
			while (true) {
				pump();
				if (Boolean.TRUE.equals(condition.call())) {
					return true;
				}
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the next broadcast of the action, after those already taken; null after 10 s. */
	public static Intent broadcast(String action) {
		// A one-element array, because the lambda can only capture an effectively final holder.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Relies on the application field, which the pump inside waitFor sets before the
			// condition runs.
			List<Intent> sent = shadowOf(application).getBroadcastIntents();
			// The list is locked while it is scanned, as other threads may add broadcasts to it
			// meanwhile.
			synchronized (sent) {
				// Example: after two broadcasts of one action, the first call returns index 0 and
				// stores 1, and the second call starts at 1 and returns the second broadcast.
				for (int i = seen.getOrDefault(action, 0); i < sent.size(); i++) {
					if (action.equals(sent.get(i).getAction())) {
						seen.put(action, i + 1);
						found[0] = sent.get(i);
						return true;
					}
				}
			}
			return false;
		}, 10000);
		return found[0];
	}

	/** Runs the host until the work queued for AsyncTask's serial executor is done. */
	public static void settle() {
		// The latch's countdown is queued behind every earlier task on the serial executor. Once
		// it fires, those tasks have run; the last pump then delivers what they started.
		CountDownLatch done = drained();
		waitFor(() -> done.getCount() == 0, 10000);
		pump();
	}

	/** Counts down once the work queued for AsyncTask's serial executor so far is done. */
	private static CountDownLatch drained() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		return done;
	}

	/** Runs the host for a while. */
	public static void run(long millis) {
		// The condition never holds, so this pumps for the whole time.
		waitFor(() -> false, millis);
	}

	/** Destroys what runs, and forgets the singletons of the given classes, between tests. */
	public static void reset(Class<?>... singletons) {
		// background work left by the test would otherwise make the singletons again
		try {
			// Waits up to 10 s for queued AsyncTask work; the result is ignored.
			drained().await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		// Torn down from the top, as Android unwinds its stack.
		for (int i = activities.size() - 1; i >= 0; i--) {
			activities.get(i).pause().stop().destroy();
		}
		activities.clear();
		for (ServiceController<? extends Service> controller : services.values()) {
			controller.destroy();
		}
		services.clear();
		startIds.clear();
		for (Class<?> type : singletons) {
			for (Field field : type.getDeclaredFields()) {
				// Only static, non-final reference fields are nulled, so primitives and constants
				// stay. Singletons held this way are made afresh by the next test. The seen table
				// is cleared by the next pump, when the application changes.
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) {
					ReflectionHelpers.setStaticField(field, null);
				}
			}
		}
	}
}
