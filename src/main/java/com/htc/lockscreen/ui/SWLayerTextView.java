/*
 * A TextView that switches itself to a software rendering layer in every constructor, so it is
 * drawn in software however it is created, from code or from a layout.
 */
package com.htc.lockscreen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SWLayerTextView extends TextView {

	public SWLayerTextView(Context context) {
		super(context);
		initRenderLayer();
	}

	public SWLayerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRenderLayer();
	}

	public SWLayerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRenderLayer();
	}

	private void initRenderLayer() {
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
}
