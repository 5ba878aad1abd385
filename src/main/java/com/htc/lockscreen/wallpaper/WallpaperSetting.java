/*
 * Reads and writes the lock-screen wallpaper image and its type through a content provider under
 * the com.htc.lockscreen.wallpaper.provider authority, using one shared instance. Each call builds
 * its content URI anew, stripping any user id and adding the current user's, so the data follows
 * the foreground user. The image is stored as a JPEG through a file descriptor and read back as a
 * Bitmap; the type is one integer column that is updated and queried on a second path. Every image
 * write and each successful type update sends a permission-guarded broadcast so that listeners
 * learn of the change.
 */
package com.htc.lockscreen.wallpaper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.wrapper.ActivityManagerReflection;
import com.htc.lockscreen.wrapper.ContentProviderReflection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperSetting 
{
    private static final boolean DEBUG_PERFORMANCE = false;
    private static final String TAG = "WpSetting";    

    public static final String KEY_WALLPAPER_TYPE = "wallpaper_type";

    public static final String AUTHORITY = "com.htc.lockscreen.wallpaper.provider";
    public static final String URI_WALLPAPER = "wallpaper";
    /**
     * The type path reuses the column name, so one string names both the URI segment and the
     * column that is read and written.
     */
    public static final String URI_WALLPAPER_TYPE = KEY_WALLPAPER_TYPE;
    
    public static final String ACTION_WALLPAPER_TYPE_CHANGED = "com.htc.lockscreen.wallpaper.wallpaper_changed";    
    public static final String ACTION_LS_WALLPAPER_CHANGED = "com.htc.launcher.lockscreen.WallpaperChanged";
    public static final String EXTRA_WALLPAPER_TYPE = "extra_wallpaper_type";
    public static final String EXTRA_SINA_WALLPAPER = "extra_sina_wallpaper";

    /**
     * Values stored in the type column. HOME is also the fallback whenever the type cannot be
     * read.
     */
    public static final int WALLPAPER_TYPE_HOME = 0;
    public static final int WALLPAPER_TYPE_CUSTOM = 1;
    
    /**
     * Created eagerly at class load, and the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static WallpaperSetting mInstance = new WallpaperSetting();
    private WallpaperSetting()
    {
        // do nothing
    }

    private int getCurrentUser() {
        return ActivityManagerReflection.getCurrentUser();
    }     
    
    public static WallpaperSetting getInstance()
    {
        return mInstance; 
    }
    
    /**
     * Copies in 32 KB chunks. The loop ends when read returns -1 at end of stream, and also on a
     * 0-byte read. Neither stream is closed here; the callers close them.
     */
    private void setWallpaper(InputStream source, FileOutputStream target) throws IOException {
        byte[] bytes = new byte[32768];
        int len = 0;
        while (0 < (len = source.read(bytes))) {
            target.write(bytes, 0, len);
        }
    }
    
    public Bitmap getLockScreenWallpaper(Context ctx)
    {
        final Uri uri = ContentProviderReflection.maybeAddUserId(
                ContentProviderReflection.getUriWithoutUserId(
                        Uri.parse("content://" + AUTHORITY + "/" + URI_WALLPAPER)), getCurrentUser());
        ContentResolver cr = ctx.getContentResolver();
        FileInputStream fileInputStream = null;
        Bitmap bmp = null;
        try {
            // Opened for reading; any failure or out-of-memory is logged and null is returned.
            ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "r");
            fileInputStream =  new ParcelFileDescriptor.AutoCloseInputStream(pfd);            
            bmp = BitmapFactory.decodeStream(fileInputStream);
        } catch (Exception e) {
            MyLog.w(TAG, "getLSWp failed" + e);
        } catch (OutOfMemoryError e) {
            MyLog.w(TAG, "getLSWp oom:" + e);            
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    MyLog.w(TAG, "getLSWp failed" + e);
                }
                fileInputStream = null;
            }
        }

        return bmp;
    }

    public int getWallpaperType(Context ctx)
    {
        // Low-end devices skip the provider entirely and always report HOME.
        if ( MyProjectSettings.isLowEndDevice() ) {
            return WallpaperSetting.WALLPAPER_TYPE_HOME;
        }

        final Uri uri = ContentProviderReflection.maybeAddUserId(
                ContentProviderReflection.getUriWithoutUserId(
                        Uri.parse("content://" + AUTHORITY + "/" + KEY_WALLPAPER_TYPE)), getCurrentUser());
        // Used only to name the column; the query itself passes a null projection.
        final String projection[] = { KEY_WALLPAPER_TYPE };
        ContentResolver cr = ctx.getContentResolver();
        int wpType = WallpaperSetting.WALLPAPER_TYPE_HOME;
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);
            // An empty cursor or a missing column leaves the HOME default in place, and any
            // exception does the same after it is logged.
            if (c != null && c.moveToFirst()) {
                int cidx = c.getColumnIndex(projection[0]);
                if (cidx >= 0) {
                    wpType = c.getInt(cidx);
                }                      
            }
        } catch(Exception e) {
            MyLog.w(TAG, "getWT E:" + e);            
        } finally {
            try {
                if (c != null) {
                    c.close();
                }                
            } catch (Exception e) {
                MyLog.w(TAG, "getWT E:" + e);  
            }
        }
        
        return wpType;
    }

    // The same as setWallpaperType(), but synchronized.
    public synchronized void saveWallpaperType(Context ctx, int type) {
        // The lock is the shared instance, so concurrent saves run one at a time. Direct calls to
        // setWallpaperType do not take this lock.
        setWallpaperType(ctx, type);
    }
        
    public boolean setLockScreenWallpaper(Context ctx, Bitmap bmp) {
        return setLockScreenWallpaper(ctx, bmp, false);
    }

    /**
     * Returns true only when the JPEG bytes were fully copied. A null context or resolver returns
     * false at once, and a null bmp, a URI that cannot be opened or an I/O error also yields
     * false.
     */
    public boolean setLockScreenWallpaper(Context ctx, Bitmap bmp, boolean isSinaWallpaper) {
        boolean bflag = false;
        if (ctx == null)
            return bflag;
         
        final Uri uri = ContentProviderReflection.maybeAddUserId(
                ContentProviderReflection.getUriWithoutUserId(
                        Uri.parse("content://" + AUTHORITY + "/" + URI_WALLPAPER)), getCurrentUser());
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null) {
            return bflag;
        }
        FileOutputStream fileOutputStream = null;
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        try {
            // Mode "wt" opens the file for writing and truncates it, so a smaller new image leaves
            // none of the old bytes behind.
            ParcelFileDescriptor pfd = cr.openFileDescriptor(uri, "wt");
            fileOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
            baos = new ByteArrayOutputStream();
            // Compresses at quality 100 into memory first, then streams the byte array into the
            // provider's file through setWallpaper.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] buf = baos.toByteArray();           
            bais = new ByteArrayInputStream(buf);
            setWallpaper(bais, fileOutputStream);
            bflag = true;
        } catch (Exception e) {
            MyLog.w(TAG, "setLSWp E: " + e);  
        }  finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    MyLog.w(TAG, "setLSWp E: " + e);  
                }
                fileOutputStream = null;            
            }
                
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e) {
                    MyLog.w(TAG, "setLSWp E: " + e);                                     
                }
                bais = null;                               
            }                
        
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    MyLog.w(TAG, "setLSWp E: " + e);                                     
                }                
                baos = null;  
            }
        }

        // The change broadcast goes out whether or not the write succeeded. It carries the Sina
        // flag, and only holders of the named permission receive it.
        Intent intent = new Intent(WallpaperSetting.ACTION_LS_WALLPAPER_CHANGED);
        if (intent != null)
        {           
            intent.putExtra(EXTRA_SINA_WALLPAPER, isSinaWallpaper);
            ctx.sendBroadcast(intent, "com.htc.permission.APP_DEFAULT");
        }
        return bflag;
    }    

    public void setWallpaperType(Context ctx, int type) {
        setWallpaperType(ctx, type, false);
    }
    
    /**
     * Unlike the image path, a failed update (an exception or a negative count) returns before any
     * broadcast. An update that matched zero rows still broadcasts.
     */
    public void setWallpaperType(Context ctx, int type, boolean isSinaWallpaper) {
        if (ctx == null) {
            return;
        }
        
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null) {
            MyLog.w(TAG, "setWT invalid CR");
            return;
        }
        
        final Uri uri = ContentProviderReflection.maybeAddUserId(
                ContentProviderReflection.getUriWithoutUserId(
                        Uri.parse("content://" + AUTHORITY + "/" + KEY_WALLPAPER_TYPE)), getCurrentUser());        
        int cnt = 0;
        try {
            ContentValues cv = new ContentValues();
            if (cv != null) {
                cv.put(KEY_WALLPAPER_TYPE, type);
            }               
            
            cnt = cr.update(uri, cv, null, null);            
            if (cnt < 0) {
                MyLog.w(TAG, "setWT update fail");          
                return;
            }
        } catch (Exception e) {
            MyLog.w(TAG, "setWT E:" + e);            
            return;
        }

        // Receivers get the new type and the Sina flag as extras.
        Intent intent = new Intent(ACTION_WALLPAPER_TYPE_CHANGED);
        if (intent != null) {
            intent.putExtra(EXTRA_WALLPAPER_TYPE, type);
            intent.putExtra(EXTRA_SINA_WALLPAPER, isSinaWallpaper);
            ctx.sendBroadcast(intent, "com.htc.permission.APP_DEFAULT");
        }
    }

}
