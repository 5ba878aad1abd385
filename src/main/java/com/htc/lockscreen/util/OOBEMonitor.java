/*
 * Watches the system setting "setup_wizard_has_run" and tells a listener once it becomes nonzero,
 * after which the monitor unregisters itself. startMonitor checks the setting first and reports
 * synchronously if it is already set. Otherwise it registers a content observer on the calling
 * thread's looper, and the observer passes each reading to the listener until one reads done.
 */
package com.htc.lockscreen.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.htc.lockscreen.debug.MyLog;

public class OOBEMonitor {

    private static final String LOG_PREFIX = "OOBEMonitor";
    
    public interface OOBEMonitorListener{
        public void OnOOBEDone( boolean done );
    }
    
    private boolean mIsOOBEDone = false;
    private OOBEMonitorListener mListener;
    private ContentObserver mContentObserver;
    private Context mSysContext;
    
    private class OOBESettingObserver extends ContentObserver{

        public OOBESettingObserver(Handler handler) {
            super(handler);
        }
        
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            
            OOBEMonitorListener listener = mListener;
            
            // A missing setting reads as 0, which counts as not done.
            mIsOOBEDone = Settings.System.getInt( mSysContext.getContentResolver(), "setup_wizard_has_run", 0) != 0;            
            if( listener != null ){
                listener.OnOOBEDone(mIsOOBEDone);
            }
            
            // The first done reading ends monitoring, so the listener hears true at most once from
            // the observer.
            if( mIsOOBEDone ){
                stopMonitor();
            }
        }
        
    }
    
    
    public void startMonitor( Context context, OOBEMonitorListener listener ){
        // Returns without doing anything when either argument is null.
        if( context == null || listener == null)return;
        
        synchronized (this) {
            mIsOOBEDone = Settings.System.getInt( context.getContentResolver(), "setup_wizard_has_run", 0) != 0;
            MyLog.i( LOG_PREFIX, "startMonitor mIsOOBEDone:" + mIsOOBEDone );
            
            if( mIsOOBEDone ){
                // Clears any earlier registration before reporting.
                stopMonitor();
                listener.OnOOBEDone(mIsOOBEDone);
            }else{
            
                // When an observer is already registered, this call is ignored and keeps the
                // earlier listener.
                if (mContentObserver == null) {
                    mSysContext = context;
                    mListener = listener;
                    
                    // Observer callbacks run on the looper of the thread that called startMonitor.
                    Handler handler = new Handler( Looper.myLooper());
                    mContentObserver = new OOBESettingObserver( handler );
                    mSysContext.getContentResolver().registerContentObserver(
                            Settings.System.getUriFor("setup_wizard_has_run"), false  , mContentObserver );
                    
                    // Re-read after registering to catch a change that landed between the first
                    // read and registration; the listener is told, as the observer would have.
                    mIsOOBEDone = Settings.System.getInt( mSysContext.getContentResolver(), "setup_wizard_has_run", 0) != 0;
                    if( mIsOOBEDone ){
                        stopMonitor();
                        listener.OnOOBEDone(mIsOOBEDone);
                    }
                }
                
            }
        }
    }    
    
    /**
     * Can be called repeatedly; it locks this object because the observer calls it from its
     * handler's thread.
     */
    public void stopMonitor(){
        synchronized (this) {
            if (mSysContext != null && mContentObserver != null) {
                mSysContext.getContentResolver().unregisterContentObserver( mContentObserver );
                mContentObserver = null;
            }
            mListener = null;
        }
    }
    
}
