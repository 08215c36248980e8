/*
 * A horizontally scrolling tab bar. It wraps an OptionLayout centered inside a RelativeLayout and
 * rebuilds one TextView per stored string each time text is added. Text size and colors are kept
 * here so rebuilt children get them, and the selected color follows the OptionLayout's index. The
 * OptionLayout calls resetColor when its slide ends, so the colors follow the new selection.
 * setOption chooses whether the highlight is drawn as a bitmap or a color.
 */
package com.selmevia.appbuilder.views;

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
		// Clears any children first, since a HorizontalScrollView may host only one direct child
		// and rl must be that child.
		removeAllViews();

		ll = new OptionLayout(getContext(), this);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		ll.setLayoutParams(rllp);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		rl = new RelativeLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		rl.setLayoutParams(lp);
		rl.addView(ll);

		addView(rl);

		this.setHorizontalScrollBarEnabled(false);
		// Length in pixels of the faded strip at the scroll edges.
		this.setFadingEdgeLength(64);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener oicl) {
		ll.oicl = oicl;
	}

	public void addText(String text) {
		textList.add(text);
		// Every addition rebuilds all tabs from textList.
		resetData();
	}

	public void setTextSize(float size) {
		textSize = size;
		// The cast holds because resetData adds only TextViews.
		for (int i = 0; i < ll.getChildCount(); i++) {
			((TextView) ll.getChildAt(i)).setTextSize(size);
		}
	}

	private int dp2px(float dpVal) {
		// Converts dp to pixels with rounding. For example, density 2 turns 10 dp into 20 px.
		return (int) (dpVal * getContext().getResources().getDisplayMetrics().density + 0.5F);
	}

	public void setTextColor(int color) {
		textColor = color;
		for (int i = 0; i < ll.getChildCount(); i++) {
			// The selected tab is skipped so it keeps selectedTextColor.
			if (i != ll.index) {
				((TextView) ll.getChildAt(i)).setTextColor(color);
			}
		}
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		if (ll.getChildAt(ll.index) != null) {
			((TextView) ll.getChildAt(ll.index)).setTextColor(color);
		}
	}

	public void setOption(Bitmap bitmap) {
		if (ll.optionBitmap != null) {
			// The old bitmap is recycled, so callers must not use it after replacing it.
			ll.optionBitmap.recycle();
		}
		ll.optionBitmap = bitmap;
	}

	public void setOption(int color) {
		if (ll.optionBitmap != null) {
			// Once the bitmap is cleared, OptionLayout draws a rounded rectangle in this color
			// instead.
			ll.optionBitmap.recycle();
			ll.optionBitmap = null;
		}
		ll.optionColor = color;
	}
	
	private void resetData() {
		// The index is not reset, so the selection stays at the same position after a rebuild.
		ll.removeAllViews();

		LinearLayout.LayoutParams celllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// OptionLayout.addView replaces these params with its own, using border-sized margins.
		celllp.leftMargin = 8;
		celllp.rightMargin = 8;

		for (int i = 0; i < textList.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(celllp);
			tv.setText(textList.get(i));
			tv.setTextSize(textSize);
			if (i != ll.index) {
				tv.setTextColor(textColor);
			} else {
				tv.setTextColor(selectedTextColor);
			}
			ll.addView(tv);
		}
	}
	
	public void resetColor(){
		// Reapplies both colors so that only the tab at the current index has the selected color.
		setTextColor(textColor);
		setSelectedTextColor(selectedTextColor);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Passes the state down so that the individual tabs stop accepting clicks.
		ll.setEnabled(enabled);
		super.setEnabled(enabled);
	}
	
}
