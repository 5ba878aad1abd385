/*
 * Runs handleWallpaperChanged on the looper it is given whenever message 10001, WallpaperCtrl's
 * changed code, arrives; other codes are ignored.
 */
package com.htc.lockscreen.ctrl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class BGHandler extends Handler {
   final WallpaperCtrl ctrl;

   public BGHandler(WallpaperCtrl ctrl, Looper looper) {
      super(looper);
      this.ctrl = ctrl;
   }

   public void handleMessage(Message msg) {
      if(msg != null) {
         switch(msg.what) {
         case 10001:
            ctrl.handleWallpaperChanged();
         default:
         }
      }
   }
}
