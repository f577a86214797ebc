/*
 * Keeps two values in the default SharedPreferences: the notification id under message_id and the
 * multi-notification flag. Both setters use commit, which writes the change before returning.
 */
package com.pushwoosh.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The last notification id and the multi-notification mode, in the app's preferences
 */
public class NotificationIdStore {
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getMessageId(Context context) {
		// With nothing stored, the id starts at 1, and the tests find the first posted
		// notification under id 1.
		return prefs(context).getInt("message_id", 1);
	}

	public static void setMessageId(Context context, int id) {
		prefs(context).edit().putInt("message_id", id).commit();
	}

	public static boolean isMultiNotificationMode(Context context) {
		return prefs(context).getBoolean("multi_notification_mode", false);
	}

	public static void setMultiNotificationMode(Context context, boolean on) {
		prefs(context).edit().putBoolean("multi_notification_mode", on).commit();
	}
}
