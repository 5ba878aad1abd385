/*
 * Stand-in for the HTC launcher's theme library (com.htc.launcher.lib.theme.LauncherThemeUtil),
 * served by no registry. On HTC phones it loads the launcher theme's icon resources for a context.
 * Here one instance is bound to the context initInstance gets and dropped by destroy. The applied
 * theme's folder is the one Settings.System "htc_theme_path" names (as for the ThemeFileUtil
 * stand-in); a themed icon for a component is its file icons/<package>.png there, and a theme may
 * give icons/iconback.png, the frame that icons without a themed one are decorated with.
 */
package com.htc.launcher.lib.theme;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import java.io.File;
import java.util.HashMap;

public class LauncherThemeUtil {
    private static LauncherThemeUtil sInstance;

    private static final String SETTING_THEME_PATH = "htc_theme_path";
    private static final String ICON_FOLDER = "icons/";
    private static final String ICON_BACK = "iconback.png";
    /** The part of the frame's size that a decorated icon takes. */
    private static final float DECORATED_ICON_SCALE = 0.7f;

    /** A theme's answer for one component: its own icon, or the note that it decorates. */
    public static class ThemeSupportedDrawable {
        /** The theme's icon for the component; null when the theme decorates instead. */
        public Drawable drawable;
        /** The theme has no icon of its own for the component but a frame to put the icon on. */
        public boolean bIsNeedToDecorate;

        ThemeSupportedDrawable(Drawable drawable, boolean needToDecorate) {
            this.drawable = drawable;
            this.bIsNeedToDecorate = needToDecorate;
        }
    }

    private Context mContext;
    /** Loaded theme icons by package, and the frame; cleared by resetResource. */
    private final HashMap<String, Bitmap> mIcons = new HashMap<String, Bitmap>();
    private Bitmap mIconBack;
    private boolean mIconBackLoaded = false;

    private LauncherThemeUtil(Context context) {
        mContext = context;
    }

    /** Binds the shared instance to this context, replacing an earlier one. */
    public static synchronized void initInstance(Context context) {
        sInstance = new LauncherThemeUtil(context);
    }

    /** The shared instance; an unbound one before initInstance or after destroy. */
    public static synchronized LauncherThemeUtil getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherThemeUtil(null);
        }
        return sInstance;
    }

    /** Lets go of the context; the shared instance is unbound afterwards. */
    public void destroy() {
        synchronized (LauncherThemeUtil.class) {
            mContext = null;
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    /** Bound to a context (between initInstance and destroy). */
    public synchronized boolean isValid() {
        return mContext != null;
    }

    /** Forgets the loaded theme images, so the next calls read the applied theme again. */
    public synchronized void resetResource() {
        mIcons.clear();
        mIconBack = null;
        mIconBackLoaded = false;
    }

    /**
     * The applied theme's answer for this component: its icon, or a note that the theme decorates
     * the component's own icon; null when no theme is applied or it has neither.
     */
    public synchronized ThemeSupportedDrawable getThemeDrawable(ComponentName componentName) {
        String folder = getThemeFolder();
        if (folder == null || componentName == null) {
            return null;
        }
        String pkg = componentName.getPackageName();
        Bitmap icon = mIcons.get(pkg);
        if (icon == null) {
            icon = decode(new File(folder + ICON_FOLDER + pkg + ".png"));
            if (icon != null) {
                mIcons.put(pkg, icon);
            }
        }
        if (icon != null) {
            return new ThemeSupportedDrawable(new BitmapDrawable(mContext.getResources(), icon), false);
        }
        if (getIconBack(folder) != null) {
            return new ThemeSupportedDrawable(null, true);
        }
        return null;
    }

    /**
     * The icon put on the theme's frame: a w x h bitmap with the frame filling it and the icon in
     * its middle; without a frame the icon alone fills it. Null for no icon or no size.
     */
    public synchronized Bitmap applyDecoratedIcon(Drawable icon, int w, int h) {
        if (icon == null || w <= 0 || h <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        String folder = getThemeFolder();
        Bitmap back = folder != null ? getIconBack(folder) : null;
        android.graphics.Rect oldBounds = new android.graphics.Rect(icon.getBounds());
        if (back != null) {
            canvas.drawBitmap(Bitmap.createScaledBitmap(back, w, h, true), 0, 0, null);
            int iw = (int) (w * DECORATED_ICON_SCALE);
            int ih = (int) (h * DECORATED_ICON_SCALE);
            int left = (w - iw) / 2;
            int top = (h - ih) / 2;
            icon.setBounds(left, top, left + iw, top + ih);
        } else {
            icon.setBounds(0, 0, w, h);
        }
        icon.draw(canvas);
        icon.setBounds(oldBounds);
        return result;
    }

    private String getThemeFolder() {
        if (mContext == null) {
            return null;
        }
        String path = Settings.System.getString(mContext.getContentResolver(), SETTING_THEME_PATH);
        if (path == null || path.length() == 0) {
            return null;
        }
        return path.endsWith("/") ? path : path + "/";
    }

    private Bitmap getIconBack(String folder) {
        if (!mIconBackLoaded) {
            mIconBack = decode(new File(folder + ICON_FOLDER + ICON_BACK));
            mIconBackLoaded = true;
        }
        return mIconBack;
    }

    private static Bitmap decode(File file) {
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
