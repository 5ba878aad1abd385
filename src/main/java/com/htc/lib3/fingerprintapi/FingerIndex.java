package com.htc.lib3.fingerprintapi;

/**
 * This is the definition of finger index.<br>
 * Except the invalid index, the value ranges from 1 ~ 10.<br>
 * The mapping value to finger of index is shown under:<br>
 * <table>
 * <tr><td>1</td><td>LEFT_LITTLE</td></tr>
 * <tr><td>2</td><td>LEFT_RING</td></tr>
 * <tr><td>3</td><td>LEFT_MIDDLE</td></tr>
 * <tr><td>4</td><td>LEFT_INDEX</td></tr>
 * <tr><td>5</td><td>LEFT_THUMB</td></tr>
 * <tr><td>6</td><td>RIGHT_THUMB</td></tr>
 * <tr><td>7</td><td>RIGHT_INDEX</td></tr>
 * <tr><td>8</td><td>RIGHT_MIDDLE</td></tr>
 * <tr><td>9</td><td>RIGHT_RING</td></tr>
 * <tr><td>10</td><td>RIGHT_LITTLE</td></tr>
 * </table>
 * @exclude
 */

public class FingerIndex {
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_INVALID = -1;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_LEFT_LITTLE = 1;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_LEFT_RING = 2;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_LEFT_MIDDLE = 3;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_LEFT_INDEX = 4;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_LEFT_THUMB = 5;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_RIGHT_THUMB = 6;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_RIGHT_INDEX = 7;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_RIGHT_MIDDLE = 8;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_RIGHT_RING = 9;
	/**
	 * @exclude
	 */
	public static final int FP_FINGER_INDEX_RIGHT_LITTLE = 10;
}
