/*
 * Runs on the LSState non-UI looper and only handles 4009, passing the bitmap (or null) to
 * handleUpdatingLockScreenDB, so lock-screen writes stay off the background loader thread.
 */
package com.htc.lockscreen.ctrl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class LSBGHandler extends Handler
{
	final SinaWallpaperCtrl ctrl;
	public LSBGHandler(SinaWallpaperCtrl sinaCtrl, Looper looper)
	{
		super(looper);
		this.ctrl = sinaCtrl;
	}

	public void handleMessage(Message msg)
	{
		if (msg == null){
			return;
		}

		switch (msg.what)
		{
		default:
			break;
		case 4009:
			Bitmap bitmap = (Bitmap)msg.obj;
			this.ctrl.handleUpdatingLockScreenDB(bitmap);
			break;
		}
	}
}
