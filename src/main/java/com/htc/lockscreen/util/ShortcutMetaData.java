/*
 * Resolves a shortcut intent to its activity and reads that activity's shortcut meta-data XML to
 * decide whether launching it may skip unlocking. The Context overload picks the first matching
 * default activity and hands parsing to the PackageManager overload. It then attaches the intent
 * so that isSkipUnlock can treat music intents on their own terms. The parser looks for a
 * skip_unlock element whose text is exactly "1".
 */
package com.htc.lockscreen.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;

import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;

import java.util.List;

public class ShortcutMetaData {
    private final static String LOG_PREFIX = "ShortcutMetaData";
    /**
     * Parsed skip_unlock flag; stays false when the meta-data is absent, has no such element, or
     * holds any text other than "1".
     */
    private boolean mSkip_unlock = false; 
    private Intent mIntent;

    /**
     * Returns null when intent or context is null, when no activity matches, or when resolving
     * throws; otherwise returns a ShortcutMetaData carrying the intent.
     */
    public static ShortcutMetaData loadMetaData(Context context, Intent intent) {
        ShortcutMetaData metaData = null;
        if (intent != null && context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                List<ResolveInfo> acts = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA | PackageManager.MATCH_DEFAULT_ONLY);
                if(acts != null && acts.size() > 0) {
                    // Only the first match is used, so with several handlers the result follows
                    // the order the query returns.
                    ResolveInfo ri = acts.get(0);
                    if(ri != null) {
                        ActivityInfo actInfo = ri.activityInfo;
                        if(actInfo != null) {
                            metaData = loadMetaData(pm, actInfo);
                        }
                    }
                }
            } catch(Exception e) {
                MyLog.w(LOG_PREFIX, "getShortcutMetaData e: " + e);
            }
            // mIntent is set only here, so an object built by the PackageManager overload alone
            // keeps a null intent.
            if (metaData != null) {
                metaData.mIntent = intent;
            }
        } else {
            MyLog.w(LOG_PREFIX, "loadMetaData no intent or context is null");
        }
        return metaData;
    }
    
    /**
     * Never returns null: missing meta-data or a parse error still yields an object.
     */
    public static ShortcutMetaData loadMetaData(PackageManager pm, ActivityInfo actInfo) {
        ShortcutMetaData metaData = new ShortcutMetaData();
        boolean skipUnlock = false;

        XmlResourceParser xml = null;
        try {
            xml = actInfo.loadXmlMetaData(pm, "com.htc.lockscreen.idlescreen.shortcut");
            if(xml != null) {
                int eventType = xml.next();
                boolean isStart = true;
                while(eventType != XmlResourceParser.END_DOCUMENT)
                {

                    switch(eventType) {
                        case XmlResourceParser.START_DOCUMENT:
                            break;
                        case XmlResourceParser.START_TAG:
                            // The first start tag is taken as the root; a root other than
                            // idlescreen is only logged, and parsing continues.
                            if(isStart) {
                                isStart = false;
                                if(!("idlescreen".equals(xml.getName()))) {
                                    MyLog.w(LOG_PREFIX, "loadMetaData start not idlescreen");
                                }
                            } else {
                                if("skip_unlock".equals(xml.getName())) {
                                    // Advances to the element's text; if the next event is not
                                    // TEXT (for example an empty element), the flag keeps its
                                    // previous value.
                                    eventType = xml.next();
                                    if (eventType == XmlResourceParser.TEXT) {
                                        String unlock = xml.getText();
                                        skipUnlock = "1".equals(unlock) ? true : false;
                                    }
                                } 
                            }
                            break;
                        case XmlResourceParser.END_TAG:
                            break;
                    }
                    eventType = xml.next();
                }
            } else {
                MyLog.w(LOG_PREFIX, "loadMetaData no metaData");
                // Returns early with the default false flag.
                return metaData;
            }
        } catch(Exception e) {
            // A parse error keeps whatever skipUnlock was read before it, because the flag is
            // stored after the try.
            MyLog.w(LOG_PREFIX, "loadMetaData e: " + e);
        } finally {
            if (xml != null)
                xml.close();
        }
        MyLog.i(LOG_PREFIX, "loadMetaData skipUnlock:" + skipUnlock);
        metaData.mSkip_unlock = skipUnlock;
        return metaData;
    }

    public boolean isSkipUnlock() {
        // Music intents ignore the parsed flag and follow the music bypass setting from LSState's
        // setting observer.
        if (MyUtil.isHtcMusic(mIntent)) {
            return LSState.getInstance().mSettingObserver.isMusicByPass();
        } else
            return mSkip_unlock;
    }
}
