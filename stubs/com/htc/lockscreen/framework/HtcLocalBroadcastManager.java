/*
 * Stand-in for the local broadcast manager that HTC's framework gives the keyguard process (reached
 * through wrapper/HtcLocalBroadcastManagerReflection); it is not in the public framework. Broadcasts
 * go only to receivers registered in this process: sendBroadcast delivers on the main thread,
 * sendBroadcastSync at once.
 */
package com.htc.lockscreen.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class HtcLocalBroadcastManager {
    private static HtcLocalBroadcastManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();
    private final List<IntentFilter> mFilters = new ArrayList<IntentFilter>();

    private HtcLocalBroadcastManager(Context context) {
        mContext = context;
    }

    public static synchronized HtcLocalBroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HtcLocalBroadcastManager(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(receiver);
        mFilters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = mReceivers.size() - 1; i >= 0; i--) {
            if (mReceivers.get(i) == receiver) {
                mReceivers.remove(i);
                mFilters.remove(i);
            }
        }
    }

    private synchronized List<BroadcastReceiver> matching(Intent intent) {
        List<BroadcastReceiver> result = new ArrayList<BroadcastReceiver>();
        for (int i = 0; i < mReceivers.size(); i++) {
            if (mFilters.get(i).match(intent.getAction(), intent.resolveTypeIfNeeded(mContext.getContentResolver()),
                    intent.getScheme(), intent.getData(), intent.getCategories(), "HtcLocalBroadcastManager") >= 0) {
                result.add(mReceivers.get(i));
            }
        }
        return result;
    }

    /** Queues the intent for the matching receivers; false when none matches. */
    public boolean sendBroadcast(final Intent intent) {
        final List<BroadcastReceiver> receivers = matching(intent);
        if (receivers.isEmpty()) {
            return false;
        }
        mHandler.post(new Runnable() {
            public void run() {
                for (BroadcastReceiver receiver : receivers) {
                    receiver.onReceive(mContext, intent);
                }
            }
        });
        return true;
    }

    public void sendBroadcastSync(Intent intent) {
        for (BroadcastReceiver receiver : matching(intent)) {
            receiver.onReceive(mContext, intent);
        }
    }
}
