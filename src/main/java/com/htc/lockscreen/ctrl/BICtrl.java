/*
 * Counts swipe unlocks, fingerprint events and per-cell shortcut launches while the owner user is
 * current, and reports them through HtcUPManager. The add methods only increment counters.
 * onScreenTurnedOn checks whether more than a day has passed since mLogStartTime. If so, it writes
 * every counter and each shortcut cell's per-package counts, then resetData zeroes all counts and
 * restarts the window. onStartCtrl must run first: it creates mUPmanager and the four
 * ShortCut_Recorder cells, and without them each write or recorder call throws and is only logged.
 */
package com.htc.lockscreen.ctrl;

import android.text.TextUtils;

import com.htc.lib1.upm.HtcUPManager;
import com.htc.lockscreen.Const;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.LockUtils;
import com.htc.lockscreen.wrapper.UserHandleReflection;

import java.util.HashMap;
import java.util.Iterator;

public class BICtrl extends BaseCtrl {
	private static final String TAG = "BICtrl";
	/**
	 * 86,400,000 ms; the report runs only when strictly more than this has elapsed, so exactly
	 * 86,400,000 ms after mLogStartTime is still too early and one ms later qualifies.
	 */
	private static final long ONE_DAY_TIME_MILLIS = 1000L*60*60*24;

	private int mCount_Swipe_Up;
	private int mCount_Swipe_Shortcuts;
	private int mCount_Swipe_Space;
	private int mCount_Fingerprint_Success;
	private int mCount_Fingerprint_Fail;
	private int mCount_Fingerprint_Fail_Max;
	private int mCount_Fp_Wakeup_Trigger;
	private int mCount_Fp_Psensor_Near;
	private HtcUPManager mUPmanager;
	/**
	 * One recorder per shortcut cell, indexed by the cell passed to addLaunchCountByShortcut and
	 * labelled by Const.LABEL_SHORTCUT at the same index; entries stay null until onStartCtrl.
	 */
	private ShortCut_Recorder[] mShortCutRecorder = new ShortCut_Recorder[4];
	private long mLogStartTime;

	/**
	 * Counts only for the owner user and only when LockUtils is available; an unknown or null type
	 * matches no branch and is ignored.
	 */
	public void addFingerprintCountByType(String type) {
		LockUtils lockPatternUtils = LSState.getInstance().getLockPatternUtils();
		if (lockPatternUtils == null || lockPatternUtils.getCurrentUser()!=UserHandleReflection.USER_OWNER)
			return;

		MyLog.d(TAG, "addFingerprintCountByType type:"+type);
		if (TextUtils.equals(type, "FP_Success")) {
			mCount_Fingerprint_Success++;
		} else if (TextUtils.equals(type, "FP_Fail")) {
			mCount_Fingerprint_Fail++;
		} else if (TextUtils.equals(type, "FP_Fail_Max")) {
			mCount_Fingerprint_Fail_Max++;
		} else if (TextUtils.equals(type, "FP_Wake_Up_Trigger")) {
			mCount_Fp_Wakeup_Trigger++;
		} else if (TextUtils.equals(type, "FP_Psensor_Near")) {
			mCount_Fp_Psensor_Near++;
		}
	}

	public void addLaunchCountByShortcut(int cell, String packageName) {
		LockUtils lockPatternUtils = LSState.getInstance().getLockPatternUtils();
		if (lockPatternUtils == null || lockPatternUtils.getCurrentUser()!=UserHandleReflection.USER_OWNER)
			return;

		MyLog.d(TAG, "addShortcutLaunchCount cell:"+cell+", packageName:"+packageName);
		try {
			// A cell outside 0..3, or a recorder not yet created, throws here, and the launch is
			// dropped after logging.
			mShortCutRecorder[cell].addLaunchCount(packageName);
		} catch (Exception e) {
			MyLog.w(TAG, "addLaunchCountByShortcut e: "+e);
		}
	}

