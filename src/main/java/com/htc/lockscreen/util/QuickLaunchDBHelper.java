/*
 * Keeps an in-memory map from fingerprint id strings to launch Intents, filled from a bound
 * settings service. startMonitor creates a handler on the given looper, registers two broadcast
 * receivers and queues a refresh; the receivers and updateQuickLaunch queue the same refresh. Each
 * refresh runs in handleUpdateQuickLaunch. With no service yet it only binds, and the connection
 * callback queues a second pass that reads the list, rebuilds the map and unbinds. getStartIntent
 * answers from the latest map.
 */
package com.htc.lockscreen.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;

import com.htc.lockscreen.debug.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuickLaunchDBHelper {
	private static final String TAG = "QuickLaunchDBHelper";
	private static final int WHAT_ON_UPDATEDB = 100;
	private static final int WHAT_ON_SERVICE_CONNECTED = 101;
	private static final int WHAT_ON_SERVICE_DISCONNECT = 102;
	private static final String SETTING_PACKAGE_NAME = "com.android.settings";
	private static final String SETTING_SERVICE_NAME = "com.android.settings.fpquicklaunch.BIND_SERVICE";
	private static final String QUICK_LAUNCH_APP = "quick_launch_app";
	private static final String URI = "content://com.android.settings.provider.fpquicklaunch/quick_launch_table";
	private static final String ACTION_DB_CHANGED = "com.htc.intent.action.FINGER_PRINT_QUICK_LAUNCH_APP_CHANGED";
	private static final String PERMISSION = "com.htc.permission.APP_DEFAULT";
	/**
	 * Replaced as a whole by each completed read and never edited in place, so getStartIntent sees
	 * either the old or the new set of entries.
	 */
	private Map<String, Intent> mFingerAppMap = new HashMap<String, Intent>();
	private Context mContext;
	private Handler mHandler;
	private UpdateReceiver mReceiver;
	private PackageReceiver mPackageReceiver;
	private ServiceConnection mConnection;
	/**
	 * Non-null only from onServiceConnected until the unbind at the end of a read, so each refresh
	 * binds, reads once and lets go.
	 */
	private IBinder mService;

	public QuickLaunchDBHelper() {

	}

	/**
	 * A non-null mConnection means a bind is already pending or active, so a repeated refresh
	 * request before the callback does not bind twice.
	 */
	private void bindService() {
		if (mConnection == null) {
			MyLog.d(TAG, "bindService");
			mConnection = new DBServiceConn();
			Intent bindIntent = new Intent("com.htc.settings.action.fpquicklaunch.BIND_SERVICE");
			bindIntent.setPackage(SETTING_PACKAGE_NAME);
			mContext.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
		}else{
			MyLog.e(TAG, "already connect");
		}
	}

	private void handleUpdateQuickLaunch() {
		synchronized (this) {
			try {
				if (null != mService) {
					HashMap<String, Intent> tempMap = new HashMap<String, Intent>();
					Parcel data = Parcel.obtain();
					Parcel reply = Parcel.obtain();
					try {
					// Transaction code 0 with an empty request parcel; the reply's Bundle carries
					// a quick_launch_app list with entries such as "7:xyz" (id, colon, intent
					// URI).
					mService.transact(0, data, reply, 0);
					Bundle bundle = reply.readBundle();
					ArrayList<String> appList = bundle.getStringArrayList(QUICK_LAUNCH_APP);
					if (null == appList || appList.isEmpty()) {
						MyLog.si(TAG, " result is empty");

					} else {
						for (String string : appList) {
							MyLog.si(TAG, "string = " + string);
							String[] result = safeParser(string);
							if (null != result) {
								pushDataToMap(result, tempMap);
							}

						}

					}

					// Assigned even when the list is empty, so an empty reply clears all mappings;
					// an exception before this point keeps the old map.
					mFingerAppMap = tempMap;
					} finally {
						data.recycle();
						reply.recycle();
						// Unbinding also nulls mService, so the next refresh starts again at
						// bindService.
						unbindService();
					}
				} else {
					// First pass: binding completes later, and onServiceConnected queues the pass
					// that actually reads.
					MyLog.d(TAG, "handleUpdateQuickLaunch to connect");
					bindService();
				}
			} catch (Exception e) {
				MyLog.w(TAG, "handleUpdateQuickLaunch e: " + e);
			}
		}
	}

	private String[] parserRawData(String appStr) {
		String[] result = null;
		if (appStr != null) {
			String[] temp = appStr.split(",");
			if (null != temp && temp.length > 0) {
				result = temp;
			}

		}
		return result;
	}

	/**
	 * Keeps a pair only when both parts are non-empty and the second parses as an intent URI; a
	 * later duplicate id overwrites the earlier one.
	 */
	private void pushDataToMap(String[] values, Map map) {
		if (null != values && values.length == 2) {

			if (!TextUtils.isEmpty(values[0]) && !TextUtils.isEmpty(values[1])) {
				Intent temp = null;
				try {
					temp = Intent.parseUri(values[1], 0);
				} catch (Exception e) {
					MyLog.w(TAG, "pushDataToMap e: " + e);
				}

				if (null != temp) {
					MyLog.d(TAG, "pushDataToMap id:" + values[0] + " intent:" + temp);
					map.put(values[0], temp);
				}
			}

		}
	}

	/**
	 * Splits at the first colon only, so the URI part may contain colons. "7:xyz" gives
	 * ["7","xyz"], while ":xyz" (colon at index 0) and "7:" (nothing after it) give null.
	 */
	private String[] safeParser(String data) {
		String[] result = new String[2];
		try {
			if (data != null) {
				MyLog.i(TAG, "safeParser data:" + data);
				int index = data.indexOf(":");
				if (index > 0) {
					result[0] = data.substring(0, index);
					if (data.length() > index + 1) {
						result[1] = data.substring(index + 1);
					} else {
						return null;
					}
				} else {
					return null;

				}
			} else {
				return null;
			}

		} catch (Exception e) {
			MyLog.w(TAG, "safeParser e: " + e);
			return null;
		}
		return result;
	}

	private void unbindService() {
		if (mConnection != null) {
			MyLog.d(TAG, "unbindService");
			mContext.unbindService(mConnection);
			mConnection = null;
			mService = null;
		}
	}

	/**
	 * Map keys are decimal strings, so FingerId 7 looks up "7"; the result is null when no entry
	 * was read for it.
	 */
	public Intent getStartIntent(int FingerId) {
		return mFingerAppMap.get("" + FingerId);
	}

	private class BGHandler extends Handler {
		public BGHandler() {
			super();
		}

		public BGHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case WHAT_ON_UPDATEDB:
				MyUtil.removeMessage(mHandler, WHAT_ON_UPDATEDB);
				handleUpdateQuickLaunch();
				break;
			// Queued by onServiceConnected once mService is set, so this pass takes the read
			// branch.
			case WHAT_ON_SERVICE_CONNECTED:
				handleUpdateQuickLaunch();
				break;

			default:

				break;
			}
		}

	}

	private class DBServiceConn implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (this) {
				mService = service;
				MyUtil.removeMessage(mHandler, WHAT_ON_SERVICE_DISCONNECT);
				MyUtil.removeMessage(mHandler, WHAT_ON_SERVICE_CONNECTED);
				MyUtil.sendMessage(mHandler, WHAT_ON_SERVICE_CONNECTED);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (this) {
				mService = null;
			}
		}

	}

	/**
	 * A null handler leads to a BGHandler bound to the calling thread's looper.
	 */
	public void startMonitor(Context context, Handler mainHandler) {
		Looper mainLooper = mainHandler != null ? mainHandler.getLooper() : null;
		startMonitor(context, mainLooper);
	}

	public void startMonitor(Context context, Looper mainLooper) {
		mContext = context;
		if (mainLooper != null) {
			mHandler = new BGHandler(mainLooper);
		} else {
			// The no-argument Handler constructor uses the current thread's looper and throws if
			// that thread has none.
			mHandler = new BGHandler();
		}
		if (mReceiver == null) {
			mReceiver = new UpdateReceiver();
			IntentFilter actionFilter = new IntentFilter();
			actionFilter.addAction(ACTION_DB_CHANGED);
			// Only broadcasts from senders holding PERMISSION reach UpdateReceiver.
			mContext.registerReceiver(mReceiver, actionFilter, PERMISSION, null);
		}

		if (mPackageReceiver == null) {
			mPackageReceiver = new PackageReceiver();
			IntentFilter actionFilter = new IntentFilter();
			actionFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
			actionFilter.addDataScheme("package");
			mContext.registerReceiver(mPackageReceiver, actionFilter);
		}

		MyUtil.removeMessage(mHandler, WHAT_ON_UPDATEDB);
		MyUtil.sendMessage(mHandler, WHAT_ON_UPDATEDB);

	}

	/**
	 * Unregisters the receivers only; the handler, any bound service and the cached map stay, so
	 * getStartIntent keeps answering from the last read.
	 */
	public void stopMonitor() {
		if (mContext != null) {
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}

			if (mPackageReceiver != null) {
				mContext.unregisterReceiver(mPackageReceiver);
				mPackageReceiver = null;
			}
		}
	}

	/**
	 * Needs mHandler, which startMonitor creates.
	 */
	public void updateQuickLaunch() {
		MyUtil.removeMessage(mHandler, WHAT_ON_UPDATEDB);
		MyUtil.sendMessage(mHandler, WHAT_ON_UPDATEDB);
	}

	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.d(TAG, "UpdateReceiver");
			MyUtil.removeMessage(mHandler, WHAT_ON_UPDATEDB);
			MyUtil.sendMessage(mHandler, WHAT_ON_UPDATEDB);

		}

	}

	private class PackageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = null;
			if (intent != null) {
				Uri data = intent.getData();
				if (data != null) {
					// For a data URI like package:com.android.settings this yields
					// com.android.settings; only a match with the settings package triggers a
					// refresh.
					packageName = data.getSchemeSpecificPart();
				}
			}
			if (SETTING_PACKAGE_NAME.equals(packageName)) {
				MyLog.i(TAG, "setting clear");
				MyUtil.removeMessage(mHandler, WHAT_ON_UPDATEDB);
				MyUtil.sendMessage(mHandler, WHAT_ON_UPDATEDB);

			}

		}

	}
}
