/*
 * Sends both serial-number lookups to the system UserManager taken from the Context at
 * construction, replacing V16's fixed answers.
 */
package com.htc.lockscreen.afw;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

public class UserManagerCompatV17 extends UserManagerCompatV16 {
    /**
     * Protected so that subclasses reuse the same service reference; it is assigned only in this
     * constructor.
     */
    protected UserManager mUserManager;

    UserManagerCompatV17(Context context) {
        this.mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public long getSerialNumberForUser(UserHandle user) {
        return this.mUserManager.getSerialNumberForUser(user);
    }

    @Override
    public UserHandle getUserForSerialNumber(long serialNumber) {
        return this.mUserManager.getUserForSerialNumber(serialNumber);
    }
}
