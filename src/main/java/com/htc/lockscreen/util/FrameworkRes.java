/*
 * Loads, once per process, the resource ids of framework strings, plurals, ids, drawables, bools,
 * layouts, a dimen and a style. It finds them through a single system array named
 * "zzzhtc_phone_res_array" in the "android" package, not by their own names. getInstance builds
 * the only instance lazily on first use and keeps it. If the array is absent, the constructor
 * returns early and every public field stays 0. Callers should therefore treat 0 as "not
 * available" before passing an id to a resource lookup.
 */
package com.htc.lockscreen.util;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lockscreen.debug.MyLog;

public final class FrameworkRes {
    /**
     * Not read anywhere in the code shown here.
     */
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final String LOG_TAG = "FrameworkRes";

    /**
     * Lazily created in getInstance; there is no locking around its creation.
     */
    private static FrameworkRes mInstance = null;

    private FrameworkRes() {
        MyLog.d(LOG_TAG, "FrameworkRes constructor");

        // zzzhtc_phone_res_array
        Resources resFile = Resources.getSystem();
        // getIdentifier returns 0 when no resource has this name and type.
        int id = resFile
                .getIdentifier("zzzhtc_phone_res_array", "array", "android");
        if (0 == id) {
            MyLog.w(LOG_TAG, "zzzhtc_phone_res_array not ready");
            return;
        }
        // Each entry at a fixed position in this array holds a resource id; positions not listed
        // below are not read.
        TypedArray resArray = resFile.obtainTypedArray(id);

        // Indices into the framework array; unused entries are skipped
        string_lockscreen_emergency_call    = resArray.getResourceId(0, 0);
        string_PinMmi                       = resArray.getResourceId(1, 0);
        string_hour                         = resArray.getResourceId(2, 0);
        string_hours                        = resArray.getResourceId(3, 0);
        string_yesterday                    = resArray.getResourceId(5, 0);
        string_tomorrow                     = resArray.getResourceId(6, 0);
        string_today                        = resArray.getResourceId(7, 0);
        string_lockscreen_missing_sim_message_short = resArray.getResourceId(8, 0);
        string_global_actions               = resArray.getResourceId(9, 0);
        string_date_time_set                = resArray.getResourceId(10, 0);
        string_ime_action_done              = resArray.getResourceId(12, 0);
        string_low_internal_storage_view_text = resArray.getResourceId(13, 0);
        string_minute                       = resArray.getResourceId(14, 0);
        string_minutes                      = resArray.getResourceId(15, 0);
        string_second                       = resArray.getResourceId(16, 0);
        string_seconds                      = resArray.getResourceId(17, 0);
        plurals_num_days_ago                = resArray.getResourceId(19, 0);
        plurals_in_num_days                 = resArray.getResourceId(20, 0);
        id_alwaysUse                        = resArray.getResourceId(24, 0);
        id_clearDefaultHint                 = resArray.getResourceId(25, 0);
        id_alertTitle                       = resArray.getResourceId(28, 0);
        id_text                             = resArray.getResourceId(32, 0);
        id_time                             = resArray.getResourceId(33, 0);
        drawable_btn_star_big_on_selected   = resArray.getResourceId(39, 0);
        drawable_picture_emergency          = resArray.getResourceId(40, 0);
        drawable_ic_menu_moreoverflow       = resArray.getResourceId(42, 0);
        bool_config_built_in_sip_phone      = resArray.getResourceId(53, 0);
        bool_config_voice_capable           = resArray.getResourceId(54, 0);
        bool_config_sf_slowBlur             = resArray.getResourceId(55, 0);
        layout_always_use_checkbox          = resArray.getResourceId(59, 0);
        layout_transient_notification       = resArray.getResourceId(60, 0);
        layout_status_bar_latest_event_content = resArray.getResourceId(61, 0);
        dimen_toast_y_offset                = resArray.getResourceId(72, 0);
        style_Theme_IconMenu                = resArray.getResourceId(79, 0);
        // Returns the TypedArray to the system once every id has been copied into a field.
        resArray.recycle();

        MyLog.d(LOG_TAG, "FrameworkRes constructor done");
    }

    /**
     * The first call performs the whole lookup. If that lookup found no array, the instance keeps
     * its zero fields for the rest of the process and is never retried.
     */
    public static FrameworkRes getInstance() {
        if (null == mInstance) {
            mInstance = new FrameworkRes();
        }
        return mInstance;
    }

    /**
     * Each field holds an id of the kind named in its comment, or 0 when it could not be resolved.
     */
    public int string_lockscreen_emergency_call; //string
    public int string_PinMmi; //string
    public int string_hour; //string
    public int string_hours; //string
    public int string_yesterday; //string
    public int string_tomorrow; //string
    public int string_today; //string
    public int string_lockscreen_missing_sim_message_short; //string
    public int string_global_actions; //string
    public int string_date_time_set; //string
    public int string_ime_action_done; //string
    public int string_low_internal_storage_view_text; //string
    public int string_minute; //string
    public int string_minutes; //string
    public int string_second; //string
    public int string_seconds; //string
    public int plurals_num_days_ago; //plurals
    public int plurals_in_num_days; //plurals
    public int id_alwaysUse; //id
    public int id_clearDefaultHint; //id
    public int id_alertTitle; //id
    public int id_text; //id
    public int id_time; //id
    public int drawable_btn_star_big_on_selected; //drawable
    public int drawable_picture_emergency; //drawable
    public int drawable_ic_menu_moreoverflow; //drawable
    public int bool_config_built_in_sip_phone; //bool
    public int bool_config_voice_capable; //bool
    public int bool_config_sf_slowBlur; //bool
    public int layout_always_use_checkbox; //layout
    public int layout_transient_notification; //layout
    public int layout_status_bar_latest_event_content; //layout
    public int dimen_toast_y_offset; //dimen
    public int style_Theme_IconMenu; //style
}
