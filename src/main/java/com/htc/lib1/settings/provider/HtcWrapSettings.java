/*
 * Extends the parent settings classes with extra keys to back up, roaming-control calls reached by
 * reflection, and a stored quick-tip on/off state. Global, Secure and System each build
 * SETTINGS_TO_BACKUP when the class is initialised, by appending their own keys to the parent's
 * list through combineStringArrays. The roaming getters and setters in Secure pass their arguments
 * to a class and method named by strings, so both are resolved only at run time. The quick-tip
 * methods in System share two static fields: each public call reloads them from the
 * show_all_quick_tips system setting, changes them, and then writes them back. Because of this,
 * the setting rather than memory holds the state between calls.
 */
package com.htc.lib1.settings.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds only static members and nested classes, so callers never need an instance; the nested
 * classes reach the shared DEBUG flag, Log helper and combineStringArrays.
 */
public final class HtcWrapSettings {
  private static final String TAG = "HtcWrapSettings";
  /**
   * Read once when the class is initialised; turning on the debug flag later does not enable the
   * extra logging or stack dumps until the process restarts.
   */
  private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

  /**
   * Sends every message at debug level under TAG, so filtering the log by TAG shows all output
   * from this file.
   */
  private static void Log(String msg) {
    Log.d(TAG, msg);
  }

  /**
   * @hide
   */
  public static final String ACTION_UAK_KEY_HAPPEN = "ACTION_UAK_TRIGGLE";

  /**
   * @hide
   */
  public static final String EXTRA_UAK_KEY_EVENT_LONGPRESS = "EXTRA_UAK_KEY_EVENT_LONGPRESS";
  /**
   * @hide
   */
  public static final String EXTRA_UAK_KEY_TYPE = "EXTRA_UAK_KEY_TYPE";

  /** Video Resolution value
   *  @hide
   */
  public static final int DISPLAY_RESOLUTION_TYPE_START = -1;
  public static final int DISPLAY_RESOLUTION_TYPE_AUTO = 0;
  public static final int DISPLAY_RESOLUTION_TYPE_720P = 1;
  public static final int DISPLAY_RESOLUTION_TYPE_480P = 2;

  /**
   * Intent action for the resolution selection dialog.
   * @hide
   */
  public static final String ACTION_RESOLUTION_PICKER =
          "com.htc.content.intent.action.Resolution_dialog";

  /**
   * @hide
   */
  public static final String EXTRA_RESOLUTION_TYPE =
          "com.htc.content.intent.extra.Extra_DEF_TYPE";

  /**
   * Logs the process, thread and user ids, dumps the calling thread's stack, and then logs how
   * long the dump took. It checks DEBUG itself, so calling it when DEBUG is off does nothing.
   */
  private static void traceCallingStack() {
    if (DEBUG) {
      // Uses elapsedRealtime, a monotonic clock, so the timing logged at the end is not affected
      // by wall-clock changes.
      long usedTime = SystemClock.elapsedRealtime();
      Log(">> traceCallingStack()");
      Log("Process.myPid(): " + android.os.Process.myPid());
      Log("Process.myTid(): " + android.os.Process.myTid());
      Log("Process.myUid(): " + android.os.Process.myUid());
      Log("\n");
      Log("\n");

      // dump the calling thread's stack
      Thread.dumpStack();

      Log("\n");
      // Prints elapsed milliseconds since usedTime was taken, covering the id logging and the
      // stack dump.
      Log("<< traceCallingStack(): " + (SystemClock.elapsedRealtime() - usedTime) + "(ms)");
    }
  }

  /**
   * Adds keys to the parent's global settings without overriding anything else it inherits.
   */
  public static class Global extends HtcPublicSettings.Global {
    /**
     * The parent list comes first and the added key is appended after it; the array is built once
     * when Global is initialised.
     */
    public static final String[] SETTINGS_TO_BACKUP = combineStringArrays(
            Settings.Global.SETTINGS_TO_BACKUP, new String[] {
        "install_non_market_apps",
    });
  }

  /**
   * Adds a logged wrapper for location providers plus reflective roaming getters and setters to
   * the parent's secure settings.
   */
  public static class Secure extends HtcPublicSettings.Secure {
    /**
     * When DEBUG is on, dumps the caller's stack before delegating, so you can see which code
     * switched a location provider.
     */
    public static final void setLocationProviderEnabled(ContentResolver cr,
            String provider, boolean enabled) {
      if (DEBUG) {
        traceCallingStack();
      }
      // Delegates to the platform setting unchanged; any permission check or failure comes from
      // that call, not from this wrapper.
      android.provider.Settings.Secure.setLocationProviderEnabled(cr, provider, enabled);
    }

