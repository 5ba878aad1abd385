/*
 * Keeps one shared record of lock-screen events (posted notifications, alarm, timer and calendar
 * reminders) fed by broadcasts, and forwards each change to one registered listener. register must
 * run with a context before any broadcast is handled, and unregister releases the receiver.
 * Notifications live in a list with the newest at index 0, and an add or update replaces any entry
 * with the same package and id. Each reminder kind is a ReminderState that the receiver marks
 * active or inactive and then hands to the listener, while the clear methods reset these states
 * without notifying anyone.
 */
package com.htc.lockscreen;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LSState {
	private static final String TAG = "LSState";
	
	static final String INTENT_ACTION_WALLPAPER_CHANGED = "com.htc.launcher.lockscreen.WallpaperChanged";
	static final String ACTION_TIMER_TIMEOUT = "com.htc.intent.action.timer_timeout";
	static final String ACTION_TIMER_TIME = "com.htc.intent.action.timer_time";
	static final String ACTION_ALARM_TIMEOUT = "com.htc.intent.action.alarm_timeout";
	static final String INTENT_ACTION_ALARM_TIME = "com.htc.intent.action.alarm_time";
    static final String INTENT_ACTION_CALENDAR_REMINDER = "com.htc.intent.action.calendar_reminder";
    
    static final String ALARM_ID = "alarm_id";
    static final String ALARM_DESCRIPTION = "alarm_description";  	
    static final String EVENT_ID = "event_id";
    static final String EVENT_DESCRIPTION = "event_description";
    static final String EVENT_WHERE = "event_where";
    
    
    //Singleton
    static private LSState mInstance = null;
    /**
     * Creates the instance on first use; the method is synchronized so concurrent first callers
     * all get the same object.
     */
    static synchronized public LSState getInstance(){
    	if(mInstance == null)
    		mInstance = new LSState(); 
    	return mInstance;
    }
    private LSState(){}
    
    //General Interface
    public void register(Context context){
    	// The receiver field doubles as the registered flag, so a second register call while
    	// registered is ignored and the first context is kept; locking on the instance keeps
    	// register and unregister from interleaving.
    	synchronized(this){
	    	if(mEventReceiver == null){
		    	mContext = context;
		    	IntentFilter ft = new IntentFilter();
		    	ft.addAction("android.intent.action.NOTIFICATION_ADD");
		    	ft.addAction("android.intent.action.NOTIFICATION_REMOVE");
		    	ft.addAction("android.intent.action.NOTIFICATION_UPDATE");
		    	ft.addAction(INTENT_ACTION_ALARM_TIME);
		    	ft.addAction(ACTION_ALARM_TIMEOUT);
		    	ft.addAction(ACTION_TIMER_TIME);
		    	ft.addAction(ACTION_TIMER_TIMEOUT);
		    	ft.addAction(INTENT_ACTION_CALENDAR_REMINDER);
		    	mEventReceiver = new EventReceiver();
		    	// With a permission string, only senders holding that permission reach the
		    	// receiver; RECEIVER_EXPORTED lets broadcasts from other apps be delivered.
		    	mContext.registerReceiver(mEventReceiver, ft, Const.REGISTER_RECEIVER_WITH_PERMISSION, null, Context.RECEIVER_EXPORTED);
	    	}
    	}
    }
	public void unregister(){
		synchronized(this){
			// Does nothing when not registered; dropping mContext releases the context held since
			// register.
			if(mEventReceiver != null){
				mContext.unregisterReceiver(mEventReceiver);
				mEventReceiver = null;
				mContext = null;
			}
		}
	}
    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    public void setCallBack(StateListener listener) {
    	mListener = listener;
    }
    public void clearCallBack(){
    	mListener = null;
    }
	//================================================
    //Add notification
    private void updateNotification(String pkg, int id, Notification notification) {
    	LSState.MyNotification myNtf = new LSState.MyNotification(pkg, id, notification);
    	updateNotification(myNtf);
    }
    /**
     * Removing the matching package and id before inserting at index 0 keeps one entry per pair
     * and moves an updated notification to the front.
     */
    private void updateNotification(LSState.MyNotification ntf) {
    	synchronized(mNtfList){
	        removeNotification(ntf.mPackageName, ntf.mId);
	    	mNtfList.add(0, ntf);
    	}
    }
    
    //remove notification
    private boolean removeNotification(String pkg, int id){
    	synchronized(mNtfList){
	    	for (Iterator<LSState.MyNotification> iter = mNtfList.iterator(); iter.hasNext(); ) {
	    		LSState.MyNotification ntf = iter.next();
	    		if(ntf!=null && ntf.isSame(pkg, id)){
	    			iter.remove();
	    			return true;
	    		}
	    	}
    	}
    	return false;
    }
    
    //Clear calendar and alarm
    public void clearAlarmState(){
    	mAlarmState.update(false);
    }
    public void clearTimerState(){
    	mTimerState.update(false);
    }
    public void clearCalendarState(){
    	mCalendarState.update(false);
    }
    public void clearReminderState(){
    	clearAlarmState();
    	clearTimerState();
    	clearCalendarState();
    }
    //Get current notification
    public MyNotification getCurrentNotification(){
    	MyNotification currNtf = null;
    	synchronized(mNtfList){
    		if(mNtfList.size()>0)
    			currNtf = mNtfList.get(0);
    	}
    	return currNtf;
    }
    /**
     * Copies the entries under the lock into a new list, skipping nulls, so callers can iterate
     * without holding the lock.
     */
    public List<MyNotification> getNotifications(){
    	List<MyNotification> list = new ArrayList<MyNotification>();
    	synchronized(mNtfList){
    		try{
		    	for (Iterator<LSState.MyNotification> iter = mNtfList.iterator(); iter.hasNext(); ) {
		    		LSState.MyNotification ntf = iter.next();
		    		if(ntf!=null){
		    			list.add(ntf);
		    		}
		    	}
    		}catch(Exception e){
    			Log.e(TAG,"getNotifications:"+e.getMessage());
    			e.printStackTrace();
    		}
    	}
    	return list;
    }
    private Context mContext;
    private BroadcastReceiver mEventReceiver;
    
    public StateListener mListener; 
    
    /**
     * Index 0 is the newest entry; this is the lock object for every notification read and write
     * here.
     */
    public List<MyNotification> mNtfList = new ArrayList<MyNotification>();
    
    private ReminderState mAlarmState = new ReminderState();	
    private ReminderState mTimerState = new ReminderState();
    private ReminderState mCalendarState = new ReminderState();
    
    //<<EventReceiver
    private class EventReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG,"EventReceiver:"+action);
			// Timeout actions deactivate a state and "time" actions activate it, each followed by
			// the matching listener call. For example, NOTIFICATION_ADD with id 5 and package p
			// removes any old (p, 5) entry, puts the new one at index 0 and calls
			// onNotifcationChange(true, p, 5, notification).
			if(action.equals(ACTION_TIMER_TIMEOUT)){
				mTimerState.update(false);
				if(mListener != null) mListener.onTimerChange(mTimerState);
			}else if(action.equals(ACTION_TIMER_TIME)){
				mTimerState.update(true);
				if(mListener != null) mListener.onTimerChange(mTimerState);
			}else if(action.equals(ACTION_ALARM_TIMEOUT)){
				mAlarmState.update(false);
				if(mListener != null) mListener.onAlarmChange(mAlarmState);
			}else if(action.equals(INTENT_ACTION_ALARM_TIME)){
				// The alarm id is read as an int and widened to long; a missing extra gives 0.
				long id = intent.getIntExtra(ALARM_ID, 0);
				String description = intent.getStringExtra(ALARM_DESCRIPTION);
				mAlarmState.update(true, id, description);
				if(mListener != null) mListener.onAlarmChange(mAlarmState);
			}else if(action.equals(INTENT_ACTION_CALENDAR_REMINDER)){
				long id = intent.getLongExtra(EVENT_ID, 0);
				String description = intent.getStringExtra(EVENT_DESCRIPTION);
				String where = intent.getStringExtra(EVENT_WHERE);
				mCalendarState.update(true, id, description, where);
				if(mListener != null) mListener.onCalendarChange(mCalendarState);
			}else if (action.equals("android.intent.action.NOTIFICATION_REMOVE")) {
				// A missing id gives -1, and the listener is told of the removal even when no
				// entry matched.
				int nId = intent.getIntExtra("id", -1);
				String pkg = intent.getStringExtra("pkg");
				removeNotification(pkg, nId);
				if(mListener != null) mListener.onNotifcationChange(false,pkg, nId, null);
			}else if(action.equals("android.intent.action.NOTIFICATION_ADD") ||
					action.equals("android.intent.action.NOTIFICATION_UPDATE")){
				int nId = intent.getIntExtra("id", -1);
				String pkg = intent.getStringExtra("pkg");
				Notification notification = intent.getParcelableExtra("notification");
				updateNotification(pkg, nId, notification);
				if(mListener != null) mListener.onNotifcationChange(true,pkg, nId, notification);
			}
		}
    }//EventReceiver>>
    
   
    //<<ReminderState
    public class ReminderState {
    	/**
    	 * Inactive defaults: id -1 and no text.
    	 */
    	public boolean mIsActive = false;
    	public long mId = -1;
    	public String mDescript;
    	public String mWhere;
    	
		/**
		 * Deactivating resets the id to -1 and clears both text fields, while activating keeps
		 * whatever id and text were stored before.
		 */
		public synchronized void update(boolean isActive){
    		mIsActive =isActive;
    		if(!mIsActive){
    			mId = -1;
    			mDescript = null;
    			mWhere = null;
    		}
		}
		
    	/**
    	 * When active this sets the id and description but leaves mWhere as it was; when inactive
    	 * it resets only the id and description.
    	 */
    	public void update(boolean isActive, long id, String descript){
    		mIsActive =isActive;
    		if(mIsActive){
    			mId = id;
    			mDescript = descript;
    		} else {
    			mId = -1;
    			mDescript = null;
    		}
    	}

    	/**
    	 * Same as the three-argument form, but also sets or clears mWhere.
    	 */
    	public void update(boolean isActive, long id, String descript, String where){
    		mIsActive =isActive;
    		if(mIsActive){
    			mId = id;
    			mDescript = descript;
    			mWhere = where;
    		} else {
    			mId = -1;
    			mDescript = null;
    			mWhere = null;
    		}
    	}
    }//ReminderState >>
    
    //<<MyNotification
    public class MyNotification {
       	public int mId;
    	public String mPackageName;
    	public Notification mNotifcation;
    	public MyNotification(String pkg, int id, Notification notifi){
    		mId = id;
    		mPackageName = pkg;
    		mNotifcation = notifi;
    	}
    	public boolean isSame(MyNotification ntf){
    		// A null argument gives false; otherwise the match uses package and id.
    		return ntf!=null? isSame(ntf.mPackageName, ntf.mId) : false;
    	}
    	public boolean isSame(String pkg, int id){
    		// TextUtils.equals treats two nulls as equal, so an entry with a null package matches
    		// a null pkg with the same id.
    		return (id==this.mId && TextUtils.equals(mPackageName, pkg));
    	}
    }//MyNotification >>
    //<<StateListener
    public interface StateListener {
    	/**
    	 * Called from onReceive, which runs on the main thread because the receiver is registered
    	 * with a null scheduler.
    	 */
    	public void onAlarmChange(ReminderState state);
    	public void onTimerChange(ReminderState state);
    	public void onCalendarChange(ReminderState state);
    	public void onNotifcationChange(boolean isAdded,String pkg, int nId, Notification notification);
    }//StateListener >>   	
}
