/*
 * Wraps a push's bundle without copying it and reads each setting from it when asked. Every value,
 * numbers included, is expected as a string.
 */
package com.pushwoosh.notification;

import android.graphics.Color;
import android.os.Bundle;

/**
 * A push's content, read from its bundle of strings: title (the text), message_tag, hash,
 * sound, badge, led (a color), led_on_ms, led_off_ms, and the flags "1": lock_screen, silent,
 * local, vibrate (ALWAYS).
 */
public class PushData
{
	private final Bundle extras;

	public PushData(Bundle extras)
	{
		this.extras = extras;
	}

	private boolean flag(String key)
	{
		// Only the exact string 1 counts as set; 0, true or a missing key all read as false.
		return "1".equals(extras.getString(key));
	}

	private int number(String key, int absent)
	{
		String value = extras.getString(key);
		// A present value must be a decimal integer or parseInt throws. An absent one gives the
		// default, so badge is -1 and both LED times are 1000 ms when unset.
		return value == null ? absent : Integer.parseInt(value);
	}

	public String getMessage()
	{
		return extras.getString("title");
	}

	public String getMessageTag()
	{
		return extras.getString("message_tag");
	}

	public String getPushHash()
	{
		return extras.getString("hash");
	}

	public String getSound()
	{
		return extras.getString("sound");
	}

	public int getBadges()
	{
		return number("badge", -1);
	}

	public Integer getLed()
	{
		String led = extras.getString("led");
		// Color.parseColor accepts forms such as #0000FF or a color name and throws on anything
		// else. An absent led gives null.
		return led == null ? null : Color.parseColor(led);
	}

	public int getLedOnMS()
	{
		return number("led_on_ms", 1000);
	}

	public int getLedOffMS()
	{
		return number("led_off_ms", 1000);
	}

	public boolean isLockScreen()
	{
		return flag("lock_screen");
	}

	public boolean isSilent()
	{
		return flag("silent");
	}

	public boolean isLocal()
	{
		return flag("local");
	}

	public VibrateType getVibrateType()
	{
		return flag("vibrate") ? VibrateType.ALWAYS : VibrateType.DEFAULT_MODE;
	}
}
