/*
 * Opened from a tapped notification, it builds the factory class named in manifest meta-data, lets
 * that factory handle this activity and its intent, then closes.
 */
package com.pushwoosh;

import android.app.Activity;
import android.os.Bundle;

import com.pushwoosh.internal.utils.ManifestHelper;
import com.pushwoosh.internal.utils.PWLog;

/**
 * Opened by a tapped notification; hands it to the app's factory
 */
public class PushHandlerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ManifestHelper.get(this).createNotificationFactory().onPushHandle(this);
		} catch (ReflectiveOperationException e) {
			PWLog.exception(e);
		}
		// Runs even when the factory can't be built, so this screen never stays open.
		finish();
	}
}