    /**
     * Parent keys come first, followed by the keys listed here; combineStringArrays keeps every
     * entry, including any repeated key.
     */
    public static final String[] SETTINGS_TO_BACKUP = combineStringArrays(
            Settings.Secure.SETTINGS_TO_BACKUP, new String[] {
        "tts_default_variant",

        // Wi-Fi
        "wifi_num_allowed_channels",
        "wifi_secure_networks_available_notification_on",

        "location_providers_allowed",

        // Roaming _ START
        "data_roaming_allowed",
        "data_roaming_blocked",
        "data_roaming_guard_allowed",
        "data_roaming_guard_blocked",
        "voice_roaming_allowed",
        "voice_roaming_blocked",
        "voice_roaming_guard_allowed",
        "voice_roaming_guard_blocked",
        "sms_roaming_guard_allowed",
        // Roaming _ END

        "htc_locate_allowed",
        "integrate_google_navigation",

        // HTC_PEN_START
        "pen_attr_for_each_app",
        "pen_enable_sketch",
        "pen_as_touch",
        "pen_upper_button_id",
        "pen_lower_button_id",
        // HTC_PEN_END

        "ui_night_mode",
        "htc_new_message_notification",

        "vzw_global_roaming_options",
        "enable_fastboot",

        "htc_music_bypass_enabled",

        // HTC: notification setting
        "htc_phone_notification_preview",
        "htc_message_notification_preview",
        "htc_lockscreen_productivity_voice_mail",
        "htc_lockscreen_productivity_mail",
        "htc_lockscreen_productivity_calendar_events",
        "incall_power_button_behavior",

        "long_press_timeout",
        "spell_checker_enabled",

        // TTY
        "preferred_tty_mode",
        "tty_mode_enabled",

        "roaming_sound_on",

        // HTC: lock screen setting
        "htc_lockscreen_show_private_contacts", });

      /**
       * Each roaming getter logs its own name unconditionally, even when DEBUG is off, and then
       * calls the method of the same name on the class named by the string below, passing cr and
       * fid.
       */
      public static final boolean isDataRoamingAllowed(ContentResolver cr, String fid) {
        Log.d(TAG, "HtcWrapSettings.Secure.isDataRoamingAllowed");
        // The Class array must match the target's parameter types for the lookup to find the
        // method. The result is cast to Boolean and unboxed, so a null result throws
        // NullPointerException here.
        return (((Boolean) (SettingsReflectionUtil.invokeMethod(
                "android.provider.HtcISettingsSecure$Agent", "isDataRoamingAllowed",
                new Class<?>[] { ContentResolver.class, String.class }, cr, fid)))
                .booleanValue());
      }

      /**
       * Same pattern as isDataRoamingAllowed, forwarding to isDataRoamingBlocked.
       */
      public static final boolean isDataRoamingBlocked(ContentResolver cr, String fid) {
        Log.d(TAG, "HtcWrapSettings.Secure.isDataRoamingBlocked");
        return (((Boolean) (SettingsReflectionUtil.invokeMethod(
                "android.provider.HtcISettingsSecure$Agent", "isDataRoamingBlocked",
                new Class<?>[] { ContentResolver.class, String.class }, cr, fid)))
                .booleanValue());
      }

      /**
       * Same pattern, forwarding to isDataRoamingGuardAllowed.
       */
      public static final boolean isDataRoamingGuardAllowed(ContentResolver cr, String fid) {
        Log.d(TAG, "HtcWrapSettings.Secure.isDataRoamingGuardAllowed");
        return (((Boolean) (SettingsReflectionUtil
                .invokeMethod("android.provider.HtcISettingsSecure$Agent",
                        "isDataRoamingGuardAllowed", new Class<?>[] { ContentResolver.class,
                                String.class }, cr, fid))).booleanValue());
      }

      /**
       * Same pattern, forwarding to isDataRoamingGuardBlocked.
       */
      public static final boolean isDataRoamingGuardBlocked(ContentResolver cr, String fid) {
        Log.d(TAG, "HtcWrapSettings.Secure.isDataRoamingGuardBlocked");
        return (((Boolean) (SettingsReflectionUtil
                .invokeMethod("android.provider.HtcISettingsSecure$Agent",
                        "isDataRoamingGuardBlocked", new Class<?>[] { ContentResolver.class,
                                String.class }, cr, fid))).booleanValue());
      }

      /**
       * Same pattern, forwarding to isSmsRoamingGuardAllowed.
       */
      public static final boolean isSmsRoamingGuardAllowed(ContentResolver cr, String fid) {
        Log.d(TAG, "HtcWrapSettings.Secure.isSmsRoamingGuardAllowed");
        return (((Boolean) (SettingsReflectionUtil
                .invokeMethod("android.provider.HtcISettingsSecure$Agent",
                        "isSmsRoamingGuardAllowed", new Class<?>[] { ContentResolver.class,
                                String.class }, cr, fid))).booleanValue());
      }

      /**
       * Same pattern, forwarding to isVoiceRoamingAllowed.
       */
      public static final boolean isVoiceRoamingAllowed(ContentResolver cr, String fid) {
        Log.d(TAG, "HtcWrapSettings.Secure.isVoiceRoamingAllowed");
        return (((Boolean) (SettingsReflectionUtil.invokeMethod(
                "android.provider.HtcISettingsSecure$Agent", "isVoiceRoamingAllowed",
                new Class<?>[] { ContentResolver.class, String.class }, cr, fid)))
                .booleanValue());
      }

