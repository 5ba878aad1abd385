/*
 * A panel that inflates a shortcut layout, choosing the layout by
 * MyProjectSettings.isSupportChinaSenseFeature, and binds up to four ShortcutSphere buttons to
 * shortcut entries stored in SettingDB. initView inflates only once, guarded by mInflated.
 * uninitView cleans up the buttons, removes the children and resets the flag, so
 * forceRecreateShortcutLayout rebuilds everything. updateShortcutInfos resets every button, then
 * places each entry on the button whose list index equals the entry's cell.
 */
package com.htc.lockscreen.ui.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.htc.lockscreen.R;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.setting.SettingDB;
import com.htc.lockscreen.setting.ShortcutInfo;
import com.htc.lockscreen.util.MyProjectSettings;

import java.util.ArrayList;
import java.util.List;

public class ShortcutPanel extends Panel {
	private static final String PREFIX = "ShortcutPanel";

	/**
	 * Holds the buttons in id order, so a button's list index is its shortcut cell; a missing id
	 * is skipped, which shifts the later buttons down by one index.
	 */
	private List<ShortcutSphere> mShortcutButtonList = new ArrayList<ShortcutSphere>();
	private View mShortcutDivide;
	private Context mContext;
	private boolean mInflated = false;
	/**
	 * Read once in the constructor, so a recreate reuses the same layout choice.
	 */
	private boolean mIsChinaSense = false;

	public ShortcutPanel(Context context) {
		this(context, null);
	}

	public ShortcutPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShortcutPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mIsChinaSense = MyProjectSettings.isSupportChinaSenseFeature();
	}

	private void initView() {
		Context context = getContext();
		if (context != null && mShortcutButtonList != null) {
			if (!mInflated) {
				int layout = mIsChinaSense ? R.layout.specific_lockscreen_shortcutpanel_china
						: R.layout.specific_lockscreen_shortcutpanel;
				inflate(mContext, layout, this);

				// Cleared before the lookup so no button is listed twice.
				mShortcutButtonList.clear();
				mShortcutDivide = findViewById(R.id.shortcut_divider);

				int[] mShortcutIds = { R.id.shortcutpanel_shortcut_01,
						R.id.shortcutpanel_shortcut_02,
						R.id.shortcutpanel_shortcut_03,
						R.id.shortcutpanel_shortcut_04 };
				for (int i = 0; i < mShortcutIds.length; i++) {
					ShortcutSphere button = (ShortcutSphere) findViewById(mShortcutIds[i]);
					if (button != null) {
						mShortcutButtonList.add(button);
					} else {
						MyLog.i(PREFIX, "initView button can't find: " + i);
					}
				}
				mInflated = true;
			}
			// Runs on every call, even when already inflated, so the shortcut data is reloaded
			// each time.
			updateShortcutInfos();
		} else {
			MyLog.w(PREFIX, "initView Fail.");
		}
	}

	private void uninitView() {
		if (mShortcutButtonList != null) {
			for (Sphere button : mShortcutButtonList) {
				if (button != null) {
					button.cleanUp();
				}
			}
			mShortcutButtonList.clear();
		}
		// Removes the children without requesting a layout; forceRecreateShortcutLayout requests
		// one after inflating again.
		this.removeAllViewsInLayout();
		mInflated = false;
	}

	@Override
	public void cleanUp() {
		uninitView();
		super.cleanUp();
	}

	// Force recreate shortcut layout which force cleanup and re-init
	public void forceRecreateShortcutLayout() {
		uninitView();
		// Order matters: uninitView resets mInflated, without which initView would skip inflation
		// and only refresh the data.
		initView();
		this.requestLayout();
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The super call runs init first; the shortcut layout is inflated afterwards.
		initView();
	}

	// intercept touches while the panel is not fully opaque
	public boolean onInterceptTouchEvent(MotionEvent event) {
		float alpha = getAlpha();
		return (alpha != 1) ? true : false;
	}

	public void updateDividerVisibility() {
		if (mShortcutDivide != null) {
			mShortcutDivide.setVisibility(View.VISIBLE);
		}
	}

	public void updateShortcutInfos() {
		SettingDB settingDB = SettingDB.getInstance();
		// Loads the stored entries for this context on each call.
		List<ShortcutInfo> infos = settingDB.getShortcutInfos(getContext());
		updateShortcutInfos(infos);
	}

	public void updateShortcutInfos(List<ShortcutInfo> shortcutInfos) {
		if (mShortcutButtonList != null) {
			int size = mShortcutButtonList.size();
			for (int i = 0; i < size; i++) {
				ShortcutSphere button = mShortcutButtonList.get(i);
				if (button != null) {
					// Every button is reset first, so a button whose cell has no entry ends up
					// empty; for example, entries for cells 0 and 2 leave buttons 1 and 3 reset.
					button.resetShortcutInfo();
				}
			}

			for (ShortcutInfo info : shortcutInfos) {
				if (info != null) {
					int cell = info.getcell();
					// Cells outside 0 to size-1, such as 4 with four buttons, are ignored; when
					// two entries share a cell, the later one is applied last.
					if (cell >= 0 && cell < size) {
						ShortcutSphere button = mShortcutButtonList.get(cell);
						if (button != null) {
							button.setShortcutInfo(info, cell);
						}
					}
				}
			}
		} else {
			MyLog.w(PREFIX, "updShortcutInfos: Invaild ShortcutSphere List.");
		}
	}

	public void updateShortcutSphereVisibility() {
		if (mShortcutButtonList != null) {
			for (ShortcutSphere button : mShortcutButtonList) {
				// Each button updates its own visibility.
				if (button != null)
					button.updateVisibility();
			}
		}
	}
}
