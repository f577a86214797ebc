/*
 * Describes one delivery report: getMethod gives the pushStat path, and getParams builds a JSON
 * body from the manifest APP_ID, the device's ANDROID_ID and the push's hash.
 */
package com.pushwoosh.internal.request;

import android.content.Context;
import android.provider.Settings;

import com.pushwoosh.internal.utils.ManifestHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the delivery of a push to the statistics server
 */
public class PushStatRequest {
	private final String hash;

	public PushStatRequest(String hash) {
		this.hash = hash;
	}

	public String getMethod() {
		return "pushStat";
	}

	public JSONObject getParams(Context context) throws JSONException {
		// JSONObject.put with a null value removes the key, so an unset APP_ID or ANDROID_ID is
		// simply left out of the body.
		return new JSONObject()
				.put("application", ManifestHelper.get(context).getAppId())
				.put("hwid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
				.put("hash", hash);
	}
}
