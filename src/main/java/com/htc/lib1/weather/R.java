package com.htc.lib1.weather;

public final class R {
    public static final class array {
        public static final int htc_weather_conditions = 2131492865;
    }

    public static final class drawable {
        public static final int weather_vectorgraphic_dark_xl_01 = 2130968981;
        public static final int weather_vectorgraphic_dark_xl_02 = 2130968982;
        public static final int weather_vectorgraphic_dark_xl_03 = 2130968983;
        public static final int weather_vectorgraphic_dark_xl_04 = 2130968984;
        public static final int weather_vectorgraphic_dark_xl_05 = 2130968985;
        public static final int weather_vectorgraphic_dark_xl_06 = 2130968986;
        public static final int weather_vectorgraphic_dark_xl_07 = 2130968987;
        public static final int weather_vectorgraphic_dark_xl_08 = 2130968988;
        public static final int weather_vectorgraphic_dark_xl_11 = 2130968989;
        public static final int weather_vectorgraphic_dark_xl_12 = 2130968990;
        public static final int weather_vectorgraphic_dark_xl_13 = 2130968991;
        public static final int weather_vectorgraphic_dark_xl_14 = 2130968992;
        public static final int weather_vectorgraphic_dark_xl_15 = 2130968993;
        public static final int weather_vectorgraphic_dark_xl_16 = 2130968994;
        public static final int weather_vectorgraphic_dark_xl_17 = 2130968995;
        public static final int weather_vectorgraphic_dark_xl_18 = 2130968996;
        public static final int weather_vectorgraphic_dark_xl_19 = 2130968997;
        public static final int weather_vectorgraphic_dark_xl_20 = 2130968998;
        public static final int weather_vectorgraphic_dark_xl_21 = 2130968999;
        public static final int weather_vectorgraphic_dark_xl_22 = 2130969000;
        public static final int weather_vectorgraphic_dark_xl_23 = 2130969001;
        public static final int weather_vectorgraphic_dark_xl_24 = 2130969002;
        public static final int weather_vectorgraphic_dark_xl_25 = 2130969003;
        public static final int weather_vectorgraphic_dark_xl_26 = 2130969004;
        public static final int weather_vectorgraphic_dark_xl_29 = 2130969005;
        public static final int weather_vectorgraphic_dark_xl_30 = 2130969006;
        public static final int weather_vectorgraphic_dark_xl_31 = 2130969007;
        public static final int weather_vectorgraphic_dark_xl_32 = 2130969008;
        public static final int weather_vectorgraphic_dark_xl_33 = 2130969009;
        public static final int weather_vectorgraphic_dark_xl_34 = 2130969010;
        public static final int weather_vectorgraphic_dark_xl_35 = 2130969011;
        public static final int weather_vectorgraphic_dark_xl_36 = 2130969012;
        public static final int weather_vectorgraphic_dark_xl_37 = 2130969013;
        public static final int weather_vectorgraphic_dark_xl_38 = 2130969014;
        public static final int weather_vectorgraphic_dark_xl_39 = 2130969015;
        public static final int weather_vectorgraphic_dark_xl_40 = 2130969016;
        public static final int weather_vectorgraphic_dark_xl_41 = 2130969017;
        public static final int weather_vectorgraphic_dark_xl_42 = 2130969018;
        public static final int weather_vectorgraphic_dark_xl_43 = 2130969019;
        public static final int weather_vectorgraphic_dark_xl_44 = 2130969020;
        public static final int weather_vectorgraphic_dark_xl_51 = 2130969021;
        public static final int weather_vectorgraphic_dark_xl_52 = 2130969022;
        public static final int weather_vectorgraphic_dark_xl_53 = 2130969023;
        public static final int weather_vectorgraphic_dark_xl_54 = 2130969024;
        public static final int weather_vectorgraphic_light_xl_01 = 2130969025;
        public static final int weather_vectorgraphic_light_xl_02 = 2130969026;
        public static final int weather_vectorgraphic_light_xl_03 = 2130969027;
        public static final int weather_vectorgraphic_light_xl_04 = 2130969028;
        public static final int weather_vectorgraphic_light_xl_05 = 2130969029;
        public static final int weather_vectorgraphic_light_xl_06 = 2130969030;
        public static final int weather_vectorgraphic_light_xl_07 = 2130969031;
        public static final int weather_vectorgraphic_light_xl_08 = 2130969032;
        public static final int weather_vectorgraphic_light_xl_11 = 2130969033;
        public static final int weather_vectorgraphic_light_xl_12 = 2130969034;
        public static final int weather_vectorgraphic_light_xl_13 = 2130969035;
        public static final int weather_vectorgraphic_light_xl_14 = 2130969036;
        public static final int weather_vectorgraphic_light_xl_15 = 2130969037;
        public static final int weather_vectorgraphic_light_xl_16 = 2130969038;
        public static final int weather_vectorgraphic_light_xl_17 = 2130969039;
        public static final int weather_vectorgraphic_light_xl_18 = 2130969040;
        public static final int weather_vectorgraphic_light_xl_19 = 2130969041;
        public static final int weather_vectorgraphic_light_xl_20 = 2130969042;
        public static final int weather_vectorgraphic_light_xl_21 = 2130969043;
        public static final int weather_vectorgraphic_light_xl_22 = 2130969044;
        public static final int weather_vectorgraphic_light_xl_23 = 2130969045;
        public static final int weather_vectorgraphic_light_xl_24 = 2130969046;
        public static final int weather_vectorgraphic_light_xl_25 = 2130969047;
        public static final int weather_vectorgraphic_light_xl_26 = 2130969048;
        public static final int weather_vectorgraphic_light_xl_29 = 2130969049;
        public static final int weather_vectorgraphic_light_xl_30 = 2130969050;
        public static final int weather_vectorgraphic_light_xl_31 = 2130969051;
        public static final int weather_vectorgraphic_light_xl_32 = 2130969052;
        public static final int weather_vectorgraphic_light_xl_33 = 2130969053;
        public static final int weather_vectorgraphic_light_xl_34 = 2130969054;
        public static final int weather_vectorgraphic_light_xl_35 = 2130969055;
        public static final int weather_vectorgraphic_light_xl_36 = 2130969056;
        public static final int weather_vectorgraphic_light_xl_37 = 2130969057;
        public static final int weather_vectorgraphic_light_xl_38 = 2130969058;
        public static final int weather_vectorgraphic_light_xl_39 = 2130969059;
        public static final int weather_vectorgraphic_light_xl_40 = 2130969060;
        public static final int weather_vectorgraphic_light_xl_41 = 2130969061;
        public static final int weather_vectorgraphic_light_xl_42 = 2130969062;
        public static final int weather_vectorgraphic_light_xl_43 = 2130969063;
        public static final int weather_vectorgraphic_light_xl_44 = 2130969064;
        public static final int weather_vectorgraphic_light_xl_51 = 2130969065;
        public static final int weather_vectorgraphic_light_xl_52 = 2130969066;
        public static final int weather_vectorgraphic_light_xl_53 = 2130969067;
        public static final int weather_vectorgraphic_light_xl_54 = 2130969068;
    }

    public static final class raw {
        public static final int sound_clouds = 2131296260;
        public static final int sound_cold = 2131296261;
        public static final int sound_fog = 2131296262;
        public static final int sound_hot = 2131296263;
        public static final int sound_showers = 2131296264;
        public static final int sound_snow = 2131296265;
        public static final int sound_sunny = 2131296266;
        public static final int sound_thunder = 2131296267;
        public static final int sound_windy = 2131296268;
    }

    public static final class string {
        public static final int htc_private_app_weather = 2131428011;
    }
}
