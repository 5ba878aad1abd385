package com.htc.lib1.cc.view;

import android.view.Surface;

public class DisplaySetting {
    public static final int STEREOSCOPIC_3D_FORMAT_INTERLEAVED = 3;
    public static final int STEREOSCOPIC_3D_FORMAT_OFF = 0;
    public static final int STEREOSCOPIC_3D_FORMAT_SIDE_BY_SIDE = 1;
    public static final int STEREOSCOPIC_3D_FORMAT_TOP_BOTTOM = 2;

    // Only checks the surface and the format; nothing is applied to the surface.
    public static boolean setStereoscopic3DFormat(Surface surface, int stereoscopic3DFormat) {
        // A null or released surface returns false before the format is looked at.
        if (surface == null || !surface.isValid()) {
            return false;
        }
        // The four STEREOSCOPIC_3D_FORMAT constants return true; any other value, including
        // negatives, returns false.
        switch (stereoscopic3DFormat) {
            case STEREOSCOPIC_3D_FORMAT_OFF:
            case STEREOSCOPIC_3D_FORMAT_SIDE_BY_SIDE:
            case STEREOSCOPIC_3D_FORMAT_TOP_BOTTOM:
            case STEREOSCOPIC_3D_FORMAT_INTERLEAVED:
                return true;
            default:
                return false;
        }
    }
}
