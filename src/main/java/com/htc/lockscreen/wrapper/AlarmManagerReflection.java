/*
 * Reads the next alarm clock for a given user and exposes an action string, both through a wrapper
 * class found by name at run time.
 */
package com.htc.lockscreen.wrapper;

import android.app.AlarmManager;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class AlarmManagerReflection {
    public static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.AlarmManagerWrapper";
    /**
     * Read once, when this class is first initialized, from a static string field of the wrapper
     * class through ReflectionUtils.
     */
    public static final String ACTION_NEXT_ALARM_CLOCK_CHANGED = 
        ReflectionUtils.getStringField(CLASS_NAME,
                                            "ACTION_NEXT_ALARM_CLOCK_CHANGED");
    private static final String TAG = "AlarmManagerReflection";
    
    /**
     * Invokes the wrapper's static method with a null receiver, passing the target manager and
     * user id. Any failure, including a missing class or method, is logged as a warning and
     * returns null.
     */
    public static final AlarmManager.AlarmClockInfo getNextAlarmClock(AlarmManager target, int userId){
        AlarmManager.AlarmClockInfo mReturn = null;
        try{
            Class mClass = Class.forName(CLASS_NAME);
            if (mClass != null) {
                Method mMethod = mClass.getMethod("getNextAlarmClock", AlarmManager.class, int.class);
                if (mMethod != null) {
                    mReturn = (AlarmManager.AlarmClockInfo) mMethod.invoke(null, target, userId);
                } else {
                    MyLog.e(TAG, "function not found:getNextAlarmClock");
                }
            }
        } catch(Exception e) {
            MyLog.w(TAG, "getNextAlarmClock e: "+e);
        }
        return mReturn;
    } 
}
