/*
 * A swipeable image carousel view that shows one element at a time with a caption band and a row
 * of indicator dots. Each element holds text and a bitmap that comes from a resource, is supplied
 * directly or is downloaded on a worker thread. onDraw paints the current image shifted by OffX,
 * the wrap-around neighbour beside it, the caption and the dots. Dragging moves OffX; on release,
 * showPrevious/showNext change the index and shift OffX by one width so nothing jumps, then a
 * handler loop eases OffX back to zero. A second handler loop advances on a timer while switching
 * is set, and a third stores downloaded bitmaps on the handler's thread.
 */
package com.selmevia.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class TextGallery extends View {
	private Paint paint = new Paint();
	
	private ArrayList<TextGalleryElement> elements = new ArrayList<TextGalleryElement>();
	
	/**
	 * Index into elements, or -1 while the list is empty; onDraw paints nothing at -1.
	 */
	private int current = -1;
	/**
	 * Horizontal shift in px of the current image: positive means dragged right with the previous
	 * image showing on the left, negative shows the next one on the right.
	 */
	public float OffX = 0;
	
	private AdapterView.OnItemClickListener oicl = null;
	
	/**
	 * Placeholder drawn for elements whose bitmap is null; its size also counts in onMeasure.
	 */
	private Bitmap imgNull = null;
	
	private float textSize = 0;
	private float textPadding = 0;
	private int textColor = 0;
	private int textBGColor = 0;
	private int textBGLineColor = 0;
	
	private Handler handler_translate = new Handler();
	/**
	 * Start time, start offset and duration in ms of the linear ease of OffX to zero; clearing
	 * translating stops the loop at its next run.
	 */
	private long translateStartTime = 0;
	private float translateStartOffX = 0;
	private float translateDuration = 0;
	private boolean translating = false;
	
	private float pointRadius = 0;
	private int pointColor = 0;
	private float pointSpacing = 0;
	
	private Handler handler_switch = new Handler();
	private long switchDelay = 0;
	private boolean switching = false;
	
	/**
	 * Set on each touch event; this class sets it true only while a move actually shifts OffX.
	 */
	public boolean isTouched = false;
	private float lastX = -1;
	private long eventDownTime = 0;
	private float eventDownX = 0;
	private float eventDownY = 0;
	
	public TextGallery(Context context) {
		super(context);
		init();
	}
	
	public TextGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TextGallery(Context context, AttributeSet attrs , int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		paint.setAntiAlias(true);  //去掉锯齿
		
		this.setTextSize(16);
		this.setTextPadding(4);
		this.setTextColor(Color.argb(255, 0, 0, 0));
		this.setTextBGColor(Color.argb(64, 255, 255, 255));
		this.setTextBGLineColor(Color.argb(255, 255, 255, 255));
		
		this.setPointRadius(4);
		this.setPointColor(Color.argb(255, 255, 255, 255));
		this.setPointSpacing(1);
		
		this.setSwitchDelat(3000);
		this.setTeanslateDuration(200);
	}
	
	/**
	 * Bitmaps stay unrecycled here; only the list and index are reset, so the view draws nothing
	 * afterwards.
	 */
	public void clear(){
		elements.clear();
		current = -1;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
		int width = 0;
		int height = 0;
		
		// Images are always stretched to the full view width, so the width must come as an exact
		// size, not wrap_content.
		if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST){
			throw new IllegalArgumentException("TextGallery的width属性应设置为“fill_parent”");
		}
		
		for(int i = 0; i < elements.size(); i++){
			width = (elements.get(i).img != null && elements.get(i).img.getWidth() > width) ? elements.get(i).img.getWidth() : width;
		}
		width = (imgNull != null && imgNull.getWidth() > width) ? imgNull.getWidth() : width;
		
		// Available width divided by the widest bitmap, e.g. 720 / 360 = 2.
		float scale = ((float) MeasureSpec.getSize(widthMeasureSpec)) / width;
		
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST){
			for(int i = 0; i < elements.size(); i++){
				height = (elements.get(i).img != null && elements.get(i).img.getHeight() > height) ? elements.get(i).img.getHeight() : height;
			}
			height = (imgNull != null && imgNull.getHeight() > height) ? imgNull.getHeight() : height;
			// The tallest bitmap is scaled by the same factor so it keeps its aspect at full
			// width, e.g. height 180 at scale 2 gives 360.
			height = scale == 1.0f ? height : (int) (height * scale);
			
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		}
		
		// With an AT_MOST spec View's default measuring takes the spec size, so the computed
		// height becomes the measured height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(current != -1){
			drawImage(canvas, current, OffX);
			if(OffX > 0){
				// Indices wrap, so with 3 elements and current 0 the previous one is 2.
				drawImage(canvas, current - 1 < 0 ? elements.size() - 1 : current - 1, OffX - this.getWidth());
			}else if(OffX < 0){
				drawImage(canvas, current + 1 > elements.size() - 1 ? 0 : current + 1, OffX + this.getWidth());
			}
			drawText(canvas, current);
			drawPoint(canvas);
		}
	}
	
	private void drawImage(Canvas canvas, int postion, float offx){
		if(elements.get(postion).img == null && imgNull != null){
			Rect src = new Rect(0, 0, imgNull.getWidth(), imgNull.getHeight());// 使用图片的大小  
            RectF dst = new RectF(offx, 0, offx + this.getWidth(), this.getHeight());// 设置宽度和高度  
            canvas.drawBitmap(imgNull, src, dst, paint);
		}else if(elements.get(postion).img != null){
			Rect src = new Rect(0, 0, elements.get(postion).img.getWidth(), elements.get(postion).img.getHeight());// 使用图片的大小  
            RectF dst = new RectF(offx, 0, offx + this.getWidth(), this.getHeight());// 设置宽度和高度  
            canvas.drawBitmap(elements.get(postion).img, src, dst, paint);
		}
	}
	
	private void drawText(Canvas canvas, int postion){
		paint.setColor(textBGColor);
		// The band is textSize + 2 * textPadding tall at the bottom; textSize is in px after dp
		// conversion while textPadding is used as given.
		canvas.drawRect(0, this.getHeight() - textSize - textPadding * 2, this.getWidth(), this.getHeight(), paint);
		paint.setColor(textBGLineColor);
		canvas.drawLine(0, this.getHeight() - textSize - textPadding * 2, this.getWidth(), this.getHeight() - textSize - textPadding * 2, paint);
		
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		Rect di = new Rect();
		paint.getTextBounds(elements.get(postion).text, 0, elements.get(postion).text.length(), di);
		// Subtracting the bounds' left offset makes the glyphs start textPadding from the left
		// edge.
		canvas.drawText(elements.get(postion).text, -di.left + textPadding, this.getHeight() - di.bottom - di.left - textPadding, paint);
	}
	
	private void drawPoint(Canvas canvas){
		paint.setColor(pointColor);
		
		float r = pointRadius;
		// n dots of diameter 2r with n - 1 gaps, e.g. r 8, gap 2, 5 dots gives 88.
		float totalWidth = (r * 2 + pointSpacing) * elements.size() - pointSpacing;
		// The row is right-aligned and kept one gap away from the right edge.
		float startX = this.getWidth() - totalWidth - pointSpacing;
		// Vertical centre of the caption band.
		float startY = this.getHeight() - textSize / 2.0f - textPadding;
		
		int left = current - 1 < 0 ? elements.size() - 1 : current - 1;
		int right = current + 1 > elements.size() - 1 ? 0 : current + 1;
		
		for (int i = 0; i < elements.size(); i++){
	        if(i == current){
				// The current dot shrinks from r at OffX 0 to r / 1.5 at a full width of drag,
				// e.g. width 400, OffX 200 gives r / 1.25.
				canvas.drawCircle(r + startX + (r * 2.0f + pointSpacing) * i, startY, r / (1.0f + Math.abs(OffX / this.getWidth()) * 0.5f), paint);
	        }else{
	        	if(OffX > 0 && i == left){
					// The neighbour being revealed grows from r / 1.5 to r in step, so at OffX 200
					// of 400 both dots are r / 1.25.
					canvas.drawCircle(r + startX + (r * 2.0f + pointSpacing) * i, startY, r / (1.5f - OffX * 0.5f / this.getWidth()), paint);
	        	}else if(OffX < 0 && i == right){
					canvas.drawCircle(r + startX + (r * 2.0f + pointSpacing) * i, startY, r / (1.5f + OffX * 0.5f / this.getWidth()), paint);
	        	}else{
					// With one element left and right equal current, so only the branch above
					// draws.
					canvas.drawCircle(r + startX + (r * 2.0f + pointSpacing) * i, startY, r / 1.5f, paint);
	        	}
	        }
		}
	}
	
	public void setNullImage(Bitmap img){
		imgNull = img;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		isTouched = false;
		//每次触屏事件的X,Y坐标值
		float xV = event.getX();
		float yV = event.getY();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Stops a running ease so the finger takes over the offset where it was.
			translating = false;
			
			eventDownTime = System.currentTimeMillis();
			lastX = xV;
			eventDownX = xV;
			eventDownY = yV;
			ret = true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves under 4 px from rest count as jitter, but lastX still follows the finger so a
			// later drag starts from the latest point.
			if (OffX == 0 && Math.abs(xV - lastX) < 4) {
				lastX = xV;
				ret = true;
			} else {
				OffX += xV - lastX;
				lastX = xV;
				invalidate();
				isTouched = true;
				ret = true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Less than 10 px of travel on both axes counts as a tap; the listener gets a null
			// parent and current as both position and id.
			if(Math.abs(xV - eventDownX) < 10 && Math.abs(yV - eventDownY) < 10){
				if(oicl != null) oicl.onItemClick(null, this, current, current);
				// A short drag or a tap during the snap-back leaves an offset to settle back.
				startTranslate();
				ret = true;
				//抬起时快速滑动
			}else if (Math.abs(eventDownX - xV) / (System.currentTimeMillis() - eventDownTime) > 0.75) {
				if (OffX > 0) {
					showPrevious();
				} else if (OffX < 0) {
					showNext();
				}
				
				ret = true;
			} else if (OffX > this.getWidth() >> 1) {
				showPrevious();
				ret = true;
			} else if (OffX < -this.getWidth() >> 1) {
				showNext();
				ret = true;
			} else {
				startTranslate();
				ret = true;
			}
		} else {
			ret = super.onTouchEvent(event);
		}
		
		return ret;
	}
	
	public void showPrevious(){
		if(elements.size() != 0){
			// Wraps from 0 to the last index.
			current = --current < 0 ? elements.size() - 1 : current;
			// The new current was drawn at OffX - width, so this keeps it where it was on screen,
			// e.g. OffX 250 of 400 becomes -150, then eases to 0.
			OffX = OffX - this.getWidth();
			
			startTranslate();
		}
	}
	
	public void showNext(){
		if(elements.size() != 0){
			current = ++current > elements.size() - 1 ? 0 : current;
			// From rest, as in auto-switching, OffX becomes the full width, so the new image
			// slides in from the right.
			OffX = OffX + this.getWidth();
			
			startTranslate();
		}
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
		oicl = listener;
	};
	
	/**
	 * Every call captures the present OffX as the start of a new ease and posts another loop run.
	 */
	private void startTranslate(){
		translating = true;
		translateStartOffX = OffX;
		translateStartTime = System.currentTimeMillis();
		handler_translate.post(runnable_translate);
	}
	
	private Runnable runnable_translate = new Runnable(){
		public void run() {
			if(translating){
				// Fraction of duration elapsed, e.g. 100 ms of 200 is 0.5, so a start of 150 gives
				// OffX 75.
				float off = (float) (System.currentTimeMillis() - translateStartTime) / translateDuration;
				
				if(off < 1){
					OffX = (1 - off) * translateStartOffX;
					invalidate();
					// Posted with no delay, so it repeats each time the handler's queue comes
					// round until the fraction reaches 1.
					handler_translate.post(this);
				}else{
					OffX = 0;
					translating = false;
					invalidate();
				}
			}
		}
	};
	
	/**
	 * Each call replaces a pending post, so one repeating chain runs. stopSwitch only clears the
	 * flag, so a pending post runs once, sees the flag cleared and stops.
	 */
	public void startSwitch(){
		switching = true;
		handler_switch.removeCallbacks(runnable_switch);
		handler_switch.postDelayed(runnable_switch, switchDelay);
	}
	
	public void stopSwitch(){
		switching = false;
	}
	
	public void setSwitchDelat(long delat){
		switchDelay = delat;
	}
	
	public void setTeanslateDuration(float duration){
		translateDuration = duration;
	}
	
	private Runnable runnable_switch = new Runnable(){
		public void run() {
			if(switching){
				showNext();
				
				// Reposted after each advance, so pages change every switchDelay ms while
				// switching stays set.
				handler_switch.postDelayed(this, switchDelay);
			}
		}
	};
	
	/**
	 * Created with the constructing thread's looper, so downloaded bitmaps are stored and drawn on
	 * that thread rather than the loader thread.
	 */
	private Handler handler_img = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			
			int position = bundle.getInt("postion");
			Bitmap img = bundle.getParcelable("img");
			// An element cleared or replaced since the download started takes no image.
			if(elements.indexOf(msg.obj) == position) updateElementImg(position, img);
		}
	};
	
	/**
	 * Size, radius and spacing are taken in dp and stored in px; padding and colours are stored as
	 * given.
	 */
	public void setTextSize(float size){
		textSize = dp2px(size);
	}
	
	public void setTextColor(int color){
		textColor = color;
	}
	
	public void setTextPadding(float padding){
		textPadding = padding;
	}
	
	public void setTextBGColor(int color){
		textBGColor = color;
	}
	
	public void setTextBGLineColor(int color){
		textBGLineColor = color;
	}
	
	public void setPointRadius(float radius){
		pointRadius = dp2px(radius);
	}
	
	public void setPointColor(int color){
		pointColor = color;
	}
	
	public void setPointSpacing(float spacing){
		pointSpacing = dp2px(spacing);
	}
	
	public void addElement(String text, int resid){
		TextGalleryElement tge = new TextGalleryElement(text, resid);
		elements.add(tge);
		// The first element added becomes current; later adds leave the index alone.
		if(current == -1) current = 0;
	}
	
	public void addElement(String text, Bitmap img){
		TextGalleryElement tge = new TextGalleryElement(text, img);
		elements.add(tge);
		if(current == -1) current = 0;
	}
	
	/**
	 * position must equal the index this element takes in the list, or the downloaded bitmap is
	 * dropped by handler_img.
	 */
	public void addElement(String text, int position, String url){
		TextGalleryElement tge = new TextGalleryElement(text, position, url);
		elements.add(tge);
		if(current == -1) current = 0;
	}
	
	public void updateElementImg(int postion, Bitmap img){
		elements.get(postion).updateImg(img);
		// With zero size the view gets measured again, since onMeasure sizes from the bitmaps.
		if(this.getWidth() == 0 || this.getHeight() == 0){
			requestLayout();
		}
		// Only a change to the visible element triggers a redraw.
		if(postion == current){
			invalidate();
		}
	}
	
	private class TextGalleryElement{
		public String text = "";
		public Bitmap img = null;
		public String url = "";
		public int position;
		
		public TextGalleryElement(String text, int resid){
			this.text = text;
			this.img = BitmapFactory.decodeResource(TextGallery.this.getResources(), resid);
		}
		
		/**
		 * The download starts at once, after url and position are set, because the thread reads
		 * both fields when it runs.
		 */
		public TextGalleryElement(String text, int position, String url){
			this.text = text;
			this.url = url;
			this.position = position;
			loadImg.start();
		}
		
		public TextGalleryElement(String text, Bitmap img){
			this.text = text;
			this.img = img;
		}
		
		public void updateImg(Bitmap img){
			// The old bitmap is recycled, so nothing else may keep drawing it.
			if(this.img != null) this.img.recycle();
			this.img = img;
		}
		
		/**
		 * Built for every element but started only by the url constructor.
		 */
		Thread loadImg = new Thread(new Runnable() {
			public void run() {
				Bitmap img = getImage(url);
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putParcelable("img", img);
				bundle.putInt("postion", position);
				msg.setData(bundle);
				msg.obj = TextGalleryElement.this;
				handler_img.sendMessage(msg);
			}
		});
		
		public Bitmap getImage(String url){
			Bitmap bitmap = null;
			try {
				URL picURL = new URL(url);
				InputStream in = picURL.openConnection().getInputStream();
				bitmap  = BitmapFactory.decodeStream(new BufferedInputStream(in));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}
	}
	
	private float dp2px(float value)
	{
	   float scale = this.getResources().getDisplayMetrics().density;
	   // Density 2 turns 16 into 32.5; the 0.5 is added but the result stays a float.
	   return value * scale + 0.5f;
	}
}
