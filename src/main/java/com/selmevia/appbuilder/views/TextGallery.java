/*
 * Draws a looping, swipeable strip of images with a caption bar and page-indicator dots, and
 * advances it by touch or on a timer. Each element holds a caption and a bitmap that comes from a
 * resource, a given bitmap or a background download. The element at index current is drawn at
 * horizontal offset OffX, with its wrapping neighbour beside it while OffX is non-zero. Touch
 * handling changes OffX directly, and showNext and showPrevious move current while shifting OffX
 * by one view width, after which a handler-driven animation moves OffX linearly back to zero.
 * Downloaded images return to the UI thread through handler_img, which checks that the element
 * still sits at its recorded index before storing the bitmap.
 */
package com.selmevia.appbuilder.views;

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

public class TextGallery extends View
{
	private Paint paint				  = new Paint();
	private ArrayList<TextGalleryElement> elements = new ArrayList<TextGalleryElement>();
	/**
	 * Index of the element shown; -1 means there are no elements and makes onDraw draw nothing,
	 * and each addElement sets it to 0 when it is still -1.
	 */
	private int current				  = -1;
	/**
	 * Horizontal pixel offset of the current page: positive means dragged right, revealing the
	 * previous element on the left, and negative reveals the next element on the right.
	 */
	public float OffX				  = 0;
	
	private AdapterView.OnItemClickListener oicl = null;
	
	private Bitmap imgNull = null;
	
	private float textSize	    = 0;
	private float textPadding   = 0;
	private int textColor	    = 0;
	private int textBGColor     = 0;
	private int textBGLineColor = 0;
	
	/**
	 * Runs runnable_translate on this view's thread; the translating flag gates each tick, so
	 * clearing it on touch down stops a running animation at its next tick.
	 */
	private Handler handler_translate      = new Handler();
	private long translateStartTime        = 0;
	private float translateStartOffX       = 0;
	private float translateDuration        = 0;
	private boolean translating			   = false;
	
	private float pointRadius   = 0;
	private int pointColor      = 0;
	private float pointSpacing  = 0;
	/**
	 * switching gates runnable_switch; stopSwitch only clears the flag, so a pending post still
	 * runs once but neither advances nor reposts.
	 */
	private Handler handler_switch = new Handler();
	private long switchDelay = 0;
	private boolean switching = false;
	
	public TextGallery(Context context)
	{
		super(context);
		
		init();
	}
	
