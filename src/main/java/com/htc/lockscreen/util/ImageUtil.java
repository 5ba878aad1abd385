package com.htc.lockscreen.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for the lock screen's icons and wallpapers: drawing a drawable into a bitmap,
 * tinting it with one colour, making the gray idle look of a shortcut, and scaling a picture to
 * fill a screen.
 */
public class ImageUtil {
    /** Size used for a drawable that has no size of its own (e.g. a plain colour). */
    private static final int DEFAULT_SIZE = 1;
    /** Opacity of the gray idle shortcut icon. */
    private static final int IDLE_ALPHA = 0x99;

    private ImageUtil() {
    }

    private static int width(Drawable d) {
        int w = d.getIntrinsicWidth();
        if (w <= 0) {
            w = d.getBounds().width();
        }
        return w > 0 ? w : DEFAULT_SIZE;
    }

    private static int height(Drawable d) {
        int h = d.getIntrinsicHeight();
        if (h <= 0) {
            h = d.getBounds().height();
        }
        return h > 0 ? h : DEFAULT_SIZE;
    }

    /** Draws the drawable into a new bitmap of its own size with the paint's filter, if any. */
    private static Bitmap draw(Drawable drawable, android.graphics.ColorFilter filter, int alpha) {
        int w = width(drawable);
        int h = height(drawable);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable d = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate()
                : drawable;
        Rect oldBounds = d == drawable ? new Rect(d.getBounds()) : null;
        d.setBounds(0, 0, w, h);
        if (filter != null) {
            d.setColorFilter(filter);
        }
        if (alpha >= 0) {
            d.setAlpha(alpha);
        }
        d.draw(canvas);
        if (oldBounds != null) {
            // The caller's own drawable gets its bounds and look back.
            d.setBounds(oldBounds);
            if (filter != null) {
                d.setColorFilter(null);
            }
            if (alpha >= 0) {
                d.setAlpha(0xFF);
            }
        }
        return bitmap;
    }

    /**
     * The drawable as a bitmap: a bitmap drawable's own bitmap, any other drawable drawn at its
     * own size. Null for a null drawable.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }
        return draw(drawable, null, -1);
    }

    /**
     * The drawable drawn in one colour: every pixel takes the colour and keeps its own opacity,
     * so a white glyph becomes a glyph of that colour. Null for a null drawable.
     */
    public static Bitmap getBitmap(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        return draw(drawable, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), -1);
    }

    /**
     * Scales the bitmap so it fills width x height, keeping its proportions, and cuts off what
     * overflows on both sides equally (a centre crop). The bitmap comes back as it is when it
     * already has that size, or when the size or the bitmap is missing.
     */
    public static Bitmap getBitmapScale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        int srcW = bitmap.getWidth();
        int srcH = bitmap.getHeight();
        if (srcW == width && srcH == height) {
            return bitmap;
        }

        float scale = Math.max((float) width / srcW, (float) height / srcH);
        // The part of the source that, scaled, covers the target exactly.
        int cropW = Math.min(srcW, Math.round(width / scale));
        int cropH = Math.min(srcH, Math.round(height / scale));
        int left = (srcW - cropW) / 2;
        int top = (srcH - cropH) / 2;

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, new Rect(left, top, left + cropW, top + cropH), new Rect(0, 0, width, height), paint);
        return result;
    }

    private static ColorMatrixColorFilter grayFilter() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * The idle look of a shortcut icon: the icon without colour and partly transparent.
     * Null for a null icon.
     */
    public static Bitmap convertShortcutIdleImage(Drawable icon) {
        if (icon == null) {
            return null;
        }
        return draw(icon, grayFilter(), IDLE_ALPHA);
    }

    /**
     * The idle look of a shortcut's count bubble: the bubble without colour. Null when there is
     * no bubble.
     */
    public static Bitmap convertShortcutBubbleIdleImage(BitmapDrawable bubble) {
        if (bubble == null || bubble.getBitmap() == null) {
            return null;
        }
        return draw(bubble, grayFilter(), -1);
    }
}
