/*
 * Decodes an image from a content Uri into a Bitmap scaled down toward a fixed target of 240 by
 * 183.33 dp, converted to pixels at construction. loadBitmap reads the image bounds first, chooses
 * a sample size from them, and then decodes. It returns null when the stream cannot be opened or
 * read. getInstance keeps the first Context it receives.
 */
package com.htc.lockscreen.wallpaper.sina;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperLoader {
	private static final float DEFAULT_IMAGE_HEIGHT_DP = 183.33f;
	private static final float DEFAULT_IMAGE_WIDTH_DP = 240.0f;
	private static WallpaperLoader mInstance = null;
	private static final String TAG = "ImgLoader";
	private int mDefaultHeight = -1;
	private int mDefaultWidth = -1;
	private Context mSysContext = null;

	public WallpaperLoader(Context context) {
		mSysContext = context;
		float density = mSysContext.getResources().getDisplayMetrics().density;
		// Rounds dp to pixels; at density 3.0 this gives 720 by 550 (549.99 plus 0.5, truncated).
		mDefaultWidth = (int) (DEFAULT_IMAGE_WIDTH_DP * density + 0.5f);
		mDefaultHeight = (int) (DEFAULT_IMAGE_HEIGHT_DP * density + 0.5f);
	}

	/**
	 * Uses the smaller rounded ratio, so the result stays near or above the target. A 1920x1080
	 * image against 720x550 gives a width ratio of 3 and a height ratio of 2, so it picks 2 and
	 * decodes at about 960x540. A ratio that rounds to 0 is treated as 1 by BitmapFactory.
	 */
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		if ((height > reqHeight) || (width > reqWidth)) {
			int heightRatio = Math.round((float) height / reqHeight);
			int widthRatio = Math.round((float) width / reqWidth);
			inSampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	public static WallpaperLoader getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WallpaperLoader(context);
		}
		return mInstance;
	}

	public Bitmap loadBitmap(Uri uri) {
		InputStream input = null;
		Bitmap bitmap = null;
		try {
			input = mSysContext.getContentResolver().openInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds are read first, so the sample size fits the image; the bounds pass uses up
			// the stream, so it is opened again for the real decode.
			BitmapFactory.decodeStream(input, null, options);
			input.close();
			input = mSysContext.getContentResolver().openInputStream(uri);
			options.inSampleSize = calculateInSampleSize(options, mDefaultWidth, mDefaultHeight);
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeStream(input, null, options);
		} catch (FileNotFoundException e) {
			bitmap = null;
		} catch (IOException e) {
			bitmap = null;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
		return bitmap;
	}
}
