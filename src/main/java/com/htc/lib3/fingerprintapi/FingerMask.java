package com.htc.lib3.fingerprintapi;

/**
 * This is the definition of finger mask.<br>
 * The mapping value to finger of mask is shown under:<br>
 * <table>
 * <tr><td>0x00000002</td><td>LEFT_LITTLE</td></tr>
 * <tr><td>0x00000004</td><td>LEFT_RING</td></tr>
 * <tr><td>0x00000008</td><td>LEFT_MIDDLE</td></tr>
 * <tr><td>0x00000010</td><td>LEFT_INDEX</td></tr>
 * <tr><td>0x00000020</td><td>LEFT_THUMB</td></tr>
 * <tr><td>0x00000040</td><td>RIGHT_THUMB</td></tr>
 * <tr><td>0x00000080</td><td>RIGHT_INDEX</td></tr>
 * <tr><td>0x00000100</td><td>RIGHT_MIDDLE</td></tr>
 * <tr><td>0x00000200</td><td>RIGHT_RING</td></tr>
 * <tr><td>0x00000400</td><td>RIGHT_LITTLE</td></tr>
 * </table>
 * @exclude
 */

public class FingerMask {
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_NOT_USED = 0x00000000;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_LEFT_LITTLE = 0x00000002;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_LEFT_RING = 0x00000004;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_LEFT_MIDDLE = 0x00000008;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_LEFT_INDEX = 0x00000010;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_LEFT_THUMB = 0x00000020;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_RIGHT_THUMB = 0x00000040;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_RIGHT_INDEX = 0x00000080;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_RIGHT_MIDDLE = 0x00000100;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_RIGHT_RING = 0x00000200;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_RIGHT_LITTLE = 0x00000400;
}
