package com.selmevia.stubs.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for a map SDK's map view (no map SDK, no tiles): a plain background with one marker
 * drawn in the middle and the place's text under it.
 */
public class MapView extends View {
	private Drawable marker;
	private String place;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xf2, 0xef, 0xe9));
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Puts the marker at the centre of the view with the place text below it.
	 */
	public void setMarker(Drawable marker, String place) {
		this.marker = marker;
		this.place = place;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		if (marker != null) {
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			// 标记的底边中点落在中心
			marker.setBounds(cx - w / 2, cy - h, cx + w / 2, cy);
			marker.draw(canvas);
		}
		if (place != null) {
			canvas.drawText(place, cx, cy - textPaint.ascent() + 4, textPaint);
		}
	}
}
