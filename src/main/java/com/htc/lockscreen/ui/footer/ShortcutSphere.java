/*
 * Shows one shortcut as a draggable footer item: its icon and an optional count bubble, bound to a
 * ShortcutInfo through setShortcutInfo. updateUI is the central refresh. It inflates the children
 * on demand, turns the shortcut icon into a color bitmap and a gray idle bitmap, sets the count
 * and bubble position, picks color or gray, then lets Sphere.updateVisibility show or hide the
 * view. startDragView and stopDragView flip mDragState, so the item can switch between gray at
 * rest and color while dragged. mIsChinaSense is read once at construction; it selects another
 * layout and skips the margin, bubble and color handling.
 */
package com.htc.lockscreen.ui.footer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.lockscreen.Const;
import com.htc.lockscreen.R;
import com.htc.lockscreen.ctrl.LSState;
import com.htc.lockscreen.debug.MyLog;
import com.htc.lockscreen.keyguard.HtcKeyguardViewStateManager;
import com.htc.lockscreen.setting.ShortcutInfo;
import com.htc.lockscreen.util.ImageUtil;
import com.htc.lockscreen.util.MyProjectSettings;
import com.htc.lockscreen.util.MyUtil;
import com.htc.lockscreen.util.ShortcutMetaData;

public class ShortcutSphere extends Sphere implements View.OnClickListener {
    private static final String PREFIX = "ShortcutSphere";
    private Context mContext = null;
    private ShortcutInfo mShortcutInfo = null;
    private ImageView mImageView_Icon = null;
    private TextView mTextView_Count = null;
    private boolean mInflated = false;
    /**
     * Pixel margins read from XML attributes by updateAttrs; zero means "not set", and the
     * inflated layout's own margins are kept.
     */
    private int mIconMarginLeft = 0;
    private int mCountMarginRight = 0;

    private boolean mIsChinaSense = false;
    /**
     * Slot position passed to setShortcutInfo. Slots 0 and 3 get edge alignment in the
     * mIsChinaSense layout, and slot 0 also consults LSState in shouldShow.
     */
    private int mIndex = -1;

    /**
     * Both bitmaps come from the same shortcut icon in updateUI; updateShortcutColor chooses
     * between them.
     */
    private Bitmap mGrayImage = null;
    private Bitmap mColorImage = null;

    /**
     * Starts at DRAG_END, so with shrink support the icon is gray until a drag begins.
     */
    private DragState mDragState = DragState.DRAG_END;

    /**
     * Rebuilt on each positive setCount and cleared to null at zero, which leaves the count view
     * with no background.
     */
    private BitmapDrawable mGrayBubbleImage = null;
    private BitmapDrawable mColoBubblerImage = null;
    private LSState mLSState;

    private enum DragState{
        DRAG_START,
        DRAG_END;
    }
    
    public ShortcutSphere(Context context) {
        this(context, null);
    }

