/*
 * The expanded drag panel for the current Sina wallpaper, with title, description, divider, a
 * read-more button and five action buttons. setSinaWallpaperContent is the entry point: it stores
 * the content, rebuilds the accessibility description, fills the text, and configures each action
 * button with the wallpaper id and the controller's play style. Read-more is shown only when there
 * is a detail URL, and null content shows default strings and dims four actions. The owner asks
 * interceptTouchEvent whether this panel or any of its buttons holds a touch, and calls
 * cancelDragging to clear them all.
 */
package com.htc.lockscreen.ui.footer.sina;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.ctrl.SinaWallpaperCtrl;
import com.htc.lockscreen.wallpaper.sina.SinaWallpaperContent;

public class SinaInfoView extends SinaInfoDragView {
    private static final String TAG = "SinaInfoV";

    private ImageView mDivider;
    private TextView mTitle;
    private TextView mDescription;
    private SinaInfoButton mButton_Previous;
    private SinaInfoButton mButton_Pause;
    private SinaInfoButton mButton_Next;
    private SinaInfoButton mButton_Delete;
    private SinaInfoButton mButton_Settings;

    private SinaWallpaperContent mWpContent;
    private SinMoreButton mButton_More;

    public SinaInfoView(Context context) {
        this(context, null, 0, 0);
    }

