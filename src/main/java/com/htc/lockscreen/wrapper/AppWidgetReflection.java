/*
 * Calls app-widget host operations on a wrapper class that is found by name and invoked through
 * reflection. Each static method looks up one static wrapper method by name and exact parameter
 * types and invokes it. On any exception it logs and returns a fallback, such as a null host, an
 * empty id array or 0. createAppWidgetHost also routes callbacks the other way: OnClickHandler
 * builds a dynamic proxy of the wrapper's nested listener type and forwards its click calls to the
 * caller's OnWidgetClickListener.
 */
package com.htc.lockscreen.wrapper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AppWidgetReflection {
    private static final String TAG="AppWidgetReflection";
    /**
     * Loader that createAppWidgetHost uses to find both the wrapper and its listener type; the
     * other methods load the wrapper with Class.forName instead.
     */
    private static ClassLoader sClassLoader = AppWidgetReflection.class.getClassLoader();
    private static final String CLASS="com.htc.lockscreen.framework.wrapper.AppWidgetWrapper";
    private static final String LISTENERCLASS_NAME = CLASS+"$HtcOnWidgetClickInvocationHandler";
    /**
     * Set once during class initialization; getExtraCustomSort returns the empty string when the
     * lookup throws.
     */
    public static String EXTRA_CUSTOM_SORT = getExtraCustomSort();
    public static String EXTRA_CATEGORY_FILTER = getExtraCategoryFilter();
    public static String ACTION_KEYGUARD_APPWIDGET_PICK=ReflectionUtils.getStringField(CLASS, "ACTION_KEYGUARD_APPWIDGET_PICK");  
	/**
	 * Callback the caller implements; its boolean answer becomes the proxy's return value for each
	 * click the wrapper reports.
	 */
	public interface OnWidgetClickListener {
		boolean onClickHandler(View view, PendingIntent pendingIntent, Intent fillInIntent); 	
	} 	
	/**
	 * Returns null when either class or the method can't be found or the call throws.
	 * java.lang.Error is caught as well, so a linkage failure while loading the wrapper also ends
	 * in null instead of propagating.
	 */
	public static AppWidgetHost createAppWidgetHost(Context cx, int hostId, OnWidgetClickListener onClickHandler) {
	    AppWidgetHost retHost = null;   
	    // The handler is built before the lookup so that its proxy, typed as the wrapper's
	    // listener interface, can be passed as the third argument.
	    OnClickHandler listener = new OnClickHandler(onClickHandler);
	    try{		
	    	Class<?> clazz = sClassLoader.loadClass(CLASS);
	    	Class listenerClass = sClassLoader.loadClass(LISTENERCLASS_NAME);
	        Method method = clazz.getMethod("createAppWidgetHost", Context.class, int.class, listenerClass);
	        if(method != null)
	            retHost = (AppWidgetHost)method.invoke(null, cx, hostId, listener.getProxy());
	        else {
	            MyLog.e(TAG, "createAppWidgetHost not found");
	        	retHost = null;
	        }
	    }catch(java.lang.Error e){
		    MyLog.w(TAG, "createAppWidgetHost e: "+e);
	    }catch(Exception e){
		    MyLog.w(TAG, "createAppWidgetHost e: "+e);
	    }
	    return retHost;
	}	
	
	/**
	 * Dynamic-proxy handler that stands in for the wrapper's listener interface; the proxy is
	 * created with that interface's own class loader so the interface is visible to Proxy.
	 */
	private static class OnClickHandler implements InvocationHandler{
		OnWidgetClickListener mListener;
		private Object mProxy=null;
		final String WRAPPERMETHOD="onClickHandler";
		public OnClickHandler(OnWidgetClickListener onClickListener) {
			mListener = onClickListener;   
			mProxy = this.getProxy();
		}

		/**
		 * Creates a new proxy on every call, and logs and returns null if the listener type can't
		 * be loaded or Proxy rejects it.
		 */
		public Object getProxy() {		
			Object obj = null;
			try{
				Class clazz = Class.forName(LISTENERCLASS_NAME);
				Class[] fs = new Class[]{clazz};
				obj = Proxy.newProxyInstance(clazz.getClassLoader(), fs, this);
			}catch(Exception e){
				MyLog.w(TAG, "OnClickHandler getProxy e: "+e);
			}
			return obj; 		
		}
		
		/**
		 * Matches calls by method name only. For onClickHandler it casts the first three arguments
		 * to View, PendingIntent and Intent and returns the listener's answer, or false when no
		 * listener was given; calls with any other name return false.
		 */
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			if(WRAPPERMETHOD.equals(method.getName()))
				return mListener!=null ?
				mListener.onClickHandler((android.view.View)args[0], 
						(android.app.PendingIntent)args[1], (android.content.Intent)args[2]) 
						: false;
			return false;
		}
	}
	
	/**
	 * Passes the four arguments through unchanged; no result comes back, so a failure shows up
	 * only in the log.
	 */
	public static void bindAppWidgetId(AppWidgetManager appWidgetManager, 
			int appWidgetId, ComponentName provider, Bundle options) {
		try{
			Class<?> clazz = Class.forName(CLASS);
			Method method = null;
			if(clazz != null) {
				method = clazz.getMethod(
						"bindAppWidgetId", AppWidgetManager.class, int.class, ComponentName.class, Bundle.class);
				if(method != null)
					method.invoke(null, appWidgetManager, appWidgetId, provider, options);
				else 
					MyLog.e(TAG, "bindAppWidgetId function not found");
			}
		}catch(Exception e){
			MyLog.w(TAG, "bindAppWidgetId e: "+e);
		}
	}
	
	public static void updateAppWidgetSize(AppWidgetHostView hostView,Bundle newOptions,   
            int minWidth, int minHeight, int maxWidth, int maxHeight,boolean ignorePadding) {
		try{
			Class<?> clazz = Class.forName(CLASS);
			Method method = null;
			if(clazz != null) {
				method = clazz.getMethod("updateAppWidgetSize",
						AppWidgetHostView.class,Bundle.class, int.class, 
						int.class, int.class, int.class, boolean.class);
				if(method != null)
					method.invoke(null, hostView, newOptions, minWidth, minHeight,maxWidth, maxHeight,ignorePadding);
				else 
					MyLog.e(TAG, "updateAppWidgetSize function not found");
			}
		}catch(Exception e){
			MyLog.w(TAG, "updateAppWidgetSize e: "+e);
		}
	}
	
	/**
	 * Returns the wrapper's id array for the host, or a new empty array when the lookup or the
	 * call throws.
	 */
	public static int[] getAppWidgetIds(AppWidgetHost host) {
		try{			
			Class<?> clazz = Class.forName(CLASS);
			Method method = null;
			int[] appwidgetIds = new int[0];
			if(clazz != null) {
				method = clazz.getMethod("getAppWidgetIds", AppWidgetHost.class);
				if(method != null)
					appwidgetIds = (int[])method.invoke(null, host);
				else 
					MyLog.e(TAG, "getAppWidgetIds function not found");
			}
			return appwidgetIds;
		}catch(Exception e){
			MyLog.w(TAG, "getAppWidgetIds e: "+e);
		}
		return new int[0];
	}
	
	public static void deleteAppWidgetIdForSystem(int uid, int appWidgetId) {
		try{
			Class<?> clazz = Class.forName(CLASS);
			Method method = null;
			if(clazz != null) {
				method = clazz.getMethod(
						"deleteAppWidgetIdForSystem", int.class, int.class);
				if(method != null)
					method.invoke(null, uid, appWidgetId);
				else 
					MyLog.e(TAG, "deleteAppWidgetIdForSystem function not found");
			}
		}catch(Exception e){
			MyLog.w(TAG, "deleteAppWidgetIdForSystem e: "+e);
		}
	}
	
	/**
	 * Returns the allocated id, or 0 when the lookup or the call throws, including when a null
	 * result fails to unbox.
	 */
	public static int allocateAppWidgetIdForPackage(int uid, int hostId, String packageName) {
		try{
			Class<?> clazz = Class.forName(CLASS);
			Method method = null;
			if(clazz != null) {
				method = clazz.getMethod(
						"allocateAppWidgetIdForPackage", int.class, int.class, String.class);
				if(method != null)
					return (Integer)method.invoke(null, uid, hostId, packageName);
				else 
					MyLog.e(TAG, "allocateAppWidgetIdForPackage function not found");
			}
		}catch(Exception e){
			MyLog.w(TAG, "allocateAppWidgetIdForPackage e: "+e);
		}
		return 0;
	}
	private static String getExtraCategoryFilter() {
    	String filter = "";
		try{
			Class<?> clazz = Class.forName(CLASS);
			Field field = null;
			if(clazz != null) {
				field = clazz.getField("EXTRA_CATEGORY_FILTER");
				if(field != null)
					filter = (String)field.get(null);
				else 
					MyLog.e(TAG, "getExtraCategoryFilter not found");
			}
		}catch(Exception e){
			MyLog.w(TAG, "EXTRA_CATEGORY_FILTER e: "+e);
		}
		return filter;
	}	
	
	private static String getExtraCustomSort() {
    	String sort = "";
		try{
			Class<?> clazz = Class.forName(CLASS);
			Field field = null;
			if(clazz != null) {
				field = clazz.getField("EXTRA_CUSTOM_SORT");
				if(field != null)
					sort = (String)field.get(null);				
				else 
					MyLog.e(TAG, "getExtraCustomSort not found");
			}
		}catch(Exception e){
			MyLog.w(TAG, "EXTRA_CUSTOM_SORT e: "+e);
		}
		return sort;
	}	
}
