/*
 * Adds paging-footer control on top of DropRefreshListView. A click on the last item swaps the add
 * button for a progress bar. The three public methods restore, hide or re-show the footer once the
 * caller's page load ends.
 */
package com.selmevia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.selmevia.appbuilder.service.impl.DropRefreshListView;

/**
 * 微博列表：下拉刷新加分页。点"加载更多"时按钮换成进度条，调用者加载完调 onFenyeComplete()。
 */
public class MyListView extends DropRefreshListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLastItemClick() {
		// Visibility is switched before delegating, so the footer already shows progress when the
		// superclass handler runs.
		getAddButton().setVisibility(View.GONE);
		getLloprogressbar().setVisibility(View.VISIBLE);
		super.onLastItemClick();
	}

	/** 分页加载完成：进度条换回按钮 */
	public void onFenyeComplete() {
		getAddButton().setVisibility(View.VISIBLE);
		getLloprogressbar().setVisibility(View.GONE);
	}

	/** 没有更多页：隐藏底部 */
	public void fenYeGone() {
		getLlo().setVisibility(View.GONE);
	}

	/** 重新显示底部 */
	public void fenYeReset() {
		getLlo().setVisibility(View.VISIBLE);
		// Resetting also calls onFenyeComplete, so a re-shown footer shows the button rather than
		// a leftover progress bar.
		onFenyeComplete();
	}
}
