/*
 * Runs on the looper it is given and reads an Object[] from msg.obj for every message. The first
 * message must carry the init arguments, and every later one is read as a request made of an
 * intent, a reply handler, a reply code and a log tag. Init keeps the context and callback and
 * fills five per-setting caches from shared preferences, loading a cache only when the callback
 * asks for that setting. A request with the MOBILEDATA_MODE action passes the intent, one shared
 * result Bundle and the matching cache to MobileNetwork.handleIntentInBackgroundHandler once for
 * each setting that needs it. The Bundle, or null for any other action, is then posted back to the
 * reply handler.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.LinkedList;

final class SettingHandler extends Handler {

    /**
     * These fields are assigned once by the init message and then read by every request.
     */
    Context context;
    MobileNetwork$ThreadCallback callback;
    /**
     * Switches handleMessage from init parsing to request handling and is never reset, so a second
     * init array would be read as a request.
     */
    boolean inited;
    boolean callbackMatchSlotNphone;
    MobileNetwork$Selection callbackSlotNphone;

    /**
     * One list per setting, stored in preferences under dataSetting, dataSettingMenu,
     * roamingSetting, roamSoundSetting and dataPath. Each list object is passed by reference, with
     * its key, to handleIntentInBackgroundHandler. After init a list is empty when its setting was
     * not asked for or when nothing was stored.
     */
    LinkedList<MobileNetwork$CachedSetting> cachedMobileData;
    LinkedList<MobileNetwork$CachedSetting> cachedMobileDataMenu;
    LinkedList<MobileNetwork$CachedSetting> cachedDataRoaming;
    LinkedList<MobileNetwork$CachedSetting> cachedDataRoamingSound;
    LinkedList<MobileNetwork$CachedSetting> cachedDataPath;

    SettingHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // The element layout of this array depends on inited, so the first message sent must be
        // the init array.
        Object[] objs = (Object[])msg.obj;
        SharedPreferences prefs = null;

        if (!inited) {
            // first message carries the initialization arguments
            context = (Context)objs[0];
            callback = (MobileNetwork$ThreadCallback)objs[1];
            callbackMatchSlotNphone = (Boolean)objs[2];
            callbackSlotNphone = (MobileNetwork$Selection)objs[3];
            String prefName = (String)objs[4];
            String tag = (String)objs[5];

            // A null or empty name, or a failure to open the preferences, leaves prefs null, so
            // every cache starts empty.
            if (!TextUtils.isEmpty(prefName)) {
                try {
                    prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);

                } catch (Throwable e) {
                    Log.w("LibMobileNetwork", MobileNetwork.logAddVersion(null, tag, " Fail to load previous status"), e);
                }
            }

            SharedPreferences prefsLoad = null;
            boolean needChecking = false;
    
            // A callback that throws counts as no need, and the cache is then loaded with null
            // prefs, which gives an empty list instead of stored data.
            try {
                needChecking = callback.needMobileDataUpdate();
    
            } catch (Throwable e) {}
    
            if (needChecking) {
                prefsLoad = prefs;
            }
    
            cachedMobileData = MobileNetwork$CachedSetting.loadCachedStatus(prefsLoad, "dataSetting", MobileNetwork$Setting.class, tag);
    
            // Resetting both values keeps the previous setting's answer from carrying into the
            // next load, and the same reset comes before each of the later blocks.
            prefsLoad = null;
            needChecking = false;
    
            try {
                needChecking = callback.needMobileDataMenuUpdate();
    
            } catch (Throwable e) {}
    
            if (needChecking) {
                prefsLoad = prefs;
            }
    
            cachedMobileDataMenu = MobileNetwork$CachedSetting.loadCachedStatus(prefsLoad, "dataSettingMenu", MobileNetwork$Menu.class, tag);
    
            prefsLoad = null;
            needChecking = false;
    
            try {
                needChecking = callback.needDataRoamingUpdate();
    
            } catch (Throwable e) {}
    
            if (needChecking) {
                prefsLoad = prefs;
            }
    
            cachedDataRoaming = MobileNetwork$CachedSetting.loadCachedStatus(prefsLoad, "roamingSetting", MobileNetwork$DataRoamingSetting.class, tag);
    
            prefsLoad = null;
            needChecking = false;
    
            try {
                needChecking = callback.needDataRoamingSoundUpdate();
    
            } catch (Throwable e) {}
    
            if (needChecking) {
                prefsLoad = prefs;
            }
    
            cachedDataRoamingSound = MobileNetwork$CachedSetting.loadCachedStatus(prefsLoad, "roamSoundSetting", MobileNetwork$Setting.class, tag);
    
            prefsLoad = null;
            needChecking = false;
    
            try {
                needChecking = callback.needDataPathUpdate();
    
            } catch (Throwable e) {}
    
            if (needChecking) {
                prefsLoad = prefs;
            }
    
            cachedDataPath = MobileNetwork$CachedSetting.loadCachedStatus(prefsLoad, "dataPath", MobileNetwork$Selection.class, tag);

            // Set last, after all five cache fields have been assigned.
            inited = true;

        } else {
            // Request layout: objs[0] is the intent, objs[1] the reply handler, objs[2] the reply
            // what code and objs[3] the log tag. msg.arg1 and msg.arg2 are echoed back unchanged.
            Intent intent = (Intent)objs[0];
            Handler handler = (Handler)objs[1];

            Integer replyWhat = (Integer)objs[2];
            String tag = (String)objs[3];

            Bundle result = null;

            // A null intent or any other action skips all handling and replies with a null result.
            if (intent != null && TextUtils.equals("com.htc.intent.action.MOBILEDATA_MODE", intent.getAction())) {
                // The same Bundle object goes to every handleIntentInBackgroundHandler call below
                // and is then sent back as the reply.
                result = new Bundle();

                boolean needUpdate = false;

                // The need flags are asked again on every request and are not taken from init. A
                // callback that throws skips that setting.
                try {
                    needUpdate = callback.needDataPathUpdate();

                } catch (Throwable e) {}

                // Settings are handled in a fixed order: dataPath, roamSoundSetting, dataDialog,
                // roamingSetting, dataSettingMenu, then dataSetting.
                if (needUpdate) {
                    MobileNetwork.handleIntentInBackgroundHandler(intent, result, context, callback, callbackMatchSlotNphone, callbackSlotNphone, "dataPath", cachedDataPath, tag);
                }

                needUpdate = false;

                try {
                    needUpdate = callback.needDataRoamingSoundUpdate();

                } catch (Throwable e) {}

                if (needUpdate) {
                    MobileNetwork.handleIntentInBackgroundHandler(intent, result, context, callback, callbackMatchSlotNphone, callbackSlotNphone, "roamSoundSetting", cachedDataRoamingSound, tag);
                }

                // The dataDialog step runs for every MOBILEDATA_MODE intent, with no need check
                // and a null cache list.
                MobileNetwork.handleIntentInBackgroundHandler(intent, result, context, callback, callbackMatchSlotNphone, callbackSlotNphone, "dataDialog", null, tag);

                needUpdate = false;

                try {
                    needUpdate = callback.needDataRoamingUpdate();

                } catch (Throwable e) {}

                if (needUpdate) {
                    MobileNetwork.handleIntentInBackgroundHandler(intent, result, context, callback, callbackMatchSlotNphone, callbackSlotNphone, "roamingSetting", cachedDataRoaming, tag);
                }

                needUpdate = false;

                try {
                    needUpdate = callback.needMobileDataMenuUpdate();

                } catch (Throwable e) {}

                if (needUpdate) {
                    MobileNetwork.handleIntentInBackgroundHandler(intent, result, context, callback, callbackMatchSlotNphone, callbackSlotNphone, "dataSettingMenu", cachedMobileDataMenu, tag);
                }

                needUpdate = false;

                try {
                    needUpdate = callback.needMobileDataUpdate();

                } catch (Throwable e) {}

                if (needUpdate) {
                    MobileNetwork.handleIntentInBackgroundHandler(intent, result, context, callback, callbackMatchSlotNphone, callbackSlotNphone, "dataSetting", cachedMobileData, tag);
                }

            }

            // A reply is sent only when both a handler and a what code were given, and a failure
            // to send is ignored. Example: objs[2] = 5 with msg.arg1 = 2 and msg.arg2 = 0 sends
            // what 5, arg1 2, arg2 0 and the Bundle as obj.
            if (handler != null && replyWhat != null) {
                try {
                    handler.sendMessage(handler.obtainMessage(replyWhat, msg.arg1, msg.arg2, result));

                } catch (Throwable e) {}
            }
        }
    }
}
