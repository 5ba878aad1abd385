/*
 * Drives a lock-pattern view that lives in a separately loaded framework wrapper class, entirely
 * through reflection. Callers create the view with createLockPatternViewReflection, keep it as a
 * plain Object, and pass it back as the first argument of every static helper. Each helper looks
 * up the wrapper class and the named public method on every call and invokes it. Pattern events
 * come back through OnPatternListenerReflection, which builds a dynamic proxy for the wrapper's
 * listener interface and routes callbacks to methods a subclass can override. Failures are logged
 * and turned into a default result (null, 0 or nothing) instead of an exception.
 */
package com.htc.lockscreen.wrapper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state; the only shared state is the lazily loaded wrapper class and its map of
 * display-mode fields, used while the DISPLAYMODE constants are initialized.
 */
public class LockPatternViewReflection {

    /**
     * Binary class names for Class.forName; the $ in the interface name is how a nested type is
     * addressed by name.
     */
    private static final String mCLASS_NAME_ON_PATTERN_LISTENER_WRAPPER = "com.htc.lockscreen.framework.wrapper.OnPatternListenerWrapper";
    private static final String mCLASS_NAME_ON_PATTERN_LISTENER_IF = "com.htc.lockscreen.framework.wrapper.OnPatternListenerWrapper$OnPatternListenerIf";
    private static final String mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER = "com.htc.lockscreen.framework.wrapper.LockPatternViewWrapper";

    /**
     * Local mirror of one grid cell: cellstae holds the wrapper's own cell-state object, and the
     * float fields are values the caller edits before pushing them back with updateState.
     */
    public static class CellState {
        public Object cellstae;
        public float alpha;
        public float lineEndX;
        public float lineEndY;
        public float scale;
        public float size;
        public float translateY;
        public ValueAnimator lineAnimator;

        public CellState() {
            scale = 1.0f;
            translateY = 0;
            alpha = 1.0f;
            // Float.MIN_VALUE is the smallest positive float, not a negative number, so both line
            // ends start just above zero.
            lineEndX = Float.MIN_VALUE;
            lineEndY = Float.MIN_VALUE;
            cellstae = null;
        }

        /**
         * Only scale and translateY reach the wrapper; alpha, lineEndX, lineEndY, size and
         * lineAnimator stay local to this object. The argument is used as the receiver, so
         * anything that is not a wrapper view makes the call fail, and the failure is only logged.
         */
        public void updateState(Object orgLockPatternView){
            updateCellState(orgLockPatternView, cellstae, this);
        }
    };

    /**
     * Bridges pattern callbacks from the wrapper to code here: subclasses override the four on...
     * hooks, and setOnPatternListener registers getInstance() with the view.
     */
    public static class OnPatternListenerReflection implements InvocationHandler {

        /**
         * mProxy implements the wrapper's listener interface and forwards each call to invoke;
         * mInstance is the wrapper listener object built around that proxy.
         */
        private Object mProxy;
        private Object mInstance;

        final String WRAPPERMETHOD_ON_PATTERN_START = "onPatternStart";
        final String WRAPPERMETHOD_ON_PATTERN_CLEARED = "onPatternCleared";
        final String WRAPPERMETHOD_ON_PATTERN_CELL_ADDED = "onPatternCellAdded";
        final String WRAPPERMETHOD_ON_PATTERN_DETECTED = "onPatternDetected";

        /**
         * The proxy has to exist before createInstance runs, because the wrapper's constructor
         * receives it. If either step fails, the matching field stays null and only a warning is
         * logged.
         */
        public OnPatternListenerReflection() {
            mProxy = createProxy();
            mInstance = createInstance(mProxy);
        }

        private Object getProxy() {
            return mProxy;
        }

        /**
         * Finds the wrapper's public constructor that takes the listener interface and passes the
         * proxy in, so calls the wrapper makes on its listener end in this handler's invoke.
         * Returns null on any failure.
         */
        public Object createInstance(Object objProxy){
            Object objReturn = null;
            try{
                Class WrapperClass = Class.forName(mCLASS_NAME_ON_PATTERN_LISTENER_WRAPPER);
                Class IfClass = Class.forName(mCLASS_NAME_ON_PATTERN_LISTENER_IF);
                if (null != WrapperClass) {
                    Constructor constructor = WrapperClass
                            .getConstructor(IfClass);
                    if (null != constructor) {
                        objReturn = constructor.newInstance(objProxy);
                    } else {
                        MyLog.e(LOG_PREFIX, "OnPatternListenerReflection createInstance construct not found");
                    }
                }
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, "OnPatternListenerReflection createInstance e: " + e);
            }
            return objReturn;
        }

