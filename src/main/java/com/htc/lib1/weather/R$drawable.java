/*
 * Gives each weather vector graphic, in a dark set and a light set, a fixed integer identifier.
 * The 88 set-specific fields are blank finals filled in the static block below. Because of that,
 * Java treats reads of them as ordinary static field reads resolved when this class initializes,
 * not as constants copied into callers at compile time. Only zero_dummy_asset is a true
 * compile-time constant. The two sets declare the same 44 suffixes in the same order, so each dark
 * field has a light counterpart with the same number.
 */
package com.htc.lib1.weather;

public final class R$drawable {
	/**
	 * Initialized at its declaration, so this is a constant variable. javac copies 2130969024 into
	 * every class that reads it, and changing it means recompiling those classes. Its value is one
	 * past the last light identifier, 2130969023.
	 */
	public static final int zero_dummy_asset = 2130969024;

	/**
	 * Dark set: 44 fields whose suffixes skip 09, 10, 27, 28 and 45 through 50. A lookup by suffix
	 * finds no field for those numbers.
	 */
	public static final int weather_vectorgraphic_dark_xl_01;
	public static final int weather_vectorgraphic_dark_xl_02;
	public static final int weather_vectorgraphic_dark_xl_03;
	public static final int weather_vectorgraphic_dark_xl_04;
	public static final int weather_vectorgraphic_dark_xl_05;
	public static final int weather_vectorgraphic_dark_xl_06;
	public static final int weather_vectorgraphic_dark_xl_07;
	public static final int weather_vectorgraphic_dark_xl_08;
	public static final int weather_vectorgraphic_dark_xl_11;
	public static final int weather_vectorgraphic_dark_xl_12;
	public static final int weather_vectorgraphic_dark_xl_13;
	public static final int weather_vectorgraphic_dark_xl_14;
	public static final int weather_vectorgraphic_dark_xl_15;
	public static final int weather_vectorgraphic_dark_xl_16;
	public static final int weather_vectorgraphic_dark_xl_17;
	public static final int weather_vectorgraphic_dark_xl_18;
	public static final int weather_vectorgraphic_dark_xl_19;
	public static final int weather_vectorgraphic_dark_xl_20;
	public static final int weather_vectorgraphic_dark_xl_21;
	public static final int weather_vectorgraphic_dark_xl_22;
	public static final int weather_vectorgraphic_dark_xl_23;
	public static final int weather_vectorgraphic_dark_xl_24;
	public static final int weather_vectorgraphic_dark_xl_25;
	public static final int weather_vectorgraphic_dark_xl_26;
	/**
	 * The suffix jumps from 26 to 29 here; no 27 or 28 field is declared.
	 */
	public static final int weather_vectorgraphic_dark_xl_29;
	public static final int weather_vectorgraphic_dark_xl_30;
	public static final int weather_vectorgraphic_dark_xl_31;
	public static final int weather_vectorgraphic_dark_xl_32;
	public static final int weather_vectorgraphic_dark_xl_33;
	public static final int weather_vectorgraphic_dark_xl_34;
	public static final int weather_vectorgraphic_dark_xl_35;
	public static final int weather_vectorgraphic_dark_xl_36;
	public static final int weather_vectorgraphic_dark_xl_37;
	public static final int weather_vectorgraphic_dark_xl_38;
	public static final int weather_vectorgraphic_dark_xl_39;
	public static final int weather_vectorgraphic_dark_xl_40;
	public static final int weather_vectorgraphic_dark_xl_41;
	public static final int weather_vectorgraphic_dark_xl_42;
	public static final int weather_vectorgraphic_dark_xl_43;
	public static final int weather_vectorgraphic_dark_xl_44;
	/**
	 * The suffix jumps from 44 to 51; 45 through 50 have no field.
	 */
	public static final int weather_vectorgraphic_dark_xl_51;
	public static final int weather_vectorgraphic_dark_xl_52;
	public static final int weather_vectorgraphic_dark_xl_53;
	public static final int weather_vectorgraphic_dark_xl_54;

