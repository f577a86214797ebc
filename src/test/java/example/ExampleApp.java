/*
 * Runs a walkthrough of the library on Robolectric and holds the helpers that PushTest imports.
 * Factory plays the app's notification factory: it builds a plain notification and records the
 * bundle that a tapped notification brings. metaData and push turn alternating names and values
 * into manifest meta-data or a push bundle. The run test needs a statistics server listening on
 * port 8085 and reads back what that server recorded at the end.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Color;
import android.os.*;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.pushwoosh.PushHandlerActivity;
import com.pushwoosh.local.AlarmReceiver;
import com.pushwoosh.notification.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.net.URL;

/**
 * Plays an app and its host; the statistics stand-in is to run on port 8085
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
	public static class Factory extends AbsNotificationFactory {
		/**
		 * Static so tests can read it after PushHandlerActivity has built and dropped its own
		 * Factory instance.
		 */
		public static Bundle handled;

		@Override
		public Notification onGenerateNotification(PushData pushData) {
			Notification notification = new Notification.Builder(getContext()).setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentText(getContentFromHtml(pushData.getMessage())).build();
			addCancel(notification);
			addLED(notification, false, Color.BLUE);
			addVibration(notification, false);
			addSound(notification, pushData.getSound());
			return notification;
		}

		@Override
		public void onPushReceived(PushData pushData) {
			System.out.println("onPushReceived: " + pushData.getMessage());
		}

		@Override
		public void onPushHandle(Activity pushHandler) {
			// The tapped notification's intent carries the push under pushBundle, which PushTest
			// reads back as title Hi.
			handled = pushHandler.getIntent().getBundleExtra("pushBundle");
			System.out.println("onPushHandle: " + handled);
		}
	}

	/** Gives the app's manifest meta-data */
	public static void metaData(Context context, String... namesAndValues) {
		// Replaces the whole meta-data bundle, so each call drops the names set by an earlier
		// call. Every value is stored as a string.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = push(namesAndValues);
	}

	public static Bundle push(String... keysAndValues) {
		Bundle bundle = new Bundle();
		// Expects an even number of arguments: keys at even indexes, each followed by its value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		return bundle;
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the device an ANDROID_ID so the pushStat body includes a hwid.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		metaData(app, "NOTIFICATION_FACTORY", Factory.class.getName(), "APP_ID", "EXAMPLE-APP", "BASE_URL", "http://localhost:8085/");
		// The first push carries tag news and badge 3. The second is silent, so it posts no
		// notification.
		for (Bundle push : new Bundle[] {push("title", "<b>Hello</b>", "hash", "h-1", "message_tag", "news", "badge", "3"),
				push("title", "quiet", "hash", "h-2", "silent", "1")}) {
			new Factory().notify(app, push, new PushData(push));
		}
		AlarmReceiver.scheduleLocalPush(app, "Local hello", new Bundle(), 60);
		// Fires the local push's alarm now instead of after 60 seconds. Idling the main looper
		// lets its broadcast reach AlarmReceiver.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();

		for (StatusBarNotification posted : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			System.out.println("posted: id=" + posted.getId() + " tag=" + posted.getTag() + " text=" + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
			if ("news".equals(posted.getTag())) {
				// Only the news notification is tapped, so the next started activity is its
				// PushHandlerActivity.
				posted.getNotification().contentIntent.send();
			}
		}
		Robolectric.buildActivity(PushHandlerActivity.class, shadowOf(app).getNextStartedActivity()).create();
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			System.out.println("broadcast: " + broadcast.getAction() + " " + broadcast.getExtras());
		}
		// A GET returns the deliveries the server recorded, one per line. If nothing listens on
		// port 8085, this call throws and the test fails.
		System.out.println("stand-in recorded:\n" + new String(new URL("http://localhost:8085/").openStream().readAllBytes()));
	}
}