    public ShortcutSphere(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sphere's constructor calls updateVisibility, and so this class's shouldShow, before this
     * class's field initializers run. mShortcutInfo is still null then, so shouldShow returns
     * false. init must precede updateAttrs because updateAttrs checks mIsChinaSense.
     */
    public ShortcutSphere(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        updateAttrs(context, attrs);
    }
    
    /**
     * Builds a bitmap from common_notification_on and the theme overlay color through ImageUtil.
     * Returns null when the context, its resources or the bitmap is null.
     */
    public static Drawable getCommonNotificationBG(Context context){
        Drawable ret = null;
        Resources res = null;
        
        if(context != null){
            res = context.getResources();
            
            if(res != null){
                Bitmap bitmap = ImageUtil.getBitmap(res.getDrawable(R.drawable.common_notification_on),
                        MyUtil.getThemeOverlayColor(context));
                
                if(bitmap != null){
                    ret =  new BitmapDrawable(res, bitmap);
                }
            }
        }
        
        return ret;
    }

    private void init(Context context) {
		mContext = context;
		mIsChinaSense = MyProjectSettings.isSupportChinaSenseFeature();
        mLSState = LSState.getInstance();
	}

    private void initView() {
        // Guarded by mInflated, so repeated calls do nothing until uninitView clears the flag.
        if (!mInflated) {

            if (mIsChinaSense)
            {
                inflate(mContext , R.layout.specific_lockscreen_shortcut_china, this);
            }
            else
            {
                inflate(mContext , R.layout.specific_lockscreen_shortcut, this);
                
            }
            mImageView_Icon = (ImageView) this.findViewById(R.id.shortcutpanel_shortcut_icon);
            mTextView_Count = (TextView) this.findViewById(R.id.shortcutpanel_shortcut_count);

            mInflated = true;

            // Attribute margins override the layout only when nonzero. The casts assume the
            // children sit in a RelativeLayout.
            if (mIconMarginLeft != 0 && mImageView_Icon != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mImageView_Icon.getLayoutParams();
                if (lp != null) {
                    lp.leftMargin = mIconMarginLeft;
                    mImageView_Icon.setLayoutParams(lp);
                }
            }
            if (mCountMarginRight != 0 && mTextView_Count != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTextView_Count.getLayoutParams();
                if (lp != null) {
                    lp.rightMargin = mCountMarginRight;
                    mTextView_Count.setLayoutParams(lp);
                }
            }

            // The listener acts only under touch exploration; see onClick.
            setClickable(true); 
            setOnClickListener(this);
        }
    }

    private boolean isFolder() {
        return (mShortcutInfo != null)?mShortcutInfo.isFolder():false;
    }

    private void setBubblePosition() {
        if (!mIsChinaSense)
        {
            // With no shortcut, type 0 takes the non-folder branch below.
            int type = (mShortcutInfo != null) ? mShortcutInfo.getItemType() : 0;
            if (mTextView_Count != null) {
                int bubblemarge_right = 0;
                int bubblemarge_bottom = 0;
                int shortcuticon_marge_bottom = 0;
                int folderbubblemarge_right = 0;
                int folderbubblemarge_bottom = 0;
                Resources res = (mContext != null) ? mContext.getResources() : null;
                if (res != null) {
                    bubblemarge_right = res.getDimensionPixelSize(R.dimen.shortcut_bubble_marge_right);
                    shortcuticon_marge_bottom = res.getDimensionPixelSize(R.dimen.shortcut_marge_bottom);
                    bubblemarge_bottom = shortcuticon_marge_bottom + res.getDimensionPixelSize(R.dimen.shortcut_bubble_marge_bottom);
                    folderbubblemarge_right = res.getDimensionPixelSize(R.dimen.shortcut_folder_bubble_marge_right);
                    // The folder bottom margin is the base margin minus an offset. With a base of
                    // 10 px and an offset of 12 px it is -2, so the guard below leaves the
                    // existing bottom margin untouched.
                    folderbubblemarge_bottom = shortcuticon_marge_bottom -res.getDimensionPixelSize(R.dimen.shortcut_folder_bubble_marge_bottom);
                }
                // Margins are written only when positive. Non-positive values keep whatever the
                // params already held, including values set by an earlier call.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTextView_Count.getLayoutParams();
                // reset the layout parameters
                if (type >= 2) {
                    // The folder bottom margin is applied only when it is positive.
                    if (folderbubblemarge_bottom > 0)
                        lp.bottomMargin = folderbubblemarge_bottom;
                    if (folderbubblemarge_right > 0)
                        lp.rightMargin = folderbubblemarge_right;
                } else {
                    if (bubblemarge_bottom > 0)
                        lp.bottomMargin = bubblemarge_bottom;
                    if (bubblemarge_right > 0)
                        lp.rightMargin = bubblemarge_right;
                }
                mTextView_Count.setLayoutParams(lp);
            }
        }
    }

    /**
     * Counts of 0 or less hide the bubble, and 1 to 99 show the number. Counts of 100 and above
     * show "99+" in the smaller notification_info_xs size: 5 gives "5", 150 gives "99+".
     */
    private void setCount(int count) {
        if (mTextView_Count != null) {
            String countStr = null;
            float textSize = mContext.getResources().getDimension(R.dimen.notification_info_s);

            if (count > 0) {
                if (count >= 100) {
					countStr = "99+";
                    textSize = mContext.getResources().getDimension(R.dimen.notification_info_xs);
                } else {
                    countStr = "" + count;
                }
            }
            
		    if (TextUtils.isEmpty(countStr)){
                mTextView_Count.setText("");
				mTextView_Count.setVisibility(View.INVISIBLE);
                
                mColoBubblerImage = null;
                mGrayBubbleImage = null;
		    }
		    else{
				mTextView_Count.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				mTextView_Count.setText(countStr);
                
                mColoBubblerImage = (BitmapDrawable)getCommonNotificationBG(mContext);
                // The gray bubble is derived from the color one, so both always describe the same
                // count.
                mGrayBubbleImage = new BitmapDrawable(mContext.getResources(), ImageUtil.convertShortcutBubbleIdleImage(mColoBubblerImage));
                
				mTextView_Count.setVisibility(View.VISIBLE);
		    }

            // Reapplies the icon and bubble under the current drag state so the new bubble
            // drawables take effect at once.
            updateShortcutColor();
        } 
    }

    private void setIcon(Bitmap bmp) {
        Resources res = (mContext != null) ? mContext.getResources() : null;
        // Falls back to a null drawable, which clears the icon, when the bitmap or the resources
        // are missing.
        Drawable dr = (res != null && bmp != null) ? new BitmapDrawable(res, bmp) : null;

        setIcon(dr);
    }

    private void setIcon(Drawable dr) {
        if (mImageView_Icon != null) {
            // Margins and alignment are recomputed on every icon change, so they follow the
            // current shortcut's folder status and slot.
            updateLayoutForFolder();
            updateLayoutForChinaSense();
            // Any non-bitmap drawable, null included, gets FIT_XY. Bitmaps are shown unscaled with
            // CENTER.
            if (!(dr instanceof BitmapDrawable))
            {
                mImageView_Icon.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            else
            {
                mImageView_Icon.setScaleType(ImageView.ScaleType.CENTER);
            }
            mImageView_Icon.setImageDrawable(dr);
        }
    }

    private void updateAttrs(Context context, AttributeSet attrs) {
		if (context != null && attrs != null && !mIsChinaSense)
        {
            // Indices 0 and 1 of the shortcut styleable hold resource ids of dimensions, which are
            // resolved to pixels. The array is recycled in finally even if resolving fails.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.shortcut, 0, 0);

            if (ta != null) {
                try {
                    Resources res = context.getResources();
                    if (res != null) {
                        int leftMarge = ta.getResourceId(0, 0);
                        int rightMarge = ta.getResourceId(1, 0);

                        if (leftMarge > 0)
                            mIconMarginLeft = res.getDimensionPixelSize(leftMarge);
                        if (rightMarge > 0)
                            mCountMarginRight = res.getDimensionPixelSize(rightMarge);
					}
				} catch (Exception e) {
					MyLog.w(PREFIX, "updAttrs e: " + e);
				} finally {
					ta.recycle();
				}
			}
        }
    }

    private void updateLayoutForChinaSense() {
        if (mImageView_Icon != null && mIsChinaSense) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mImageView_Icon.getLayoutParams();
            if (lp != null) {
                // Only slots 0 and 3 get a parent-edge rule; other indices keep the layout's
                // rules.
                if (mIndex == 0) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (mIndex == 3) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                mImageView_Icon.setLayoutParams(lp);
            }
        }
    }

    private void updateLayoutForFolder() {
        if (!mIsChinaSense)
        {
            // The non-folder margin is the attribute margin, or the shortcut_icon_marge_left
            // dimension when none was set. Folders always use shortcut_folder_icon_marge_left.
            int left = (mIconMarginLeft != 0) ? mIconMarginLeft : mContext.getResources().getDimensionPixelSize(R.dimen.shortcut_icon_marge_left);
            int folderLeft = isFolder() ? mContext.getResources().getDimensionPixelSize(
                    R.dimen.shortcut_folder_icon_marge_left) : left;
            if (mImageView_Icon != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mImageView_Icon.getLayoutParams();
                lp.leftMargin = folderLeft;
                mImageView_Icon.setLayoutParams(lp);
            }
        }
    }

    private void updateShortcutColor() {
        if (mImageView_Icon != null && mTextView_Count != null && !mIsChinaSense) {
            boolean useColor = true;

            // Gray is used only when shrink is supported and no drag is active. Without shrink
            // support the item is always in color.
            if (mDragState != DragState.DRAG_START && MyProjectSettings.SupportShrinkShortcut()) {
                useColor = false;
            } 
            
            final Bitmap bmp = useColor ? mColorImage : mGrayImage;
            final BitmapDrawable back = useColor ? mColoBubblerImage : mGrayBubbleImage;
            
            setIcon(bmp);
            
            // In the gray state the bubble shrinks to 80% scale and 50% alpha.
            final float targetValue = useColor ? 1.0f : 0.8f;
            final float targetAlpha = useColor ? 1.0f : 0.5f; 
            
            mTextView_Count.setBackground(back);
            mTextView_Count.setScaleX(targetValue);
            mTextView_Count.setScaleY(targetValue);
            mTextView_Count.setAlpha(targetAlpha);            
         }
    }

    private void updateUI() {
        if (!mInflated) {
            initView();
        }

        Drawable icon = null;

        if (mShortcutInfo != null) {
            // A failing icon load is only logged; the icon stays null, and the bitmaps below are
            // built from null.
            try{
                icon = mShortcutInfo.getIcon(getContext());
            }
            catch(Exception e){
                MyLog.i(PREFIX , "get icon e: " + e);
            }

            mColorImage = ImageUtil.getBitmap(icon);
            mGrayImage = ImageUtil.convertShortcutIdleImage(icon);
            
            setCount(mShortcutInfo.getCount());

            setBubblePosition();
        } else {
            mColorImage = null;
            mGrayImage = null;
            setCount(0);
        }

        if (!mIsChinaSense)
        {
            updateShortcutColor();
        }
        else
        {        
            // The mIsChinaSense path shows the raw drawable directly, with no color or gray
            // bitmaps.
            setIcon(icon);   
        }
        // Visibility is evaluated last, after mShortcutInfo and mIndex are in place for
        // shouldShow.
        updateVisibility();
    }

    @Override
    public void cleanUp() {
        
        uninitView();
        
        super.cleanUp();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // On hover-enter or accessibility focus, the spoken text is "title, " followed by the tap
        // hint; the title is dropped when empty. Returns true for every event type.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER
                || event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            StringBuffer buff = new StringBuffer(100);

            if (mShortcutInfo != null) {
                String st = mShortcutInfo.getTitle();
                if (!TextUtils.isEmpty(st)) {
                    buff.append(st).append(", ");
                }
            }
            buff.append(getContext().getResources().getString(R.string.accessibility_tap_activate_program));

            event.getText().add(buff);
        }

        return true;
    }

