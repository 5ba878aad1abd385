/*
 * Null-safe pass-throughs for customization reads. Each method forwards the key and fallback to
 * the given reader, or returns the fallback unchanged when the reader is null, so callers can pass
 * a reader getter's result straight in.
 */
package com.htc.lockscreen.util;

import com.htc.lib0.customization.HtcWrapCustomizationReader;

/**
 *	The wrapper class of HtcWrapCustomizationReader 
 *
 */
public class PhoneWrapCustomizationReader {
	public static boolean readBoolean(HtcWrapCustomizationReader reader, String key, boolean defaultValue) {
		return (reader != null) ? reader.readBoolean(key, defaultValue) : defaultValue;
	}

	public static byte readByte(HtcWrapCustomizationReader reader, String key, byte defaultValue) {
		return  (reader != null) ? reader.readByte(key, defaultValue) : defaultValue;
	}

	/**
	 * With a null reader, the caller's own array object comes back, not a copy.
	 */
	public static int[] readIntArray(HtcWrapCustomizationReader reader, String key, int[] defaultValue) {
		return (reader != null) ? reader.readIntArray(key, defaultValue) : defaultValue;
	}

	public static int readInteger(HtcWrapCustomizationReader reader, String key, int defaultValue) {
		return (reader != null) ? reader.readInteger(key, defaultValue) : defaultValue;
	}

	public static String readString(HtcWrapCustomizationReader reader, String key, String defaultValue) {
		return (reader != null) ? reader.readString(key, defaultValue) : defaultValue;
	}

	public static String[] readStringArray(HtcWrapCustomizationReader reader, String key, String[] defaultValue) {
		return (reader != null) ? reader.readStringArray(key, defaultValue) : defaultValue;
	}
}
