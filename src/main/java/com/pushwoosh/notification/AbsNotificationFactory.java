package com.pushwoosh.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.pushwoosh.PushHandlerActivity;
import com.pushwoosh.inapp.WebActivity;
import com.pushwoosh.internal.PushManagerImpl;
import com.pushwoosh.internal.request.PushStatRequest;
import com.pushwoosh.internal.request.RequestSender;
import com.pushwoosh.internal.PushBroadcaster;
import com.pushwoosh.internal.utils.LockScreenService;
import com.pushwoosh.internal.utils.PWLog;
import com.pushwoosh.internal.utils.ManifestHelper;
import com.pushwoosh.internal.utils.NotificationIdStore;
import com.pushwoosh.internal.utils.NotificationSettings;

import org.json.JSONException;

/**
 * Build push notification and handle it by implementing <code>onPushReceived</code> and <code>onPushHandle</code> callbacks.<br/>
 * <br/><code>notify</code> method must be called to display notification
 */
public abstract class AbsNotificationFactory
{
	private final String tag = "AbsNotificationFactory";

	private Intent notifyIntent;
	private PushData pushData;
	private boolean useBroadcast;
	private Context context;
	private Bundle pushBundle;
	/**
	 * Static, so one lock is shared by every factory instance. notify overwrites the instance
	 * fields for each push, and this keeps concurrent pushes from mixing them.
	 */
	private static final Object lock = new Object();

	/**
	 * Initiates the handle loop
	 *
	 * @param context application context
	 * @param extras  bundle data passed to current push
	 */

	public final void notify(final Context context, final Bundle extras, PushData pushData)
	{
		PWLog.info(tag, "nofify: " + (extras != null ? extras.toString() : "<null>"));
		synchronized(lock) {
			this.pushBundle = extras;
			this.pushData = pushData;
			this.context = context;

			this.notifyIntent = createNotifyIntent(context, extras);

			// Exceptions from the subclass callback are only logged, so the push is still
			// displayed or broadcast.
			try
			{
				onPushReceived(pushData);
			}
			catch (Exception e)
			{
				PWLog.error(tag, "external code exception: ", e);
			}
			
			if(this.pushData.isLockScreen())
			{
				// The lock screen runnable opens rich media only when the push has an "rm" URL,
				// and does nothing if no intent can be built for it.
				final String urlToLoad = extras.getString("rm");
				final String sound = pushData.getSound();
				LockScreenService.runOnLockScreen(context, new Runnable()
				{

					@Override
					public void run()				
					{						
						if (urlToLoad != null)
						{
							Intent i = WebActivity.getRichMediaIntent(context, urlToLoad);
							if (i == null)
							{
								return;
							}
		
							i.putExtra("extraMode", 1);
							i.putExtra("extraSound", sound);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							context.startActivity(i);
						}					
					}

				});
			}

			int badgeValue = this.pushData.getBadges();
			// A negative badge value leaves the current badge untouched.
			if (badgeValue >= 0) {
				PushManagerImpl.setBadgeNumber(this.context, badgeValue);
			}

			// Silent pushes are only broadcast and never shown, but their delivery is still
			// reported below.
			if (this.pushData.isSilent()) {
				PushBroadcaster.sendPushBroadcast(this.context, this.pushBundle, this.context.getPackageName() + ".action.SILENT_PUSH_RECEIVE");
			} else {
				showNotification(onGenerateNotification(this.pushData), pushData.getMessageTag());
			}
		}
		// Runs outside the lock and uses the parameter, not the shared field, so a concurrent
		// notify cannot change which push gets reported.
		reportDelivery(pushData);
	}

	// Getters

	protected final Context getContext()
	{
		return this.context;
	}

	protected final CharSequence getContentFromHtml(String message)
	{
		return TextUtils.isEmpty(message) ? message : Html.fromHtml(message);
	}

	/**
	 * Prepare the handle Activity
	 */

