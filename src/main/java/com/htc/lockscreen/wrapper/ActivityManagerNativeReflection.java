/*
 * Gives the lock screen activity-manager operations through a wrapper object that is created by
 * name at run time and held by one lazily built shared instance. getDefault builds that instance
 * once, and its constructor tries to create the wrapper. Each instance method then looks up the
 * wrapper class and the named method again and invokes it on the held object. If the wrapper could
 * not be created, the shared instance keeps a null reference for good and its instance methods do
 * nothing. The nested observer class turns user-switch callbacks into overridable methods through
 * a dynamic proxy, and register and unregister pass its wrapped instance along.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ActivityManagerNativeReflection {
    private static final String CLASS_NAME_ACTIVITY_MANAGER_WRAPPER = 
        "com.htc.lockscreen.framework.wrapper.ActivityManagerNativeWrapper";
    private static final String CLASS_NAME_ON_IUSER_SWITCH_OBSERVER_WRAPPER =
        "com.htc.lockscreen.framework.wrapper.UserSwitchObserverWrapper";
    private static final String CLASS_NAME_IUSER_SWITCH_OBSERVER_IF = 
            CLASS_NAME_ON_IUSER_SWITCH_OBSERVER_WRAPPER + "$UserSwitchObserverIf";
    private static String LOG_PREFIX = ActivityManagerNativeReflection.class.getName();
    /**
     * Created on the first getDefault call and never replaced, even when its wrapper is null.
     */
    private static ActivityManagerNativeReflection sInstance;
    
    /**
     * Null when the wrapper class or its public no-argument constructor could not be reached;
     * every instance method checks this first and returns silently, without logging, when it is
     * null.
     */
    private Object mActivityManagerWrapper = null;
    
    private ActivityManagerNativeReflection(){
        mActivityManagerWrapper = createActivityManagerNativeWrapper();
    }
    
    /**
     * Needs a public no-argument constructor, since getConstructor only finds public ones; any
     * failure is logged as a warning and yields null.
     */
    private Object createActivityManagerNativeWrapper(){
        Object mReturn = null;
        final String function = "createActivityManagerNativeWrapper";
        try{
            Class mClass = Class.forName(CLASS_NAME_ACTIVITY_MANAGER_WRAPPER);
            if (mClass != null) {
                Constructor mConstructor = mClass.getConstructor();
                if (mConstructor != null) {
                    mReturn = mConstructor.newInstance();
                } else {
                    MyLog.e(LOG_PREFIX, function+" construct not found");
                }
            }
        }catch(Exception e){
            MyLog.w(LOG_PREFIX, function+" e: "+e);
        }
        return mReturn;
    }
    
    /**
     * Synchronized so that concurrent first callers cannot each build an instance and create more
     * than one wrapper.
     */
    public static synchronized ActivityManagerNativeReflection getDefault(){
        if (sInstance == null){
            sInstance = new ActivityManagerNativeReflection();
        }
        return sInstance;
    }
    
    public void closeSystemDialogs(String reason){
        final String function = "closeSystemDialogs";
        if (mActivityManagerWrapper != null) {
            try{
                Class mClass = Class.forName(CLASS_NAME_ACTIVITY_MANAGER_WRAPPER);
                if (mClass != null) {
                    Method mMethod = mClass.getMethod(function, String.class);
                    if (mMethod != null) {
                        mMethod.invoke(mActivityManagerWrapper, reason);
                    } else {
                        MyLog.e(LOG_PREFIX, function + " not found:"+function);
                    }
                }
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, function+" e: "+e);
            }
        }
    }
    
    public void dismissKeyguardOnNextActivity(){
        final String function = "dismissKeyguardOnNextActivity";
        if (mActivityManagerWrapper != null) {
            try{
                Class mClass = Class.forName(CLASS_NAME_ACTIVITY_MANAGER_WRAPPER);
                if (mClass != null) {
                    Method mMethod = mClass.getMethod(function);
                    if (mMethod != null) {
                        mMethod.invoke(mActivityManagerWrapper);
                    } else {
                        MyLog.e(LOG_PREFIX, function + " not found:"+function);
                    }
                }
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, function + " e: "+e);
            }
        }
    }
    
    /**
     * Returns 0 when the wrapper is missing or the call fails; a null result from the wrapper
     * makes the Integer unboxing throw, which the catch also turns into 0. Since 0 is also a real
     * user id, callers cannot tell a failure from user 0.
     */
    public int getCurrentUserId(){
        int mReturn = 0;
        final String function = "getCurrentUserId";
        if (mActivityManagerWrapper != null) {
            try{
                Class mClass = Class.forName(CLASS_NAME_ACTIVITY_MANAGER_WRAPPER);
                if (mClass != null) {
                    Method mMethod = mClass.getMethod(function);
                    if (mMethod != null) {
                        mReturn = (Integer)mMethod.invoke(mActivityManagerWrapper);
                    } else {
                        MyLog.e(LOG_PREFIX, function + " not found:"+function);
                    }
                }
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, function + " e: "+e);
            }
        }
        return mReturn;
    }
    
    /**
     * The lookup uses int.class, so the wrapper method must take a primitive int; invoke boxes
     * flags and reflection unboxes it for the call.
     */
    public void keyguardGoingAway(int flags){
        final String function = "keyguardGoingAway";
        try{
            if (mActivityManagerWrapper != null) {
                Class mClass = Class.forName(CLASS_NAME_ACTIVITY_MANAGER_WRAPPER);
                if (mClass != null) {
                    Method mMethod = mClass.getMethod(function, int.class);
                    if (mMethod != null) {
                        mMethod.invoke(mActivityManagerWrapper, flags);
                    } else {
                        MyLog.e(LOG_PREFIX, "function not found:"+function);
                    }
                }
            }
        }catch(Exception e){
            MyLog.w(LOG_PREFIX, function + " e: "+e);
        }
    }
    
    public void keyguardWaitingForActivityDrawn(){
        final String function = "keyguardWaitingForActivityDrawn";
        if (mActivityManagerWrapper != null) {
            try{
                Class mClass = Class.forName(CLASS_NAME_ACTIVITY_MANAGER_WRAPPER);
                if (mClass != null) {
                    Method mMethod = mClass.getMethod(function);
                    if (mMethod != null) {
                        mMethod.invoke(mActivityManagerWrapper);
                    } else {
                        MyLog.e(LOG_PREFIX, function + " not found:"+function);
                    }
                }
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, function + " e: "+e);
            }
        }
    }
    
    /**
     * Static because it needs no wrapper instance: the wrapper's method is invoked with a null
     * receiver, so it must be static there too. Returns false on any failure, so a missing wrapper
     * reads as a system that is not ready.
     */
    public static boolean isSystemReady(){
        boolean mReturn = false;
        final String function = "isSystemReady";
        try{
            Class mClass = Class.forName(CLASS_NAME_ACTIVITY_MANAGER_WRAPPER);
            if (mClass != null) {
                Method mMethod = mClass.getMethod(function, new Class[]{});
                if (mMethod != null) {
                    mReturn = (Boolean)mMethod.invoke(null);                    
                } else {
                    MyLog.e(LOG_PREFIX, function+" not found:"+function);
                }
            }
        }catch(Exception e){
            MyLog.w(LOG_PREFIX, function + " e: "+e);
        }
        return mReturn;
    }
    
    /**
     * The method is looked up by the observer wrapper class, not by the interface, and receives
     * the observer's wrapped instance rather than the observer or its proxy. A null observer
     * throws inside the try and is only logged.
     */
    public void registerUserSwitchObserver(UserSwitchObserverReflection userSwitchObserver){
        final String function = "registerUserSwitchObserver";
        if (mActivityManagerWrapper != null) {
            try{
                Class mClass = Class.forName(CLASS_NAME_ACTIVITY_MANAGER_WRAPPER);
                Class parameter = Class.forName(CLASS_NAME_ON_IUSER_SWITCH_OBSERVER_WRAPPER);
                if (mClass != null) {
                    Method mMethod = mClass.getMethod(function, parameter);
                    if (mMethod != null) {
                        mMethod.invoke(mActivityManagerWrapper, userSwitchObserver.getInstance());
                    } else {
                        MyLog.e(LOG_PREFIX, function + " not found:"+function);
                    }
                }
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, function + " e: "+e);
            }
        }
    }
    
    /**
     * Both flags pass straight through; the lookup uses boolean.class twice, so the wrapper method
     * must take two primitive booleans.
     */
    public void setLockScreenShown(boolean shown, boolean isOobeOrNotAvailable){
        final String function = "setLockScreenShown";
        if (mActivityManagerWrapper != null) {
            try{
                Class mClass = Class.forName(CLASS_NAME_ACTIVITY_MANAGER_WRAPPER);
                if (mClass != null) {
                    Method mMethod = mClass.getMethod(function, 
                            boolean.class, boolean.class);
                    if (mMethod != null) {
                        mMethod.invoke(mActivityManagerWrapper, shown, isOobeOrNotAvailable);
                    } else {
                        MyLog.e(LOG_PREFIX, function + " not found:"+function);
                    }
                }
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, function + " e: "+e);
            }
        }
    }
    
    /**
     * Hands over the wrapped instance the observer created in its constructor, so passing the same
     * observer used at registration passes the identical wrapper object.
     */
    public void unregisterUserSwitchObserver(UserSwitchObserverReflection userSwitchObserver){
        final String function = "unregisterUserSwitchObserver";
        if (mActivityManagerWrapper != null) {
            try{
                Class mClass = Class.forName(CLASS_NAME_ACTIVITY_MANAGER_WRAPPER);
                Class parameter = Class.forName(CLASS_NAME_ON_IUSER_SWITCH_OBSERVER_WRAPPER);
                if (mClass != null) {
                    Method mMethod = mClass.getMethod(function, parameter);
                    if (mMethod != null) {
                        mMethod.invoke(mActivityManagerWrapper, userSwitchObserver.getInstance());
                    } else {
                        MyLog.e(LOG_PREFIX, "registerUserSwitchObserver not found:"+function);
                    }
                }
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, function + " e: "+e);
            }
        }
    }
    
    /**
     * Base class for user-switch listeners whose subclasses override onUserSwitching and
     * onUserSwitchComplete. Construction builds a proxy for the wrapper's observer interface with
     * this object as its handler, then wraps that proxy in a new observer wrapper. Any call the
     * wrapper makes on that interface therefore reaches invoke below.
     */
    public static class UserSwitchObserverReflection implements InvocationHandler{
        private Object mProxy;
        private Object mInstance;
        
        public UserSwitchObserverReflection(){
            // The proxy must exist before createInstance runs because it is the argument of the
            // wrapper's constructor; if either step fails, the field is left null.
            mProxy = createProxy();
            mInstance = createInstance(mProxy);
        }
        
        private Object getProxy(){
            return mProxy;
        }
        
        /**
         * Uses the wrapper's public constructor that takes the observer interface and passes
         * param, which the constructor above sets to the proxy; logs and returns null on failure.
         */
        public Object createInstance(Object param){
            Object mReturn = null;
            final String function = "createInstance";
            try{
                Class mClass = Class.forName(CLASS_NAME_ON_IUSER_SWITCH_OBSERVER_WRAPPER);
                Class parameter = Class.forName(CLASS_NAME_IUSER_SWITCH_OBSERVER_IF);
                if (mClass != null) {
                    Constructor mConstructor = mClass.getConstructor(parameter);
                    if (mConstructor != null) {
                        mReturn = mConstructor.newInstance(param);
                    } else {
                        MyLog.e(LOG_PREFIX, "get UserSwitchObserver construct not found");
                    }
                }
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, "UserSwitchObserverReflection "+function+" e: "+e);
            }
            return mReturn;
        }
        
        /**
         * The proxy is defined in the interface's own class loader so that it can be handed to a
         * constructor expecting that interface. It is created from the base constructor, before
         * any subclass constructor body has run.
         */
        public Object createProxy(){
            Object mReturn = null;
            try{
                Class mInterface = Class.forName(CLASS_NAME_IUSER_SWITCH_OBSERVER_IF);
                Class<?>[] mInterfaces = new Class[] { mInterface };
                mReturn = Proxy.newProxyInstance(mInterface.getClassLoader(), mInterfaces, this);
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, "createProxy e: "+e);
            }
            return mReturn;
        }
        
        public Object getInstance(){
            return mInstance;
        }
        
        /**
         * These names pick the callback that invoke dispatches to, so they must match the
         * interface's method names exactly.
         */
        final String WRAPPERMETHOD_ON_USER_SWITCHING = "onUserSwitching";
        final String WRAPPERMETHOD_ON_USER_SWITCH_COMPLETE = "onUserSwitchComplete";
        
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            Object mReturn = null;
            if (method != null){
                String wrappermethod = method.getName();
                if (WRAPPERMETHOD_ON_USER_SWITCHING.equals(wrappermethod)){
                    onUserSwitching((Integer)args[0], args[1]);
                } else if (WRAPPERMETHOD_ON_USER_SWITCH_COMPLETE.equals(wrappermethod)){
                    onUserSwitchComplete((Integer)args[0]);
                } else {
                    mReturn = this.toString();
                }
            }
            return mReturn;
        }
        
        /**
         * Empty hook for after the switch has finished; override it to react.
         */
        public void onUserSwitchComplete(int newUserId){
            // abstract, default do nothing.
        }
        
        /**
         * Empty hook for while the switch is in progress; reply is passed through untouched for
         * the override to use.
         */
        public void onUserSwitching(int newUserId, Object reply){
            // abstract, default do nothing.
        }
        
    }
}
