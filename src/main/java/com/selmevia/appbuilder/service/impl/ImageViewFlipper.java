/*
 * Extends ViewFlipper so that horizontal drags page between children and a near-still tap reports
 * the shown child to a click listener. dispatchTouchEvent compares the down and up x positions,
 * sets the in and out animations, then calls showNext or showPrevious. A page-change listener
 * receives the child count and the displayed index right after the switch. It receives them again
 * when the in animation ends, because bindListener hooks the listener onto that animation.
 */
package com.selmevia.appbuilder.service.impl;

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

	/**
	 * dispatchTouchEvent never passes events to this detector, so onFling and onShowPress run only
	 * if outside code feeds it through the getter.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(this);

	public GestureDetector getmGestureDetector() {
        return mGestureDetector;
    }

    public ImageViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLongClickable(true);
		this.bindListener();
	}

	ImageViewFlipperonClickListener flipperonClickListener = null;

	public interface ImageViewFlipperonClickListener {
		public void ViewFlipperonClickListener(int num);
	}

	public void setFlipperonClickListener(
			ImageViewFlipperonClickListener flipperonClickListener) {
		this.flipperonClickListener = flipperonClickListener;
	}

	private PageChangeListener pageChangeListener = null;

	/**
	 * 页面切换完毕的动画监听时间
	 */
	public void bindListener() {
		// setInAnimation installs a new Animation object, so this must be called again after every
		// change or the end callback is lost. In the constructor it needs an in animation already
		// set from the layout attributes.
		this.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				//页面切换完毕
				if (pageChangeListener != null) {
					// The first argument is getChildCount() and the second the zero-based index,
					// e.g. 4 children showing the third gives (4, 2).
					pageChangeListener.onPageChange(getChildCount(),
							getDisplayedChild());
				}
			}
		});
	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	private Point downPoint = new Point();

	private Point upPoint = new Point();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			downPoint.x = Math.round(x);
			downPoint.y = Math.round(y);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {

			upPoint.x = Math.round(x);
			upPoint.y = Math.round(y);
			/**
			 * 向右转返阅
			 */
			if (downPoint.x - upPoint.x < -5) {
				setInAnimation(getContext(), R.anim.push_right_in); // 表示两个界面切换时的切换动画
				setOutAnimation(getContext(), R.anim.push_right_out);
				this.showNext();
				if (pageChangeListener != null) {
					bindListener();
					pageChangeListener.onPageChange(getChildCount(),
							getDisplayedChild());
				}

				/**
				 * 向左阅读
				 */
			} else if (downPoint.x - upPoint.x > 5) {
				setInAnimation(getContext(), R.anim.push_left_in); 
				setOutAnimation(getContext(), R.anim.push_left_out);
				this.showPrevious();
				if (pageChangeListener != null) {
					bindListener();
					pageChangeListener.onPageChange(getChildCount(),
							getDisplayedChild());
				}
				setInAnimation(getContext(), R.anim.push_right_in); // 表示两个界面切换时的切换动画
				setOutAnimation(getContext(), R.anim.push_right_out);

			} else { // 单击事件
				if (flipperonClickListener != null) {
					flipperonClickListener
							.ViewFlipperonClickListener(getDisplayedChild());
				}
			}

		}
		return super.dispatchTouchEvent(ev);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// 单击事件
		if (flipperonClickListener != null) {
			flipperonClickListener.ViewFlipperonClickListener(getDisplayedChild());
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
		if(e1==null|| e2==null){
			return true;
		}
		// The second test always holds when it is reached, so every fling pages. For example,
		// e1.x=100 and e2.x=103 gives 100 > 98 and shows the next child, while e2.x=110 fails the
		// first test and shows the previous one.
		if (e1.getX() > e2.getX() - 5) { // 当e1(手指最初的点击位置)大于e2(手指抬起的位置),
											// 从右向左滚动

			showNext();

		} else if (e1.getX() - 5 < e2.getX()) { // 从左向右滚动
			setInAnimation(getContext(), R.anim.push_right_in); // 表示两个界面切换时的切换动画
			setOutAnimation(getContext(), R.anim.push_right_out);
			showPrevious();
			// After a backward fling the left-push animations stay installed, and the listener is
			// rebound to them.
			setInAnimation(getContext(), R.anim.push_left_in); 
			setOutAnimation(getContext(), R.anim.push_left_out);
			this.bindListener();
		}
		return true;
	}

	public interface PageChangeListener {
		/**
		 * 页面切换后
		 */
		public void onPageChange(int now, int pageNo);
	}

}
