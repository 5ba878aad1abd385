/*
 * A compound icon-and-label button that performs one wallpaper action chosen by its type:
 * previous, pause/play toggle, next, delete or settings. After inflation it fills itself from a
 * layout and caches the SinaWallpaperCtrl from LSState. setData later sets the type, play state
 * and wallpaper id and redraws. Clicks dispatch on the type to the cached controller; with no
 * controller, each action does nothing. It keeps a touched flag for the owning info view and
 * supplies its own accessibility text from the last shown label.
 */
package com.htc.lockscreen.ui.footer.sina;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.SinaWallpaperCtrl;

public class SinaInfoButton extends LinearLayout implements View.OnClickListener {
    /**
     * Type codes passed to setData. The initial mType of -1 matches none of them, so the button
     * shows no action and clicks do nothing until setData assigns a type.
     */
    public static final int BUTTON_TYPE_NEXT = 2;
    public static final int BUTTON_TYPE_PREVIOUS = 0;
    public static final int BUTTON_TYPE_PAUSE = 1;
    public static final int BUTTON_TYPE_DELETE = 3;
    public static final int BUTTON_TYPE_SETTINGS = 4;

    private ImageView mIcon;
    private TextView mText;
    private int mType = -1;
    private SinaWallpaperCtrl mSinaWpCtrl;
    private boolean mAutoPlay;
    private String mWpId;

    private String mTitle;

    private boolean mHasTouched = false;

    private Context mContext;

    public SinaInfoButton(Context context) {
        this(context, null, 0, 0);
    }

    public SinaInfoButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public SinaInfoButton(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SinaInfoButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mContext = context;
    }

    /**
     * Deletes the wallpaper whose id was last passed to setData. A null controller makes this a
     * no-op.
     */
    private void doDelete() {
        if (null != mSinaWpCtrl) {
            mSinaWpCtrl.deleteWallpaper(mWpId);
        }
    }

    private void doNext() {
        if (null != mSinaWpCtrl) {
            mSinaWpCtrl.showNextWallpaper();
        }
    }

    /**
     * The local flag is flipped before the controller is told, so updateUI can swap the artwork at
     * once. For example, with mAutoPlay true the button shows pause; a click makes it false, calls
     * setPlayStyle(false) and shows play.
     */
    private void doPause() {
        if (null != mSinaWpCtrl) {
            mAutoPlay = !mAutoPlay;
            mSinaWpCtrl.setPlayStyle(mAutoPlay);
            updateUI();
        }
    }

    private void doPrevious() {
        if (null != mSinaWpCtrl) {
            mSinaWpCtrl.showPreviousWallpaper();
        }
    }

    private void doSetting() {
        if (null != mSinaWpCtrl) {
            mSinaWpCtrl.startSinaSettings();
        }
    }

    /**
     * Returns null when LSState has no instance. initView stores the result once, so a controller
     * that appears later is not picked up by this button.
     */
    private SinaWallpaperCtrl getSinaWpCtrl() {
        LSState lsState = LSState.getInstance();
        SinaWallpaperCtrl result = null;
        if (null != lsState) {
            result = lsState.getSinaWallpaperCtrl();
        }
        return result;
    }

    private void initView() {
        // The button's children have to be inflated into this layout before the lookups below,
        // which would otherwise find nothing.
        inflate(mContext, R.layout.specific_lockscreen_sina_wp_info_button_china, this);
        mSinaWpCtrl = getSinaWpCtrl();
        mIcon = (ImageView) findViewById(R.id.sina_wp_info_button_icon);
        mText = (TextView) findViewById(R.id.sina_wp_info_button_text);
        setOnClickListener(this);
        // mType is usually still -1 at this point, so this draw leaves the icon unset and the
        // label empty until setData supplies a type.
        updateUI();
    }

    /**
     * A zero id, which comes from an unknown type, is skipped, so the previous icon stays.
     */
    private void setIcon(int resId) {
        if (null != mIcon && resId > 0) {
            mIcon.setImageResource(resId);
        }
    }

