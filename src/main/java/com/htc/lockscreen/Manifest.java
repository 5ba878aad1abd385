package com.htc.lockscreen;

public final class Manifest {
    /**
     * Holds the full permission name as a string constant.
     */
    public static final class permission
    {
        /**
         * <p>When permission is granted for lockscreen-processes can operate the recovery image password.
         * @hide
         */
        public static final String RECOVERY_PASSWORD_OPERATION = "com.htc.lockscreen.permission.RECOVERY_PASSWORD_OPERATION";
    }
}
