/*
 * Answers lockscreen feature questions (carrier SKU, Sense version, SIM and network-lock
 * behaviour, performance tier) from device customization data and system properties. Most getters
 * call onInit() the first time they run while S_INIT is false. onInit() opens one customization
 * reader per category in a fixed order, copies its keys into the static fields, then sets S_INIT
 * so later calls return the cached values. Derived checks such as isBypassNoSignalNotification()
 * combine a cached flag with SKU tests. A few methods read system properties on every call instead
 * of caching, and the ALTERNATIVE_ECC_WAY constants are computed once when the class loads.
 */
package com.htc.lockscreen.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.wrapper.SystemPropertiesReflection;

public class MyProjectSettings {
    /**
     * Tag passed to every MyLog call in this class.
     */
    private static final String PREFIX = "MyProjectSettings";
    /**
     * Read by isSupportPhone() on each call; an absent property counts as true.
     */
    private static final String PROP_KEY_PHONE_FUNCTION = "ro.phone.function";

    public static final String GOOGLE_FONT_DROIDSANS_NAME = "/system/fonts/DroidSans-Bold.ttf";
    public static final String GOOGLE_FONT_CLOCKOPIA_NAME = "/system/fonts/Clockopia.ttf";

    public static final String HTC_FONT_LTP_NAME = "/system/fonts/HelveticaNeueLTPro35Th.ttf";
    public static final String HTC_FONT_OTS_NAME = "/system/fonts/HelveticaNeueOTS.ttf";

    /**
     * Lazy-load guard: false until onInit() reaches its last step, so every cached getter triggers
     * onInit() first. If onInit() throws partway, the flag stays false and the next getter call
     * retries the whole load.
     */
    private static boolean S_INIT = false;

    private static boolean S_IsWifiOnly = false;
    private static boolean S_Support_3LM = false;
    /**
     * The default of 80 sits exactly at the threshold used by isLowEndDevice(),
     * disableMusicProgress() and getMaxWidgetPageCount(). Those methods treat only values above 80
     * as low end, so an unconfigured device counts as normal.
     */
    private static int S_DEVICE_PERFORMANCE_LEVEL = 80;

    /**
     * Referring to SKU_ID_HTC_GENERIC before its declaration compiles because it is a compile-time
     * constant. The field is 0 until onInit() reads sku_id.
     */
    private static int S_SKU_ID = MyProjectSettings.SKU_ID_HTC_GENERIC;
    /**
     * Each SKU constant is matched with == against the sku_id read in onInit(); isCT() accepts
     * either of two values.
     */
    private static final int SKU_ID_HTC_GENERIC = 0;
    private static final int SKU_ID_CINGULAR_USA = 7;
    private static final int SKU_ID_SPRINT_WWW = 10;
    private static final int SKU_ID_TMOUS = 11;
    private static final int SKU_ID_VERIZON_WWE = 13;
    private static final int SKU_ID_CN_CHS = 25;
    private static final int SKU_ID_CN_CMCC = 26;
    private static final int SKU_ID_CT = 27;
    private static final int SKU_ID_CT_LAB = 28;
    private static final int SKU_ID_CN_CU = 29;
    private static final int SKU_ID_KDDI_JP = 31;
    private static final int SKU_ID_METROPCS = 81;
    private static final int SKU_ID_TELSTRA_WWE = 37;
    private static boolean S_IS_LOCK_NOW_WHEN_SIM_ABSENT = false;
    private static boolean S_KEYGUARD_NO_PUK_SCREEN = false;
    private static boolean S_IS_STUCK_NETWORK_LOCKED = false;
    /**
     * Both start false, but onInit() reads them with default true. The result is true when their
     * category exists without the key, and false only when the category reader cannot be opened.
     */
    private static boolean S_EASYACCESS_DEFAULT_VALUE = false;
    private static boolean S_QUICKCALL_DEFAULT_VALUE = false;
    private static boolean S_IS_BYPASS_NETWORKLOCK = false;
    /**
     * Starts true, but onInit() reads sim_card_proxy with default false. The flag stays true only
     * when the telephony reader cannot be opened; a reader without the key turns it false.
     */
    private static boolean S_IS_ICC_CARD_PROXY_ENABLED = true;
    private static boolean sIsRUIMCardEnabled = false;
    private static boolean S_IS_SUPPORT_DUAL_SIM = false;
    /**
     * Fallback Sense version used when no System reader exists; onInit() parses sense_version as a
     * float and also defaults to "5.0".
     */
    private static float S_SENSE = 5.0f;
    private static boolean S_IS_SUPPORT_CHINA_SENSE_FEATURE = false;
    private static boolean S_BYPASS_NOSIGNAL_NOTIFICATION = false;
    private static boolean S_HIDE_EMERGENCYCALL_BTN_WHEN_NOSERVICE = false;
    private static boolean S_SHOW_NO_SIM_NOTIFICATION = false;
    private static boolean S_SPECIFY_DUAL_SIM_STATE = false;
    private static boolean S_SHOW_INVALID_CARD_HINT = false;
    /**
     * -1 is what getMaxRetryCount() returns when max_networklock_retry_count is not configured.
     */
    private static int S_MAX_NETWORKLOCK_RETRY_COUNT = -1;
    private static boolean S_SUPPORT_VERIZON_CUSTOMIZE_FEATURE = false;

