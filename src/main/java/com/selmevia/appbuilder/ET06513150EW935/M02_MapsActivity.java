/*
 * Shows a map page. A background thread reports the visit to the server and discards the reply;
 * the title comes from the "Title" extra and is hidden when "isTabbar" is 1. The map view then
 * gets one marker drawable together with the "info" extra.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.stubs.map.MapView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the column's place (the "info" extra, its Baoliu) as a marker on the map view.
 */
public class M02_MapsActivity extends A00_MyExitActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m02_maps);

		// The reply is discarded. This only reports the visit with type "m_map" and the id extra
		// (absent when the main frame opens the map full screen).
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = getIntent().getStringExtra("id");
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "m_map");
				params.put("id", id);
				JsonUtil jsonUtil = new JsonUtil();
				// The address is the server path from CommonUtils with "ComponentLog.aspx"
				// appended; the params map carries only type and id.
				String url =CommonUtils.getServerPath(M02_MapsActivity.this)+"ComponentLog.aspx";
				jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
						M02_MapsActivity.this, url, params,false);
			}
		}).start();

		TextView textView = (TextView) findViewById(R.id.titletext);
		textView.setText(getIntent().getStringExtra("Title"));
		// 嵌在标题栏页面里时由外层显示标题
		if (getIntent().getIntExtra("isTabbar", 0)==1) {
			textView.setVisibility(View.GONE);
		}

		MapView mapView = (MapView) findViewById(R.id.bmapView);
		// The drawable and the "info" text are handed to setMarker together; nothing else on the
		// map view is configured here.
		mapView.setMarker(getResources().getDrawable(R.drawable.map_qd),
				getIntent().getStringExtra("info"));
	}
}
