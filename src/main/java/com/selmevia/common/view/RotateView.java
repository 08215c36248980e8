/*
 * Spins the image endlessly around its centre at a constant rate between startRotate and
 * stopRotate. The rotating flag makes repeated starts or stops do nothing.
 */
package com.selmevia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotateView extends ImageView {
	
	private boolean rotating = false;
	/**
	 * Milliseconds per full turn.
	 */
	private int durationByOnce = 1000;

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void startRotate()
	{
		if (!rotating)
		{
			// Pivot values of 0.5 relative to the view itself put the axis at the view's centre.
			RotateAnimation rotateAnim = new RotateAnimation(
                    0f, 360f, 
                    Animation.RELATIVE_TO_SELF, 0.5f, 
                    Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnim.setDuration(durationByOnce);
	        rotateAnim.setInterpolator(AnimationUtils.loadInterpolator(this.getContext(), 
	        		android.R.anim.linear_interpolator));
	        rotateAnim.setRepeatCount(Animation.INFINITE);
	        this.startAnimation(rotateAnim);
	        // The flag stops a second call from restarting the spin.
	        rotating = true;
		}
	}

	public void stopRotate()
	{
		if (rotating)
		{
			this.clearAnimation();
			rotating = false;
		}
	}
	
	public boolean isRotating()
	{
		return rotating;
	}
	
	/**
	 * The new duration takes effect only at the next startRotate; a running spin keeps its speed.
	 */
	public void setRotateSpeed(int durationByOnce)
	{
		this.durationByOnce = durationByOnce;
	}
	
}