    public SinaInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public SinaInfoView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SinaInfoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        init();
    }

    private boolean buttonHasBeenTouched() {
        // ORs the touched flags of every child button; a button missing from the layout counts as
        // untouched.
        return hasTouched(mButton_Previous) || hasTouched(mButton_Pause) || hasTouched(mButton_Next) || hasTouched(mButton_Delete)
                || hasTouched(mButton_Settings) || ((null == mButton_More) ? false : mButton_More.hasTouched());
    }

    private void cancelTouching(SinaInfoButton button) {
        if (null != button) {
            button.cancelTouching();
        }
    }

    /**
     * Joins title, intro and tap hint with commas, skipping empty content parts. For example,
     * title "A" with an empty intro gives "A, " followed by the hint. With null content the
     * default title and description are always included. If a lookup throws, the text appended so
     * far is returned.
     */
    private StringBuffer getDescriptionForAccessibility() {
        StringBuffer result = new StringBuffer(500);
        String strTitle = null;
        String strIntro = null;

        try {
            Resources res = getContext().getResources();
            if (null != mWpContent) {
                strTitle = mWpContent.getTitle();
                strIntro = mWpContent.getIntroContent();

                if (!TextUtils.isEmpty(strTitle)) {
                    result.append(strTitle).append(", ");
                }
                if (!TextUtils.isEmpty(strIntro)) {
                    result.append(strIntro).append(", ");
                }
            } else {
                strTitle = res.getString(R.string.htc_lockscreen_sina_wallpaper_info_default_title);
                strIntro = res.getString(R.string.htc_lockscreen_sina_wallpaper_info_default_description);
                result.append(strTitle).append(", ");
                result.append(strIntro).append(", ");
            }
            result.append(res.getString(R.string.accessibility_tap_activate_program));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Read fresh on each content update, and false if LSState or its controller is missing.
     */
    private boolean getPlayStyle() {
        LSState lsState = LSState.getInstance();
        SinaWallpaperCtrl sinaCtrl = (null != lsState) ? lsState.getSinaWallpaperCtrl() : null;
        return (null != sinaCtrl)  ? sinaCtrl.getPlayStyle() : false;
    }

    private boolean hasTouched(SinaInfoButton button) {
        return (null != button) ? button.hasTouched(): false;
    }

    private void init() {
        setOnClickListener(this);
        setLogTag(TAG);
    }

    /**
     * Runs after inflation. Any view absent from the layout stays null, and each setter below
     * checks for that.
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.sina_wp_info_title_text);
        mDivider = (ImageView) findViewById(R.id.sina_wp_info_view_divider);
        mDescription = (TextView) findViewById(R.id.sina_wp_info_description_text);
        mButton_More = (SinMoreButton) findViewById(R.id.sina_wp_info_button_more);
        mButton_Previous = (SinaInfoButton) findViewById(R.id.sina_wp_info_button_previous);
        mButton_Pause = (SinaInfoButton) findViewById(R.id.sina_wp_info_button_pause);
        mButton_Next = (SinaInfoButton) findViewById(R.id.sina_wp_info_button_next);
        mButton_Delete = (SinaInfoButton) findViewById(R.id.sina_wp_info_button_delete);
        mButton_Settings = (SinaInfoButton) findViewById(R.id.sina_wp_info_button_settings);
        if (null != mDivider) {
            mDivider.setScaleType(ImageView.ScaleType.FIT_XY);
            mDivider.setImageResource(R.drawable.common_b_div);
        }
    }

    private void setDescription(String strDescription) {
        if (null != mDescription) {
            mDescription.setText(strDescription);
        }
    }

    private void setTitle(String strTitle) {
        if (null != mTitle) {
            mTitle.setText(strTitle);
        }
    }

    private void setURL(String url) {
        if (null != mButton_More) {
            mButton_More.setURL(url);
            // A null or empty URL hides read-more with INVISIBLE, so it keeps its space; the URL
            // is still stored on the button.
            mButton_More.setVisibility(TextUtils.isEmpty(url) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Every button gets the same id and play style. Settings is not passed to updateEnable, so its
     * clickable state and alpha stay as they were, while the other four follow enable.
     */
    private void updateButton(String id, boolean enable) {
        final boolean autoPlay = getPlayStyle();
        if (null != mButton_Previous) {
            mButton_Previous.setData(SinaInfoButton.BUTTON_TYPE_PREVIOUS, autoPlay, id);
            updateEnable(mButton_Previous, enable);
        }
        if (null != mButton_Pause) {
            mButton_Pause.setData(SinaInfoButton.BUTTON_TYPE_PAUSE, autoPlay, id);
            updateEnable(mButton_Pause, enable);
        }
        if (null != mButton_Next) {
            mButton_Next.setData(SinaInfoButton.BUTTON_TYPE_NEXT, autoPlay, id);
            updateEnable(mButton_Next, enable);
        }
        if (null != mButton_Delete) {
            mButton_Delete.setData(SinaInfoButton.BUTTON_TYPE_DELETE, autoPlay, id);
            updateEnable(mButton_Delete, enable);
        }
        if (null != mButton_Settings) {
            mButton_Settings.setData(SinaInfoButton.BUTTON_TYPE_SETTINGS, autoPlay, id);
        }
    }

    private void updateEnable(View view, boolean enable) {
        if (null != view) {
            // Disabled buttons are drawn at half opacity and made unclickable; enabled ones are
            // drawn at full opacity.
            final float rate = (float) (enable ? 1.0 : 0.5);
            view.setClickable(enable);
            view.setAlpha(rate);
        }
    }

    private void updateUI() {
        if (null != mWpContent) {
            setTitle(mWpContent.getTitle());
            setDescription(mWpContent.getIntroContent());
            updateButton(mWpContent.getId(), true);
            setURL(mWpContent.getDetailUrl());
        } else {
            String title = "";
            String description = "";
            // mContext comes from the base constructor. If it is null, the title and description
            // are set to empty strings.
            Resources res = (null == mContext) ? null : mContext.getResources();
            if (null != res) {
                title = res.getString(R.string.htc_lockscreen_sina_wallpaper_info_default_title);
                description = res.getString(R.string.htc_lockscreen_sina_wallpaper_info_default_description);
            }
            setTitle(title);
            setDescription(description);
            // An empty id with false disables previous, pause, next and delete, and the null URL
            // hides read-more.
            updateButton("", false);
            setURL(null);
        }
    }

    @Override
    public void cancelDragging() {
        // Clears the base drag flag and every button's touched flag, so interceptTouchEvent
        // returns false until the next press.
        super.cancelDragging();
        cancelTouching(mButton_Previous);
        cancelTouching(mButton_Pause);
        cancelTouching(mButton_Next);
        cancelTouching(mButton_Delete);
        cancelTouching(mButton_Settings);
        if (null != mButton_More) {
            mButton_More.cancelTouching();
        }
    }

    /**
     * @return
     *         Whether the sina info view intercept the touch event.
     */
    public boolean interceptTouchEvent() {
        // True while the panel itself is pressed, or while any button has seen a press without a
        // release or cancel yet.
        return isDragging() || buttonHasBeenTouched();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setSinaWallpaperContent(SinaWallpaperContent content, boolean needToShow) {
        // If this runs before inflation, the child views are still null, so only the content and
        // the content description take effect. onFinishInflate does not fill the text or buttons
        // afterwards. The description is built before updateUI, from the new content.
        mWpContent = content;
        setContentDescription(getDescriptionForAccessibility());
        updateUI();
    }
}
