/*
 * Shows a bitmap that can be dragged with one finger and pinch-zoomed with two, with zoom capped
 * at 2x. The zoom percentage is shown while pinching. offX, offY and scale are shared by the touch
 * handler, correct, resetByCenter and onDraw, which applies them as drawable bounds.
 * setImageBitmap only sets a flag, so fitting and centering happen on the next draw, when the view
 * size is known. When the fingers lift, correct limits the scale and pulls the image back so it
 * does not leave gaps at the edges.
 */
package com.selmevia.appbuilder.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScaleImageView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Drawable drawable = null; // 缩放的图片

	private float offX = 0, offY = 0; // 图片左上角在视图上的坐标
	private int width = 0, height = 0; // 图片长宽
	private float scale = 1; // 当前缩放比率

	private boolean initialized = false; //图片是否初始化，如果是，自当绘制时初始化到屏幕中心
	private boolean scaling = false;
	
	private PointF touchPoint1 = new PointF(0, 0); // 当前触摸的一号点
	private PointF touchPoint2 = new PointF(0, 0); // 当前触摸的二号点
	private float touchDistance = 0; // 记录上一次触摸的距离
	private PointF touchCenter = new PointF(0, 0); // 双指按下时视图中心在图片上的坐标

	public ScaleImageView(Context context) {
		super(context);
		init();
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if( drawable != null ){
			// The fit is done here rather than in setImageBitmap because the view's size is
			// reliable at draw time.
			if( initialized ){
				resetByCenter();
				initialized = false;
			}
			drawable.setBounds(Math.round(offX), Math.round(offY), Math.round(offX + width * scale), Math.round(offY + height * scale));
			drawable.draw(canvas);
			if( scaling ){
				String drawText = Math.round(scale * 100) + "%";
				paint.setTextSize(32);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(Color.BLACK);
				// The text is drawn in black 1 px lower and to the right, then in white, to give a
				// shadow. A y of (height + textSize) / 2 puts it near the vertical middle.
				canvas.drawText(drawText, (getWidth() >> 1) + 1, (getHeight() + paint.getTextSize()) / 2 + 1, paint);
				paint.setColor(Color.WHITE);
				canvas.drawText(drawText, getWidth() >> 1, (getHeight() + paint.getTextSize()) / 2, paint);
			}
			super.onDraw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getPointerCount() == 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchPoint1.x = event.getX();
				touchPoint1.y = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				touchPoint2.x = event.getX();
				touchPoint2.y = event.getY();

				// Pans by the movement since the previous event, then makes this point the new
				// reference so the motion does not add up twice.
				offX += touchPoint2.x - touchPoint1.x;
				offY += touchPoint2.y - touchPoint1.y;

				touchPoint1.x = event.getX();
				touchPoint1.y = event.getY();
			} else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
				correct();
				// Hides the percentage once all fingers are up.
				scaling = false;
			}
		} else if (event.getPointerCount() == 2) {
			if (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
				touchPoint1.x = event.getX(0);
				touchPoint1.y = event.getY(0);
				touchPoint2.x = event.getX(1);
				touchPoint2.y = event.getY(1);
				// Stores the starting finger distance and the image-space point under the view
				// centre, so zooming keeps that point fixed in the middle.
				touchDistance = getCurrentTouchDistance();

				touchCenter.x = (getWidth() / 2 - offX) / scale;
				touchCenter.y = (getHeight() / 2 - offY) / scale;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				touchPoint1.x = event.getX(0);
				touchPoint1.y = event.getY(0);
				touchPoint2.x = event.getX(1);
				touchPoint2.y = event.getY(1);
				// Scale is multiplied by the change in distance, so 100 px growing to 150 px gives
				// ×1.5. The distance is then reset so the next move is incremental. There is no
				// lower limit here; correct handles small scales.
				scale *= getCurrentTouchDistance() / touchDistance;
				scale = scale > 2 ? 2 : scale;
				touchDistance = getCurrentTouchDistance();

				scaleByCurrentCenter();
				scaling = true;
			} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
				// The finger left down pans on from its own position.
				touchPoint1.x = event.getX(1 - event.getActionIndex());
				touchPoint1.y = event.getY(1 - event.getActionIndex());
			} else if( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
				correct();
			}
		}

		invalidate();
		return true;
	}

	private float getCurrentTouchDistance() {
		return (float) Math.sqrt(Math.pow(touchPoint2.x - touchPoint1.x, 2) + Math.pow(touchPoint2.y - touchPoint1.y, 2));
	}

	private void scaleByCurrentCenter() {
		// Puts touchCenter at the view centre. For example, width 400, touchCenter.x 100 and scale
		// 2 give offX = 200 - 200 = 0.
		offX = (getWidth() >> 1) - touchCenter.x * scale;
		offY = (getHeight() >> 1) - touchCenter.y * scale;
	}

	private void correct() {

		// An image that fits naturally can't shrink below 1x. A larger image that has shrunk below
		// the view on both axes is raised to the fit scale. For example, 800x400 in 400x400 at 0.3
		// becomes min(0.5, 1) = 0.5.
		if( width <= getWidth() && height <= getHeight() ){
			if( width < getWidth() && height < getHeight() ){
				scale = scale < 1 ? 1 : scale;
			}
		}else if( width * scale < getWidth() && height * scale < getHeight() ){
			float scale1 = (float)getWidth() / width;
			float scale2 = (float)getHeight() / height;
			scale = scale1 < scale2 ? scale1 : scale2;
		}
		
		// If the image is wider than the view, no gap may show at either side; otherwise it is
		// centred. Height is handled the same way below.
		if( width * scale > getWidth() ){
			if( offX + width * scale < getWidth() ){
				offX = getWidth() - width * scale;
			}else if( offX > 0 ){
				offX = 0;
			}
		}else{
			offX = (getWidth() - width * scale) / 2;
		}
		if( height * scale > getHeight() ){
			if( offY + height * scale < getHeight() ){
				offY = getHeight() - height * scale;
			}else if( offY > 0 ){
				offY = 0;
			}
		}else{
			offY = (getHeight() - height * scale) / 2;
		}
	}

	public void setImageBitmap( Bitmap bitmap ){
		drawable = new BitmapDrawable(bitmap);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// Marks the image for fitting and centering on the next draw.
		initialized = true;
		invalidate();	//激发重绘
	}
	
	//按照中心重设图片位置
	private void resetByCenter(){
		if( width <= getWidth() && height <= getHeight() ){ //两边都比容器小，不缩放直接居中摆放
			scale = 1;
			offX = (getWidth() - width * scale) / 2;
			offY = (getHeight() - height * scale) / 2;
		}else{ //否则缩放到适应项
			float scale1 = (float)getWidth() / width;
			float scale2 = (float)getHeight() / height;
			scale = scale1 < scale2 ? scale1 : scale2;
			
			int w = Math.round(width * scale);
			int h = Math.round(height * scale);
			// The shift halves the gap with integer division, matching the rounded size above.
			offX = (getWidth() - w) >> 1;
			offY = (getHeight() - h) >> 1;
		}
	}
}
