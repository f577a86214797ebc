/*
 * Schedules local pushes as RTC_WAKEUP alarms that broadcast back to this receiver.
 * scheduleLocalPush marks the bundle as local, gives it an id, sets the alarm and records the push
 * through LocalPushScheduler. onReceive handles two cases: after boot it reschedules every
 * recorded push, and otherwise it removes the push's record and passes the bundle to the
 * manifest's notification factory.
 */
package com.pushwoosh.local;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.pushwoosh.internal.utils.ManifestHelper;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.notification.PushData;

/**
 * Shows local pushes when their alarms fire, and schedules them again after a reboot
 */
public class AlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Shows a local push after that many seconds; a push with a local_push_id keeps it
	 */
	public static void scheduleLocalPush(Context context, String title, Bundle extras, int seconds) {
		Bundle bundle = new Bundle(extras);
		bundle.putString("title", title);
		bundle.putString("local", "1");
		if (!bundle.containsKey("local_push_id")) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Ids count up from the stored last id, so the first push gets 1 and the second gets
			// 2. The new last id is committed before the alarm is set.
			bundle.putInt("local_push_id", pref.getInt("local_push_last_id", 0) + 1);
			pref.edit().putInt("local_push_last_id", bundle.getInt("local_push_id")).commit();
		}
		int id = bundle.getInt("local_push_id");
		// The long literal keeps the product in long arithmetic, so a large number of seconds
		// cannot overflow an int.
		long triggerAt = System.currentTimeMillis() + seconds * 1000L;
		// The id is also the PendingIntent request code, so scheduling again with the same
		// local_push_id replaces the earlier alarm through FLAG_CANCEL_CURRENT.
		PendingIntent operation = PendingIntent.getBroadcast(context, id,
				new Intent(context, AlarmReceiver.class).putExtras(bundle), PendingIntent.FLAG_CANCEL_CURRENT);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, triggerAt, operation);
		LocalPushScheduler.savePush(context, id, bundle, triggerAt);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			LocalPushScheduler.rescheduleAll(context);
			return;
		}
		Bundle bundle = intent.getExtras();
		// The record is removed before showing the push, so a later boot won't schedule this push
		// again.
		LocalPushScheduler.cancelPush(context, bundle.getInt("local_push_id"));
		try {
			ManifestHelper.get(context).createNotificationFactory().notify(context, bundle, new PushData(bundle));
		} catch (ReflectiveOperationException e) {
			PWLog.exception(e);
		}
	}
}
