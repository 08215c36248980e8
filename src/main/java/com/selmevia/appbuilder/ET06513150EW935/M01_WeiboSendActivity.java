/*
 * Lets the user share, repost or comment on a microblog post on one of four services chosen by the
 * "which" extra. The "type" extra switches the title, the button text and the send call. On click
 * it reads the saved OAuth token pair for that service. With both parts present it signs a
 * consumer and calls the matching SendUtil method; otherwise it opens M01_WeiBo_webActivity, whose
 * callback returns through onNewIntent to fetch the access token. A text watcher keeps a
 * remaining-character count on clearbtn, which also clears the text.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevia.appbuilder.qq.activity.QQWeiBoPinglunList;
import com.selmevia.appbuilder.sohu.activity.SohoWeiBoPinglunList;
import com.selmevia.appbuilder.w163.activity.W163WeiBoPinglunList;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.appweibo.util.weibo.RetrieveAccessTokenTask;
import com.selmevia.weibo.common.SendUtil;
import com.selmevia.weibo.sina.WeiBoPinglunList;

import java.io.UnsupportedEncodingException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * 
 * @ClassName: M01_WeiboSendActivity 
 * @Description: 分享到微博界面
 *
 */
public class M01_WeiboSendActivity extends A00_MyExitActivity {
	
	
	private TextView title = null;// 标题
	private EditText editText = null;
	private Button shareBtn = null;
	private int which = 0;
	private TextView isbangdingtv=null;
	private SharedPreferences prefs = null;
	private String token = "";
	private String tokenSecret = "";
	private String id = null;
	private String type = null;
	
