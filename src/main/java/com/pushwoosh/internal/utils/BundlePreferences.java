/*
 * Stores a Bundle in SharedPreferences as one JSON string and reads it back with its value types.
 * putBundle writes each value as a type letter followed by its text, and getBundle reads that
 * first letter to pick the parser, so the two methods must agree on the letters.
 */
package com.pushwoosh.internal.utils;

import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A bundle of strings, ints, longs and booleans as one preference string, each value after a
 * letter for its type
 */
public class BundlePreferences {
	public static void putBundle(SharedPreferences.Editor editor, String key, Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();
		for (String name : bundle.keySet()) {
			Object value = bundle.get(name);
			// Every other type, String included, gets s. For example, the int 42 is stored as i42
			// and the boolean true as btrue.
			json.put(name, (value instanceof Integer ? "i" : value instanceof Long ? "l" : value instanceof Boolean ? "b" : "s") + value);
		}
		editor.putString(key, json.toString());
	}

	public static Bundle getBundle(SharedPreferences prefs, String key) {
		Bundle bundle = new Bundle();
		try {
			// A key that was never written reads as {}, which gives an empty bundle. A string that
			// is not valid JSON is logged and also gives an empty bundle.
			JSONObject json = new JSONObject(prefs.getString(key, "{}"));
			for (Iterator<String> names = json.keys(); names.hasNext(); ) {
				String name = names.next();
				String stored = json.getString(name);
				String value = stored.substring(1);
				switch (stored.charAt(0)) {
					case 'i': bundle.putInt(name, Integer.parseInt(value)); break;
					case 'l': bundle.putLong(name, Long.parseLong(value)); break;
					case 'b': bundle.putBoolean(name, Boolean.parseBoolean(value)); break;
					// Any letter other than i, l or b gives a string with that first letter
					// removed.
					default: bundle.putString(name, value);
				}
			}
		} catch (JSONException e) {
			PWLog.exception(e);
		}
		return bundle;
	}
}
