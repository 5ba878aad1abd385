/*
 * Routes the lock screen's log calls to the platform logger under one shared tag. Debug, verbose
 * and info output is gated on a debug flag read once at class load, while the warning and e-named
 * calls always print. Methods that take a caller tag put it into the message text through output,
 * not into the logcat tag. Performance markers go to a separate tag and print when either the
 * debug flag or the profiler.performance system property is on.
 */
package com.htc.lockscreen.debug;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lockscreen.wrapper.SystemPropertiesReflection;

public class MyLog
{
    /**
     * Every message is logged under this tag. In methods with a parameter named TAG, the parameter
     * hides this field, which is why those bodies write MyLog.TAG.
     */
    public static final String TAG                 = "HtcLockScreen";

    public static final String P_TASK_RING_ANIMATION = "RING_ANIMATION";
    public static final String P_TASK_RING_PAN = "RING_PAN";
    
    public static final String PERFORMANCE_TAG     = "AutoTest";

    private static final boolean localLOGVD       = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final boolean localLOGI        = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    // Enables the security log
    private static boolean       localSecurity    = false;

    /**
     * Read once when the class loads, so a later change to profiler.performance is not picked up.
     * Any value other than 1, including the default 0, leaves performance logging off unless the
     * debug flag is set.
     */
    private static final boolean localPerformance = SystemPropertiesReflection.getInt("profiler.performance", 0) == 1;

    /**
     * Reports the info-level flag, which holds the same debug flag value as the debug and verbose
     * switch.
     */
    public static boolean IsDebugLog()
    {
        return localLOGI;
    }

    public static void d( String message )
    {
        if (localLOGVD)
        {
            Log.d( TAG, message );
        }
    }

    public static void d( String TAG, String message )
    {
        if (localLOGVD)
        {
            Log.d( MyLog.TAG, output( TAG, message ) );
        }
    }

    /**
     * Despite the name, every e overload logs at warning level and, like w, prints whatever the
     * debug flag says.
     */
    public static void e( String message )
    {
        Log.w( TAG, message );
    }

    public static void e( String TAG, String message )
    {
        Log.w( MyLog.TAG, output( TAG, message ) );
    }

    public static void e( String TAG, String message, Exception e )
    {
        Log.w( MyLog.TAG, output( TAG, message ), e );
    }

    public static void e( String TAG, String message, Throwable t )
    {
        Log.w( MyLog.TAG, output( TAG, message ), t );
    }

    public static void e( String message, Throwable t )
    {
        Log.w( MyLog.TAG, message, t );
    }

    /**
     * Builds a performance marker. For example, getLogPattern("RING_PAN", true) yields
     * "[AutoProf](2101) [OTHER][LOCKSCREEN][RING_PAN][START]"; the finish form swaps in (2102) and
     * [FINISH], so a start and finish pair differ only in code and suffix.
     */
    private static StringBuffer getLogPattern( String subCat, boolean isStart )
    {
        StringBuffer sb = new StringBuffer();

        // Category
        sb.append( "[AutoProf]" );

        // Error Code
        if (isStart)
        {
            sb.append( "(2101)" );
        }
        else
        {
            sb.append( "(2102)" );
        }

        sb.append( " [OTHER]" ).append( "[LOCKSCREEN]" ).append( "[" + subCat + "]" );

        if (isStart)
        {
            sb.append( "[START]" );
        }
        else
        {
            sb.append( "[FINISH]" );
        }

        return sb;
    }

    public static void i( String message )
    {
        if (localLOGI)
        {
            Log.i( TAG, message );
        }
    }

    public static void i( String TAG, String message )
    {
        if (localLOGI)
        {
            Log.i( MyLog.TAG, output( TAG, message ) );
        }
    }

    /**
     * Joins the caller's tag and message, so d("Foo", "bar") logs "Foo: bar" under HtcLockScreen.
     */
    private static String output( String TAG, String message )
    {
        return TAG + ": " + message;
    }

    public static void p_finish( String subCat )
    {
        if (localLOGI || localPerformance)
        {
            Log.v( PERFORMANCE_TAG, getLogPattern( subCat, false ).toString() );
        }
    }

    /**
     * Logs a fixed marker string rather than one built by getLogPattern, so its code, casing and
     * suffix differ from p_start and p_finish output.
     */
    public static void p_phone_start()
    {
        if (localLOGI || localPerformance)
        {
            Log.v( PERFORMANCE_TAG, "[AutoProf](301) [OTHER][LockScreen][SUSPEND ANSWER CALL SW] [Start]" );
        }
    }

    public static void p_start( String subCat )
    {
        if (localLOGI || localPerformance)
        {
            Log.v( PERFORMANCE_TAG, getLogPattern( subCat, true ).toString() );
        }
    }


    // Security log, printed only when localSecurity is set
    public static void se( String TAG, String message )
    {
        if (localSecurity)
        {
            Log.w( MyLog.TAG, output( TAG, message ) );
        }
    }

    // Security log, printed only when localSecurity is set
    public static void se( String TAG, String message, Throwable t )
    {
        if (localSecurity)
        {
            Log.w( MyLog.TAG, output( TAG, message ), t );
        }
    }

    // Security log, printed only when localSecurity is set
    public static void si( String message )
    {
        if (localSecurity)
        {
            Log.i( TAG, message );
        }
    }

    // Security log, printed only when localSecurity is set
    public static void si( String TAG, String message )
    {
        if (localSecurity)
        {
            Log.i( MyLog.TAG, output( TAG, message ) );
        }
    }

    public static void v( String message )
    {
        if (localLOGVD)
        {
            Log.v( TAG, message );
        }
    }

    public static void v( String TAG, String message )
    {
        if (localLOGVD)
        {
            Log.v( MyLog.TAG, output( TAG, message ) );
        }
    }

    public static void w( String message )
    {
        Log.w( TAG, message );
    }

    public static void w( String TAG, String message )
    {
        Log.w( MyLog.TAG, output( TAG, message ) );
    }

    public static void w( String TAG, String message, Exception e )
    {
        Log.w( MyLog.TAG, output( TAG, message ), e );
    }

    public static void w( String TAG, String message, Throwable t )
    {
        Log.w( MyLog.TAG, output( TAG, message ), t );
    }
}
