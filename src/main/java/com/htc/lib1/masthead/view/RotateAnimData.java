/*
 * Holds one shared, static set of animation timings and easing values that callers can read,
 * override by string key, and restore to defaults. The method-style getters return the stored
 * millisecond values multiplied by ANIMATION_RATE and truncated to long, or the easing values
 * clamped to the range 0 to 1. getPrefKeys, getValue and setValue use the same string keys, so a
 * string from getValue can be passed back to setValue, and loadPref feeds stored preference
 * strings through setValue. reset writes back the same defaults that the field initializers set.
 */
package com.htc.lib1.masthead.view;

import android.content.SharedPreferences;

public class RotateAnimData {
	/**
	 * Multiplier applied by every long getter below; for example 0.5 turns the 660 ms slide
	 * duration into 330 ms. getValue and setValue read and write it directly.
	 */
	private static float ANIMATION_RATE = 1.f;
	private static int LAYOUT_TYPE = 0;
	private static String CITY_NAME = "New Taipei City";
	private static long ROTATE_OFFSET = 33;
	private static float ROTATE_BEZIER = 0.8f;
			
	private static long SLIDE_DURATION = 660;
	private static long SLIDE_DELAY = 297;
	/**
	 * These four are public, so callers can assign them directly and skip setValue. Their getters
	 * clamp each one to 0..1, but getValue reports the raw stored number.
	 */
	public static float SLIDE_BEZIER1 = 0.8f;
	public static float SLIDE_BEZIER2 = 0.0f;
	public static float SLIDE_BEZIER3 = 0.2f;
	public static float SLIDE_BEZIER4 = 1.0f;
	
	
	/**
	 * Up and down variants each have front and rear timings. Opacity delays count in the same unit
	 * as durations, and all six scaled getters apply ANIMATION_RATE to them.
	 */
	private static long UP_FRONT_ROTATION_DURATION = 1287;
	private static long UP_FRONT_OPACITY_DURATION = 150;
	private static long UP_FRONT_OPACITY_DELAY = 500;
	private static long UP_REAR_ROTATION_DURATION = 1287;
	private static long UP_REAR_OPACITY_DURATION = 150;
	private static long UP_REAR_OPACITY_DELAY = 561;
	private static long DOWN_FRONT_ROTATION_DURATION = 1800;
	private static long DOWN_FRONT_OPACITY_DURATION = 200;
	private static long DOWN_FRONT_OPACITY_DELAY = 500;
	private static long DOWN_REAR_ROTATION_DURATION = 1287;
	private static long DOWN_REAR_OPACITY_DURATION = 150;
	private static long DOWN_REAR_OPACITY_DELAY = 561;

