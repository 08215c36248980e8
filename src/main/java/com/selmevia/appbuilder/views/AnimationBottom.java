/*
 * Draws a row of icon-and-label buttons, each a fifth of the view wide, plus a highlight bitmap
 * that slides to a touched button over 300 ms. setCurrent must run before the first draw and
 * element must not be empty, since onDraw reads e_current and element.get(current). change records
 * the target and posts run, which moves e_current.rect.left each frame and, on arrival, reports
 * the index to the listener.
 */
package com.selmevia.appbuilder.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

public class AnimationBottom extends TextView {
	private AnimationBottomListener listener = null;
	public ArrayList<Element> element = new ArrayList<Element>();
	public Element e_current = null;
	private int current = 0;
	private int textSize = 0;
	private Paint paint = new Paint();
	private int last = 0;
	private Handler mHandler = new Handler();
	private long startTime = 0;
	private float spacing = 0;
	private final float TIME = 300;

	public AnimationBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addButton(int defaultId, int selectedId, String content) {
		Bitmap bmp_default = BitmapFactory.decodeResource(getResources(),
				defaultId);
		Bitmap bmp_selecetd = BitmapFactory.decodeResource(getResources(),
				selectedId);
		Element e = new Element(bmp_default, bmp_selecetd);
		e.text = content;
		element.add(e);
	}

	public void setTextSizeDP(int size) {
		textSize = dp2px(getContext(), size);
	}

	public void setCurrent(int defaultId) {
		Bitmap bmp_default = BitmapFactory.decodeResource(getResources(),
				defaultId);
		e_current = new Element(bmp_default, null);
	}

	private int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 so the cast rounds to nearest: 15 dp at density 1.5 is 22.5, plus 0.5 gives 23
		// px.
		return (int) (dp * scale + 0.5f);
	}

	protected void onDraw(Canvas canvas) {
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		float width1 = getWidth() / 5.0f;
		for (int i = 0; i < element.size(); i++) {
			float height = getHeight();
			element.get(i).setRect((int) (i * width1), 0, (int) width1,
					(int) height);
			canvas.drawBitmap(element.get(i).bmp_default, new Rect(0, 0,
					element.get(i).bmp_default.getWidth(),
					element.get(i).bmp_default.getHeight()),
					element.get(i).rect, paint);
			int x = element.get(i).rect.centerX();
			// Places the label baseline in the lower quarter: with rect height 100 and textSize
			// 20, 100/4*3 is 75 and 20/2 adds 10, giving 85.
			int y = element.get(i).rect.height() / 4 * 3 + textSize / 2;
			canvas.save();
			canvas.clipRect(element.get(i).rect);
			canvas.drawText(element.get(i).text, x, y, paint);
			canvas.restore();
		}
		float height = getHeight();
		e_current.setRect(e_current.rect.left, 0, (int) width1, (int) height);
		canvas.drawBitmap(e_current.bmp_default, new Rect(0, 0,
				e_current.bmp_default.getWidth(),
				e_current.bmp_default.getHeight()), e_current.rect, paint);
		// From here drawing is clipped to the sliding highlight, so the selected icon and coloured
		// label of the current button show only where the highlight overlaps its slot.
		canvas.clipRect(e_current.rect);
		canvas.drawBitmap(element.get(current).bmp_selected, new Rect(0, 0,
				element.get(current).bmp_selected.getWidth(),
				element.get(current).bmp_selected.getHeight()),
				element.get(current).rect, paint);
		paint.setColor(getCurrentTextColor());
		int x = element.get(current).rect.centerX();
		canvas.save();
		canvas.clipRect(element.get(current).rect);
		int y = element.get(current).rect.height() / 4 * 3 + textSize / 2;
		canvas.drawText(element.get(current).text, x, y, paint);
		canvas.restore();

		super.onDraw(canvas);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Integer division maps x to a slot: width 500 gives slots of 100, so a touch at 250
			// selects index 2; returning true keeps later events of the gesture coming.
			change((int) event.getX() / (int) (getWidth() / 5.0f));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

		}
		return true;
	}

	public void change(int newCurrent) {
		if (newCurrent > element.size() - 1) {
			return;
		} else if (current != newCurrent) {
			last = current;
			startTime = System.currentTimeMillis();
			current = newCurrent;
			// spacing is the highlight's starting offset from the target slot, e.g. moving from
			// slot 0 to slot 2 at width 500 gives 0 - 200 = -200.
			spacing = e_current.rect.left - current * (getWidth() / 5.0f);
			mHandler.post(run);
		}
	}

	/**
	 * Jumps back to the previously selected item without animation.
	 */
	public void returnLastOne() {
		current = last;
		e_current.rect.left = (int) (last * (getWidth() / 5.0f));
		invalidate();
	}

	private Runnable run = new Runnable() {
		@Override
		public void run() {
			if ((System.currentTimeMillis() - startTime) / TIME < 1) {
				// The offset shrinks linearly to zero: in that example, at 150 ms x is 200 + -200
				// * 0.5 = 100.
				float x = current
						* (getWidth() / 5.0f)
						+ spacing
						* (1 - (System.currentTimeMillis() - startTime)
								/ TIME);
				e_current.rect.left = (int) x;
				invalidate();
				mHandler.post(run);
			} else {
				// Once the time is up the highlight snaps exactly onto the slot, and only then is
				// the listener told.
				e_current.rect.left = (int) (current * (getWidth() / 5.0f));
				invalidate();
				if (listener != null) {
					listener.click(AnimationBottom.this, current);
				}
			}
		}
	};

	public interface AnimationBottomListener {
		public void click(AnimationBottom bottom, int current);
	}

	public void setListener(AnimationBottomListener listener) {
		this.listener = listener;
	}
}