    /**
     * Non-final; onInit() uses whatever value it holds at the moment of the first load.
     */
    public static String READER_NAME_TELEPHONY = "Android_Telephony";

    private static final String CATEGORY_ANDROID_CORE_FRAMEWORK = "Android_Core_Framework";
    private static final String CATEGORY_SETTINGS = "Settings";
    private static final String CATEGORY_EASYACCESSSERVICE = "EasyAccessService";
    /**
     * Category that onInit() reads for the performance level and for the network-lock, no-signal,
     * emergency-button, SIM-hint, retry-count and customize keys.
     */
    private static final String CATEGORY_HTCLOCKSCREEN = "HtcLoccksreen";

    private static final String CATEGORY_SYSTEM = "System";
    private static final String KEY_WIFI_ONLY = "wifi_only";
    private static final String KEY_SKU_ID = "sku_id";
    private static final String KEY_SUPPORT_3LM = "support_3lm";
    private static final String KEY_LOCK_NOW_WHEN_SIM_ABSENT = "keyguard_locknow_when_sim_absent";
    private static final String KEY_STUCK_NETWORK_LOCK = "keyguard_stuck_network_lock";
    private static final String KEY_KEYGUARD_NO_PUK_SCREEN = "keyguard_no_puk_screen";
    private static final String CATEGORY_HTC_EASYACCESS_ACTION = "HTC_EASY_ACCESS_ACTION";
    private static final String CATEGORY_HTC_QUICK_CALL_ACTION = "HTC_QUICK_CALL_ACTION";
    private static final String KEY_DEVICE_PERFORMANCE_LEVEL = "device_performance_level";
    private static final String KEY_BYPASS_NETWORKLOCK = "bypass_networklock";
    private static final String KEY_SUPPORT_DUAL_SIM = "support_dual_sim";
    private static final String KEY_SENSE = "sense_version";
    private static final String KEY_SUPPORT_CHINA_SENSE_FEATURE = "support_china_sense_feature";
    private static final String KEY_BYPASS_NOSIGNAL_NOTIFICATION = "bypass_nosignal_notification";
    private static final String KEY_HIDE_EMERGENCYCALL_BTN_WHEN_NOSERVICE = "hide_emergencycall_btn_when_no_service";
    private static final String KEY_SHOW_NO_SIM_NOTIFICATION = "show_no_sim_notification";
    private static final String KEY_SPECIFY_DUAL_SIM_STATE = "specify_dual_sim_state";
    private static final String KEY_SHOW_INVALID_CARD_HINT = "show_invalid_card_hint";
    private static final String KEY_MAX_NETWORKLOCK_RETRY_COUNT = "max_networklock_retry_count";
    private static final String KEY_SUPPORT_VERIZON_CUSTOMIZE_FEATURE = "support_verizon_customize_feature";
    private static String PROP_KEY_BUILD_PROJECT = "ro.build.project";