	/**
	 * The product is truncated, not rounded: with ANIMATION_RATE 1.5, the stored 500 becomes 750,
	 * while the slide delay 297 becomes 445.5 and is returned as 445.
	 */
	public static long DOWN_FRONT_OPACITY_DELAY() {
		return (long) (DOWN_FRONT_OPACITY_DELAY * ANIMATION_RATE);
	}
	public static long DOWN_FRONT_OPACITY_DURATION() {
		return (long) (DOWN_FRONT_OPACITY_DURATION * ANIMATION_RATE);
	}
	public static long DOWN_FRONT_ROTATION_DURATION() {
		return (long) (DOWN_FRONT_ROTATION_DURATION * ANIMATION_RATE);
	}
	public static long DOWN_REAR_OPACITY_DELAY() {
		return (long) (DOWN_REAR_OPACITY_DELAY * ANIMATION_RATE);
	}
	public static long DOWN_REAR_OPACITY_DURATION() {
		return (long) (DOWN_REAR_OPACITY_DURATION * ANIMATION_RATE);
	}
	public static long DOWN_REAR_ROTATION_DURATION() {
		return (long) (DOWN_REAR_ROTATION_DURATION * ANIMATION_RATE);
	}
	/**
	 * Only the returned value is clamped, so a stored 1.3 reads as 1 here while getValue still
	 * reports "1.3".
	 */
	public static float ROTATE_BEZIER() {
		float value = ROTATE_BEZIER > 1 ? 1 :
			ROTATE_BEZIER < 0 ? 0 : ROTATE_BEZIER;
		return value;
	}
	/**
	 * With ANIMATION_RATE 0.5 the stored 33 becomes 16.5 and is truncated to 16.
	 */
	public static long ROTATE_OFFSET() {
		return (long) (ROTATE_OFFSET * ANIMATION_RATE);
	}
	public static float SLIDE_BEZIER1() {
		float value = SLIDE_BEZIER1 > 1 ? 1 :
			SLIDE_BEZIER1 < 0 ? 0 : SLIDE_BEZIER1;
		return value;
	}
	public static float SLIDE_BEZIER2() {
		float value = SLIDE_BEZIER2 > 1 ? 1 :
			SLIDE_BEZIER2 < 0 ? 0 : SLIDE_BEZIER2;
		return value;
	}
	public static float SLIDE_BEZIER3() {
		float value = SLIDE_BEZIER3 > 1 ? 1 :
			SLIDE_BEZIER3 < 0 ? 0 : SLIDE_BEZIER3;
		return value;
	}
	public static float SLIDE_BEZIER4() {
		float value = SLIDE_BEZIER4 > 1 ? 1 :
			SLIDE_BEZIER4 < 0 ? 0 : SLIDE_BEZIER4;
		return value;
	}
	public static long SLIDE_DELAY() {
		return (long) (SLIDE_DELAY * ANIMATION_RATE);
	}
	public static long SLIDE_DURATION() {
		return (long) (SLIDE_DURATION * ANIMATION_RATE);
	}
	public static long UP_FRONT_OPACITY_DELAY() {
		return (long) (UP_FRONT_OPACITY_DELAY * ANIMATION_RATE);
	}
	public static long UP_FRONT_OPACITY_DURATION() {
		return (long) (UP_FRONT_OPACITY_DURATION * ANIMATION_RATE);
	}
	public static long UP_FRONT_ROTATION_DURATION() {
		return (long) (UP_FRONT_ROTATION_DURATION * ANIMATION_RATE);
	}
	public static long UP_REAR_OPACITY_DELAY() {
		return (long) (UP_REAR_OPACITY_DELAY * ANIMATION_RATE);
	}
	public static long UP_REAR_OPACITY_DURATION() {
		return (long) (UP_REAR_OPACITY_DURATION * ANIMATION_RATE);
	}
	public static long UP_REAR_ROTATION_DURATION() {
		return (long) (UP_REAR_ROTATION_DURATION * ANIMATION_RATE);
	}

	/**
	 * Order and spelling must match the branches in getValue and setValue. The four slide curve
	 * values share one key, SLIDE_BEZIER, so there are 20 keys for 23 fields.
	 */
	public static String[] getPrefKeys() {
		return new String[] {
				"ANIMATION_RATE",
				"LAYOUT_TYPE",
				"CITY_NAME",
				"ROTATE_OFFSET",
				"ROTATE_BEZIER",
				"SLIDE_DURATION",
				"SLIDE_DELAY",
				"SLIDE_BEZIER",
				"UP_FRONT_ROTATION_DURATION",
				"UP_FRONT_OPACITY_DURATION",
				"UP_FRONT_OPACITY_DELAY",
				"UP_REAR_ROTATION_DURATION",
				"UP_REAR_OPACITY_DURATION",
				"UP_REAR_OPACITY_DELAY",
				"DOWN_FRONT_ROTATION_DURATION",
				"DOWN_FRONT_OPACITY_DURATION",
				"DOWN_FRONT_OPACITY_DELAY",
				"DOWN_REAR_ROTATION_DURATION",
				"DOWN_REAR_OPACITY_DURATION",
				"DOWN_REAR_OPACITY_DELAY"};
	}

