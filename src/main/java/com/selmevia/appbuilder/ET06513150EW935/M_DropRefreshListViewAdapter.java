package com.selmevia.appbuilder.ET06513150EW935;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 一行一个文字（TextView textView1），每次 getView 都从调用者的 list 里读。
 */
public class M_DropRefreshListViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;

	public M_DropRefreshListViewAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.popview, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textView1)).setText(list.get(position));
		return convertView;
	}
}