	public TextGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init();
	}
	
	public TextGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		init();
	}
	
	/**
	 * Defaults go through the setters, so text size, point radius and point spacing are converted
	 * from dp to pixels, while the padding of 4 stays in pixels because setTextPadding does no
	 * conversion.
	 */
	private void init()
	{
		paint.setAntiAlias(true);
		
		setTextSize(16);
		setTextPadding(4);
		setTextColor(Color.argb(255, 0, 0, 0));
		setTextBGColor(Color.argb(0, 0, 0, 0));
		setTextBGLineColor(Color.argb(255, 255, 255, 255));
		setPointRadius(4);
		setPointColor(Color.argb(255, 255, 255, 255));
		setPointSpacing(1);
		setSwitchDelat(3000);
		setTeanslateDuration(200);
	}
	
	/**
	 * OffX and any pending animation or timer are left as they are; with current at -1 nothing is
	 * drawn until an element is added.
	 */
	public void clear()
	{
		elements.clear();
		current = -1;
	}

	/**
	 * Width must not be AT_MOST, since the image scale is derived from it. For an AT_MOST height,
	 * the widest bitmap width fixes the scale and the tallest bitmap height times that scale
	 * becomes the cap; e.g. a 480 px width and widest image of 320 px give scale 1.5, so a tallest
	 * image of 200 px caps the view at 300 px.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int maxWidth  = 0;
		int maxHeight = 0;
		
		if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
		{
			throw new IllegalArgumentException("TextGallery的width属性应设置为“fill_parent”");
		}
		
		for(int i=0; i<elements.size(); i++)
		{
			maxWidth = (elements.get(i).img != null && elements.get(i).img.getWidth() > maxWidth) ? elements.get(i).img.getWidth() : maxWidth;
		}
		maxWidth = (imgNull != null && imgNull.getWidth() > maxWidth) ? imgNull.getWidth() : maxWidth;
		
		// images are stretched to the full width, so the height scales by the same factor
		float scale = (float)MeasureSpec.getSize(widthMeasureSpec) / (float)maxWidth;
		
		if(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
		{
			for(int i=0; i<elements.size(); i++)
			{
				maxHeight = (elements.get(i).img != null && elements.get(i).img.getHeight() > maxHeight) ? elements.get(i).img.getHeight() : maxHeight;
			}
			maxHeight = (imgNull != null && imgNull.getHeight() > maxHeight) ? imgNull.getHeight() : maxHeight;
			
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(scale != 1 ? (int)(maxHeight*scale) : maxHeight, MeasureSpec.AT_MOST);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * With 3 elements, current 0 and OffX 100, the wrapping previous element 2 is drawn at 100
	 * minus the width, directly left of the current page; the caption and dots are drawn over
	 * both.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(current != -1)
		{
			drawImage(canvas, current, OffX);
			
			if(OffX > 0)
			{
				drawImage(canvas, current-1 < 0 ? elements.size()-1 : current-1, OffX - getWidth());
			}
			else if(OffX < 0)
			{
				drawImage(canvas, current+1 > elements.size()-1 ? 0 : current+1, OffX + getWidth());
			}
			
			drawText(canvas, current);
			
			drawPoint(canvas);
		}
	}
	
	/**
	 * The bitmap is stretched to the full view width and height at the given offset, ignoring
	 * aspect ratio; an element without a bitmap uses the null image, and nothing is drawn when
	 * both are missing.
	 */
	private void drawImage(Canvas canvas, int position, float offset)
	{
		if(elements.get(position).img == null && imgNull != null)
		{
			Rect src   = new Rect(0, 0, imgNull.getWidth(), imgNull.getHeight());
			RectF dest = new RectF(offset, 0, getWidth() + offset, getHeight());
				
			canvas.drawBitmap(imgNull, src, dest, paint);
		}
		else if(elements.get(position).img != null)
		{
			Rect src   = new Rect(0, 0, elements.get(position).img.getWidth(), elements.get(position).img.getHeight());
			RectF dest = new RectF(offset, 0, getWidth() + offset, getHeight());
			
			canvas.drawBitmap(elements.get(position).img, src, dest, paint);
		}
	}
	
	/**
	 * The caption bar is textSize plus twice textPadding tall at the bottom edge, with a separator
	 * line along its top.
	 */
	private void drawText(Canvas canvas, int position)
	{
		paint.setColor(textBGColor);
		canvas.drawRect(0, getHeight() - textSize - textPadding*2, getWidth(), getHeight(), paint);
		
		paint.setColor(textBGLineColor);
		canvas.drawLine(0, getHeight() - textSize - textPadding*2, getWidth(), getHeight() - textSize - textPadding*2, paint);
		
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		Rect textBounds = new Rect();
		paint.getTextBounds(elements.get(position).text, 0, elements.get(position).text.length(), textBounds);
		// Subtracting textBounds.left from x puts the first glyph's left edge textPadding from the
		// view's left; y subtracts textBounds.bottom, textBounds.left and textPadding from the
		// height.
		canvas.drawText(elements.get(position).text, -textBounds.left+textPadding, getHeight()-textBounds.bottom-textBounds.left-textPadding, paint);
	}
	
	/**
	 * Dots sit right-aligned in the caption bar, each 2*pointRadius wide with pointSpacing between
	 * them and one spacing as right margin; e.g. 3 dots of radius 8 and spacing 2 take 3*18-2 = 52
	 * px.
	 */
	private void drawPoint(Canvas canvas)
	{
		paint.setColor(pointColor);
		
		float pointsWidth = ((pointRadius*2 + pointSpacing) * elements.size() - pointSpacing);
		float startPX = getWidth() - pointsWidth - pointSpacing;
		float startPY = (getHeight() - textSize/2 - textPadding);
		
		int preposition = current-1 < 0 ? elements.size()-1 : current-1;
		int postposition = current+1 > elements.size()-1 ? 0 : current+1;
		// the current point shrinks and the neighbour being scrolled in grows with the offset
		for(int i=0; i<elements.size(); i++)
		{	
			if(i == current)
			{
				// At OffX 0 the current dot has full radius, shrinking to radius/1.5 at a
				// full-width offset, the same size as the idle dots.
				canvas.drawCircle(startPX + pointRadius + ((pointRadius*2 + pointSpacing) * i), startPY, pointRadius / (1 + Math.abs(OffX/(float)getWidth())*0.5f), paint);
			}
			else if(OffX > 0 && i == preposition)
			{
				// Grows from radius/1.5 at OffX 0 to full radius when OffX reaches the view width.
				canvas.drawCircle(startPX + pointRadius + ((pointRadius*2 + pointSpacing) * i), startPY, pointRadius / (1.5f - (OffX*0.5f)/(float)getWidth()), paint);
			}
			else if(OffX < 0 && i == postposition)
			{
				canvas.drawCircle(startPX + pointRadius + ((pointRadius*2 + pointSpacing) * i), startPY, pointRadius / (1.5f + (OffX*0.5f)/(float)getWidth()), paint);
			}
			else
			{
				canvas.drawCircle(startPX + pointRadius + ((pointRadius*2 + pointSpacing) * i), startPY, pointRadius / 1.5f, paint);
			}
		}
	}
	
	public void setNullImage(Bitmap img)
	{
		imgNull = img;
	}
	
	/**
	 * Every event resets this first, and only a move that actually scrolls sets it, so it
	 * describes the latest event only.
	 */
	public boolean isTouched = false;
	private float lastX = -1;
	private long eventDownTime = 0;
	private float eventDownX   = 0;
	private float eventDownY   = 0;
	/**
	 * Moves under 4 px are ignored until a drag has started, after which every move is added to
	 * OffX. On release, movement under 10 px on both axes counts as a tap that reports current to
	 * the listener.
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent event) 
	{ 
		isTouched = false;
		
		float x = event.getX();
		float y = event.getY();
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			translating = false;
			eventDownTime = System.currentTimeMillis();
			lastX = x;
			eventDownX = x;
			eventDownY = y;
			return true;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE)
		{
			if(OffX != 0 || Math.abs(x-lastX) >= 4)
			{
				OffX += (x-lastX);
				lastX = x;
				invalidate();
				
				isTouched = true;
			}
			else
			{
				lastX = x;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			if(Math.abs(x-eventDownX) < 10 && Math.abs(y-eventDownY) < 10)
			{
				if(oicl != null)
				{
					oicl.onItemClick(null, this, current, current);
				}
				// A short drag or a tap during the settle leaves an offset to settle back.
				startTranslate();
			}
			else
			{
				// a fast fling switches immediately, otherwise the page must be dragged past half the width
				if((Math.abs(eventDownX-x)/(System.currentTimeMillis()-eventDownTime)) > 0.75)
				{
					if(OffX > 0)
					{
						showPrevious();
					}
					else if(OffX < 0)
					{
						showNext();
					}
				}
				else
				{
					// Comparison binds looser than shift and unary minus tighter, so the tests are
					// against half the width and against the negated width shifted right, which is
					// minus half the width rounded down.
					if(OffX > getWidth() >> 1)
					{
						showPrevious();
					}
					else if(OffX < -getWidth() >> 1)
					{
						showNext();
					}
					else
					{
						startTranslate();
					}
				}
			}
		}
		else
		{
			return super.onTouchEvent(event);
		}
		
		return true;
	}
	
	/**
	 * Subtracting a width keeps the picture in place while current changes; e.g. OffX 300 on a 480
	 * px view becomes -180, and the old page is now the right neighbour at -180+480 = 300, so the
	 * animation slides the new page in from the left.
	 */
	public void showPrevious()
	{
		if(elements.size() == 0)
		{
			return;
		}
		
		// Decrements first, then wraps from below 0 to the last index.
		current = --current < 0 ? elements.size()-1 : current;
		
		OffX -= getWidth();
		startTranslate();
	}
	
	/**
	 * Mirror of showPrevious; when the timer calls it with OffX at 0, the new page starts one
	 * width to the right and slides in over the old one.
	 */
	public void showNext()
	{
		if(elements.size() == 0)
		{
			return;
		}
		
		current = ++current > elements.size()-1 ? 0 : current;
		
		OffX += getWidth();
		startTranslate();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		oicl = listener;
	}
	
	/**
	 * Each tick derives OffX from elapsed time and this start offset, so calling it mid-animation
	 * starts a fresh animation from the present offset.
	 */
	private void startTranslate()
	{
		translating        = true;
		translateStartOffX = OffX;
		translateStartTime = System.currentTimeMillis();
		handler_translate.post(runnable_translate);
	}
	
	/**
	 * Removing earlier callbacks first keeps repeated calls from stacking several timers.
	 */
	public void startSwitch()
	{
		switching = true;
		handler_switch.removeCallbacks(runnable_switch);
		handler_switch.postDelayed(runnable_switch, switchDelay);
	}
	
	public void stopSwitch()
	{
		switching = false;
	}
	
	
	/**
	 * Reposts itself with no delay, running once per handler turn until the duration elapses; e.g.
	 * with duration 200 ms and start offset -480, after 50 ms rate is 0.25 and OffX is -360.
	 */
	private Runnable runnable_translate = new Runnable()
	{

		@Override
		public void run()
		{
			if(translating)
			{
				// linearly animate the offset back to zero over translateDuration
				float rate = ((float)(System.currentTimeMillis()-translateStartTime))/translateDuration;
				if(rate < 1)
				{
					OffX = (1-rate)*translateStartOffX;
					invalidate();
					
					handler_translate.post(this);
				}
				else
				{
					OffX = 0;
					translating = false;
					invalidate();
				}
			}
		}
		
	};
	
	/**
	 * Advances one page and reschedules itself every switchDelay milliseconds while switching
	 * stays set.
	 */
	private Runnable runnable_switch = new Runnable()
	{

		@Override
		public void run()
		{
			if(switching)
			{
				showNext();
				
				handler_switch.postDelayed(this, switchDelay);
			}
		}
		
	};

	
	public void setSwitchDelat(long mSwitchDelay)
	{
		switchDelay = mSwitchDelay;
	}
	
	public void setTeanslateDuration(float mTranslateDuration)
	{
		translateDuration = mTranslateDuration;
	}
	
	/**
	 * Stored in pixels; paint.setTextSize and the caption bar height both use this converted
	 * value.
	 */
	public void setTextSize(float mTextSize)
	{
		textSize = dp2px(mTextSize);
	}
	
	public void setTextColor(int mTextColor)
	{
		textColor = mTextColor;
	}
	
	public void setTextPadding(float mTextPadding)
	{
		textPadding = mTextPadding;
	}
	
	public void setTextBGColor(int mTextBGColor)
	{
		textBGColor = mTextBGColor;
	}
	
	public void setTextBGLineColor(int mTextBGLineColor)
	{
		textBGLineColor = mTextBGLineColor;
	}
	
	public void setPointRadius(float mPointRadius)
	{
		pointRadius = dp2px(mPointRadius);
	}
	
	public void setPointColor(int mPointColor)
	{
		pointColor = mPointColor;
	}

	public void setPointSpacing(float mPointSpacing)
	{
		pointSpacing = dp2px(mPointSpacing);
	}
	
	public void addElement(String text, int resImg)
	{
		TextGalleryElement te = new TextGalleryElement(text, resImg);
		elements.add(te);
		
		if(current == -1)
		{
			current = 0;
		}
	}
	
	public void addElement(String text, Bitmap img)
	{
		TextGalleryElement te = new TextGalleryElement(text, img);
		elements.add(te);
		
		if(current == -1)
		{
			current = 0;
		}
	}
	
	public void addElement(String text, int position, String url)
	{
		TextGalleryElement te = new TextGalleryElement(text, position, url);
		elements.add(te);
		
		if(current == -1)
		{
			current = 0;
		}
	}
	
	/**
	 * The old bitmap is recycled by updateImg. A zero-size view is asked to lay out again because
	 * measurement depends on image sizes, and the view redraws only when the updated element is
	 * the current one.
	 */
	public void updateElementImg(int position, Bitmap img)
	{
		elements.get(position).updateImg(img);
		
		if(getWidth() == 0 || getHeight() == 0)
		{
			requestLayout();
		}
		if(position == current)
		{
			invalidate();
		}
	}
	
	/**
	 * Multiplies by screen density and adds 0.5; e.g. 16 dp at density 2 gives 32.5. The result
	 * stays a float, so the 0.5 is not rounded away.
	 */
	private float dp2px(float dp)
	{
        return dp * getResources().getDisplayMetrics().density + 0.5F;    
	}
	
	
	/**
	 * One page: its caption and bitmap, plus the source URL and recorded index for a downloaded
	 * image.
	 */
	private class TextGalleryElement
	{
		public String text = "";
		public Bitmap img  = null;
		public String url  = "";
		
		public TextGalleryElement(String text, int resImg)
		{
			this.text = text;
			img = BitmapFactory.decodeResource(getResources(), resImg);
		}
		
		public TextGalleryElement(String text, Bitmap img)
		{
			this.text = text;
			this.img  = img;
		}
		
		public int position;
		/**
		 * The download starts as soon as the element is built; handler_img applies the result only
		 * when this position matches the element's index in elements.
		 */
		public TextGalleryElement(String text, int position, String url)
		{
			this.text = text;
			this.url = url;
			this.position = position;
			loadImg.start();
		}
		
		/**
		 * The previous bitmap is recycled before being replaced, so it cannot be drawn afterwards.
		 */
		public void updateImg(Bitmap img)
		{
			if(this.img != null)
			{
				this.img.recycle();
			}
			
			this.img  = img;
		}
		
		/**
		 * Opens the URL and decodes the stream on the calling thread; any exception is printed and
		 * yields null, which is still sent on to handler_img.
		 */
		public Bitmap getImage(String url) 
		{
			Bitmap mBitmap = null;
			try
			{
				URL picUrl = new URL(url);
				InputStream is = picUrl.openConnection().getInputStream();
	
				BufferedInputStream bis = new BufferedInputStream(is);
				mBitmap = BitmapFactory.decodeStream(bis);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	
			return mBitmap;
		}

		// downloads the image in the background and hands it to the UI thread
		Thread loadImg = new Thread(new Runnable()
		{ 
			@Override
			public void run() 
			{
				// Runs off the UI thread; the bitmap and the recorded index travel in the Bundle,
				// and the element itself in msg.obj.
				Bitmap img = getImage(url);
				
				Message msg = new Message();
				Bundle data = new Bundle();
				data.putParcelable("img", img);
				data.putInt("postion", position);
				msg.setData(data);
				msg.obj = TextGalleryElement.this;
				
				handler_img.sendMessage(msg);
			}     
		});
	}
	
	/**
	 * Created with no Looper argument on the thread that constructs the view, so handleMessage
	 * runs on that thread and can safely update elements and invalidate.
	 */
	private Handler handler_img = new Handler() 
	{ 
		@Override 
		public void handleMessage(Message msg) 
		{ 
			Bundle data = msg.getData();
			int position = data.getInt("postion");
			Bitmap bitmap  = data.getParcelable("img");
			
			// An element cleared or replaced since the download started takes no image.
			if(elements.indexOf(msg.obj) == position)
			{
				updateElementImg(position, bitmap);
			}
		} 
	};
}
