/*
 * Resolves two public static int constants of android.media.MediaRouter by reflection while this
 * class initializes, and caches their Field objects by name. A constant that can't be read comes
 * out as -1.
 */
package com.htc.lockscreen.wrapper;

import com.htc.lockscreen.debug.MyLog;

import java.lang.reflect.Field;
import java.util.HashMap;

public class HtcWrapperMediaRouter {

    public static final String MEDIA_ROUTER_CLASS = "android.media.MediaRouter";
    private static String LOG_PREFIX = "MediaRouter";
    private static Object sMediaRouterClass;

    private static HashMap<String, Field> sMediaRouterFieldMap = new HashMap<String, Field>();
    /**
     * These names must be declared above the two constants below. Static initializers run in
     * textual order, and getMediaRouterValue reads this array and the map while those constants
     * are being set.
     */
    private static String[] MEDIA_ROUTER_FIELD_NAME = new String[] {
        "ROUTE_TYPE_REMOTE_DISPLAY", "CALLBACK_FLAG_PASSIVE_DISCOVERY",
    };

    public static final int ROUTE_TYPE_REMOTE_DISPLAY = getMediaRouterValue("ROUTE_TYPE_REMOTE_DISPLAY");
    public static final int CALLBACK_FLAG_PASSIVE_DISCOVERY = getMediaRouterValue("CALLBACK_FLAG_PASSIVE_DISCOVERY");

    private static int getMediaRouterValue(String name)
    {
        int ret = -1;
        // The class is loaded at most once per successful load. A failed load leaves sMediaRouterClass
        // null, so it is tried again on the next lookup.
        if(sMediaRouterClass == null)
            loadClass();
        try
        {
            // Field.get ignores its argument for a static field, so -1 is only a placeholder
            // object; the Integer is then unboxed. A name missing from the map gives null, and the
            // NullPointerException is caught so that -1 is returned.
            ret = (Integer)sMediaRouterFieldMap.get(name).get(-1);
        }
        catch(Exception e)
        {
            MyLog.w(LOG_PREFIX, "getMediaRouterValue: " + name + " e: " + e);
            ret = -1;
        }
        return ret;
    }

    private static void loadClass()
    {
        try
        {
            // The class is loaded through the class loader of IccCardConstants rather than through
            // Class.forName.
            sMediaRouterClass = IccCardConstants.class.getClassLoader().loadClass(MEDIA_ROUTER_CLASS);
            if(sMediaRouterClass != null)
            {
                Field field;
                for(int i=0; i< MEDIA_ROUTER_FIELD_NAME.length; i++)
                {
                    // getField finds public fields only and throws NoSuchFieldException for a
                    // missing name. That throw ends the loop, so later names stay unmapped, while
                    // sMediaRouterClass stays set and the load is not tried again.
                    field = ((Class)sMediaRouterClass).getField(MEDIA_ROUTER_FIELD_NAME[i]);
                    if(field != null)
                        sMediaRouterFieldMap.put(MEDIA_ROUTER_FIELD_NAME[i], field);
                    else
                        MyLog.e(LOG_PREFIX, "loadClass field can't find:" + MEDIA_ROUTER_FIELD_NAME[i]);
                }
            }
            else
                MyLog.e(LOG_PREFIX, "loadClass class can't find:" + MEDIA_ROUTER_CLASS);
        }
        catch(Exception e)
        {
            MyLog.w(LOG_PREFIX, "loadClass e: " + e);
        }
    }
}
