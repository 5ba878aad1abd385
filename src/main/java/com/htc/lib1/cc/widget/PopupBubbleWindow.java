package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.htc.lib1.cc.R;
import com.htc.lib1.cc.util.CheckUtil;

import java.lang.ref.WeakReference;

public class PopupBubbleWindow {
    protected Drawable mBackground;
    protected int mMultiplyColor;
    private View mTriangleView;

    public final static int INPUT_METHOD_FROM_FOCUSABLE = 0;
    public final static int INPUT_METHOD_NEEDED = 1;
    public final static int INPUT_METHOD_NOT_NEEDED = 2;

    private Context mContext;
    private WindowManager mWindowManager;
    protected int mExpandDirection;
    private boolean mExpandDirectionUndefined = false;
    WeakReference<View> mAnchor;
    private View mContentView;
    private int mInputMethodMode = INPUT_METHOD_FROM_FOCUSABLE;
    private int mSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;
    private boolean mTouchable = true;
    private boolean mOutsideTouchable = false;
    private boolean mClippingEnabled = true;
    private int mSplitTouchEnabled = -1;
    private boolean mAllowScrollingAnchorParent = true;
    private PopupWindow.OnDismissListener mOnDismissListener;
    public PopupWindow.OnDismissListener mOnUserDismissListener;
    private boolean mIsShowing;
    private boolean mIsDropdown;
    View mPopupView;
    private int mGap = 0;
    int mAnchorXoff;
    int mAnchorYoff;
    int[] mDrawingLocation = new int[2];
    private int[] mScreenLocation = new int[2];
    private Rect mTempRect = new Rect();
    private int mWidthMode;
    private int mHeightMode;
    private int mWindowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
    private boolean mIgnoreCheekPress = false;
    private int mAnimationStyle = -1;

    private boolean mLayoutInScreen;
    private boolean mClipToScreen;

    Rect mPopupPadding = new Rect();
    private int mScreenWidth;
    private int mScreenHeight;
    private int mPopupWidth;
    private int mPopupHeight;
    private int mMaxWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mMinWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mMaxContentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mMinContentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mMinFooterContentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mCustomizedContentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mUsePortraitLimitOnly = true;

    private boolean mFocusable;
    private int mWidth;
    private int mHeight;
    private int mLastWidth;
    private int mLastHeight;

    private int mCustomizeTriangleMargin;

    protected WeakReference<View> mParent;
    public static int mIncreasedTouchSize = 0;
    protected static int mMarginM1;
    protected static int mMarginM2;
    protected static int mMarginM3;
    protected static int mMarginM4;
    protected static int mMarginM5;

    private int mHtcFooterBarLandWidth;

    protected int mPopupShadowLeft;
    protected int mPopupShadowTop;
    protected int mPopupShadowRight;
    protected int mPopupShadowBottom;

    private boolean mAboveTriangle = false;
    private boolean mAboveAnchor;

    protected int mXoff;
    protected int mYoff;

