/*
 * Settings list whose entries depend on configuration: a microblog account entry when sharing is
 * enabled, and a push toggle when push is enabled. Each row's label is both its text and its
 * state. Tapping the turn-on label starts MessageService, clears istuisong and relabels the row to
 * turn-off. Tapping the turn-off label stops the service, stores "true" and relabels the row to
 * turn-on.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmevia.appbuilder.module.MessageService;
import com.selmevia.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class A11_SettingActivity extends Activity {
	private ListView listView = null;
	private SharedPreferences prefs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a11_settingactivity);
		listView = (ListView) findViewById(R.id.listView1);
		// Backing list shared with the adapter and the click listener, which reads and rewrites
		// labels by position.
		final List<String> list = new ArrayList<String>();
		int istitlebar=getIntent().getIntExtra("titlebar",0);
		if(istitlebar==1){
			RelativeLayout llbgasd=(RelativeLayout)findViewById(R.id.llbgasd);
			llbgasd.setVisibility(RelativeLayout.GONE);
		}
		if(CommonUtils.isShare(this)){
		list.add("微博账号");
		}
		if(CommonUtils.isPush(this)){
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// an empty "istuisong" means push is currently on
			String istuisong = prefs.getString("istuisong", "");
			if ("".equals(istuisong)) {
				list.add("关闭推送");
			} else {
				list.add("开启推送");
			}
		}
		final M_DropRefreshListViewAdapter adapter = new M_DropRefreshListViewAdapter(
				this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(list.get(position).equals("策划支持")){
					Intent intent=new Intent(A11_SettingActivity.this,M07_AboutUsActivity.class);
					startActivity(intent);
				}else if(list.get(position).equals("微博账号")){
					Intent intent=new Intent(A11_SettingActivity.this,M01_WeiboSettingActivity.class);
					startActivity(intent);
					}
				// Push handling runs after the navigation checks as its own if, since a label
				// matches at most one branch.
				if (list.get(position).equals("开启推送")) {
					prefs = PreferenceManager
							.getDefaultSharedPreferences(A11_SettingActivity.this);

					CommonUtils.AlertShort(
							A11_SettingActivity.this,
							"开启推送成功",1);
					((TextView) listView.getChildAt(position).findViewById(
							R.id.textView1)).setText("关闭推送");
					Intent intent = new Intent(A11_SettingActivity.this,
							MessageService.class);
					startService(intent);
					Editor editor = prefs.edit();
					editor.putString("istuisong", "");
					editor.commit();
					// Updating the list as well as the visible TextView lets the next tap on this
					// row find the opposite label.
					list.set(position, "关闭推送");

				}else if(list.get(position).equals("关闭推送")){
					prefs = PreferenceManager
							.getDefaultSharedPreferences(A11_SettingActivity.this);
						CommonUtils.AlertShort(
								A11_SettingActivity.this,
								"关闭推送成功",1);
					Intent intent = new Intent(A11_SettingActivity.this,
							MessageService.class);
					stopService(intent);
					((TextView) listView.getChildAt(position).findViewById(
							R.id.textView1)).setText("开启推送");
					Editor editor = prefs.edit();
					// Any non-empty value marks push as off; this screen writes "true".
					editor.putString("istuisong", "true");
					editor.commit();
					list.set(position, "开启推送");

				}
			}
		});
	}
}