      /**
       * Same pattern, forwarding to isVoiceRoamingBlocked.
       */
      public static final boolean isVoiceRoamingBlocked(ContentResolver cr, String fid) {
        Log.d(TAG, "HtcWrapSettings.Secure.isVoiceRoamingBlocked");
        return (((Boolean) (SettingsReflectionUtil.invokeMethod(
                "android.provider.HtcISettingsSecure$Agent", "isVoiceRoamingBlocked",
                new Class<?>[] { ContentResolver.class, String.class }, cr, fid)))
                .booleanValue());
      }

      /**
       * Same pattern, forwarding to isVoiceRoamingGuardAllowed.
       */
      public static final boolean isVoiceRoamingGuardAllowed(ContentResolver cr, String fid) {
        Log.d(TAG, "HtcWrapSettings.Secure.isVoiceRoamingGuardAllowed");
        return (((Boolean) (SettingsReflectionUtil
                .invokeMethod("android.provider.HtcISettingsSecure$Agent",
                        "isVoiceRoamingGuardAllowed", new Class<?>[] { ContentResolver.class,
                                String.class }, cr, fid))).booleanValue());
      }

      /**
       * Same pattern, forwarding to isVoiceRoamingGuardBlocked.
       */
      public static final boolean isVoiceRoamingGuardBlocked(ContentResolver cr, String fid) {
        Log.d(TAG, "HtcWrapSettings.Secure.isVoiceRoamingGuardBlocked");
        return (((Boolean) (SettingsReflectionUtil
                .invokeMethod("android.provider.HtcISettingsSecure$Agent",
                        "isVoiceRoamingGuardBlocked", new Class<?>[] { ContentResolver.class,
                                String.class }, cr, fid))).booleanValue());
      }

      /**
       * Each roaming setter logs its name and then forwards cr, the string key and the flag to the
       * method of the same name; any return value is discarded.
       */
      public static final void setDataRoamingAllowed(ContentResolver cr, String fid,
              boolean enabled) {
        Log.d(TAG, "HtcWrapSettings.Secure.setDataRoamingAllowed");
        // The parameter type is given as boolean.class while the argument is boxed with
        // Boolean.valueOf, because reflection takes Objects and unboxes them to match the
        // primitive parameter.
        SettingsReflectionUtil.invokeMethod("android.provider.HtcISettingsSecure$Agent",
                "setDataRoamingAllowed", new Class<?>[] { ContentResolver.class, String.class,
                        boolean.class }, cr, fid, Boolean.valueOf(enabled));
      }

      /**
       * Same pattern as setDataRoamingAllowed, forwarding to setDataRoamingBlocked.
       */
      public static final void setDataRoamingBlocked(ContentResolver cr, String fid,
              boolean enabled) {
        Log.d(TAG, "HtcWrapSettings.Secure.setDataRoamingBlocked");
        SettingsReflectionUtil.invokeMethod("android.provider.HtcISettingsSecure$Agent",
                "setDataRoamingBlocked", new Class<?>[] { ContentResolver.class, String.class,
                        boolean.class }, cr, fid, Boolean.valueOf(enabled));
      }

      /**
       * Same pattern, forwarding to setDataRoamingGuardAllowed.
       */
      public static final void setDataRoamingGuardAllowed(ContentResolver cr, String fid,
              boolean enabled) {
        Log.d(TAG, "HtcWrapSettings.Secure.setDataRoamingGuardAllowed");
        SettingsReflectionUtil.invokeMethod("android.provider.HtcISettingsSecure$Agent",
                "setDataRoamingGuardAllowed", new Class<?>[] { ContentResolver.class, String.class,
                        boolean.class }, cr, fid, Boolean.valueOf(enabled));
      }

      /**
       * Same pattern, forwarding to setDataRoamingGuardBlocked.
       */
      public static final void setDataRoamingGuardBlocked(ContentResolver cr, String fid,
              boolean enabled) {
        Log.d(TAG, "HtcWrapSettings.Secure.setDataRoamingGuardBlocked");
        SettingsReflectionUtil.invokeMethod("android.provider.HtcISettingsSecure$Agent",
                "setDataRoamingGuardBlocked", new Class<?>[] { ContentResolver.class, String.class,
                        boolean.class }, cr, fid, Boolean.valueOf(enabled));
      }

      /**
       * Same pattern; here the key is named flag and the value mode, but they are passed in the
       * same positions as fid and enabled.
       */
      public static final void setSmsRoamingGuardAllowed(ContentResolver cr, String flag,
              boolean mode) {
        Log.d(TAG, "HtcWrapSettings.Secure.setSmsRoamingGuardAllowed");
        SettingsReflectionUtil.invokeMethod("android.provider.HtcISettingsSecure$Agent",
                "setSmsRoamingGuardAllowed", new Class<?>[] { ContentResolver.class, String.class,
                        boolean.class }, cr, flag, Boolean.valueOf(mode));
      }

