/*
 * Broadcasts BADGE_COUNT_UPDATE with the badge count, this package's name and the class name of
 * its launch activity, which is null when the package has no launch intent.
 */
package com.pushwoosh.internal;

import android.content.Context;
import android.content.Intent;

public class PushManagerImpl {
	public static void setBadgeNumber(Context context, int badge) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		context.sendBroadcast(new Intent("android.intent.action.BADGE_COUNT_UPDATE")
				.putExtra("badge_count", badge)
				.putExtra("badge_count_package_name", context.getPackageName())
				.putExtra("badge_count_class_name", launch == null ? null : launch.getComponent().getClassName()));
	}
}
