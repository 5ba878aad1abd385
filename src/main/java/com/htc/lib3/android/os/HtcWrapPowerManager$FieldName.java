/*
 * Lists the names that getString accepts. Each carries the exact string that
 * HtcWrapPowerManager.getFieldValue compares against its keys, or looks up as a declared
 * PowerManager field.
 */
package com.htc.lib3.android.os;

/**
 * Get the string field name for Reflection use.
 */
public enum HtcWrapPowerManager$FieldName {
	/**
	 * Names with no dedicated branch in getFieldValue, like this group, are read as PowerManager
	 * fields under exactly these strings.
	 */
	INTENT_SCREEN_ON("INTENT_ACTUAL_SCREEN_ON"),
	INTENT_SCREEN_OFF("INTENT_ACTUAL_SCREEN_OFF"),
	SCREEN_OFF_REASON("SCREEN_OFF_REASON"),
	INTENT_HTC_POWERSAVER_ON("INTENT_HTC_POWERSAVER_ON"),
	INTENT_HTC_POWERSAVER_OFF("INTENT_HTC_POWERSAVER_OFF"),
	INTENT_AUTOMODE_ON("INTENT_AUTOMODE_ON"),
	INTENT_AUTOMODE_OFF("INTENT_AUTOMODE_OFF"),
	INTENT_EXTREME_AUTOMODE_ON("INTENT_EXTREME_AUTOMODE_ON"),
	INTENT_EXTREME_AUTOMODE_OFF("INTENT_EXTREME_AUTOMODE_OFF"),
	/**
	 * These strings must equal HtcWrapPowerManager's key constants for the class-specific readers
	 * to be chosen.
	 */
	ACTION_HTC_SCREEN_STATUS("ACTION_HTC_SCREEN_STATUS"),
	EXTRA_SCREEN_STATUS("EXTRA_SCREEN_STATUS"),
	INTENT_BRIGHTER_ONLY_ON("INTENT_BRIGHTER_ONLY_ON"),
	INTENT_BRIGHTER_ONLY_OFF("INTENT_BRIGHTER_ONLY_OFF"),
	INTENT_AUDIO_STREAMING_MODE_CHANGE("INTENT_AUDIO_STREAMING_MODE_CHANGE"),
	EXTRA_ENTERING_SCREEN_BRIGHTNESS("EXTRA_ENTERING_SCREEN_BRIGHTNESS"),
	EXTRA_BACKLIGHT_DELAY("EXTRA_BACKLIGHT_DELAY"),
	EXTRA_AUDIO_STREAMING_MODE("EXTRA_AUDIO_STREAMING_MODE"),
	EXTRA_AUDIO_STREAMING_UID("EXTRA_AUDIO_STREAMING_UID"),
	INTENT_MIRROR_LINK_MODE_ALIVE("INTENT_MIRROR_LINK_MODE_ALIVE"),
	INTENT_MIRROR_LINK_MODE("INTENT_MIRROR_LINK_MODE"),	
	EXTRA_MIRROR_LINK_CONNECTED("EXTRA_MIRROR_LINK_CONNECTED"),
	INTENT_MIRROR_DISPLAY_STATE_CHANGED("INTENT_MIRROR_DISPLAY_STATE_CHANGED"),
	EXTRA_MIRROR_DISPLAY_STATUS("EXTRA_MIRROR_DISPLAY_STATUS")	
	;

	HtcWrapPowerManager$FieldName(String string) {
		this.fieldName = string;
	}

	/**
	 * Set once by the constructor and never changed; the lookup uses this value, not name().
	 */
	private String fieldName;
	
	public String getFieldName() {
		return fieldName;
	}
};