    /**
     * Drops the children, reinflates the layout chosen by mIsChinaSense, and refills it from the
     * current shortcut.
     */
    public void forceRecreateLayout() {
		uninitView();
        initView();
        updateUI();
    }

    public String getClassName() {
        return (mShortcutInfo != null) ? mShortcutInfo.getClassName() : null;
    }

    public String getPackageName() {
        return (mShortcutInfo != null) ? mShortcutInfo.getPackageName() : null;
    }

    public ShortcutInfo getShortcutInfo() {
        return mShortcutInfo;
    }

    public ShortcutMetaData getShortcutMetaData(){
        return (mShortcutInfo != null) ? mShortcutInfo.getShortcutMetaData() : null;
    }

    public boolean isHtcCamera() {
        return MyUtil.isHtcCamera(mContext, getPackageName(), getClassName());
    }

    public boolean isKidmodeAp() {
    	boolean ret = false;
    	
        if ("com.zoodles.kidmode".equals(getPackageName())) {
        	ret = true;
			MyLog.i(PREFIX, "isKid: " + ret);
        }
		
		return ret;
    }
    
    @Override
    public boolean isLaunchApp() {
        // Folder shortcuts do not launch an app.
        return !MyUtil.isFolderShortcut(this);
    }

    @Override
    public boolean isPlayUnlockAnimation() {
        // The camera shortcut skips the unlock animation.
        return !isHtcCamera();
    }