	private Intent createNotifyIntent(Context context, Bundle extras)
	{
		Intent notifyIntent = null;
		try
		{
			// Set before the receiver lookup. If the class is missing or fails to load, the catch
			// falls back to PushHandlerActivity.
			useBroadcast = true;
			Class<?> clazz = Class
					.forName(ManifestHelper.get(context).getNotificationReceiverClassName());
			notifyIntent = new Intent(context, clazz);
		}
		catch (Exception e)
		{
			useBroadcast = false;
			notifyIntent = new Intent(context, PushHandlerActivity.class);
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		notifyIntent.putExtra("pushBundle", extras);
		// A unique action keeps Intents from matching as equal, so each PendingIntent carries its
		// own extras.
		notifyIntent.setAction(Long.toString(System.currentTimeMillis()));

		return notifyIntent;
	}

	private void showNotification(Notification notification, String messageTag)
	{
		// If the subclass returns null, nothing is posted and no receive broadcast is sent.
		if(notification == null) {
			return;
		}

		int notificationId = NotificationIdStore.getMessageId(this.context);

		//Do not increase a notification ID when this mode is turned off
		if(NotificationIdStore.isMultiNotificationMode(this.context)) {
			NotificationIdStore.setMessageId(this.context, ++notificationId);
		}

		if (useBroadcast)
		{
			// The request code is the notification id, and FLAG_CANCEL_CURRENT replaces any
			// earlier PendingIntent with the same id.
			notification.contentIntent = PendingIntent.getBroadcast(this.context, notificationId,
					notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		else
		{
			notification.contentIntent = PendingIntent.getActivity(this.context, notificationId,
					notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}

		NotificationManager nm = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(messageTag, notificationId, notification);
		NotificationSettings.onNotificationPosted(getContext());

		// The id and tag are added to the caller's bundle only after posting, so silent-push
		// broadcasts never carry them.
		this.pushBundle.putInt("message_id", notificationId);
		this.pushBundle.putString("message_tag", messageTag);

		PushBroadcaster.sendPushBroadcast(context, this.pushBundle,
				context.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
	}

	private void reportDelivery(PushData pushData) {
		//send push delivery statistics
		if (!pushData.isLocal())
		{
			try
			{
				PushStatRequest r = new PushStatRequest(pushData.getPushHash());
				RequestSender.sendRequest(this.context, r.getParams(this.context), r);
			}
			catch(JSONException e)
			{
				PWLog.exception(e);
			}
		}
	}

	// Factory methods

	/**
	 * Called when the push is opened
	 *
	 * @param pushHandler contains a handler activity where it is possible to add some action to handle
	 */
	public abstract void onPushHandle(Activity pushHandler);

	/**
	 * Build the notification
	 *
	 * @param pushData push content (from/title/message/etc.)
	 */
	abstract public Notification onGenerateNotification(final PushData pushData);

	/**
	 * Optionally add your own callback when the push is received (background)
	 *
	 * @param pushData push content (from/title/message/etc.)
	 */
	abstract public void onPushReceived(final PushData pushData);

	// Builder helpers

	/**
	 * Cancel notification when it is opened
	 */
	protected final void addCancel(Notification notification)
	{
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * Set LED blinking if enabled
	 */
	protected final void addLED(Notification notification, boolean defaultCondition, int defaultColor)
	{
		Integer led = pushData.getLed();
		
		// LEDs are set only when defaultCondition holds or the push gives a color, and the push
		// color takes priority over defaultColor.
		if (!defaultCondition && led == null)
		{
			return;
		}

		if (led != null)
		{
			notification.ledARGB = led;
		}
		else
		{
			notification.ledARGB = defaultColor;
		}
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledOnMS = pushData.getLedOnMS();
		notification.ledOffMS = pushData.getLedOffMS();
	}

	/**
	 * Set vibration if enabled
	 */
	protected final void addVibration(Notification notification, boolean defaultCondition)
	{

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Vibrate when defaultCondition holds, when the type is ALWAYS, or when the type is
		// DEFAULT_MODE and the ringer is in vibrate mode. NotificationSettings can still block it.
		if (defaultCondition || pushData.getVibrateType() == VibrateType.ALWAYS
				|| (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && pushData.getVibrateType() == VibrateType.DEFAULT_MODE))
		{

			if (NotificationSettings.canVibrate(context))
			{
					notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		}
	}

	/**
	 * Set sound if enabled
	 */
	protected final void addSound(Notification notification, String sound)
	{
		Uri soundUri = NotificationSettings.getSoundUri(context, sound);
		if (soundUri != null)
		{
			notification.sound = soundUri;
			// The system default sound flag is added only when the push names no sound.
			if (sound == null)
			{
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}
	}

	// Getters / setters

	/**
	 * Allow to modify the handle notification Intent.
	 * This Intent will be sent when the push is opened
	 */
	public void setNotifyIntent(Intent notifyIntent)
	{
		this.notifyIntent = notifyIntent;
	}

	/**
	 * Get the notification Intent
	 *
	 * @return notification Intent
	 */
	public Intent getNotifyIntent()
	{
		return notifyIntent;
	}

	/**
	 * Get push content
	 *
	 * @return push content
	 */
	public PushData getPushData()
	{
		return pushData;
	}

}
