/*
 * Holds one integer identifier, htc_weather_conditions, set during class initialization.
 */
package com.htc.lib1.weather;

public final class R$array {
	public static final int htc_weather_conditions;

	static {
		htc_weather_conditions = 2131492865;
	}

	public R$array() {}
}
