/*
 * Calls account-manager operations that take a user handle through static methods of a wrapper
 * class found by name at run time. Each method looks up the class and a method with an exact
 * parameter list on every call, invokes it with a null receiver and returns its result. Any
 * failure is caught, logged as a warning and turned into a null return. Failures include a missing
 * class, a missing method or an exception thrown inside the wrapper.
 */
package com.htc.lockscreen.wrapper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class AccountManagerReflection {
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.AccountManagerWrapper";
    private static final String TAG = "AccountManagerReflection";
    public static AccountManagerFuture<Bundle> confirmCredentialsAsUser(AccountManager target, Account account, Bundle options,
                        Activity activity, AccountManagerCallback<Bundle> callback, Handler handler, UserHandle userHandle) {
        // Stays null unless the reflective call succeeds, so callers get null instead of a future
        // when anything fails.
        AccountManagerFuture<Bundle> mReturn = null;
        try{
            Class mClass = Class.forName(mCLASS);
            if (mClass != null) {
                Method mMethod = mClass.getMethod("confirmCredentialsAsUser", AccountManager.class, Account.class, Bundle.class,
                                        Activity.class, AccountManagerCallback.class, Handler.class, UserHandle.class);
                if (mMethod != null) {
                    mReturn = (AccountManagerFuture<Bundle>)mMethod.invoke(null, target, account, options, activity, callback,
                                                                                            handler, userHandle);
                } else {
                    MyLog.e(TAG, "function not found:confirmCredentialsAsUser");
                }
            }
        }catch(Exception e){
            MyLog.w(TAG, "confirmCredentialsAsUser e: "+e);
        }
        return mReturn;
    }
    
    public static Account[] getAccountsByTypeAsUser(AccountManager target, String type, UserHandle userHandle) {
        Account[] mReturn = null;
        try{
            Class mClass = Class.forName(mCLASS);
            if (mClass != null) {
                Method mMethod = mClass.getMethod("getAccountsByTypeAsUser", AccountManager.class, String.class, UserHandle.class);
                if (mMethod != null) {
                    // A failure leaves the result null rather than an empty array, so callers must
                    // check for null before iterating.
                    mReturn = (Account[])mMethod.invoke(null, target, type, userHandle);
                } else {
                    MyLog.e(TAG, "function not found:getAccountsByTypeAsUser");
                }
            }
        }catch(Exception e){
            MyLog.w(TAG, "getAccountsByTypeAsUser e: "+e);
        }
        return mReturn;
    } 

}