	public void addUnlockCountByType(String type) {
		LockUtils lockPatternUtils = LSState.getInstance().getLockPatternUtils();
		if (lockPatternUtils == null || lockPatternUtils.getCurrentUser()!=UserHandleReflection.USER_OWNER)
			return;

		MyLog.d(TAG, "addUnlockCountByType type:"+type);
		if (TextUtils.equals(type, "Swipe_Up")) {
			mCount_Swipe_Up++;
		} else if (TextUtils.equals(type, "Swipe_Shortcuts")) {
			mCount_Swipe_Shortcuts++;
		} else if (TextUtils.equals(type, "Swipe_Space")) {
			mCount_Swipe_Space++;
		}
	}

	@Override
	public void onScreenTurnedOn() {
		long curTime = System.currentTimeMillis();
		LockUtils lockPatternUtils = LSState.getInstance().getLockPatternUtils();
		// Unlike the add methods, a missing LockUtils does not block the report; only a non-owner
		// current user or a window of a day or less does.
		if ((lockPatternUtils == null || lockPatternUtils.getCurrentUser()==UserHandleReflection.USER_OWNER) &&
				(curTime-mLogStartTime>ONE_DAY_TIME_MILLIS)) {
			// Report swipe unlock counts
			try {
				// Each write has its own try, so one failure does not skip the others; Swipe_Up is
				// written both here and in the labelled form below.
				mUPmanager.write(
						"com.htc.lockscreen",
						"unlock",
						null,
						new String[] {
								"Swipe_Up",
								"Swipe_Shortcuts"
						},
						new String[] {
								String.valueOf(mCount_Swipe_Up),
								String.valueOf(mCount_Swipe_Shortcuts)
						});
			} catch (Exception e) {
				MyLog.w(TAG, "onScreenTurnedOn e: "+e);
			}

			try {
				// The four-value labelled form carries a type, a count, a package and a cell
				// label, as the shortcut writes below show; the literal "null" strings fill the
				// last two for non-shortcut entries.
				mUPmanager.write(
						"com.htc.lockscreen",
						"unlock",
						"swipe",
						Const.LABEL_SWIPE,
						new String[] {
								"Swipe_Space",
								String.valueOf(mCount_Swipe_Space),
								"null",
								"null"
						});
			} catch (Exception e) {
				MyLog.w(TAG, "onScreenTurnedOn e: "+e);
			}

			try {
				mUPmanager.write(
						"com.htc.lockscreen",
						"unlock",
						"swipe",
						Const.LABEL_SWIPE,
						new String[] {
								"Swipe_Up",
								String.valueOf(mCount_Swipe_Up),
								"null",
								"null"
						});
			} catch (Exception e) {
				MyLog.w(TAG, "onScreenTurnedOn e: "+e);
			}

			// Report launch counts per shortcut cell and package
			try {
				// One try covers all cells, so an exception in one cell skips the remaining cells;
				// update() refreshes the arrays and returns false for a cell with no launches,
				// which is then skipped.
				int i;
				for (i=0; i<mShortCutRecorder.length; i++) {
					if (mShortCutRecorder[i].update()) {
						String[] package_names = mShortCutRecorder[i].getNames();
						String[] launch_counts = mShortCutRecorder[i].getLaunchCounts();
						for (int j=0; j<package_names.length; j++) {
							mUPmanager.write(
									"com.htc.lockscreen",
									"unlock",
									"swipe",
									Const.LABEL_SWIPE,
									new String[] {
										"Swipe_Shortcuts",
										launch_counts[j],
										package_names[j],
										Const.LABEL_SHORTCUT[i]
									});
						}
					}
				}
			} catch (Exception e) {
				MyLog.w(TAG, "onScreenTurnedOn e: "+e);
			}

			// Report fingerprint unlock counts
			try {
				mUPmanager.write(
						"com.htc.lockscreen",
						"fp_unlock",
						null,
						new String[] {
								"FP_Success",
								"FP_Fail"
						},
						new String[] {
								String.valueOf(mCount_Fingerprint_Success),
								String.valueOf(mCount_Fingerprint_Fail)
						});
			} catch (Exception e) {
				MyLog.w(TAG, "onScreenTurnedOn e: "+e);
			}

			try {
				mUPmanager.write(
						"com.htc.lockscreen",
						"fp_unlock",
						null,
						"FP_Fail_Max",
						mCount_Fingerprint_Fail_Max);
			} catch (Exception e) {
				MyLog.w(TAG, "onScreenTurnedOn e: "+e);
			}

			try {
				mUPmanager.write(
						"com.htc.lockscreen",
						"fp_unlock",
						null,
						new String[] {
								"FP_Wake_Up_Trigger",
								"FP_Psensor_Near"
						},
						new String[] {
								String.valueOf(mCount_Fp_Wakeup_Trigger),
								String.valueOf(mCount_Fp_Psensor_Near)
						});
			} catch (Exception e) {
				MyLog.w(TAG, "onScreenTurnedOn e: "+e);
			}

			// Runs even when writes failed, so the counts of a failed report are discarded and the
			// next day's window starts now.
			resetData();
		}
	}

