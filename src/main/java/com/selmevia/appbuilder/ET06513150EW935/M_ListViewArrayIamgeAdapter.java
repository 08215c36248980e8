/*
 * Builds a column news list on ArrayAdapter: items come from getItem over the caller's list, and
 * every row is made by the home adapter's rowView with this adapter's loader.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

import java.util.List;

/**
 * 单栏目新闻列表，行和首页列表相同。ArrayAdapter 直接持有调用者的 list。
 */
public class M_ListViewArrayIamgeAdapter<T extends TestXinxiList> extends ArrayAdapter<T> {

	private Activity context;
	private AsyncImageLoader loader;

	public M_ListViewArrayIamgeAdapter(Activity context, List<T> list) {
		// Resource id 0 is passed because getView is overridden and ArrayAdapter's own row
		// inflation is never used.
		super(context, 0, list);
		this.context = context;
		loader = new AsyncImageLoader(M_A02_Home_ListViewAdapter.picDir(context), 50);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return M_A02_Home_ListViewAdapter.rowView(context, loader, getItem(position), parent);
	}
}
