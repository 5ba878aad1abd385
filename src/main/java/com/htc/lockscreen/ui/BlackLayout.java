/*
 * A FrameLayout painted solid black that consumes every touch it receives, so touches never fall
 * through to views behind it.
 */
package com.htc.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BlackLayout extends FrameLayout {
	public BlackLayout(Context context) {
		this(context, null, 0, 0);
	}

    public BlackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

	public BlackLayout(Context context,AttributeSet attrs,int defStyle) {
		this(context, attrs, defStyle, 0);
	}
	
	/**
	 * Every constructor funnels here, so the black background is set however the view is created.
	 */
	public BlackLayout(Context context,AttributeSet attrs,int defStyle,int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}
	
	private void init() {
		setBackgroundColor(getResources().getColor(android.R.color.black));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super still runs for press and click handling, but true is returned whatever it reports.
		super.onTouchEvent(event);
		return true;
	}
}
