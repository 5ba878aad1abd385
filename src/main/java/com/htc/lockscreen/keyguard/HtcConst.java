/*
 * Keys for the HashMap carried in Message.obj: four argument slots that a handler reads its
 * parameters from, and one slot where it writes a result back.
 */
package com.htc.lockscreen.keyguard;

/**
 * Constants for htc.lockscreen
 *
 */
public class HtcConst {
    public static final String PARA_KEY_1 = "param1";
    public static final String PARA_KEY_2 = "param2";
    public static final String PARA_KEY_3 = "param3";
    public static final String PARA_KEY_4 = "param4";
    /**
     * The handler puts its result under this key in the caller's own map, and the caller reads it
     * from there once the call returns.
     */
    public static final String RETURN_KEY = "return";
}