	/**
	 * The light set mirrors the dark set exactly: same 44 suffixes, same gaps, declared in the
	 * same order.
	 */
	public static final int weather_vectorgraphic_light_xl_01;
	public static final int weather_vectorgraphic_light_xl_02;
	public static final int weather_vectorgraphic_light_xl_03;
	public static final int weather_vectorgraphic_light_xl_04;
	public static final int weather_vectorgraphic_light_xl_05;
	public static final int weather_vectorgraphic_light_xl_06;
	public static final int weather_vectorgraphic_light_xl_07;
	public static final int weather_vectorgraphic_light_xl_08;
	public static final int weather_vectorgraphic_light_xl_11;
	public static final int weather_vectorgraphic_light_xl_12;
	public static final int weather_vectorgraphic_light_xl_13;
	public static final int weather_vectorgraphic_light_xl_14;
	public static final int weather_vectorgraphic_light_xl_15;
	public static final int weather_vectorgraphic_light_xl_16;
	public static final int weather_vectorgraphic_light_xl_17;
	public static final int weather_vectorgraphic_light_xl_18;
	public static final int weather_vectorgraphic_light_xl_19;
	public static final int weather_vectorgraphic_light_xl_20;
	public static final int weather_vectorgraphic_light_xl_21;
	public static final int weather_vectorgraphic_light_xl_22;
	public static final int weather_vectorgraphic_light_xl_23;
	public static final int weather_vectorgraphic_light_xl_24;
	public static final int weather_vectorgraphic_light_xl_25;
	public static final int weather_vectorgraphic_light_xl_26;
	public static final int weather_vectorgraphic_light_xl_29;
	public static final int weather_vectorgraphic_light_xl_30;
	public static final int weather_vectorgraphic_light_xl_31;
	public static final int weather_vectorgraphic_light_xl_32;
	public static final int weather_vectorgraphic_light_xl_33;
	public static final int weather_vectorgraphic_light_xl_34;
	public static final int weather_vectorgraphic_light_xl_35;
	public static final int weather_vectorgraphic_light_xl_36;
	public static final int weather_vectorgraphic_light_xl_37;
	public static final int weather_vectorgraphic_light_xl_38;
	public static final int weather_vectorgraphic_light_xl_39;
	public static final int weather_vectorgraphic_light_xl_40;
	public static final int weather_vectorgraphic_light_xl_41;
	public static final int weather_vectorgraphic_light_xl_42;
	public static final int weather_vectorgraphic_light_xl_43;
	public static final int weather_vectorgraphic_light_xl_44;
	public static final int weather_vectorgraphic_light_xl_51;
	public static final int weather_vectorgraphic_light_xl_52;
	public static final int weather_vectorgraphic_light_xl_53;
	public static final int weather_vectorgraphic_light_xl_54;

