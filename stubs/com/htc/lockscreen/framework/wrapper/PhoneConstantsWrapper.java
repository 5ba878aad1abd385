/*
 * Stand-in for the host framework's PhoneConstantsWrapper (com.htc.lockscreen.framework.wrapper),
 * which wrapper/PhoneConstantsReflection reads by reflection: the result codes of a SIM PIN or PUK
 * check, as the platform's PhoneConstants gives them.
 */
package com.htc.lockscreen.framework.wrapper;

import com.android.internal.telephony.PhoneConstants;

public class PhoneConstantsWrapper {
    public static final int PIN_RESULT_SUCCESS = PhoneConstants.PIN_RESULT_SUCCESS;
    public static final int PIN_PASSWORD_INCORRECT = PhoneConstants.PIN_PASSWORD_INCORRECT;
    public static final int PIN_GENERAL_FAILURE = PhoneConstants.PIN_GENERAL_FAILURE;
}