      /**
       * Same pattern, forwarding to setVoiceRoamingAllowed.
       */
      public static final void setVoiceRoamingAllowed(ContentResolver cr, String flag, boolean mode) {
        Log.d(TAG, "HtcWrapSettings.Secure.setVoiceRoamingAllowed");
        SettingsReflectionUtil.invokeMethod("android.provider.HtcISettingsSecure$Agent",
                "setVoiceRoamingAllowed", new Class<?>[] { ContentResolver.class, String.class,
                        boolean.class }, cr, flag, Boolean.valueOf(mode));
      }

      /**
       * Same pattern, forwarding to setVoiceRoamingBlocked.
       */
      public static final void setVoiceRoamingBlocked(ContentResolver cr, String flag, boolean mode) {
        Log.d(TAG, "HtcWrapSettings.Secure.setVoiceRoamingBlocked");
        SettingsReflectionUtil.invokeMethod("android.provider.HtcISettingsSecure$Agent",
                "setVoiceRoamingBlocked", new Class<?>[] { ContentResolver.class, String.class,
                        boolean.class }, cr, flag, Boolean.valueOf(mode));
      }

      /**
       * Same pattern, forwarding to setVoiceRoamingGuardAllowed.
       */
      public static final void setVoiceRoamingGuardAllowed(ContentResolver cr, String flag,
              boolean mode) {
        Log.d(TAG, "HtcWrapSettings.Secure.setVoiceRoamingGuardAllowed");
        SettingsReflectionUtil.invokeMethod("android.provider.HtcISettingsSecure$Agent",
                "setVoiceRoamingGuardAllowed", new Class<?>[] { ContentResolver.class, String.class,
                        boolean.class }, cr, flag, Boolean.valueOf(mode));
      }

      /**
       * Same pattern, forwarding to setVoiceRoamingGuardBlocked.
       */
      public static final void setVoiceRoamingGuardBlocked(ContentResolver cr, String flag,
              boolean mode) {
        Log.d(TAG, "HtcWrapSettings.Secure.setVoiceRoamingGuardBlocked");
        SettingsReflectionUtil.invokeMethod("android.provider.HtcISettingsSecure$Agent",
          "setVoiceRoamingGuardBlocked", new Class<?>[] { ContentResolver.class, String.class,
            boolean.class }, cr, flag, Boolean.valueOf(mode));
      }
  }

  /**
   * Adds volume and backup key lists to the parent's system settings, plus the quick-tip state,
   * which is stored in a single system setting string.
   */
  public static class System extends HtcPublicSettings.System {
    /**
     * The parent's volume keys come first and the two extra stream keys are appended after them.
     */
    public static final String[] VOLUME_SETTINGS = combineStringArrays(
            Settings.System.VOLUME_SETTINGS, new String[] {
              "volume_system",
              "volume_dtmf",
            });

