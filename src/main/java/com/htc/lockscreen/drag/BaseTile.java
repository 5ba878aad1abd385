/*
 * Provides a lock screen tile that drags only vertically and, when dropped, scrolls its content
 * upward and by default fades it out. Subclasses change behavior by overriding hook methods such
 * as the button count, whether the tile has a click action and whether it fades on drop. The base
 * versions report no buttons, no action, fade and unlock. Buttons belong to a tile and send drops
 * back to it through onButtonDrop, and an optional callback is told each time layout finishes.
 */
package com.htc.lockscreen.drag;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import com.htc.lockscreen.debug.MyLog;

public class BaseTile extends DraggableView
{
    private static final String PREFIX            = "BaseTile";
    private Context             mContext;
    /**
     * Alpha keyframes spread evenly over the animation's progress. With 11 values, alpha reaches 0
     * at the sixth keyframe, halfway through, and stays 0 for the rest of the drop.
     */
    private float[]             mFadeoutAnime     = new float[] { 1, .8f, .6f, .4f, .2f, 0, 0, 0, 0, 0, 0 };
    private BaseTileCallBack    mBaseTileCallBack = null;

    public BaseTile( Context context )
    {
        super( context );
        mContext = context;
        init();
    }

    public BaseTile( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        mContext = context;
        init();

    }

    public BaseTile( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        mContext = context;
        init();
    }

    /**
     * Runs from every constructor, so each tile gets vertical dragging and the drop animation
     * however it is created.
     */
    private void init()
    {
        setDragType( DRAG_TYPE_VERTICAL );
        setDragAnimation( new DropDragAnimation() );
    }

    public void setBaseTileCallBack( BaseTileCallBack baseTileCallBack )
    {
        mBaseTileCallBack = baseTileCallBack;
    }

    /**
     * A plain tile reports no buttons, so getButton has nothing to return. A subclass that exposes
     * buttons needs to override both methods so the count and the lookup agree.
     */
    public int getButtonCount()
    {
        return 0;
    }

    public Button getButton( int buttonIndex )
    {
        return null;
    }

    public boolean isTileWithAction()
    {
        return false;
    }

    public boolean isShowShortcut()
    {
        return true;
    }

    /**
     * When this returns false, the drop animation keeps alpha at 1 and uses the key-spline easing
     * instead of the fade keyframes.
     */
    protected boolean fadOutwhenDrop()
    {
        return true;
    }

    @Override
    public boolean isUnlockWhenDrop()
    {
        return true;
    }

    /**
     * Reached from Button.onDrop with the dropped button; a null button is ignored.
     */
    public void onButtonDrop( Button button )
    {
        if (button != null)
        {
            button.getUnlockWhenDrop();
        }
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int width, int height )
    {
        // The callback runs only after the superclass has finished its layout, and not at all
        // while none is set.
        super.onLayout( changed, left, top, width, height );
        if (mBaseTileCallBack != null)
        {
            mBaseTileCallBack.onLayoutDone();
        }
    }

    /**
     * An inner, non-static class, so each play call reads the tile's current fadOutwhenDrop and
     * isTileWithAction values.
     */
    class DropDragAnimation extends DragAnimationBase
    {
        private KeySplineInterpolator mKeySplineInterpolator = new KeySplineInterpolator( 0.34f, 0.74f,
                                                                     0.0f, 1.0f );

        private DropDragAnimation()
        {
        }

        @Override
        public boolean playClickAnimation( final View targetView, Animation.AnimationListener listener, Bundle data )
        {
            MyLog.d( PREFIX, "playClickAnimation:" + isTileWithAction() );
            // A tile without an action returns false, meaning no click animation was played,
            // instead of delegating.
            return isTileWithAction() ? super.playClickAnimation( targetView, listener, data ) : false;
        }

