/*
 * Bound to the looper of the thread that constructs it, this handler drives a worker thread
 * through three message codes. Code 1 starts the HandlerThread and creates the background handler,
 * code 2 forwards an intent to that handler, and code 3 handles a finished intent. Code 1 must
 * arrive first, because code 2 uses owner.threadHandler and only code 1 sets it. Code 3 writes
 * results back and counts down owner.receivedIntents, stopping the service when the count reaches
 * zero.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

class MobileNetwork$WidgetHelper$1 extends Handler {

	final/*package*/MobileNetwork.WidgetHelper owner;

	MobileNetwork$WidgetHelper$1(MobileNetwork.WidgetHelper owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		Throwable e = null;
		StringBuilder sb = null;
		switch (msg.what) {
		case 1: { // prepare looper
			Object[] args = (Object[]) msg.obj;
			// create thread
			owner.thread = new HandlerThread((String) args[0], Process.THREAD_PRIORITY_BACKGROUND);
			owner.thread.start();
			// create callback
			MobileNetwork.ThreadCallback callback = null;
			try {
				// If the class can't be created or cast, the error is logged and a null callback
				// is stored and passed on.
				callback = (MobileNetwork.ThreadCallback) owner.getCallbackClass().newInstance();
			} catch (Throwable t) {
				StringBuilder sb2 = new StringBuilder();
				owner.appendLogTag(sb2, null);
				MobileNetwork.logAddVersion(sb2, null, " Given class incompatible");
				Log.e("LibMobileNetwork", sb2.toString(), t);
			}
			// save for later
			owner.threadConfig = new MobileNetwork.ThreadConfiguration();
			owner.threadConfig.context = (Context) args[1];
			owner.threadConfig.callback = callback;
			owner.threadConfig.cacheInPreference = MobileNetwork.WidgetHelper.SHARED_PREFERENCE_FILE;
			// create background handler & initialize
			owner.threadHandler = MobileNetwork.createBackgroundHandler(owner.threadConfig, (Context) args[1], owner.thread.getLooper(), MobileNetwork.WidgetHelper.SHARED_PREFERENCE_FILE, callback, false, null, owner.appendLogTag(null, null));
			break;
		}
		case 2: { // process intent
			String logTagExtra = (msg.obj != null && msg.obj instanceof Intent) ? ((Intent) msg.obj).getStringExtra("logTag") : null;
			// The log tag is arg2 in hex plus an optional logTag extra; for example, arg2 255 with
			// extra "boot" gives "ff.boot".
			StringBuilder logTag = new StringBuilder(Integer.toHexString(msg.arg2));
			if (logTagExtra != null) {
				logTag.append('.').append(logTagExtra);
			}
			// add as many arguments as we can
			Object o = new Object[] { msg.obj,
					// handler for update complete callback
					owner.mainHandler,
					// message for update complete notification
					Integer.valueOf(3),
					// logTag
					owner.appendLogTag(null, logTag.toString()) };
			// send it
			owner.threadHandler.sendMessage(owner.threadHandler.obtainMessage(msg.what, msg.arg1, msg.arg2, o));
			break;
		}
		case 3: { // intent processed
			String logTag = new StringBuilder().append(Integer.toHexString(msg.arg2)).append('.').toString();
			// write back
			owner.handleCacheWriteback(logTag, msg.obj);

			if (MobileNetwork.runtimeDebugOn()) {
				sb = new StringBuilder();
				owner.appendLogTag(sb, logTag);
				sb.append("stopping service ").append(owner.receivedIntents);
			}
			// The count drops only while positive: 2 becomes 1 and returns, 1 becomes 0 and stops
			// the service, and 0 stays unchanged.
			if (owner.receivedIntents <= 0) break;
			owner.receivedIntents--;
			if (owner.receivedIntents > 0) break;
			// stop service
			owner.stopReceiveIntents = true;

			try {
				owner.stopSelf();
				if (sb != null) {
					sb.append(" done");
				}
			} catch (Throwable t2) {
				e = t2;
				sb = new StringBuilder();
				owner.appendLogTag(sb, logTag);
				sb.append("stop service");
			}
			break;
		}
		} // end of switch
		
		// sb exists only when debug logging is on or stopSelf threw; e is non-null only in the
		// second case.
		if (sb != null) {
			Log.d("LibMobileNetwork", sb.toString(), e);
		}
	}
}
