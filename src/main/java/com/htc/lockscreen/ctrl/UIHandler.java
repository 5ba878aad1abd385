/*
 * Applies wallpaper updates and dispatch requests from WallpaperCtrl on the thread that created
 * it.
 */
package com.htc.lockscreen.ctrl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.htc.lockscreen.wallpaper.WallpaperSetting;

class UIHandler extends Handler {
   final WallpaperCtrl ctrl;

   UIHandler(WallpaperCtrl ctrl) {
      super();
      this.ctrl = ctrl;
   }

   public void handleMessage(Message msg) {
      if(msg != null) {
         switch(msg.what) {
         case 20001:
            ctrl.mWallpaperType = msg.arg1;
            // The type is always stored, but the bitmap only while the screen is started;
            // otherwise mWallpaper keeps its value, which onScreenPause has cleared.
            if(ctrl.isScreenStart()) {
               if(ctrl.mWallpaperType == WallpaperSetting.WALLPAPER_TYPE_HOME) {
                  ctrl.mWallpaper = null;
               } else {
                  ctrl.mWallpaper = (Bitmap)msg.obj;
               }
            }

            ctrl.handleDispatchSetWallpaper(ctrl.mWallpaper);
         default:
            break;
         case 20002:
            ctrl.handleDispatchSetWallpaper(ctrl.mWallpaper);
         }
      }

   }
}