    private void setText(int resId) {
        if (null != mText) {
            try {
                // mTitle is kept for the accessibility text. An id of 0 makes getString throw
                // Resources.NotFoundException, which is caught and leaves both the title and the
                // label empty.
                mTitle = mContext.getResources().getString(resId);
            } catch (Exception e) {
                mTitle = "";
            }
            mText.setText(mTitle);
        }
    }

    private void updateUI() {
        int resIdIcon = 0;
        int resIdText = 0;
        switch (mType) {
        case BUTTON_TYPE_PREVIOUS:
            resIdIcon = R.drawable.lockscreen_icon_btn_back_dark;
            resIdText = R.string.htc_lockscreen_sina_wallpaper_info_button_previous;
            break;
        case BUTTON_TYPE_PAUSE:
            if (mAutoPlay) {
                resIdIcon = R.drawable.lockscreen_icon_btn_pause_dark;
                resIdText = R.string.htc_lockscreen_sina_wallpaper_info_button_pause;
            } else {
                resIdIcon = R.drawable.lockscreen_icon_btn_play_dark;
                resIdText = R.string.htc_lockscreen_sina_wallpaper_info_button_play;
            }
            break;
        case BUTTON_TYPE_NEXT:
            resIdIcon = R.drawable.lockscreen_icon_btn_next_dark;
            resIdText = R.string.htc_lockscreen_sina_wallpaper_info_button_next;
            break;
        case BUTTON_TYPE_DELETE:
            resIdIcon = R.drawable.lockscreen_icon_btn_delete_dark;
            resIdText = R.string.htc_lockscreen_sina_wallpaper_info_button_delete;
            break;
        case BUTTON_TYPE_SETTINGS:
            resIdIcon = R.drawable.lockscreen_icon_btn_setting_dark;
            resIdText = R.string.htc_lockscreen_sina_wallpaper_info_button_setting;
            break;
        default:
            break;
        }
        setIcon(resIdIcon);
        setText(resIdText);
    }

    public void cancelTouching() {
        mHasTouched = false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        int eventType = (null == event) ? -1 : event.getEventType();
        // On hover-enter or accessibility focus, adds the label, a comma and the tap hint, for
        // example the next label followed by ", " and the hint. With an empty label only the hint
        // is added. The method returns true for every event without calling super, so only this
        // text is added.
        if (eventType == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER || eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            StringBuffer txt = new StringBuffer(500);
            if (!TextUtils.isEmpty(mTitle)) {
                txt.append(mTitle).append(", ");
            }
            txt.append(getContext().getResources().getString(R.string.accessibility_tap_activate_program));
            event.getText().add(txt);
        }
        return true;
    }

    public boolean hasTouched() {
        return mHasTouched;
    }

    @Override
    public void onClick(View v) {
        switch (mType) {
        case BUTTON_TYPE_PREVIOUS:
            doPrevious();
            break;
        case BUTTON_TYPE_PAUSE:
            doPause();
            break;
        case BUTTON_TYPE_NEXT:
            doNext();
            break;
        case BUTTON_TYPE_DELETE:
            doDelete();
            break;
        case BUTTON_TYPE_SETTINGS:
            doSetting();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so the click on release still reaches onClick. The touched flag is
        // updated afterwards, and true is returned so the rest of the gesture keeps arriving.
        super.onTouchEvent(event);
        int action = event != null ? event.getAction() : -1;
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            mHasTouched = true;
        } else if (action == android.view.MotionEvent.ACTION_CANCEL || action == android.view.MotionEvent.ACTION_UP) {
            mHasTouched = false;
        }
        return true;
    }

    /**
     * Called by the owning info view on each content change. It replaces all three fields and then
     * redraws, which also resets the pause button's local play flag to the value passed in.
     */
    public void setData(int type, boolean autoPlay, String wpId) {
        mType = type;
        mWpId = wpId;
        mAutoPlay = autoPlay;
        updateUI();
    }
}
