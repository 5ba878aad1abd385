/*
 * Reacts to wallpaper-changed broadcasts not flagged with extra_sina_wallpaper by switching
 * WallpaperCtrl to its WallpaperSetting source and scheduling a reload 500 ms later.
 */
package com.htc.lockscreen.ctrl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WallpaperChangedReceiver extends BroadcastReceiver {
   final WallpaperCtrl ctrl;

   WallpaperChangedReceiver(WallpaperCtrl ctrl) {
      super();
      this.ctrl = ctrl;
   }

   public void onReceive(Context context, Intent intent) {
      if(!ctrl.isFromSinaWp(intent)) {
         ctrl.mEnableSinaWp = false;
         ctrl.onWallpaperChanged(500L);
      }

   }
}
