/*
 * Runs a background handler that first loads cached mobile-network state and then, for each later
 * message, works out which settings an incoming intent changed. The first message it handles,
 * whatever its what value, is treated as initialization: it stores the shared ThreadConfiguration
 * and log prefix and rebuilds threadConfig.cache from saved preferences, so that message must be
 * queued before any intent message. Each later message carries an intent, a reply handler, a reply
 * what code and a log prefix. The intent yields a check list, each item goes to
 * MobileNetwork.handleIntentInBackgroundHandler, each collected change goes to
 * notifyCallbackInBackgroundHandler, and the change list is posted to the reply handler.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.LinkedList;

/*package*/final class MobileNetwork$1 extends Handler {
	/**
	 * Set once the first message is handled; every message after that takes the intent branch
	 * instead of initialization.
	 */
	boolean inited;
	MobileNetwork.ThreadConfiguration threadConfig;
	String logPrefix;
	
	MobileNetwork$1(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		// Both branches expect msg.obj to be an Object[], but the layouts differ: two entries for
		// initialization, four for an intent.
		Object[] args = (Object[]) msg.obj;
		if (!inited) {
			// do initialization
			threadConfig = (MobileNetwork.ThreadConfiguration) args[0];
			logPrefix = (String) args[1];

			// The cache is replaced and refilled while holding criticalSection, so other code that
			// locks it never sees a half-filled list.
			synchronized (threadConfig.criticalSection) {
				// load previous results
				threadConfig.cache = new LinkedList();

				SharedPreferences preferences = MobileNetwork.CachedSetting.getCachedPreferences(threadConfig.context, threadConfig.cacheInPreference, "LibMobileNetwork",
						MobileNetwork.logAddVersion(null, logPrefix, " Fail to load previous status"));

				// CachedSetting
				LinkedList cacheDataSetting = MobileNetwork.CachedSetting.loadCachedStatus(preferences, "dataSetting", MobileNetwork.Setting.class,
						logPrefix);
				// A null result means nothing was loaded for that key; it is skipped, and loading
				// goes on with the next key.
				if (cacheDataSetting != null) {
					threadConfig.cache.addAll(cacheDataSetting);
				}

				// CachedMenu
				LinkedList cacheDataSettingMenu = MobileNetwork.CachedSetting.loadCachedStatus(preferences, "dataSettingMenu", MobileNetwork.Menu.class,
						logPrefix);
				if (cacheDataSettingMenu != null) {
					threadConfig.cache.addAll(cacheDataSettingMenu);
				}

				// CachedDataRoamingSetting
				LinkedList cachePhoneRoamingSetting = MobileNetwork.CachedSetting.loadCachedStatus(preferences, "roamingSetting",
						MobileNetwork.DataRoamingSetting.class, logPrefix);
				if (cachePhoneRoamingSetting != null) {
					threadConfig.cache.addAll(cachePhoneRoamingSetting);
				}

				// CachedSetting
				LinkedList cacheRoamSoundSetting = MobileNetwork.CachedSetting.loadCachedStatus(preferences, "roamSoundSetting",
						MobileNetwork.Setting.class, logPrefix);
				if (cacheRoamSoundSetting != null) {
					threadConfig.cache.addAll(cacheRoamSoundSetting);
				}

				// CachedSelection
				LinkedList cacheDataPathSelection = MobileNetwork.CachedSetting.loadCachedStatus(preferences, "dataPath",
						MobileNetwork.Selection.class, logPrefix);
				if (cacheDataPathSelection != null) {
					threadConfig.cache.addAll(cacheDataPathSelection);
				}
			} // synchronized

			inited = true;
		} else {
			// main procedure
			// arguments from message
			Intent intent = (Intent) args[0];
			Handler replyHandler = (Handler) args[1];
			Integer replyHandlerWhat = (Integer) args[2];
			logPrefix = (String) args[3];

			boolean clearCache = false;
			String[] checkList = null;
			// Only the MOBILEDATA_MODE action builds a check list; a null or other intent leaves
			// checkList null, so nothing is checked and the reply carries a null change list.
			if (intent != null && TextUtils.equals("com.htc.intent.action.MOBILEDATA_MODE", intent.getAction())) {
				// The presence of the extra, not its value, requests a cache clear.
				clearCache = intent.hasExtra("clearCache");

				// list of all keys need to check
				// 1. special keys as Customization expectations
				// 2. keys depend on MobileNetwork Framework
				
				String[] monitorKeys = null;
				// Each callback query is wrapped so that a throwing callback counts as no keys or
				// false, and the remaining queries still run.
				try {
					monitorKeys = threadConfig.callback.monitorTheseCustomizationUpdate();
				} catch (Throwable t) {
				}
				if (monitorKeys != null && monitorKeys.length > 0) {
					for (String key : monitorKeys) {
						checkList = MobileNetwork.addIntoCheckList(key, checkList);
					}
				}

				boolean needDataPathUpdate = false;
				try {
					needDataPathUpdate = threadConfig.callback.needDataPathUpdate();
				} catch (Throwable t) {
				}
				if (needDataPathUpdate) {
					checkList = MobileNetwork.addIntoCheckList("dataPath", checkList);
				}

				boolean needDataRoamingSound = false;
				try {
					needDataRoamingSound = threadConfig.callback.needDataRoamingSoundUpdate();
				} catch (Throwable t) {
				}
				if (needDataRoamingSound) {
					checkList = MobileNetwork.addIntoCheckList("roamSoundSetting", checkList);
				}

				// dataDialog is checked for this action whatever the callback answers.
				checkList = MobileNetwork.addIntoCheckList("dataDialog", checkList);

				boolean needDataRoamingUpdate = false;
				try {
					needDataRoamingUpdate = threadConfig.callback.needDataRoamingUpdate();
				} catch (Throwable t) {
				}
				if (needDataRoamingUpdate) {
					checkList = MobileNetwork.addIntoCheckList("roamingSetting", checkList);
				}

				boolean needMobileDataMenuUpdate = false;
				try {
					needMobileDataMenuUpdate = threadConfig.callback.needMobileDataMenuUpdate();
				} catch (Throwable t) {
				}
				if (needMobileDataMenuUpdate) {
					checkList = MobileNetwork.addIntoCheckList("dataSettingMenu", checkList);
				}

				boolean needMobileDataUpdate = false;
				try {
					needMobileDataUpdate = threadConfig.callback.needMobileDataUpdate();
				} catch (Throwable t) {
				}
				if (needMobileDataUpdate) {
					checkList = MobileNetwork.addIntoCheckList("dataSetting", checkList);
				}
			}

			LinkedList<MobileNetwork.CachedSetting> changedList = null;

			// Items are checked in the order they were added: monitor keys, then dataPath,
			// roamSoundSetting, dataDialog, roamingSetting, dataSettingMenu, dataSetting, each
			// only when added.
			if (checkList != null) {
				changedList = new LinkedList<MobileNetwork.CachedSetting>();

				// check
				for (String checkItem : checkList) {
					// The callee appends any changes to changedList; notifications wait until
					// every item has been checked.
					MobileNetwork.handleIntentInBackgroundHandler(threadConfig, intent, checkItem, clearCache, logPrefix, changedList);
				}
			}

			if (changedList != null) {
				// update changes
				for (MobileNetwork.CachedSetting h : changedList) {
					MobileNetwork.notifyCallbackInBackgroundHandler(threadConfig, h);
				}
			}

			// The reply echoes the request's arg1 and arg2 so the receiver can match it to its
			// request; a failed send is ignored.
			if (replyHandler != null && replyHandlerWhat != null) {
				try {
					replyHandler.sendMessage(replyHandler.obtainMessage(replyHandlerWhat, msg.arg1, msg.arg2, changedList));
				} catch (Throwable t) {
					// eat it
				}
			}
		}
	}
}