	static {
		// Assigning values here, rather than at declaration, keeps these fields non-constant, so
		// they cannot serve as switch case labels and callers read them from this class at run
		// time. Dark ids are consecutive in declaration order, 2130968936 through 2130968979. The
		// id is therefore not the suffix plus a fixed offset: _08 is 2130968943 but _11 is
		// 2130968944, only one higher, because skipped suffixes take no value.
		weather_vectorgraphic_dark_xl_01 = 2130968936;
		weather_vectorgraphic_dark_xl_02 = 2130968937;
		weather_vectorgraphic_dark_xl_03 = 2130968938;
		weather_vectorgraphic_dark_xl_04 = 2130968939;
		weather_vectorgraphic_dark_xl_05 = 2130968940;
		weather_vectorgraphic_dark_xl_06 = 2130968941;
		weather_vectorgraphic_dark_xl_07 = 2130968942;
		weather_vectorgraphic_dark_xl_08 = 2130968943;
		weather_vectorgraphic_dark_xl_11 = 2130968944;
		weather_vectorgraphic_dark_xl_12 = 2130968945;
		weather_vectorgraphic_dark_xl_13 = 2130968946;
		weather_vectorgraphic_dark_xl_14 = 2130968947;
		weather_vectorgraphic_dark_xl_15 = 2130968948;
		weather_vectorgraphic_dark_xl_16 = 2130968949;
		weather_vectorgraphic_dark_xl_17 = 2130968950;
		weather_vectorgraphic_dark_xl_18 = 2130968951;
		weather_vectorgraphic_dark_xl_19 = 2130968952;
		weather_vectorgraphic_dark_xl_20 = 2130968953;
		weather_vectorgraphic_dark_xl_21 = 2130968954;
		weather_vectorgraphic_dark_xl_22 = 2130968955;
		weather_vectorgraphic_dark_xl_23 = 2130968956;
		weather_vectorgraphic_dark_xl_24 = 2130968957;
		weather_vectorgraphic_dark_xl_25 = 2130968958;
		weather_vectorgraphic_dark_xl_26 = 2130968959;
		// Across the 26-to-29 gap the ids still step by one: _26 is 2130968959 and _29 is
		// 2130968960.
		weather_vectorgraphic_dark_xl_29 = 2130968960;
		weather_vectorgraphic_dark_xl_30 = 2130968961;
		weather_vectorgraphic_dark_xl_31 = 2130968962;
		weather_vectorgraphic_dark_xl_32 = 2130968963;
		weather_vectorgraphic_dark_xl_33 = 2130968964;
		weather_vectorgraphic_dark_xl_34 = 2130968965;
		weather_vectorgraphic_dark_xl_35 = 2130968966;
		weather_vectorgraphic_dark_xl_36 = 2130968967;
		weather_vectorgraphic_dark_xl_37 = 2130968968;
		weather_vectorgraphic_dark_xl_38 = 2130968969;
		weather_vectorgraphic_dark_xl_39 = 2130968970;
		weather_vectorgraphic_dark_xl_40 = 2130968971;
		weather_vectorgraphic_dark_xl_41 = 2130968972;
		weather_vectorgraphic_dark_xl_42 = 2130968973;
		weather_vectorgraphic_dark_xl_43 = 2130968974;
		weather_vectorgraphic_dark_xl_44 = 2130968975;
		// The same holds across the 44-to-51 gap: _44 is 2130968975 and _51 is 2130968976.
		weather_vectorgraphic_dark_xl_51 = 2130968976;
		weather_vectorgraphic_dark_xl_52 = 2130968977;
		weather_vectorgraphic_dark_xl_53 = 2130968978;
		weather_vectorgraphic_dark_xl_54 = 2130968979;

		// Light ids continue straight on from the dark ones, starting at 2130968980, one past dark
		// _54. For any shared suffix the light id equals the dark id plus 44. For example, _01
		// gives 2130968936 + 44 = 2130968980 and _11 gives 2130968944 + 44 = 2130968988. This
		// holds only while both sets keep the same length and order.
		weather_vectorgraphic_light_xl_01 = 2130968980;
		weather_vectorgraphic_light_xl_02 = 2130968981;
		weather_vectorgraphic_light_xl_03 = 2130968982;
		weather_vectorgraphic_light_xl_04 = 2130968983;
		weather_vectorgraphic_light_xl_05 = 2130968984;
		weather_vectorgraphic_light_xl_06 = 2130968985;
		weather_vectorgraphic_light_xl_07 = 2130968986;
		weather_vectorgraphic_light_xl_08 = 2130968987;
		weather_vectorgraphic_light_xl_11 = 2130968988;
		weather_vectorgraphic_light_xl_12 = 2130968989;
		weather_vectorgraphic_light_xl_13 = 2130968990;
		weather_vectorgraphic_light_xl_14 = 2130968991;
		weather_vectorgraphic_light_xl_15 = 2130968992;
		weather_vectorgraphic_light_xl_16 = 2130968993;
		weather_vectorgraphic_light_xl_17 = 2130968994;
		weather_vectorgraphic_light_xl_18 = 2130968995;
		weather_vectorgraphic_light_xl_19 = 2130968996;
		weather_vectorgraphic_light_xl_20 = 2130968997;
		weather_vectorgraphic_light_xl_21 = 2130968998;
		weather_vectorgraphic_light_xl_22 = 2130968999;
		weather_vectorgraphic_light_xl_23 = 2130969000;
		weather_vectorgraphic_light_xl_24 = 2130969001;
		weather_vectorgraphic_light_xl_25 = 2130969002;
		weather_vectorgraphic_light_xl_26 = 2130969003;
		// Light _26 at 2130969003 and _29 at 2130969004 again differ by one across the gap.
		weather_vectorgraphic_light_xl_29 = 2130969004;
		weather_vectorgraphic_light_xl_30 = 2130969005;
		weather_vectorgraphic_light_xl_31 = 2130969006;
		weather_vectorgraphic_light_xl_32 = 2130969007;
		weather_vectorgraphic_light_xl_33 = 2130969008;
		weather_vectorgraphic_light_xl_34 = 2130969009;
		weather_vectorgraphic_light_xl_35 = 2130969010;
		weather_vectorgraphic_light_xl_36 = 2130969011;
		weather_vectorgraphic_light_xl_37 = 2130969012;
		weather_vectorgraphic_light_xl_38 = 2130969013;
		weather_vectorgraphic_light_xl_39 = 2130969014;
		weather_vectorgraphic_light_xl_40 = 2130969015;
		weather_vectorgraphic_light_xl_41 = 2130969016;
		weather_vectorgraphic_light_xl_42 = 2130969017;
		weather_vectorgraphic_light_xl_43 = 2130969018;
		weather_vectorgraphic_light_xl_44 = 2130969019;
		weather_vectorgraphic_light_xl_51 = 2130969020;
		weather_vectorgraphic_light_xl_52 = 2130969021;
		weather_vectorgraphic_light_xl_53 = 2130969022;
		// Last assigned id, 2130969023; zero_dummy_asset at 2130969024 follows it directly.
		weather_vectorgraphic_light_xl_54 = 2130969023;
	}

	/**
	 * The constructor takes no arguments, and instances carry no state because every field is
	 * static.
	 */
	public R$drawable() {}
}