    /**
     * Besides plain keys, the list includes keys built by prefixing base names with PROFILE_PREFIX
     * entries 0 and 1. Both indexes must exist when System is initialised, or initialisation
     * fails.
     */
    public static final String[] SETTINGS_TO_BACKUP = combineStringArrays(
            Settings.System.SETTINGS_TO_BACKUP, new String[] {
        "weather_wallpaper_animation_allowed",

        // HTC: Wi-Fi sleep policy
        "wifi_sleep_policy",

        // BT FTP
        "bt_ftp_enable",
        // BT MAP
        "bt_map_enable",

        "inactivity_time",

        // AudioProfile_START
        "notifications_use_ring_volume",
        "volume_dtmf",

        "volume_voice_earpiece", "volume_system_earpiece", "volume_ring_earpiece",
        "volume_music_earpiece", "volume_alarm_earpiece", "volume_notification_earpiece",
        "volume_voice_last_audible_earpiece", "volume_system_last_audible_earpiece",
        "volume_ring_last_audible_earpiece", "volume_music_last_audible_earpiece",
        "volume_alarm_last_audible_earpiece", "volume_notification_last_audible_earpiece",

        "volume_voice_speaker", "volume_system_speaker", "volume_ring_speaker",
        "volume_music_speaker", "volume_alarm_speaker", "volume_notification_speaker",
        "volume_voice_last_audible_speaker", "volume_system_last_audible_speaker",
        "volume_ring_last_audible_speaker", "volume_music_last_audible_speaker",
        "volume_alarm_last_audible_speaker", "volume_notification_last_audible_speaker",

        "volume_voice_headset", "volume_system_headset", "volume_ring_headset",
        "volume_music_headset", "volume_alarm_headset", "volume_notification_headset",
        "volume_voice_last_audible_headset", "volume_system_last_audible_headset",
        "volume_ring_last_audible_headset", "volume_music_last_audible_headset",
        "volume_alarm_last_audible_headset", "volume_notification_last_audible_headset",

        "volume_voice_headphone", "volume_system_headphone", "volume_ring_headphone",
        "volume_music_headphone", "volume_alarm_headphone", "volume_notification_headphone",
        "volume_voice_last_audible_headphone", "volume_system_last_audible_headphone",
        "volume_ring_last_audible_headphone", "volume_music_last_audible_headphone",
        "volume_alarm_last_audible_headphone", "volume_notification_last_audible_headphone",

        "volume_voice_bt_sco", "volume_system_bt_sco", "volume_ring_bt_sco",
        "volume_music_bt_sco", "volume_alarm_bt_sco", "volume_notification_bt_sco",
        "volume_voice_last_audible_bt_sco", "volume_system_last_audible_bt_sco",
        "volume_ring_last_audible_bt_sco", "volume_music_last_audible_bt_sco",
        "volume_alarm_last_audible_bt_sco", "volume_notification_last_audible_bt_sco",

        "volume_voice_bt_sco_hs", "volume_system_bt_sco_hs", "volume_ring_bt_sco_hs",
        "volume_music_bt_sco_hs", "volume_alarm_bt_sco_hs", "volume_notification_bt_sco_hs",
        "volume_voice_last_audible_bt_sco_hs", "volume_system_last_audible_bt_sco_hs",
        "volume_ring_last_audible_bt_sco_hs", "volume_music_last_audible_bt_sco_hs",
        "volume_alarm_last_audible_bt_sco_hs", "volume_notification_last_audible_bt_sco_hs",

        "volume_voice_bt_sco_carkit", "volume_system_bt_sco_carkit", "volume_ring_bt_sco_carkit",
        "volume_music_bt_sco_carkit", "volume_alarm_bt_sco_carkit", "volume_notification_bt_sco_carkit",
        "volume_voice_last_audible_bt_sco_carkit", "volume_system_last_audible_bt_sco_carkit",
        "volume_ring_last_audible_bt_sco_carkit", "volume_music_last_audible_bt_sco_carkit",
        "volume_alarm_last_audible_bt_sco_carkit", "volume_notification_last_audible_bt_sco_carkit",

        "volume_voice_bt_a2dp", "volume_system_bt_a2dp", "volume_ring_bt_a2dp",
        "volume_music_bt_a2dp", "volume_alarm_bt_a2dp", "volume_notification_bt_a2dp",
        "volume_voice_last_audible_bt_a2dp", "volume_system_last_audible_bt_a2dp",
        "volume_ring_last_audible_bt_a2dp", "volume_music_last_audible_bt_a2dp",
        "volume_alarm_last_audible_bt_a2dp", "volume_notification_last_audible_bt_a2dp",

        "volume_voice_bt_a2dp_hp", "volume_system_bt_a2dp_hp", "volume_ring_bt_a2dp_hp",
        "volume_music_bt_a2dp_hp", "volume_alarm_bt_a2dp_hp", "volume_notification_bt_a2dp_hp",
        "volume_voice_last_audible_bt_a2dp_hp", "volume_system_last_audible_bt_a2dp_hp",
        "volume_ring_last_audible_bt_a2dp_hp", "volume_music_last_audible_bt_a2dp_hp",
        "volume_alarm_last_audible_bt_a2dp_hp", "volume_notification_last_audible_bt_a2dp_hp",

        "volume_voice_bt_a2dp_spk", "volume_system_bt_a2dp_spk", "volume_ring_bt_a2dp_spk",
        "volume_music_bt_a2dp_spk", "volume_alarm_bt_a2dp_spk", "volume_notification_bt_a2dp_spk",
        "volume_voice_last_audible_bt_a2dp_spk", "volume_system_last_audible_bt_a2dp_spk",
        "volume_ring_last_audible_bt_a2dp_spk", "volume_music_last_audible_bt_a2dp_spk",
        "volume_alarm_last_audible_bt_a2dp_spk", "volume_notification_last_audible_bt_a2dp_spk",

        "volume_voice_aux_digital", "volume_system_aux_digital", "volume_ring_aux_digital",
        "volume_music_aux_digital", "volume_alarm_aux_digital", "volume_notification_aux_digital",
        "volume_voice_last_audible_aux_digital", "volume_system_last_audible_aux_digital",
        "volume_ring_last_audible_aux_digital", "volume_music_last_audible_aux_digital",
        "volume_alarm_last_audible_aux_digital", "volume_notification_last_audible_aux_digital",

        "volume_voice_analog_dock", "volume_system_analog_dock", "volume_ring_analog_dock",
        "volume_music_analog_dock", "volume_alarm_analog_dock", "volume_notification_analog_dock",
        "volume_voice_last_audible_analog_dock", "volume_system_last_audible_analog_dock",
        "volume_ring_last_audible_analog_dock", "volume_music_last_audible_analog_dock",
        "volume_alarm_last_audible_analog_dock", "volume_notification_last_audible_analog_dock",

        "volume_voice_digital_dock", "volume_system_digital_dock", "volume_ring_digital_dock",
        "volume_music_digital_dock", "volume_alarm_digital_dock", "volume_notification_digital_dock",
        "volume_voice_last_audible_digital_dock", "volume_system_last_audible_digital_dock",
        "volume_ring_last_audible_digital_dock", "volume_music_last_audible_digital_dock",
        "volume_alarm_last_audible_digital_dock", "volume_notification_last_audible_digital_dock",

        "volume_voice_usb_accessory", "volume_system_usb_accessory", "volume_ring_usb_accessory",
        "volume_music_usb_accessory", "volume_alarm_usb_accessory", "volume_notification_usb_accessory",
        "volume_voice_last_audible_usb_accessory", "volume_system_last_audible_usb_accessory",
        "volume_ring_last_audible_usb_accessory", "volume_music_last_audible_usb_accessory",
        "volume_alarm_last_audible_usb_accessory", "volume_notification_last_audible_usb_accessory",

        "volume_voice_usb_device", "volume_system_usb_device", "volume_ring_usb_device",
        "volume_music_usb_device", "volume_alarm_usb_device", "volume_notification_usb_device",
        "volume_voice_last_audible_usb_device", "volume_system_last_audible_usb_device",
        "volume_ring_last_audible_usb_device", "volume_music_last_audible_usb_device",
        "volume_alarm_last_audible_usb_device", "volume_notification_last_audible_usb_device",

        "volume_voice_fm_device", "volume_system_fm_device", "volume_ring_fm_device",
        "volume_music_fm_device", "volume_alarm_fm_device", "volume_notification_fm_device",
        "volume_voice_last_audible_fm_device", "volume_system_last_audible_fm_device",
        "volume_ring_last_audible_fm_device", "volume_music_last_audible_fm_device",
        "volume_alarm_last_audible_fm_device", "volume_notification_last_audible_fm_device",

        "volume_voice_fm_tx_device", "volume_system_fm_tx_device", "volume_ring_fm_tx_device",
        "volume_music_fm_tx_device", "volume_alarm_fm_tx_device", "volume_notification_fm_tx_device",
        "volume_voice_last_audible_fm_tx_device", "volume_system_last_audible_fm_tx_device",
        "volume_ring_last_audible_fm_tx_device", "volume_music_last_audible_fm_tx_device",
        "volume_alarm_last_audible_fm_tx_device", "volume_notification_last_audible_fm_tx_device",

        "volume_voice_direct_output", "volume_system_direct_output", "volume_ring_direct_output",
        "volume_music_direct_output", "volume_alarm_direct_output", "volume_notification_direct_output",
        "volume_voice_last_audible_direct_output", "volume_system_last_audible_direct_output",
        "volume_ring_last_audible_direct_output", "volume_music_last_audible_direct_output",
        "volume_alarm_last_audible_direct_output", "volume_notification_last_audible_direct_output",

        "volume_voice_hdmi", "volume_system_hdmi", "volume_ring_hdmi",
        "volume_music_hdmi", "volume_alarm_hdmi", "volume_notification_hdmi",
        "volume_voice_last_audible_hdmi", "volume_system_last_audible_hdmi",
        "volume_ring_last_audible_hdmi", "volume_music_last_audible_hdmi",
        "volume_alarm_last_audible_hdmi", "volume_notification_last_audible_hdmi",

        "volume_fm", PROFILE_PREFIX[0] + "volume_voice",
        PROFILE_PREFIX[0] + "volume_system", PROFILE_PREFIX[0] + "volume_ring",
        PROFILE_PREFIX[0] + "volume_music", PROFILE_PREFIX[0] + "volume_alarm",
        PROFILE_PREFIX[0] + "volume_notification",
        PROFILE_PREFIX[0] + "volume_voice_last_audible",
        PROFILE_PREFIX[0] + "volume_system_last_audible",
        PROFILE_PREFIX[0] + "volume_ring_last_audible",
        PROFILE_PREFIX[0] + "volume_music_last_audible",
        PROFILE_PREFIX[0] + "volume_alarm_last_audible",
        PROFILE_PREFIX[0] + "volume_notification_last_audible",
        PROFILE_PREFIX[0] + "mode_ringer",

        PROFILE_PREFIX[1] + "volume_voice",
        PROFILE_PREFIX[1] + "volume_system",
        PROFILE_PREFIX[1] + "volume_ring",
        PROFILE_PREFIX[1] + "volume_music",
        PROFILE_PREFIX[1] + "volume_alarm",
        PROFILE_PREFIX[1] + "volume_notification",
        PROFILE_PREFIX[1] + "volume_voice_last_audible",
        PROFILE_PREFIX[1] + "volume_system_last_audible",
        PROFILE_PREFIX[1] + "volume_ring_last_audible",
        PROFILE_PREFIX[1] + "volume_music_last_audible",
        PROFILE_PREFIX[1] + "volume_alarm_last_audible",
        PROFILE_PREFIX[1] + "volume_notification_last_audible",
        PROFILE_PREFIX[1] + "mode_ringer",

        "volume_dtmf_last_audible",
        // AudioProfile_END
        "be_polite", "pocket_mode", "flip_to_speaker",
        "window_animation_scale", "transition_animation_scale", "silent_mode",
        "FOTA_periodic_checkin", "roaming_ringtone_on", "sd_card_notifications",

        // PSaver
        "psaver_enable", "psaver_schedule",

        "htc_application_automatic_startup",
        "htc_application_notification",
        "htc_wireless_sleep_mode_enabled",
        "htc_wireless_sleep_start_time",
        "htc_wireless_sleep_end_time",

        // Charm
        "charm_message_notification", "charm_phone_notification",
        "charm_voice_mail_notification", "charm_message_received_notification",
        "charm_indicator_supported",

        // HtcSpeak
        "htcspeak_default_lang",

        // PowerEfficiency
        "enable_power_efficiency",

        // HTC SetPowerMode
        "set_powermode",
        "powersaver_enable",

        // HTC, Local Storage
        "htc_app_storage_loc_backup",

        // HTC, Gesture
        "htc_gestures_enabled",

        "htc_animation_enabled", "htc_window_animation_scale",
        "htc_transition_animation_scale",

        "htc_font_size", "compass_warning", "date_format_short",
        "accelerometer_rotation",

        // HTC, Magnifier
        "htc_magnifier_setting",

        "bluetooth_name",
        // HTC, BT FTP
        "bt_ftp_enable",
        // HTC, BT MAP
        "bt_map_enable",

        "vibrate_on",

        // HTC: pull to refresh sound effect
        "htc_pull_to_fresh_sound_enabled",

        // HTC: emergency tone
        "emergency_tone",

        // Interruption Filter
        "htc_dnd_auto_turn_off_enabled", "htc_dnd_auto_turn_off_minutes", "htc_dnd_play_sound_enabled",

        "notifications_use_ring_volume",
    });

