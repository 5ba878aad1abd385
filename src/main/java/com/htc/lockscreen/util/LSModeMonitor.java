/*
 * Tracks whether the device is docked, in car or automotive mode, or using a kid-mode or a
 * particular launcher as its home app, and reduces that to one of the MODE_ constants reported to
 * a listener. Dock and automotive broadcasts set flags directly, then post a message that calls
 * the listener on the UI-thread handler. Car-mode enter and exit broadcasts also queue a re-check
 * of the default home app on a background looper, which posts the UI message again only if mInKid
 * or mInPrism changed. refreshMode relies on the background handler that startMonitor creates.
 * getCarOrHomeIntent uses the same cached state to pick the intent that launches home.
 */
package com.htc.lockscreen.util;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.wrapper.ContextReflection;
import com.htc.lockscreen.wrapper.UserHandleReflection;

public class LSModeMonitor {

	private static final String LOG_PREFIX = "LSModeMonitor";
	
	/**
	 * The receiver treats an event_type of 0 as docked and anything else as undocked; a missing
	 * extra reads as 1.
	 */
	public static final String ACTION_DOCK	     	= "com.htc.dockmode.DESK_DOCK_EVENT";
	public static final String EXTRA_DOCK	     	= "event_type";
	
	/**
	 * An extra value of 0 sets mInAutoMotive, which also makes isLandscape true and pins the car
	 * intent to one activity class.
	 */
	public static final String ACTION_AUTOMOTIVE 	= "com.htc.AutoMotive.Service.ModeChange";
	public static final String EXTRA_AUTOMOTIVE  	= "AutoMotive_Current_Mode";
	public static final int UI_MODE_TYPE_KID 		= 14;
	
	public static final String ACTION_TEST       	= "lockscreen_test_dock";
	
	/**
	 * Count of the MODE_ values below, which run 0 to 3.
	 */
	public static final int MODE_SIZE       = 4;
	public static final int MODE_NORMAL     = 0;
	public static final int MODE_TEST       = 1;
	public static final int MODE_NOLOCK     = 2;
	public static final int MODE_KID        = 3;
	
	/**
	 * On receipt, the dock and automotive flags are both cleared.
	 */
	private static final String ACTION_QUICK_BOOT_POWER_OFF = "com.htc.intent.action.QUICKBOOT_POWEROFF";	
	
	public interface LSModeListener{		
		public void onModeChanged( int mode, boolean isLandscape );
	}
	
	/**
	 * Sent only to mUIHandler, which calls reportMode.
	 */
	private static final int WHAT_UI_MODE_CHANGED = 10001;
	/**
	 * Sent only to mBgHandler, which re-reads the home app off the UI thread.
	 */
	private static final int WHAT_ON_BG_CHECK_HOME = 2000;
	
	private LSModeListener mListener;
	
	private BroadcastReceiver mReceiver;
	private Context mSysContext;
	private boolean mInKid = false;
	/**
	 * Starts true, but startMonitor overwrites it with a synchronous check before the first
	 * report.
	 */
	private boolean mInPrism = true;
	private boolean mInDock = false;
	private boolean mInAutoMotive = false;
	private boolean mInTest = false;
	
	/**
	 * Built at field initialisation with no looper argument, so it binds to the looper of the
	 * thread that constructs this monitor.
	 */
	private Handler mUIHandler = new MyUIHandler();
	
	private Handler mBgHandler;
	
	/**
	 * Cached by checkCurrentHomeApp; getCarIntent reads this cached value rather than querying
	 * UiModeManager again.
	 */
	private int mUIMode = Configuration.UI_MODE_TYPE_NORMAL;

	
	private Intent mCarDockIntent = new Intent(Intent.ACTION_MAIN, null);
	private Intent mHomeIntent;
    private Intent mBlinkHomeIntent;
    private Intent mWidgetHomeIntent;
	
	public LSModeMonitor(){
		mCarDockIntent.addCategory(Intent.CATEGORY_CAR_DOCK);
		mCarDockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
		mHomeIntent.addCategory(Intent.CATEGORY_HOME);
		mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Differs from mWidgetHomeIntent only by the "action" extra: 0 here, 1 there.
        mBlinkHomeIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("action", 0);
        mWidgetHomeIntent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("action", 1); 
	}
	
	private class MyUIHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			if( msg == null) return;
			
