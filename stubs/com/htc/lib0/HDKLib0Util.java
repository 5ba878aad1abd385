/*
 * Stand-in for HTC's platform library lib0 (HDKLib0Util), which is on HTC phones only and served by
 * no registry. It answers from android.os.Build, so on any other device it reports a non-HTC device
 * with no HDK.
 */
package com.htc.lib0;

import android.os.Build;

public class HDKLib0Util {

    /** Thrown by the HTC wrappers when a hidden platform call can't be made. */
    public static class HDKException extends Exception {
        public HDKException() {
            super();
        }

        public HDKException(String message) {
            super(message);
        }
    }

    public static boolean isHTCDevice() {
        return "HTC".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHEPDevice() {
        return isHTCDevice() && getHDKBaseVersion() > 0;
    }

    /** The same question, as the masthead library asks it with its context. */
    public static boolean isHEPDevice(android.content.Context context) {
        return isHEPDevice();
    }

    /** The HDK version is a system property of HTC's builds; 0 where it is not set. */
    public static int getHDKBaseVersion() {
        return Integer.getInteger("ro.build.hdk.base", 0);
    }
}
