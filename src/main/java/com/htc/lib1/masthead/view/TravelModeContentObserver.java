/*
 * Caches two device settings, whether travel mode is enabled and whether the time zone syncs
 * automatically, and notifies registered listeners each time they are re-read. start creates a
 * Handler, registers one ContentObserver per watched setting, then reads both values once. Each
 * later change posts a message to that handler, which re-reads both settings and calls every
 * listener's onChanged. stop unregisters the observers and drops the handler. The getters only
 * return cached values, so they stay false until start has run.
 */
package com.htc.lib1.masthead.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TravelModeContentObserver {
    private static final String   TAG                     = "TravelModeContentObserver";

    private static final String   KEY_TRAVEL_ENABLED      = "htc_travel_mode_enabled";

    /**
     * Type codes choose which Settings table addObserver builds the URI from: Secure, Global or
     * System.
     */
    private static final int      TYPE_SECURITY           = 1;
    private static final int      TYPE_GOBLE              = TYPE_SECURITY + 1;      // 2
    private static final int      TYPE_SYSTEM             = TYPE_SECURITY + 2;      // 3

    /**
     * Message code that MyHandler answers by re-reading both settings.
     */
    private static final int      WHAT_ON_QUERY_SETTING   = 10001;

    private Context               mContext;
    private Handler               mHandler;
    private List<String>          mKeyList;

    private boolean               mIsTravelMode           = false;
    private boolean               mIsTimeZone             = false;

    private ArrayList<SettingContentListener> listenerList = new ArrayList<SettingContentListener>();

    private Map<String, ContentObserver> mObservers = new HashMap<String, ContentObserver>();

    public TravelModeContentObserver(Context context) {
        mContext = context;
    }

    private boolean queryTravelMode() {
        // A missing setting defaults to 1, so travel mode reads as enabled unless a value other
        // than 1 is stored.
        int travelMode = Settings.Secure.getInt(mContext.getContentResolver(), KEY_TRAVEL_ENABLED, 1);
        boolean isTravelMode = (travelMode == 1);
        Log.d(TAG, "queryTravelMode:" + isTravelMode);
        return isTravelMode;
    }

    private boolean queryTimeZone() {
        int autoTimeZone;
        try {
            autoTimeZone = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AUTO_TIME_ZONE);
        } catch (Settings.SettingNotFoundException snfe) {
            // When the setting is absent, 100 is used instead; it is above zero, so automatic time
            // zone reports as on.
            autoTimeZone = 100;
            Logger.d(TAG, "checkTimeAutoState: exception snfe:" + snfe);
        }
        Logger.d(TAG, "queryTimeZone: autoTimeZone=" + autoTimeZone);
        return autoTimeZone > 0;
    }

    public boolean isTravelMode() {
        return mIsTravelMode;
    }

    public boolean isTimeZoneAutoSync() {
        return mIsTimeZone;
    }

    /**
     * Both cached flags are refreshed before any listener runs, so listeners that read the getters
     * in onChanged see the new values. Listeners must not add or remove listeners from inside
     * onChanged, since the list is walked with an iterator.
     */
    private void querySetting() {
        mIsTravelMode = queryTravelMode();
        mIsTimeZone = queryTimeZone();
        Iterator<SettingContentListener> it = listenerList.iterator();
        while (it.hasNext()) {
            SettingContentListener listener = it.next();
            listener.onChanged();
        }
    }

    public void addModeChangeListener(SettingContentListener listener) {
        listenerList.add(listener);
    }

    public void removeModeChangeListener(SettingContentListener listener) {
        listenerList.remove(listener);
    }

    public void start() {
        Logger.d(TAG, "start");
        if (mHandler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so start must run on a
            // thread that has one. It is created before the observers because each MyObserver is
            // built with it.
            mHandler = new MyHandler();
        }
        addObserver(KEY_TRAVEL_ENABLED, TYPE_SECURITY);
        addObserver(Settings.Global.AUTO_TIME_ZONE, TYPE_GOBLE);
        // The initial read fills the cache without waiting for the first change.
        querySetting();
    }

    public void stop() {
        Logger.d(TAG, "stop");
        unregisterContentObservers();
        if (mHandler != null) {
            mHandler = null;
        }
    }

    private void addObserver(String key, int type) {
        synchronized (this) {
            ContentObserver observer = new MyObserver(mHandler);
            Uri uri = null;
            if (type == TYPE_SECURITY) {
                uri = Settings.Secure.getUriFor(key);
            } else if (type == TYPE_GOBLE) {
                uri = Settings.Global.getUriFor(key);
            } else if (type == TYPE_SYSTEM) {
                uri = Settings.System.getUriFor(key);
            }
            // Because notifyForDescendants is false, only changes to this exact setting URI fire
            // the observer.
            mContext.getContentResolver().registerContentObserver(uri, false, observer);
            addObserverKey(key);
            mObservers.put(key, observer);
        }
    }

    private class MyObserver extends ContentObserver {
        public MyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // After stop the handler is null, so a late change re-reads the settings directly on
            // the thread that delivered it.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(WHAT_ON_QUERY_SETTING);
            } else {
                querySetting();
            }
        }
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ON_QUERY_SETTING:
                    querySetting();
                    break;
            }
        }
    }

    private void unregisterContentObservers() {
        synchronized (this) {
            Set<String> keySet = mObservers.keySet();
            if (keySet != null) {
                Iterator<String> i = keySet.iterator();
                ContentResolver contentResolver = mContext.getContentResolver();
                if (contentResolver != null) {
                    while (i.hasNext()) {
                        String key = i.next();
                        if (key != null) {
                            ContentObserver observer = mObservers.get(key);
                            if (observer != null) {
                                contentResolver.unregisterContentObserver(observer);
                            }
                        }
                    }
                }
            }
            // The emptied map lets a later start register its observers from scratch.
            mObservers.clear();
            if (mKeyList != null) {
                mKeyList.clear();
                mKeyList = null;
            }
        }
    }

    /**
     * Each key is recorded only once, and null keys are ignored.
     */
    private void addObserverKey(String key) {
        if (key != null) {
            if (mKeyList == null) {
                mKeyList = new ArrayList<String>();
            }
            if (!mKeyList.contains(key)) {
                mKeyList.add(key);
            }
        }
    }

    public interface SettingContentListener {
        void onChanged();
    }
}
