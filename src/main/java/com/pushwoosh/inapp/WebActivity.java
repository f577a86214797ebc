/*
 * Shows a push's rich media page in a WebView that fills the screen. getRichMediaIntent accepts
 * only http and https URLs and puts the URL in an extra, which onCreate reads back. Two optional
 * extras change onCreate: mode 1 shows the page over the lock screen and turns the screen on, and
 * a sound name plays that res/raw sound before the page loads.
 */
package com.pushwoosh.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.pushwoosh.internal.utils.NotificationSettings;

/**
 * Shows a push's rich media page
 */
public class WebActivity extends Activity {
	public static Intent getRichMediaIntent(Context context, String url) {
		String scheme = Uri.parse(url).getScheme();
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			return null;
		}
		return new Intent(context, WebActivity.class).putExtra("url", url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("extraMode", 0) == 1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
		String sound = getIntent().getStringExtra("extraSound");
		// A missing extra stays null and is not passed on, because getSoundUri turns null into the
		// default notification sound.
		Uri soundUri = sound == null ? null : NotificationSettings.getSoundUri(this, sound);
		if (soundUri != null) {
			RingtoneManager.getRingtone(this, soundUri).play();
		}
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
