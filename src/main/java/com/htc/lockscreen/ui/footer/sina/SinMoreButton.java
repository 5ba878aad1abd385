/*
 * A button that, once inflated, labels itself as a read-more control and, when clicked, opens the
 * URL last given to setURL through LSState. setURL has to run before a click, because the click
 * builds its intent from the stored URL. Alongside the click, touch tracking runs: a press sets a
 * flag and a release or cancel clears it. The owning info view reads that flag through hasTouched
 * and resets it through cancelTouching.
 */
package com.htc.lockscreen.ui.footer.sina;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;

public class SinMoreButton extends Button implements View.OnClickListener {
    private static final String TAG = "SinaMoreB";

    private boolean mHasTouched = false;

    private Context mContext;
    private String mURL;

    public SinMoreButton(Context context) {
        this(context, null, 0);
    }

    public SinMoreButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SinMoreButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Builds the spoken label from the read-more text, a comma, then the tap-to-activate hint. If
     * a resource lookup throws, the buffer is returned with whatever was appended before the
     * failure, possibly nothing.
     */
    private StringBuffer getDescriptionForAccessibility() {
        StringBuffer result = new StringBuffer(500);
        try {
            Resources res = getContext().getResources();
            result.append(res.getString(R.string.htc_lockscreen_sina_wallpaper_info_button_read_more)).append(
                    ", ");
            result.append(res.getString(R.string.accessibility_tap_activate_program));
        } catch (Exception e) {
        }
        return result;
    }

    private Intent getIntentForMore() {
        // The intent is built from whatever mURL holds at click time, so a later setURL call
        // changes the target of the next click.
        Uri uri = Uri.parse(mURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Runs from onFinishInflate, so the listener, background, text and description applied here
     * replace any set in the layout XML.
     */
    private void initView() {
        setOnClickListener(this);

        setBackgroundResource(R.drawable.lockscreen_icon_btn_seemore_dark);
        setText(R.string.htc_lockscreen_sina_wallpaper_info_button_read_more);
        setContentDescription(getDescriptionForAccessibility());
    }

    public void cancelTouching() {
        mHasTouched = false;
    }

    public boolean hasTouched() {
        return mHasTouched;
    }

    @Override
    public void onClick(View v) {
        LSState lsState = LSState.getInstance();
        Intent intent = getIntentForMore();
        if (null != lsState && null != intent) {
            // The intent goes to LSState with a 0L argument rather than being started directly.
            // The call is skipped when LSState has no instance.
            lsState.dismissWithStartActivity(intent, 0L);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so normal press handling, including the click on release, still
        // happens. The touched flag is updated afterwards, and true is returned so the view keeps
        // receiving the rest of the gesture.
        super.onTouchEvent(event);
        int action = event != null ? event.getAction() : -1;
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            mHasTouched = true;
        } else if (action == android.view.MotionEvent.ACTION_CANCEL || action == android.view.MotionEvent.ACTION_UP) {
            mHasTouched = false;
        }
        return true;
    }

    public void setURL(String url) {
        mURL = url;
    }
}
