/*
 * Robolectric tests that feed push bundles through the example Factory's notify and check what
 * results: posted notifications, broadcasts, started activities, HTTP requests and alarms. The
 * fields fetch the shadow notification manager and the app's broadcast list once per test
 * instance, and ExampleApp.metaData replaces the manifest meta-data that the library reads.
 */
package com.pushwoosh;

import static example.ExampleApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pushwoosh.inapp.WebActivity;
import com.pushwoosh.internal.utils.*;
import com.pushwoosh.local.AlarmReceiver;
import com.pushwoosh.notification.PushData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	/**
	 * The tests rely on this being Robolectric's live record, which grows as broadcasts are sent,
	 * so lastBroadcast sees the newest one.
	 */
	private final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();

	private void notify(Bundle push) {
		new Factory().notify(app, push, new PushData(push));
	}

	private Intent lastBroadcast() {
		return broadcasts.get(broadcasts.size() - 1);
	}

	// Incoming pushes

	@Test
	public void pushIsPostedBroadcastAndOpened() throws Exception {
		// Naming Factory in meta-data lets PushHandlerActivity build it when the tapped
		// notification is opened.
		metaData(app, "NOTIFICATION_FACTORY", Factory.class.getName());
		notify(push("title", "Hi", "message_tag", "news"));
		Intent received = lastBroadcast();
		// The test expects a package-prefixed PUSH_MESSAGE_RECEIVE action, message id 1 for the
		// first push, and the tag copied from the bundle.
		assertEquals(app.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE 1 news",
				received.getAction() + " " + received.getIntExtra("message_id", 0) + " " + received.getStringExtra("message_tag"));
		// The notification is found by tag news and id 1. Sending its content intent starts
		// PushHandlerActivity, which is then created from that intent so Factory records the
		// bundle.
		notifications.getNotification("news", 1).contentIntent.send();
		Robolectric.buildActivity(PushHandlerActivity.class, shadowOf(app).getNextStartedActivity()).create();
		assertEquals("Hi", Factory.handled.getString("title"));
	}

	@Test
	public void tapGoesToTheReceiverNamedInMetaData() throws Exception {
		// With NOTIFICATION_RECEIVER set, the tap goes as a broadcast to the named class with the
		// push under pushBundle. AlarmReceiver serves only as a class name here.
		metaData(app, "NOTIFICATION_RECEIVER", AlarmReceiver.class.getName());
		notify(push("title", "Hi"));
		notifications.getNotification(1).contentIntent.send();
		assertEquals(AlarmReceiver.class.getName(), lastBroadcast().getComponent().getClassName());
		assertEquals("Hi", lastBroadcast().getBundleExtra("pushBundle").getString("title"));
	}

	@Test
	public void multiNotificationModeGivesEachPushItsId() {
		notify(push("title", "a"));
		notify(push("title", "b"));
		// Without multi mode, push b reuses id 1 and replaces a, leaving one notification. With
		// multi mode, c and d each get a new id: 1 + 2 = 3.
		assertEquals(1, notifications.size());
		NotificationIdStore.setMultiNotificationMode(app, true);
		notify(push("title", "c"));
		notify(push("title", "d"));
		assertEquals(3, notifications.size());
	}

	@Test
	public void silentPushPostsNothingAndBadgeIsBroadcast() {
		// The silent flag means nothing is posted. The badge broadcast is sent before the
		// silent-push broadcast, so it is first in the list.
		notify(push("silent", "1", "badge", "4"));
		assertEquals(0, notifications.size());
		assertEquals(app.getPackageName() + ".action.SILENT_PUSH_RECEIVE", lastBroadcast().getAction());
		assertEquals("android.intent.action.BADGE_COUNT_UPDATE 4", broadcasts.get(0).getAction() + " " + broadcasts.get(0).getIntExtra("badge_count", 0));
	}

	@Test
	public void lockScreenPushOpensRichMedia() {
		notify(push("lock_screen", "1", "rm", "ftp://host/page"));
		notify(push("lock_screen", "1", "rm", "https://host/page"));
		// Idling the main looper runs the work the library posted to the main thread for lock
		// screen pushes.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		// Only the https push may start WebActivity; a second started activity would mean the ftp
		// URL opened one too.
		assertNull(shadowOf(app).getNextStartedActivity());
		// WebActivity uses the WebView itself as its content, so it is the first child of the
		// content frame.
		ViewGroup content = Robolectric.buildActivity(WebActivity.class, started).create().get().findViewById(android.R.id.content);
		assertEquals("https://host/page", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void exceptionInOnPushReceivedStillPosts() {
		Bundle push = push("title", "Hi");
		// This Factory's callback throws, and the test expects the notification to be posted
		// anyway.
		new Factory() {
			@Override
			public void onPushReceived(PushData pushData) {
				throw new IllegalStateException();
			}
		}.notify(app, push, new PushData(push));
		assertEquals(1, notifications.size());
	}

	// Delivery statistics

	@Test
	public void deliveryOfRemotePushIsReported() throws Exception {
		List<String> requests = new ArrayList<>();
		// Port 0 lets the system pick a free port, which is read back into BASE_URL. The handler
		// answers 400 to exercise a refused report.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI() + new String(exchange.getRequestBody().readAllBytes()));
			exchange.sendResponseHeaders(400, -1);
		});
		server.start();
		metaData(app, "BASE_URL", "http://localhost:" + server.getAddress().getPort() + "/", "APP_ID", "APP-1");
		notify(push("title", "Hi", "hash", "h-1"));
		// Marked local, this push must not be reported.
		notify(push("title", "Local", "hash", "h-2", "local", "1", "message_tag", "local"));
		// Once the server stops, the h-3 report cannot connect, and the failure is only logged.
		server.stop(0);
		notify(push("title", "Gone", "hash", "h-3", "message_tag", "gone"));
		// Only the remote push is reported; refused or not, each push is posted
		assertEquals("[/pushStat{\"application\":\"APP-1\",\"hash\":\"h-1\"}]", requests.toString());
		assertEquals(3, notifications.size());
	}

	// Local pushes

	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Each push is set as an alarm that many seconds ahead, and stored once */
	private void assertAlarms(long... seconds) {
		// The test expects one alarm and one stored id per push, so a reboot must not duplicate
		// records. The i-th alarm must fire the i-th number of seconds ahead, within 2000 ms.
		assertEquals(seconds.length, alarms.getScheduledAlarms().size());
		assertEquals(seconds.length, prefs.getStringSet("pushwoosh_local_push_ids", null).size());
		for (int i = 0; i < seconds.length; i++) {
			assertEquals(System.currentTimeMillis() + seconds[i] * 1000, alarms.getScheduledAlarms().get(i).getTriggerAtMs(), 2000);
		}
	}

	@Test
	public void localPushIsScheduledKeptAcrossRebootAndShown() throws Exception {
		metaData(app, "NOTIFICATION_FACTORY", Factory.class.getName());
		AlarmReceiver.scheduleLocalPush(app, "Soon", new Bundle(), 60);
		AlarmReceiver.scheduleLocalPush(app, "Later", new Bundle(), 600);
		assertAlarms(60, 600);
		// Setting push 1's stored trigger time to 0 makes it overdue. After the boot broadcast,
		// the test expects push 1 at 5 seconds ahead and push 2 still at 600.
		prefs.edit().putLong("pushwoosh_local_push_trigger_at_millis_1", 0).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertAlarms(5, 600);
		// Firing the earliest alarm delivers push 1 to AlarmReceiver, which removes its record and
		// posts it, leaving only the 600-second alarm.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Soon", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertAlarms(600);
	}

	@Test
	public void bundleIsReadBackWithItsTypes() throws Exception {
		// push stores s as a string; the other three are added with their real types so that each
		// type letter is checked.
		Bundle bundle = push("s", "text");
		bundle.putInt("i", 1);
		bundle.putLong("l", 2);
		bundle.putBoolean("b", true);
		SharedPreferences.Editor editor = prefs.edit();
		BundlePreferences.putBundle(editor, "key", bundle);
		editor.commit();
		Bundle read = BundlePreferences.getBundle(prefs, "key");
		assertArrayEquals(new Object[] {"text", 1, 2L, true}, new Object[] {read.get("s"), read.get("i"), read.get("l"), read.get("b")});
		// A key that was never written reads back as an empty bundle.
		assertTrue(BundlePreferences.getBundle(prefs, "missing").isEmpty());
	}
}
