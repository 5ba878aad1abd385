/*
 * Reads audio state through static methods of an audio wrapper class that is found by name at run
 * time. Each method returns false or 0 when the class or method is missing or the call throws.
 */
package com.htc.lockscreen.wrapper;

import android.media.AudioManager;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Method;

public class AudioManagerReflection {
	private static final String CLASS="com.htc.lockscreen.framework.wrapper.AudioManagerWrapper";
	private static final String TAG="AudioManRef";
	/**
	 * A false result on failure looks the same as a stream that is simply not muted.
	 */
	public static boolean isStreamMute( AudioManager audioManager, int streamType ) {
		try{
			Class<?> clazz = Class.forName(CLASS);
			if(clazz != null) {
				Method method = clazz.getMethod("isStreamMute", AudioManager.class, int.class);
				if(method != null)
					return (Boolean)method.invoke(null, audioManager, streamType);
				else 
					MyLog.e(TAG, "isStreamMute not found");
			}
		}catch(Exception e){
			MyLog.w(TAG, "isStreamMute e: "+e);
		}
		return false;
	}	
	
	/**
	 * Returns 0 when the lookup or the call fails, including when a null result fails to unbox.
	 */
	public static int getUiSoundsStreamType(AudioManager audioManager) {
		try{
			Class<?> clazz = Class.forName(CLASS);
			if(clazz != null) {
				Method method = clazz.getMethod("getUiSoundsStreamType", AudioManager.class);
				if(method != null)
					return (Integer)method.invoke(null, audioManager);
				else 
					MyLog.e(TAG, "getMasterStreamType not found");
			}
		}catch(Exception e){
			MyLog.w(TAG, "getUiSoundsStreamType e: "+e);
		}
		return 0;
	}		
}
