/*
 * Broadcasts a push bundle as extras under the given action, delivered only to this app's own
 * package.
 */
package com.pushwoosh.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushBroadcaster {
	public static void sendPushBroadcast(Context context, Bundle bundle, String action) {
		context.sendBroadcast(new Intent(action).putExtras(bundle).setPackage(context.getPackageName()));
	}
}
