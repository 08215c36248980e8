/*
 * Provides a ListView with a pull-down refresh header and a "load more" footer. onTouchEvent moves
 * a state machine from DONE to PULL_TO_REFRESH and RELEASE_TO_REFRESH while the finger drags down
 * from the top; releasing past the header height enters REFRESHING and calls the refresh listener
 * once. changeHeaderViewByState redraws the header for each state and hides or shows it through
 * its top padding. The footer button forwards to the last-item listener. The caller must call
 * onRefreshComplete when its refresh ends; until then, move events no longer change the state.
 */
package com.selmevia.appbuilder.service.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmevia.appbuilder.ET06513150EW935.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表：顶部一个不可点击的刷新头（数据行从 position 1 开始），底部一个"加载更多"按钮。
 * 刷新头靠负的 paddingTop 藏起来，下拉时按手指移动距离的 1/RATIO 露出。
 */
public class DropRefreshListView extends ListView {

	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	// 手指移动距离与刷新头露出距离的比例
	private final static int RATIO = 3;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private int headContentHeight;

	private LinearLayout llo;
	private Button addButton;
	private LinearLayout lloprogressbar;

	/**
	 * True while a drag that began with the list at its top is being tracked; startY holds that
	 * drag's starting y.
	 */
	private boolean isRecored = false;
	private int startY;
	private int state = DONE;

	private OnRefreshListener refreshListener;
	private RefreshListViewLastItemOnclickLinsner lastItemListener;

	public DropRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 刷新头
		headView = (LinearLayout) inflater.inflate(R.layout.m_droprefreshlistview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with UNSPECIFIED before being attached so its natural height is known; a
		// padding of minus that height then hides it completely.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as not selectable, which is why data rows start at position 1.
		addHeaderView(headView, null, false);
		changeHeaderViewByState();

		// 加载更多，调用者自己切换按钮和进度条
		View footView = inflater.inflate(R.layout.m_droprefreshlistview_foot, null);
		llo = (LinearLayout) footView.findViewById(R.id.myLinearLayoutBPLLO);
		addButton = (Button) footView.findViewById(R.id.myButtonBPLLO);
		lloprogressbar = (LinearLayout) footView.findViewById(R.id.myLinearLayoutProgerss);
		// The button only delegates; showing the progress bar or hiding the button is left to the
		// caller through the getters.
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onLastItemClick();
			}
		});
		addFooterView(llo, null, false);
	}

	/** 点击"加载更多"按钮 */
	protected void onLastItemClick() {
		if (lastItemListener != null) {
			lastItemListener.onRefresh();
		}
	}

	/** 子类可以在某些情况下不让拖动开始下拉 */
	protected boolean canStartPull() {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when position 0, the header, is the first visible item and the
			// subclass allows it.
			if (getFirstVisiblePosition() == 0 && canStartPull()) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 按下时落在子控件上，列表只收到 MOVE，从第一个 MOVE 开始记录
			if (!isRecored && getFirstVisiblePosition() == 0 && canStartPull()) {
				isRecored = true;
				startY = y;
			}
			if (state != REFRESHING && isRecored) {
				// The drag is scaled down by RATIO; for example, 300 px with a 60 px header gives
				// 100, which reaches RELEASE_TO_REFRESH.
				int distance = (y - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// setSelection(0) keeps the list pinned to the header while the header is
					// being pulled.
					setSelection(0);
					// Dragging back to or above the start cancels; a distance between 0 and the
					// header height returns to pulling, and a larger distance stays at release.
					if (distance <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (distance < headContentHeight) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (distance <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (distance >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					}
				} else if (state == DONE && distance > 0 && getFirstVisiblePosition() == 0) {
					state = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// The top padding follows the finger: distance 20 with a 60 px header gives
					// -40, showing 20 px; distance 100 gives +40 of extra space.
					headView.setPadding(0, distance - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing before the threshold collapses the header; releasing after it starts the
			// refresh, and the state stays REFRESHING until onRefreshComplete.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			// Cleared on up and cancel, so the next gesture records a new start.
			isRecored = false;
			break;
		}
		// The superclass always gets the event, so normal scrolling and row clicks keep working
		// during a pull.
		return super.onTouchEvent(event);
	}

	/** 按状态设置刷新头 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.m_droprefreshlistview_head_arrow_up);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setImageResource(R.drawable.m_droprefreshlistview_head_arrow_down);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero padding shows the header at its natural height for as long as the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			// Hides the header again; arrow visibility is left unchanged here, and the pulling
			// states set it visible again.
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setImageResource(R.drawable.m_droprefreshlistview_head_arrow_down);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	/** 刷新结束：收起刷新头，更新"最近更新"时间 */
	public void onRefreshComplete() {
		// Returns to DONE from any state and stamps the current time in yyyy-MM-dd HH:mm format.
		state = DONE;
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	public LinearLayout getLlo() {
		return llo;
	}

	public LinearLayout getLloprogressbar() {
		return lloprogressbar;
	}

	public Button getAddButton() {
		return addButton;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setLastItemOnclickLinsner(RefreshListViewLastItemOnclickLinsner lastItemListener) {
		this.lastItemListener = lastItemListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Also named onRefresh, but it is called only from the footer button, never by a pull.
	 */
	public interface RefreshListViewLastItemOnclickLinsner {
		public void onRefresh();
	}
}
