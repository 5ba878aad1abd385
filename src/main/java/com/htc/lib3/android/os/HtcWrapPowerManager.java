/*
 * Reaches power-management calls and string constants on android.os.PowerManager that the public
 * SDK does not expose, using reflection. Creating an instance stores the context's power service
 * object in a static field shared by all instances. The instance methods look up a named method on
 * that object's runtime class, cache it in a static Method field, and invoke it. getString reads a
 * static field of PowerManager whose name comes from FieldName, and falls back to built-in strings
 * for some names. Every reflective failure is rethrown as HDKLib0Util.HDKException, without the
 * original exception as its cause.
 */
package com.htc.lib3.android.os;

import android.content.Context;
import android.os.IBinder;

import com.htc.lib0.HDKLib0Util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The android.os.PowerManager bridge class on this platform.
 */
public class HtcWrapPowerManager {

	/**
	 * Class name passed to Class.forName in init; the resulting Class is what getFieldValue
	 * searches for declared static fields.
	 */
	final private static String POWER_MANAGER = "android.os.PowerManager";
    /**
     * HTC Framework Defined Keys
     */
    final private static String sINTENT_SCREEN_ON = "INTENT_ACTUAL_SCREEN_ON";
    final private static String sINTENT_SCREEN_OFF = "INTENT_ACTUAL_SCREEN_OFF";
    final private static String sSCREEN_OFF_REASON = "SCREEN_OFF_REASON";
    final private static String sINTENT_HTC_POWERSAVER_ON = "INTENT_HTC_POWERSAVER_ON";
    final private static String sINTENT_HTC_POWERSAVER_OFF = "INTENT_HTC_POWERSAVER_OFF";
    final private static String sINTENT_AUTOMODE_ON = "INTENT_AUTOMODE_ON";
    final private static String sINTENT_AUTOMODE_OFF = "INTENT_AUTOMODE_OFF";
    final private static String sINTENT_EXTREME_AUTOMODE_ON = "INTENT_EXTREME_AUTOMODE_ON";
    final private static String sINTENT_EXTREME_AUTOMODE_OFF = "INTENT_EXTREME_AUTOMODE_OFF";
    
    final private static String sACTION_HTC_SCREEN_STATUS = "ACTION_HTC_SCREEN_STATUS";
    final private static String sEXTRA_SCREEN_STATUS = "EXTRA_SCREEN_STATUS";

    final private static String sINTENT_BRIGHTER_ONLY_ON = "INTENT_BRIGHTER_ONLY_ON";
    final private static String sINTENT_BRIGHTER_ONLY_OFF = "INTENT_BRIGHTER_ONLY_OFF";
    final private static String sINTENT_AUDIO_STREAMING_MODE_CHANGE = "INTENT_AUDIO_STREAMING_MODE_CHANGE";
    final private static String sEXTRA_ENTERING_SCREEN_BRIGHTNESS = "EXTRA_ENTERING_SCREEN_BRIGHTNESS";
    final private static String sEXTRA_BACKLIGHT_DELAY = "EXTRA_BACKLIGHT_DELAY";
    final private static String sEXTRA_AUDIO_STREAMING_MODE = "EXTRA_AUDIO_STREAMING_MODE";
    final private static String sEXTRA_AUDIO_STREAMING_UID = "EXTRA_AUDIO_STREAMING_UID";
    final private static String sINTENT_MIRROR_LINK_MODE_ALIVE = "INTENT_MIRROR_LINK_MODE_ALIVE";
    final private static String sINTENT_MIRROR_LINK_MODE = "INTENT_MIRROR_LINK_MODE";
    final private static String sEXTRA_MIRROR_LINK_CONNECTED = "EXTRA_MIRROR_LINK_CONNECTED";
    final private static String sINTENT_MIRROR_DISPLAY_STATE_CHANGED = "INTENT_MIRROR_DISPLAY_STATE_CHANGED";
    final private static String sEXTRA_MIRROR_DISPLAY_STATUS = "EXTRA_MIRROR_DISPLAY_STATUS";

