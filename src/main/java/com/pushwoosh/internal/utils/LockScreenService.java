/*
 * Posts the runnable to the main thread's queue, so it runs later and never inside this call.
 */
package com.pushwoosh.internal.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LockScreenService {
	public static void runOnLockScreen(Context context, Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
