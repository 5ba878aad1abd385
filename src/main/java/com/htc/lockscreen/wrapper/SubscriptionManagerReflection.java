/*
 * Calls methods of the platform's android.telephony.SubscriptionManager by reflection, so the app
 * can ask for one signature at run time without linking against it. Every method looks up the
 * class and method by name on each call and invokes it. If anything throws, the method logs a
 * warning and returns a fixed fallback (null, -1, 0 or false) instead of propagating. Callers pass
 * subscription ids as int; MyProjectSettings flags decide whether the int or long form of the
 * platform signature is used. Only isNetworkRoaming needs a manager instance, and from supplies
 * one.
 */
package com.htc.lockscreen.wrapper;

import android.content.Context;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SubscriptionManagerReflection {
    private final static String TAG = "SubscriptionManagerReflection";

    /**
     * Fully qualified name used by every lookup in this class; Class.forName throws
     * ClassNotFoundException rather than returning null, so that case always lands in the first
     * catch.
     */
    private final static String mCLASS = "android.telephony.SubscriptionManager";
    /**
     * Read once during class initialisation through ReflectionUtils.getIntField, with -1 passed as
     * that helper's default.
     */
    public static int INVALID_SUBSCRIPTION_ID = 
            ReflectionUtils.getIntField(mCLASS, "INVALID_SUBSCRIPTION_ID", -1);

    /**
     * Invokes the static from(Context) with a null receiver and returns the manager it gives back,
     * untyped as Object. Returns null if the class or method cannot be resolved or the call
     * throws. The result is the receiver that isNetworkRoaming expects.
     */
    public static Object from(Context context) {
        Object subscriptionManager = null;
        try {
            Class<?> subscriptionManagerClass = Class.forName(mCLASS);
            if (subscriptionManagerClass != null) {
                Method fromMethod = subscriptionManagerClass.getMethod("from", new Class[] {
                    Context.class
                });
                if (fromMethod != null) {
                    subscriptionManager = fromMethod.invoke(null, new Object[] {
                        context
                    });
                } else {
                    MyLog.e(TAG, "get function not found:from");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(TAG, "from e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(TAG, "from e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(TAG, "from e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(TAG, "from e: " + e);
        } catch (final Exception e) {
            MyLog.w(TAG, "from e: " + e);
        }
        return subscriptionManager;
    }

    /**
     * Chooses the platform signature by flag. When isL51 is true, getPhoneId(int) is used;
     * otherwise the int id is widened to long for getPhoneId(long), for example 7 becomes 7L.
     * Either path returns -1 when the call cannot be made.
     */
    public static int getPhoneId(int subId) {
        if (MyProjectSettings.isL51()) {
            return getPhoneIdForL51(subId);
        }
        return getPhoneIdForL50(subId);
    }

    /**
     * The long parameter is autoboxed to Long when placed in the argument array, which matches the
     * looked-up long.class parameter on invoke.
     */
    private static int getPhoneIdForL50(long subId) {
        int phoneId = -1;
        try {
            Class<?> subscriptionManagerClass = Class.forName(mCLASS);
            if (subscriptionManagerClass != null) {
                Method getPhoneIdMethod = subscriptionManagerClass.getMethod("getPhoneId", new Class[] {
                    long.class
                });
                if (getPhoneIdMethod != null) {
                    // The cast unboxes the result. A null return would throw NullPointerException
                    // before the assignment, leaving phoneId at -1 through the final catch.
                    phoneId = (Integer)getPhoneIdMethod.invoke(null, new Object[] {
                        (subId)
                    });
                } else {
                    MyLog.e(TAG, "get function not found:getPhoneId");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(TAG, "getPhoneId e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(TAG, "getPhoneId e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(TAG, "getPhoneId e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(TAG, "getPhoneId e: " + e);
        } catch (final Exception e) {
            MyLog.w(TAG, "getPhoneId e: " + e);
        }
        return phoneId;
    }

    /**
     * Same steps as getPhoneIdForL50, but the lookup and the boxed argument use int, so a Long
     * would not be passed here.
     */
    private static int getPhoneIdForL51(int subId) {
        int phoneId = -1;
        try {
            Class<?> subscriptionManagerClass = Class.forName(mCLASS);
            if (subscriptionManagerClass != null) {
                Method getPhoneIdMethod = subscriptionManagerClass.getMethod("getPhoneId", new Class[] {
                    int.class
                });
                if (getPhoneIdMethod != null) {
                    phoneId = (Integer) getPhoneIdMethod.invoke(null, new Object[] {
                        (subId)
                    });
                } else {
                    MyLog.e(TAG, "get function not found:getPhoneId");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(TAG, "getPhoneId e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(TAG, "getPhoneId e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(TAG, "getPhoneId e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(TAG, "getPhoneId e: " + e);
        } catch (final Exception e) {
            MyLog.w(TAG, "getPhoneId e: " + e);
        }
        return phoneId;
    }

    /**
     * Maps a phone (slot) id to its first subscription id. It always looks up getSubId(int).
     * useL51API only decides whether the returned array is read as int[] or as long[].
     */
    public static int getSubId(int phoneId) {
        int[] array = null;
        try {
            Class<?> subscriptionManagerClass = Class.forName(mCLASS);
            if (subscriptionManagerClass != null) {
                Method getSubId = subscriptionManagerClass.getMethod("getSubId", new Class[] {
                    int.class
                });
                if (getSubId != null) {
                    if (MyProjectSettings.useL51API()) {
                        // If the flag does not match the real return type, the array cast throws
                        // ClassCastException, which the last catch absorbs, so the method returns
                        // 0.
                        array = (int[]) getSubId.invoke(null, new Object[] {
                            (phoneId)
                        });
                    } else {
                        // Older API returns long sub ids; narrow them to int
                        long[] _array = (long[]) getSubId.invoke(null, new Object[] {
                            (phoneId)
                        });
                        array = new int[_array.length];
                        // Each long is cast to int, keeping the low 32 bits; for example 5L
                        // becomes 5, and 4294967301L also becomes 5.
                        for(int i=0;i<array.length;i++) {
                            array[i] = (int)_array[i];
                        }
                    }
                } else {
                    MyLog.e(TAG, "get function not found");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(TAG, "getSubId e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(TAG, "getSubId e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(TAG, "getSubId e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(TAG, "getSubId e: " + e);
        } catch (final Exception e) {
            MyLog.w(TAG, "getSubId e: " + e);
        }
        // Only the first element is used, so {3, 4} gives 3. A null array, an empty array or any
        // failure gives 0, not INVALID_SUBSCRIPTION_ID.
        return (array != null && array.length > 0) ? array[0] : 0;
    }

    /**
     * Calls the static isDummySubId(int) with a null receiver. Returns false when the method is
     * absent, the call throws, or its result is null, because unboxing null throws inside the try.
     */
    public static boolean isDummySubId(int subId) {
        boolean isDummySubId = false;
        try {
            Class<?> subscriptionManagerClass = Class.forName(mCLASS);
            if (subscriptionManagerClass != null) {
                Method method = subscriptionManagerClass.getMethod("isDummySubId", new Class[] {
                    int.class
                });
                if (method != null) {
                    isDummySubId = (Boolean) method.invoke(null, new Object[] {subId});
                } else {
                    MyLog.e(TAG, "get function not found:isDummySubId");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(TAG, "isDummySubId e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(TAG, "isDummySubId e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(TAG, "isDummySubId e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(TAG, "isDummySubId e: " + e);
        } catch (final Exception e) {
            MyLog.w(TAG, "isDummySubId e: " + e);
        }
        return isDummySubId;
    }

    /**
     * Unlike the other lookups, this calls an instance method, so subManager must be the object
     * returned by from. A null subManager makes Method.invoke throw NullPointerException, which is
     * caught, and the result is false.
     */
    public static boolean isNetworkRoaming(Object subManager,int subId) {
        boolean isNetworkRoaming = false;
        try {
            Class<?> subscriptionCls=Class.forName(mCLASS);
            if(subscriptionCls!=null){
                Method method=subscriptionCls.getMethod("isNetworkRoaming",new Class[]{
                    int.class
                });
                if(method!=null){
                    isNetworkRoaming=(Boolean)method.invoke(subManager,new Object[]{
                        subId
                    });
                }else{
                    MyLog.e(TAG,"get function not found:isNetworkRoaming");
                }
            }
        }catch(final ClassNotFoundException e){
            MyLog.w(TAG,"isNetworkRoaming e: "+e);
        }catch(final NoSuchMethodException e){
            MyLog.w(TAG,"isNetworkRoaming e: "+e);
        }catch(final IllegalAccessException e){
            MyLog.w(TAG,"isNetworkRoaming e: "+e);
        }catch(final InvocationTargetException e){
            MyLog.w(TAG,"isNetworkRoaming e: "+e);
        }catch(Exception e){
            MyLog.w(TAG,"isNetworkRoaming e: "+e);
        }
        return isNetworkRoaming;
    }

    /**
     * @param subId the subscription ID to check
     * @return whether subId is valid, false if the check could not be made
     */
    public static boolean isValidSubscriptionId(int subId) {
        boolean isValid = false;
        try {
            Class<?> subscriptionManagerClass = Class.forName(mCLASS);
            if (subscriptionManagerClass != null) {
                Method isValidMethod = subscriptionManagerClass.getMethod("isValidSubscriptionId", new Class[] {int.class});
                if (isValidMethod != null) {
                    // Static method, so the receiver is null; a null result would fail on unboxing
                    // and leave isValid false through the last catch.
                    isValid = (Boolean) isValidMethod.invoke(null, new Object[] {subId});
                } else {
                    MyLog.e(TAG, "get function not found");
                }
            }
        } catch (final ClassNotFoundException e) {
            MyLog.w(TAG, "isValidSubscriptionId e: " + e);
        } catch (final NoSuchMethodException e) {
            MyLog.w(TAG, "isValidSubscriptionId e: " + e);
        } catch (final IllegalAccessException e) {
            MyLog.w(TAG, "isValidSubscriptionId e: " + e);
        } catch (final InvocationTargetException e) {
            MyLog.w(TAG, "isValidSubscriptionId e: " + e);
        } catch (final Exception e) {
            MyLog.w(TAG, "isValidSubscriptionId e: " + e);
        }
        return isValid;
    }
}
