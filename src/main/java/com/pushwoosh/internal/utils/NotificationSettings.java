/*
 * Helpers used when posting a notification: checking whether the app holds a permission, mapping a
 * sound name to a Uri, and briefly waking the screen.
 */
package com.pushwoosh.internal.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

public class NotificationSettings {
	private static boolean holds(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean canVibrate(Context context) {
		return holds(context, Manifest.permission.VIBRATE);
	}

	/**
	 * @return the default sound for null, else the app's res/raw sound of that name or null
	 */
	public static Uri getSoundUri(Context context, String sound) {
		if (sound == null) {
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		// getIdentifier returns 0 when there is no res/raw resource with that name, so an unknown
		// name gives null. Only a null name gives the default sound.
		int id = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
		return id == 0 ? null : Uri.parse("android.resource://" + context.getPackageName() + "/" + id);
	}

	@SuppressWarnings("deprecation")
	public static void onNotificationPosted(Context context) {
		if (holds(context, Manifest.permission.WAKE_LOCK)) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// Without the WAKE_LOCK permission nothing happens. With it, the screen turns on
			// bright for at most 3000 ms, after which the lock releases itself.
			pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "push:notification").acquire(3000);
		}
	}
}
