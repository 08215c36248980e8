/*
 * Blocks the start of a pull while the gallery inside the list is touched or scrolled sideways; it
 * looks the gallery up by id on every check, and without one, pulling works as in the parent.
 */
package com.selmevia.appbuilder.service.impl;

import android.content.Context;
import android.util.AttributeSet;

import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.views.TextGallery;

/**
 * 首页列表：刷新头下面还有调用者加的图片轮播头（数据行从 position 2 开始）。
 * 轮播图正在左右拖动时，拖动不开始下拉刷新。
 */
public class DropRefresh_viewFlipperHeader_ListView extends DropRefreshListView {

	public DropRefresh_viewFlipperHeader_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canStartPull() {
		TextGallery gallery = (TextGallery) findViewById(R.id.a02_home_imageviewflipper_head);
		// For example, a gallery with OffX 0 and isTouched false lets the pull start; any nonzero
		// offset stops it.
		return gallery == null || (!gallery.isTouched && gallery.OffX == 0);
	}
}