			switch( msg.what ){
				case WHAT_UI_MODE_CHANGED:				
					// Removing any pending message before each send means a burst of changes
					// produces one listener call.
					reportMode();
					break;
					
				default:
					break;
			}
		}
		
	}

	private class BGHandler extends Handler{

		public BGHandler( Looper looper ){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if( msg == null) return;
			
			switch( msg.what ){			
				case WHAT_ON_BG_CHECK_HOME:
					// Snapshot the two flags so the comparison after the check can tell whether
					// the home app changed.
					boolean inKid = mInKid;
					boolean inPrism = mInPrism;
					checkCurrentHomeApp();
					
					MyLog.i( LOG_PREFIX, "refreshMode inKid:" + mInKid + " inPrism:" + mInPrism + " mInAutoMotive:" + mInAutoMotive + " mInDock:" + mInDock);        
					
					// Only a change in mInKid or mInPrism is reported from here; dock and
					// automotive changes are reported by the receiver itself.
					if( mInKid != inKid || mInPrism != inPrism ){
						MyUtil.removeMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
						MyUtil.sendMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
					}
					break;
					
				default:
					break;
			}
		}
	}
	
	/**
	 * Priority is kid, then no-lock, then test, then normal: with mInKid and mInDock both true the
	 * result is MODE_KID (3).
	 */
	public int getMode(){
		int mode = MODE_NORMAL;
		
		if( mInKid ){
			mode = MODE_KID;
		}else if( mInDock  || mInAutoMotive ){
			mode = MODE_NOLOCK;
		}else if( mInTest ){
			mode = MODE_TEST;
		}
		
		return mode;
	}
	
	public boolean isLandscape(){
		return mInAutoMotive;
	}
	
	public boolean isInPrism(){
		return mInPrism;
	}
	
    public void refreshMode(){
        MyUtil.removeMessage(mBgHandler, WHAT_ON_BG_CHECK_HOME );
        MyUtil.sendMessage(mBgHandler, WHAT_ON_BG_CHECK_HOME);
    }
    
	public void startMonitor( Context context, LSModeListener listener ){
		// The context is stored before the null check, so it is kept even when the call returns
		// early.
		mSysContext = context;
		if( listener == null || mSysContext == null )return;
		
		// A new background handler is created on every call with non-null arguments, even when the
		// receiver is already registered.
		mBgHandler = new BGHandler(LSState.getInstance().getNonUILooper());
		
		// Runs on the calling thread so getMode and isInPrism are current before any broadcast
		// arrives.
		checkCurrentHomeApp();

		// A second call while registered keeps the first listener; the new one is not stored.
		if( mReceiver == null ){
			mListener = listener;
			mReceiver = new MyReceiver();
			
			IntentFilter filter = new IntentFilter();		
			filter.addAction( ACTION_DOCK );
			filter.addAction( ACTION_AUTOMOTIVE );
			filter.addAction(UiModeManager.ACTION_ENTER_CAR_MODE);
			filter.addAction(UiModeManager.ACTION_EXIT_CAR_MODE);
			filter.addAction( ACTION_QUICK_BOOT_POWER_OFF );
			// Registered for all users, and only broadcasters holding the named permission are
			// delivered.
			ContextReflection.registerReceiverAsUser( mSysContext, mReceiver, UserHandleReflection.ALL, filter, "com.htc.permission.APP_DEFAULT", null );
			
			MyUtil.removeMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
			// Posts the initial report so the listener learns the starting mode.
			MyUtil.sendMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
		}
	}

	public void stopMonitor(){
		if( mReceiver != null && mSysContext != null ){
			// The listener is cleared with the receiver, so a UI message still pending finds no
			// listener and reports nothing.
			mSysContext.unregisterReceiver(mReceiver);
			mReceiver = null;
			mListener = null;		
		}
	}
	
	/**
	 * In car mode with a resolvable car intent, both flags are cleared. Otherwise the default home
	 * activity decides: one launcher package sets mInPrism, the kid-mode package sets mInKid, and
	 * any other package clears both.
	 */
	private void checkCurrentHomeApp(){
		if (mSysContext != null) {
            UiModeManager uiModeManager = (UiModeManager) mSysContext.getSystemService(Context.UI_MODE_SERVICE);
            mUIMode = uiModeManager.getCurrentModeType();
            Intent carIntent = getCarIntent();
 
            MyLog.i( LOG_PREFIX, "checkCurrentHomeApp mUIMode:" + mUIMode + " UI_MODE_TYPE_CAR:" + carIntent);
            
            if (carIntent != null) {
            	mInPrism = false;
            	mInKid = false;
            } else {            
	            boolean inKid = false;
	            boolean inPrism = false;
	            
	            PackageManager pm = mSysContext.getPackageManager();
	            // With no PackageManager, both flags keep their previous values.
	            if (pm != null) {
	                ResolveInfo info = pm.resolveActivity(buildHomeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
	                if ((info != null) && (info.activityInfo != null)) {
	                    ApplicationInfo appInfo = (info.activityInfo.applicationInfo);
	                    if (appInfo != null) {
	                        String appPackageName = appInfo.packageName;
	                        MyLog.i( LOG_PREFIX, "checkCurrentHomeApp appPackageName:" + appPackageName);
	                        
	                        if ("com.htc.launcher".equals(appPackageName)) {
	                        	inPrism = true;
	                        }else if ("com.zoodles.kidmode".equals(appPackageName)) {
	                        	inKid = true;
	                        }
	                    }
	                }
	                
	                mInKid = inKid;
	                mInPrism = inPrism;
	            }      
            }
		}
	}
	
	/**
	 * Returns null unless the cached UI mode type is car, or when nothing resolves the car intent;
	 * checkCurrentHomeApp then falls back to its home-app check.
	 */
	private Intent getCarIntent(){
	    Intent carIntent = null;
        if( mSysContext != null && mUIMode == Configuration.UI_MODE_TYPE_CAR ){
            carIntent = mCarDockIntent;
            if (mInAutoMotive) {
                // Copied so the shared mCarDockIntent never carries the pinned class name.
                carIntent = new Intent(mCarDockIntent);
                carIntent.setClassName("com.htc.AutoMotive", "com.htc.AutoMotive.carousel.MainActivity");
            }
            
            ActivityInfo ai = carIntent.resolveActivityInfo(mSysContext.getPackageManager(), PackageManager.GET_META_DATA);
            if( ai == null ) return null;
            
            // Target the resolved activity directly when it is declared as dock home.
            if (ai.metaData != null && ai.metaData.getBoolean(Intent.METADATA_DOCK_HOME)) {
                // Copied again for the same reason before setting the component.
                carIntent = new Intent(carIntent);
                carIntent.setClassName(ai.packageName, ai.name);
            }
        }
	    
	    return carIntent;
	}
	
    /**
     * Returns the shared intent fields themselves in the non-pinned cases, so callers that modify
     * the result change it for later calls. Example: not in car mode, mInPrism true, useBlinkHome
     * false gives mWidgetHomeIntent with "action" 1.
     */
    public Intent getCarOrHomeIntent(boolean useBlinkHome){
        Intent carIntent = getCarIntent();
        
    	if (carIntent == null){
    		if( mInPrism ){
    			if( useBlinkHome ){
    				carIntent = mBlinkHomeIntent;
    			}else{
    				carIntent = mWidgetHomeIntent;
    			}
    		}else{
    			carIntent = mHomeIntent;
    		}
    	}
    	return carIntent;
    }
    
	// Intent used to resolve the current default home app.
	private Intent buildHomeIntent() {
		Intent toHomeIntent = new Intent();
		if (toHomeIntent != null) {
			toHomeIntent.setAction(Intent.ACTION_MAIN);
			toHomeIntent.addCategory(Intent.CATEGORY_HOME);
			// CATEGORY_DEFAULT is added because the lookup uses MATCH_DEFAULT_ONLY, which matches
			// only activities declaring it.
			toHomeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		}
		return toHomeIntent;
	}	

	private void reportMode(){
		// A local copy, so a concurrent stopMonitor clearing mListener cannot null it between the
		// check and the call.
		LSModeListener listener = mListener;
		if( listener != null ){
			listener.onModeChanged( getMode(), isLandscape() );
		}
	}
	
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent yields an empty action, which matches no branch but still posts a
			// report.
			String action = (intent != null) ? intent.getAction() : "";
			int type = -1;
			
			if( ACTION_DOCK.equals(action) ){
				type = intent.getIntExtra(EXTRA_DOCK, 1);
				mInDock = type == 0;
			}else if( ACTION_AUTOMOTIVE.equals(action) ){
				type = intent.getIntExtra(EXTRA_AUTOMOTIVE, 1);
				mInAutoMotive = type == 0;
			}else if( UiModeManager.ACTION_ENTER_CAR_MODE.equals(action) || UiModeManager.ACTION_EXIT_CAR_MODE.equals(action) ){
                // This queues a background re-check, but the report below also goes out
                // immediately with the current flags; the re-check posts another report if the
                // home app changed.
                refreshMode();
			}else if( ACTION_TEST.equals(action) ){
				type = -1;
			}else if( ACTION_QUICK_BOOT_POWER_OFF.equals(action)  ){
				mInAutoMotive = false;
				mInDock = false;
				type = -1;
			}
			MyLog.i( LOG_PREFIX, "action:" + action + " type:" + type );
			// Every received broadcast, whatever its action, ends in one coalesced mode report.
			MyUtil.removeMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
			MyUtil.sendMessage(mUIHandler, WHAT_UI_MODE_CHANGED);
		}
		
	}
}
