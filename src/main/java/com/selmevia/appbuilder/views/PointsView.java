/*
 * Draws a row of num white dots, each 10 px across, and paints the dot at index dark grey over its
 * white one, like a page indicator.
 */
package com.selmevia.appbuilder.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PointsView extends View {

	private final int RADIUS = 5;

	private Paint paint;

	private int num = 0;
	private int index = 0;
	private int spacing = 4;

	private final int COLOR_INDEX = 0xff444444;
	private final int COLOR_DEFAULT = 0xffffffff;
	
	public PointsView( Context context , AttributeSet attrs ){
		super(context, attrs);
		paint = new Paint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (num != 0) {
				// Width counts num dots plus the spacing between them, with none after the last.
				// For example, num 3 and spacing 4 give 14 * 3 - 4 = 38 by 10.
				setMeasuredDimension((RADIUS * 2 + spacing) * num - spacing, RADIUS * 2);
		} else {
			setMeasuredDimension(0, 0);
		}
	}

	public void setNum(int num) {
		this.num = num;
		// The dot count changes the size, so a new layout pass is needed as well as a redraw.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(COLOR_DEFAULT);
		for (int i = 0; i < num; i++) {
			canvas.drawCircle(RADIUS + i * (RADIUS * 2 + spacing), RADIUS, RADIUS, paint);
		}

		paint.setColor(COLOR_INDEX);
		// The highlighted dot uses the same x formula, so it covers the white dot at that
		// position.
		canvas.drawCircle(RADIUS + index * (RADIUS * 2 + spacing), RADIUS, RADIUS,
				paint);
	}

	public void setIndex(int index) {
		this.index = index;
		invalidate();
	}

	public int getIndex() {
		return index;
	}
	
	public void setSpacing(int spacing){
		// Nothing is requested here, so a new spacing shows only after the next measure and draw.
		this.spacing = spacing;
	}

}
