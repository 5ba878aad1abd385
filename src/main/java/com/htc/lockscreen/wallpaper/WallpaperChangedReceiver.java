/*
 * Marks the lock-screen wallpaper type as custom whenever it receives an intent that does not
 * carry EXTRA_SINA_WALLPAPER set to true, saving through the synchronized WallpaperSetting
 * singleton.
 */
package com.htc.lockscreen.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class WallpaperChangedReceiver extends BroadcastReceiver
{
    private boolean isSinaWallpaper(Intent intent) {
        return (intent != null)? intent.getBooleanExtra(WallpaperSetting.EXTRA_SINA_WALLPAPER, false) : false;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!isSinaWallpaper(intent))
            WallpaperSetting.getInstance().saveWallpaperType(context, WallpaperSetting.WALLPAPER_TYPE_CUSTOM);
    }
}
