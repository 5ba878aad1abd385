package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.support.widget.HtcTintManager;

/**
 * HtcRadioButton is an extension of the RadioButton class that applies the
 * theme tint on creation.
 */

public class HtcRadioButton extends RadioButton {
	/**
	 * -1 marks the mode as unset. Constructors may replace it before init runs.
	 */
	private int mBackgroundMode = -1;
	// constructors
	/** constructor */
	public HtcRadioButton(Context context) {
		super(context);
		init(null);
	}	
	/** constructor */
	public HtcRadioButton(Context context, int bgMode) {
		super(context);
	    // The explicit mode is stored before init so that init skips reading XML attributes and
	    // keeps this value.
	    this.mBackgroundMode = bgMode;
		init(null);
	}
	/** constructor */
	public HtcRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	/** constructor */
	public HtcRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	private void init(AttributeSet attrs) {
		// Read the background mode from the XML attributes unless it was given explicitly
		if(mBackgroundMode == -1 && attrs != null){
			// This runs only for the XML constructors when no mode has been set yet.
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.HtcAnimationButtonMode);
			mBackgroundMode = a.getInt(R.styleable.HtcAnimationButtonMode_backgroundMode, -1);
			// The TypedArray is recycled only after the value has been read, because reading from
			// a recycled array is not allowed.
			a.recycle();
		}
		// A mode of -1 means no mode was passed or set in XML, and the theme tint is used without
		// the mode flag. Mode 0 passes true to the tint manager, and any other value passes false.
		if(mBackgroundMode == -1)
			HtcTintManager.get(getContext()).tintThemeColor(this);
		else
			HtcTintManager.get(getContext()).tintThemeColor(this, mBackgroundMode == 0 ? true : false);		
	}
	
  // Overriden methods
	/** A checked radio button cannot be unchecked by toggling. */
	@Override
	public void toggle() {
	    // Toggling only ever moves an unchecked button to checked, so a click on a checked button
	    // leaves it checked.
	    if (!this.isChecked()) super.toggle();
	}

  // Placeholder methods
	protected void drawInner(Canvas c) {}
 	protected void drawOuter(Canvas c) {}
	protected void drawPressOn(Canvas c) {}
	protected void drawPressOff(Canvas c) {}
	protected void drawRestOn(Canvas c) {}
	protected void drawRestOff(Canvas c) {}
	protected void drawPressed(Canvas c) {}
	protected void drawFgOn(Canvas c) {}
	protected void drawFgRest(Canvas c) {}

  // Public API for convenience
  /**
   * @exclude
   * 
   */
	public static Bitmap[] compositeBitmap(Context context) {
		return null;
	}
	
  /**
   * @exclude
   * 
   */
	public static Bitmap[] compositeBitmap(Context context, Drawable[] dr, boolean hasAnimation) {
		// Both threading flags default to true, and the call returns whatever the five-argument
		// overload returns.
		return compositeBitmap(context, dr, hasAnimation, true, true);
	}
	
  /**
   * @exclude
   * 
   */
	public static Bitmap[] compositeBitmap(Context context, Drawable[] dr, boolean hasAnimation,
			boolean cacheAsMultiThread, boolean useBackgroundProcessPriority) {
		// This always returns null, so callers get no bitmaps from this class.
		return null;
	}
	
  /**
   * @exclude
   * 
   */
	public void setDrawOnce(boolean isDrawOnce, Drawable[] dr) {		
	}
	
  /**
   * @exclude
   * 
   */
	public void setDrawOnce(boolean isDrawOnce, Drawable[] dr, boolean hasAnimation, boolean recycleResource) {	
	}
	
  /**
   * @exclude
   * 
   */
	public void stopDrawOnce(){				 
	}

  /**
   * Has no effect in this implementation.
   */
	public void setButtonDrawableResources(
			int fgResourceId, int offBgResourceId, int onBgResourceId,
			int pressOnResourceId, int pressOffResourceId) {
	}
	
  /**
   * Has no effect in this implementation.
   */
	public void setButtonDrawables(Drawable fgDrawable, Drawable offBgDrawable,
			Drawable onBgDrawable, Drawable pressOn, Drawable pressOff) {
	}
	
  /**
   * Has no effect in this implementation.
   */
	public void setButtonDrawables(Drawable fgDrawable, Drawable offBgDrawable,
			Drawable onBgDrawable, Drawable pressedOn, Drawable pressedOff,
			boolean isAutoShading) {
	}
	
  /**
   * Has no effect in this implementation.
   */
	public void setButtonDrawables(Context context, AttributeSet attrs, int defStyle) {
	}
	
  /** @exclude */
  protected void drawStatesBitmap(Canvas c) {
	}

  /** @exclude */
	protected Bitmap[] getStatesBitmap() {
		// This always returns null, so no state bitmaps are available to subclasses.
		return null;
	}

  /** @exclude */
	protected int getDefStyleRes() {
		return 0;
	}
  /**
   * @exclude
   * 
   */
	public void setPartialSelection(boolean value) {
	}
	
	
}
