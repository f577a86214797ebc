/*
 * How a push vibrates: ALWAYS when its vibrate flag is 1, otherwise DEFAULT_MODE.
 */
package com.pushwoosh.notification;

public enum VibrateType
{
	DEFAULT_MODE,
	ALWAYS
}
