/*
 * Spins its image endlessly around its own center at a constant speed, one full turn per
 * durationByOnce milliseconds. The rotating flag turns repeated startRotate or stopRotate calls
 * into no-ops.
 */
package com.selmevia.appbuilder.module;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotateView extends ImageView {
	private boolean rotating=false;
	private int durationByOnce=1000;

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startRotate() {
		if (rotating) {
			return;
		}
		RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(durationByOnce);
		animation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), android.R.anim.linear_interpolator));
		animation.setRepeatCount(RotateAnimation.INFINITE);
		startAnimation(animation);
		rotating=true;
	}
	public void stopRotate(){
		if(rotating){
			clearAnimation();
			rotating=false;
		}
	}

	public boolean isRotating() {
		return rotating;
	}

	/**
	 * speed is milliseconds per turn, so larger values spin slower; it applies only at the next
	 * startRotate after a stop.
	 */
	public void setRotateSpeed(int speed) {
		durationByOnce=speed;
	}
	
}
