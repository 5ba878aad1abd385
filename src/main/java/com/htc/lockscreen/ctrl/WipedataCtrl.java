/*
 * Counts failed unlock attempts in LSState's DBCtrl and works out the device-wipe warning from
 * them. reportFailedUnlockAttempt increments the stored count, then updateWipeData recomputes
 * mIsWipe and mWipeMessage, which isWipe and getWipeMessage return. init must run first to set the
 * plugin context, the KeyguardUpdateMonitor and LockUtils that updateWipeData needs.
 */
package com.htc.lockscreen.ctrl;

import android.content.Context;

import com.htc.lockscreen.R;
import com.htc.lockscreen.keyguard.KeyguardUpdateMonitor;
import com.htc.lockscreen.util.LockUtils;

public class WipedataCtrl extends BaseCtrl
{
	private static final String LOG_PREFIX = "WipedataCtrl";

	private boolean mIsWipe;
	/**
	 * Stays empty until updateWipeData runs with all three of its dependencies present.
	 */
	private String mWipeMessage = "";
	private Context mSysContext;
	private Context mPluginContext;
	private LockUtils mLockPatternUtils;

	private KeyguardUpdateMonitor mKeyguardUpdateMonitor;

	@Override
	public void cleanCurrentFailedPasswordAttempts()
	{
		// mDBCtrl is read on every call; nothing happens when it is null.
		DBCtrl dbCtrl = (LSState.getInstance()).mDBCtrl;
		if (dbCtrl != null)
		{
			dbCtrl.setCurrentFailCount(0);
		}
	}

	public int getCurrentFailedPasswordAttempts()
	{
		int count = 0;
		DBCtrl dbCtrl = (LSState.getInstance()).mDBCtrl;
		if (dbCtrl != null)
		{
			count = dbCtrl.getCurrentFailCount();
		}
		return count;
	}

	public String getWipeMessage()
	{
		return this.mWipeMessage;
	}

	@Override
	public void init(Context sysCtx, Context pluginCtx, LockUtils lockUtils)
	{
		super.init(sysCtx, pluginCtx, lockUtils);
		mSysContext = sysCtx;
		mPluginContext = pluginCtx;
		mLockPatternUtils = lockUtils;

		if (null != mSysContext)
		{
			mKeyguardUpdateMonitor = KeyguardUpdateMonitor.getInstance(sysCtx);
		}
	}

	public boolean isWipe()
	{
		return mIsWipe;
	}

	@Override
	public void onScreenRestart()
	{
		super.onScreenRestart();
	}

	@Override
	public void onStartCtrl()
	{

	}

	@Override
	public void onStopCtrl()
	{

	}

	@Override
	public void reportFailedUnlockAttempt()
	{
		super.reportFailedUnlockAttempt();

		int count = getCurrentFailedPasswordAttempts();

		DBCtrl dbCtrl = (LSState.getInstance()).mDBCtrl;
		if (dbCtrl != null)
		{
			// The incremented count is saved only when DBCtrl exists, but updateWipeData runs
			// either way.
			count++;
			dbCtrl.setCurrentFailCount(count);
		}
		updateWipeData();
	}

	public boolean showWipeMessage()
	{
		// True for a positive limit when attempts have been made or the limit is 5 or less. A
		// limit of 10 with 0 attempts gives false, and 3 with 0 gives true. Without LockUtils the
		// limit is taken as 5.
		final int maxPWAttempt;
		if (mLockPatternUtils != null)
		{
			maxPWAttempt = mLockPatternUtils.getMaximumFailedPasswordsForWipe();
		}
		else
		{
			maxPWAttempt = 5;
		}
		int currentPWAttempt = getCurrentFailedPasswordAttempts();

		if (maxPWAttempt > 0 && ((currentPWAttempt > 0) || maxPWAttempt <= 5))
		{
			return true;
		}
		return false;
	}

	public void updateWipeData()
	{
		boolean isWipe = false;
		String wipeMessage = "";

		// If a dependency is missing, the previous mIsWipe and mWipeMessage are kept.
		if (mPluginContext != null && mKeyguardUpdateMonitor != null && mLockPatternUtils != null)
		{
			int maxPWAttempt = 5;
			if (mLockPatternUtils != null)
			{
				maxPWAttempt = mLockPatternUtils.getMaximumFailedPasswordsForWipe();
			}
			if (maxPWAttempt > 0)
			{
				int userId = KeyguardUpdateMonitor.getCurrentUser();
				int currentFailedAttempts = mKeyguardUpdateMonitor.getFailedUnlockAttempts(userId);
				int currentPWAttempt = getCurrentFailedPasswordAttempts();
				// The remaining count restarts every cycle of maxPWAttempt. With a maximum of 5, a
				// count of 7 leaves 3, and a count of 10 leaves 5; the second case, together with
				// a monitor failure count above 0, marks a wipe.
				int remainPWAttempt = maxPWAttempt - (currentPWAttempt % maxPWAttempt);

				if (remainPWAttempt == maxPWAttempt && currentPWAttempt > 0 && currentFailedAttempts > 0)
				{
					isWipe = true;
					wipeMessage = mPluginContext.getString(R.string.htc_lockscreen_exchange_wipe_device_data);
				}
				else
				{
					isWipe = false;
					// Picks the plural or the singular string from the remaining count.
					if (remainPWAttempt > 1)
					{
						wipeMessage = mPluginContext.getString(R.string.htc_lockscreen_exchange_remain_multiple,
																remainPWAttempt);
					}
					else
					{
						wipeMessage = mPluginContext.getString(R.string.htc_lockscreen_exchange_remain_single,
																remainPWAttempt);
					}
				}
			}
			else
			{
				isWipe = false;
				wipeMessage = "";
			}

			mIsWipe = isWipe;
			mWipeMessage = wipeMessage;
		}
	}
}
