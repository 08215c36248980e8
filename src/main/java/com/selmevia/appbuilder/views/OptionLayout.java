/*
 * Shows a horizontal row of clickable children and draws a highlight behind the selected one,
 * either a stretched bitmap or a rounded rectangle. Clicking a different child stores its position
 * in index and slides the highlight to it over 250 ms. Once the slide finishes it calls back to
 * the owning ScrollTitle to recolor the texts. The highlight rect is created on the first draw and
 * then reused by the animation.
 */
package com.selmevia.appbuilder.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

class OptionLayout extends LinearLayout {
	private ScrollTitle st = null;

	public AdapterView.OnItemClickListener oicl = null;

	private Paint paint = new Paint();

	public int index = 0;
	
	/**
	 * Padding in pixels used for each child's margins, and how far the highlight extends past the
	 * selected child on every side.
	 */
	private int border = 8;

	private Rect rect = null;

	public Bitmap optionBitmap = null;
	public int optionColor = 0xffff0000;

	private Handler handler = new Handler();

	private float startX = 0;
	private long startTime = 0;
	private long runTime = 0;

	private Runnable drawMoveAnimation = new Runnable() {
		@Override
		public void run() {
			// Elapsed time is clamped to 250 ms so the slide ends exactly on the target.
			runTime = System.currentTimeMillis() - startTime > 250 ? 250 : System.currentTimeMillis() - startTime;
			// Linear step from startX toward the child's left edge. For example, startX 0, target
			// left 100 and 125 ms elapsed give 50 - 8 = 42.
			rect.left = (int) (startX + (getChildAt(index).getLeft() - startX) * runTime / 250f) - border ;
			rect.right = rect.left + getChildAt(index).getWidth() + border * 2;
			invalidate();
			// Reposts itself each frame until 250 ms have passed; then the owner recolors the
			// texts for the new index.
			if (runTime < 250) {
				handler.post(this);
			}else{
				st.resetColor();
			}
		}
	};
	
	public OptionLayout(Context context, ScrollTitle st) {
		super(context);
		this.st = st;

		paint.setAntiAlias(true);
		setWillNotDraw(false);
	}
	
	@Override
	public void addView(View view) {
		LinearLayout.LayoutParams lp = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(border, border, border, border);
		view.setLayoutParams(lp);
		super.addView(view);
		// The id is the child's position when it was added, and the click handler reads it back as
		// the selected index.
		view.setId(getChildCount() - 1);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the already-selected child does nothing.
				if( index != v.getId() ){
					index = v.getId();
					moveOption();
					invalidate();
					if( oicl != null ){
						// The listener gets a null parent, and the position is passed as both
						// position and id.
						oicl.onItemClick(null, v , v.getId(), v.getId());
					}
				}
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if( getChildCount() > 0 ){
			// The rect is made lazily around the first child; moveOption later reshapes this same
			// rect.
			if( rect == null ){
				View v = getChildAt(0);
				rect = new Rect(v.getLeft() - border, v.getTop() - border, v.getRight() + border,v.getBottom() + border);
			}
			if (optionBitmap != null) {
				// The bitmap is stretched independently on each axis to fill the rect exactly.
				float scaleW = (float)rect.width() / optionBitmap.getWidth();
				float scaleH = (float)rect.height() / optionBitmap.getHeight();
				Matrix m = new Matrix();
				m.postScale(scaleW, scaleH);
				m.postTranslate(rect.left, rect.top);
				canvas.drawBitmap(optionBitmap, m, paint);
			} else {
				paint.setColor(optionColor);
				canvas.drawRoundRect(new RectF(rect), 8, 8, paint);
			}
		}
	}

	/**
	 * Height and width snap to the new child at once, and only the left edge is animated from its
	 * current value.
	 */
	private void moveOption() {
		View v = getChildAt(index);
		rect.top = v.getTop() - border;
		rect.right = rect.left + v.getWidth() + border * 2;
		rect.bottom = rect.top + v.getHeight() + border * 2;
		
		startTime = System.currentTimeMillis();
		startX = rect.left;

		handler.post(drawMoveAnimation);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enables or disables every option so that clicks are blocked too.
		for( int i = 0 ; i < getChildCount() ; i++ ){
			getChildAt(i).setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

}