	/**
	 * Returns the stored value as text, without the ANIMATION_RATE scaling or the clamping that
	 * the getters apply. An unknown or null key falls through every branch and gives null.
	 */
	public static String getValue(String key) {
		if ("ANIMATION_RATE".equals(key)) {
			return String.valueOf(ANIMATION_RATE);
		} else if ("LAYOUT_TYPE".equals(key)) {
			return String.valueOf(LAYOUT_TYPE);
		} else if ("CITY_NAME".equals(key)) {
			return String.valueOf(CITY_NAME);
		} else if ("ROTATE_OFFSET".equals(key)) {
			return String.valueOf(ROTATE_OFFSET);
		} else if ("ROTATE_BEZIER".equals(key)) {
			return String.valueOf(ROTATE_BEZIER);
		} else if ("SLIDE_DURATION".equals(key)) {
			return String.valueOf(SLIDE_DURATION);
		} else if ("SLIDE_DELAY".equals(key)) {
			return String.valueOf(SLIDE_DELAY);
		} else if ("SLIDE_BEZIER".equals(key)) {
			// Joined with commas in order 1 to 4, so the defaults give "0.8,0.0,0.2,1.0". setValue
			// splits this same format.
			return String.valueOf(SLIDE_BEZIER1) + "," +
					String.valueOf(SLIDE_BEZIER2) + "," +
					String.valueOf(SLIDE_BEZIER3) + "," +
					String.valueOf(SLIDE_BEZIER4);
		} else if ("UP_FRONT_ROTATION_DURATION".equals(key)) {
			return String.valueOf(UP_FRONT_ROTATION_DURATION);
		} else if ("UP_FRONT_OPACITY_DURATION".equals(key)) {
			return String.valueOf(UP_FRONT_OPACITY_DURATION);
		} else if ("UP_FRONT_OPACITY_DELAY".equals(key)) {
			return String.valueOf(UP_FRONT_OPACITY_DELAY);
		} else if ("UP_REAR_ROTATION_DURATION".equals(key)) {
			return String.valueOf(UP_REAR_ROTATION_DURATION);
		} else if ("UP_REAR_OPACITY_DURATION".equals(key)) {
			return String.valueOf(UP_REAR_OPACITY_DURATION);
		} else if ("UP_REAR_OPACITY_DELAY".equals(key)) {
			return String.valueOf(UP_REAR_OPACITY_DELAY);
		} else if ("DOWN_FRONT_ROTATION_DURATION".equals(key)) {
			return String.valueOf(DOWN_FRONT_ROTATION_DURATION);
		} else if ("DOWN_FRONT_OPACITY_DURATION".equals(key)) {
			return String.valueOf(DOWN_FRONT_OPACITY_DURATION);
		} else if ("DOWN_FRONT_OPACITY_DELAY".equals(key)) {
			return String.valueOf(DOWN_FRONT_OPACITY_DELAY);
		} else if ("DOWN_REAR_ROTATION_DURATION".equals(key)) {
			return String.valueOf(DOWN_REAR_ROTATION_DURATION);
		} else if ("DOWN_REAR_OPACITY_DURATION".equals(key)) {
			return String.valueOf(DOWN_REAR_OPACITY_DURATION);
		} else if ("DOWN_REAR_OPACITY_DELAY".equals(key)) {
			return String.valueOf(DOWN_REAR_OPACITY_DELAY);
		}
		return null;
	}

	/**
	 * Only keys present in prefs are applied, so absent keys keep their current values. Each
	 * present value is read with getString, and any parse error thrown by setValue stops the loop
	 * and leaves the remaining keys unapplied.
	 */
	public static void loadPref(SharedPreferences prefs) {
		String[] keys = getPrefKeys();
		for (String key : keys) {
			if (prefs.contains(key)) {
				if ("ENABLE_SLASH".equals(key)) {
					setValue(key, String.valueOf(prefs.getBoolean(key, false)));
				} else {
					setValue(key, prefs.getString(key, ""));
				}
			}
		}
	}

	/**
	 * Defaults here must stay equal to the field initializers above and to the fallbacks in the
	 * SLIDE_BEZIER branch of setValue.
	 */
	public static void reset() {
		ANIMATION_RATE = 1.f;
		LAYOUT_TYPE = 0;
		CITY_NAME = "New Taipei City";
		ROTATE_OFFSET = 33;
		ROTATE_BEZIER = 0.8f;
				
		SLIDE_DURATION = 660;
		SLIDE_DELAY = 297;
		SLIDE_BEZIER1 = 0.8f;
		SLIDE_BEZIER2 = 0.0f;
		SLIDE_BEZIER3 = 0.2f;
		SLIDE_BEZIER4 = 1.0f;
		
		
		UP_FRONT_ROTATION_DURATION = 1287;
		UP_FRONT_OPACITY_DURATION = 150;
		UP_FRONT_OPACITY_DELAY = 500;
		UP_REAR_ROTATION_DURATION = 1287;
		UP_REAR_OPACITY_DURATION = 150;
		UP_REAR_OPACITY_DELAY = 561;
		DOWN_FRONT_ROTATION_DURATION = 1800;
		DOWN_FRONT_OPACITY_DURATION = 200;
		DOWN_FRONT_OPACITY_DELAY = 500;
		DOWN_REAR_ROTATION_DURATION = 1287;
		DOWN_REAR_OPACITY_DURATION = 150;
		DOWN_REAR_OPACITY_DELAY = 561;
	}

