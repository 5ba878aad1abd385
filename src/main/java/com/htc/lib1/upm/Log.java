/*
 * Static wrappers forward text to android.util.Log at the verbose, debug, info, warn and error
 * levels and return its result. Verbose calls use the tag "AppUPDebug"; all other levels use
 * "HtcUPManager". Each level has three overloads: the bare message, the message prefixed with a
 * class name and a space, or prefixed with package and class joined by a dot.
 */
package com.htc.lib1.upm;

public class Log
{
    public static int v(String message)
    {
        // Only verbose output uses the AppUPDebug tag, so filtering logcat by HtcUPManager hides
        // these lines.
        return android.util.Log.v("AppUPDebug", message);
    }

    public static int v(String className, String message)
    {
        return android.util.Log.v("AppUPDebug", className + " " + message);
    }

    /**
     * Package and class are joined by a dot, then a space comes before the message: v("com.a",
     * "Foo", "hi") logs "com.a.Foo hi".
     */
    public static int v(String packageName, String className, String message)
    {
        return android.util.Log.v("AppUPDebug", packageName + "." + className + " " + message);
    }
    
    public static int d(String message)
    {
        return android.util.Log.d("HtcUPManager", message);
    }

    public static int d(String className, String message)
    {
        return android.util.Log.d("HtcUPManager", className + " " + message);
    }

    public static int d(String packageName, String className, String message)
    {
        return android.util.Log.d("HtcUPManager", packageName + "." + className + " " + message);
    }

    public static int i(String message)
    {
        return android.util.Log.i("HtcUPManager", message);
    }

    public static int i(String className, String message)
    {
        return android.util.Log.i("HtcUPManager", className + " " + message);
    }

    public static int i(String packageName, String className, String message)
    {
        return android.util.Log.i("HtcUPManager", packageName + "." + className + " " + message);
    }

    public static int w(String message)
    {
        return android.util.Log.w("HtcUPManager", message);
    }

    public static int w(String className, String message)
    {
        return android.util.Log.w("HtcUPManager", className + " " + message);
    }

    public static int w(String packageName, String className, String message)
    {
        return android.util.Log.w("HtcUPManager", packageName + "." + className + " " + message);
    }

    public static int e(String message)
    {
        return android.util.Log.e("HtcUPManager", message);
    }

    public static int e(String className, String message)
    {
        return android.util.Log.e("HtcUPManager", className + " " + message);
    }

    public static int e(String packageName, String className, String message)
    {
        return android.util.Log.e("HtcUPManager", packageName + "." + className + " " + message);
    }

    /**
     * Only the error level takes a Throwable; the package.class prefix, with no trailing space,
     * becomes the whole message, and android.util.Log appends the stack trace.
     */
    public static int e(String packageName, String className, Throwable tr)
    {
        return android.util.Log.e("HtcUPManager", packageName + "." + className, tr);
    }
}
