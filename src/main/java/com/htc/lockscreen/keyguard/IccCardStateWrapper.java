package com.htc.lockscreen.keyguard;

import com.htc.lockscreen.wrapper.IccCardConstants;

/**
 * Turns an ICC card state into the int code it travels as in the host's messages; the inverse of
 * IccCardConstants.State.intToState.
 */
public class IccCardStateWrapper {

    /**
     * The code of the given state; a null state is sent as UNKNOWN.
     */
    public static int getIccCardStateInt(IccCardConstants.State state) {
        if (state == null) {
            state = IccCardConstants.State.UNKNOWN;
        }
        return state.getCode();
    }
}
