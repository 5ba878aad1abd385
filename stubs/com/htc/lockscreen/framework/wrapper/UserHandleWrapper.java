/*
 * Stand-in for the host framework's UserHandleWrapper (com.htc.lockscreen.framework.wrapper),
 * which the system UI provides to the plug-in and no registry serves. The plug-in reaches it by
 * reflection (wrapper/UserHandleReflection) for the user handles and ids that are hidden in the
 * public SDK; here they are the platform's own.
 */
package com.htc.lockscreen.framework.wrapper;

import android.os.UserHandle;

public class UserHandleWrapper {
    public static final UserHandle ALL = UserHandle.ALL;
    public static final int USER_OWNER = UserHandle.USER_SYSTEM;
    public static final int USER_CURRENT = UserHandle.USER_CURRENT;

    public static int getCallingUserId() {
        return UserHandle.getCallingUserId();
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }
}