    private static String PROP_KEY_BUILD_PROJECT_M8_UL = "M8_UL";
    private static String PROP_KEY_REBOOT_TYPE = "ro.product.reset";
    private static String PROP_KEY_REBOOT_TYPE_HARDWARE = "hard";

    public static final boolean USE_IDLESCREEN = true;

    /**
     * Evaluated once at class load by comparing the ro.cid property with a fixed string.
     */
    private static final boolean ALTERNATIVE_ECC_WAY_BY_CID = "HTC__039".equals(SystemPropertiesReflection.get("ro.cid"));
    /**
     * Also read once at class load from the phone customization reader, defaulting to false when
     * the key is missing.
     */
    private static final boolean ALTERNATIVE_ECC_WAY_BY_SKU = PhoneWrapCustomizationReader.readBoolean(
            PhoneWrapCustomizationManager.getPhoneReader(),
            "alternativeEccWay", false);
    /**
     * True if either source says so; alternativeECCWay() additionally requires the phone feature
     * to be enabled at call time.
     */
    public static final boolean ALTERNATIVE_ECC_WAY = ALTERNATIVE_ECC_WAY_BY_CID || ALTERNATIVE_ECC_WAY_BY_SKU;

    /**
     * Example: a sense_version of 8.0 or higher returns true, while the default 5.0 returns false.
     * The first call may trigger onInit() through getSense().
     */
    public static boolean SupportShrinkShortcut() {
        return getSense() >= 8.0f;
    }

    public static boolean alternativeECCWay() {
        return ALTERNATIVE_ECC_WAY && PhoneUtils.isPhoneFeatureEnabled();
    }

    /**
     * Same threshold as isLowEndDevice(): level 90 returns true, and the default 80 returns false.
     */
    public static boolean disableMusicProgress() {
        return getDevicePerformanceLevel() > 80;
    }

    private static String METROPCSUI = "ro.metropcs.ui";

    public static boolean enableForgotPattern() {
        return false;
    }

    /**
     * Memo for enableQCTWifiIms(); the checked flag is set only after a reader was obtained.
     */
    private static boolean sCheckedQCTWifiIMSFlag = false;
    private static boolean sSupportQCTWifiIMS = false;

    /**
     * Reads enable_new_wifi_ims (default false) from the TMOUS_IMS category and caches the answer
     * for later calls.
     */
    public static boolean enableQCTWifiIms() {
        if (sCheckedQCTWifiIMSFlag) {
            return sSupportQCTWifiIMS;
        }
        HtcWrapCustomizationManager cfgManager = new HtcWrapCustomizationManager();
        if (cfgManager != null) {
            HtcWrapCustomizationReader reader = cfgManager
                    .getCustomizationReader("TMOUS_IMS", 1, false);
            // A missing TMOUS_IMS reader returns false without setting sCheckedQCTWifiIMSFlag, so
            // the next call asks the customization manager again.
            if (reader == null) {
                MyLog.e(PREFIX, "enableQCTWifiIms, reader is null.");
                return false;
            } else {
                sSupportQCTWifiIMS = reader.readBoolean("enable_new_wifi_ims", false);
            }
        }
        sCheckedQCTWifiIMSFlag = true;
        return sSupportQCTWifiIMS;
    }

    /**
     * Loaded from device_performance_level in the lockscreen category; 80 when the key or the
     * category is absent.
     */
    public static int getDevicePerformanceLevel() {
        if (!S_INIT) {
            onInit();
        }
        return S_DEVICE_PERFORMANCE_LEVEL;
    }

    /**
     * Returns -1 unless max_networklock_retry_count is set in the lockscreen category.
     */
    public static int getMaxRetryCount() {
        if (!S_INIT) {
            onInit();
        }
        return S_MAX_NETWORKLOCK_RETRY_COUNT;
    }