        /**
         * Creates a java.lang.reflect.Proxy that implements only the listener interface, defined
         * in that interface's own class loader, with this object as its handler.
         */
        public Object createProxy()
        {
            Object objReturn = null;
            try
            {
                Class<?> listenerIfClass = Class.forName(mCLASS_NAME_ON_PATTERN_LISTENER_IF);
                Class<?> interfaces[] = new Class[1];
                interfaces[0] = listenerIfClass;
                objReturn = Proxy.newProxyInstance(
                        listenerIfClass.getClassLoader(), interfaces, this);
            }
            catch(Exception e)
            {
                MyLog.w(LOG_PREFIX, "createProxy e: " + e);
            }
            return objReturn;
        }

        public Object getInstance() {
            return mInstance;

        }

        /**
         * Dispatches by method name only. onPatternCellAdded and onPatternDetected take their
         * single argument from args[0], toString returns this handler's own string, and any other
         * call returns null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (null != method) {
                String methodName = method.getName();
                if (WRAPPERMETHOD_ON_PATTERN_START.equals(methodName)) {
                    onPatternStart();
                } else if (WRAPPERMETHOD_ON_PATTERN_CLEARED.equals(methodName)) {
                    onPatternCleared();
                } else if (WRAPPERMETHOD_ON_PATTERN_CELL_ADDED.equals(methodName)) {
                    onPatternCellAdded(args[0]);
                } else if (WRAPPERMETHOD_ON_PATTERN_DETECTED.equals(methodName)) {
                    onPatternDetected(args[0]);
                }else if("toString".equals(methodName)){
                    return toString();
                }
            }
            return null;
        }

        /**
         * Empty hooks for subclasses; pattern is whatever object the wrapper passes, left untyped
         * here.
         */
        public void onPatternDetected(Object pattern){

        }

        public void onPatternStart(){

        }
        
