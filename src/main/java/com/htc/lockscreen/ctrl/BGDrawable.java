/*
 * Fills the whole canvas with one color in SRC mode, replacing what is there rather than blending
 * with it, and reports the stored format as its opacity.
 */
package com.htc.lockscreen.ctrl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

class BGDrawable extends Drawable {
   private static final int BACKGROUND_COLOR = Color.BLACK;
   final WallpaperCtrl ctrl;
   private int mColor;
   private int mFormat;

   public BGDrawable(WallpaperCtrl ctrl) {
      super();
      this.ctrl = ctrl;
      this.mColor = BACKGROUND_COLOR;
      this.mFormat = PixelFormat.OPAQUE;
   }

   public BGDrawable(WallpaperCtrl ctrl, int color, int format) {
      super();
      this.ctrl = ctrl;
      this.mColor = BACKGROUND_COLOR;
      this.mFormat = PixelFormat.OPAQUE;
      this.mColor = color;
      this.mFormat = format;
   }

   public void draw(Canvas canvas) {
      canvas.drawColor(this.mColor, PorterDuff.Mode.SRC);
   }

   public int getOpacity() {
      return this.mFormat;
   }

   /**
    * Alpha and color filters are ignored, so the drawn color never changes after construction.
    */
   public void setAlpha(int alpha) {
   }

   public void setColorFilter(ColorFilter cf) {
   }
}