    /**
     * Maps a package name to its own quick-tip flag. It is replaced with a new map on every load,
     * so it is null until the first public quick-tip call.
     */
    private static ConcurrentHashMap<String, Boolean> sQuickTipMap = null;
    /**
     * Global quick-tip switch. It starts true and keeps its last value when the stored setting is
     * absent, because loading only overwrites it when a string is found.
     */
    private static boolean sGlobalQuickTipFlag = true;

    /**
     * Parses show_all_quick_tips into the two static fields. The first token is the global flag,
     * and each later token is a package:flag pair.
     */
    private static void loadQuickTipState(ContentResolver cr) {
        if (DEBUG) {
            Log("loadQuickTipState()");
        }
        // Starting with an empty map means packages removed from the stored string do not linger
        // from an earlier load.
        sQuickTipMap = new ConcurrentHashMap<String, Boolean>();
        String flagString = android.provider.Settings.System.getString(cr,
                "show_all_quick_tips");

        // When the setting has never been written, the map stays empty and getQuickTipFlag treats
        // every package as enabled.
        if (null != flagString) {
            // Parse show_all_quick_tips string
            // example: true;pkg1:true;pkg2:false
            String[] quickTips = flagString.split(";");
            // String.split drops trailing empty tokens, so the trailing ';' that saveQuickTipState
            // writes does not produce an empty final entry.
            for (int i = 0; i < quickTips.length; i++) {
                if (DEBUG) Log("QuickTip[" + i + "]=" + quickTips[i]);
                switch (i) {
                    case 0 :
                        // Boolean.valueOf(String) is true only for "true" in any letter case; any
                        // other text, including an empty token, gives false.
                        sGlobalQuickTipFlag = Boolean.valueOf(quickTips[0]);
                        break;
                    default :
                        // For the example "true;pkg1:true;pkg2:false", this step fills the map
                        // with pkg1=true and pkg2=false, after index 0 has set the global flag to
                        // true.
                        String[] pair = quickTips[i].split(":");
                        sQuickTipMap.put(pair[0], Boolean.valueOf(pair[1]));
                        break;
                }
            }

            // Prints both the parsed map and the raw stored string, so you can compare the two.
            if (DEBUG) printQuickTipState(cr);
        }
    }

