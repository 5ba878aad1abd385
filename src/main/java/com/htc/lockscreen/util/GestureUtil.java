package com.htc.lockscreen.util;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws a gesture into a bitmap the size of the view it was drawn on, in the same place, so the
 * bitmap laid over that view shows the stroke where the finger went.
 */
public class GestureUtil {

    private GestureUtil() {
    }

    /**
     * @param gesture     the gesture, in the overlay's coordinates
     * @param width       bitmap width (the overlay's width)
     * @param height      bitmap height (the overlay's height)
     * @param color       stroke colour
     * @param strokeWidth stroke width in px; the overlay's own stroke width when 0 or less
     * @param overlay     the overlay the gesture was drawn on, for its stroke width; may be null
     * @return the bitmap, or null when there is no gesture or no size
     */
    public static Bitmap toBitmap(Gesture gesture, int width, int height, int color, int strokeWidth,
            GestureOverlayView overlay) {
        if (gesture == null || width <= 0 || height <= 0) {
            return null;
        }

        float stroke = strokeWidth;
        if (stroke <= 0 && overlay != null) {
            stroke = overlay.getGestureStrokeWidth();
        }
        if (stroke <= 0) {
            stroke = 1f;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Path path = gesture.toPath();
        if (path != null) {
            canvas.drawPath(path, paint);
        }
        return bitmap;
    }
}