	private OAuthConsumer consumer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m01_weibosend);
		clearbtn=(Button) findViewById(R.id.button1);
		title = (TextView) findViewById(R.id.titletext);// 标题
		editText = (EditText) findViewById(R.id.editText1);// 分享内容
		shareBtn = (Button) findViewById(R.id.shareBtn);// 分享按钮
		isbangdingtv = (TextView) findViewById(R.id.textView1);
		// Any value outside 0–3 leaves mbName empty, so the title reads just 分享到.
		which = getIntent().getIntExtra("which", 0);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		Log.v("测试","发送页面有木有ID~"+id);
		// 微博名称
		String mbName="";
		switch (which) {
		case 0:
			mbName = "腾讯微博";
			break;
		case 1:
			mbName = "新浪微博";
			break;
		case 2:
			mbName = "网易微博";
			break;
		case 3:
			mbName = "搜狐微博";
			break;
		}
		title.setText("分享到" + mbName);
		// Only the exact strings "zhuanfa" and "pinglun" change the title; any other type keeps
		// the share wording.
		if (type != null) {
			if (type.equals("zhuanfa")) {
				switch (which) {
				case 0:
					title.setText("转发到" + "腾讯微博");
					shareBtn.setText("转发");
					break;
				case 1:
					title.setText("转发到" + "新浪微博");
					shareBtn.setText("转发");
					break;
				case 2:
					title.setText("转发到" + "网易微博");
					shareBtn.setText("转发");
					break;
				case 3:
					title.setText("转发到" + "搜狐微博");
					shareBtn.setText("转发");
					break;
				}

			}
			if (type.equals("pinglun")) {
				title.setText("评论微博");
				shareBtn.setText("评论");
			}
		}
		String info = getIntent().getStringExtra("info");
		editText.setText(info);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Token keys carry the service index as a suffix, so each service is bound separately. For
		// example, which 2 reads oauth_token2 and oauth_token_secret2.
		token = prefs.getString("oauth_token" + which, "");
		tokenSecret = prefs.getString("oauth_token_secret" + which, "");
		if (!"".equals(token) && !"".equals(tokenSecret)) {
			isbangdingtv.setText("已绑定" + mbName);
		}
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text watcher keeps Rest_Length current; a negative value means the GBK size
				// of the text is over 280 bytes.
				if (Rest_Length < 0) {
					Toast.makeText(M01_WeiboSendActivity.this, "您输入的内容超过长度",2000).show();
					return;
				}
				// Reloaded on every click because the token may have been saved to preferences
				// after onCreate read it, for example once the authorization callback has run.
				prefs = PreferenceManager.getDefaultSharedPreferences(M01_WeiboSendActivity.this);
				token = prefs.getString("oauth_token" + which, "");
				tokenSecret = prefs.getString("oauth_token_secret" + which, "");
				if (!"".equals(token) && !"".equals(tokenSecret)) {
					consumer = new CommonsHttpOAuthConsumer(
							Constants.CONSUMER_KEY[which],Constants.CONSUMER_SECRET[which]);
					consumer.setTokenWithSecret(token, tokenSecret);
					String message = editText.getText()+"";
					// An empty text is sent as 转发 on every path that uses message. The comment
					// paths check the raw text instead and refuse to send when it is empty.
					if (message.equals("")) {
						message = "转发";
						// 转发默认为转发
					}
					// Cases 0, 2 and 3 handle repost and comment with their own SendUtil calls and
					// return. Case 1, and a plain share on 2 or 3, fall through to the code after
					// the switch.
					switch (which) {
					case 0:
						if (("zhuanfa").equals(type)) {
							// 接受到的type为转发时
							Log.v("测试","腾讯微博转发事件");
							SendUtil.qqzhuanfaSend(id, M01_WeiboSendActivity.this,
									consumer, 1, message);
							finish();
							return;
						}
						if (("pinglun").equals(type)) {
							// 接受到的type为点评时
							if (editText.getText().toString().equals("")) {
								// 为空时提示
								Toast.makeText(M01_WeiboSendActivity.this, "你还没有填写内容",2000).show();
							} else {
								Log.v("测试","腾讯微博评论事件");
								SendUtil.qqpinglunSend(id, M01_WeiboSendActivity.this,
										consumer, 1, editText.getText().toString());
								// After a comment is sent, that service's comment list is opened
								// and this screen closes.
								startActivity(new Intent(
										M01_WeiboSendActivity.this,
										QQWeiBoPinglunList.class));
								finish();
							}
							return;
						}
						break;
					case 1:
						break;
					case 2:
						if (("zhuanfa").equals(type)) {
							// 接受到的type为转发时
							Log.v("测试","网易微博转发事件");
							SendUtil.w163zhuanfaSend(id, M01_WeiboSendActivity.this,
									consumer, 1, message);
							finish();
							return;
						}
						if (("pinglun").equals(type)) {
							// 接受到的type为点评时
							if (editText.getText().toString().equals("")) {
								// 为空时提示
								Toast.makeText(M01_WeiboSendActivity.this, "你还没有填写内容",2000).show();
							} else {
								Log.v("测试","网易微博评论事件");
								SendUtil.w163pinglunSend(id, M01_WeiboSendActivity.this,
										consumer, 1, editText.getText().toString());
								startActivity(new Intent(
										M01_WeiboSendActivity.this,
										W163WeiBoPinglunList.class));
								finish();
							}
							return;
						}
						break;
					case 3:
						if (("zhuanfa").equals(type)) {
							// 接受到的type为转发时
							Log.v("测试","搜狐微博转发事件");
							SendUtil.sohuzhuanfaSend(id, M01_WeiboSendActivity.this,
									consumer, 1, message);
							finish();
							return;
						}
						if (("pinglun").equals(type)) {
							// 接受到的type为点评时
							if (editText.getText().toString().equals("")) {
								// 为空时提示
								Toast.makeText(M01_WeiboSendActivity.this, "你还没有填写内容",2000).show();
							} else {
								Log.v("测试","搜狐微博评论事件");
								SendUtil.sohupinglunSend(id, M01_WeiboSendActivity.this,
										consumer, 1, editText.getText().toString());
								startActivity(new Intent(
										M01_WeiboSendActivity.this,
										SohoWeiBoPinglunList.class));
								finish();
							}
							return;
						}
						break;
					}
					// Reached by which 1 for every type, and by 2 or 3 only for a plain share, so
					// those share through sinaSend with their own index. Which 0 only gets here
					// for a plain share and uses qqSend.
					if (which != 0) {
						if (("zhuanfa").equals(type)) {
							// 接受到的type为转发时
							SendUtil.sinazhuanfaSend(id, M01_WeiboSendActivity.this,
									consumer, 1, message);
							finish();
							return;
						}
						if (("pinglun").equals(type)) {// 接受到的type为点评时
							// With empty text the toast shows and the screen stays open, as in the
							// branches above.
							if (editText.getText().toString().equals("")) {
								// 为空时提示
								Toast.makeText(M01_WeiboSendActivity.this, "你还没有填写内容",2000).show();
							} else {
								SendUtil.sinapinglunSend(id, M01_WeiboSendActivity.this,
										consumer, 1, editText.getText().toString());
								startActivity(new Intent(
										M01_WeiboSendActivity.this, WeiBoPinglunList.class));
								finish();
							}
						} else {
							// The cast holds because consumer was built as a
							// CommonsHttpOAuthConsumer above.
							SendUtil.sinaSend(message, M01_WeiboSendActivity.this,
									(CommonsHttpOAuthConsumer) consumer, which,
									M01_WeiboSendActivity.class);
							finish();
						}
					} else {
						SendUtil.qqSend(message, M01_WeiboSendActivity.this,
								(CommonsHttpOAuthConsumer) consumer, which,
								M01_WeiboSendActivity.class);
						finish();
					}
				} else {
					Toast.makeText(M01_WeiboSendActivity.this, "尚未绑定账号", 2000).show();
					// The callback URL's scheme is the one onNewIntent checks for, which routes
					// the authorization result back to this screen.
					startActivity(new Intent(M01_WeiboSendActivity.this,
							M01_WeiBo_webActivity.class).putExtra("which",which).putExtra(
							"callBackUrl", "x-oauthweibosend://callback"));
				}
			}
		});
		// 初始化微博字符数
		try {
			// GBK encodes ASCII in one byte and Chinese characters in two, so half of the bytes
			// left out of 280 gives the remaining characters.
			byte[] char2Byte = editText.getText().toString().getBytes("GBK");
			// 每个英文字符占1字节，每个中文字符占2字节
			if (Rest_Length > 0) {
				// Field initializers have already run, so Rest_Length is 140 here and the test
				// passes. For example, info of 10 Chinese characters is 20 bytes, giving
				// (280-20)/2 = 130.
				Rest_Length = (MAX_LENGTH * 2 - char2Byte.length) / 2;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		clearbtn.setText("" + Rest_Length);
		editText.setSelection(editText.getText().length());
		//限制字数
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					byte[] char2Byte = editText.getText().toString()
							.getBytes("GBK");
					// Integer division drops the half: 5 ASCII letters give (280-5)/2 = 137. 150
					// Chinese characters give (280-300)/2 = -10, which the send button rejects.
					Rest_Length = (MAX_LENGTH * 2 - char2Byte.length) / 2;
					edstr = editText.getText().toString();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			// Shows the count from before this edit; afterTextChanged then shows the value
			// onTextChanged has just computed.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 改变之前
				clearbtn.setText("" + Rest_Length);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 改变之后
				clearbtn.setText("" + Rest_Length);
			}
		});
		// Besides showing the counter, this button empties the box. setText("") also fires the
		// watcher, which recomputes the count and updates the label.
		clearbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除
				editText.setText("");
				// MAX_LENGTH is the count for empty text.
				Rest_Length = MAX_LENGTH;
				//清除字符长度
			}
		});
		
	}
	
	
	/**
	 * 授权回调返回本页面时，获取访问令牌
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Log.v("测试", "分享页面回调时间");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Only an intent whose data URI has the x-oauthweibosend scheme, as set by the send click,
		// starts the access-token step; other intents are ignored.
		Uri uri = intent.getData();
		// 授权回调
		if (uri != null && uri.getScheme().equals("x-oauthweibosend")) {
			isbangdingtv.setText("已绑定");
			// Uses the static consumer and provider created by M01_WeiBo_webActivity, so that
			// screen must have run in this process first. Which is the index this screen was
			// opened with.
			new RetrieveAccessTokenTask(this, M01_WeiBo_webActivity.consumer, M01_WeiBo_webActivity.provider, prefs, which,"", false,
					M01_WeiboSendActivity.class).execute(uri);
		}
	}
	
	/**
	 * Limit in characters; the byte budget is twice this, 280.
	 */
	final int MAX_LENGTH = 140;// 最大字数
	int Rest_Length = MAX_LENGTH;
	/**
	 * Holds the last text seen by onTextChanged.
	 */
	String edstr = "";
	Button clearbtn;
	TextView tv;
}
