/*
 * Calls the PIN and PUK unlock methods of a framework telephony wrapper by reflection. Each method
 * loads the wrapper class, looks up a method by name and exact parameter types, and invokes it
 * with a null receiver, so the wrapper methods must be static. Nothing is cached: the class and
 * method are looked up again on every call. Any failure is logged and turned into a default
 * result, false or null, instead of an exception.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class ITelephonyReflection {
    private static final String TAG = "ITelephonyReflection";
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.ITelephonyWrapper";
    
    /**
     * Returns false both when the wrapper rejects the PIN and when the call cannot be made, so
     * callers cannot tell the two apart.
     */
    public static boolean supplyPin(String pin) {
    	try {
    		Class<?> c = Class.forName(mCLASS);
    		Method method = null;
    		Object obj = null;
    		if (c != null && (method = c.getMethod("supplyPin", new Class<?>[]{String.class})) != null) {
    			obj = method.invoke(obj, new Object[] { pin });
    			return ((Boolean)obj).booleanValue();
    		} else {
    			MyLog.e(TAG, "function not found:" + "supplyPin");
    		}
    	}catch(Exception e) {
    		MyLog.w(TAG, "supplyPin e: " + e);
    	}
    	
    	return false;
    }

    /**
     * This overload is matched by its leading int.class parameter, and subId is boxed to Integer
     * for invoke. The wrapper's int array is returned as is, or null when the lookup or call
     * fails.
     */
    public static int[] supplyPinReportResult(int subId, String pin) {
    	try {
    		Class<?> c = Class.forName(mCLASS);
    		Method method = null;
    		Object obj = null;
    		if (c != null && (method = c.getMethod("supplyPinReportResult", new Class<?>[]{int.class, String.class})) != null) {
    			obj = method.invoke(obj, new Object[] { subId, pin });
    			return (int[])obj;
    		} else {
    			MyLog.e(TAG, "function not found:" + "supplyPinReportResult");
    		}
    	}catch(Exception e) {
    		MyLog.w(TAG, "supplyPinReportResult e: " + e);
    	}
    	
    	return null;
    }

    public static int[] supplyPinReportResult(String pin) {
    	try {
    		Class<?> c = Class.forName(mCLASS);
    		Method method = null;
    		Object obj = null;
    		if (c != null && (method = c.getMethod("supplyPinReportResult", new Class<?>[]{String.class})) != null) {
    			obj = method.invoke(obj, new Object[] { pin });
    			return (int[])obj;
    		} else {
    			MyLog.e(TAG, "function not found:" + "supplyPinReportResult");
    		}
    	}catch(Exception e) {
    		MyLog.w(TAG, "supplyPinReportResult e: " + e);
    	}
    	
    	return null;
    }
    
    /**
     * Same pattern with a subscription id, a PUK and a new PIN. A null result means the call could
     * not be made.
     */
    public static int[] supplyPukReportResult(int subId, String puk, String pin) {
    	try {
    		Class<?> c = Class.forName(mCLASS);
    		Method method = null;
    		Object obj = null;
    		if (c != null && (method = c.getMethod("supplyPukReportResult", new Class<?>[]{int.class, String.class, String.class})) != null) {
    			obj = method.invoke(obj, new Object[] { subId, puk, pin });
    			return (int[])obj;
    		} else {
    			MyLog.e(TAG, "function not found:" + "supplyPukReportResult");
    		}
    	}catch(Exception e) {
    		MyLog.w(TAG, "supplyPukReportResult e: " + e);
    	}
    	
    	return null;
    }

    /**
     * Overload without a subscription id, matched on two String parameters.
     */
    public static int[] supplyPukReportResult(String puk, String pin) {
    	try {
    		Class<?> c = Class.forName(mCLASS);
    		Method method = null;
    		Object obj = null;
    		if (c != null && (method = c.getMethod("supplyPukReportResult", new Class<?>[]{String.class, String.class})) != null) {
    			obj = method.invoke(obj, new Object[] { puk, pin });
    			return (int[])obj;
    		} else {
    			MyLog.e(TAG, "function not found:" + "supplyPukReportResult");
    		}
    	}catch(Exception e) {
    		MyLog.w(TAG, "supplyPukReportResult e: " + e);
    	}
    	
    	return null;
    }

}