        @Override
        public boolean playDropAnimation( final View view, final Animation.AnimationListener listener, Bundle data )
        {
            // All three arguments are required. Returning false tells the caller that no animation
            // started, and no listener callbacks follow.
            if (view == null || listener == null || data == null)
            {
                return false;
            }

            final boolean fadeout = fadOutwhenDrop();
            MyLog.d( PREFIX, "playDropAnimation fadeout: " + fadeout );

            int originalY = data.getInt( DragAnimation.KEY_ORIGINAL_Y, 0 );
            int dragViewTop = data.getInt( DragAnimation.KEY_DRAG_VIEW_TOP, 0 );
            int dragViewHeight = data.getInt( DragAnimation.KEY_DRAG_VIEW_HEIGHT, 0 );
            // moveY runs from dragViewTop - originalY to -dragViewHeight - originalY. For
            // originalY 100, top 300 and height 200, it goes from 200 to -300. The update listener
            // turns this into scrollTo(0, -y), moving the content from 200 px below its rest
            // position to 300 px above it.
            final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder( view,
                                                                                   PropertyValuesHolder.ofInt( "moveY",
                                                                                                               dragViewTop - originalY,
                                                                                                               -dragViewHeight
                                                                                                                       - originalY ), fadeout ? PropertyValuesHolder.ofFloat( "myAlpha", mFadeoutAnime ) : PropertyValuesHolder.ofFloat( "myAlpha", 1f, 1f ) );
            if (animator == null)
            {
                return false;
            }

            animator.setDuration( 400 );
            // The easing applies only without fade. Fading drops keep the animator's default
            // interpolator, so the alpha keyframes are timed along that curve.
            if (mKeySplineInterpolator != null && !fadeout)
            {
                animator.setInterpolator( mKeySplineInterpolator );
            }

            animator.addListener( new Animator.AnimatorListener() {
                // A fresh flag for each drop, since each animator gets a new listener.
                private boolean mEnded = false;

                @Override
                public void onAnimationCancel( Animator arg0 )
                {
                    // A cancel is reported as an end; the animator's own end call that follows
                    // is skipped, so the listener sees onAnimationEnd exactly once either way.
                    if (!mEnded)
                    {
                        mEnded = true;
                        listener.onAnimationEnd(null);
                    }
                }

                @Override
                public void onAnimationEnd( Animator arg0 )
                {
                    if (!mEnded)
                    {
                        mEnded = true;
                        listener.onAnimationEnd(null);
                    }
                }

                @Override
                public void onAnimationRepeat( Animator arg0 )
                {
                    listener.onAnimationRepeat(null);
                }

                @Override
                public void onAnimationStart( Animator arg0 )
                {
                    // Forwarded callbacks pass a null Animation, so the given listener must not
                    // dereference its argument.
                    listener.onAnimationStart(null);
                    
                }
            } );
            
            animator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate( ValueAnimator animation )
                {
                    if (animation == null)
                    {
                        return;
                    }

                    if (view == null)
                    {
                        return;
                    }

                    // If the view is removed from its parent mid-drop, the animation stops. cancel
                    // then drives onAnimationCancel, so the listener still gets its single end
                    // callback.
                    if (view.getParent() == null)
                    {
                        animation.cancel();
                        return;
                    }
                    if(fadeout)
                    {
                        float f = (Float) animation.getAnimatedValue( "myAlpha" );
                        view.setAlpha( f );
                    }

                    int y = (Integer) animation.getAnimatedValue( "moveY" );

                    // Negated so that a positive moveY shifts the content downward.
                    view.scrollTo( 0, -y );
                }
            } );

            animator.start();
            return true;
        }

    }

    /**
     * Holds a button's icon, title and unlock flag. The parent tile passed in is where onDrop
     * reports.
     */
    public static class Button
    {
        private BaseTile mParentTile      = null;
        private Drawable mIcon;
        private boolean  mUnlockByButton = false;
        private String   mTitle;

        public Button( BaseTile parentTile )
        {
            mParentTile = parentTile;
        }

        public Drawable getIcon()
        {
            return mIcon;
        }

        public BaseTile getParentTile()
        {
            return mParentTile;
        }

        public String getTitle()
        {
            return mTitle;
        }

        public boolean getUnlockWhenDrop()
        {
            return mUnlockByButton;
        }

        /**
         * Does nothing if the button was created with a null parent tile.
         */
        public void onDrop()
        {
            if (mParentTile != null)
            {
                mParentTile.onButtonDrop( this );
            }
        }

        public void setIcon( Drawable d )
        {
            mIcon = d;
        }

        public void setTitle( String txt )
        {
            mTitle = txt;
        }

        public void setUnlockWhenDrop( boolean unlockWhenDrop )
        {
            mUnlockByButton = unlockWhenDrop;
        }
    }

    /**
     * Notified from onLayout after each layout pass of the tile it is set on. A tile keeps only
     * one callback, and setting another replaces it.
     */
    public interface BaseTileCallBack
    {
        public void onLayoutDone();
    }

}