	/**
	 * Defined the feature key.
	 */
	public static enum FieldName {
		/**
		 * Each constant carries the exact name of the PowerManager field to read, and that name is
		 * identical to the enum constant's own name, so getFieldValue can look it up by text.
		 */
		INTENT_SCREEN_ON(sINTENT_SCREEN_ON), INTENT_SCREEN_OFF(sINTENT_SCREEN_OFF), SCREEN_OFF_REASON(sSCREEN_OFF_REASON),
	    INTENT_HTC_POWERSAVER_ON(sINTENT_HTC_POWERSAVER_ON), INTENT_HTC_POWERSAVER_OFF(sINTENT_HTC_POWERSAVER_OFF),
	    INTENT_AUTOMODE_ON(sINTENT_AUTOMODE_ON), INTENT_AUTOMODE_OFF(sINTENT_AUTOMODE_OFF),
	    INTENT_EXTREME_AUTOMODE_ON(sINTENT_EXTREME_AUTOMODE_ON), INTENT_EXTREME_AUTOMODE_OFF(sINTENT_EXTREME_AUTOMODE_OFF),
		ACTION_HTC_SCREEN_STATUS(sACTION_HTC_SCREEN_STATUS), EXTRA_SCREEN_STATUS(sEXTRA_SCREEN_STATUS),
	    INTENT_BRIGHTER_ONLY_ON(sINTENT_BRIGHTER_ONLY_ON), INTENT_BRIGHTER_ONLY_OFF(sINTENT_BRIGHTER_ONLY_OFF),
	    INTENT_AUDIO_STREAMING_MODE_CHANGE(sINTENT_AUDIO_STREAMING_MODE_CHANGE),
	    EXTRA_ENTERING_SCREEN_BRIGHTNESS(sEXTRA_ENTERING_SCREEN_BRIGHTNESS), EXTRA_BACKLIGHT_DELAY(sEXTRA_BACKLIGHT_DELAY),
	    EXTRA_AUDIO_STREAMING_MODE(sEXTRA_AUDIO_STREAMING_MODE), EXTRA_AUDIO_STREAMING_UID(sEXTRA_AUDIO_STREAMING_UID),
        INTENT_MIRROR_LINK_MODE_ALIVE(sINTENT_MIRROR_LINK_MODE_ALIVE), INTENT_MIRROR_LINK_MODE(sINTENT_MIRROR_LINK_MODE),
        EXTRA_MIRROR_LINK_CONNECTED(sEXTRA_MIRROR_LINK_CONNECTED),
        INTENT_MIRROR_DISPLAY_STATE_CHANGED(sINTENT_MIRROR_DISPLAY_STATE_CHANGED), EXTRA_MIRROR_DISPLAY_STATUS(sEXTRA_MIRROR_DISPLAY_STATUS);

		private String fieldName;

		private FieldName (String fieldName) {
			this.fieldName = fieldName;
		}

		/**
		 * Returned string is used both as the reflective field name and as the key for the
		 * fallback values in getFieldValue.
		 */
		public String getFieldName () {
			return fieldName;
		}
	}

	/* Class */
	private static Class sHtcPM = null;
	/* Instance */
	private static Object htcPowerManager = null;
	/* Method for SDK support */
	private static Method sMethod_isActualScreenOn = null;
	/**
	 * Each cached Method starts null and is filled on the first call to its wrapper, then reused
	 * by every instance; it is resolved against the class of whichever power service object was
	 * stored at that moment.
	 */
	private static Method sMethod_customizeScreenDelay_Once = null;
	private static Method sMethod_customizeScreenDelay_Always = null;
	private static Method sMethod_customizeScreenDelay_System = null;
	private static Method sMethod_informEndCall = null;
	private static Method sMethod_fetchCurrentBrightnessValue = null;

	static {
		// Runs once when the class loads, so sHtcPM is already decided before any constructor or
		// getString call.
		init();
	}

	/**
	 * Wraps the system power service of the given context.
	 */
	public HtcWrapPowerManager (Context context) {
		// Writes the shared static field, so constructing a second instance replaces the object
		// every existing instance invokes methods on.
		htcPowerManager = context.getSystemService(Context.POWER_SERVICE);
	}

