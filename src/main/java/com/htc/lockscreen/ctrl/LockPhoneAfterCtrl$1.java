/*
 * Handler that runs on the given Looper and passes its messages back to the owning
 * LockPhoneAfterCtrl.
 */
package com.htc.lockscreen.ctrl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LockPhoneAfterCtrl$1 extends Handler
{
  final LockPhoneAfterCtrl ctrl;

  LockPhoneAfterCtrl$1(LockPhoneAfterCtrl ctrl, Looper looper)
  {
    super(looper);
    this.ctrl = ctrl;
  }

  public void handleMessage(Message message)
  {
    if (message == null)
      return;
    switch (message.what)
    {
    // Codes 101 and 100 take the same path.
    case 101:
    case 100:
      ctrl.handlePasswordTimeout();
      return;
    case 102:
      // Locks this handler rather than ctrl, and does nothing when mLSState is null.
      synchronized (this)
      {
        if (ctrl.mLSState != null)
          ctrl.mLSState.adjustStatusBarLocked();
      }
    }
  }
}
