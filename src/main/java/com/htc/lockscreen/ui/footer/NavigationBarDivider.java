/*
 * A divider that offsets itself from the bottom by the window's bottom inset, using its
 * FrameLayout bottom margin. Each setInsets call records the margin. If
 * MyUtil.showHtcNavigationBarWrap returns true for the view's context, the call also applies the
 * margin and makes the divider visible.
 */
package com.htc.lockscreen.ui.footer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.util.MyUtil;

public class NavigationBarDivider extends View {
	private static String PRI_FIX = "NavigationBarDivider";
	private int mMarginButtom = 0;
	private Context mContext;
	private boolean mInflated = false;

	public NavigationBarDivider(Context context) {
		super(context);
		mContext = context;
	}

	public NavigationBarDivider(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public NavigationBarDivider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	private void adjustPosition() {
		// The cast expects FrameLayout params; a view with no params keeps its layout unchanged.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		if (lp != null) {
			lp.bottomMargin = mMarginButtom;
			setLayoutParams(lp);
			return;
		}
	}

	private void updateDividerVisibility() {
		// This path only ever turns the divider visible; a false check leaves its visibility as it
		// was.
		if (MyUtil.showHtcNavigationBarWrap(mContext)) {
			adjustPosition();
			this.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public void setInsets(Rect insets) {
		// Null insets keep the previous margin, log top as 0 and still re-run the visibility
		// check.
		if (insets != null) {
			mMarginButtom = insets.bottom;
		}
		MyLog.i(PRI_FIX, " setInsets bottom:" + mMarginButtom + " top:" + (insets != null ? insets.top : 0));
		updateDividerVisibility();
	}
}
