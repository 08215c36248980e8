/*
 * Shows one server page in a WebView. onCreate shows the loading panel, then a worker thread posts
 * a message with arg1 = 1 to handler. On the main thread, handler hides the loading panel, builds
 * an encrypted key and the Info.aspx URL from intent extras and the first app config entry, and
 * loads the URL. Links the page navigates to open in M05_wapActivity instead of this WebView. Page
 * script can call showPic through the JavaScript bridge to open PicActivity. Keys reach the base
 * class only when the isMore or isBar extra is nonzero.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevia.appbuilder.pojo.AppConfigInfo;
import com.selmevia.appbuilder.pojo.ContentList;
import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.common.utils.AESHelper;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

import java.util.List;

public class A05_SingleHtmlActivity extends A00_MyExitActivity {
	private AlertDialog dialog;
	private String str_path2 = null;
	AsyncImageLoader loader = null;
	/**
	 * Created in onCreate with the default constructor, so it is bound to the main looper; every
	 * view change for the page load happens in its handleMessage.
	 */
	private Handler handler = null;
	List<TestXinxiList> infos = null;
	List<ContentList> comliost = null;
	private RelativeLayout lbg = null;
	private LinearLayout llbg = null;
	private TextView mainTitle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a05_single_html);
		lbg = (RelativeLayout) findViewById(R.id.llloading);
		llbg = (LinearLayout) findViewById(R.id.llbg);
		mainTitle = (TextView) findViewById(R.id.maintitletext);
		// The loading overlay starts visible and the content hidden; case 1 of handler swaps them
		// once the page load starts.
		lbg.setVisibility(RelativeLayout.VISIBLE);
		llbg.setVisibility(RelativeLayout.GONE);
		// Only titlebar == 1 hides the title bar container; a missing extra reads as 0 and keeps
		// it.
		int titbar = getIntent().getIntExtra("titlebar", 0);
		if (titbar == 1) {
			RelativeLayout llbgasd=(RelativeLayout)findViewById(R.id.llbgasd);
			llbgasd.setVisibility(RelativeLayout.GONE);
		}
		String title = getIntent().getStringExtra("Title");
		String mainTitleText = getIntent().getStringExtra("mainTitle");
		mainTitle.setText(mainTitleText);
		String publishDate = getIntent().getStringExtra("PublishDate");
		// Cache directory on external storage named after the app, passed to AsyncImageLoader
		// together with 200.
		str_path2 = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name) + "/PrePic/";
		loader = new AsyncImageLoader(str_path2, 200);
		webView = (WebView) findViewById(R.id.web);
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Dispatches on arg1, not what: 1 loads the page, 5 and 6 show the server and
				// network error toasts, and any other value is ignored.
				switch (msg.arg1) {
				case 1:
					lbg.setVisibility(RelativeLayout.GONE);
					llbg.setVisibility(RelativeLayout.VISIBLE);
					String myid = getIntent().getStringExtra("id");
					StringBuffer buffer = new StringBuffer();
					// The config list must be non-empty, since get(0) throws on an empty list.
					AppConfigInfo appConfigInfo = CommonUtils.getAppConfigInfo(
							A05_SingleHtmlActivity.this).get(0);
					String version = appConfigInfo.getVersionCode();
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(A05_SingleHtmlActivity.this);
					String imei = prefs.getString("imei", "");
					// request key: imei|versionCode|1, AES-encrypted
					buffer.append(imei).append("|").append(version)
							.append("|").append("1");
					String key = AESHelper.encrypt(buffer.toString(),"AES_KEY_16_CHARS");
					// isMore == 3 selects type=info; every other value, including the default 0,
					// selects type=m_singlepage. For id 42 the result is
					// Info.aspx?id=42&pID=<config id>&type=m_singlepage&plat=1&key=<key>.
					int isMore = getIntent().getIntExtra("isMore", 0);
					String path = "";
					if(isMore!=3){
					path = CommonUtils.getServerPagePath(A05_SingleHtmlActivity.this)
							+ "Info.aspx?id="
							+ myid
							+ "&pID="
							+ CommonUtils.getAppConfigInfo(
									A05_SingleHtmlActivity.this).get(0).getId()
							+ "&type=m_singlepage" + "&plat=1&key=" + key;
					}else{
					path = CommonUtils.getServerPagePath(A05_SingleHtmlActivity.this)
							+ "Info.aspx?id="
							+ myid
							+ "&pID="
							+ CommonUtils.getAppConfigInfo(
									A05_SingleHtmlActivity.this).get(0).getId()
							+ "&type=info" + "&plat=1&key=" + key;
					}
					System.out.println("测试下url--》" + path);
					// JavaScript must be on for page script to reach the bridge object, which is
					// exposed under the name given in the next call.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setSupportZoom(true);
					webView.addJavascriptInterface(new runJavaScript(),
							"selmevia");
					webView.loadUrl(path);

					// Each navigation the page starts goes to M05_wapActivity with the URL and
					// isMore=1; returning true keeps this WebView on the current page.
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							Intent intent = new Intent(
									A05_SingleHtmlActivity.this,
									M05_wapActivity.class);
							intent.putExtra("url", url).putExtra("isMore", 1);
							startActivity(intent);
							return true;
						}
					});
					break;
				case 5:
					Toast.makeText(
							A05_SingleHtmlActivity.this,
							A05_SingleHtmlActivity.this.getResources()
									.getString(R.string.serverconnection_error),
							2000).show();
					break;
				case 6:
					Toast.makeText(
							A05_SingleHtmlActivity.this,
							A05_SingleHtmlActivity.this.getResources()
									.getString(R.string.netWorkError), 2000)
							.show();
					break;
				}
			};
		};

		// The thread only posts the message, so the load itself still runs on the main thread,
		// once onCreate has returned and the looper reaches it.
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.setTarget(handler);
				msg.sendToTarget();
			}
		}).start();

	}

	private WebView webView = null;
	/**
	 * Main-thread handler for the JavaScript bridge, whose methods are called off the main thread,
	 * so activities are started from the main thread.
	 */
	private Handler uiHandler = new Handler();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("返回");
		int isMore = getIntent().getIntExtra("isMore", 0);
		int isBar = getIntent().getIntExtra("isBar", 0);
		if (isMore != 0||isBar!=0) {
			System.out.println("true返回");
			return super.onKeyDown(keyCode, event);
		} else {
			System.out.println("false返回");
			return false;
		}
	}
	/**
	 * Bridge object whose public methods page script can call by name.
	 */
	class runJavaScript {

		/**
		 * Prefixes the page-supplied path with the server base path, so "img/a.jpg" becomes base +
		 * "img/a.jpg", then opens PicActivity from the main thread.
		 */
		public void showPic(final String urlString) {
			uiHandler.post(new Runnable() {
				public void run() {
					Intent intent = new Intent(
							A05_SingleHtmlActivity.this,
							PicActivity.class);
					intent.putExtra("url",
							CommonUtils.getServerPathbase(A05_SingleHtmlActivity.this)
									+ urlString);
					startActivity(intent);
				}
			});
		}
	}
}
