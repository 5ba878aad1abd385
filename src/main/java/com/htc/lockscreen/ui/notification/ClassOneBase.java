/*
 * Builds a notification card for the lockscreen from one inflated layout with a title, a content
 * line, an optional description line and an icon. The constructor inflates the layout, sets each
 * line's visibility and line limits from the two subclass hooks, registers the card through
 * setNotificationView and then calls updateUI. The hooks isMultipleLines and getDescriptionVisible
 * run inside the superclass constructor, so overrides must not rely on subclass fields. Subclasses
 * then fill the card through setTitle, setContent, setDescription and setIcon.
 */
package com.htc.lockscreen.ui.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lockscreen.R;

abstract public class ClassOneBase extends NotificationViewBase {
    private static final String TAG = "ClassOneBase";

    /**
     * Root of the inflated card; it is also the view handed to setNotificationView, so getView
     * returns it.
     */
    protected View mClassOneView = null;

    private TextView mTextView1 = null;
    private TextView mTextView2 = null;
    private TextView mTextView3 = null;
    private ImageView mIcon = null;
    private LinearLayout mTextView23 = null;

    public ClassOneBase(Context context) {
        super(context);
        initView();
    }

    /**
     * Measures a throwaway TextView styled with textAppearance, allowing it at most the card's
     * current width and any height, and returns its wrapped line count; returns 0 when the card
     * has not been laid out yet and its width is still 0.
     */
    private int getLineCount(String text, int textAppearance) {
        int lineCount = 0;
        if (mClassOneView != null) {
            int measuredWidth = mClassOneView.getWidth();
            if (measuredWidth > 0) {
                TextView tv = new TextView(this.mContext);
                tv.setTextAppearance(this.mContext, textAppearance);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(lp);
                tv.setText(text);
                tv.measure(View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                lineCount = tv.getLineCount();
            }
        }
        return lineCount;
    }

    private void initView() {

        if (mContext != null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (inflater != null) {
                mClassOneView = inflater.inflate(R.layout.specific_lockscreen_class1_view, null);
            }

            // These lookups assume inflation succeeded; the later setters check for null, but this
            // block does not.
            mTextView1 = (TextView)mClassOneView.findViewById(R.id.class1_text1);
            mTextView2 = (TextView)mClassOneView.findViewById(R.id.class1_text2);
            mTextView3 = (TextView)mClassOneView.findViewById(R.id.class1_text3);
            mIcon = (ImageView)mClassOneView.findViewById(R.id.class1_icon);

            // The description line is shown only when the subclass opts in; by default
            // getDescriptionVisible returns false and the line is GONE.
            boolean hasDescription = false;
            if (getDescriptionVisible()) {
                mTextView3.setVisibility(View.VISIBLE);
                hasDescription = true;
            } else {
                mTextView3.setVisibility(View.GONE);
                hasDescription = false;
            }

            // Multi-line mode keeps the title on one line and shows content beneath it, using one
            // line when a description follows or up to two lines otherwise. Otherwise the title
            // alone gets three lines and the content is hidden.
            if (isMultipleLines()) {
                mTextView1.setSingleLine();
                mTextView2.setVisibility(View.VISIBLE);
                if (hasDescription) {
                    mTextView2.setSingleLine();
                } else {
                    mTextView2.setSingleLine(false);
                    mTextView2.setMaxLines(2);
                }
            } else {
                mTextView1.setSingleLine(false);
                mTextView1.setLines(3);
                mTextView2.setVisibility(View.GONE);
            }
            // Registers the card before updateUI so any subclass refresh runs against the view
            // that getView will return.
            setNotificationView(mClassOneView);
            updateUI();
        }
    }

    abstract protected boolean isMultipleLines();

    protected boolean getDescriptionVisible() {
        return false;
    }

    /**
     * A null text hides the description line; any other text, including an empty string, shows it.
     */
    protected void setDescription(String text) {
        mTextView3.setText(text);
        if (text == null) {
            mTextView3.setVisibility(View.GONE);
        } else {
            mTextView3.setVisibility(View.VISIBLE);
        }
    }

    protected void setContent(String text) {
        if (mTextView2 != null) {
            mTextView2.setText(text);
        }
    }

    /**
     * Resource ids of 0 or below are ignored, so the icon keeps whatever image it already had.
     */
    protected void setIcon(int resId) {
        if (mIcon != null && resId > 0) {
            mIcon.setImageResource(resId);
        }
    }

    protected void setTitle(String text) {
        if (mTextView1 != null) {
            mTextView1.setText(text);
        }
    }
}
