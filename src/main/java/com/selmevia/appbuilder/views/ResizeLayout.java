/*
 * A LinearLayout that reports every size change, with the new and old sizes, to a single optional
 * listener.
 */
package com.selmevia.appbuilder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout{

	 private OnResizeListener mListener;
	 
	 public interface OnResizeListener{
	  void OnResize(int w, int h, int oldw, int oldh);
	 }
	 
	 public void setOnResizeListener(OnResizeListener l){
	  mListener = l;
	 }

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	  super.onSizeChanged(w, h, oldw, oldh);
	  // Runs after the base class has recorded the new size. With no listener set, the change is
	  // ignored.
	  if(mListener !=null)
	  mListener.OnResize(w, h, oldw, oldh);
	 }
}
