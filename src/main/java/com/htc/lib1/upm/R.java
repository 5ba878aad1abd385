package com.htc.lib1.upm;

public final class R {
    public static final class attr {
        public static final int imageAspectRatioAdjust = 2130772149;
        public static final int imageAspectRatio = 2130772150;
        public static final int circleCrop = 2130772151;
    }
    public static final class color {
        public static final int common_signin_btn_text_dark = 2131755292;
        public static final int common_signin_btn_text_light = 2131755293;
        public static final int common_signin_btn_dark_text_default = 2131755172;
        public static final int common_signin_btn_default_background = 2131755176;
        public static final int common_signin_btn_dark_text_disabled = 2131755173;
        public static final int common_signin_btn_light_text_default = 2131755177;
        public static final int common_signin_btn_light_text_focused = 2131755179;
        public static final int common_signin_btn_light_text_pressed = 2131755180;
        public static final int common_signin_btn_dark_text_pressed = 2131755175;
        public static final int common_action_bar_splitter = 2131755171;
        public static final int common_signin_btn_light_text_disabled = 2131755178;
        public static final int common_signin_btn_dark_text_focused = 2131755174;
    }
    public static final class drawable {
        public static final int common_signin_btn_text_disabled_dark = 2130968746;
        public static final int common_signin_btn_text_disabled_light = 2130968749;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130968735;
        public static final int common_signin_btn_icon_focus_light = 2130968739;
        public static final int common_signin_btn_icon_dark = 2130968733;
        public static final int common_signin_btn_text_normal_dark = 2130968753;
        public static final int common_signin_btn_icon_disabled_light = 2130968737;
        public static final int ic_plusone_medium_off_client = 2130968825;
        public static final int common_ic_googleplayservices = 2130968705;
        public static final int common_signin_btn_text_pressed_light = 2130968756;
        public static final int common_full_open_on_phone = 2130968702;
        public static final int ic_plusone_standard_off_client = 2130968827;
        public static final int common_signin_btn_text_focus_light = 2130968751;
        public static final int ic_plusone_small_off_client = 2130968826;
        public static final int common_signin_btn_text_normal_light = 2130968754;
        public static final int common_signin_btn_icon_disabled_dark = 2130968734;
        public static final int common_signin_btn_icon_normal_light = 2130968742;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130968736;
        public static final int common_signin_btn_text_pressed_dark = 2130968755;
        public static final int common_signin_btn_text_disabled_focus_light = 2130968748;
        public static final int common_signin_btn_icon_normal_dark = 2130968741;
        public static final int common_signin_btn_icon_focus_dark = 2130968738;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130968747;
        public static final int common_signin_btn_text_light = 2130968752;
        public static final int common_signin_btn_text_focus_dark = 2130968750;
        public static final int common_signin_btn_icon_light = 2130968740;
        public static final int ic_plusone_tall_off_client = 2130968828;
        public static final int common_signin_btn_icon_pressed_dark = 2130968743;
        public static final int common_signin_btn_text_dark = 2130968745;
        public static final int common_signin_btn_icon_pressed_light = 2130968744;
    }
    public static final class id {
        public static final int adjust_width = 2130837621;
        public static final int none = 2130837546;
        public static final int adjust_height = 2130837620;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131624020;
    }
    public static final class raw {
        public static final int gtm_analytics = 2131296258;
    }
    public static final class string {
        public static final int common_signin_button_text = 2131427371;
        public static final int common_google_play_services_enable_button = 2131427348;
        public static final int common_google_play_services_install_title = 2131427355;
        public static final int common_google_play_services_invalid_account_text = 2131427356;
        public static final int common_google_play_services_invalid_account_title = 2131427357;
        public static final int common_google_play_services_needs_enabling_title = 2131427358;
        public static final int common_google_play_services_network_error_title = 2131427360;
        public static final int common_google_play_services_notification_ticker = 2131427363;
        public static final int common_google_play_services_unsupported_text = 2131427365;
        public static final int common_google_play_services_update_text = 2131427368;
        public static final int common_open_on_phone = 2131427370;
        public static final int common_android_wear_update_text = 2131427346;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131427351;
        public static final int common_google_play_services_network_error_text = 2131427359;
        public static final int common_google_play_services_notification_needs_update_title = 2131427362;
        public static final int common_signin_button_text_long = 2131427372;
        public static final int common_android_wear_update_title = 2131427347;
        public static final int common_google_play_services_enable_text = 2131427349;
        public static final int common_google_play_services_install_text_phone = 2131427353;
        public static final int common_google_play_services_unknown_issue = 2131427364;
        public static final int common_android_wear_notification_needs_update_text = 2131427345;
        public static final int common_google_play_services_enable_title = 2131427350;
        public static final int common_google_play_services_notification_needs_installation_title = 2131427361;
        public static final int common_google_play_services_unsupported_title = 2131427366;
        public static final int common_google_play_services_install_button = 2131427352;
        public static final int common_google_play_services_install_text_tablet = 2131427354;
        public static final int common_google_play_services_update_button = 2131427367;
        public static final int common_google_play_services_update_title = 2131427369;
    }
    public static final class styleable {
        public static final int LoadingImageView_circleCrop = 2;
        public static final int[] LoadingImageView = { 2130772149, 2130772150, 2130772151 };
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
