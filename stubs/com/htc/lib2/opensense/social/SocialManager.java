/*
 * Stand-in for HTC's OpenSense SocialManager (com.htc.lib2.opensense.social), served by no
 * registry. The real one binds the social service of another app and lists its data-source
 * plug-ins. Here the data sources are the accounts that the platform's AccountManager holds, and the
 * connection is made on a thread of its own, as a bound service answers.
 */
package com.htc.lib2.opensense.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public class SocialManager {
    private static final String KEY_ACCOUNTS = "accounts";

    public interface SocialManagerConnection {
        void onConnected(SocialManager socialManager);

        void onDisconnected();

        void onBinderDied();
    }

    private final Context mContext;
    private SocialManagerConnection mConnection;
    private volatile boolean mAlive = true;

    private SocialManager(Context context, SocialManagerConnection connection) {
        mContext = context;
        mConnection = connection;
    }

    public static void connect(Context context, SocialManagerConnection connection) {
        final SocialManager manager = new SocialManager(context, connection);
        new Thread(() -> connection.onConnected(manager), "SocialManager-connect").start();
    }

    public boolean isAlive() {
        return mAlive;
    }

    public void disconnect() {
        mAlive = false;
        if (mConnection != null) {
            mConnection.onDisconnected();
            mConnection = null;
        }
    }

    /**
     * Lists the accounts of the given type (all when null); features are not filtered on here.
     * A disconnected manager can't reach the plug-ins.
     */
    public AccountManagerFuture<Bundle> getDataSources(String accountType, String[] features,
            AccountManagerCallback<Bundle> callback, Handler handler) throws PluginException {
        if (!mAlive) {
            throw new PluginException("SocialManager is disconnected");
        }
        Account[] accounts = accountType == null
                ? AccountManager.get(mContext).getAccounts()
                : AccountManager.get(mContext).getAccountsByType(accountType);
        final Bundle result = new Bundle();
        result.putParcelableArray(KEY_ACCOUNTS, accounts);
        return new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            public boolean isCancelled() {
                return false;
            }

            public boolean isDone() {
                return true;
            }

            public Bundle getResult() {
                return result;
            }

            public Bundle getResult(long timeout, TimeUnit unit) {
                return result;
            }
        };
    }

    public static Account[] parseAccount(Bundle bundle) {
        Parcelable[] parcelables = bundle.getParcelableArray(KEY_ACCOUNTS);
        if (parcelables == null) {
            return new Account[0];
        }
        Account[] accounts = new Account[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            accounts[i] = (Account) parcelables[i];
        }
        return accounts;
    }
}
