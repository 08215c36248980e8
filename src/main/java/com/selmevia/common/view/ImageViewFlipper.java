/*
 * Turns pages of a ViewFlipper from raw touch events. dispatchTouchEvent records the press and
 * release points. A horizontal move of more than 5 pixels shows the next or previous child with
 * matching animations, and a smaller move reports a tap with the displayed child index. The
 * PageChangeListener hears the page count and current index right after a switch, and again when
 * the in-animation ends through bindListener. The private GestureDetector gets events only from
 * code that takes it through getmGestureDetector.
 */
package com.selmevia.common.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.selmevia.appbuilder.ET06513150EW935.R;

public class ImageViewFlipper extends ViewFlipper implements
		GestureDetector.OnGestureListener {
	private GestureDetector mGestureDetector = new GestureDetector(this);

	public GestureDetector getmGestureDetector() {
		return mGestureDetector;
	}

	ImageViewFlipperonClickListener flipperonClickListener = null;
	private PageChangeListener pageChangeListener = null;
	private Point downPoint = new Point();
	private Point upPoint = new Point();

	public ImageViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLongClickable(true);
		// Hooks the page callback onto the in-animation set by the XML attributes.
		bindListener();
	}

	/**
	 * setInAnimation with a resource loads a new Animation, so the swipe branches call this again
	 * after each change to keep the end-of-animation callback attached.
	 */
	public void bindListener() {
		this.getInAnimation().setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageChange(getChildCount(),
							getDisplayedChild());
				}
			}
		});
	}

	@SuppressWarnings("static-access")
	public void setFlipperonClickListener(
			ImageViewFlipperonClickListener flipperonClickListener) {
		this.flipperonClickListener = flipperonClickListener;

	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		if (ev.getAction() == ev.ACTION_DOWN) {
			downPoint.x = Math.round(x);
			downPoint.y = Math.round(y);
		} else if (ev.getAction() == ev.ACTION_UP) {
			upPoint.x = Math.round(x);
			upPoint.y = Math.round(y);

			// 从左边往右边滑动
			if (downPoint.x - upPoint.x < -5) {

				// Only x is compared: press at 100 and release at 120 gives -20, so the next child
				// slides in with the push_right pair.
				this.setInAnimation(getContext(), R.anim.push_right_in);
				this.setOutAnimation(getContext(), R.anim.push_right_out);

				this.showNext();

				if (pageChangeListener != null) {
					bindListener();
					pageChangeListener.onPageChange(this.getChildCount(),
							this.getDisplayedChild());
				}

			}
			// 从右边往左边滑动
			else if (downPoint.x - upPoint.x > 5) {

				// Press at 120 and release at 100 gives +20, so the previous child is shown.
				this.setInAnimation(getContext(), R.anim.push_left_in);
				this.setOutAnimation(getContext(), R.anim.push_left_out);
				this.showPrevious();
				if (pageChangeListener != null) {
					bindListener();
					pageChangeListener.onPageChange(this.getChildCount(),
							this.getDisplayedChild());
				}

				// After a backward swipe, the push_right pair is put back in place.
				this.setInAnimation(getContext(), R.anim.push_right_in);
				this.setOutAnimation(getContext(), R.anim.push_right_out);
			} else {
				// A move of 5 pixels or less either way counts as a tap.
				if (flipperonClickListener != null) {
					flipperonClickListener.ViewFlipperonClickListener(this
							.getDisplayedChild());
				}
			}
		}
		// The event is always passed on, so child views still receive it.
		return super.dispatchTouchEvent(ev);

	}

	public static interface ImageViewFlipperonClickListener {
		/**
		 * The argument is the index of the displayed child.
		 */
		public void ViewFlipperonClickListener(int ViewFlipperonClickListener);
	}

	public static interface PageChangeListener {
		/**
		 * pageCount is getChildCount and currentPage is the zero-based displayed index.
		 */
		public void onPageChange(int pageCount, int currentPage);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// Reports the displayed child the same way a tap does, but only while the detector is fed
		// events.
		if (flipperonClickListener != null) {
			flipperonClickListener.ViewFlipperonClickListener(this
					.getDisplayedChild());
		}

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling ending less than 5 pixels right of its start shows the next child; 100 to 102
		// gives 100 > 97. Otherwise the second test always holds, and the previous child is shown.
		if (e1 != null && e2 != null) {
			// 从右边往左边滑动
			if (e1.getX() > e2.getX() - 5) {

				this.showNext();
			}
			// 从左边往右边滑动
			else if (e1.getX() - 5 < e2.getX()) {
				this.setInAnimation(getContext(), R.anim.push_right_in);
				this.setOutAnimation(getContext(), R.anim.push_right_out);

				this.showPrevious();

				this.setInAnimation(getContext(), R.anim.push_left_in);
				this.setOutAnimation(getContext(), R.anim.push_left_out);

				bindListener();
			}
		}
		// Returning true consumes every fling.
		return true;
	}
}