	/**
	 * Leaves sHtcPM null when HDKLib0Util.isHTCDevice() is false or the class cannot be loaded;
	 * getFieldValue then throws for every field instead of reflecting.
	 */
	private static void init () {
		try {
			if (HDKLib0Util.isHTCDevice()) {
				sHtcPM = Class.forName(POWER_MANAGER);
			}
		} catch (ClassNotFoundException e) {
			// Load failures are only printed here, so the class itself still initializes and the
			// error surfaces later as an HDKException from getFieldValue.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards mode and override unchanged to the service object's public
	 * customizeScreenDelay_Always(int, boolean); any exception it throws comes back as
	 * InvocationTargetException and is rethrown as HDKException.
	 */
	public void customizeScreenDelay_Always (int mode, boolean override) throws HDKLib0Util.HDKException {
		// Autoboxes the int and boolean so Method.invoke can take them; invoke unboxes them to
		// match the int.class and boolean.class signature.
		Object[] customizeScreenDelay_param = { mode, override };
		try {
			// getMethod finds only public methods, including inherited ones, with exactly these
			// parameter types; a missing method becomes the message-less HDKException below.
			if (sMethod_customizeScreenDelay_Always == null) {
				sMethod_customizeScreenDelay_Always = htcPowerManager.getClass()
						.getMethod("customizeScreenDelay_Always", int.class, boolean.class);
			}
			sMethod_customizeScreenDelay_Always.invoke(htcPowerManager, customizeScreenDelay_param);
		} catch (IllegalAccessException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
		} catch (NoSuchMethodException e) {
			// NoSuchMethodException yields an HDKException with no message, which lets a caller
			// tell an absent method apart from an invocation failure only by the missing text.
			throw new HDKLib0Util.HDKException();
		}
	}

    /**
     * Same reflective pattern as customizeScreenDelay_Always, targeting customizeScreenDelay_Once
     * with its own cached Method.
     */
    public void customizeScreenDelay_Once (int mode, boolean override) throws HDKLib0Util.HDKException {
            Object[] customizeScreenDelay_param = { mode, override };
            try {
                    if (sMethod_customizeScreenDelay_Once == null) {
                            sMethod_customizeScreenDelay_Once = htcPowerManager.getClass()
                                            .getMethod("customizeScreenDelay_Once", int.class, boolean.class);
                    }
                    sMethod_customizeScreenDelay_Once.invoke(htcPowerManager, customizeScreenDelay_param);
            } catch (IllegalAccessException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            } catch (NoSuchMethodException e) {
                    throw new HDKLib0Util.HDKException();
            }
    }

	/**
	 * Same reflective pattern again, targeting customizeScreenDelay_System; the three wrappers
	 * differ only in method name and cache field.
	 */
	public void customizeScreenDelay_System (int mode, boolean override) throws HDKLib0Util.HDKException {
            Object[] customizeScreenDelay_param = { mode, override };
            try {
                    if (sMethod_customizeScreenDelay_System == null) {
                            sMethod_customizeScreenDelay_System = htcPowerManager.getClass()
                                            .getMethod("customizeScreenDelay_System", int.class, boolean.class);
                    }
                    sMethod_customizeScreenDelay_System.invoke(htcPowerManager, customizeScreenDelay_param);
            } catch (IllegalAccessException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            } catch (NoSuchMethodException e) {
                    throw new HDKLib0Util.HDKException();
            }
	}

	/**
	 * Looks up the no-argument public fetchCurrentBrightnessValue on the service object and
	 * returns its result.
	 */
	public int fetchCurrentBrightnessValue () throws HDKLib0Util.HDKException {
            try {
                    if (sMethod_fetchCurrentBrightnessValue == null) {
                            sMethod_fetchCurrentBrightnessValue = htcPowerManager.getClass()
                                            .getMethod("fetchCurrentBrightnessValue", new Class[] {});
                    }
                    // The reflective result is an Object, so it is cast to Integer and
                    // auto-unboxed to the int return type.
                    return (Integer) sMethod_fetchCurrentBrightnessValue.invoke(htcPowerManager, new Object[] {});
            } catch (IllegalAccessException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            } catch (NoSuchMethodException e) {
                    throw new HDKLib0Util.HDKException();
            }
	}

	/**
	 * Resolves a FieldName to a value: a static field declared directly on PowerManager if
	 * present, otherwise one of the built-in fallback strings, otherwise an HDKException. The
	 * checks run in order: class loaded, argument non-null, name non-null.
	 */
	protected Object getFieldValue (HtcWrapPowerManager.FieldName fieldName) throws HDKLib0Util.HDKException {
            if (sHtcPM == null) {
                    throw new HDKLib0Util.HDKException("get Class HtcWrapPowermanager==null");
            } else {
                    if (fieldName == null) {
                            throw new HDKLib0Util.HDKException("fieldName is null");
                    } else {
                            // Always non-null for the enum constants as declared, because each
                            // passes a non-null string literal; the check guards the field
                            // reflectively read below.
                            String tempString = fieldName.getFieldName();
                            if (tempString == null) {
                                    throw new HDKLib0Util.HDKException("tempString is null");
                            } else {
                                    Object resultObject = null;
                                    Field classField = null;
                                    try {
                                            // getDeclaredField searches only fields declared by
                                            // PowerManager itself, not inherited ones; when it
                                            // fails, classField stays null.
                                            classField = sHtcPM.getDeclaredField(fieldName.getFieldName());
                                    } catch (NoSuchFieldException e) {
                                            // The missing field is not fatal here; the fallback
                                            // chain decides whether a value can still be returned.
                                            e.printStackTrace();
                                            // Fall back to known values when the framework lacks the field
                                            if (tempString.equals("ACTION_HTC_SCREEN_STATUS")) {
												// Example: FieldName.ACTION_HTC_SCREEN_STATUS has
												// name "ACTION_HTC_SCREEN_STATUS"; when PowerManager
												// lacks that field, this string is returned without
												// any reflection.
												resultObject = "com.htc.intent.action.HTC_SCREEN_STATUS";
                                            } else if (tempString.equals("EXTRA_SCREEN_STATUS")) {
												resultObject = "screen_status";
                                            } else if (tempString.equals("INTENT_BRIGHTER_ONLY_ON")) {
												resultObject = "com.htc.intent.action.CAMERA_BRIGHTER_ONLY_ON";
                                            } else if (tempString.equals("INTENT_BRIGHTER_ONLY_OFF")) {
												resultObject = "com.htc.intent.action.CAMERA_BRIGHTER_ONLY_OFF";
                                            } else if (tempString.equals("INTENT_AUDIO_STREAMING_MODE_CHANGE")) {
												resultObject = "com.htc.Audio.Streaming.ModeChange";
                                            } else if (tempString.equals("EXTRA_ENTERING_SCREEN_BRIGHTNESS")) {
												resultObject = "entering.screen.brightness";
                                            } else if (tempString.equals("EXTRA_BACKLIGHT_DELAY")) {
												resultObject = "backlight.delay";
                                            } else if (tempString.equals("EXTRA_AUDIO_STREAMING_MODE")) {
												resultObject = "audio_streaming_status";
                                            } else if (tempString.equals("EXTRA_AUDIO_STREAMING_UID")) {
												resultObject = "uid";
                                            } else if (tempString.equals(sINTENT_MIRROR_LINK_MODE_ALIVE)) {
                                            	// These last five comparisons use the private
                                            	// constants instead of literals; their text equals
                                            	// the names they are compared against, so the
                                            	// behaviour is the same.
                                            	resultObject =  "com.htc.HTCMirrorLinkServer.CONNECTION_ALIVE";
                                            } else if (tempString.equals(sINTENT_MIRROR_LINK_MODE)) {
                                            	resultObject =  "com.htc.HTCMirrorLinkServer.CONNECTION_STATE";
                                            } else if (tempString.equals(sEXTRA_MIRROR_LINK_CONNECTED)) {
                                            	resultObject =  "IsConnected";
                                            } else if (tempString.equals(sINTENT_MIRROR_DISPLAY_STATE_CHANGED)) {
                                            	resultObject =  "com.htc.MIRROR_DISPLAY_STATE_CHANGED";
                                            } else if (tempString.equals(sEXTRA_MIRROR_DISPLAY_STATUS)) {
                                            	resultObject =  "mirror_display_status";
                                            }
                                    }
                                    // resultObject is non-null only when a fallback matched, and a
                                    // fallback is tried only after the field lookup failed, so a
                                    // field that exists is always read instead.
                                    if (resultObject == null) {
                                            if (classField == null) {
                                                    // Reached for names that have no fallback, such as
                                                    // INTENT_SCREEN_ON or SCREEN_OFF_REASON, when the
                                                    // field is absent from PowerManager.
                                                    throw new HDKLib0Util.HDKException("getDeclaredField " + fieldName.getFieldName() + "==null");
                                            } else {
                                                    try {
                                                            // Passing null as the target reads a static field; a
                                                            // non-public field makes get throw
                                                            // IllegalAccessException, which is rewrapped below.
                                                            resultObject = classField.get(null);
                                                    } catch (IllegalAccessException e) {
                                                            throw new HDKLib0Util.HDKException("get field object failed with IllegalAccessException");
                                                    } catch (IllegalArgumentException e) {
                                                            throw new HDKLib0Util.HDKException("get field object failed with IllegalArgumentException");
                                                    }
                                            }
                                    }
                                    // Either a field value read reflectively or a fallback string;
                                    // this path never returns null unless the field itself holds
                                    // null.
                                    return resultObject;
                            }
                    }

            }

	}

	/**
	 * The cast is unchecked at the reflection level: a non-String field value raises
	 * ClassCastException, which is not converted to HDKException.
	 */
	public String getString (HtcWrapPowerManager.FieldName fieldName) throws HDKLib0Util.HDKException {
            return (String) this.getFieldValue(fieldName);
	}

	/**
	 * Does not use the stored power service object; it fetches the raw "power" binder from the
	 * hidden ServiceManager, wraps it into an IPowerManager proxy, and calls informEndCall on that
	 * proxy.
	 */
	public void informEndCall () throws HDKLib0Util.HDKException {
            try {
                    // ServiceManager is not part of the public SDK, so it is loaded by name; a
                    // ClassNotFoundException is mapped to a message-less HDKException.
                    final Class SM_Class = Class.forName("android.os.ServiceManager");
                    Method getService = null;
                    IBinder b = null;
                    if (SM_Class != null) {
                            getService = SM_Class.getMethod("getService", new Class[] { String.class });
                            if (getService != null) {
								// getService is static, so invoke gets a null target; the result
								// is the binder registered under the service name "power".
								b = (IBinder) getService.invoke(null, new Object[] { "power" });
                            }
                    }
                    // The nested Stub class is named with '$', as Class.forName requires for inner
                    // classes.
                    final Class Stub_Class = Class.forName("android.os.IPowerManager$Stub");
                    Object mPowerManagerService = null;
                    Method asInterface = null;
                    if (Stub_Class != null && b != null) {
                            asInterface = Stub_Class.getMethod("asInterface", new Class[] { IBinder.class });
                            // Static asInterface turns the raw binder into a proxy object whose
                            // runtime class provides informEndCall.
                            mPowerManagerService = asInterface.invoke(null, new Object[] { b });
                    }
                    // The cached Method is resolved against the proxy's class on the first call
                    // and reused on later calls.
                    if (sMethod_informEndCall == null) {
                            sMethod_informEndCall = mPowerManagerService.getClass().getMethod("informEndCall",
                                            new Class[] {});
                    }
                    sMethod_informEndCall.invoke(mPowerManagerService, new Object[] {});
            } catch (IllegalAccessException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            } catch (NoSuchMethodException e) {
                    throw new HDKLib0Util.HDKException();
            } catch (ClassNotFoundException e) {
				throw new HDKLib0Util.HDKException();
			}
	}

	/**
	 * Looks up the no-argument public isActualScreenOn on the shared service object and returns
	 * its answer.
	 */
	public boolean isActualScreenOn () throws HDKLib0Util.HDKException {
            try {
                    if (sMethod_isActualScreenOn == null) {
                            sMethod_isActualScreenOn = htcPowerManager.getClass().getMethod("isActualScreenOn", new Class[] {});
                    }
                    // The reflective Object result is cast to Boolean and auto-unboxed to the
                    // primitive return type.
                    return (Boolean) sMethod_isActualScreenOn.invoke(htcPowerManager, new Object[] {});
            } catch (IllegalAccessException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                    throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            } catch (NoSuchMethodException e) {
                    throw new HDKLib0Util.HDKException();
            }
	}

}
