/*
 * Fades a dropped view from opaque to transparent over 400 ms and forwards the animator's
 * lifecycle events to the caller's Animation.AnimationListener, passing null in place of an
 * Animation. The fade stops early if the view loses its parent, and the listener still hears one
 * end event.
 */
package com.htc.lockscreen.ui.footer;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.htc.lockscreen.drag.DragAnimationBase;

class SphereDragAnimation extends DragAnimationBase
{
  private final Sphere sphere;
  SphereDragAnimation(Sphere s)
  {
    super();
    this.sphere = s;
  }
  
  @Override
  public boolean playDropAnimation(final View view, final Animation.AnimationListener listener, Bundle data) 
  {
		boolean isPlayed = false;
		
		if (view != null || listener != null) 
		{
			final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "myAlpha", 1.0f, 0.0f);
			if (animator != null)
			{				
				animator.setDuration(400);
				animator.addListener(new Animator.AnimatorListener()
				{
		    	// Set on cancel so that the end callback the animator sends after a cancel is not
		    	// forwarded a second time.
		    	private boolean cancelled = false;

		    	@Override
		    	public void onAnimationCancel(Animator animation) 
		    	{
		    		cancelled = true;
		    		listener.onAnimationEnd(null);
		    	}

		    	@Override
		    	public void onAnimationEnd(Animator animation) 
		    	{
		    		if (!cancelled)
		    		{
		    			listener.onAnimationEnd(null);
		    		}
		    	}

		    	@Override
		    	public void onAnimationRepeat(Animator animation) 
		    	{
		    		listener.onAnimationRepeat(null);	    	
		    	}

		    	@Override
		    	public void onAnimationStart(Animator animation) 
		    	{
		    		listener.onAnimationStart(null);	    	
		    	}
				});
				
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation) 
					{
						if (animation != null)
						{
							// A view with no parent is no longer shown, so the fade is cancelled,
							// and the listener is ended through the cancel path.
							if (view.getParent() == null) 
							{
								animation.cancel();
							}
							else
							{
								float alpha = (Float)animation.getAnimatedValue("myAlpha");
								view.setAlpha(alpha);
							}
						}
					}					
				});
				
				animator.start();
				
				// True only when an animator was built and started.
				isPlayed = true;
			}
	  }
		return isPlayed;
	}
 }
