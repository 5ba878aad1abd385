/*
 * Stand-in for HTC's lib0 debug flag, served by no registry: on HTC builds it says whether the
 * build logs debug output. Here it is the system property htc.debug.
 */
package com.htc.lib0.htcdebugflag;

public class HtcWrapHtcDebugFlag {
    public static final boolean Htc_DEBUG_flag = Boolean.getBoolean("htc.debug");
}
