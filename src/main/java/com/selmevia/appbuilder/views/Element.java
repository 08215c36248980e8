/*
 * Holds one button's default and selected bitmaps, label and screen rectangle; AnimationBottom
 * reads these fields directly and repositions rect through setRect.
 */
package com.selmevia.appbuilder.views;

import android.graphics.Bitmap;
import android.graphics.Rect;

class Element {
	public Rect rect = new Rect();
	public Bitmap bmp_default = null;
	public Bitmap bmp_selected = null;
	public String text = "";
	public Element(Bitmap bmp_default,Bitmap bmp_selected) {
		super();
		this.bmp_default = bmp_default;
		this.bmp_selected = bmp_selected;
	}
	/**
	 * Converts width and height into right = left + width and bottom = top + height.
	 */
	public void setRect(int left,int top,int width,int height) {
		this.rect.left = left;
		this.rect.top = top;
		this.rect.right = left+width;
		this.rect.bottom = top+height;
	}
}
