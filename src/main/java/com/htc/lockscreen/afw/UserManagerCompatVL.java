/*
 * Inherits all of V17's behaviour and only passes the Context through.
 */
package com.htc.lockscreen.afw;

import android.content.Context;

public class UserManagerCompatVL extends UserManagerCompatV17 {
    UserManagerCompatVL(Context context) {
        super(context);
    }
}