    private View.OnTouchListener mTouchInterceptor;

    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View anchor = mAnchor != null ? mAnchor.get() : null;
            if (anchor != null && mPopupView != null) {
                updatePositionByAnchor(anchor);
            }
        }
    };

    /**
     * Built in the field initializer, so it depends on isForQuickTips() returning a constant that
     * does not read any subclass field. In the plain bubble the listener stays null;
     * registerForGlobalChanged is only called on quick-tips paths.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = !isForQuickTips() ? null : new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View anchor = mParent != null ? mParent.get() : null;
            if (anchor != null) {
                //update current popup window, because dialog size might be change.
                updatePositionByAnchor(anchor);
            }

        }
    };

    private final int minWindowHeight=100;

    private boolean isViewRemove=true;

    WindowManager.LayoutParams dropdownLayout=null;
    WindowManager.LayoutParams triangleLayout=null;

    public interface OnUserDismissListener extends PopupWindow.OnDismissListener {}

    public interface OnDismissListener extends PopupWindow.OnDismissListener {}

    public static final int EXPAND_DEFAULT = 0;
    public static final int EXPAND_UP = 1;
    public static final int EXPAND_DOWN = 2;
    public static final int EXPAND_LEFT = 3;
    public static final int EXPAND_RIGHT = 4;
    /** No need to display arrow */
    public static final int EXPAND_NO_ANCHOR = 5;

    private final static String TAG = "PopupBubbleWindow";

    protected boolean isForQuickTips() {return false;}

    public PopupBubbleWindow() {
        this(null, 0, 0);
    }

    public PopupBubbleWindow(int width, int height) {
        this(null, width, height);
    }

    public PopupBubbleWindow(Context context) {
        this(context, null);
    }

    public PopupBubbleWindow(Context context, AttributeSet attrs) {
        this(context,attrs,R.attr.popupBubbleWindowStyle);
    }

    public PopupBubbleWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public PopupBubbleWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        // Requires a non-null context.
        Resources r = mContext.getResources();
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        //Add for Quick Tips
        if(isForQuickTips()) {
            TypedArray themeAttributes = context.obtainStyledAttributes(new int[]{R.attr.multiply_color});
            mMultiplyColor = themeAttributes.getColor(0, mContext.getResources().getColor(R.color.multiply_color));
            themeAttributes.recycle();

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupBubbleWindow, defStyleAttr, defStyleRes);
            mAnimationStyle = a.getResourceId(R.styleable.PopupBubbleWindow_popupBubbleAnimationStyle, -1);
            // The library's own default style is mapped to -1, so it is treated as "not
            // customised" and the direction-based animation is used instead.
            mAnimationStyle = (mAnimationStyle == R.style.HtcAnimation_PopupBubbleWindow) ?
                    -1 : mAnimationStyle;
            int background = a.getResourceId(R.styleable.PopupBubbleWindow_android_background, R.drawable.tips_panel_shadow);
            mTriangleId = a.getResourceId(R.styleable.PopupBubbleWindow_popupBubbleTriangle, R.drawable.common_popupmenu_arrow);
            mTipsArrawShadowId = a.getResourceId(R.styleable.PopupBubbleWindow_android_panelBackground, R.drawable.tips_arrow_shadow);
            a.recycle();
            mBackground = r.getDrawable(background);
            initTriangle(r);
            initMarginAndPopupShadow(r);
            // Static and shared by every instance, so constructing another quick-tips popup
            // overwrites it for all of them.
            mIncreasedTouchSize = 3 * mMarginM2;
            mTriangledOffset = 0;
            mBubbleHeadOffset = mMarginM2;
            mBubbleBodyOffset = mMarginM4 * 3;
            mBubbleLandHeadOffset = mMarginM2;
            mBubbleLandBodyOffset = mMarginM4 * 3;
            mTriangleEdgeLimit = (int) r.getDimension(R.dimen.triangle_edge_limit);
        } else { //Original.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupBubbleWindow, defStyleAttr, defStyleRes);
            mBackground = a.getDrawable(R.styleable.PopupBubbleWindow_popupBubbleBackground);
            mTriangle = a.getDrawable(R.styleable.PopupBubbleWindow_popupBubbleTriangle);
            mBelowTriangledDrawable = a.getDrawable(R.styleable.PopupBubbleWindow_android_drawable);
            if (mBelowTriangledDrawable != null) {
                // 5000 is the midpoint of the 0..10000 drawable level range; the level is applied
                // once here and is not changed afterwards.
                mBelowTriangledDrawable.setLevel(5000);
            }

            mExpandRightTriangledDrawable = a.getDrawable(R.styleable.PopupBubbleWindow_popupBubbleLeftTriangle);
            mExpandLeftTriangledDrawable = a.getDrawable(R.styleable.PopupBubbleWindow_android_drawableLeft);
            if (mExpandLeftTriangledDrawable != null) {
                mExpandLeftTriangledDrawable.setLevel(5000);
            }

            mAnimationStyle = a.getResourceId(R.styleable.PopupBubbleWindow_popupBubbleAnimationStyle, -1);
            // Same mapping as in the quick-tips branch: the library default means direction-based
            // animation.
            mAnimationStyle = (mAnimationStyle == R.style.HtcAnimation_PopupBubbleWindow) ?
                    -1 : mAnimationStyle;
            a.recycle();

            mBubbleVerticalOffset = (int)r.getDimension(R.dimen.bubble_vertical_offset);
            mBubbleHorizontalOffset = (int)r.getDimension(R.dimen.bubble_herizontal_offset);
            mBubbleLandVerticalOffset = (int)r.getDimension(R.dimen.bubble_land_vertical_offset);
            mBubbleLandHorizontalOffset = (int)r.getDimension(R.dimen.bubble_land_herizontal_offset);
            initMarginAndPopupShadow(r);
            mBubblePortraitBottomOffset = mMarginM2;
            mTriangleEdgeLimit = (int) r.getDimension(R.dimen.triangle_edge_limit);
       }

        initLimit();
    }

    /**
     * <p>Create a new popup window which can display the <tt>contentView</tt>.</p>
     *
     * <p>The popup does not provide any background. This should be handled
     * by the content view.</p>
     *
     * @param contentView the popup's content
     */
    public PopupBubbleWindow(View contentView) {
        this(contentView, 0, 0);
    }

    /**
     * <p>Create a new non focusable popup window which can display the
     * <tt>contentView</tt>. The dimension of the window must be passed to
     * this constructor.</p>
     *
     * <p>The popup does not provide any background. This should be handled
     * by the content view.</p>
     *
     * @param contentView the popup's content
     * @param width the popup's width
     * @param height the popup's height
     */
    public PopupBubbleWindow(View contentView, int width, int height) {
        this(contentView, width, height, false);
    }

    /**
     * <p>Create a new popup window which can display the <tt>contentView</tt>.
     * The dimension of the window must be passed to this constructor.</p>
     *
     * <p>The popup does not provide any background. This should be handled
     * by the content view.</p>
     *
     * @param contentView the popup's content
     * @param width the popup's width
     * @param height the popup's height
     * @param focusable true if the popup can be focused, false otherwise
     */
    public PopupBubbleWindow(View contentView, int width, int height, boolean focusable) {
        if (contentView != null) {
            mContext = contentView.getContext();
            if(mContext !=null){
                mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            }
        }

        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(focusable);
        // With no content view there is no context yet: the margins keep their values, and the
        // limits are worked out once setContentView gives one (getMaxContentWidth).
        initMarginAndPopupShadow(mContext != null ? mContext.getResources() : null);

        //Add for Quick Tips

        if(isForQuickTips()){
            mIncreasedTouchSize = 3 * mMarginM2;
        }

        if (mContext != null) {
            initLimit();
        }
    }

    /** Picks the window animation from the expand direction and the triangle position. */
    private int computeAnimationResource(WindowManager.LayoutParams p, WindowManager.LayoutParams tp) {
        float containerPositionX;
        float containerPositionY;
        float horizontalSplitLeft;
        float horizontalSplitRight ;
        float verticalSplitTop;
        float verticalSplitBottom;
        containerPositionX = tp.x + tp.width / 2.0F;
        containerPositionY = tp.y + tp.height / 2.0F;
        horizontalSplitLeft = p.x + p.width / 3.0F;
        horizontalSplitRight = p.x + p.width / 3.0F * 2.0F;
        verticalSplitTop = p.y + p.height / 3.0F;
        verticalSplitBottom = p.y + p.height / 3.0F * 2.0F;
        boolean onRight = containerPositionX > horizontalSplitRight;
        boolean onLeft = containerPositionX < horizontalSplitLeft;
        boolean onTop = containerPositionY < verticalSplitTop;
        boolean onBottom = containerPositionY > verticalSplitBottom;
        int mAnimationResource=0;
        TypedArray array = null;
        array = mContext.obtainStyledAttributes(null, R.styleable.PopupBubbleWindow, 0, R.style.PopupAnimationStyle);
        int upBottomEast = array.getResourceId(R.styleable.PopupBubbleWindow_popupBubbleTriangle, R.style.DropDownUpBottomEast);
        int upBottomCenter = array.getResourceId(R.styleable.PopupBubbleWindow_android_dropDownWidth, R.style.DropDownUpBottomCenter);
        int upBottomWest = array.getResourceId(R.styleable.PopupBubbleWindow_popupBubbleLeftTriangle, R.style.DropDownUpBottomWest);

        int downTopEast = array.getResourceId(R.styleable.PopupBubbleWindow_android_dropDownHeight, R.style.DropDownDownTopEast);
        int downTopWest = array.getResourceId(R.styleable.PopupBubbleWindow_android_dropDownSelector, R.style.DropDownDownTopWest);
        int downTopCenter = array.getResourceId(R.styleable.PopupBubbleWindow_android_dropDownAnchor, R.style.DropDownDownTopCenter);
        int topBottomLeft = array.getResourceId(R.styleable.PopupBubbleWindow_android_drawableLeft, R.style.DropDownLeft);

        int topBottomRight = array.getResourceId(R.styleable.PopupBubbleWindow_android_drawable, R.style.DropDownRight);
        array.recycle();

        // -1 means no explicit style, so the animation is chosen from the direction. Any other
        // value, including 0 for no animation, is used as given.
        if(mAnimationStyle==-1) {
            switch (mExpandDirection) {
                case EXPAND_UP:
                    if(onRight) {
                        mAnimationResource = upBottomEast;
                    }else if(onLeft){
                        mAnimationResource = upBottomWest;
                    }else{
                        mAnimationResource = upBottomCenter;
                    }
                    break;
                case EXPAND_DOWN:
                    if(onRight) {
                        mAnimationResource = downTopEast;
                    }else if(onLeft){
                        mAnimationResource = downTopWest;
                    }else{
                        mAnimationResource = downTopCenter;
                    }
                    break;
                case EXPAND_LEFT:
                    // Side bubbles reuse the vertical styles: a triangle near the top grows
                    // downward from its corner, and one near the bottom grows upward.
                    if(onTop) {
                        mAnimationResource = downTopEast;
                    }else if(onBottom){
                        mAnimationResource = upBottomEast;
                    }else{
                        mAnimationResource = topBottomLeft;
                    }
                    break;
                case EXPAND_RIGHT:
                    if(onTop) {
                        mAnimationResource = downTopWest;
                    }else if(onBottom){
                        mAnimationResource = upBottomWest;
                    }else{
                        mAnimationResource = topBottomRight;
                    }
                    break;

                default: //EXPAND_NO_ANCHOR go this case, set animation style as the API default
                    break;
            }

        }else{
            mAnimationResource =mAnimationStyle;
        }

        return mAnimationResource;
    }

    /**
     * <p>Indicate whether this popup window supports clipping or not.</p>
     *
     * <p>By default the value is true.</p>
     *
     * @param enabled true to enable clipping support, false otherwise
     */
    public void setClippingEnabled(boolean enabled) {
        mClippingEnabled = enabled;
    }

    /**
     * <p>Change the popup's window layout type.</p>
     *
     * @param layoutType
     * @see #getWindowLayoutType()
     */
    public void setWindowLayoutType(int layoutType) {
        mWindowLayoutType = layoutType;
    }

    /**
     * Returns the window layout type to be used when this popup is shown.
     *
     * @return the current window layout type for this popup
     * @see #setWindowLayoutType(int)
     */
    public int getWindowLayoutType() {
        return mWindowLayoutType;
    }

    /**
     * Clears every flag this class manages before setting them again from the current fields, so a
     * setting turned off since the last show is actually removed.
     */
    private int computeFlags(int curFlags) {
        curFlags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        if(mIgnoreCheekPress) {
            curFlags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }
        // Focusability
        if (!mFocusable) {
            curFlags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // A non-focusable popup normally blocks the input method, and FLAG_ALT_FOCUSABLE_IM
            // reverses that when an IME is needed. For a focusable popup the same flag instead
            // hides the IME when it is not needed.
            if (mInputMethodMode == INPUT_METHOD_NEEDED) {
                curFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
        }
        else if (mInputMethodMode == INPUT_METHOD_NOT_NEEDED) {
            curFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }

        // Touchable
        if (!mTouchable) {
            curFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        // Watch outside touch
        if (mOutsideTouchable) {
            curFlags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }

        // Clipping
        if (!mClippingEnabled) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        // Split touches
        if (isSplitTouchEnabled()) {
            curFlags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        }
        if (mLayoutInScreen) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        return curFlags;
    }


    /**
     * The triangle window is never focusable or touchable, so touches pass through it to whatever
     * lies below.
     */
    private int computeTriangleFlags(int curFlags) {
        curFlags &= ~(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_SPLIT_TOUCH);
        if(mIgnoreCheekPress) {
            curFlags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }

        // Focusability
        curFlags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (mInputMethodMode == INPUT_METHOD_NEEDED) {
            curFlags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }


        // Touchable
        curFlags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;


        // Clipping
        if (!mClippingEnabled) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        // Split touches
        if (isSplitTouchEnabled()) {
            curFlags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        }

        if (mLayoutInScreen) {
            curFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        return curFlags;
    }

    private WindowManager.LayoutParams createPopupLayout(IBinder token) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        // generates the layout parameters for the drop down. // Gravity and layout
        p.gravity = Gravity.TOP | Gravity.LEFT;
        // Records the requested size as the last applied size, so later update calls compare
        // against what the window was actually created with.
        p.width = mLastWidth = mWidth;
        p.height = mLastHeight = mHeight;
        if (mBackground != null) {
            p.format = mBackground.getOpacity();
        } else {
            p.format = PixelFormat.TRANSLUCENT;
        }

        p.flags = computeFlags(p.flags);
        p.type = mWindowLayoutType;
        p.token = token;
        p.softInputMode = mSoftInputMode;
        // The title carries the identity hash, which lets each popup window be told apart in
        // window dumps.
        p.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));
        return p;

    }

    /**
     *<p>Creates the layout parameters of the triangle.</p>
     */

    private WindowManager.LayoutParams createTriangleLayout(IBinder token) {
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        // generates the layout parameters for the drop down. // Gravity and layout
        p.gravity = Gravity.TOP | Gravity.LEFT;
        if(mExpandDirection == EXPAND_DEFAULT || mExpandDirection == EXPAND_UP || mExpandDirection == EXPAND_DOWN) {
            p.width = mTriangle.getIntrinsicWidth();
            p.height = mTriangle.getIntrinsicHeight();
        }else{
            if(mExpandRightTriangledDrawable != null )
                p.width = mExpandRightTriangledDrawable.getIntrinsicWidth();
            if(mExpandLeftTriangledDrawable != null )
                p.height = mExpandLeftTriangledDrawable.getIntrinsicHeight();
        }
        if (mBackground != null) {
            p.format = mBackground.getOpacity();
        } else {
            p.format = PixelFormat.TRANSLUCENT;
        }

        p.flags = computeTriangleFlags(p.flags);
        p.type = mWindowLayoutType;
        p.token = token;
        p.softInputMode = mSoftInputMode;
        return p;

    }

    /**
     * Must run before findDropDownPosition, which reads mPopupHeight and expects mPopupView to
     * exist.
     */
    private void preparePopup(WindowManager.LayoutParams p) {

        if (mContentView == null || mContext == null || mWindowManager == null) {
            throw new IllegalStateException("You must specify a valid content view by "
                    + "calling setContentView() before attempting to show the popup.");
        }

        if (mBackground != null) {
            final ViewGroup.LayoutParams layoutParams = mContentView.getLayoutParams();
            // The content fills the container unless it explicitly asks for WRAP_CONTENT height.
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (layoutParams != null &&
                    layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // when a background is available, we embed the content view
            // within another view that owns the background drawable
            PopupBubbleViewContainer popupViewContainer = new PopupBubbleViewContainer(mContext);
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            );
            popupViewContainer.setBackgroundDrawable(mBackground);
            popupViewContainer.addView(mContentView, listParams);

            mPopupView = popupViewContainer;

        } else {
            mPopupView = mContentView;
        }

        // These are the pre-layout size used as the body size during positioning; update(View,…)
        // with -1 keeps them.
        mPopupWidth = p.width;
        mPopupHeight = p.height;

    }
    /** Calculate Expand Direction along to View location.*/
    final void findDropDownPosition(View anchor, WindowManager.LayoutParams p, int xOffset, int yOffset) {
        anchor.getLocationOnScreen(mScreenLocation);
        anchor.getLocationInWindow(mDrawingLocation);
        if(isForQuickTips()) {
            // The difference between screen and window coordinates, which is non-zero when the
            // host window does not start at the screen top (a dialog, for example).
            mGap = mScreenLocation[1] - mDrawingLocation[1];
        }
        int mStatusBarHeight = (int)getStatusBarHeight(anchor);
        Rect mFrameSize = new Rect();
        if(mContext != null) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display d = wm.getDefaultDisplay();
            d.getRectSize(mFrameSize);
        }

        // Expand towards the larger space; an anchor without height leaves the direction to be decided again.
        if((isForQuickTips()&& mExpandDirection == EXPAND_DEFAULT||mExpandDirectionUndefined)) {
            if ((mFrameSize.bottom - mScreenLocation[1] - anchor.getHeight() - yOffset) < (mScreenLocation[1] - yOffset - mFrameSize.top)) {
                mExpandDirection = EXPAND_UP;
            } else {
                mExpandDirection = EXPAND_DOWN;
            }
            if(anchor.getHeight()==0){
                mExpandDirectionUndefined = true;
            }else{
                mExpandDirectionUndefined = false;
            }

        }else if (mExpandDirection == EXPAND_DEFAULT) {
            if ((mFrameSize.bottom - mScreenLocation[1] - anchor.getHeight() - yOffset) < (mScreenLocation[1] - yOffset - mFrameSize.top)) {
                mExpandDirection = EXPAND_UP;
            } else {
                mExpandDirection = EXPAND_DOWN;
            }
        }

        //=============================================#BEGINExpand + Position

        if (mExpandDirection == EXPAND_UP || mExpandDirection == EXPAND_DOWN) {
            // Centres the body on the anchor. Example: anchor x = 100, width 200, popup width 300
            // gives p.x = 100 + 100 - 150 = 50 before the offset.
            p.x = mDrawingLocation[0] + anchor.getWidth() / 2 - p.width / 2 + xOffset;
            p.y = mDrawingLocation[1] + yOffset;
            p.y += (mExpandDirection == EXPAND_UP) ?
                    (isForQuickTips()?(mBubbleHeadOffset - mPopupShadowBottom)*-1:-mBubbleVerticalOffset) - mPopupHeight :
                    (isForQuickTips()?(mBubbleHeadOffset - mPopupShadowTop):mBubbleVerticalOffset) + anchor.getHeight();

        } else {
             p.x = mDrawingLocation[0] + xOffset;
             p.x += (mExpandDirection == EXPAND_RIGHT) ?
                     (isForQuickTips()?(anchor.getWidth() + mBubbleLandHeadOffset - mPopupShadowLeft):anchor.getWidth()  + mBubbleLandHorizontalOffset) :
                     (isForQuickTips()?((mBubbleLandHeadOffset - mPopupShadowRight)*-1):-mBubbleLandHorizontalOffset) - p.width;

            p.y = mDrawingLocation[1] + anchor.getHeight()/2 - mPopupHeight / 2 + yOffset;
        }
        //=============================================#END Expand + Position
        
        if (mClipToScreen) {
            final int dx = mFrameSize.left;
            final int right = mFrameSize.right;

            final int bottom = mFrameSize.bottom;

            final int width = right - dx;

            final int x2 = p.x + p.width;
            if((mExpandDirection == EXPAND_UP || mExpandDirection == EXPAND_DOWN)){
                if(isForQuickTips()){
                    if (p.x < mBubbleBodyOffset - mPopupShadowLeft) {
                        p.x = mBubbleBodyOffset - mPopupShadowLeft + xOffset;
                    }

                    if (mExpandDirection == EXPAND_UP) {
                        if (p.y < mBubbleBodyOffset - mPopupShadowBottom + mStatusBarHeight - mGap) {
                            p.y = mBubbleBodyOffset - mPopupShadowBottom + mStatusBarHeight - mGap;
                        }
                    } else {
                        if (p.y < mBubbleHeadOffset - mPopupShadowTop + mStatusBarHeight) {
                            p.y = mBubbleHeadOffset - mPopupShadowTop + mStatusBarHeight;
                        }
                    }

                    // When the body cannot fit between the two margins, it is pinned to the left
                    // margin and narrowed. Otherwise it is only shifted left until its right edge
                    // clears the margin.
                    if (width - (mBubbleBodyOffset - mPopupShadowLeft) - (mBubbleBodyOffset - mPopupShadowRight) < mPopupWidth) {
                        p.x = mBubbleBodyOffset - mPopupShadowLeft + xOffset;
                        p.width = width - (mBubbleBodyOffset - mPopupShadowLeft) - (mBubbleBodyOffset - mPopupShadowRight);
                        resetHeight(p);
                    } else if (x2 > width - (mBubbleBodyOffset - mPopupShadowRight)) {
                        p.x = p.x - (x2 - width + (mBubbleBodyOffset - mPopupShadowRight)) + xOffset;
                    }

                    // Too tall above the anchor: the height shrinks to the space above and the top
                    // is recomputed so the bottom still meets the anchor.
                    if (mExpandDirection == EXPAND_UP && mDrawingLocation[1] + mGap - (mBubbleHeadOffset-mPopupShadowBottom) - (mBubbleBodyOffset-mPopupShadowTop)- mStatusBarHeight < mPopupHeight) {
                        p.height = mDrawingLocation[1] + mGap- mFrameSize.top - (mBubbleHeadOffset-mPopupShadowBottom) - (mBubbleBodyOffset-mPopupShadowTop)-yOffset-mStatusBarHeight;
                        p.y = mDrawingLocation[1] + yOffset- p.height - (mBubbleHeadOffset-mPopupShadowBottom);

                    } else if (mExpandDirection == EXPAND_DOWN && (p.y + mPopupHeight > bottom - (mBubbleBodyOffset-mPopupShadowBottom)- mGap)) {
                        p.height = bottom - (mBubbleBodyOffset-mPopupShadowBottom) - p.y-mGap;
                    }

                } // end of quicktips
                else {
                    if (p.x < mBubbleHorizontalOffset) {
                        p.x = mBubbleHorizontalOffset;
                    }

                    if (mExpandDirection == EXPAND_UP) {
                        if (p.y < mBubbleHorizontalOffset + mStatusBarHeight) {
                            p.y = mBubbleHorizontalOffset + mStatusBarHeight;
                        }
                    } else {
                        if (p.y < mBubbleVerticalOffset + mStatusBarHeight) {
                            p.y = mBubbleVerticalOffset + mStatusBarHeight;
                        }
                    }

                    // Same rule as the quick-tips case, using the plain horizontal offset as the
                    // margin on both sides.
                    if (width - mBubbleHorizontalOffset * 2 < mPopupWidth) {
                        p.x = mBubbleHorizontalOffset + xOffset;
                        p.width = width - mBubbleHorizontalOffset * 2;
                    } else if (x2 > width - mBubbleHorizontalOffset) {
                        p.x = p.x - (x2 - width + mBubbleHorizontalOffset) + xOffset;
                    }

                    if (mExpandDirection == EXPAND_UP && mDrawingLocation[1] - mBubbleVerticalOffset - mBubbleHorizontalOffset - mStatusBarHeight < mPopupHeight) {
                        p.height = mDrawingLocation[1] - mFrameSize.top - mBubbleVerticalOffset- mBubbleHorizontalOffset-yOffset-mStatusBarHeight;
                        p.y = mDrawingLocation[1] + yOffset- p.height - mBubbleVerticalOffset;

                    } else if (mExpandDirection == EXPAND_DOWN && (p.y + mPopupHeight > bottom - mBubbleHorizontalOffset - mBubblePortraitBottomOffset)) {
                        // Only the height is cut; the top stays just below the anchor.
                        p.height = bottom - mBubbleHorizontalOffset - mBubblePortraitBottomOffset - p.y;
                    }
                }
            }else{
                //================================================================EXPAND_LEFT, EXPAND_RIGHT
                if(isForQuickTips()){
                    // Keeps a side bubble below the status bar, then trims it if that pushes the
                    // bottom past the lower margin.
                    if (p.y < mBubbleLandBodyOffset - mPopupShadowTop + mStatusBarHeight - mGap) {
                        p.y = mBubbleLandBodyOffset - mPopupShadowTop + mStatusBarHeight + yOffset - mGap;
                        if (p.y + p.height > bottom - (mBubbleLandBodyOffset - mPopupShadowBottom) - mGap) {
                            p.height = bottom - (mBubbleLandBodyOffset - mPopupShadowBottom) - p.y - mGap;
                        }
                    }

                    if (mExpandDirection == EXPAND_LEFT && p.x < dx + (mBubbleLandBodyOffset - mPopupShadowLeft)) {
                        p.width = mDrawingLocation[0] - mBubbleLandBodyOffset - mBubbleLandHeadOffset - xOffset;
                        p.x = dx + (mBubbleLandBodyOffset - mPopupShadowLeft) + xOffset;
                        resetHeight(p);
                    } else if (mExpandDirection == EXPAND_RIGHT && p.x + p.width - mPopupShadowRight > right - mBubbleLandBodyOffset) {
                        p.width = right - mBubbleLandBodyOffset - mBubbleLandHeadOffset - mDrawingLocation[0] - anchor.getWidth();
                        resetHeight(p);
                    }

                    // If the bottom overflows, the bubble moves up. If that reaches the top limit,
                    // it is pinned there and its height is cut.
                    if (p.y + p.height > bottom - (mBubbleLandBodyOffset - mPopupShadowBottom) - mGap) {
                        p.y = p.y - (p.y + p.height - (bottom - (mBubbleLandBodyOffset - mPopupShadowBottom) - mGap)) - yOffset;
                        if (p.y < mBubbleLandBodyOffset - mPopupShadowTop + mStatusBarHeight - mGap) {
                            p.y = mBubbleLandBodyOffset - mPopupShadowTop + mStatusBarHeight + yOffset - mGap;
                            p.height = bottom - (mBubbleLandBodyOffset - mPopupShadowBottom) - p.y - mGap;
                        }
                    }
                } else {
                    if(p.y < mBubbleLandVerticalOffset + mStatusBarHeight) {
                        p.y = mBubbleLandVerticalOffset + mStatusBarHeight + yOffset;
                        if (p.y + p.height > bottom - mBubbleLandVerticalOffset) {
                            p.height = bottom - mBubbleLandVerticalOffset - p.y;
                        }
                    }

                    if (p.y + p.height > bottom - mBubbleLandVerticalOffset) {
                        p.y = p.y - (p.y + p.height - (bottom - mBubbleLandVerticalOffset))-yOffset;
                        if (p.y < mBubbleLandVerticalOffset + mStatusBarHeight) {
                            p.y = mBubbleLandVerticalOffset + mStatusBarHeight + yOffset;
                            p.height = bottom - mBubbleLandVerticalOffset - p.y;
                        }
                    }

                    // A left bubble that passes the left margin is narrowed to the space left of
                    // the anchor and pinned to the margin.
                    if (mExpandDirection == EXPAND_LEFT &&  p.x < dx + mBubbleLandVerticalOffset) {
                        p.width = mDrawingLocation[0] - mBubbleLandVerticalOffset - mBubbleLandHorizontalOffset-xOffset;
                        p.x = dx + mBubbleLandVerticalOffset +xOffset;
                    } else if (mExpandDirection == EXPAND_RIGHT && (p.x + p.width > right - mBubbleLandVerticalOffset)) {
                        p.width = right - mBubbleLandVerticalOffset - p.x;
                    }
                }
            }
        }

        // Lets the window manager clip anything that still goes off the display instead of moving
        // the window.
        p.gravity |= Gravity.DISPLAY_CLIP_HORIZONTAL | Gravity.DISPLAY_CLIP_VERTICAL;

        // Stored for findTrianglePosition and the update methods, so this must run before the
        // triangle is placed.
        dropdownLayout = p;
    }

    /** Calculate Triangle View position.*/
    final void findTrianglePosition(View anchor, WindowManager.LayoutParams p, int xOffset, int yOffset) {
        anchor.getLocationInWindow(mDrawingLocation);
        Rect padding = new Rect();
        if (mBackground != null) {
            mBackground.getPadding(padding);
        }
        anchor.getLocationOnScreen(mScreenLocation);
        Rect mFrameSize = new Rect();

        anchor.getWindowVisibleDisplayFrame(mFrameSize);

        //Set View position
        if ((mExpandDirection == EXPAND_UP || mExpandDirection == EXPAND_DOWN)) {
            // Centres the arrow on the anchor, then adds the caller's setTriangleOffset shift.
            p.x = mDrawingLocation[0] + anchor.getWidth() / 2- mTriangle.getIntrinsicWidth() / 2 + xOffset + mCustomizeTriangleMargin;
            p.y = mDrawingLocation[1] + yOffset ;
            p.y += (mExpandDirection == EXPAND_UP) ?
                    (isForQuickTips()?(mBubbleHeadOffset - mTriangledOffset)*-1:-mBubbleVerticalOffset)  :
                    (anchor.getHeight()-mTriangle.getIntrinsicHeight() +( (isForQuickTips())?(mBubbleHeadOffset - mTriangledOffset):mBubbleVerticalOffset));

        } else {
            p.x = mDrawingLocation[0] + xOffset;
            p.x += (mExpandDirection == EXPAND_LEFT) ?
                    (isForQuickTips()?(mTriangledOffset-mBubbleLandHeadOffset):-mBubbleLandHorizontalOffset) :
                    (anchor.getWidth()+ ((isForQuickTips())?(mBubbleLandHeadOffset - mTriangledOffset):mBubbleLandHorizontalOffset) - mExpandLeftTriangledDrawable.getIntrinsicWidth()) ;

            p.y = mDrawingLocation[1] + anchor.getHeight()/2 - mExpandRightTriangledDrawable.getIntrinsicHeight()/2 + yOffset+mCustomizeTriangleMargin;
        }

        // Keep the triangle inside the popup edges
        if(mExpandDirection == EXPAND_UP ||mExpandDirection == EXPAND_DOWN) {
            int leftPadding = dropdownLayout.x + ((isForQuickTips())?mPopupShadowLeft:0) + mTriangleEdgeLimit;
            int rightPadding = dropdownLayout.x + dropdownLayout.width - ((isForQuickTips())?mPopupShadowRight:0) - mTriangleEdgeLimit;
            if (p.x < leftPadding) {
                p.x = leftPadding;
            }else {
                if (p.x + p.width > rightPadding) {
                    p.x = rightPadding - p.width;
                }
            }
        }else{
            int topPadding = dropdownLayout.y + ((isForQuickTips())?mPopupShadowTop:0) + mTriangleEdgeLimit;
            int bottomPadding = dropdownLayout.y + dropdownLayout.height - ((isForQuickTips())?mPopupShadowBottom:0) - mTriangleEdgeLimit;
            if (p.y < topPadding) {
                p.y = topPadding;
            }else {
                if (p.y + p.height > bottomPadding) {
                    p.y = bottomPadding - p.height;
                }
            }
        }

        p.gravity |= Gravity.DISPLAY_CLIP_HORIZONTAL | Gravity.DISPLAY_CLIP_VERTICAL;

        this.triangleLayout = p;
    }


    /**
     * Merges the popup and triangle layouts into the single window layout and
     * updates the arrow offset inside the container.
     */
    private WindowManager.LayoutParams fixDrawingPosition(WindowManager.LayoutParams p, WindowManager.LayoutParams tp){
        CheckUtil.checkLayoutParams(p);

        WindowManager.LayoutParams returnParams = new WindowManager.LayoutParams();
        returnParams.copyFrom(p);

        // Both stay 0 for EXPAND_DEFAULT and EXPAND_NO_ANCHOR, so the arrow margins are left
        // unchanged in those cases.
        int offsetX = 0; int offsetY = 0;
        switch(mExpandDirection){
            case EXPAND_UP:
                offsetX = tp.x - p.x ;
                returnParams.height = p.height + tp.height;
                if(isForQuickTips()){
                    offsetY = (p.y + p.height - tp.y);
                }else{
                    // Places the combined window so its bottom edge sits at the bottom of the
                    // body. The expression simplifies to p.y + p.height - returnParams.height.
                    returnParams.y = (tp.y + tp.height-returnParams.height + (p.y + p.height - tp.y));
                }
                break;
            case EXPAND_DOWN:
                offsetX = tp.x - p.x;
                returnParams.height = p.height + tp.height;
                if(isForQuickTips()){
                    offsetY = (tp.y + tp.height - p.y);
                    returnParams.y = (p.y - tp.height);
                }else{
                    returnParams.y = (tp.y);
                }
                break;
            case EXPAND_LEFT:
                if(isForQuickTips()) {
                    offsetX = (p.x + p.width - tp.x);
                    returnParams.width = p.width + tp.width + mTriangledOffset;

                    // Centres the merged window on the body's visible area when the top and bottom
                    // shadows differ. For example, shadows of 4 and 12 shift it down by 4.
                    returnParams.y = p.y + (mPopupShadowBottom - mPopupShadowTop) / 2;
                    offsetY = tp.y - returnParams.y ;
                }
                else {
                    offsetY = tp.y - p.y;
                    returnParams.width = p.width + tp.width;
                    returnParams.x = p.x;
                }
                break;
            case EXPAND_RIGHT:
                if(isForQuickTips()) {
                    offsetX = (tp.x + tp.width - p.x);
                    returnParams.width = p.width + tp.width + mTriangledOffset;
                    returnParams.x = (p.x - tp.width);

                    returnParams.y = p.y + (mPopupShadowBottom - mPopupShadowTop) / 2;
                    offsetY = tp.y - returnParams.y;
                }
                else {
                    offsetY = tp.y - p.y;
                    returnParams.width = p.width + tp.width;
                    returnParams.x = tp.x;
                }
                break;
            default:
                break;
        }

        // In practice this is non-null only when a background was set. Without a background,
        // mPopupView is the raw content view and no container is used.
        PopupBubbleViewContainer pbv = getBubbleContainer();

        if(pbv != null) {
            pbv.updateEnvironment();
            pbv.updateIndicatorOffset(offsetX ,offsetY);
        }


        return returnParams;
    }

    private void initMarginAndPopupShadow(Resources res){

        if(res == null) {
            Log.e(TAG, "Resources is null", new Exception());
        }else {
            mMarginM2 = (int) res.getDimension(R.dimen.margin_m);
            mMarginM3 = (int) res.getDimension(R.dimen.margin_s);
            mHtcFooterBarLandWidth = res.getDimensionPixelSize(R.dimen.htc_footer_width);

            //Add for Quick Tips

            if (isForQuickTips()) {
                mMarginM1 = (int) res.getDimension(R.dimen.margin_l);
                mMarginM4 = (int) res.getDimension(R.dimen.margin_xs);
                mMarginM5 = (int) res.getDimension(R.dimen.spacing);

                Rect r = new Rect();
                if (mBackground != null) {
                    mBackground.getPadding(r);
                    mPopupShadowLeft = r.left;
                    mPopupShadowTop = r.top;
                    mPopupShadowRight = r.right;
                    mPopupShadowBottom = r.bottom;
                } else {
                    mPopupShadowRight = mPopupShadowLeft = mPopupShadowBottom = mPopupShadowTop = 0;
                }
            }
        }
    }

    /**
     * mutate() keeps the tint from spreading to other drawables from the same resource. The
     * returned object is the same instance as the input.
     */
    static protected Drawable applyColorMultiply(Drawable drawable, int color) {
        Drawable mutableDrawable = drawable.mutate();
        mutableDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    /**
     * Requires bitmap resources, because of the BitmapDrawable casts. The arrow and its shadow are
     * flattened into one bitmap, which is then rotated: 180 for below, -90 for right, 90 for left.
     * Each rotation produces a new bitmap, so the source can be recycled.
     */
    protected void initTriangle(Resources r){
        mTriangle = r.getDrawable(mTriangleId);
        mTriangle = applyColorMultiply(mTriangle, mMultiplyColor);
        BitmapDrawable mTriangleBitmap=(BitmapDrawable)mTriangle;
        mTriangleBitmap.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        BitmapDrawable mTriangleShadowBitmap= (BitmapDrawable)r.getDrawable(mTipsArrawShadowId);
        mTriangleShadowBitmap.setGravity(Gravity.CENTER);
        Drawable mLayerTriangledDrawable[]={mTriangleShadowBitmap,mTriangleBitmap};
        mTriangle = new LayerDrawable(mLayerTriangledDrawable);
        Bitmap combinedBitmap=drawableToBitmap(mTriangle);
        mBelowTriangledDrawable= rotateBitmap(combinedBitmap,180);
        mExpandRightTriangledDrawable = rotateBitmap(combinedBitmap, -90);
        mExpandLeftTriangledDrawable = rotateBitmap(combinedBitmap, 90);
        combinedBitmap.recycle();
    }

    /** The container that wraps the content when a background was set; null for raw content. */
    private PopupBubbleViewContainer getBubbleContainer() {
        return (mPopupView instanceof PopupBubbleViewContainer) ? (PopupBubbleViewContainer)mPopupView : null;
    }

    /** Show content window*/
    private void invokePopup(WindowManager.LayoutParams p) {

        PopupBubbleViewContainer pbv = getBubbleContainer();

        if (mContext != null) {
            p.packageName = mContext.getPackageName();
        }
        if(mWindowManager!= null) {
            mWindowManager.addView(mPopupView, p);
        }


        isViewRemove = false;

        if(isForQuickTips()){
            setTouchDelegate();
        }

    }

    /**<p>Sets an extra offset of the triangle along the anchored edge.</p>     */
    public void setTriangleOffset(int offset){
        mCustomizeTriangleMargin = offset;
    }
    int getTriangleOffset(){
        return mCustomizeTriangleMargin;
    }

    /**<p>Recalculates the width limits when the screen width has changed.</p>     */
    protected void initLimit(){
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        if(d != null && d.widthPixels != mScreenWidth) {
            mScreenWidth = d.widthPixels;
            mScreenHeight = d.heightPixels;
            this.mMaxContentWidth = this.mMaxWidth = mScreenWidth - mMarginM2 * 2;
            boolean isPortrait = (mScreenWidth < mScreenHeight) ? true : false;
            if(mUsePortraitLimitOnly){
                // In portrait-only mode the limits come from the short and long sides, so they
                // stay the same after rotation.
                this.mMinContentWidth = mMinWidth = (int)(Math.min(d.widthPixels, d.heightPixels)*0.7 - mMarginM2);
                this.mMinFooterContentWidth = (int)(Math.max(d.widthPixels, d.heightPixels)*0.6 - mMarginM2 - mHtcFooterBarLandWidth);
            } else if (isPortrait) {
                this.mMinContentWidth = mMinWidth = (int)(mScreenWidth*0.7 - mMarginM2);
                this.mMinFooterContentWidth = (int)(mScreenHeight*0.6 - mMarginM2 - mHtcFooterBarLandWidth);
             } else {
                this.mMinContentWidth = mMinWidth = (int)(mScreenWidth*0.6 - mMarginM2  - mHtcFooterBarLandWidth);
                this.mMinFooterContentWidth = mMinContentWidth;
            }

            if (getBackground() != null) {
                getBackground().getPadding(mPopupPadding);

                // Plain bubbles subtract the left padding twice, assuming the padding is
                // symmetric; quick tips keep the content limits at the window size.
                if (!isForQuickTips()) {
                    this.mMaxContentWidth -= mPopupPadding.left * 2;
                    this.mMinContentWidth -= mPopupPadding.left * 2;
                    this.mMinFooterContentWidth -= mPopupPadding.left * 2;
                }

                this.mMinWidth = mMinContentWidth + mPopupPadding.left + mPopupPadding.right;
                this.mMaxWidth = mMaxContentWidth + mPopupPadding.left + mPopupPadding.right;
            }
        }
    }


    /**
     * The filter flag smooths the edges of the rotated arrow. Non-right-angle rotations would
     * enlarge the bitmap to its bounding box.
     */
    private Drawable rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        return new BitmapDrawable(mContext.getResources(), rotatedBitmap);
    }

    /**
     * Changes the background drawable for this popup.
     * It is applied the next time the popup is shown.
     *
     * @param background the popup's background
     */
    public void setBackgroundDrawable(Drawable background) {
        mBackground = background;
    }

    /**
     * Changes the background triangle drawable for this popup.
     * It is applied the next time the popup is shown.
     * @param background the triangle's background
     */
    public void setTriangleBackgroundDrawable(Drawable background) {
        mTriangle = background;
    }
    /**
     * Return the drawable used as the popup window's background.
     *
     * @return the background drawable to use for the popup window
     */
    public Drawable getBackground() {
        return mBackground;
    }

    /**
     * Set the view to use for the popup window. This will be the UI presented to the user.
     * The call is ignored while the popup window is showing.
     *
     * <p><strong>Note:</strong> you must call {@link #setWidth(int)} and
     * {@link #setHeight(int)} with explicit values (<em>not</em> MATCH_PARENT
     * or WRAP_CONTENT) before calling one of the show methods if you use a
     * custom view as the popup contents.</p>
     *
     * @param contentView the popup window's content
     *
     */
    public void setContentView(View contentView) {
        // Ignored while showing, because the content is already attached inside the window's
        // container.
        if (isShowing()) {
            return;
        }

        mContentView = contentView;

        if (mContentView != null) {
            if (mContext == null) {
                mContext = mContentView.getContext();
            }

            if (mWindowManager == null && mContext != null) {
                mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
            }
        }
    }


    /**<p>Returns the maximum content width. The limit is only recalculated when the screen width changes,
     so callers have to check it themselves after other window size changes.</p>
     ***/
    protected int getMaxContentWidth(){
        this.initLimit();
        return mMaxContentWidth;
    }
    /**<p>Returns the minimum content width when a footer bar is shown.</p>***/
    protected int getMinFooterContentWidth(){
        this.initLimit();
        return mMinFooterContentWidth;
    }
    /**
     * Set user customized content width if size of content view is already fixed.
     *
     * @param width
     *
     */

    protected void setCustomizedContentWidth(int width) {
        mCustomizedContentWidth = width;
    }

    /**
     * Rather than explicitly setting the size in pixels, you can use
     * LayoutParams.MATCH_PARENT or LayoutParams.WRAP_CONTENT to have the
     * size calculated when the popup is shown.
     */
    public void setWindowLayoutMode(int widthSpec, int heightSpec) {
        mWidthMode = widthSpec;
        mHeightMode = heightSpec;
    }

    /**
     * Return this popup's height MeasureSpec
     *
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * Change the popup's height MeasureSpec
     *
     * @param height the height MeasureSpec of the popup.
     *
     */
    public void setHeight(int height) {
        mHeight = height;
    }

    /**
     * Return this popup's width MeasureSpec
     *
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * Change the popup's width MeasureSpec
     *
     * @param width the width MeasureSpec of the popup.
     *
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * May return true if the popup can be focused.
     *
     */
    public boolean isFocusable() {
        return mFocusable;
    }

    /**
     * Change whether a popup should be focusable.
     *
     * @param focusable true if the popup should be focusable, false otherwise
     *
     */
    public void setFocusable(boolean focusable) {
        mFocusable = focusable;
    }

    /**
     * Set the Layout as IN Screen mode or not.
     * @param enable True, use FLAG_LAYOUT_IN_SCREEN, otherwise do not use
     */
    public void setLayoutInScreenEnabled(boolean enable) {
        mLayoutInScreen = enable;
    }
    /**
     * Check if LayoutInScreen feature is enable or not.
     *
     * @return true if LayoutInScreen is enable.
     */
    public boolean isLayoutInScreenEnabled() {
        return mLayoutInScreen;
    }

    /**
     * Enable it to let the popupWindow clip to screen.
     * @param enabled
     */
    public void setClipToScreenEnabled(boolean enabled) {
        mClipToScreen = enabled;
        // The two settings are opposites: clamping in code turns off the window manager's
        // clipping, and vice versa.
        setClippingEnabled(!mClipToScreen);
    }

    public void setIgnoreCheekPress() {
        mIgnoreCheekPress = true;
    }

    /**
     * Method that controls how the popup operates with an input method. Note the
     * normal value for this is {@link #INPUT_METHOD_FROM_FOCUSABLE}, which
     * means automatically decide based on {@link #setFocusable(boolean)}.
     *
     */
    public int getInputMethodMode() {
        return mInputMethodMode;
    }

    /**
     * Control how the popup operates with an input method: one of
     * {@link #INPUT_METHOD_FROM_FOCUSABLE}, {@link #INPUT_METHOD_NEEDED}, or
     * {@link #INPUT_METHOD_NOT_NEEDED}.
     *
     * @param mode The input method mode to set.
     *
     */
    public void setInputMethodMode(int mode) {
        mInputMethodMode = mode;
    }

    /**
     * <p>Sets the operating mode for the soft input area.</p>
     *
     * @param mode The desired mode
     *
     */
    public void setSoftInputMode(int mode) {
        mSoftInputMode = mode;
    }

    /**
     * <p>Returns the current value in {@link #setSoftInputMode(int)}.</p>
     *
     */
    public int getSoftInputMode() {
        return mSoftInputMode;
    }

    /**
     * Return whether the popup receives touch events.
     *
     */
    public boolean isTouchable() {
        return mTouchable;
    }

    /**
     * Set whether this popup should receive touch events.
     *
     * @param touchable true if the popup should consume all touch events.
     *
     */
    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    /**
     * Return whether the popup window watches touches outside its bounds.
     *
     */
    public boolean isOutsideTouchable() {
        return mOutsideTouchable;
    }

    /**
     * Let the popup window be informed of touch events outside of its window.
     *
     * @param touchable true if the popup should receive outside touches
     *
     */
    public void setOutsideTouchable(boolean touchable) {
        mOutsideTouchable = touchable;
    }

    /**
     * Whether clipping of the popup window is enabled.
     *
     * @see #setClippingEnabled(boolean)
     */
    public boolean isClippingEnabled() {
        return mClippingEnabled;
    }

    protected void setTouchDelegate() {
    }


    protected void resetHeight(WindowManager.LayoutParams p){
    }


    /**
     * <p>Indicates whether the popup window is showing.</p>
     *
     */

    public boolean isShowing() {
        return mIsShowing;
    }

    public boolean isAboveAnchor() {
        return mAboveAnchor;
    }


    /**
     * <p>Indicates how the popup is expanding. Returns one of {@link #EXPAND_UP},
     * {@link #EXPAND_RIGHT}, {@link #EXPAND_DOWN}, {@link #EXPAND_LEFT}, or
     * {@link #EXPAND_DEFAULT}. </p>
     *
     * @return The type of expansion
     *
     */
    public int getExpandDirection() {
        return mExpandDirection;
    }

    /**
     * <p>Change how the popup is expanding. Accepts one of {@link #EXPAND_UP},
     * {@link #EXPAND_RIGHT}, {@link #EXPAND_DOWN}, {@link #EXPAND_LEFT}, or
     * {@link #EXPAND_DEFAULT}.</p>
     *
     * @param expandDirection the expand type of popup
     */
    public void setExpandDirection(int expandDirection) {
        mExpandDirection = expandDirection;
    }

    /**
     * Change the animation style resource for this popup.
     *
     * @param animationStyle animation style to use when the popup appears
     * and disappears.  Set to -1 for the default animation,
     * 0 for no animation, or a resource identifier for an explicit animation.
     *
     */
    public void setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
    }

    /**
     * <p>Return the current animation style to use the popup transition animation.</p>
     *
     * @return current set animation style.
     *
     * @see #setAnimationStyle(int)
     */
    public int getAnimationStyle() {
        return mAnimationStyle;
    }

    /**
     * Return the view used as the content of the popup window.
     *
     * @return the content view for the popup window
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * Set an {@link PopupWindow.OnDismissListener OnDismissListener} that will be invoked when the
     * popup window is dismissed.
     *
     * @param onDismissListener the listener to call when the popup is dismissed
     *
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }
    /**
     * Set an {@link OnDismissListener OnDismissListener} that will be invoked when the
     * popup window is dismissed.
     *
     * @param onDismissListener the listener to call when the popup is dismissed
     *
     */
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }
    /**
     * Sets an {@link OnUserDismissListener OnUserDismissListener} that will be invoked when the user manually
     * dismisses the popup window.
     */
    public void setOnUserDismissListener(OnUserDismissListener onDismissListener) {
        mOnUserDismissListener = onDismissListener;
    }
    /**
     * Enable or disable split touches enabled state of the popup window.
     *
     */
    public void setSplitTouchEnabled(boolean enable) {
        mSplitTouchEnabled = enable ? 1 : 0;
    }

    /**
     * Returns if split touching is enabled; split touching is not applied, so this is always <tt>false</tt>.
     *
     */
    public boolean isSplitTouchEnabled() {
        return false;
    }

    void setAllowScrollingAnchorParent(boolean enabled) {
        mAllowScrollingAnchorParent = enabled;
    }

    /**
     * Set a listener that gets the touch events of the popup before they are dispatched;
     * returning true consumes the event.
     */
    public void setTouchInterceptor(View.OnTouchListener touchInterceptor) {mTouchInterceptor = touchInterceptor;}



    /**
     * Has no effect.
     *
     */
    public void setAnimationListener(Animation.AnimationListener listener) {}

    /**
     * Sets the alpha of the background drawables (popup and triangle).
     * @param alpha the alpha value
     */
    public void setBackgroundAlpha(int alpha) {
        if (mBackground != null) {
            mBackground.setAlpha(alpha);
        }
    
        if (mTriangle != null) {
            mTriangle.setAlpha(alpha);
        }
    }

    /**
     * Helper function to convert a Drawable to a Bitmap.
     *
     * @param drawable
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // RGB_565 is used only for opaque drawables, since it has no alpha. Both intrinsic sizes
        // must be positive, or createBitmap throws.
        Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap ;

    }

    private void registerForScrollChanged(View anchor, int xoff, int yoff) {

        // Unregistering first keeps a single listener attached when the same popup is re-anchored.
        unregisterForScrollChanged();
        // A weak reference, so a shown popup does not keep a detached anchor and its hierarchy
        // alive.
        mAnchor = new WeakReference<View>(anchor);
        ViewTreeObserver vto = anchor.getViewTreeObserver();
        if (vto != null) {
            vto.addOnScrollChangedListener(mOnScrollChangedListener);
        }
        mAnchorXoff = xoff;
        mAnchorYoff = yoff;

    }


    private void registerForGlobalChanged(View anchor) {
        unregisterForGlobalChanged();
        mParent = new WeakReference<View>(anchor);
        ViewTreeObserver vto = anchor.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

    }

    private void unregisterForGlobalChanged() {
        View anchor = null;
        if (mParent != null) {
            anchor = mParent.get();
        }
        if (anchor != null) {
            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        mParent = null;
    }

    private void unregisterForScrollChanged() {
        WeakReference<View> oldAnchor = mAnchor;
        View anchor = null;
        if (oldAnchor != null) {
            anchor = oldAnchor.get();
        }

        if (anchor != null) {
            anchor.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
        mAnchor = null;
    }

    /**
     * Returns the maximum height available below or above the anchor.
     */
    public int getMaxAvailableHeight(View anchor) {
        return getMaxAvailableHeight(anchor, 0);
    }

    /**
     * Returns the maximum height available below or above the anchor, with a vertical offset.
     */
    public int getMaxAvailableHeight(View anchor, int yOffset) {
        return getMaxAvailableHeight(anchor, yOffset, false);
    }

    /**
     * Returns the maximum height available for the popup content.
     *
     * @param anchor the popup's anchor view
     * @param yOffset a vertical offset from the anchor in pixels
     * @param ignoreBottomDecorations use the full display height instead of the visible frame
     */
    public int getMaxAvailableHeight(View anchor, int yOffset, boolean ignoreBottomDecorations) {
        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        int[] anchorPos = mDrawingLocation;
        anchor.getLocationOnScreen(anchorPos);
        int returnedHeight;
        // For side bubbles the whole height below the status bar is available. For up and down
        // bubbles it is the larger of the space above and below the anchor, minus the background's
        // vertical padding.
        if (mExpandDirection != EXPAND_UP && mExpandDirection != EXPAND_DOWN && mExpandDirection != EXPAND_DEFAULT) {
            int bottomEdge = ignoreBottomDecorations
                    ? anchor.getContext().getResources().getDisplayMetrics().heightPixels : displayFrame.bottom;
            returnedHeight = bottomEdge - (int) getStatusBarHeight(anchor);
            if (mBackground != null) {
                mBackground.getPadding(mTempRect);
                returnedHeight -= mTempRect.top + mTempRect.bottom;
            }
        } else {
            int bottomEdge = ignoreBottomDecorations
                    ? anchor.getContext().getResources().getDisplayMetrics().heightPixels
                    - (isForQuickTips() ? 0 : mBubblePortraitBottomOffset) : displayFrame.bottom;
            int distanceToBottom = bottomEdge - (anchorPos[1] + anchor.getHeight()) - yOffset;
            int distanceToTop = anchorPos[1] - displayFrame.top + yOffset;
            returnedHeight = Math.max(distanceToBottom, distanceToTop);
            if (mBackground != null) {
                mBackground.getPadding(mTempRect);
                returnedHeight -= mTempRect.top + mTempRect.bottom;
            }
        }
        return returnedHeight;
    }

    /**
     * <p>Updates the animation and flags of the popup window if it is showing.</p>
     */
    public void update() {
        if (!isShowing() || mContentView == null) {
            return;
        }

        // Assumes the window is attached and mPopupView holds WindowManager.LayoutParams.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) mPopupView.getLayoutParams();
        boolean needUpdate = false;

        int newAnim = computeAnimationResource(dropdownLayout, triangleLayout);
        if (newAnim != p.windowAnimations) {
            p.windowAnimations = newAnim;
            needUpdate = true;
        }

        int newFlags = computeFlags(p.flags);
        if (newFlags != p.flags) {
            p.flags = newFlags;
            needUpdate = true;
        }

        if (needUpdate) {
            CheckUtil.safeUpdateViewLayout(mPopupView, p, mWindowManager);
        }
    }

    /**
     * <p>Updates the state of the popup window, using the new dimension
     * provided. The popup window must have been opened prior to calling
     * this method; calling {@link #update(int, int)} on a popup window
     * that is not currently showing will not have any effects.</p>
     *
     * @param width the new popup width
     * @param height the new popup height
     */
    public void update(int width, int height) {
        if (dropdownLayout == null) {
            return;
        }

        update(dropdownLayout.x, dropdownLayout.y, width, height,false);
    }

    /**
     * <p>Updates the state of the popup window, using the new dimension
     * provided. The popup window must have been opened prior to calling
     * this method; calling {@link #update(int, int)} on a popup window
     * that is not currently showing will not have any effects.</p>
     *
     * @param x the new popup x position
     * @param y the new popup y position
     * @param width the new popup width
     * @param height the new popup height
     */
    public void update(int x, int y, int width, int height) {
        update(x, y, width, height,false);
    }

    /**
     * <p>Updates the state of the popup window, using the new dimension
     * provided. The popup window must have been opened prior to calling
     * this method; calling {@link #update(int, int)} on a popup window
     * that is not currently showing will not have any effects.</p>
     *
     * @param x the new popup x position
     * @param y the new popup y position
     * @param width the new popup width
     * @param height the new popup height
     * @param force reposition the window even if the specified
     *        position already seems to correspond to the LayoutParams
     */
    public void update(int x, int y, int width, int height, boolean force) {
        boolean needUpdate = force;
        // -1 means "keep the current size". Any other width is clamped to the min/max limits
        // before it is stored.
        if (width != -1) {
            width = checkWidthLimit(width);
            mLastWidth = width;
            setWidth(width);
        }

        if (height != -1) {
            mLastHeight = height;
            setHeight(height);
        }

        // The new size is stored even when not showing, so it applies to the next show.
        if (!isShowing() || mContentView == null) {
            return;
        }

        WindowManager.LayoutParams finallayoutParams=dropdownLayout;
        int finalWidth = (mWidthMode < 0) ? mWidthMode : mLastWidth ;
        if (width != -1 && finallayoutParams.width != finalWidth) {
            mLastWidth = finalWidth;
            finallayoutParams.width = finalWidth;
            needUpdate = true;
        }

        int finalHeight = (mHeightMode < 0) ? mHeightMode : mLastHeight ;
        if (height != -1 && finallayoutParams.height != finalHeight) {
            mLastHeight = finalHeight;
            finallayoutParams.height = finalHeight;

            needUpdate = true;
        }

        if (finallayoutParams.x != x) {
            finallayoutParams.x = x;
            needUpdate = true;
        }

        if (finallayoutParams.y!= y) {
            finallayoutParams.y = y;
            needUpdate = true;
        }


        int newAnim = computeAnimationResource(finallayoutParams, triangleLayout);
        if (newAnim != finallayoutParams.windowAnimations) {
	        finallayoutParams.windowAnimations = newAnim;
            needUpdate = true;
        }

        int newFlags = computeFlags(finallayoutParams.flags);
        if (newFlags != finallayoutParams.flags) {
            finallayoutParams.flags = newFlags;
            needUpdate = true;
        }

        if (needUpdate) {
            // Converts body coordinates to the merged window before applying them. dropdownLayout
            // itself stays in body coordinates.
            finallayoutParams = fixDrawingPosition(finallayoutParams, triangleLayout);
            CheckUtil.safeUpdateViewLayout(mPopupView,finallayoutParams,mWindowManager);
        }
    }

    /**
     * <p>Updates the dimension and position of the popup window.
     * Width and height can be set to {@link ViewGroup.LayoutParams#WRAP_CONTENT} or
     * {@link ViewGroup.LayoutParams#MATCH_PARENT} to ask the window to
     * adopt its preferred dimension; they can also be set to an explicit
     * size in pixels.</p>
     *
     * <p>This method has no effect if the popup is not showing.</p>
     *
     * @param anchor the popup's anchor view
     * @param width the new width, must be >= 0 or -1 to ignore
     * @param height the new height, must be >= 0 or -1 to ignore
     */
    public void update(View anchor, int width, int height) {
        update(anchor, false, 0, 0, true, width, height);
    }

    /**
     * <p>Updates the dimension of the the popup window, using the specific anchor and x,y offset.
     * Width and height can be set to {@link ViewGroup.LayoutParams#WRAP_CONTENT} or
     * {@link ViewGroup.LayoutParams#MATCH_PARENT} to ask the window to
     * adopt its preferred dimension; they can also be set to an explicit
     * size in pixels.</p>
     *
     * <p>This method has no effect if the popup is not showing.</p>
     *
     * @param anchor the popup's anchor view
     * @param xoff A horizontal offset from the anchor in pixels
     * @param yoff A vertical offset from the anchor in pixels
     * @param width the new width, must be >= 0 or -1 to ignore
     * @param height the new height, must be >= 0 or -1 to ignore
     */
    public void update(View anchor, int xoff, int yoff, int width, int height) {
        update(anchor, true, xoff, yoff, true, width, height);
    }

    /**
     * Base function the anchored update methods call.<br/>
     * Re-registers the anchor when it changed, recalculates the popup and triangle
     * positions and updates the window when anything differs.
     */
    final void update(View anchor, boolean updateLocation, int xoff, int yoff, boolean updateDimension,
            int width, int height) {
        boolean needUpdate = false;

        if (!isShowing() || mContentView == null) {
            return;
        }
        if (!isForQuickTips() && width != -1) {
            width = checkWidthLimit(width); //add limit
        }

        WeakReference<View> oldAnchor = mAnchor;
        // An offset change counts as a new anchor only for popups not shown as drop-downs; a
        // drop-down just keeps the new offsets.
        final boolean locationIsChange = (updateLocation && ((mAnchorXoff != xoff) || (mAnchorYoff != yoff)));
        final boolean isChanged = oldAnchor == null || oldAnchor.get() != anchor
                || (locationIsChange && !mIsDropdown);
        if (isChanged) {
            registerForScrollChanged(anchor, xoff, yoff);
        } else if (locationIsChange) {
            mAnchorXoff = xoff;
            mAnchorYoff = yoff;
        }

        WindowManager.LayoutParams p = dropdownLayout;

        int oldWidth = p.width;
        int oldHeight = p.height;
        if (updateDimension) {
            if (width == -1)
                width = mPopupWidth;
            else
                mPopupWidth = width;
            if (height == -1)
                height = mPopupHeight;
            else
                mPopupHeight = height;
            p.width = width;
            p.height = height;
            // Quick tips let a subclass hook recompute the height after a width change.
            if(isForQuickTips() && p.width != oldWidth) {
                resetHeight(p);
            }
        }

        int oldx = p.x;
        int oldy = p.y;

        findDropDownPosition(anchor, p, mAnchorXoff, mAnchorYoff);

        WindowManager.LayoutParams tp=triangleLayout;
        int oldTx = tp.x;
        int oldTy = tp.y;
        if(isForQuickTips()) {
            if(mExpandDirection == EXPAND_DEFAULT || mExpandDirection == EXPAND_UP || mExpandDirection == EXPAND_DOWN) {
                tp.width = mTriangle.getIntrinsicWidth();
                tp.height = mTriangle.getIntrinsicHeight();
            }else{
                if(mExpandRightTriangledDrawable != null )
                    tp.width = mExpandRightTriangledDrawable.getIntrinsicWidth();
                if(mExpandLeftTriangledDrawable != null )
                    tp.height = mExpandLeftTriangledDrawable.getIntrinsicHeight();
            }
        }
        findTrianglePosition(anchor, tp, mAnchorXoff, mAnchorYoff);

        // The window is touched only when something moved or resized, which avoids layout churn on
        // every scroll callback.
        if (p.x != oldx || p.y != oldy || oldWidth!= p.width || oldHeight != p.height || oldTx != tp.x || oldTy != tp.y) {
            needUpdate = true;
        }

        int newAnim = computeAnimationResource(p, tp);
        if (newAnim != p.windowAnimations) {
            p.windowAnimations = newAnim;
            needUpdate = true;
        }

        int newFlags = computeFlags(p.flags);
        if (newFlags != p.flags) {
            p.flags = newFlags;
            needUpdate = true;
        }

        if (needUpdate) {
            CheckUtil.safeUpdateViewLayout(mPopupView, fixDrawingPosition(p, tp), mWindowManager);
            if (isForQuickTips()) {
                setTouchDelegate();
            }
        }

    }

    /**
     *<p>if windows changed(such as rotation) after show, we need to update position by anchor to avoid incorrect window location <br>
     *   please don't call this function in background since some information maybe got invalid, making popup refresh in wrong position.
     *</p>
     */
    protected void updatePositionByAnchor(View anchor) {
        // Both layouts exist only after a drop-down show; otherwise this is a no-op.
        if (anchor != null && mPopupView != null && dropdownLayout != null && triangleLayout != null) {
            findDropDownPosition(anchor, this.dropdownLayout, mAnchorXoff, mAnchorYoff);
            findTrianglePosition(anchor, this.triangleLayout, mAnchorXoff, mAnchorYoff);

            update(dropdownLayout.x, dropdownLayout.y, -1, -1, true);

        }
    }
    /**
     * Uses the top of the visible display frame, which is the status bar height when it is shown
     * and 0 in full screen.
     */
    protected float getStatusBarHeight(View v){
        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Displays the content view in a popup window at the specified location.
     *
     * @param parent a view to get the window token from
     * @param gravity the gravity of the popup, 0 for top left
     * @param x the popup's x location offset
     * @param y the popup's y location offset
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Silently returns when the parent is not attached to a window yet, because there is no
        // token to add the window with.
        if (isShowing() || mContentView == null || parent.getWindowToken() == null) {
            return;
        }

        unregisterForScrollChanged();

        if(isForQuickTips()){
            mExpandDirection = EXPAND_NO_ANCHOR;
            mXoff = x; mYoff = y;
            registerForGlobalChanged(parent);
        }

        mIsShowing = true;
        mIsDropdown = false;

        WindowManager.LayoutParams p = createPopupLayout(parent.getWindowToken());
        // Prepare first so the popup size is taken before the params are changed
        preparePopup(p);

        // A gravity of 0 is treated as top-left, so x and y remain absolute offsets.
        p.gravity = gravity == 0 ? Gravity.TOP | Gravity.LEFT : gravity;
        p.x = x;
        p.y = y;

        if (mHeightMode < 0) p.height = mLastHeight = mHeightMode;
        if (mWidthMode < 0) p.width = mLastWidth = mWidthMode;


        // A zero-height window would be invisible, so it gets a fixed 100-pixel minimum.
        if(p!=null && p.height == 0) {
            p.height = minWindowHeight;
        }


        //=====================================================================================================
        //Quick tips without anchor use the hint animation and show no arrow
        if(isForQuickTips()){
            TypedArray buttonAttributes = mContext.obtainStyledAttributes(null, R.styleable.PopupBubbleWindow, 0, R.style.PopupAnimationStyle);
            int def = buttonAttributes.getResourceId(R.styleable.PopupBubbleWindow_android_dropDownHintAppearance, R.style.DropDownCenter);
            buttonAttributes.recycle();
            if(p != null) p.windowAnimations = def;
            PopupBubbleViewContainer pbv = getBubbleContainer();
            if (pbv != null) pbv.updateEnvironmentNoArrow();

        }
        //======================================================================================================
        if(p!=null){
            invokePopup(p);
        }
    }


    /**
     * <p>Display the content view in a popup window anchored to the bottom
     * border of the {@code anchor} view offset by (0, 0).</p>
     *
     * <p>If the view is already showing or has not been measured yet, the call
     * is ignored.</p>
     */
    public void showAsDropDown(View anchor) {

        showAsDropDown(anchor, 0, 0);
    }

    /**
     * Displays the content view in a popup window anchored to the {@code anchor} view,
     * together with the triangle pointing at it.
     */
    public void showAsDropDown(View anchor, int xoff, int yoff) {

        if (isShowing() || mContentView == null || anchor.getWindowToken() == null) {
            return;
        }

        if(isForQuickTips()){
            mXoff = xoff;
            mYoff = yoff;
        }

        Rect padding = new Rect();
        if (mBackground != null) {
            mBackground.getPadding(padding);
        }

        // The content is measured before the layout is built, so a wrap-content size already
        // includes the background padding when the body is positioned.
        if(mWidthMode == ViewGroup.LayoutParams.WRAP_CONTENT || mHeightMode == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mContentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

	      if (mWidthMode == ViewGroup.LayoutParams.WRAP_CONTENT){
            mLastWidth =mWidth = mContentView.getMeasuredWidth() + padding.left + padding.right;
        }
	      if (mHeightMode == ViewGroup.LayoutParams.WRAP_CONTENT){
            mLastHeight = mHeight = mContentView.getMeasuredHeight() + padding.top + padding.bottom ;
        }

		  // Listeners are registered before the window is shown, so the first scroll after showing
		  // repositions it.
		  registerForScrollChanged(anchor, xoff, yoff);
		  if(isForQuickTips()){
        registerForGlobalChanged(anchor);
      }

        mIsShowing = true;
        mIsDropdown = true;

        WindowManager.LayoutParams p = createPopupLayout(anchor.getWindowToken());

        if (mWidthMode == ViewGroup.LayoutParams.MATCH_PARENT) {
            mLastWidth = mWidthMode;
            p.width = mWidthMode;
        }

        if (mHeightMode == ViewGroup.LayoutParams.MATCH_PARENT) {
            mLastHeight = mHeightMode;
            p.height = mHeightMode;
        }

        preparePopup(p);


        findDropDownPosition(anchor, p, xoff, yoff);


      // Clamping can cut the height to 0; the minimum keeps the window visible.
      if(p!=null && p.height == 0) {
        p.height = minWindowHeight;
      }


        //===========================================================================================================
        //Show triangle view
        WindowManager.LayoutParams tp = createTriangleLayout(anchor.getWindowToken());

        findTrianglePosition(anchor, tp, xoff, yoff);


        if(p!=null) {
            // The animation is chosen from body and triangle coordinates before they are merged.
            p.windowAnimations = computeAnimationResource(p, tp);
            //==============================================================================================================

            invokePopup(fixDrawingPosition(p, tp));
        }


    }


    /**
     * Dismiss the popup window.
     */
    public void dismiss() {
        if (!isShowing() || mPopupView == null) {
            return;
        }
        // Unregistering first stops scroll callbacks from reaching a popup whose window is gone.
        unregisterForScrollChanged();//avoid reference closed popup window incorrectly and then cause crash issue
		if(isForQuickTips()) {
            unregisterForGlobalChanged();
            releaseTouchDelegate();
        }else
        {
            PopupBubbleViewContainer pbv = getBubbleContainer();
            WindowManager.LayoutParams p=this.dropdownLayout;
            WindowManager.LayoutParams tp=this.triangleLayout;
        }
		dismissWithoutAnimation();

    }

    /** Clear popup window immediately. */
    public void dismissWithoutAnimation() {
        if (isShowing() && mPopupView !=null) {
            endDismissAnimation();
        }
    }

    /** Removes the popup window and notifies the dismiss listener. */
    private void endDismissAnimation() {
        try {
            if(mWindowManager!= null) {
                mWindowManager.removeViewImmediate(mPopupView);
            }
            isViewRemove = true;
        }catch (Exception e){
            e.printStackTrace();
            return;
        }finally {
            mPopupView = null;

            mIsShowing = false;
            if (mOnDismissListener != null)
            {
                Log.i(TAG, "call onDismissListener");
                mOnDismissListener.onDismiss();
            }

        }
    }

    protected void releaseTouchDelegate() {
    }

    private class PopupBubbleViewContainer extends LinearLayout {


        private FrameLayout containerView = null;
        private ImageView firstView= null;
        private ImageView lastView = null;
        @ViewDebug.ExportedProperty(category = "CommonControl", mapping = {
                @ViewDebug.IntToString(from = EXPAND_DEFAULT, to = "EXPAND_DEFAULT"),
                @ViewDebug.IntToString(from = EXPAND_DOWN, to = "EXPAND_DOWN"),
                @ViewDebug.IntToString(from = EXPAND_UP, to = "EXPAND_UP"),
                @ViewDebug.IntToString(from = EXPAND_LEFT, to = "EXPAND_LEFT"),
                @ViewDebug.IntToString(from = EXPAND_RIGHT, to = "EXPAND_RIGHT")})
        private int previousDirection = Integer.MIN_VALUE;
        /**
         * PopupBubble using 3 frame to composite the entire bubble background<br>
         * <li>firstView, containerView and lastView
         */
        public PopupBubbleViewContainer(Context context) {
            // Child views added through the one-argument addView reach LinearLayout's own list,
            // not the overridden two-argument method, so the three frame views become direct
            // children.
            super(context);
            setChildrenDrawingOrderEnabled(true);


            firstView = new ImageView(context);
            firstView.setVisibility(GONE);
            firstView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            lastView = new ImageView(context);
            lastView.setVisibility(GONE);
            lastView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            containerView = new FrameLayout(context);
            containerView.setVisibility(GONE);
            containerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            if(isForQuickTips()) {
                setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }

            addView(firstView);
            addView(containerView);
            addView(lastView);
        }

        // Shows the content without any arrow
        private void updateEnvironmentNoArrow() {
            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) containerView.getLayoutParams();
            containerParams.weight = 1;
            containerParams.width = (getOrientation() == VERTICAL) ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
            containerParams.height = (getOrientation() == VERTICAL) ? 0 : LinearLayout.LayoutParams.MATCH_PARENT;

            containerView.setLayoutParams(containerParams);
            containerView.setVisibility(VISIBLE);

        }

        // Shows the arrow view matching the expand direction
        public void updateEnvironment() {

            // Rebuilding the frames is skipped when the direction is unchanged.
            if(mExpandDirection != previousDirection ) {

                switch (mExpandDirection) {
                    case EXPAND_UP:
                        // Hiding the container while reordering and showing it again afterwards
                        // keeps it from being laid out with stale weights.
                        containerView.setVisibility(GONE);
                        firstView.setVisibility(GONE);
                        lastView.setVisibility(VISIBLE);
                        lastView.setBackgroundDrawable(mBelowTriangledDrawable);
                        if (getOrientation() != VERTICAL) setOrientation(VERTICAL);

                        break;
                    case EXPAND_DOWN:

                        containerView.setVisibility(GONE);
                        lastView.setVisibility(GONE);
                        firstView.setVisibility(VISIBLE);

                        firstView.setBackgroundDrawable(mTriangle);
                        if (getOrientation() != VERTICAL) setOrientation(VERTICAL);

                        break;
                    case EXPAND_LEFT:
                        containerView.setVisibility(GONE);
                        firstView.setVisibility(GONE);
                        lastView.setVisibility(VISIBLE);
                        lastView.setBackgroundDrawable(mExpandLeftTriangledDrawable);
                        if (getOrientation() != HORIZONTAL) setOrientation(HORIZONTAL);

                        break;
                    case EXPAND_RIGHT:
                        containerView.setVisibility(GONE);
                        lastView.setVisibility(GONE);
                        firstView.setVisibility(VISIBLE);
                        firstView.setBackgroundDrawable(mExpandRightTriangledDrawable);
                        if (getOrientation() != HORIZONTAL) setOrientation(HORIZONTAL);

                        break;
                    default:
                        containerView.setVisibility(GONE);
                        break;
                }

                LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) containerView.getLayoutParams();
                containerParams.weight = 1;
                // Weight 1 with zero size on the main axis lets the body take whatever the arrow
                // leaves.
                containerParams.width = (getOrientation() == VERTICAL) ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
                containerParams.height = (getOrientation() == VERTICAL) ? 0 : LinearLayout.LayoutParams.MATCH_PARENT;

                containerView.setLayoutParams(containerParams);
                containerView.setVisibility(VISIBLE);
                previousDirection = mExpandDirection;
            }
        }


        public void updateIndicatorOffset(int xOffset, int yOffset){

            int direction = mExpandDirection;
            switch(direction){
                case EXPAND_UP:{
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lastView.getLayoutParams();
                    lp.leftMargin = xOffset;
                    if(isForQuickTips()){
                        lp.topMargin = -yOffset;
                        lp.bottomMargin = yOffset;
                    }
                    lastView.setLayoutParams(lp);
                    if(!isForQuickTips()){
                        LinearLayout.LayoutParams elp = (LinearLayout.LayoutParams)containerView.getLayoutParams();
                        // The negative margin pulls the body under the arrow, so both draw as one
                        // shape.
                        elp.bottomMargin = -yOffset;
                        containerView.setLayoutParams(elp);
                    }
                    break;
                }
                case EXPAND_DOWN:{
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) firstView.getLayoutParams();
                    lp.leftMargin = xOffset;
                    if(isForQuickTips()){
                        lp.topMargin = yOffset;
                        lp.bottomMargin = -yOffset;
                    }
                    firstView.setLayoutParams(lp);
                    if(!isForQuickTips()){
                        LinearLayout.LayoutParams elp = (LinearLayout.LayoutParams)containerView.getLayoutParams();
                        elp.topMargin = -yOffset;
                        containerView.setLayoutParams(elp);
                    }
                    break;
                }
                case EXPAND_LEFT:{
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lastView.getLayoutParams();
                    lp.topMargin = yOffset;
                    if(isForQuickTips()){
                        lp.rightMargin = xOffset;
                        lp.leftMargin = -xOffset;
                    }
                    lastView.setLayoutParams(lp);
                    if(!isForQuickTips()){
                        LinearLayout.LayoutParams elp = (LinearLayout.LayoutParams)containerView.getLayoutParams();
                        elp.rightMargin = -xOffset;
                        containerView.setLayoutParams(elp);
                    }
                    break;
                }
                case EXPAND_RIGHT:{
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) firstView.getLayoutParams();
                    lp.topMargin = yOffset;
                    if(isForQuickTips()){
                        lp.leftMargin = xOffset;
                        lp.rightMargin = -xOffset;
                    }
                    firstView.setLayoutParams(lp);
                    if(!isForQuickTips()){
                        LinearLayout.LayoutParams elp = (LinearLayout.LayoutParams)containerView.getLayoutParams();
                        elp.leftMargin = -xOffset;
                        containerView.setLayoutParams(elp);
                    }
                    break;
                }
            }
        }

        @Override
        public void addView(View child, ViewGroup.LayoutParams params) {
            // Null during super construction; content passed here goes inside the body frame, and
            // any old parent is detached first.
            if (containerView!=null) {
                if(child.getParent() !=null ){
                    ((ViewGroup) child.getParent()).removeView(child);
                }

                containerView.addView(child, params);
            }
        }

        @Override
        public void removeView(View view) {
            if (containerView!=null)
                containerView.removeView(view);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (mTouchInterceptor != null && mTouchInterceptor.onTouch(this, event)) {
                return true;
            }
            return super.dispatchTouchEvent(event);
        }

        @Override
        public void setBackgroundDrawable(Drawable background) {
            // The background belongs to the body frame, not the arrow row, so the arrow sits
            // outside it.
            if (containerView!=null) containerView.setBackgroundDrawable(background);
        }

        @Override
        public Drawable getBackground() {
            return containerView != null ? containerView.getBackground() : null;
        }

        @Override
        public void sendAccessibilityEvent(int eventType) {
            // clients are interested in the content, not the container, so we
            // call those callbacks
            // instead if an accessibility event is fired by the container.
            if (mContentView != null )
                mContentView.sendAccessibilityEvent(eventType);
                // fall back on default behavior
            else
                super.sendAccessibilityEvent(eventType);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean result = true;
            KeyEvent.DispatcherState state;
            // BACK and MENU are tracked from the first down press, and the popup closes only on a
            // matching, non-cancelled up.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    state = getKeyDispatcherState();
                    if (state != null)
                        state.startTracking(event, this);
                    return result;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event)
                            && !event.isCanceled()) {
                        dismiss();
                        return result;
                    }
                }
            }
            result = super.dispatchKeyEvent(event);
            return result;
        }


        /**
         * Swaps children 0 and 1, so the content container (index 1) draws first and the leading
         * arrow (firstView, index 0) draws on top of it. The trailing arrow (index 2) keeps its
         * place and already draws last. The mapping only holds for the three children added in the
         * constructor; any fourth child throws.
         */
        @Override
        protected int getChildDrawingOrder(int childCount, int i) {
            // Draw the container before the leading arrow view.
            if(childCount > 3){
                // Any extra child would break the three-view swap, so it fails loudly instead of
                // drawing in a mixed-up order.
                throw new RuntimeException("getChildDrawingOrder():"+childCount);
            }
            if(i==0 ){
                i=1;
            }else if(i==1){
                i=0;
            }
            return i;

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (isForQuickTips()) {
                return super.onTouchEvent(event);
            }

            // Plain bubbles close on a down touch outside their bounds, or on an outside event
            // when outside touches are watched.
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            if ((event.getAction() == MotionEvent.ACTION_DOWN) &&
                    ((x < this.getLeft()) || (x > this.getRight()) ||
                            (y < this.getTop()) || (y > this.getBottom()))) {
                dismiss();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismiss();
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
    }



     protected int checkContentWidthLimit(int width){
        initLimit();
        // A customised width takes priority over the requested one. The max is applied last, so it
        // wins if the min exceeds it.
        width = (mCustomizedContentWidth > 0)?Math.min(Math.max(mCustomizedContentWidth, mMinContentWidth), mMaxContentWidth):Math.min
                (Math.max(width, mMinContentWidth), mMaxContentWidth);

        return width;
    }

    protected int checkWidthLimit(int width){
        initLimit();
        // With a customised content width, the background padding is added to get the window width
        // before clamping.
        if(mCustomizedContentWidth>0 && mBackground!=null){
            mBackground.getPadding(mTempRect);
            width =mCustomizedContentWidth+ mTempRect.left + mTempRect.right ;
        }
        width = Math.min(Math.max(width, mMinWidth), mMaxWidth);
        return width;
    }


    private Drawable mTriangle;

    private Drawable mBelowTriangledDrawable=null;
    private Drawable mExpandRightTriangledDrawable=null;
    private Drawable mExpandLeftTriangledDrawable =null;


    private int mBubbleLandVerticalOffset;
    private int mBubbleLandHorizontalOffset;

    private int mBubblePortraitBottomOffset;

    protected int mBubbleBodyOffset;
    protected int mBubbleHeadOffset;
    protected int mBubbleLandHeadOffset;
    protected int mBubbleLandBodyOffset;
    private int mTriangledOffset;
    private int mTriangleId;
    private int mTipsArrawShadowId;

    private int mTriangleEdgeLimit;

    private int mBubbleVerticalOffset;
    private int mBubbleHorizontalOffset;

    private HtcListView mListView;

    void setListViewHook(HtcListView lv) { mListView = lv; }

}
