/*
 * Calls static methods and reads one static field of
 * com.android.internal.telephony.cdma.HtcCdmaModifier by reflection. The Class object and each
 * Method are looked up on first use and cached in static fields without synchronization, so later
 * calls skip the lookup. Every public method turns any failure into a NoSuchMethodException with
 * no cause attached. That covers a missing class or method, an exception thrown by the target and
 * a result of the wrong type.
 */
package com.htc.lib3.phonecontacts.telephony;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HtcCdmaModifier {

	private static Class classHtcCdmaModifier = null;
	private static Method methodGetACGSercviceName = null;
	private static Method methodGetCellSouthCallerName = null;
	private static Method methodGetServiceName = null;
	private static Method methodOverwriteCallerName = null;
	private static Method methodIsN11Number = null;
	private static Method methodLoadChameleonADCData;
	/**
	 * Cache for getEmergencyDisplaySprint. It pairs with the flag below so that a null field value
	 * can be cached as well.
	 */
	private static String sEmergencyDisplaySprint = null;
	private static boolean sEmergencyDisplaySprintIsRead = false;

	public static String getACGServiceName(String number) throws NoSuchMethodException {
		String resultValue = null;
		try {
			Method method = getGetACGServiceNameMethod();
			if (method != null) {
				// The receiver is null, so the target must be static. A null result stays null,
				// and a non-String result makes the cast fail, which surfaces as
				// NoSuchMethodException.
				Object result = method.invoke(null, number);
				if (result != null) {
					resultValue = (String)result;
				}
			}
		} catch (Throwable t) {
			throw new NoSuchMethodException();
		}
		return resultValue;
	}


	public static String getCellSouthCallerName(String number) throws NoSuchMethodException {
		String resultValue = null;
		try {
			Method method = getGetCellSouthCallerNameMethod();
			if (method != null) {
				Object result = method.invoke(null, number);
				if (result != null) {
					resultValue = (String)result;
				}
			}
		} catch (Throwable t) {
			throw new NoSuchMethodException();
		}
		return resultValue;
	}


	/**
	 * Reads the static field mEmergencyDisplay_Sprint once, through getDeclaredField and
	 * setAccessible, so the field need not be public. Later calls return the cached value. A
	 * non-null value that is not a String yields null.
	 */
	public static String getEmergencyDisplaySprint() throws NoSuchMethodException {
		String resultValue = null;
		if(!sEmergencyDisplaySprintIsRead){
			try {
				Class classObject = getHtcCdmaModifierClass();
				if (classObject != null) {
					Field field = classObject.getDeclaredField("mEmergencyDisplay_Sprint");
					if (field != null) {
						field.setAccessible(true);
						Object result = field.get(null);

						if (result == null) {
							resultValue = null;
						} else if (result instanceof String) {
							resultValue = (String)result;
						}
					} else {
						resultValue = null;
					}
				} else {
					resultValue = null;
				}
			} catch (Throwable t) {
				throw new NoSuchMethodException();
			}
			// Reached only when no exception was thrown, so a failed read is not cached and is
			// retried on the next call.
			sEmergencyDisplaySprintIsRead = true;
			sEmergencyDisplaySprint = resultValue;
		}else{
			resultValue = sEmergencyDisplaySprint;
		}
		return resultValue;
	}


	/**
	 * Resolves the public method getACGServiceName(String) on first call and caches it. A lookup
	 * failure propagates to the caller and leaves the cache null, so the next call tries again.
	 */
	private static Method getGetACGServiceNameMethod() throws ClassNotFoundException, NoSuchMethodException {
		Class classObject = getHtcCdmaModifierClass();
		if (classObject != null) {
			if (methodGetACGSercviceName == null) {
				methodGetACGSercviceName = classObject.getMethod("getACGServiceName", new Class[] { String.class });
			}
		}
		return methodGetACGSercviceName;
	}


	private static Method getGetCellSouthCallerNameMethod() throws ClassNotFoundException, NoSuchMethodException {
		Class classObject = getHtcCdmaModifierClass();
		if (classObject != null) {
			if (methodGetCellSouthCallerName == null) {
				methodGetCellSouthCallerName = classObject.getMethod("getCellSouthCallerName", new Class[] { String.class });
			}
		}
		return methodGetCellSouthCallerName;
	}


	private static Method getGetGetServiceNameMethod() throws ClassNotFoundException, NoSuchMethodException {
		Class classObject = getHtcCdmaModifierClass();
		if (classObject != null) {
			if (methodGetServiceName == null) {
				methodGetServiceName = classObject.getMethod("getServiceName", new Class[] { String.class });
			}
		}
		return methodGetServiceName;
	}

	/**
	 * Class.forName throws instead of returning null when the class is absent. A failed load
	 * therefore leaves the cache null and is retried on every call.
	 */
	private static Class getHtcCdmaModifierClass() throws ClassNotFoundException {
		if (classHtcCdmaModifier == null) {
			classHtcCdmaModifier = Class.forName("com.android.internal.telephony.cdma.HtcCdmaModifier");
		}
		return classHtcCdmaModifier;
	}


	private static Method getIsN11NumberMethod() throws ClassNotFoundException, NoSuchMethodException {
		Class classObject = getHtcCdmaModifierClass();
		if (classObject != null) {
			if (methodIsN11Number == null) {
				methodIsN11Number = classObject.getMethod("isN11Number", new Class[] { String.class });
			}
		}
		return methodIsN11Number;
	}

	/**
	 * Unlike the other getters, this checks the cache before loading the class. It uses
	 * getDeclaredMethod, which finds a method declared in the class itself whatever its access,
	 * but not an inherited one.
	 */
	private static Method getLoadChameleonADCDataMethod() throws ClassNotFoundException, NoSuchMethodException {
		if(methodLoadChameleonADCData == null){
			Class hcmClass = getHtcCdmaModifierClass();
				if(hcmClass !=null){
					methodLoadChameleonADCData = hcmClass.getDeclaredMethod("loadChameleonADCData", new Class[0]);
				}
			}

		return methodLoadChameleonADCData;

	}
	private static Method getOverwriteCallerNameMethod() throws ClassNotFoundException, NoSuchMethodException {
		Class classObject = getHtcCdmaModifierClass();
		if (classObject != null) {
			if (methodOverwriteCallerName == null) {
				methodOverwriteCallerName = classObject.getMethod("overwriteCallerName", new Class[] { String.class });
			}
		}
		return methodOverwriteCallerName;
	}


	public static String getServiceName(String number) throws NoSuchMethodException {
		String resultValue = null;
		try {
			Method method = getGetGetServiceNameMethod();
			if (method != null) {
				Object result = method.invoke(null, number);
				if (result != null) {
					resultValue = (String)result;
				}
			}
		} catch (Throwable t) {
			throw new NoSuchMethodException();
		}
		return resultValue;
	}

	/**
	 * Unboxes the returned Boolean. A null result leaves false, and a non-Boolean result surfaces
	 * as NoSuchMethodException.
	 */
	public static boolean isN11Number(String number) throws NoSuchMethodException {
		boolean resultValue = false;
		try {
			Method method = getIsN11NumberMethod();
			if (method != null) {
				Object result = method.invoke(null, number);
				if (result != null) {
					resultValue = ((Boolean)result).booleanValue();
				}
			}
		} catch (Throwable t) {
			throw new NoSuchMethodException();
		}
		return resultValue;
	}

	/**
	 * Invokes the no-argument static loadChameleonADCData and discards any return value. An
	 * exception thrown inside the target is also reported as NoSuchMethodException.
	 */
	public static void loadChameleonADCData() throws NoSuchMethodException{
			try {
			Method method = getLoadChameleonADCDataMethod() ;
				  if(method !=null){
					  method.invoke(null, new Object[0]);
				  }
			} catch (Throwable t) {
				throw new NoSuchMethodException();
			}
	}

	/**
	 * Follows the same pattern as getServiceName: number is passed to the static target, and its
	 * String result is returned or null.
	 */
	public static String overwriteCallerName(String number) throws NoSuchMethodException {
		String resultValue = null;
		try {
			Method method = getOverwriteCallerNameMethod();
			if (method != null) {
				Object result = method.invoke(null, number);
				if (result != null) {
					resultValue = (String)result;
				}
			}
		} catch (Throwable t) {
			throw new NoSuchMethodException();
		}
		return resultValue;
	}
}
