/*
 * Maps nine sound names to integer identifiers assigned in a static initializer, so readers get
 * them at class load rather than as inlined constants.
 */
package com.htc.lib1.weather;

public final class R$raw {
	public static final int sound_clouds;
	public static final int sound_cold;
	public static final int sound_fog;
	public static final int sound_hot;
	public static final int sound_showers;
	public static final int sound_snow;
	public static final int sound_sunny;
	public static final int sound_thunder;
	public static final int sound_windy;

	static {
		// Values ascend by one in declaration order, from 2131296260 to 2131296268.
		sound_clouds = 2131296260;
		sound_cold = 2131296261;
		sound_fog = 2131296262;
		sound_hot = 2131296263;
		sound_showers = 2131296264;
		sound_snow = 2131296265;
		sound_sunny = 2131296266;
		sound_thunder = 2131296267;
		sound_windy = 2131296268;
	}

	public R$raw() {}
}
