/*
 * Decides whether a location-aware social account type is enabled. It binds to SocialManager,
 * lists data-source accounts, picks the first one of that type, and then consults
 * SocialPreferenceHelper's enabling map. The calling thread blocks for up to 30 s waiting for the
 * connection, then up to 130 s for the account query, after which the connection is dropped. An
 * explicit entry in the enabling map wins; otherwise the result is whether the account was found.
 */
package com.htc.lockscreen.util;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;

import com.htc.lib2.opensense.social.PluginException;
import com.htc.lib2.opensense.social.SocialManager;
import com.htc.lockscreen.debug.MyLog;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MealTimeUtil {

    private static final String LOG_PREFIX = "MealTimeUtil";

    private static final class SocialManagerConstants {
        /**
         * Type and name used to build a substitute account when none is found, so the enabling-map
         * lookup still has an account to work with.
         */
        static final String ACCOUNT_TYPE_PLUGIN_LOCATION_AWARE = "com.htc.venuesrecommend";
        static final String ACCOUNT_NAME_PLUGIN_LOCATION_AWARE = "LocationAware";

        static final String SOCIALMANAGER_GET_DATA_SOURCES_ARGS = "key_enabled_account_only";
        /**
         * Passed as the features array to getDataSources.
         */
        static final String[] DATA_SOURCE_FEATURES = {
            SOCIALMANAGER_GET_DATA_SOURCES_ARGS
        };
    }

    /**
     * Returns the first non-null account whose type matches; a null or empty array, or no match,
     * gives null.
     */
    private static Account getLocationAwareAccount(Account[] aarryAccount) {
        if ( aarryAccount != null) {
            for ( Account account : aarryAccount ) {
                if ( account != null ) {
                    if ( SocialManagerConstants.ACCOUNT_TYPE_PLUGIN_LOCATION_AWARE.equals(account.type) ) {
                        return account;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Wraps the match in a one-element array, or returns null when the query failed or found
     * nothing.
     */
    private static Account[] getLocationAwareAccount( Context context ) {
        Account[]  objAccounts  = querySocialDataSource(context);
        Account objAccount = getLocationAwareAccount( objAccounts );
        if ( objAccount == null ) {
            MyLog.d(LOG_PREFIX,"getLocationAwareAccount: result null");
            return null;
        } else {
            return new Account[]{ objAccount };
        }

    }
    
    /**
     * Defaults to true when the account exists and false when it does not. A map entry under
     * genAccountKey of the account type then overrides that default. Example: no account found,
     * but the map holds true for that key, so the result is true.
     */
    public static final boolean queryMealTimeEnableState(Context context) {
        boolean bEnableState = false;
        Account[] accounts = getLocationAwareAccount(context);
        Account objAccount = getLocationAwareAccount( accounts );
        if ( objAccount == null ) {
            MyLog.d(LOG_PREFIX,"queryMealTimeEnableState: getLocationAwareAccount result null");
            // non exist account , so create one
            objAccount = new Account( SocialManagerConstants.ACCOUNT_NAME_PLUGIN_LOCATION_AWARE, 
                    SocialManagerConstants.ACCOUNT_TYPE_PLUGIN_LOCATION_AWARE );
            bEnableState = false;
        } else {
            bEnableState = true;
        }
        
        // query the account's enable state in settings.
        Map<String, Boolean> enableStateMap = SocialPreferenceHelper.getAccountEnablingMap(new Account[]{ objAccount }, context );
        // A null or empty map keeps the existence-based default.
        if ( enableStateMap != null && enableStateMap.size() > 0 ) {
            Set<String> objAccountSet = enableStateMap.keySet();
            // This loop only logs; it does not affect the result.
            for( String objAccountTmp : objAccountSet ) {
                MyLog.d(LOG_PREFIX,"queryMealTimeEnableState: enableStateMap: [" + enableStateMap.get(objAccountTmp) + "]" + objAccountTmp);
            }
            // The map is keyed by the account type's preference key; a missing entry falls back
            // to whether the account existed.
            Boolean objEnabled = enableStateMap.get(SocialPreferenceHelper.genAccountKey(
                    SocialManagerConstants.ACCOUNT_TYPE_PLUGIN_LOCATION_AWARE));
            if ( objEnabled == null ) {
                objEnabled = bEnableState;
                MyLog.d(LOG_PREFIX,"queryMealTimeEnableState: getAccountEnablingMap with objEnabled null, fallback to " + bEnableState);
            }
            bEnableState = objEnabled.booleanValue();
        }

        MyLog.d(LOG_PREFIX, "queryMealTimeEnableState: " + bEnableState);
        return bEnableState;
    }

    
    private static Account[] querySocialDataSource(Context context) {
        // Stays null when the connection does not come up or any exception escapes.
        Account[] result = null;

        try {
            SocialManagerConnection socialManagerConnection = SocialManagerConnection.connectSocialManager(context);
            if(socialManagerConnection.connected()){
                result = querySocialDataSource(socialManagerConnection.getSocialManager());
                // Disconnect runs only on the connected path, after the query returns.
                SocialManagerConnection.disconnectSocialManager(socialManagerConnection);
            }
         } catch ( Exception e ) {
            MyLog.w(LOG_PREFIX,"querySocialDataSource with e: " + e);
        }

         return result;
    }       

    private static Account[] querySocialDataSource(SocialManager socialManager) {
        Bundle bundleQueryResult = null;
        
        try {
            // getResult blocks for up to TIMEOUT_GET_DATA_SOURCE milliseconds; any failure is
            // logged and leaves the bundle null.
            bundleQueryResult = (Bundle) socialManager.getDataSources(null, SocialManagerConstants.DATA_SOURCE_FEATURES, null, null)
                    .getResult(SocialManagerConnection.TIMEOUT_GET_DATA_SOURCE, TimeUnit.MILLISECONDS);
        } catch (OperationCanceledException e) {
            MyLog.w(LOG_PREFIX,"querySocialDataSource with e: " + e);
        } catch (PluginException e) {
            MyLog.w(LOG_PREFIX,"querySocialDataSource with e: " + e);
        } catch (IOException e) {
            MyLog.w(LOG_PREFIX,"querySocialDataSource with e: " + e);
        } catch (Exception e ) {
            MyLog.w(LOG_PREFIX, "querySocialDataSource with e: " + e );
        } 
        MyLog.d(LOG_PREFIX, "dataSourceBundle:" + bundleQueryResult);

        // A failed query yields an empty array rather than null, which callers treat the same as
        // no match.
        Account[] result = new Account[0];  
        if(bundleQueryResult!=null){
        	result = SocialManager.parseAccount(bundleQueryResult);
        }
        return  result;
    }

    /**
     * Bridges SocialManager's asynchronous connect to a blocking call: connectSocialManager waits
     * on this object's monitor, and onConnected sets the manager and notifies under the same lock.
     */
    private static class SocialManagerConnection implements SocialManager.SocialManagerConnection {
        
        /**
         * Both values are in milliseconds: 30 s to connect, 130 s to fetch data sources.
         */
        static final int TIMEOUT_CONNECT_SOCIALMANAGER = 30000;
        static final int TIMEOUT_GET_DATA_SOURCE = 130000;
        
        private SocialManager mSocialManager;

        private static SocialManagerConnection connectSocialManager(Context context) {
            SocialManagerConnection conn = new SocialManagerConnection();
            // The lock is taken before connect, so an onConnected on another thread blocks until
            // wait releases the monitor and cannot notify before the wait begins.
            synchronized (conn) {
                try {
                    SocialManager.connect(context, conn);
                    // Returns on notify or after the timeout; the caller checks connected() to
                    // tell the two apart.
                    conn.wait(TIMEOUT_CONNECT_SOCIALMANAGER);
                } catch (InterruptedException e) {
                    // On interrupt or a security failure the connection is returned unconnected.
                    MyLog.w(LOG_PREFIX,"connectSocialManager e: " + e);
                } catch (SecurityException e) {
                    MyLog.w(LOG_PREFIX,"connectSocialManager e: " + e);
                }
            }
            MyLog.d(LOG_PREFIX,"mSocialManager:" + conn.mSocialManager);
            return conn;
        }

        private static void disconnectSocialManager(SocialManagerConnection conn) {
            synchronized (conn) {
                if (conn.mSocialManager != null) {
                    // disconnect is called only on a live manager, but the reference is cleared
                    // either way.
                    if(conn.mSocialManager.isAlive())
                        conn.mSocialManager.disconnect();
                    conn.mSocialManager = null;
                }
            }
        }

        boolean connected() {
            // Requires both a delivered manager and a live binder.
            return (mSocialManager != null && mSocialManager.isAlive());
        }

        SocialManager getSocialManager() {
            return mSocialManager;
        }

        // socialManager connect/disconnect callbacks
        @Override
        public void onConnected(SocialManager socialManager) {
            synchronized (this) {
                mSocialManager = socialManager;
                notify();
            }
        }
        
        @Override
        public void onDisconnected() {
            // Clearing the reference makes connected() false.
            mSocialManager = null;
        }

        @Override
        public void onBinderDied() {
            mSocialManager = null;
        }
    }   

}
