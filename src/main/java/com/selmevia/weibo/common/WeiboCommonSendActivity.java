/*
 * Lets the user write a share, repost or comment for one of several platforms picked by the
 * "which" extra, with the "type" extra choosing repost ("zhuanfa"), comment ("pinglun") or, when
 * absent, a plain share. On send it checks the token and secret saved under keys suffixed with
 * that index; if either is empty it opens M01_WeiBo_webActivity to sign in, and the callback comes
 * back through onNewIntent. For index 1, reposts, comments and shares post straight to the Sina
 * API on worker threads, while the rest go through SendUtil. A counter shows the characters left,
 * counted in GBK bytes.
 */
package com.selmevia.weibo.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevia.appbuilder.ET06513150EW935.A00_MyExitActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.weibo.sina.WeiBoPinglunList;
import com.selmevia.weibo.sina.util.Constants;
import com.selmevia.appweibo.util.weibo.RetrieveAccessTokenTask;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class WeiboCommonSendActivity extends A00_MyExitActivity {
	private TextView title = null;
	private EditText editText = null;
	private Button shareBtn = null;
	private int which = 0;
	private TextView isbangdingtv = null;
	private SharedPreferences prefs = null;
	/**
	 * Loaded per platform index, as "oauth_token" + which, so each platform keeps its own binding;
	 * an empty value means the platform is not bound.
	 */
	private String token = "";
	private String tokenSecret = "";

	private String id = null;// 默认i转发的id

	Button clearbtn;

	/**
	 * Both values count characters where a GBK double-byte character is one and a single-byte
	 * character is half; Rest_Length goes negative once the text is too long, which blocks
	 * sending.
	 */
	final int MAX_LENGTH = 140;

	int Rest_Length = 140;
	TextView tv;
	String edstr = "";

	private OAuthConsumer consumer;// 签名

	private String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m01_weibosend);
		clearbtn = (Button) findViewById(R.id.button1);
		title = (TextView) findViewById(R.id.titletext);
		editText = (EditText) findViewById(R.id.editText1);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		isbangdingtv = (TextView) findViewById(R.id.textView1);
		which = getIntent().getIntExtra("which", 0);

		id = getIntent().getStringExtra("id");// 传id进来

		type = getIntent().getStringExtra("type");// 传type进来
		Log.v("测试", "发送页面有木有ID~" + id);
		String info = "";// 微博名称标题
		// Indexes outside 0 to 3 leave info empty, so the title reads just the prefix.
		switch (which) {
		case 0:
			info = "腾讯微博";
			break;
		case 1:
			info = "新浪微博";
			break;
		case 2:
			info = "网易微博";
			break;
		case 3:
			info = "搜狐微博";
			break;
		}

		title.setText("分享到" + info);
		if (type != null) {
			if (type.equals("zhuanfa")) {
				switch (which) {
				case 0:
					title.setText("转发到腾讯微博");
					shareBtn.setText("转发");
					break;
				case 1:
					title.setText("转发到新浪微博");
					shareBtn.setText("转发");
					break;
				case 2:
					title.setText("转发到网易微博");
					shareBtn.setText("转发");
					break;
				case 3:
					title.setText("转发到搜狐微博");
					shareBtn.setText("转发");
					break;
				}

			}

			if (type.equals("pinglun")) {
				title.setText("评论微博");
				shareBtn.setText("评论");
			}

		}
		String str = getIntent().getStringExtra("info");
		editText.setText(str);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// This only labels the page as bound; the click handler reads the token again, since
		// sign-in can finish while the page is open.
		token = prefs.getString("oauth_token" + which, "");
		tokenSecret = prefs.getString("oauth_token_secret" + which, "");
		if (!"".equals(token) && !"".equals(tokenSecret)) {
			isbangdingtv.setText("已绑定" + info);
		}
		shareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked before the token, so overlong text is refused even for an unbound
				// account.
				if (Rest_Length < 0) {
					Toast.makeText(WeiboCommonSendActivity.this, "您输入的内容超过长度",
							2000).show();
					return;
				} else {// 发送
					prefs = PreferenceManager
							.getDefaultSharedPreferences(WeiboCommonSendActivity.this);
					token = prefs.getString("oauth_token" + which, "");
					tokenSecret = prefs.getString("oauth_token_secret" + which,
							"");
					// This page is not finished here; its onNewIntent is what handles a returning
					// "x-oauthflow" URI.
					if ("".equals(token) || "".equals(tokenSecret)) {
						Toast.makeText(WeiboCommonSendActivity.this, "尚未绑定账号",
								2000).show();
						Intent intent = new Intent(WeiboCommonSendActivity.this,
								M01_WeiBo_webActivity.class);
						intent.putExtra("which", which);
						intent.putExtra("callBackUrl",
								"x-oauthflow://callbackQdtravel");
						startActivity(intent);
						return;
					}

					// A fresh consumer signed with the saved token and secret is built on every
					// click.
					consumer = new CommonsHttpOAuthConsumer(
							Constants.CONSUMER_KEY[which],
							Constants.CONSUMER_SECRET[which]);
					consumer.setTokenWithSecret(token, tokenSecret);
					// An empty text becomes the word for repost, so the later branches that use
					// shareString unchanged never send an empty status.
					String shareString = editText.getText() + "";
					if (shareString.equals("")) {
						shareString = "转发";
					}
					
					// Every repost and comment branch for indexes 0 to 3 returns inside this
					// switch, so only a plain share, or an index outside 0 to 3, reaches the code
					// after it.
					switch (which) {

					case 0:
						if ("zhuanfa".equals(type)) {

							Log.v("测试", "腾讯微博转发事件");
							SendUtil.qqzhuanfaSend(id, WeiboCommonSendActivity.this,
									consumer, 1, shareString);
							WeiboCommonSendActivity.this.finish();
							return;
						} else if ("pinglun".equals(type)) {// 腾讯评论

							return;
						}
						break;

					case 1:

						// Re-read from the box, so the default word set above no longer applies
						// here: a repost puts it back, an empty comment is refused, and a plain
						// share goes on with the box text as it is.
						shareString = editText.getText()+"";
						
						if ("zhuanfa".equals(type)) {// 新浪转发
							if(shareString.equals("")){
								shareString="转发";
							}
						
							zhuanfa(shareString);
							return;
						} else if ("pinglun".equals(type)) {// 新浪评论
							if(shareString.equals("")){
								Toast.makeText(WeiboCommonSendActivity.this, "您输入评论内容", 2000).show();
								return;
							}
							pingLun(shareString);
							return;
						}

						break;

					case 2:

						if ("zhuanfa".equals(type)) {// 网易转发事件

							Log.v("测试", "网易微博转发事件");
							SendUtil.w163zhuanfaSend(id, WeiboCommonSendActivity.this,
									consumer, 1, shareString);
							WeiboCommonSendActivity.this.finish();
							return;

						} else if ("pinglun".equals(type)) {// 网易评论

							return;
						}

						break;

					case 3:

						if ("zhuanfa".equals(type)) {// 搜狐微博转发事件

							Log.v("测试", "搜狐微博转发事件");
							SendUtil.sohuzhuanfaSend(id, WeiboCommonSendActivity.this,
									consumer, 1, shareString);
							WeiboCommonSendActivity.this.finish();
							return;

						} else if ("pinglun".equals(type)) {// 搜狐评论

							return;
						}

						break;

					}// case end

					// Index 0 reaches here only for a plain share; in the else branch, index 1
					// uses send and other indexes use SendUtil.sinaSend.
					if (which == 0) {// 腾讯分享
						SendUtil.qqSend(shareString, WeiboCommonSendActivity.this,
								consumer, which,
								WeiboCommonSendActivity.class);
						WeiboCommonSendActivity.this.finish();

					} else {
						if ("zhuanfa".equals(type)) {// 新浪转发事件
							SendUtil.sinazhuanfaSend(id, WeiboCommonSendActivity.this,
									consumer, 1, shareString);
							WeiboCommonSendActivity.this.finish();

						} else if ("pinglun".equals(type)) {// 新浪评论事件
							if(editText.getText().toString().equals("")){
								Toast.makeText(WeiboCommonSendActivity.this, "你还没有填写内容", 2000).show();
								
							}else{
							SendUtil.sinapinglunSend(id, WeiboCommonSendActivity.this,
									consumer, 1, editText.getText().toString()+"");
							Intent intent = new Intent(
									WeiboCommonSendActivity.this,
									com.selmevia.weibo.sina.WeiBoPinglunList.class);
							startActivity(intent);

							WeiboCommonSendActivity.this.finish();
							}
						} else if (which == 1) {
							send(shareString);
							WeiboCommonSendActivity.this.finish();
						} else {

							// 其他事件
							SendUtil.sinaSend(shareString, WeiboCommonSendActivity.this,
									(CommonsHttpOAuthConsumer) consumer, which,
									WeiboCommonSendActivity.class);
							WeiboCommonSendActivity.this.finish();
						}
					}

				}

			}
		});

		// Initial count for text passed in the "info" extra: 10 Chinese characters are 20 GBK
		// bytes, giving (280 - 20) / 2 = 130; 5 ASCII letters give (280 - 5) / 2 = 137 by integer
		// division.
		try {
			byte[] a = editText.getText().toString().getBytes("GBK");
			if (Rest_Length > 0) {
				Rest_Length = (MAX_LENGTH * 2 - a.length) / 2;
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		clearbtn.setText(Rest_Length + "");
		editText.setSelection(editText.getText().length());
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 字符数监听，按GBK字节数计算剩余字数
				try {
					byte[] a = editText.getText().toString().getBytes("GBK");
					// Recomputed from the whole text on every change, not from the changed range.
					Rest_Length = (MAX_LENGTH * 2 - a.length) / 2;
					edstr = editText.getText().toString();

				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before onTextChanged, so it shows the previous count; afterTextChanged then
				// shows the new one.
				clearbtn.setText(Rest_Length + "");
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearbtn.setText(Rest_Length + "");
			}

		});

		// 清空数字
		clearbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
				// Setting the text already fires the watcher, which also computes 140 for empty
				// text.
				Rest_Length = MAX_LENGTH;

			}
		});
	}// create end

	@Override
	protected void onNewIntent(Intent intent) {
		Log.v("测试", "分享页面回调时间");
		prefs = PreferenceManager
				.getDefaultSharedPreferences(WeiboCommonSendActivity.this);
		final Uri uri = intent.getData();	
		if (uri != null && uri.getScheme().equals("x-oauthflow")) {
			isbangdingtv.setText("已绑定");
			new RetrieveAccessTokenTask(WeiboCommonSendActivity.this, M01_WeiBo_webActivity.consumer,
					M01_WeiBo_webActivity.provider, prefs, which, "", false,WeiboCommonSendActivity.class).execute(uri);
		}
	}

	/**
	 * 新浪转发分享
	 */
	private Integer zhuanfa(final String status) {
		// Created on the UI thread, so handleMessage runs there and can show toasts and finish;
		// what 1 means success.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 1) {
					Toast.makeText(WeiboCommonSendActivity.this, "转发成功", 3000).show();
					finish();
				} else {
					Toast.makeText(WeiboCommonSendActivity.this, "转发失败", 3000).show();
				}
			};
		};
		// The request runs on a background thread. The handler tells the result when it ends, and
		// the page closes only after a success.
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(WeiboCommonSendActivity.this);
				String token = prefs.getString("accessToken", "");
				WeiboJsonUtil wjsutil=new WeiboJsonUtil();
				Map<String, String> params = new HashMap<String, String>();
				params.put("access_token", token);
				params.put("id", id);// id
				params.put("status", status);// 分享文字
				String postjsonString = wjsutil
						.checkNetAndgetHttpJsonAndSaveSD(
								WeiboCommonSendActivity.this,
								"https://api.weibo.com/2/statuses/repost.json",
								params, false);
				System.out.println(postjsonString);

				// A reply counts as success when it starts with "{" and has no "error" key text;
				// anything else, including an error body, sends 0.
				mHandler.sendEmptyMessage(postjsonString.startsWith("{") && !postjsonString.contains("\"error\"") ? 1 : 0);
			}
		}).start();

		// Always returns 1 at once; the outcome arrives later through the handler.
		return 1;
	}

	/**
	 * 新浪评论
	 */
	private void pingLun(final String status) {
		

		// As with reposting, the result is told when the request ends, and the page closes only
		// after a success.
		new Thread(new Runnable() {

			public void run() {

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(WeiboCommonSendActivity.this);
				String token = prefs.getString("accessToken", "");
				WeiboJsonUtil wjsutil = new WeiboJsonUtil();

				Map<String, String> params = new HashMap<String, String>();
				System.out.println("----0-= ididid-->" + id
						+ "comment--->" + status);
				params.put("access_token", token);
				params.put("id", id);
				params.put("comment", status);// 评论文字
				String postjsonString = wjsutil
						.checkNetAndgetHttpJsonAndSaveSD(
								WeiboCommonSendActivity.this,
								"https://api.weibo.com/2/comments/create.json",
								params, false);
				System.out.println(postjsonString);

				// Same success test as the repost; runOnUiThread moves the toast and finish back
				// to the UI thread.
				final boolean ok = postjsonString.startsWith("{") && !postjsonString.contains("\"error\"");
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(WeiboCommonSendActivity.this, ok ? "评论成功" : "评论失败", 3000).show();
						if (ok) {
							finish();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 一般新浪分享
	 */
	private void send(final String status) {
		
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(WeiboCommonSendActivity.this);
				// Sina calls use the "accessToken" preference, not the per-index token checked on
				// click.
				String token = prefs.getString("accessToken", "");
				WeiboJsonUtil wjsutil = new WeiboJsonUtil();
				Map<String, String> params = new HashMap<String, String>();
				System.out.println("----0-= ididid-->" + id
						+ "comment--->" + status);
				params.put("access_token", token);
				params.put("status", status);// 分享文字
				String postjsonString = wjsutil
						.checkNetAndgetHttpJsonAndSaveSD(
								WeiboCommonSendActivity.this,
								"https://api.weibo.com/2/statuses/update.json",
								params, false);
				System.out.println(postjsonString);
				final boolean ok = postjsonString.startsWith("{") && !postjsonString.contains("\"error\"");
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(WeiboCommonSendActivity.this, ok ? "分享成功" : "分享失败", 3000).show();
					}
				});
			}
		}).start();

		// The page closes without waiting for the reply; the result toast still appears once the
		// request ends.
		finish();
	}

}
