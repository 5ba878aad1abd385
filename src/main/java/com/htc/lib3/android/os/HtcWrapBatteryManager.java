/*
 * Exposes string keys, boolean flags and int status codes held as static fields of two platform
 * classes, reading each one by reflection. A static initializer runs init(), which, when the
 * HDKLib0Util device check passes, loads the classes named by BATTERY_MANAGER and BATTERY_INTENTS
 * and caches one java.lang.reflect.Field per constant. Each static getter checks its cached Field
 * and owner Class for null, reads the value, and turns any absence or reflection failure into
 * HDKException. Instance methods call three methods by name on a supplied battery-stats object,
 * caching each java.lang.reflect.Method in a static field on first use.
 */
package com.htc.lib3.android.os;

import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.HDKLib0Util.HDKException;

import java.lang.reflect.InvocationTargetException;

public class HtcWrapBatteryManager
{
    /**
     * Returns the String held by the EXTRA_OVERLOAD field of the BATTERY_MANAGER class, or throws
     * HDKException if that field was never resolved or cannot be read.
     */
    public static String KEY_EXTRA_OVERLOAD() throws HDKException
    {
        // Both references are null on a device where init() skipped all lookups; the Field alone
        // is null when an earlier lookup in init() failed and stopped the rest.
        if (sEXTRA_OVERLOAD == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            // Field.get ignores its instance argument for a static field, so passing the Class
            // object works; for an instance field the Class object is not an instance and get
            // throws IllegalArgumentException. Since init() never calls setAccessible, a
            // non-public field makes get throw IllegalAccessException.
            strResult = (String) sEXTRA_OVERLOAD.get(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            // Only the message tells which reflective failure happened; the caught exception is
            // not attached.
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        // A field whose value is null comes back as null here, not as an exception.
        return strResult;
    }

    /**
     * Same pattern as KEY_EXTRA_OVERLOAD, reading EXTRA_USB_OVERHEAT from the BATTERY_MANAGER
     * class.
     */
    public static String KEY_EXTRA_USB_OVERHEAT() throws HDKException
    {
        if (sEXTRA_USB_OVERHEAT == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sEXTRA_USB_OVERHEAT.get(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }

    /**
     * Reads EXTRA_SUPPORT_EXTENSION from the BATTERY_MANAGER class with the same null check and
     * error mapping.
     */
    public static String KEY_EXTRA_SUPPORT_EXTENSION() throws HDKException
    {
        if (sEXTRA_SUPPORT_EXTENSION == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sEXTRA_SUPPORT_EXTENSION.get(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }

    /**
     * Reads EXTRA_POWER_JACKET_EXIST from the BATTERY_MANAGER class; this is the key name, while
     * VALUE_BATTERY_POWER_JACKET_EXIST reads the boolean value.
     */
    public static String KEY_EXTRA_POWER_JACKET_EXIST() throws HDKException
    {
        if (sEXTRA_POWER_JACKET_EXIST == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sEXTRA_POWER_JACKET_EXIST.get(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }
   
    /**
     * Reads EXTRA_POWER_JACKET_STATUS; the three VALUE_BATTERY_POWER_JACKET_STATUS_* getters below
     * return the int codes read from the BATTERY_MANAGER class.
     */
    public static String KEY_EXTRA_POWER_JACKET_STATUS() throws HDKException
    {
        if (sEXTRA_POWER_JACKET_STATUS == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sEXTRA_POWER_JACKET_STATUS.get(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }

    /**
     * Reads EXTRA_POWER_JACKET_LEVEL from the BATTERY_MANAGER class.
     */
    public static String KEY_EXTRA_POWER_JACKET_LEVEL() throws HDKException
    {
        if (sEXTRA_POWER_JACKET_LEVEL == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sEXTRA_POWER_JACKET_LEVEL.get(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }
    
	/**
	 * Reads EXTRA_PLUGIN_STATUS from the BATTERY_MANAGER class.
	 */
	public static String KEY_EXTRA_PLUGIN_STATUS() throws HDKException
    {
        if (sEXTRA_PLUGIN_STATUS == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sEXTRA_PLUGIN_STATUS.get(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }

	/**
	 * Reads EXTRA_UNSUPPORT_CHARGER, the last String key taken from the BATTERY_MANAGER class.
	 */
	public static String KEY_EXTRA_UNSUPPORT_CHARGER() throws HDKException
    {
        if (sEXTRA_UNSUPPORT_CHARGER == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sEXTRA_UNSUPPORT_CHARGER.get(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }
   
    /**
     * Reads a boolean constant; Field.getBoolean throws IllegalArgumentException when the field's
     * value cannot be widened to boolean, which is reported as HDKException.
     */
    public static boolean VALUE_BATTERY_POWER_JACKET_NOT_EXIST() throws HDKException
    {
        if (sBATTERY_POWER_JACKET_NOT_EXIST == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        // The false start value is never returned on failure: every failing path throws first, so
        // a false result is always the field's real value.
        boolean blnResult = false;
        try
        {
            blnResult = sBATTERY_POWER_JACKET_NOT_EXIST.getBoolean(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return blnResult;
    }

    /**
     * Read on its own Field, not derived from VALUE_BATTERY_POWER_JACKET_NOT_EXIST; either can be
     * unavailable while the other works.
     */
    public static boolean VALUE_BATTERY_POWER_JACKET_EXIST() throws HDKException
    {
        if (sBATTERY_POWER_JACKET_EXIST == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        boolean blnResult = false;
        try
        {
            blnResult = sBATTERY_POWER_JACKET_EXIST.getBoolean(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return blnResult;
    }
    
    /**
     * Field.getInt accepts byte, short, char and int fields by widening; a long or non-numeric
     * field makes it throw IllegalArgumentException.
     */
    public static int VALUE_BATTERY_POWER_JACKET_STATUS_NOT_CHARGING() throws HDKException
    {
        if (sBATTERY_POWER_JACKET_STATUS_NOT_CHARGING == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        // The -1 start value is overwritten or the method throws, so -1 is returned only if the
        // field itself holds -1.
        int intResult = -1;
        try
        {
            intResult = sBATTERY_POWER_JACKET_STATUS_NOT_CHARGING.getInt(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return intResult;
    }

    /**
     * Same int read as VALUE_BATTERY_POWER_JACKET_STATUS_NOT_CHARGING, for the CHARGING code.
     */
    public static int VALUE_BATTERY_POWER_JACKET_STATUS_CHARGING() throws HDKException
    {
        if (sBATTERY_POWER_JACKET_STATUS_CHARGING == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        int intResult = -1;
        try
        {
            intResult = sBATTERY_POWER_JACKET_STATUS_CHARGING.getInt(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return intResult;
    }

    /**
     * Same int read for the CHARGING_FULL code.
     */
    public static int VALUE_BATTERY_POWER_JACKET_STATUS_CHARGING_FULL() throws HDKException
    {
        if (sBATTERY_POWER_JACKET_STATUS_CHARGING_FULL == null || sHtcBatteryManager == null)
        {
            throw new HDKException();
        }
        int intResult = -1;
        try
        {
            intResult = sBATTERY_POWER_JACKET_STATUS_CHARGING_FULL.getInt(sHtcBatteryManager);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return intResult;
    }

    // action string : broadcast send while battery warning info changed.
    public static String INTENT_ACTION_BATTERY_WARNING_INFO() throws HDKException
    {
        // From here on, getters read fields of the BATTERY_INTENTS class and check
        // sHtcBatteryIntents; if that class failed to load, every one of these Fields is null as
        // well.
        if (sACTION_BATTERY_WARNING_INFO == null || sHtcBatteryIntents == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sACTION_BATTERY_WARNING_INFO.get(sHtcBatteryIntents);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }

    /**
     * Reads ACTION_BATTERY_CHANGE_NOTIFICATION from the BATTERY_INTENTS class.
     */
    public static String INTENT_ACTION_BATTERY_CHANGE_NOTIFICATION() throws HDKException
    {
        if (sACTION_BATTERY_CHANGE_NOTIFICATION == null || sHtcBatteryIntents == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sACTION_BATTERY_CHANGE_NOTIFICATION.get(sHtcBatteryIntents);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }
    // string action for sending broadcast while power jacket on/off
    public static String INTENT_ACTION_POWER_JACKET_CHANGED() throws HDKException
    {
        // Same null check and mapping as the other BATTERY_INTENTS getters.
        if (sACTION_POWER_JACKET_CHANGED == null || sHtcBatteryIntents == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sACTION_POWER_JACKET_CHANGED.get(sHtcBatteryIntents);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }
    /**
     * Reads ACTION_BATTERY_CHANGE_PARTIAL from the BATTERY_INTENTS class.
     */
    public static String INTENT_ACTION_BATTERY_CHANGE_PARTIAL() throws HDKException
    {
        if (sACTION_BATTERY_CHANGE_PARTIAL == null || sHtcBatteryIntents == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sACTION_BATTERY_CHANGE_PARTIAL.get(sHtcBatteryIntents);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }
    /**
     * Despite the KEY_EXTRA prefix, this key is read from the BATTERY_INTENTS class, so its check
     * uses sHtcBatteryIntents, not sHtcBatteryManager.
     */
    public static String KEY_EXTRA_BATTERY_CHARGING_OVER_VOLTAGE() throws HDKException
    {
        if (sEXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE == null || sHtcBatteryIntents == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sEXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE.get(sHtcBatteryIntents);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }    
    /**
     * Reads ACTION_BATTERY_OVERHEATING from the BATTERY_INTENTS class.
     */
    public static String INTENT_ACTION_BATTERY_OVERHEATING() throws HDKException
    {
        if (sACTION_BATTERY_OVERHEATING == null || sHtcBatteryIntents == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sACTION_BATTERY_OVERHEATING.get(sHtcBatteryIntents);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }
    /**
     * Reads the extra key that goes with ACTION_BATTERY_OVERHEATING, also from the BATTERY_INTENTS
     * class.
     */
    public static String KEY_EXTRA_BATTERY_OVERHEAT_EVENT() throws HDKException
    {
        if (sEXTRA_KEY_BATTERY_OVERHEAT_EVENT == null || sHtcBatteryIntents == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sEXTRA_KEY_BATTERY_OVERHEAT_EVENT.get(sHtcBatteryIntents);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }

    /**
     * Reads ACTION_CPU_OVERHEAT from the BATTERY_INTENTS class.
     */
    public static String INTENT_ACTION_CPU_OVERHEAT() throws HDKException
    {
        if (sACTION_CPU_OVERHEAT == null || sHtcBatteryIntents == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sACTION_CPU_OVERHEAT.get(sHtcBatteryIntents);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }
    /**
     * Reads the extra key that goes with ACTION_CPU_OVERHEAT; it is the last Field init()
     * resolves, so any earlier lookup failure leaves it null.
     */
    public static String KEY_EXTRA_CPU_OVERHEAT_EVENT() throws HDKException
    {
        if (sEXTRA_KEY_CPU_OVERHEAT_EVENT == null || sHtcBatteryIntents == null)
        {
            throw new HDKException();
        }
        String strResult = null;
        try
        {
            strResult = (String) sEXTRA_KEY_CPU_OVERHEAT_EVENT.get(sHtcBatteryIntents);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        return strResult;
    }
    
    
	/**
	 * Names passed to Class.forName in init(); fields are then found with getDeclaredField, which
	 * sees only fields declared directly in these classes, not inherited ones.
	 */
	private static final String BATTERY_MANAGER="android.os.BatteryManager";
	private static final String BATTERY_INTENTS="com.htc.content.Intents";
    
    
    /**
     * Each Field stays null unless init() resolves it, and getters treat null as unavailable.
     * These declarations sit before the static block, so their null initializers run before init()
     * assigns them.
     */
    private static java.lang.reflect.Field sEXTRA_OVERLOAD = null;
	private static java.lang.reflect.Field sEXTRA_USB_OVERHEAT = null;
	private static java.lang.reflect.Field sEXTRA_SUPPORT_EXTENSION = null;
	private static java.lang.reflect.Field sEXTRA_POWER_JACKET_EXIST = null;
	private static java.lang.reflect.Field sEXTRA_POWER_JACKET_STATUS = null;
	private static java.lang.reflect.Field sEXTRA_POWER_JACKET_LEVEL = null;
	private static java.lang.reflect.Field sEXTRA_PLUGIN_STATUS = null;
	private static java.lang.reflect.Field sEXTRA_UNSUPPORT_CHARGER = null;
	private static java.lang.reflect.Field sBATTERY_POWER_JACKET_EXIST = null;
	private static java.lang.reflect.Field sBATTERY_POWER_JACKET_NOT_EXIST = null;
	private static java.lang.reflect.Field sBATTERY_POWER_JACKET_STATUS_NOT_CHARGING = null;
	private static java.lang.reflect.Field sBATTERY_POWER_JACKET_STATUS_CHARGING = null;
	private static java.lang.reflect.Field sBATTERY_POWER_JACKET_STATUS_CHARGING_FULL = null;
	private static java.lang.reflect.Field sACTION_BATTERY_WARNING_INFO = null;
			private static java.lang.reflect.Field sACTION_BATTERY_CHANGE_NOTIFICATION = null;
	private static java.lang.reflect.Field sACTION_BATTERY_CHANGE_PARTIAL = null;
	private static java.lang.reflect.Field sACTION_POWER_JACKET_CHANGED = null;
	private static java.lang.reflect.Field sEXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE = null;
	private static java.lang.reflect.Field sACTION_BATTERY_OVERHEATING = null;
	private static java.lang.reflect.Field sEXTRA_KEY_BATTERY_OVERHEAT_EVENT = null;
	private static java.lang.reflect.Field sACTION_CPU_OVERHEAT = null;
	private static java.lang.reflect.Field sEXTRA_KEY_CPU_OVERHEAT_EVENT = null;
    /**
     * Runs once when the class initializes; a runtime exception other than the ones init() catches
     * would escape here and fail class initialization.
     */
    static
    {
        init();
    }

    // Resolves the HTC-specific fields by reflection; on other devices they stay null.
    private static void init()
    {
        try
        {
            // When the check fails nothing is assigned, and every static getter throws
            // HDKException.
            if (HDKLib0Util.isHTCDevice())
            {
                // All lookups share one try block in a fixed order, so the first missing class or
                // field stops the rest: Fields assigned before it stay usable and those after it
                // stay null. Reordering these lines changes which getters survive such a failure.
                sHtcBatteryManager = Class.forName(BATTERY_MANAGER);
                // If this class is missing, sHtcBatteryManager is already set but no Field has
                // been resolved yet, so the BATTERY_MANAGER getters fail as well.
                sHtcBatteryIntents = Class.forName(BATTERY_INTENTS);
                sEXTRA_OVERLOAD = sHtcBatteryManager.getDeclaredField("EXTRA_OVERLOAD");
                sEXTRA_USB_OVERHEAT = sHtcBatteryManager.getDeclaredField("EXTRA_USB_OVERHEAT");
                sEXTRA_SUPPORT_EXTENSION = sHtcBatteryManager.getDeclaredField("EXTRA_SUPPORT_EXTENSION");
                sEXTRA_POWER_JACKET_EXIST = sHtcBatteryManager.getDeclaredField("EXTRA_POWER_JACKET_EXIST");
                sEXTRA_POWER_JACKET_STATUS = sHtcBatteryManager.getDeclaredField("EXTRA_POWER_JACKET_STATUS");
                sEXTRA_POWER_JACKET_LEVEL = sHtcBatteryManager.getDeclaredField("EXTRA_POWER_JACKET_LEVEL");
                sEXTRA_PLUGIN_STATUS = sHtcBatteryManager.getDeclaredField("EXTRA_PLUGIN_STATUS");
                sEXTRA_UNSUPPORT_CHARGER = sHtcBatteryManager.getDeclaredField("EXTRA_UNSUPPORT_CHARGER");
            	sBATTERY_POWER_JACKET_EXIST = sHtcBatteryManager.getDeclaredField("BATTERY_POWER_JACKET_EXIST");
            	sBATTERY_POWER_JACKET_NOT_EXIST = sHtcBatteryManager.getDeclaredField("BATTERY_POWER_JACKET_NOT_EXIST");
            	sBATTERY_POWER_JACKET_STATUS_NOT_CHARGING = sHtcBatteryManager.getDeclaredField("BATTERY_POWER_JACKET_STATUS_NOT_CHARGING");
            	sBATTERY_POWER_JACKET_STATUS_CHARGING = sHtcBatteryManager.getDeclaredField("BATTERY_POWER_JACKET_STATUS_CHARGING");
            	sBATTERY_POWER_JACKET_STATUS_CHARGING_FULL = sHtcBatteryManager.getDeclaredField("BATTERY_POWER_JACKET_STATUS_CHARGING_FULL");
            	// The lookups switch to the BATTERY_INTENTS class here; a missing field among the
            	// BATTERY_MANAGER lookups above leaves all of these null.
            	sACTION_BATTERY_WARNING_INFO = sHtcBatteryIntents.getDeclaredField("ACTION_BATTERY_WARNING_INFO");
                sACTION_BATTERY_CHANGE_NOTIFICATION = sHtcBatteryIntents.getDeclaredField("ACTION_BATTERY_CHANGE_NOTIFICATION");
            	sACTION_BATTERY_CHANGE_PARTIAL = sHtcBatteryIntents.getDeclaredField("ACTION_BATTERY_CHANGE_PARTIAL");
            	sACTION_POWER_JACKET_CHANGED = sHtcBatteryIntents.getDeclaredField("ACTION_POWER_JACKET_CHANGED");
            	sEXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE = sHtcBatteryIntents.getDeclaredField("EXTRA_KEY_BATTERY_CHARGING_OVER_VOLTAGE");
            	sACTION_BATTERY_OVERHEATING = sHtcBatteryIntents.getDeclaredField("ACTION_BATTERY_OVERHEATING");
            	sEXTRA_KEY_BATTERY_OVERHEAT_EVENT = sHtcBatteryIntents.getDeclaredField("EXTRA_KEY_BATTERY_OVERHEAT_EVENT");
            	sACTION_CPU_OVERHEAT = sHtcBatteryIntents.getDeclaredField("ACTION_CPU_OVERHEAT");
            	sEXTRA_KEY_CPU_OVERHEAT_EVENT = sHtcBatteryIntents.getDeclaredField("EXTRA_KEY_CPU_OVERHEAT_EVENT");
            }
        }
        catch (NoSuchFieldException ex)
        {
            // Failures are only printed; the class still initializes, and the affected getters
            // report HDKException when they are called.
            ex.printStackTrace();
        }
        catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
        }
        catch (IllegalArgumentException ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Leaves mBatteryStatsImpl null, so getLastHistoryRecordTime and getStartHistoryTime throw
     * HDKException on such an instance; getDisplayTurnedOnTime still works because it takes its
     * target as an argument.
     */
    public HtcWrapBatteryManager()
    {

    }
    /**
     * 
     * @param object the batteryStats instance
     */
    public HtcWrapBatteryManager(Object object)
    {
        // Stored as given with no type check; a wrong object shows up only when a later reflective
        // lookup or call fails.
        mBatteryStatsImpl = object;
    }
    /**
     * Owner classes for the cached Fields. These come after the static block but have no
     * initializer, so the values init() assigned survive; adding an initializer here would run
     * after init() and reset them, making every getter throw.
     */
    private static Class sHtcBatteryManager;
	private static Class sHtcBatteryIntents;
 
    /**
     * For getDisplayTurnedOnTime
     */
    private static java.lang.reflect.Method sMethod_getDisplayTurnedOnTime = null;
    /**
     * Target of getLastHistoryRecordTime and getStartHistoryTime; set only through the
     * one-argument constructor.
     */
    private Object mBatteryStatsImpl = null;
    /**
     * Calls getDisplayTurnedOnTime(long, int) on the object argument, not on mBatteryStatsImpl.
     */
    public long getDisplayTurnedOnTime(Object object, long time, int which) throws HDKException
    {
        if (object == null)
        {
            throw new HDKException();
        }
        Long res = null;
        // time and which are boxed to Long and Integer; Method.invoke unboxes them to match the
        // long and int parameters of the looked-up method.
        Object params[] = new Object[]
        {
            (Long) time,
            (Integer) which
        };
        try
        {
            // The Method is looked up from the class of the first object passed and kept in a
            // static field shared by all instances; a later object of an unrelated class reuses
            // it, and invoke then throws IllegalArgumentException, reported as HDKException.
            if (sMethod_getDisplayTurnedOnTime == null)
            {
                // getMethod finds only public methods, inherited ones included; a missing or
                // non-public method gives NoSuchMethodException and a bare HDKException.
                sMethod_getDisplayTurnedOnTime = object.getClass().getMethod("getDisplayTurnedOnTime",
                        new Class[]
                        { long.class,
                          int.class});
            }
            // invoke returns the primitive long result boxed as a Long, so a target result of 5000
            // arrives as Long 5000 and leaves this method as 5000L.
            res = (Long) sMethod_getDisplayTurnedOnTime.invoke(object, params);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        catch (InvocationTargetException e)
        {
            // The target method itself threw; its exception is not carried into the HDKException.
            throw new HDKException("Method Invoke failed with InvocationTargetException");
        }
        catch (NoSuchMethodException e)
        {
            throw new HDKException();
        }
        // The Long is unboxed to long on return.
        return res;
    }
    
    
    /**
     * For getLastHistoryRecordTime
     */
    private static java.lang.reflect.Method sMethod_getLastHistoryRecordTime = null;

    public long getLastHistoryRecordTime() throws HDKException
    {
        // Requires an instance built with the one-argument constructor and a non-null object.
        if (mBatteryStatsImpl == null)
        {
            throw new HDKException();
        }
        Long res = null;
        // An empty argument array matches the no-parameter signature used in the lookup below.
        Object params[] = new Object[]
        {
        };
        try
        {
            // As with getDisplayTurnedOnTime, the Method comes from the class of the first
            // mBatteryStatsImpl seen and is shared by all instances afterwards.
            if (sMethod_getLastHistoryRecordTime == null)
            {
                sMethod_getLastHistoryRecordTime = mBatteryStatsImpl.getClass().getMethod("getLastHistoryRecordTime",
                        new Class[]
                        {});
            }
            // The long result comes back boxed; a target whose class lacks a compatible method
            // fails in invoke with IllegalArgumentException.
            res = (Long) sMethod_getLastHistoryRecordTime.invoke(mBatteryStatsImpl, params);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        catch (InvocationTargetException e)
        {
            throw new HDKException("Method Invoke failed with InvocationTargetException");
        }
        catch (NoSuchMethodException e)
        {
            throw new HDKException();
        }
        // Unboxed to long on return.
        return res;
    }
    
    /**
     * For getStartHistoryTime
     */
    private static java.lang.reflect.Method sMethod_getStartHistoryTime = null;

    public long getStartHistoryTime(int which) throws HDKException
    {
        // Same precondition as getLastHistoryRecordTime: mBatteryStatsImpl must be set through the
        // one-argument constructor.
        if (mBatteryStatsImpl == null)
        {
            throw new HDKException();
        }
        Long res = null;
        // which is boxed to Integer and unboxed by invoke to match the int parameter.
        Object params[] = new Object[]
        {
            (Integer) which
        };
        try
        {
            // Looked up once with an int parameter type; an overload taking a different type is
            // never chosen.
            if (sMethod_getStartHistoryTime == null)
            {
                sMethod_getStartHistoryTime = mBatteryStatsImpl.getClass().getMethod("getStartHistoryTime",
                        new Class[]
                        { int.class});
            }
            // Forwards which unchanged; any range rule on it is enforced, if at all, by the target
            // method, whose exceptions arrive as InvocationTargetException.
            res = (Long) sMethod_getStartHistoryTime.invoke(mBatteryStatsImpl, params);
        }
        catch (IllegalAccessException e)
        {
            throw new HDKException("Method Invoke failed with IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            throw new HDKException("Method Invoke failed with IllegalArgumentException");
        }
        catch (InvocationTargetException e)
        {
            throw new HDKException("Method Invoke failed with InvocationTargetException");
        }
        catch (NoSuchMethodException e)
        {
            throw new HDKException();
        }
        // Unboxed to long on return.
        return res;
    }

}
