/*
 * Puts each string of the caller's list into textView1 of the popview layout, leaving row creation
 * and reuse entirely to ArrayAdapter.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 一行一个文字。ArrayAdapter 直接持有调用者的 list，调用者改了 list 再 notifyDataSetChanged。
 */
public class M_ListViewArrayAdapter extends ArrayAdapter<String> {

	public M_ListViewArrayAdapter(Context context, List<String> list) {
		super(context, R.layout.popview, R.id.textView1, list);
	}
}
