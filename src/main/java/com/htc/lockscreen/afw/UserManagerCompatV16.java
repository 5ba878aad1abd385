/*
 * Handles single-user platforms: every user maps to serial 0, and a serial maps back to the
 * calling process's own user where that call exists.
 */
package com.htc.lockscreen.afw;

import android.os.Build;
import android.os.UserHandle;

public class UserManagerCompatV16 extends UserManagerCompat {
    UserManagerCompatV16() {
    }

    @Override
    public long getSerialNumberForUser(UserHandle user) {
        return 0;
    }

    @Override
    public UserHandle getUserForSerialNumber(long serialNumber) {
        // Process.myUserHandle only exists from API 17, so below that the result is null.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? android.os.Process.myUserHandle() : null;
    }
}