    public boolean isShortcutNeedExist() {
        return shouldShow();
    }

    @Override
    public boolean isUnlockWhenDrop() {
        return true;
    }

	@Override
	public void onClick(View v) {	
        // Acts only under touch exploration. It launches the shortcut first, then asks the
        // keyguard manager to unlock after Const.sUnlockDelayForLaunchAp. Nothing happens when the
        // manager is null.
        if (MyUtil.isTouchExplorationEnabled()) {
			MyLog.i(PREFIX, "onClick");
            HtcKeyguardViewStateManager hksvsm = MyUtil.getKeyguardViewStateManager();
            if (hksvsm != null) {
                startActivity(0);
                hksvsm.unlock(Const.sUnlockDelayForLaunchAp, 1);
            }
        }
	}
	

	@Override
	public void onDragViewClicked() {
		onClick(this);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        updateUI();
    }

    @Override
    public void onHoverChanged(boolean hovered) {
        MyLog.d(PREFIX, "onHoverChanged:" + hovered);
        super.onHoverChanged(hovered);
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        // Returning true keeps hover events on this view rather than its children.
        return true;
    }

    public void resetShortcutInfo() {
        mShortcutInfo = null;
        updateUI();
    }
    
    /**
     * Clears only the display; mShortcutInfo and the cached bitmaps are kept.
     */
    public void resetUI() {
        setIcon((Drawable)null);
        setCount(0);
    }

