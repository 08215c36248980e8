/*
 * Adds no behaviour to M_ListViewArrayAdapter; rows come from the caller's list in exactly the
 * same way.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.content.Context;

import java.util.List;

/**
 * 一行一个文字（TextView textView1），和 M_ListViewArrayAdapter 一样直接读调用者的 list。
 */
public class M_DropRefreshListViewAdapter extends M_ListViewArrayAdapter {

	public M_DropRefreshListViewAdapter(Context context, List<String> list) {
		super(context, list);
	}
}