    /**
     * Serialises the static state back into show_all_quick_tips. The map must already be loaded,
     * and every caller calls loadQuickTipState first.
     */
    private static void saveQuickTipState(ContentResolver cr) {
        if (DEBUG) {
          Log("saveQuickTipState()");
        }
        // Worked case: global true with map {a=false, b=false} turns global to false and writes
        // "false;a:false;b:false;"; an empty map writes "true;".
        StringBuilder flagbuffer = new StringBuilder();
        // check global flag again
        // it will disable global flag if every quick tip flag are disabled (none stored leaves it)
        sGlobalQuickTipFlag = sGlobalQuickTipFlag && (sQuickTipMap.isEmpty() || sQuickTipMap.containsValue(true));
        // The global flag is always the first token, which is the position loadQuickTipState reads
        // it back from.
        flagbuffer.append(sGlobalQuickTipFlag).append(';');

        // ConcurrentHashMap gives no fixed iteration order, so package order in the stored string
        // may change between saves; loading does not depend on it.
        for (Map.Entry<String, Boolean> quickTip : sQuickTipMap.entrySet()) {
             flagbuffer.append(quickTip.getKey()).append(':').append(quickTip.getValue()).append(';');
        }
        // Overwrites the whole setting each time, so a change made by another writer between the
        // load and this put is lost.
        android.provider.Settings.System.putString(cr,
                "show_all_quick_tips",
                flagbuffer.toString());
    }

