/*
 * Builds a horizontally scrolling title bar. Texts added with addText are rebuilt as TextViews
 * inside an OptionLayout, which is centred in a RelativeLayout that is this view's only child.
 * Size and colors are kept in fields, so each rebuild and the OptionLayout's end-of-slide
 * resetColor call reapply them. The OptionLayout's index picks which text gets the selected color.
 * setOption sets the highlight as a bitmap or a color and recycles any previous bitmap.
 */
package com.selmevia.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ScrollTitle extends HorizontalScrollView {

	private ArrayList<String> textList = new ArrayList<String>();
	private OptionLayout ll = null;
	private RelativeLayout rl = null;
	private float textSize = 32;
	private int textColor = Color.DKGRAY;
	private int selectedTextColor = Color.LTGRAY;

	public ScrollTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// HorizontalScrollView takes only one child, so children inflated from XML are cleared
		// first.
		this.removeAllViews();
		
		ll = new OptionLayout(getContext(),this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		ll.setLayoutParams(rlp);	
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		rl = new RelativeLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);		
		lp.gravity = Gravity.CENTER_VERTICAL;
		rl.setLayoutParams(lp);	
		rl.addView(ll);
		
		this.addView(rl);
		
		this.setHorizontalScrollBarEnabled(false);
		this.setFadingEdgeLength(64);
	}
	
	@SuppressWarnings("static-access")
	public void setOnItemClickListener(AdapterView.OnItemClickListener oicl){
		ll.oicl = oicl;
	}

	public void addText(String string) {
		textList.add(string);
		// Every addition rebuilds all the TextViews, and the selected index is kept.
		resetData();
	}

	// 子控件字体
	public void setTextSize(float size) {
		textSize = size;
		// The cast relies on resetData adding only TextViews.
		for (int i = 0; i < ll.getChildCount(); i++) {
			((TextView) ll.getChildAt(i)).setTextSize(size);
		}
	}
	
	private int dp2px(float f){		
		float density = this.getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, so 5.
		return (int) (density*f+0.5f);
	}

	// 未选子控件颜色
	public void setTextColor(int color) {
		textColor = color;
		for (int i = 0; i < ll.getChildCount(); i++) {
			// The selected child is skipped so it keeps its own color.
			if (i != ll.index) {
				((TextView) ll.getChildAt(i)).setTextColor(color);
			}
		}
	}

	// 已选子控件颜色
	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		// The null check covers an index with no child, for example before any text is added.
		if (ll.getChildAt(ll.index) != null)
			((TextView) ll.getChildAt(ll.index)).setTextColor(color);
	}

	public void setOption(Bitmap bitmap) {
		// The previous bitmap is recycled before being replaced, so callers must not use it
		// afterwards.
		if (ll.optionBitmap != null)
			ll.optionBitmap.recycle();
		ll.optionBitmap = bitmap;
	}

	public void setOption(int color) {
		// Without a bitmap, onDraw falls back to a rounded rectangle in this color.
		if (ll.optionBitmap != null) {
			ll.optionBitmap.recycle();
			ll.optionBitmap = null;
		}
		ll.optionColor = color;
	}
	
	private void resetData(){
		ll.removeAllViews();
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One params object is shared by all the TextViews. OptionLayout.addView then replaces it
		// with its own 8-pixel margins on every side.
		lp.leftMargin = 8;
		lp.rightMargin = 8;
		
		for (int i = 0; i < textList.size(); i++) {
			TextView textview = new TextView(getContext());
			textview.setLayoutParams(lp);
			textview.setText(textList.get(i));
			textview.setTextSize(textSize);
			if (i != ll.index) {
				textview.setTextColor(textColor);
			}
			else{
				textview.setTextColor(selectedTextColor);
			}
			ll.addView(textview);
		}
	}

	/**
	 * OptionLayout calls this when the slide ends. It recolors all the texts except the one at
	 * index, then gives that one the selected color.
	 */
	public void resetColor(){
		setTextColor(textColor);
		setSelectedTextColor(selectedTextColor);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Disabling the items stops them taking taps.
		ll.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
