/*
 * Shows the "more" list. After setting the title, it hands listView and a fixed list URL to
 * A10_MoreServiceImpl, built with the parent ActivityGroup, which loads the entries. onKeyDown
 * returns false for every key, so this activity never handles back itself.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevia.appbuilder.service.A10_MoreService;
import com.selmevia.appbuilder.service.impl.A10_MoreServiceImpl;

public class A10_MoreActivity extends A00_MyExitActivity {
	private ListView listView = null;
	private TextView title = null;
	private A10_MoreService moreService = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a10_more);
		listView = (ListView) findViewById(R.id.listView);
		title = (TextView) findViewById(R.id.titletext);
		title.setText("更多");
		// Must run inside an ActivityGroup; any other parent type makes this cast throw
		// ClassCastException.
		moreService = new A10_MoreServiceImpl(
				(ActivityGroup) this.getParent());
		String url = "http://apps.example/API/10/list.aspx";
		moreService.loadList(listView, url, null, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
