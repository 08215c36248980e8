/*
 * Passes each size change, after LinearLayout's own handling, to one optional OnResizeListener
 * with the new and old width and height.
 */
package com.selmevia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {

	private OnResizeListener mListener;

	public interface OnResizeListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	}

	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
