/*
 * Lays out ScrollTitle's items in a row and paints a highlight behind the selected one. The
 * highlight is either a bitmap stretched to fit or a rounded rectangle in optionColor. Tapping a
 * different child stores its position in index and sizes the highlight to that child. It then
 * slides the highlight there over 250 ms by reposting a Runnable on a Handler, and finally asks
 * ScrollTitle to recolor the texts. ScrollTitle reads index to choose text colors.
 */
package com.selmevia.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

// a illustration between the two option
@SuppressLint("DrawAllocation")
class OptionLayout extends LinearLayout{
	private ScrollTitle st = null;
	public AdapterView.OnItemClickListener oicl = null;
	
	private Paint paint = new Paint();
	public int index = 0;
	private int border = 8;
	private Rect rect = null;	
	public Bitmap optionBitmap = null;
	public int optionColor = Color.RED;
		
	private Handler handler = new Handler();
	private float startX = 0;
	private long startTime = 0,runTime = 0;	
	
	public OptionLayout(Context context,ScrollTitle st) {
		super(context);	
		this.st = st;
		paint.setAntiAlias(true);
		setWillNotDraw(false);
	}
	
	// access the child of scroll title
	@Override
	public void addView(View v) {
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(border, border, border, border);
		v.setLayoutParams(lp);
		
		super.addView(v);
		// The id is set after super.addView, so it equals the child's position, counting from 0.
		// The click handler uses this id as the index, which relies on views being added in order
		// after removeAllViews.
		v.setId(getChildCount()-1);
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the child that is already selected does nothing. The item listener gets
				// a null parent and the position as both position and id.
				if (index != v.getId()){
					index = v.getId();
					moveOption();
					invalidate();
					if (oicl != null)
						oicl.onItemClick(null, v, v.getId(), v.getId());
				}
			}
		});
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (getChildCount()>0){
			// The first draw wraps child 0 with border 8 on each side; a child spanning 8 to 108
			// gives a rect from 0 to 116. After that, only moveOption and the animation change
			// rect.
			if (rect==null)
			{
				View view = getChildAt(0);
				rect = new Rect(view.getLeft()-border, view.getTop()-border,
						view.getRight()+border, view.getBottom()+border);
			}
			if (optionBitmap != null){
				// These factors stretch the bitmap to exactly fill rect; a 116-wide rect and a
				// 58-wide bitmap give x = 2. The scale is applied before the translate.
				float x = (float)rect.width()/optionBitmap.getWidth();
				float y = (float)rect.height()/optionBitmap.getHeight();
				
				Matrix m = new Matrix();
				m.postScale(x,y);
				m.postTranslate(rect.left, rect.top);
				canvas.drawBitmap(optionBitmap, m, paint);
			}
			else{
				paint.setColor(optionColor);
				RectF rect2 = new RectF(rect);
				canvas.drawRoundRect(rect2, 8, 8, paint);
			}
		}
	}
	
	// set move option start display and end display animation
	private void moveOption(){
		// Top, right and bottom jump to the new child at once, while left stays put for the
		// animation to move. This needs rect, so onDraw must already have run.
		View view = getChildAt(index);
		rect.top = view.getTop()-border;
		rect.right = rect.left + view.getWidth()+border*2;
		rect.bottom = rect.top + view.getHeight()+border*2;
		startTime = System.currentTimeMillis();
		startX = rect.left;
		handler.post(drawMoveAnimation);
	}
	
	// draw move option start display and end display animation
	private Runnable drawMoveAnimation = new Runnable() {				
		
		@Override
		public void run() {
			// Elapsed time is clamped to 250 ms.
			runTime = (System.currentTimeMillis() - startTime)>250 ? 250 : (System.currentTimeMillis() - startTime);		
		
			// Linear slide: startX 0, target child left 200 and 125 ms elapsed give 100, minus
			// border 8, so 92.
			rect.left = (int)(startX+(getChildAt(index).getLeft() - startX) * runTime/250F)-border;
			rect.right = rect.left + getChildAt(index).getWidth() + border*2;
			invalidate();
			
			// The Runnable reposts itself until 250 ms have passed, then recolors the texts once.
			if (runTime < 250){
				handler.post(this);
			}
			else{
				st.resetColor();
			}
		}
	};

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling the children also stops their click handlers.
		for (int i=0; i<getChildCount();i++){
			getChildAt(i).setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}
}