        public void onPatternCleared(){

        }
        public void onPatternCellAdded(Object pattern){

        }
    }

    /**
     * Log tag: the fully qualified name of this class.
     */
    private static String LOG_PREFIX = LockPatternViewReflection.class.getName();
    /**
     * Names of the static fields that loadClass reads from the wrapper. A name not listed here
     * never reaches sLockPatternViewMap, so getIntField returns 0 for it.
     */
    private static String[] LOCKPATTERN_VIEW_FIELD_NAME = new String[] {
            "DISPLAYMODE_CORRECT", "DISPLAYMODE_ANIMATE", "DISPLAYMODE_WRONG"
    };
    private static final String WRAPPERFIELD_DISPLAYMODE_CORRECT = "DISPLAYMODE_CORRECT";
    private static final String WRAPPERFIELD_DISPLAYMODE_ANIMATE = "DISPLAYMODE_ANIMATE";
    private static final String WRAPPERFIELD_DISPLAYMODE_WRONG = "DISPLAYMODE_WRONG";
    /**
     * Set once by loadClass. It stays null if loading fails, so the next getIntField call tries to
     * load the class again.
     */
    private static Class sLockPatternViewClass;
    /**
     * Declared above the DISPLAYMODE constants because static initializers run in textual order,
     * and those constants read this map while they are being initialized.
     */
    private static HashMap<String, Field> sLockPatternViewMap = new HashMap<String, Field>();

    /**
     * Resolved once at class initialization from the wrapper's public static fields. Each one
     * falls back to 0 when its field can't be read, so two or more modes can then share the value
     * 0.
     */
    public static final int DISPLAYMODE_CORRECT = getIntField(WRAPPERFIELD_DISPLAYMODE_CORRECT);
    public static final int DISPLAYMODE_ANIMATE = getIntField(WRAPPERFIELD_DISPLAYMODE_ANIMATE);
    public static final int DISPLAYMODE_WRONG = getIntField(WRAPPERFIELD_DISPLAYMODE_WRONG);

    /**
     * Invokes the wrapper's no-argument clearPattern on the view object. Class.getMethod throws
     * NoSuchMethodException rather than returning null, so a missing method is reported by the
     * catch as a warning.
     */
    public static void clearPattern(Object orgLockPatternViewReflection) {
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method clearPattern = LockPatternViewReflectionClass.getMethod("clearPattern");
                if (null != clearPattern) {
                    clearPattern.invoke(orgLockPatternViewReflection);
                } else {
                    MyLog.e(LOG_PREFIX, "clearPattern function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "clearPattern e: " + e);
        }
    }

    /**
     * Same as the two-argument form, with null attributes.
     */
    public static Object createLockPatternViewReflection(Context context) {
        return createLockPatternViewReflection(context, null);
    }

    /**
     * Uses the wrapper's public (Context, AttributeSet) constructor. The result is the opaque view
     * handle that every other helper takes as its first argument. Returns null when the class or
     * constructor is missing or the constructor throws.
     */
    public static Object createLockPatternViewReflection(Context context, AttributeSet attrs) {
        try {
            Object objReturn = null;
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Constructor constructorMtd = LockPatternViewReflectionClass.getConstructor(Context.class, AttributeSet.class);
                if (null != constructorMtd) {
                    objReturn = constructorMtd.newInstance(context, attrs);
                } else {
                    MyLog.e(LOG_PREFIX, "createLockPatternViewReflection construct not found");
                }
            }
            return objReturn;
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "createLockPatternViewReflection construct e: " + e);
        }
        return null;
    }

    /**
     * Invokes the wrapper's no-argument enableInput on the view object; failures are only logged.
     */
    public static void enableInput(Object orgLockPatternViewReflection) {
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method enableInput = LockPatternViewReflectionClass.getMethod("enableInput");
                if (null != enableInput) {
                    enableInput.invoke(orgLockPatternViewReflection);
                } else {
                    MyLog.e(LOG_PREFIX, "registerCallback function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "enableInput e: " + e);
        }
    }

    /**
     * Asks the wrapper for its grid as Object[][] and wraps each element in a new CellState with
     * default values. For example, a 3 by 3 grid gives nine CellState objects, each holding one
     * wrapper cell in cellstae. Each call builds new objects, so values set on an earlier result
     * are not carried over. Returns null if the reflective call fails.
     */
    public static CellState[][] getCellStates(Object orgLockPatternViewReflection){
        Object cellStates[][] = null;
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method getCellStates = LockPatternViewReflectionClass.getMethod("getCellStates");
                if (null != getCellStates) {
                    MyLog.d(LOG_PREFIX, "getView function name:" + getCellStates.getName());
                    cellStates = (Object[][])getCellStates.invoke(orgLockPatternViewReflection);
                } else {
                    MyLog.e(LOG_PREFIX, "getView function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getCellStates e: " + e);
        }
        CellState[][] cellstatesReturn = null;
        MyLog.e(LOG_PREFIX, "getCellStates cellStates:" + cellStates
                + " row:" + (null != cellStates ? cellStates.length : 0)
                + " colon:" + (null != cellStates ? cellStates[0].length : 0));
        if(null != cellStates){
            // A two-dimensional Array.newInstance allocates rows and columns in one step, so every
            // cellstatesReturn[i] exists before the loop fills it. The column count is taken from
            // the first row.
            cellstatesReturn = (CellState[][])Array.newInstance(CellState.class, new int[]{cellStates.length,cellStates[0].length});
            for(int i = 0; i < cellStates.length; i++){
                for(int j = 0; j < cellStates[i].length; j++){
                    cellstatesReturn[i][j] = new CellState();
                    cellstatesReturn[i][j].cellstae = cellStates[i][j];
                }
            }
        }
        return cellstatesReturn;
    }

    /**
     * Reads an int from the wrapper's static field by name, loading the class and field map on
     * first use. Field.get ignores its argument for static fields, so the 0 only fills the
     * receiver slot. A name absent from the map causes a NullPointerException, which the catch
     * logs, and 0 is returned.
     */
    private static int getIntField(String name){
        int ret = 0;
        if(null == sLockPatternViewClass){
            loadClass();
        }

        try{
            ret = (Integer) sLockPatternViewMap.get(name).get(0);
            MyLog.d(LOG_PREFIX, "getIntField " + name + ": " + ret);
        }catch(Exception e){
            MyLog.w(LOG_PREFIX, "getIntField: " + name + " e: " + e);
        }

        return ret;
    }
    /**
     * Calls the wrapper's getPatternViewCellSize, declared with a List parameter, and passes
     * orgPatternReflectionUtils as that list. Returns 0 on any failure, including a null result,
     * because unboxing null throws inside the try.
     */
    public static int getPatternViewCellSize(Object orgLockPatternViewReflection, Object orgPatternReflectionUtils){

        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method getPatternViewCellSize = LockPatternViewReflectionClass.getMethod("getPatternViewCellSize", new Class[]{List.class});
                if (null != getPatternViewCellSize) {
                    return (Integer) getPatternViewCellSize.invoke(orgLockPatternViewReflection, orgPatternReflectionUtils);
                } else {
                    MyLog.e(LOG_PREFIX, "getPatternViewCellSize function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getPatternViewCellSize e: " + e);
        }        
        return 0;
    }

    /**
     * Returns the Android View behind the handle, or null if the lookup or the call fails.
     */
    public static View getView(Object orgLockPatternViewReflection) {

        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method getView = LockPatternViewReflectionClass.getMethod("getView");
                if (null != getView) {
                    MyLog.d(LOG_PREFIX, "getView function name:" + getView.getName());
                    return (View)getView.invoke(orgLockPatternViewReflection);
                } else {
                    MyLog.e(LOG_PREFIX, "getView function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "getView e: " + e);
        }
        return null;
    }

    /**
     * Loads the wrapper class with this class's own loader and caches each display-mode Field by
     * name. A field that can't be found is logged and skipped, so the map can hold fewer than
     * three entries. A class-loading failure leaves sLockPatternViewClass null.
     */
    private static void loadClass(){
        if(null == sLockPatternViewClass){
            try{
                sLockPatternViewClass = LockPatternViewReflection.class.getClassLoader().loadClass(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
                if(null != sLockPatternViewClass){
                    for(int i = 0; i < LOCKPATTERN_VIEW_FIELD_NAME.length; i++){
                        Field field = null;
                        try{
                            field = sLockPatternViewClass.getField(LOCKPATTERN_VIEW_FIELD_NAME[i]);
                        }catch(Exception e){
                            MyLog.w(LOG_PREFIX, "loadClass: " + LOCKPATTERN_VIEW_FIELD_NAME[i] + " e: " + e);
                        }
                        if(null != field){
                            sLockPatternViewMap.put(LOCKPATTERN_VIEW_FIELD_NAME[i], field);
                        }else{
                            MyLog.e(LOG_PREFIX, "loadClass field can't find:" + LOCKPATTERN_VIEW_FIELD_NAME[i]);
                        }
                    }
                }else{
                    MyLog.e(LOG_PREFIX, "loadClass class can't find:" + mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
                }
            }catch(Exception e){
                MyLog.w(LOG_PREFIX, "loadClass e: " + e);
            }

        }
    }
    
    /**
     * Looks up postDelayed(Runnable, int). The int delay is boxed for invoke and unboxed again by
     * reflection to match Integer.TYPE.
     */
    public static void postDelayed(Object orgLockPatternViewReflection,Runnable run, int delayMillis){
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method postDelayedMethod = LockPatternViewReflectionClass.getMethod("postDelayed", Runnable.class, Integer.TYPE);
                if (null != postDelayedMethod) {
                    postDelayedMethod.invoke(orgLockPatternViewReflection, run, delayMillis);
                } else {
                    MyLog.e(LOG_PREFIX, "postDelayed function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "postDelayed e: " + e);
        }
    }

    /**
     * Counterpart of postDelayed: passes the same Runnable object on to the wrapper's
     * removeCallbacks.
     */
    public static void removeCallbacks(Object orgLockPatternViewReflection,Runnable run){

        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method removeCallbacks = LockPatternViewReflectionClass.getMethod("removeCallbacks", new Class[] {Runnable.class});
                if (null != removeCallbacks) {
                    removeCallbacks.invoke(orgLockPatternViewReflection, run);
                } else {
                    MyLog.e(LOG_PREFIX, "removeCallbacks function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "removeCallbacks e: " + e);
        }

    }

    /**
     * displayMode is meant to be one of the DISPLAYMODE constants read from the same wrapper
     * class.
     */
    public static void setDisplayMode(Object orgLockPatternViewReflection, int displayMode){
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method setDisplayMode = LockPatternViewReflectionClass.getMethod("setDisplayMode", new Class[] {Integer.TYPE});
                if (null != setDisplayMode) {
                    setDisplayMode.invoke(orgLockPatternViewReflection, displayMode);
                } else {
                    MyLog.e(LOG_PREFIX, "setDisplayMode function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "setDisplayMode e: " + e);
        }

    }
    /**
     * This and the boolean setters below look up a one-argument method by name with Boolean.TYPE.
     * The wrapper method must take a primitive boolean; a method declared with Boolean would not
     * match.
     */
    public static void setEnabled(Object orgLockPatternViewReflection, boolean enabled){
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method setEnabled = LockPatternViewReflectionClass.getMethod("setEnabled", new Class[] {Boolean.TYPE});
                if (null != setEnabled) {
                    setEnabled.invoke(orgLockPatternViewReflection, enabled);
                } else {
                    MyLog.e(LOG_PREFIX, "setEnabled function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "setEnabled e: " + e);
        }
    }

    public static void setFocusable(Object orgLockPatternViewReflection, boolean focused){
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method setFocusable = LockPatternViewReflectionClass.getMethod("setFocusable", new Class[] {Boolean.TYPE});
                if (null != setFocusable) {
                    setFocusable.invoke(orgLockPatternViewReflection, focused);
                } else {
                    MyLog.e(LOG_PREFIX, "setFocusable function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "setFocusable e: " + e);
        }

    }

    public static void setInStealthMode(Object orgLockPatternViewReflection, boolean stealthMode){
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method setInStealthMode = LockPatternViewReflectionClass.getMethod("setInStealthMode", new Class[] {Boolean.TYPE});
                if (null != setInStealthMode) {
                    setInStealthMode.invoke(orgLockPatternViewReflection, stealthMode);
                } else {
                    MyLog.e(LOG_PREFIX, "setInStealthMode function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "setInStealthMode e: " + e);
        }
    }

    /**
     * The parameter type is resolved as the wrapper listener class. The object registered is the
     * wrapper instance from OnPatternListenerReflection, not the proxy itself, so null is passed
     * if that instance failed to build.
     */
    public static void setOnPatternListener(Object orgLockPatternViewReflection, OnPatternListenerReflection onPatternListenerReflection) {
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            Class onPatternListenerWrapperClass = Class.forName(mCLASS_NAME_ON_PATTERN_LISTENER_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method setOnPatternListener = LockPatternViewReflectionClass.getMethod("setOnPatternListener", new Class[] {onPatternListenerWrapperClass});
                if (null != setOnPatternListener) {
                    setOnPatternListener.invoke(orgLockPatternViewReflection,onPatternListenerReflection.getInstance());
                } else {
                    MyLog.e(LOG_PREFIX, "setOnPatternListener function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "setOnPatternListener e: " + e);
        }
    }

    public static void setSaveEnabled(Object orgLockPatternViewReflection, boolean enabled){
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method setSaveEnabled = LockPatternViewReflectionClass.getMethod("setSaveEnabled", new Class[] {Boolean.TYPE});
                if (null != setSaveEnabled) {
                    setSaveEnabled.invoke(orgLockPatternViewReflection, enabled);
                } else {
                    MyLog.e(LOG_PREFIX, "setSaveEnabled function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "setSaveEnabled e: " + e);
        }
    }

    public static void setTactileFeedbackEnabled(Object orgLockPatternViewReflection, boolean tactileFeedbackEnabled){
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method setTactileFeedbackEnabled = LockPatternViewReflectionClass.getMethod("setTactileFeedbackEnabled", new Class[] {Boolean.TYPE});
                if (null != setTactileFeedbackEnabled) {
                    setTactileFeedbackEnabled.invoke(orgLockPatternViewReflection, tactileFeedbackEnabled);
                } else {
                    MyLog.e(LOG_PREFIX, "setTactileFeedbackEnabled function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "setTactileFeedbackEnabled e: " + e);
        }
    }

    /**
     * Sends scale and translateY from cellState, together with the wrapper cell object
     * cellStateReflection, through updateCellState(Object, float, float). CellState.updateState
     * calls this method.
     */
    public static void updateCellState(Object orgLockPatternViewReflection,Object cellStateReflection, CellState cellState){
        try {
            Class LockPatternViewReflectionClass = Class.forName(mCLASS_NAME_LOCKPATTERN_VIEW_WRAPPER);
            if (null != LockPatternViewReflectionClass) {
                Method updateCellState = LockPatternViewReflectionClass.getMethod("updateCellState", new Class[] {Object.class, Float.TYPE, Float.TYPE});
                if (null != updateCellState) {
                    updateCellState.invoke(orgLockPatternViewReflection, cellStateReflection, cellState.scale, cellState.translateY);
                } else {
                    MyLog.e(LOG_PREFIX, "updateCellState function not found");
                }
            }
        } catch (Exception e) {
            MyLog.w(LOG_PREFIX, "updateCellState e: " + e);
        }
    }

}