    /**
     * Any level above 80 yields 1 page, everything else 4. Examples: level 95 gives 1, level 120
     * gives 1, and the default 80 gives 4.
     */
    public static int getMaxWidgetPageCount() {
        int maxPageCount = 4;
        int performanceLevel = getDevicePerformanceLevel();
        if (performanceLevel > 80) {
            if (performanceLevel < 100 && performanceLevel > 80) {
                maxPageCount = 1;
            } else if (performanceLevel >= 100) {
                maxPageCount = 1;
            }
        }

        return maxPageCount;
    }

    public static float getSense() {
        if (!S_INIT) {
            onInit();
        }
        return S_SENSE;
    }

    /**
     * True only for SKU_ID_CINGULAR_USA (7).
     */
    public static boolean isATT() {
        if (!S_INIT) {
            onInit();
        }

        if (S_SKU_ID == SKU_ID_CINGULAR_USA) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getPackageInfo throws when the package is not installed. That exception is caught, logged at
     * debug level and reported as false. A null context or a null info also yields false.
     */
    public static boolean isAppExisted(Context ctxt, String packageName) {
        if (ctxt == null) {
            MyLog.e(PREFIX, "-isAppExisted(), context is null.");
            return false;
        }
        try {
            PackageInfo info = ctxt.getPackageManager().getPackageInfo(packageName, 0);

            if (info != null) {
                return true;
            }
        } catch (Exception e) {
            MyLog.d(PREFIX, "Package: " + packageName + " not exist.");
        }

        return false;
    }

    /**
     * onInit() derives this from radio_type in the Settings category. It is true when radio_type
     * equals either RadioType.GSM_CDMA or RadioType.WORLDPHONE_GSM.
     */
    public static boolean isBothUIMSIMCard() {
        if (!S_INIT) {
            onInit();
        }

        return sIsRUIMCardEnabled;
    }

    public static boolean isBypassNetworkLock() {
        if (!S_INIT) {
            onInit();
        }

        return S_IS_BYPASS_NETWORKLOCK;
    }

    /**
     * Returns the configured flag OR any of three SKU checks. Each isXxx() call rechecks S_INIT,
     * but onInit() has already run by then.
     */
    public static boolean isBypassNoSignalNotification() {
        if (!S_INIT) {
            onInit();
        }

        return S_BYPASS_NOSIGNAL_NOTIFICATION || isATT() || isCU() || isKDDI();
    }

    public static boolean isCHS() {
        if (!S_INIT) {
            onInit();
        }

        if (S_SKU_ID == SKU_ID_CN_CHS) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCMCC() {
        if (!S_INIT) {
            onInit();
        }

        if (S_SKU_ID == SKU_ID_CN_CMCC) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCT() {
        if (!S_INIT) {
            onInit();
        }

        // Two SKU values, 27 and 28, both count as CT.
        if (S_SKU_ID == SKU_ID_CT || S_SKU_ID == SKU_ID_CT_LAB) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCU() {
        if (!S_INIT) {
            onInit();
        }

        if (S_SKU_ID == SKU_ID_CN_CU) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads ro.product.reset on every call without caching. The result is true only when the value
     * is exactly "hard"; an empty or missing value gives false.
     */
    public static boolean isHardwareRebootForSIMLock() {
        boolean result = false;
        String isHardReboot = SystemPropertiesReflection.get(PROP_KEY_REBOOT_TYPE);
        if (!TextUtils.isEmpty(isHardReboot)) {
            result = isHardReboot.equals(PROP_KEY_REBOOT_TYPE_HARDWARE);
        }
        return result;
    }

    public static boolean isHideEmergencycallBtnWhenNoservice() {
        if (!S_INIT) {
            onInit();
        }

        // isCMCC() forces this on regardless of the configured key.
        return S_HIDE_EMERGENCYCALL_BTN_WHEN_NOSERVICE || isCMCC();
    }

    public static boolean isIccCardProxyEnabled() {
        if (!S_INIT) {
            onInit();
        }

        return S_IS_ICC_CARD_PROXY_ENABLED;
    }

    public static boolean isKDDI() {
        if (!S_INIT) {
            onInit();
        }

        if (S_SKU_ID == SKU_ID_KDDI_JP) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isKT() {
        return false;
    }

    /**
     * Logs the SDK level on each call. The result is true on API 22 (LOLLIPOP_MR1) and above, and
     * useL51API() follows the same rule.
     */
    public static boolean isL51() {
        int version = android.os.Build.VERSION.SDK_INT;
        MyLog.i(PREFIX, "isL51:" + version);

        return version >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Delegates to isIccCardProxyEnabled(). If the telephony reader cannot be opened, this reports
     * true and isVZWLTE() reduces to its SKU check.
     */
    public static boolean isLTE() {
        return isIccCardProxyEnabled();
    }

    public static boolean isLockNowWhenSimAbsent() {
        if (!S_INIT) {
            onInit();
        }

        return S_IS_LOCK_NOW_WHEN_SIM_ABSENT;
    }

    /**
     * Returns the same field as isLockNowWhenSimAbsent(); both come from
     * keyguard_locknow_when_sim_absent in the core framework category.
     */
    public static boolean isLockWhenSimAbsent() {
        if (!S_INIT) {
            onInit();
        }

        return S_IS_LOCK_NOW_WHEN_SIM_ABSENT;
    }

    /**
     * True for any level above 80. Examples: 90 gives true, 100 gives true, and the default 80
     * gives false.
     */
    public static boolean isLowEndDevice() {
        boolean result = false;
        int performanceLevel = getDevicePerformanceLevel();
        if (performanceLevel > 80) {
            if (performanceLevel < 100 && performanceLevel > 80) {
                result = true;
            } else if (performanceLevel >= 100) {
                result = true;
            }
        }

        return result;
    }

    public static boolean isM61() {
        String release = Build.VERSION.RELEASE;
        return true;
    }

    public static boolean isMetropcs() {
        if (!S_INIT) {
            onInit();
        }

        return S_SKU_ID == SKU_ID_METROPCS;
    }

    /**
     * True when ro.phone.function is false or the SKU is SKU_ID_KDDI_JP. The property part is read
     * fresh each call through isSupportPhone().
     */
    public static boolean isNoEmergencyHint() {
        if (!S_INIT) {
            onInit();
        }

        if (!isSupportPhone() || S_SKU_ID == SKU_ID_KDDI_JP) {
            return true;
        }

        return false;
    }

    /**
     * Fetches ro.build.project with a null default. Any value beginning with M8_UL, the bare name
     * or a longer one with that prefix, yields false; a missing property yields true.
     */
    public static boolean isNotM8() {
        boolean result = true;
        String project = SystemPropertiesReflection.get(PROP_KEY_BUILD_PROJECT, null);
        if (project != null && project.startsWith(PROP_KEY_BUILD_PROJECT_M8_UL)) {
            result = false;
        }

        return result;
    }

    public static boolean isPukDisabled() {
        if (!S_INIT) {
            onInit();
        }

        return S_KEYGUARD_NO_PUK_SCREEN;
    }

    public static boolean isSBM() {
        if (!S_INIT) {
            onInit();
        }

        return false;
    }

    public static boolean isShowInvalidCardHint() {
        if (!S_INIT) {
            onInit();
        }

        // Both parts must hold: the configured hint flag or isSprint(), and the ril.simlock
        // property set to true. With ril.simlock false or absent, the answer is false for every
        // SKU.
        return (S_SHOW_INVALID_CARD_HINT || isSprint())
                && SystemPropertiesReflection.getBoolean("ril.simlock", false);
    }

    public static boolean isShowNetworkLockUIProject() {
        if (!S_INIT) {
            onInit();
        }

        // && binds tighter than ||, so this reads (!isTMO() && !isMetropcs() &&
        // !isBypassNetworkLock()) || Sense below 7.0 || an M8_UL project. Example: an isTMO()
        // device at Sense 8.0 on another project gives false, while the same device at Sense 6.0
        // gives true.
        return !isTMO() && !isMetropcs() && !isBypassNetworkLock() || !(getSense() >= 7.0) || !isNotM8();
    }

    /**
     * Reads ro.metropcs.ui on each call; only the integer 1 counts, and an absent property reads
     * as 0.
     */
    public static boolean isSimulateMETROPCSDevice() {
        return SystemPropertiesReflection.getInt(METROPCSUI, 0) == 1 ? true : false;
    }

    public static boolean isSpecifyDualSimState() {
        if (!S_INIT) {
            onInit();
        }

        // isCU() forces this on regardless of the configured key.
        return S_SPECIFY_DUAL_SIM_STATE || isCU();
    }

    public static boolean isSprint() {
        if (!S_INIT) {
            onInit();
        }

        if (S_SKU_ID == SKU_ID_SPRINT_WWW) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isStuckNetworkLock() {
        if (!S_INIT) {
            onInit();
        }

        return S_IS_STUCK_NETWORK_LOCKED;
    }

    public static boolean isSupport3LM() {
        if (!S_INIT) {
            onInit();
        }

        return S_Support_3LM;
    }

    public static boolean isSupportChinaSenseFeature() {
        if (!S_INIT) {
            onInit();
        }

        return S_IS_SUPPORT_CHINA_SENSE_FEATURE;
    }

    public static boolean isSupportDualPhone() {
        if (!S_INIT) {
            onInit();
        }

        return S_IS_SUPPORT_DUAL_SIM;
    }

    public static boolean isSupportEasyAccess(Context ctxt, String packageName) {
        return isAppExisted(ctxt, packageName);
    }

    public static boolean isSupportHidi() {
        return false;
    }

    public static boolean isSupportL51SIMStructure() {
        return false;
    }

    /**
     * An absent ro.phone.function defaults to true, so only an explicit false disables the phone.
     */
    public static boolean isSupportPhone() {
        return SystemPropertiesReflection.getBoolean(PROP_KEY_PHONE_FUNCTION, true);
    }

    public static boolean isSupportShowLockscreenOnChromecast() {
        return USE_IDLESCREEN;
    }

    public static boolean isSupportShowNoSIMState() {
        if (!S_INIT) {
            onInit();
        }

        // The configured flag is overridden to true by the isCT() and isSprint() SKUs.
        return S_SHOW_NO_SIM_NOTIFICATION || isCT() || isSprint();
    }

    public static boolean isSupportWiFiCalling() {
        // Short-circuits: enableQCTWifiIms(), which may open a customization reader, runs only
        // when neither SKU check matches.
        return isTMO() || isMetropcs() || enableQCTWifiIms();
    }

    public static boolean isTMO() {
        if (!S_INIT) {
            onInit();
        }

        if (S_SKU_ID == SKU_ID_TMOUS) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTurnOnScreenByACPower() {
        if (!S_INIT) {
            onInit();
        }

        // Uses the same SKU test as the first half of isVZW(), without the
        // support_verizon_customize_feature override.
        return S_SKU_ID == SKU_ID_VERIZON_WWE;
    }

    public static boolean isVZW() {
        if (!S_INIT) {
            onInit();
        }

        // True when the SKU matches or when the lockscreen category sets
        // support_verizon_customize_feature.
        return S_SKU_ID == SKU_ID_VERIZON_WWE || S_SUPPORT_VERIZON_CUSTOMIZE_FEATURE;
    }

    public static boolean isVZWLTE() {
        if (!S_INIT) {
            onInit();
        }

        return S_SKU_ID == SKU_ID_VERIZON_WWE && isLTE();
    }

    public static boolean isWifiOnly() {
        if (!S_INIT) {
            onInit();
        }

        return S_IsWifiOnly;
    }

    public static final boolean isWorldPhone() {
        return false;
    }

    /**
     * Reads the categories in a fixed order through one shared reader variable, and each later
     * category reassigns it. A category that cannot be opened therefore leaves only its own fields
     * at their declared initial values. Where a field's initial value differs from its read
     * default, the result depends on whether the reader exists, not only on whether the key is
     * set.
     */
    private static void onInit() {
        if (!S_INIT) {
            HtcWrapCustomizationManager cfgManager = new HtcWrapCustomizationManager();
            HtcWrapCustomizationReader reader = null;

            if (cfgManager != null) {
                reader = cfgManager.getCustomizationReader(CATEGORY_SYSTEM,
                        1, false);
            }

            if (reader != null) {
                // sku_id drives every SKU comparison in the isXxx() checks and in
                // useEmergencyDial().
                S_SKU_ID = reader.readInteger(KEY_SKU_ID, SKU_ID_HTC_GENERIC);
                S_IsWifiOnly = reader.readBoolean(KEY_WIFI_ONLY, false);
                S_Support_3LM = reader.readBoolean(KEY_SUPPORT_3LM, false);
                S_IS_SUPPORT_DUAL_SIM = reader.readBoolean(KEY_SUPPORT_DUAL_SIM, false);
                // parseFloat throws NumberFormatException for a non-numeric sense_version. In that
                // case the exception reaches the caller, S_INIT stays false, and the fields
                // assigned just before keep their new values.
                S_SENSE = Float.parseFloat(reader.readString(KEY_SENSE, "5.0"));
                S_IS_SUPPORT_CHINA_SENSE_FEATURE = reader.readBoolean(KEY_SUPPORT_CHINA_SENSE_FEATURE,
                        false);

                MyLog.i(PREFIX, "onInit - S_SKU_ID: " + S_SKU_ID + ", S_IsWifiOnly: "
                        + S_IsWifiOnly + ", S_Support_3LM: " + S_Support_3LM
                        + ", S_IS_SUPPORT_DUAL_SIM: " + S_IS_SUPPORT_DUAL_SIM + ", S_SENSE:"
                        + S_SENSE + ", S_IS_SUPPORT_CHINA_SENSE_FEATURE: "
                        + S_IS_SUPPORT_CHINA_SENSE_FEATURE);
            }

            // The core framework category supplies the three keyguard SIM behaviours.
            if (cfgManager != null) {
                reader = cfgManager.getCustomizationReader(
                        CATEGORY_ANDROID_CORE_FRAMEWORK, 1,
                        false);
            }

            if (reader != null) {
                S_IS_LOCK_NOW_WHEN_SIM_ABSENT = reader.readBoolean(KEY_LOCK_NOW_WHEN_SIM_ABSENT,
                        false);
                S_IS_STUCK_NETWORK_LOCKED = reader.readBoolean(KEY_STUCK_NETWORK_LOCK, false);
                S_KEYGUARD_NO_PUK_SCREEN = reader.readBoolean(KEY_KEYGUARD_NO_PUK_SCREEN, false);
            }

            if (cfgManager != null) {
                reader = cfgManager.getCustomizationReader(CATEGORY_SETTINGS,
                        1, false);
            }
            // The EasyAccess default becomes true when the Settings reader exists but lacks the
            // key, and stays false when the reader is missing.
            if (reader != null) {
                S_EASYACCESS_DEFAULT_VALUE = reader.readBoolean(CATEGORY_HTC_EASYACCESS_ACTION,
                        true);
            }

            // Still the Settings reader: radio_type is read from the same category as the
            // EasyAccess key, with default 0.
            if (reader != null) {
                int radioType = reader.readInteger("radio_type", 0);
                sIsRUIMCardEnabled = (radioType == PhoneWrapCustomizationManager.RadioType.GSM_CDMA || radioType == PhoneWrapCustomizationManager.RadioType.WORLDPHONE_GSM);
            }

            if (cfgManager != null) {
                reader = cfgManager.getCustomizationReader(CATEGORY_EASYACCESSSERVICE,
                        1, false);
            }
            // The EasyAccessService reader supplies the quick-call default, which is again true
            // when the category exists without the key.
            if (reader != null) {
                S_QUICKCALL_DEFAULT_VALUE = reader.readBoolean(CATEGORY_HTC_QUICK_CALL_ACTION,
                        true);
            }

            if (cfgManager != null) {
                reader = cfgManager.getCustomizationReader(CATEGORY_HTCLOCKSCREEN,
                        1, false);
            }
            if (reader != null) {
                S_DEVICE_PERFORMANCE_LEVEL = reader.readInteger(KEY_DEVICE_PERFORMANCE_LEVEL, 80);
                S_IS_BYPASS_NETWORKLOCK = reader.readBoolean(KEY_BYPASS_NETWORKLOCK, false);
                S_BYPASS_NOSIGNAL_NOTIFICATION = reader.readBoolean(
                        KEY_BYPASS_NOSIGNAL_NOTIFICATION, false);
                S_HIDE_EMERGENCYCALL_BTN_WHEN_NOSERVICE = reader.readBoolean(
                        KEY_HIDE_EMERGENCYCALL_BTN_WHEN_NOSERVICE, false);
                S_SHOW_NO_SIM_NOTIFICATION = reader.readBoolean(KEY_SHOW_NO_SIM_NOTIFICATION,
                        false);
                S_SPECIFY_DUAL_SIM_STATE = reader.readBoolean(KEY_SPECIFY_DUAL_SIM_STATE, false);
                S_SHOW_INVALID_CARD_HINT = reader.readBoolean(KEY_SHOW_INVALID_CARD_HINT, false);
                S_MAX_NETWORKLOCK_RETRY_COUNT = reader
                        .readInteger(KEY_MAX_NETWORKLOCK_RETRY_COUNT, -1);
                S_SUPPORT_VERIZON_CUSTOMIZE_FEATURE = reader
                        .readBoolean(KEY_SUPPORT_VERIZON_CUSTOMIZE_FEATURE, false);

                MyLog.i(PREFIX, "onInit - S_DEVICE_PERFORMANCE_LEVEL: " + S_DEVICE_PERFORMANCE_LEVEL
                        + " S_IS_BYPASS_NETWORKLOCK:" + S_IS_BYPASS_NETWORKLOCK
                        + " S_BYPASS_NOSIGNAL_NOTIFICATION:" + S_BYPASS_NOSIGNAL_NOTIFICATION
                        + " S_HIDE_EMERGENCYCALL_BTN_WHEN_NOSERVICE:" + S_HIDE_EMERGENCYCALL_BTN_WHEN_NOSERVICE
                        + " S_SHOW_NO_SIM_NOTIFICATION:" + S_SHOW_NO_SIM_NOTIFICATION
                        + " S_SPECIFY_DUAL_SIM_STATE:" + S_SPECIFY_DUAL_SIM_STATE
                        + " S_SHOW_INVALID_CARD_HINT:" + S_SHOW_INVALID_CARD_HINT
                        + " S_MAX_NETWORKLOCK_RETRY_COUNT:" + S_MAX_NETWORKLOCK_RETRY_COUNT
                        + " S_SUPPORT_VERIZON_CUSTOMIZE_FEATURE:" + S_SUPPORT_VERIZON_CUSTOMIZE_FEATURE);
            }

            if (cfgManager != null) {
                reader = cfgManager.getCustomizationReader(
                        READER_NAME_TELEPHONY, 1, false);
            }
            if (reader != null) {
                // The default false here overrides the field's initial true whenever this reader
                // exists.
                S_IS_ICC_CARD_PROXY_ENABLED = reader.readBoolean("sim_card_proxy", false);
                MyLog.i(PREFIX, "onInit - S_IS_ICC_CARD_PROXY_ENABLED: " + S_IS_ICC_CARD_PROXY_ENABLED);
            }

            // Set last, so only a pass that gets this far stops later getters from re-running
            // onInit().
            S_INIT = true;
        }
    }

    public static boolean readEasyAccessDefaultValue() {
        if (!S_INIT) {
            onInit();
        }

        return S_EASYACCESS_DEFAULT_VALUE;
    }

    public static boolean readHtcQuickCallDefaultValue() {
        if (!S_INIT) {
            onInit();
        }

        return S_QUICKCALL_DEFAULT_VALUE;
    }

    /**
     * True only for SKU_ID_TELSTRA_WWE (37).
     */
    public static boolean useEmergencyDial() {
        if (!S_INIT) {
            onInit();
        }

        if (S_SKU_ID == SKU_ID_TELSTRA_WWE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean useEmergencyDialForPattern() {
        return false;
    }

    public static boolean useL51API() {
        return isL51();
    }
}
