/*
 * Holds one compile-time constant identifier, inlined into any referencing code.
 */
package com.htc.lib1.weather;

public final class R$string {
	public static final int htc_private_app_weather = 2131428011;
	public R$string() {}
}