	/**
	 * Each key matches at most one branch, and an unknown key changes nothing. Numeric keys use
	 * the standard parse methods, so text such as "" or "abc" throws NumberFormatException and
	 * leaves the field unchanged. CITY_NAME is stored as given, even if null.
	 */
	public static void setValue(String key, String value) {
		if ("ANIMATION_RATE".equals(key)) {
			ANIMATION_RATE = Float.parseFloat(value);
		}
		if ("LAYOUT_TYPE".equals(key)) {
			LAYOUT_TYPE = Integer.parseInt(value);
		}
		if ("CITY_NAME".equals(key)) {
			CITY_NAME = value;
		}
		if ("ROTATE_OFFSET".equals(key)) {
			ROTATE_OFFSET = Long.parseLong(value);
		}
		if ("ROTATE_BEZIER".equals(key)) {
			ROTATE_BEZIER = Float.parseFloat(value);
		}
		if ("SLIDE_DURATION".equals(key)) {
			SLIDE_DURATION = Long.parseLong(value);
		}
		if ("SLIDE_DELAY".equals(key)) {
			SLIDE_DELAY = Long.parseLong(value);
		}
		if ("SLIDE_BEZIER".equals(key)) {
			// The string is split on commas. If a part is missing or not a number, only that slot
			// falls back to its default: "0.5,0.1" sets 0.5 and 0.1, then the index errors for
			// parts 3 and 4 are caught and give 0.2 and 1.0.
			String values[] = value.split(",");
			try {
				SLIDE_BEZIER1 = Float.parseFloat(values[0]);
			} catch (Exception e) {
				// Same value as the initializer and reset, so a bad first part restores the
				// default curve point instead of keeping the previous one.
				SLIDE_BEZIER1 = 0.8f;
			}
			try {
				SLIDE_BEZIER2 = Float.parseFloat(values[1]);
			} catch (Exception e) {
				SLIDE_BEZIER2 = 0.0f;
			}
			try {
				SLIDE_BEZIER3 = Float.parseFloat(values[2]);
			} catch (Exception e) {
				SLIDE_BEZIER3 = 0.2f;
			}
			try {
				SLIDE_BEZIER4 = Float.parseFloat(values[3]);
			} catch (Exception e) {
				SLIDE_BEZIER4 = 1.0f;
			}
		}
		if ("UP_FRONT_ROTATION_DURATION".equals(key)) {
			UP_FRONT_ROTATION_DURATION = Long.parseLong(value);
		}
		if ("UP_FRONT_OPACITY_DURATION".equals(key)) {
			UP_FRONT_OPACITY_DURATION = Long.parseLong(value);
		}
		if ("UP_FRONT_OPACITY_DELAY".equals(key)) {
			UP_FRONT_OPACITY_DELAY = Long.parseLong(value);
		}
		if ("UP_REAR_ROTATION_DURATION".equals(key)) {
			UP_REAR_ROTATION_DURATION = Long.parseLong(value);
		}
		if ("UP_REAR_OPACITY_DURATION".equals(key)) {
			UP_REAR_OPACITY_DURATION = Long.parseLong(value);
		}
		if ("UP_REAR_OPACITY_DELAY".equals(key)) {
			UP_REAR_OPACITY_DELAY = Long.parseLong(value);
		}
		if ("DOWN_FRONT_ROTATION_DURATION".equals(key)) {
			DOWN_FRONT_ROTATION_DURATION = Long.parseLong(value);
		}
		if ("DOWN_FRONT_OPACITY_DURATION".equals(key)) {
			DOWN_FRONT_OPACITY_DURATION = Long.parseLong(value);
		}
		if ("DOWN_FRONT_OPACITY_DELAY".equals(key)) {
			DOWN_FRONT_OPACITY_DELAY = Long.parseLong(value);
		}
		if ("DOWN_REAR_ROTATION_DURATION".equals(key)) {
			DOWN_REAR_ROTATION_DURATION = Long.parseLong(value);
		}
		if ("DOWN_REAR_OPACITY_DURATION".equals(key)) {
			DOWN_REAR_OPACITY_DURATION = Long.parseLong(value);
		}
		if ("DOWN_REAR_OPACITY_DELAY".equals(key)) {
			DOWN_REAR_OPACITY_DELAY = Long.parseLong(value);
		}
	}
}
