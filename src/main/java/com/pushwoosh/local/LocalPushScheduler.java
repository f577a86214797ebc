/*
 * Keeps scheduled local pushes in the default SharedPreferences so they can be scheduled again
 * later. savePush adds the id to a shared id set and stores a bundle key and a trigger-time key
 * for that id. cancelPush removes all three, and rescheduleAll reads them back and passes each
 * bundle to AlarmReceiver with a delay in seconds. Below Android 3.0 nothing is stored, because
 * string sets need that API level.
 */
package com.pushwoosh.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.internal.utils.BundlePreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class LocalPushScheduler {
	
	/**
	 * Set by the first rescheduleAll call and never cleared in this class, so every later call in
	 * the same process returns early.
	 */
	private static AtomicBoolean rescheduleInProgress = new AtomicBoolean(false);
	
	@SuppressLint("NewApi")
	public static void savePush(Context context, int id, Bundle bundle, long timestampInMs) {
		PWLog.noise("LocalScheduledUtils", "Saved local push: " + bundle.toString());
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			PWLog.warn("Rescheduling local notifications is not supported on Android < 3.0");
				return;
		}
		
		try {		    
		    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	        SharedPreferences.Editor edit = pref.edit();
	        
	        // The set is a copy, so it can be modified; saving an id that already exists leaves
	        // the set unchanged and overwrites its bundle and time.
	        Set<String> pushIds = loadPushIds(pref);
	        pushIds.add(String.valueOf(id));
	        
	        edit.putStringSet("pushwoosh_local_push_ids", pushIds);
	        BundlePreferences.putBundle(edit, "pushwoosh_local_push_bundle_" + id, bundle);
	        edit.putLong("pushwoosh_local_push_trigger_at_millis_" + id, timestampInMs);
	        
	        // Writes synchronously; a failure is only logged, so the caller is not told that the
	        // push was not saved.
	        edit.commit();
		}
		catch (Exception e) {
			PWLog.exception(e);
		}
	}
	
	public static void rescheduleAll(Context context) {
		if (rescheduleInProgress.compareAndSet(false, true) == false) {
			PWLog.warn("LocalScheduledUtils", "Already rescheduled");
			return;
		}
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		
        Set<String> pushIds = loadPushIds(pref);
        List<Bundle> bundles = new ArrayList<Bundle>();
        long now = System.currentTimeMillis();

        for (String pushId : pushIds) {
            // A missing trigger time reads as 0, which the delay calculation below clamps to the
            // minimum.
            long timestamp = pref.getLong("pushwoosh_local_push_trigger_at_millis_" + pushId, 0);
            Bundle bundle = BundlePreferences.getBundle(pref, "pushwoosh_local_push_bundle_" + pushId);
            // Carries the timestamp inside the bundle to the second loop, which removes it before
            // scheduling.
            bundle.putLong("trigger_at", timestamp);
            bundles.add(bundle);
        }

		for (Bundle pushBundle : bundles) {
            long triggerAt = pushBundle.getLong("trigger_at", 0);
            String title = pushBundle.getString("title");
            pushBundle.remove("trigger_at");
            PWLog.debug("LocalScheduledUtils", "Rescheduling local push: " + pushBundle.toString());
			// Delay is whole seconds from now with a floor of 5, e.g. a trigger 60000 ms ahead
			// gives 60, and a past trigger gives 5.
			AlarmReceiver.scheduleLocalPush(context, title, pushBundle, (int)Math.max(5, (triggerAt - now) / 1000));
		}
	}
	
	public static void cancelPush(Context context, int id) {
		PWLog.noise("LocalScheduledUtils", "Removed local push: " + id);
		removePush(context, String.valueOf(id));
	}
	
	@SuppressLint("NewApi")
	private static void removePush(Context context, String pushId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			PWLog.warn("Rescheduling local notifications is not supported on Android < 3.0");
				return;
		}
		
		try {		    
		    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
	        SharedPreferences.Editor edit = pref.edit();
	        
	        Set<String> pushIds = loadPushIds(pref);
	        // Removing an unknown id changes nothing in the set, but its keys are still removed.
	        pushIds.remove(pushId);
	        
	        edit.putStringSet("pushwoosh_local_push_ids", pushIds);
	        edit.remove("pushwoosh_local_push_bundle_" + pushId);
	        edit.remove("pushwoosh_local_push_trigger_at_millis_" + pushId);
	        
	        edit.commit();
		}
		catch (Exception e) {
			PWLog.exception(e);
		}
	}
	
	@SuppressLint("NewApi")
	private static Set<String> loadPushIds(SharedPreferences pref) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			PWLog.warn("Rescheduling local notifications is not supported on Android < 3.0");
			return Collections.emptySet();
		}
		
		// Copies the stored set, because the set returned by getStringSet must not be modified.
		return new HashSet<String>(pref.getStringSet("pushwoosh_local_push_ids", new HashSet<String>()));
	}
	
}
