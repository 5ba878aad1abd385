/*
 * Hosts at most one lock screen notice view and swaps it when the notification controller reports
 * a new view mode. The container registers itself as a controller callback on attach and in
 * createView, and unregisters on detach. updateViewMode compares the requested mode with the
 * current one, treating "nothing shown" as NORMAL_MODE. On a change it builds a fresh view and
 * hands it to updateView, which clears the children and adds that view's content. Window focus
 * changes are passed on to LSState.
 */
package com.htc.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.NotificationViewCtrl.NotificationViewCtrlCallback;
import com.htc.lockscreen.ctrl.NotificationViewCtrl.ViewMode;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.ui.notification.EmergencyView;
import com.htc.lockscreen.ui.notification.NotificationViewBase;
import com.htc.lockscreen.ui.notification.OwnerInfoView;
import com.htc.lockscreen.ui.notification.PhoneNoSignalView;
import com.htc.lockscreen.ui.notification.PhoneNoSimView;
import com.htc.lockscreen.ui.notification.PhoneSimLockView;
import com.htc.lockscreen.ui.notification.SunsetView;

public class NotificationContainerView extends LinearLayout  implements NotificationViewCtrlCallback{

	private final String TAG = "NotificationContainerView";

	/**
	 * The notice currently shown; null means normal mode with nothing displayed.
	 */
	private NotificationViewBase mNotificationView = null;

	public NotificationContainerView(Context context) {
		this(context, null);
	}

	public NotificationContainerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NotificationContainerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Removing all children first means a null view, or one whose getView is null, leaves the
	 * container empty.
	 */
	private void updateView() {
		removeAllViews();
		if (mNotificationView != null && mNotificationView.getView() != null) {
			MyLog.i(TAG,"updateView ViewMode:"+mNotificationView.getViewMode()+" View:"+mNotificationView.getView());
			addView(mNotificationView.getView());
		}
	}

	public void createView(Context context,ViewGroup root) {
		LSState.getInstance().mNotificationViewCtrl.registCallBack(this);
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LSState.getInstance().mNotificationViewCtrl.registCallBack(this);
	}
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LSState.getInstance().mNotificationViewCtrl.unregisterCallBack(this);
	}

	/**
	 * Returning false lets touches reach the shown notice view instead of being taken by the
	 * container.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		MyLog.i(TAG, "Window is " + (hasWindowFocus ? "focused" : "unfocused"));
		LSState.getInstance().onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public void updateViewMode(ViewMode viewMode) {
		MyLog.i(TAG,"updateViewMode:"+ viewMode);
		// With no view held, the current mode counts as NORMAL_MODE, so a NORMAL_MODE request then
		// falls to the else branch and does nothing.
		ViewMode current=ViewMode.NORMAL_MODE;
		if(mNotificationView!=null){
			current=mNotificationView.getViewMode();
		}
		
		if(current!=viewMode){
			// Any mode not matched below, such as NORMAL_MODE when leaving another mode, leaves
			// view null, so updateView empties the container.
			NotificationViewBase view=null;
		if(viewMode==ViewMode.EMERGENCY_MODE){
			view=new EmergencyView(getContext());
		}else if(viewMode==ViewMode.NOSIGNAL_MODE){
			view=new PhoneNoSignalView(getContext());
			
		}else if(viewMode==ViewMode.SIMLOCK_MODE){
			view=new PhoneSimLockView(getContext());
		}else if(viewMode==ViewMode.NOSIM_MODE){ 
			view=new PhoneNoSimView(getContext());
			
		}else if(viewMode==ViewMode.SUNSET_MODE){
			view=new SunsetView(getContext());
		}else if(viewMode==ViewMode.DEVICEOWNERINFO_MODE || viewMode==ViewMode.OWNERINFO_MODE){
			view=new OwnerInfoView(getContext());
		}
		
		mNotificationView=view;
		updateView();
		}else if(mNotificationView!=null){
			mNotificationView.updateUI();
		}
	}
}
