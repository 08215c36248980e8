/*
 * Lists four platforms and shows each one's bound state from two values in the default
 * SharedPreferences, keyed "oauth_token" plus the index and "oauth_token_secret" plus the index.
 * Tapping a bound row asks for confirmation, deletes both keys and redraws the list. Tapping an
 * unbound row stores its index in which and starts M01_WeiBo_webActivity with the callback URL.
 * When the callback intent comes back, onNewIntent runs RetrieveAccessTokenTask with that same
 * which and the web activity's static consumer and provider, then redraws the list. The index must
 * therefore be recorded before the web page opens and still be held when the new intent arrives.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.appweibo.util.weibo.RetrieveAccessTokenTask;

/**
 * 微博账号设置：显示四个微博的绑定状态，点击未绑定的去授权，点击已绑定的解除绑定
 */
public class M01_WeiboSettingActivity extends A00_MyExitActivity {
	// 下标即 which：0 腾讯，1 新浪，2 网易，3 搜狐
	private static final String[] NAMES = { "腾讯微博", "新浪微博", "网易微博", "搜狐微博" };
	private SharedPreferences prefs = null;
	private WeiboAdapter adapter = null;
	/**
	 * Written only in the unbound branch of the click handler and read only in onNewIntent, so it
	 * connects the platform that was tapped to the token exchange that follows.
	 */
	private int which = 0;// 正在授权的微博

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m01_weibosetting);
		((TextView) findViewById(R.id.titletext)).setText("微博账号");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ListView listView = (ListView) findViewById(R.id.listView1);
		adapter = new WeiboAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				if (isBound(position)) {
					new AlertDialog.Builder(M01_WeiboSettingActivity.this)
							.setMessage("确定解除绑定" + NAMES[position] + "吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int w) {
									// Removes both keys, so isBound(position) becomes false;
									// commit writes synchronously, so the redraw that follows
									// already sees the removal.
									prefs.edit().remove("oauth_token" + position)
											.remove("oauth_token_secret" + position).commit();
									adapter.notifyDataSetChanged();
								}
							}).setNegativeButton("取消", null).create().show();
				} else {
					which = position;
					// The platform index travels both as the "which" extra and in the field, and
					// the callback URL tells the web page where authorization returns.
					startActivity(new Intent(M01_WeiboSettingActivity.this,
							M01_WeiBo_webActivity.class).putExtra("which", which)
							.putExtra("callBackUrl", Constants.OAUTH_CALLBACK_URL));
				}
			}
		});
	}

	// 两个令牌都不为空即为已绑定
	private boolean isBound(int which) {
		// A missing key reads as "", so both values must be present and non-empty; for example, a
		// stored token with no secret counts as unbound.
		return !"".equals(prefs.getString("oauth_token" + which, ""))
				&& !"".equals(prefs.getString("oauth_token_secret" + which, ""));
	}

	/**
	 * 授权回调（x-oauthflow://callback）返回本页面时，获取访问令牌后刷新列表
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Uri uri = intent.getData();
		// Intents with no data, or with another scheme, are ignored and start no token exchange.
		if (uri != null && Constants.OAUTH_CALLBACK_SCHEME.equals(uri.getScheme())) {
			new RetrieveAccessTokenTask(this, M01_WeiBo_webActivity.consumer,
					M01_WeiBo_webActivity.provider, prefs, which, "", false,
					M01_WeiboSettingActivity.class) {
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Runs after the task's own post-processing, so the redraw re-reads prefs
					// through isBound for every row.
					adapter.notifyDataSetChanged();
				}
			}.execute(uri);
		}
	}

	class WeiboAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return NAMES.length;
		}

		@Override
		public Object getItem(int position) {
			return NAMES[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated each time, without reusing convertView, so the bound or
			// unbound suffix always reflects current prefs.
			View view = getLayoutInflater().inflate(R.layout.a11_weibosetting_listitem, null);
			((TextView) view.findViewById(R.id.textView1)).setText(NAMES[position]
					+ (isBound(position) ? "（已绑定）" : "（未绑定）"));
			return view;
		}
	}
}
