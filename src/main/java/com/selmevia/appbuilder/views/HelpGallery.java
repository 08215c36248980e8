/*
 * Shows a list of bitmaps one at a time, stretched to fill the view, lets the user drag between
 * them and draws a row of dot indicators. current_x is the horizontal centre of the current
 * picture: touch moves shift it, a release chooses the new index, and run animates it back to the
 * view centre over 200 ms before calling the listener.
 */
package com.selmevia.appbuilder.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class HelpGallery extends View {
	private ArrayList<Bitmap> list_pic = new ArrayList<Bitmap>();
	private int current = -1;
	private Paint paint = new Paint();
	private Rect rect_pic = null;
	private final int BORDER = 0;
	private OnPicChangedListener listener = null;
	private float current_x, pointX;
	private long downTime = 0;
	private long upTime = 0;
	private Handler mHandler = new Handler();
	private long startTime = 0;
	private float spacing = 0;
	private final float TIME = 200;

	public HelpGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPicChangedListener(OnPicChangedListener listener) {
		this.listener = listener;
	}

	public static abstract interface OnPicChangedListener {
		public abstract void onChanged(int position);
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Every layout pass recentres the view on the first picture and rebuilds rect_pic from the
		// new size.
		current_x = getWidth() >> 1;
		current = 0;
		setPicRect();
		super.onLayout(changed, left, top, right, bottom);
	}

	protected void onDraw(Canvas canvas) {
		paint.setAntiAlias(true);
		if (list_pic.size() > 0) {
			drawPic(list_pic.get(current), current_x, canvas);
			// Left of centre means the next picture is partly in view one width to the right;
			// right of centre shows the previous one a width to the left, both indexes wrapping.
			if (current_x < getWidth() >> 1) {
				int next = (current + 1) > list_pic.size() - 1 ? ((current + 1) % list_pic
						.size()) : (current + 1);
				drawPic(list_pic.get(next), current_x + getWidth(), canvas);
			} else if (current_x > getWidth() >> 1) {
				int pre = (current - 1) < 0 ? (list_pic.size() + current - 1)
						: (current - 1);
				drawPic(list_pic.get(pre), current_x - getWidth(), canvas);
			}
		}
		int radius = 6;
		int r = 2;
		int w = radius * 2 + r;
		int total = (list_pic.size() * w - r);
		// Centres the dots: 5 pictures take 5 * 14 - 2 = 68 px, so at width 480 the first dot
		// starts 206 px in.
		int marginleft = (getWidth() - total) / 2;
		int startY = getHeight() - r;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.LTGRAY);
		for (int i = 0; i < list_pic.size(); i++) {
			canvas.drawCircle(radius + marginleft + i
					* (radius * 2 + r), startY - radius, radius, paint);
		}
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(radius + marginleft + current
				* (radius * 2 + r), startY - radius, radius, paint);
	}

	private void drawPic(Bitmap bitmap, float x, Canvas canvas) {
		Matrix matrix = new Matrix();
		matrix.postScale(((float) getWidth()) / ((float) bitmap.getWidth()),
				((float) getHeight()) / ((float) bitmap.getHeight()));
		// Stretches to the full view size without keeping aspect, then shifts so the picture's
		// centre lands at x.
		matrix.postTranslate(x - getWidth() / 2, 0);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	private void drawPic(Bitmap bitmap, float x, float zoom, Canvas canvas) {
		float scale = getScale(bitmap) * zoom;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate(x - (bitmap.getWidth()) * scale / 2,
				(getHeight() - (scale) * bitmap.getHeight()) / 2);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	private float getScale(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float w = (float) (rect_pic.width()) / (float) (width);
		float h = (float) (rect_pic.height()) / (float) (height);
		// Picks the smaller ratio so the whole bitmap fits rect_pic: a 200x200 bitmap in 400x300
		// gets 1.5.
		return w < h ? w : h;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pointX = event.getX();
			downTime = System.currentTimeMillis();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			current_x += event.getX() - pointX;
			pointX = event.getX();
			// The first picture cannot be dragged right of centre and the last cannot be dragged
			// left of it.
			if (current == 0) {
				current_x = current_x > getWidth() >> 1 ? (getWidth() >> 1)
						: current_x;
			} else if (current == list_pic.size() - 1) {
				current_x = current_x < getWidth() >> 1 ? (getWidth() >> 1)
						: current_x;
			}
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			startTime = System.currentTimeMillis();
			upTime = startTime - downTime;
			// A drag past half the width, or a release within 200 ms after moving more than 10 px,
			// turns the page; shifting current_x by one width keeps the new picture where it was
			// drawn.
			if (((current_x - (getWidth() >> 1)) > (getWidth() >> 1))
					|| (upTime < (TIME) && ((current_x - (getWidth() >> 1)) > 10))) {
				current = (current - 1) < 0 ? (list_pic.size() + current - 1)
						: (current - 1);
				current_x -= getWidth();
			} else if (((current_x - (getWidth() >> 1)) < (-getWidth() >> 1))
					|| (upTime < (TIME) && ((current_x - (getWidth() >> 1)) < -10))) {
				current = (current + 1) > list_pic.size() - 1 ? 0 : (current + 1);
				current_x += getWidth();
			}
			// E.g. width 400: dragging right by 250 gives current_x 450, the previous picture
			// becomes current at 50, and spacing is -150, so run slides it from 50 to 200.
			spacing = current_x - (getWidth() >> 1);
			mHandler.post(run);
		}
		return true;
	}

	private Runnable run = new Runnable() {
		@Override
		public void run() {
			if ((System.currentTimeMillis() - startTime) / TIME < 1) {
				float x = (getWidth() >> 1)
						+ spacing
						* (1 - (System.currentTimeMillis() - startTime)
								/ TIME);
				current_x = x;
				invalidate();
				mHandler.post(run);
			} else {
				current_x = getWidth() >> 1;
				invalidate();
				if (listener != null) {
					listener.onChanged(current);
				}
			}
		}
	};

	private void setPicRect() {
		rect_pic = new Rect(BORDER, BORDER, getWidth() - BORDER, getHeight()
				- BORDER);
	}

	public void setPicList(ArrayList<Bitmap> list) {
		// Keeps the given list itself and neither resets current nor redraws.
		list_pic = list;
	}
}
