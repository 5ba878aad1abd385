/*
 * Forwards a requestHtcDMCommand call, with its String command and completion Message, to the
 * given phone object by reflection through HtcReflector.
 */
package com.htc.lib3.phonecontacts.telephony.internal;

import android.os.Message;

import com.htc.lib3.phonecontacts.telephony.HtcReflector;

public class HtcPhone {
	
	private static final String AndroidClassName = "com.android.internal.telephony.Phone";
	
	public HtcPhone(){
		
	}
	
	public static void requestHtcDMCommand(Object phone,String command, Message onComplete) {
		HtcReflector.invokeMethod(phone, new Object[]{command,onComplete}, "requestHtcDMCommand", String.class,Message.class);
	}
}
