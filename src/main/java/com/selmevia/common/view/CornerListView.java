/*
 * Picks the list selector drawable from where a touch lands. On a press it uses one drawable for
 * the first row, one for the last row, one for a row that is both, and one for middle rows. On
 * release it switches to app_list_corner_null. Every event still goes through ListView's normal
 * touch handling.
 */
package com.selmevia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.selmevia.appbuilder.ET06513150EW935.R;

public class CornerListView extends ListView {

	public CornerListView(Context context) {
		super(context);
	}

	public CornerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int position = pointToPosition((int) event.getX(), (int) event.getY());

			// INVALID_POSITION means the press hit no row, so the current selector stays.
			if (position != INVALID_POSITION) {
				if (position == 0) {
					// A one-row list has position 0 as both first and last, so that case is tested
					// here; count 1, position 0 gives app_list_corner_round.
					if (position == getAdapter().getCount() - 1) {
						setSelector(R.drawable.app_list_corner_round);
					} else {
						setSelector(R.drawable.app_list_corner_round_top);
					}
				} else if (position == getAdapter().getCount() - 1) {
					setSelector(R.drawable.app_list_corner_round_bottom);
				} else {
					setSelector(R.drawable.app_list_corner_shape);
				}
			}
			break;
			
		case MotionEvent.ACTION_UP:
			setSelector(R.drawable.app_list_corner_null);
			return super.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}
}
