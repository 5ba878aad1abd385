/*
 * Converts between user profiles and their long serial numbers. getInstance picks the
 * implementation by platform level: VL when MyUtil.isLmpOrAbove() is true, V17 from API 17 up,
 * otherwise V16.
 */
package com.htc.lockscreen.afw;

import android.content.Context;
import android.os.Build;
import android.os.UserHandle;

import com.htc.lockscreen.util.MyUtil;

public abstract class UserManagerCompat {
    public abstract long getSerialNumberForUser(UserHandle userHandle);

    public abstract UserHandle getUserForSerialNumber(long serialNumber);

    protected UserManagerCompat() {
    }

    /**
     * Nothing is cached here: each call builds a new object, and the V17 and VL paths look up
     * USER_SERVICE again.
     */
    public static UserManagerCompat getInstance(Context context) {
        if (MyUtil.isLmpOrAbove()) {
            return new UserManagerCompatVL(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new UserManagerCompatV17(context);
        }
        return new UserManagerCompatV16();
    }
}