	@Override
	public void onStartCtrl() {
		int i;

		// Only the swipe-up and shortcut-swipe counts are zeroed here; the recorders are recreated
		// empty.
		mLogStartTime = System.currentTimeMillis();
		mCount_Swipe_Up = 0;
		mCount_Swipe_Shortcuts = 0;
		mUPmanager = HtcUPManager.getInstance(LSState.getInstance().getSystemUIContext());
		for (i=0; i<mShortCutRecorder.length; i++) {
			mShortCutRecorder[i] = new ShortCut_Recorder(i);
		}
	}

	@Override
	public void onStopCtrl() {
		resetData();
	}

	private void resetData() {
		int i;

		mLogStartTime = System.currentTimeMillis();
		mCount_Swipe_Up = 0;
		mCount_Swipe_Shortcuts = 0;
		mCount_Swipe_Space = 0;
		mCount_Fingerprint_Success = 0;
		mCount_Fingerprint_Fail = 0;
		mCount_Fingerprint_Fail_Max = 0;
		mCount_Fp_Wakeup_Trigger = 0;
		mCount_Fp_Psensor_Near = 0;
		for (i=0; i<mShortCutRecorder.length; i++) {
			mShortCutRecorder[i].reset();
		}
	}

	/**
	 * Tallies launches per package name for one shortcut cell; update() snapshots the tallies into
	 * the parallel arrays that getNames and getLaunchCounts return, which stay null until the
	 * first update after reset.
	 */
	private class ShortCut_Recorder {
		private String[] mPackage_Name;
		private String[] mLaunch_count;
		private HashMap<String, Integer> map = new HashMap<String, Integer>();
		private int mShortcutCell = -1;

		public ShortCut_Recorder(int cell) {
			mShortcutCell = cell;
		}

		public void addLaunchCount(String name) {
			int count = 1;
			if (map.containsKey(name)) {
				count = (map.get(name)) + 1;
			}
			map.put(name, count);
		}

		public String[] getLaunchCounts() {
			return mLaunch_count;
		}

		public String[] getNames() {
			return mPackage_Name;
		}

		public void reset() {
			mPackage_Name = null;
			mLaunch_count = null;
			map.clear();
		}

		public boolean update() {
			boolean result = false;
			String key;
			int i = 0;

			// Rebuilt on each call; names[i] and counts[i] come from the same map entry, in
			// HashMap iteration order. Example: launches a, a, b give counts "2" and "1" beside a
			// and b, and update returns true.
			mPackage_Name = new String[map.size()];
			mLaunch_count = new String[map.size()];

			MyLog.d(TAG, "ShortCut_Recorder update cell:"+mShortcutCell+", size:"+map.size()+" >>>");
			for (Iterator<String> it=map.keySet().iterator(); it.hasNext();) {
				key = it.next();
				mPackage_Name[i] = key;
				mLaunch_count[i] = map.get(key).toString();
				MyLog.d(TAG, "   name:"+mPackage_Name[i]+", count:"+mLaunch_count[i]);
				i++;
			}
			if (i != 0) {
				result = true;
			}
			return result;
		}
	}
}
