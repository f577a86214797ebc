/*
 * Reads the app's manifest meta-data each time get is called and answers lookups from that
 * snapshot. It also builds the notification factory from a class name stored there. Callers call
 * get again whenever they need a value, so each call sees the current meta-data.
 */
package com.pushwoosh.internal.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pushwoosh.notification.AbsNotificationFactory;

/**
 * The app's manifest meta-data: NOTIFICATION_RECEIVER, NOTIFICATION_FACTORY, APP_ID, BASE_URL
 */
public class ManifestHelper {
	private final Bundle metaData;

	private ManifestHelper(Bundle metaData) {
		this.metaData = metaData;
	}

	public static ManifestHelper get(Context context) {
		Bundle metaData = null;
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			PWLog.exception(e);
		}
		// A missing package or an app without meta-data gives an empty bundle, so every getter
		// returns null instead of throwing.
		return new ManifestHelper(metaData == null ? Bundle.EMPTY : metaData);
	}

	public String getNotificationReceiverClassName() {
		return metaData.getString("NOTIFICATION_RECEIVER");
	}

	public String getAppId() {
		return metaData.getString("APP_ID");
	}

	public String getBaseUrl() {
		return metaData.getString("BASE_URL");
	}

	public AbsNotificationFactory createNotificationFactory() throws ReflectiveOperationException {
		// A missing class or constructor raises a ReflectiveOperationException, which every caller
		// here logs and then skips the push.
		return (AbsNotificationFactory) Class.forName(metaData.getString("NOTIFICATION_FACTORY")).getDeclaredConstructor().newInstance();
	}
}