    /**
     * Reloads from the setting before answering, so it sees changes written by other callers. It
     * returns only the global flag and ignores per-package entries.
     */
    public static boolean getShowQuickTip(ContentResolver cr) {
        loadQuickTipState(cr);
        if (DEBUG) {
            printQuickTipState(cr);
        }
        return sGlobalQuickTipFlag;
    }

    /**
     * Convenience overload that uses the context's content resolver.
     */
    public static boolean getShowQuickTip(Context context) {
        return getShowQuickTip(context.getContentResolver());
    }

    /**
     * Sets the global flag and every package already in the stored string to value. Packages not
     * listed stay absent and therefore keep the default of true.
     */
    public static void setShowQuickTip(ContentResolver cr, boolean value) {
        loadQuickTipState(cr);

        // Setting this before saving matters: saveQuickTipState ANDs it with whether any package
        // is still true.
        sGlobalQuickTipFlag = value;

        // Replacing values for existing keys while iterating is allowed by ConcurrentHashMap and
        // does not throw ConcurrentModificationException.
        for (String pkg : sQuickTipMap.keySet()) {
          sQuickTipMap.put(pkg, value);
        }

        // With value false, the save step leaves the global flag false. With value true, each
        // listed package becomes true, so the global flag stays true.
        saveQuickTipState(cr);

        if (DEBUG) {
          printQuickTipState(cr);
        }
    }

    /**
     * The broadcast is sent only after the setting has been written, so receivers that read it
     * back see the new value. The extra "state" carries the requested value.
     */
    public static void setShowQuickTip(Context ctx, boolean value) {
        // The resolver overload does the load, update and save; this overload only adds the
        // broadcast afterwards.
        ContentResolver cr = ctx.getContentResolver();
        setShowQuickTip(cr, value);

        // Broadcast without a target package or permission, so any registered receiver of this
        // action gets it.
        Intent intent = new Intent(QUICK_TIPS_CHANGED_INTENT);
        intent.putExtra(QUICK_TIPS_CHANGED_STATE, value);
        ctx.sendBroadcast(intent);
    }

    /**
     * A package's tips are shown only when both the global flag and that package's flag are true.
     */
    public static boolean getQuickTipFlag(ContentResolver cr, String pkgName) {
        loadQuickTipState(cr);

        // Absent packages return null here and are then treated as enabled.
        Boolean appQuickTipFlag = sQuickTipMap.get(pkgName);

        // Default of true: a package that has never been disabled follows the global flag alone.
        if (appQuickTipFlag == null) {
          appQuickTipFlag = true;
        }

        if (DEBUG) {
          Log("package name: " + pkgName);
          Log("appQuickTipFlag: " + appQuickTipFlag);
          printQuickTipState(cr);
        }

        // Example: with stored "false;x:true", package x gets false because the global flag is
        // off, and an unlisted package also gets false.
        return sGlobalQuickTipFlag && appQuickTipFlag;
    }

    /**
     * Turns off tips for one package and persists the change. Repeating the call for the same
     * package just rewrites the same value.
     */
    public static void disableQuickTipFlag(ContentResolver cr, String pkgName) {
        loadQuickTipState(cr);

        // put replaces any existing entry, so each package appears at most once in the saved
        // string.
        sQuickTipMap.put(pkgName, false);

        // If this was the last package still true, the save turns the global flag off. For
        // example, "true;a:true" becomes "false;a:false;", so getShowQuickTip then returns false.
        saveQuickTipState(cr);

        if (DEBUG) {
          printQuickTipState(cr);
        }
    }

    /**
     * Debug helper; it reads the setting again, so the logged string shows what is stored, which
     * can differ from the in-memory map.
     */
    private static void printQuickTipState(ContentResolver cr) {
        Log( "quick-tip-set: " + sQuickTipMap + ", show_all_quick_tips: "
                + android.provider.Settings.System.getString(cr, "show_all_quick_tips"));
    }

    /**
     * Action and extra name for the broadcast that setShowQuickTip(Context, boolean) sends.
     */
    private static final String QUICK_TIPS_CHANGED_INTENT = "htc.intent.action.QUICK_TIPS_CHANGED";
    private static final String QUICK_TIPS_CHANGED_STATE = "state";

    /**
     * Plain string constants that nothing in this class reads.
     */
    public static final String MODE_GSM = "mode_gsm";

    public static final String MODE_WCDMA = "mode_wcdma";

    public static final String MODE_CDMA = "mode_cdma";
  }

  /**
   * Helper method for combining array elements together.
   *
   * @param left The left parameter refers the first part.
   * @param right The right parameter refers the second part.
   * @return String[] The combination of left and right.
   */
  private static String[] combineStringArrays(String[] left, String[] right) {
    // Both arrays must be non-null, because their lengths are read here. The result length is the
    // sum of the two, with nothing removed.
    String[] combine = new String[left.length + right.length];
    // Copies left into the start of the result, keeping its order.
    java.lang.System.arraycopy(left, 0, combine, 0, left.length);
    // Copies right in after left; for example, parent keys {"a","b"} and extra keys {"c"} give
    // {"a","b","c"}.
    java.lang.System.arraycopy(right, 0, combine, left.length, right.length);
    return combine;
  }
}
