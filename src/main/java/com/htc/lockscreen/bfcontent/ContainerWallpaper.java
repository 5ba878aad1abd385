/*
 * Downloads an image by URL through the shared CacheManager, blocks the caller until a download
 * callback arrives or 60 seconds pass, then decodes the cached file into a bitmap downsampled
 * toward a 240 x 183.33 dp target. fetchRemoteBitmap starts the download with this object as the
 * callback and waits on m_Lock. onDownloadSuccess and onDownloadError take the same lock, record
 * the outcome in m_DownloadedFileUri and m_nDownloadId, and notify the waiter. Decoding reads the
 * whole stream into memory, reads the bounds first, picks a power-free integer sample size and
 * then decodes the pixels.
 */
package com.htc.lockscreen.bfcontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;

import com.htc.lib2.opensense.cache.CacheManager;
import com.htc.lib2.opensense.cache.DownloadCallback;
import com.htc.lockscreen.debug.MyLog;

import java.io.IOException;
import java.io.InputStream;

public class ContainerWallpaper implements DownloadCallback {

    private static final String TAG = "ContainerWallpaper";

    private static final float DEFAULT_IMAGE_WIDTH_DP = 240.0f;
    private static final float DEFAULT_IMAGE_HEIGHT_DP = 183.33f;

    private static CacheManager s_CacheManager;
    private static final long WAIT_LOCK_MAX_TIME_MILLIS = 60000;
    private Object m_Lock = new Object();
    private Uri m_DownloadedFileUri;
    private int m_nDownloadId = -1;
    private Point m_OriginalDimens;

    /**
     * Returns 1 unless the image exceeds the request in either dimension. Otherwise it rounds each
     * side's ratio and takes the smaller one: 1000x800 against 480x366 gives round(2.08)=2 and
     * round(2.19)=2, so 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Created once, on first use, with the context of that first caller; later callers reuse the
     * same static instance.
     */
    private static CacheManager getCacheManager(Context context) {

        if (s_CacheManager == null) {
            s_CacheManager = CacheManager.init(context);
        }

        return s_CacheManager;
    }

    /**
     * Buffers the entire stream before decoding, so memory grows with the file size. It returns
     * null if any exception is thrown. The caller owns the stream and closes it.
     */
    public Bitmap decodeSampledBitmapFromResourceMemOpt(InputStream inputStream, int reqWidth, int reqHeight) {
        byte[] byteArr = new byte[0];
        byte[] buffer = new byte[1024];
        Bitmap dst = null;
        int len;
        int count = 0;
        try {

            while ((len = inputStream.read(buffer)) > -1) {
                if (len != 0) {
                    // Grows to twice the needed size: an empty array plus 1024 bytes becomes 2048,
                    // which holds a second 1024; a third read needs 3072 and gets 6144.
                    if ((count + len) > byteArr.length) {
                        byte[] newbuf = new byte[(count + len) * 2];
                        System.arraycopy(byteArr, 0, newbuf, 0, count);
                        byteArr = newbuf;
                    }
                    System.arraycopy(buffer, 0, byteArr, count, len);
                    count += len;
                }
            }
            // Decode bitmap with inSampleSize set
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
            // calculateInSampleSize needs.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(byteArr, 0, count, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            int myPid[] = { android.os.Process.myPid() };

            // The second decode uses the same bytes and count, now with the sample size set; it
            // yields null if the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(byteArr, 0, count, options);
        } catch (Exception e) {
            MyLog.w(TAG, "decodeSampledBitmapFromResourceMemOpt e: " + e);
        }

        return dst;

    }

    public Bitmap fetchRemoteBitmap(Context context, String url) {
        InputStream inputStream = null;
        Bitmap bitmap = null;

        CacheManager cacheManager = getCacheManager(context);

        // The URI is cleared and the download started while the lock is held, so a callback, which
        // needs the same lock, cannot notify before wait releases it.
        synchronized (m_Lock) {
            m_DownloadedFileUri = null;
            m_nDownloadId = cacheManager.downloadPhotoByUrl(url, this, null);
            MyLog.d(TAG, "CacheManager downloadTaskId=" + m_nDownloadId);

            try {
                // Waits at most 60 seconds; after a timeout, an interruption or a download error,
                // m_DownloadedFileUri stays null.
                m_Lock.wait(WAIT_LOCK_MAX_TIME_MILLIS);
            } catch (InterruptedException ex) {

                MyLog.d(TAG, "Download thread interrupted or cancelled");
            } catch (Exception e) {

                MyLog.w(TAG, "Download thread interrupted e.toString() = " + e.toString());
            }
        }

        // m_DownloadedFileUri is cleared before each download, so it is null here unless this
        // call's download succeeded.
        if (m_DownloadedFileUri == null) {
            MyLog.d(TAG, "Downloaded file URI is null (may have been cancelled)");
        } else {

            // Convert dp to pixel
            float scale = context.getResources().getDisplayMetrics().density;
            // Rounded dp-to-pixel conversion: at density 2.0, 240*2+0.5 gives 480 and 183.33*2+0.5
            // gives 367.
            int nImageWidth = (int) (DEFAULT_IMAGE_WIDTH_DP * scale + 0.5f);
            int nImageHeight = (int) (DEFAULT_IMAGE_HEIGHT_DP * scale + 0.5f);

            try {
                inputStream = cacheManager.getInputStream(m_DownloadedFileUri);
                if (inputStream != null) {
                    bitmap = decodeSampledBitmapFromResourceMemOpt(inputStream, nImageWidth, nImageHeight);
                    // The stream is set to null after closing so the finally block does not close
                    // it a second time.
                    inputStream.close();
                    inputStream = null;
                }
            } catch (IOException ex) {

                MyLog.w(TAG, "Could not open input stream");
            } catch (OutOfMemoryError ex) {

                MyLog.w(TAG, "Out of memory");
            } finally {

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                    }
                }
            }

            if (bitmap != null) {
                MyLog.d(TAG, "Loaded bitmap [" + bitmap.getWidth() + "," + bitmap.getHeight() + "]");
            }
        }

        return bitmap;
    }

    @Override
    public void onDownloadError(Exception ex, Bundle extras) {

        synchronized (m_Lock) {
            MyLog.w(TAG, "CacheManager download error: downloadTaskId=" + m_nDownloadId);
            MyLog.w(TAG, ex.toString());

            // Clear this so that we know that the download task has indeed
            // finished
            m_nDownloadId = -1;

            m_Lock.notify();
        }
    }

    @Override
    public void onDownloadSuccess(Uri uri, Bundle extras) {

        // Save the downloaded URI
        synchronized (m_Lock) {
            MyLog.d(TAG, "CacheManager download success: downloadTaskId=" + m_nDownloadId);

            // This value is what fetchRemoteBitmap reads after waking.
            m_DownloadedFileUri = uri;

            // Clear this so that we know that the download task has indeed
            // finished
            m_nDownloadId = -1;

            m_Lock.notify();
        }
    }

}
