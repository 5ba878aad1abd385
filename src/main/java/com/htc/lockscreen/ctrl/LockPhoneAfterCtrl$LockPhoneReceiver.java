/*
 * Receiver for the delayed-keyguard broadcast that acts only when the broadcast's "seq" extra
 * equals the controller's mDelayedShowingSequence; a broadcast with any other sequence does
 * nothing.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.htc.lockscreen.debug.MyLog;

final class LockPhoneAfterCtrl$LockPhoneReceiver extends BroadcastReceiver
{
  final LockPhoneAfterCtrl ctrl;

  LockPhoneAfterCtrl$LockPhoneReceiver(LockPhoneAfterCtrl ctrl)
  {
    super();
    this.ctrl = ctrl;
  }

  public void onReceive(Context context, Intent intent)
  {
    if ("com.android.internal.policy.impl.PhoneWindowManager.DELAYED_KEYGUARD".equals(intent.getAction()))
    {
      // A missing "seq" extra reads as 0.
      int sequence = intent.getIntExtra("seq", 0);
      MyLog.d("LockPhoneAfterCtrl", "received DELAYED_KEYGUARD_ACTION with seq = " + sequence + ", mDelayedShowingSequence = " + ctrl.mDelayedShowingSequence);
      synchronized (this)
      {
        if (ctrl.mDelayedShowingSequence == sequence)
        {
          // If the lock screen is already showing, a match is handled as a password timeout;
          // otherwise the keyguard is requested with the timeout forced next time, and nothing
          // happens when mLSState is null.
          if (ctrl.mShowing)
          {
            ctrl.handlePasswordTimeout();
            return;
          }
          if (ctrl.mLSState != null)
          {
            ctrl.mForceTimeoutNextTime = true;
            ctrl.mLSState.doKeyguardLocked(null);
            return;
          }
        }
      }
    }
  }
}
