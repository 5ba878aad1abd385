/*
 * Holds one integer constant per named piece of display text, so other code refers to a string by
 * a fixed number instead of by literal text. The class has no methods and no instance state.
 * Callers only read these static fields, so no call order or set-up is needed. The values run from
 * 2131558400 to 2131558494, and no two names here share a value.
 */
package com.htc.lib1.masthead;

/**
 * The class is final and declares only static fields, so there is never a reason to subclass it or
 * make an instance. The fields are listed by name in alphabetical order, not by value; a new entry
 * can go anywhere without changing the others.
 */
public final class R$string
{

    /**
     * Each field is a static final int initialised from a literal, which makes it a compile-time
     * constant. Java copies such values into every class that reads them, so a changed value here
     * reaches callers only after they are recompiled too. Because they are constants, these fields
     * may also serve as case labels in a switch.
     */
    public static final int accessibility_tap_action = 2131558474;
    public static final int add_comments = 2131558469;
    /**
     * The plain am and pm entries (2131558447 and 2131558448) are separate ids from masthead_st_am
     * and masthead_st_pm. Code that asks for one pair does not get the other's text.
     */
    public static final int am = 2131558447;
    public static final int app_name_htccalendarframwork = 2131558477;
    public static final int button_hide_caption = 2131558471;
    public static final int button_hide_description = 2131558473;
    public static final int button_show_caption = 2131558470;
    public static final int button_show_description = 2131558472;
    public static final int carousel_title = 2131558450;
    public static final int comma = 2131558492;
    public static final int common_string_hint_search_people = 2131558401;
    public static final int common_string_open_contact = 2131558411;
    public static final int common_string_save_to_existing_contact = 2131558403;
    public static final int common_string_save_to_people = 2131558404;
    public static final int common_string_share_title = 2131558402;
    public static final int dash = 2131558493;
    public static final int done = 2131558446;
    public static final int every_weekday = 2131558478;
    public static final int htc_private_app = 2131558491;
    public static final int htc_private_app_weather = 2131558484;
    public static final int label_day = 2131558407;
    public static final int label_hour = 2131558408;
    public static final int label_minute = 2131558409;
    public static final int label_month = 2131558406;
    public static final int label_second = 2131558410;
    public static final int label_year = 2131558405;
    public static final int ls_add_to_bookmark = 2131558441;
    public static final int ls_doubletap_drag = 2131558434;
    public static final int ls_edit_number_before_calling = 2131558439;
    public static final int ls_open_in_map = 2131558440;
    public static final int ls_tablet_storage_error = 2131558431;
    /**
     * Names with the masthead_st_ prefix sit together near the top of the value range, 2131558485
     * to 2131558490.
     */
    public static final int masthead_st_am = 2131558489;
    public static final int masthead_st_auto_sync_off = 2131558486;
    public static final int masthead_st_current_location = 2131558487;
    public static final int masthead_st_location_service_off = 2131558485;
    public static final int masthead_st_pm = 2131558490;
    public static final int masthead_st_weather_unavailable = 2131558488;
    public static final int menu_crop = 2131558463;
    public static final int menu_delete = 2131558462;
    public static final int menu_properties = 2131558464;
    public static final int menu_protect_info = 2131558460;
    public static final int menu_save_to_my_favorite = 2131558459;
    public static final int menu_send_photo_link_by_email = 2131558467;
    public static final int menu_set_as = 2131558458;
    public static final int menu_settings = 2131558466;
    public static final int menu_share = 2131558457;
    public static final int menu_show_on_map = 2131558465;
    public static final int menu_slideshow = 2131558456;
    public static final int menu_view_full = 2131558454;
    public static final int menu_view_video = 2131558455;
    /**
     * The name is spelled meun_rotate, not menu_rotate. Any reference must use this exact
     * spelling, or it will not compile.
     */
    public static final int meun_rotate = 2131558461;
    public static final int monthly = 2131558481;
    public static final int monthly_on_day_count = 2131558479;
    public static final int nn_unknown_error = 2131558426;
    public static final int no = 2131558453;
    public static final int pm = 2131558448;
    public static final int quickselection_share = 2131558449;
    public static final int refresh = 2131558468;
    public static final int reminderview_common_unlock_hint_icon = 2131558475;
    public static final int reminderview_common_unlock_hint_up = 2131558476;
    public static final int st_action_bar_pull_down = 2131558432;
    public static final int st_action_bar_updating = 2131558433;
    public static final int st_draggable_item = 2131558435;
    public static final int st_loading = 2131558418;
    public static final int st_more = 2131558425;
    public static final int st_pull_down_refresh = 2131558438;
    public static final int switch_off = 2131558445;
    public static final int switch_on = 2131558444;
    public static final int tab_remove_dialog_message = 2131558412;
    /**
     * temp_degree has the highest value in the class, 2131558494.
     */
    public static final int temp_degree = 2131558494;
    public static final int tm_daily = 2131558482;
    public static final int unremovable_warning_text = 2131558451;
    public static final int va_back = 2131558416;
    public static final int va_call = 2131558417;
    public static final int va_cancel = 2131558413;
    public static final int va_clear = 2131558421;
    public static final int va_close = 2131558419;
    public static final int va_copy = 2131558442;
    public static final int va_download = 2131558424;
    public static final int va_downloading = 2131558427;
    public static final int va_finish = 2131558428;
    public static final int va_hide = 2131558430;
    public static final int va_move_above = 2131558436;
    public static final int va_move_below = 2131558437;
    public static final int va_next = 2131558415;
    public static final int va_ok = 2131558414;
    public static final int va_open = 2131558420;
    public static final int va_reset = 2131558429;
    public static final int va_send_mail = 2131558422;
    public static final int va_send_message = 2131558423;
    public static final int va_show_all = 2131558443;
    public static final int yearly_plain = 2131558480;
    public static final int yes = 2131558452;
    /**
     * zero_dummy_string has the lowest value in the class, 2131558400. Every other entry counts
     * upward from it.
     */
    public static final int zero_dummy_string = 2131558400;
}