    public void setShortcutInfo(ShortcutInfo shortcutInfo, int index) {
        MyLog.i(PREFIX, "setShortcutInfo: " + index + ", " + shortcutInfo);
        this.mShortcutInfo = shortcutInfo;
        this.mIndex = index;
        updateUI();
    }

    @Override
    public boolean shouldShow() {
        Intent intent = null;
        
        if (mShortcutInfo != null) {
            intent = mShortcutInfo.getIntent();
        }

        // Requires a launch intent. Slot 0 also requires that LSState does not report its info as
        // visible; a null LSState counts as not visible.
        return (mIndex == 0)?((((mLSState != null)?(!mLSState.isSinaInfoVisiable()):true)) && intent != null) : (intent != null);
    }

    public void startActivity(int cropRectSource) {
        if (mShortcutInfo != null) {
            mShortcutInfo.startApplication(cropRectSource);
        }
    }

    @Override
    public synchronized View startDragView() {
        // The drag state is set before the color refresh so the dragged view shows in color. The
        // refresh is skipped when no shortcut is bound.
        mDragState = DragState.DRAG_START;
		if (mShortcutInfo != null) {
			updateShortcutColor();
        }
        return super.startDragView();
    }

    @Override
    public synchronized void stopDragView() {
        mDragState = DragState.DRAG_END;
		if (mShortcutInfo != null) {
			updateShortcutColor();
        }
        super.stopDragView();
    }

    /**
     * After this, mImageView_Icon and mTextView_Count are null, and icon and count updates are
     * no-ops until initView runs again.
     */
    public void uninitView()
    {
        removeAllViews();
        
        mImageView_Icon = null;
        mTextView_Count = null;
        mInflated = false;
    }
}
