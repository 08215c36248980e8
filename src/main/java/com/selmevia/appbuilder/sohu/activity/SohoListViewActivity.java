/*
 * Shows one user's recent Sohu weibo statuses as a list. onCreate logs a visit on a side thread,
 * wires the views and starts the shared runnable. That runnable signs its requests through
 * getContent, parses the timeline with Gson, merges in comment and repost counts, and posts a
 * WeiboAdapter to the UI handler. The handler installs the adapter, a tiled divider and the saved
 * scroll position. Refresh clicks and returns from the detail screen rerun the same runnable, and
 * rows colour @mentions through strcolor and open a large image dialog on tap.
 */
package com.selmevia.appbuilder.sohu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.nuc.image.AsyncImageLoader;
import cn.edu.nuc.image.CallbackImpl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.module.RotateView;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.appbuilder.sohu.model.SohoWeiBoGet;
import com.selmevia.appbuilder.sohu.model.SohoWeiBoPinglun;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.UrlUtils;
import com.selmevia.weibo.common.SendUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SohoListViewActivity extends Activity {
	private ListView listView = null;
	private List<SohoWeiBoGet> list = null;
	private AsyncImageLoader loader = new AsyncImageLoader();
	private CommonsHttpOAuthConsumer consumer = null;
	private String OAuth_token = null;
	private String OAuth_token_secret = null;
	private AlertDialog imageDialog;
	private SharedPreferences sharedPreferences;
	private String shopType = "";
	private RotateView shuaxinimage;

	private RelativeLayout rl_top = null;
	private Handler handler = null;
	Thread thread;
	private LinearLayout layout1 = null;
	private RelativeLayout llloading = null;

	/**
	 * Index of the first visible row, saved when a detail screen opens. -1 means none was saved,
	 * so the handler scrolls to row 0.
	 */
	private int FirstVisiblePosition = -1;
	/**
	 * Raw body of the last response, reused first for the timeline request and then for the counts
	 * request.
	 */
	private String str;
	/**
	 * User name from the nick extra; it goes into the timeline URL and is a title fallback.
	 */
	String nick = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lsitview);
		nick = getIntent().getStringExtra("nick");

		// Fire-and-forget visit log: it posts type and the id extra to ComponentLog.aspx and only
		// prints the reply, so a failure there never affects the list.
		new Thread(new Runnable() {
			public void run() {
				String id = getIntent().getStringExtra("id");
				// 点击量统计
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "m_weibo_sohu");
				map.put("id", id);

				JsonUtil jsonUtil = new JsonUtil();

				String str = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
						SohoListViewActivity.this, CommonUtils
								.getServerPath(SohoListViewActivity.this)
								+ "ComponentLog.aspx", map, false);
				System.out.println("fangwenyixia1 fanhui--->" + str);
			}

		}).start();

		llloading = (RelativeLayout) findViewById(R.id.llloading);
		layout1 = (LinearLayout) findViewById(R.id.ll_display);
		layout1.setVisibility(View.GONE);
		sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		shopType = sharedPreferences.getString("shopType", "");
		listView = (ListView) findViewById(R.id.listviewnidongde);

		TextView listTitleTv = (TextView) findViewById(R.id.listTitleTv);
		String Title = getIntent().getStringExtra("Title");
		// The title is chosen in this order: a non-empty Title extra, then nick, then the default
		// text. nick must be non-null here, because it is dereferenced whenever Title is empty.
		if (Title != null && !Title.equals("")) {
			listTitleTv.setText(Title);
		} else if (!nick.equals("")) {
			listTitleTv.setText(nick);
		} else {
			listTitleTv.setText("微博");
		}

		// 刷新的按钮
		shuaxinimage = (RotateView) findViewById(R.id.shuaxinImg);
		shuaxinimage.setRotateSpeed(500);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		// 改变点击使用的布局的颜色
		CommonUtils.ChangeClick(rl_top, shuaxinimage);

		// The handler is created on the main thread, so messages sent from the worker runnable are
		// handled there and may touch views. arg1 == 1 means obj holds a ready WeiboAdapter.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.arg1 == 1) {

					shuaxinimage.stopRotate();
					listView.setAdapter((WeiboAdapter) msg.obj);

					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.weibo_line);
					// The divider is the weibo_line image tiled to a fixed width of 480 pixels.
					BitmapDrawable drawable = new BitmapDrawable(
							createRepeater((480), bmp));
					listView.setDivider(drawable);
					layout1.setVisibility(View.VISIBLE);
					llloading.setVisibility(View.GONE);

					// Restores the row the user left from, so the reload after returning from
					// detail keeps the scroll place.
					listView
							.setSelection(FirstVisiblePosition == -1 ? 0
									: FirstVisiblePosition);
				}
			}
		};

		// 调用更新的线程
		thread = new Thread(runnable);
		// The first load starts right away, and the same runnable is reused for every refresh.
		// Each run replaces consumer, str and list, so overlapping runs share these fields.
		thread.start();

		shuaxinimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The spinning icon marks a reload in progress; the runnable's success or failure
				// path stops it.
				shuaxinimage.startRotate();
				thread = new Thread(runnable);
				thread.start();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position and indexes the activity's list field, the same list
				// the adapter was built from at the last successful load.
				SimpleDateFormat formate = new SimpleDateFormat("MM月dd日HH:mm");
				Date date = new Date(list.get(arg2).getCreated_at());

				Intent intent = new Intent(SohoListViewActivity.this,
						SohoWeiBoXiangXiActivity.class);
				// which is fixed at 1, and zname is sent only when the reply status id is
				// non-null. zcontent carries the quoted text, and zimg and zbigimg repeat the
				// small and middle pictures.
				intent.putExtra("which", 1)
						.putExtra("id", list.get(arg2).getId())
						.putExtra("content", list.get(arg2).getText())
						.putExtra("img", list.get(arg2).getSmall_pic())
						.putExtra("bigimg", list.get(arg2).getMiddle_pic())
						.putExtra("datestr", formate.format(date))
						.putExtra(
								"zname",
								list.get(arg2).getIn_reply_to_status_id() == null ? null
										: list.get(arg2)
												.getIn_reply_to_screen_name())
						.putExtra(
								"zcontent",
								list.get(arg2).getIn_reply_to_status_text() == null ? null
										: list.get(arg2)
												.getIn_reply_to_status_text())
						.putExtra(
								"zimg",
								list.get(arg2).getSmall_pic() == null ? null
										: list.get(arg2).getSmall_pic())
						.putExtra(
								"zbigimg",
								list.get(arg2).getMiddle_pic() == null ? null
										: list.get(arg2).getMiddle_pic());
				// Request code 2323; onActivityResult reloads on any return, whatever the codes
				// are.
				startActivityForResult(intent, 2323);
				// Saved after the launch so the reload triggered on return can scroll back to this
				// row.
				FirstVisiblePosition = listView.getFirstVisiblePosition();
			}
		});

		if (!CommonUtils.checkNet(this)) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("测试", "微博回调");
		// Every return from a started activity rebuilds the list on a fresh worker thread.
		shuaxinimage.startRotate();
		thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 实现线程启动的一个runnable接口
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Each run rebuilds the signing consumer from the SOHU entries of Constants and fixed
			// token values. getContent depends on it, so it must be set before any request is
			// made.
			OAuth_token = "YOUR_SOHU_ACCESS_TOKEN";
			OAuth_token_secret = "YOUR_SOHU_ACCESS_TOKEN_SECRET";
			// 通过consmuer进行验证
			consumer = new CommonsHttpOAuthConsumer(Constants.CONSUMER_KEY[Constants.SOHU],
					Constants.CONSUMER_SECRET[Constants.SOHU]);
			consumer.setTokenWithSecret(OAuth_token, OAuth_token_secret);

			Map<String, String> params = new HashMap<String, String>();
			// Asks for up to 30 statuses of nick's timeline; the name is encoded with SendUtil
			// before it goes into the path.
			params.put("count", "30");

			try {
				// 获取微博数据
				str = getContent(
						"http://api.t.sohu.com/statuses/user_timeline/"
								+ SendUtil.encode(nick) + ".json", params);
				System.out.println("Sohuweibo--->" + str);
				Type type = new TypeToken<LinkedList<SohoWeiBoGet>>() {
				}.getType();
				Gson gson = new Gson();
				list = gson.fromJson(str, type);

				// 转发与评论数解析
				StringBuffer ids = new StringBuffer();
				// Joins status ids with commas and no trailing comma; for example, ids 11, 12 and
				// 13 give "11,12,13", and an empty list gives an empty string.
				for (int i = 0; i < list.size(); i++) {
					if (i != list.size() - 1) {
						ids.append(list.get(i).getId()).append(",");
					} else {
						ids.append(list.get(i).getId());
					}
				}

				// Drops count so the counts request carries only ids.
				params.clear();
				params.put("ids", ids.toString());
				str = getContent(
						"http://api.t.sohu.com/statuses/counts.json", params);
				Log.v("测试", "返回的评论列表" + str);
				Type type1 = new TypeToken<LinkedList<SohoWeiBoPinglun>>() {
				}.getType();
				LinkedList<SohoWeiBoPinglun> plist = gson.fromJson(str, type1);

				// Matches every status against every counts entry by id, so comparisons grow as
				// list size times counts size. transmit_count feeds the repost count, and statuses
				// with no match keep their parsed values.
				for (int j = 0; j < list.size(); j++) {
					for (SohoWeiBoPinglun p : plist) {
						if (list.get(j).getId().equals(p.getId())) {
							list.get(j).setComments_count(p.getComments_count());
							list
									.get(j)
									.setRetweet_count(p.getTransmit_count());
						}
					}
				}
			} catch (Exception e1) {
				// Any failure in either request or the parsing ends the run here without posting
				// an adapter. The displayed rows stay as before, though list may already hold the
				// new timeline.
				e1.printStackTrace();
				// 加载失败：停止刷新图标，去掉加载提示并提示用户
				runOnUiThread(new Runnable() {
					public void run() {
						shuaxinimage.stopRotate();
						llloading.setVisibility(View.GONE);
						Toast.makeText(SohoListViewActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
				});
				return;
			}
			// The adapter wraps the same object list refers to; passing it through a Message lets
			// the handler attach it on the main thread.
			WeiboAdapter adapter = new WeiboAdapter(list);
			Message message = new Message();
			message.arg1 = 1;
			message.obj = adapter;
			message.setTarget(handler);
			message.sendToTarget();
		}
	};

	/**
	 * Renders rows from its own list reference. A row is inflated fresh on every call, and the
	 * recycled view arg1 is not used.
	 */
	class WeiboAdapter extends BaseAdapter {
		private List<SohoWeiBoGet> list = null;

		public WeiboAdapter(List<SohoWeiBoGet> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {

			View view = getLayoutInflater().inflate(R.layout.shareitem, null);
			TextView timeTv = (TextView) view.findViewById(R.id.Weiboshijian);
			TextView contentTv = (TextView) view
					.findViewById(R.id.textView111111);

			TextView zhuanfashuTv = (TextView) view
					.findViewById(R.id.zhuanfashuTv);
			TextView pinglunshuTv = (TextView) view
					.findViewById(R.id.pinglunshuTv);
			Log.v("测试", "转发数->" + list.get(arg0).getRetweet_count());
			// A count that is null after parsing and merging shows as "0".
			zhuanfashuTv
					.setText(list.get(arg0).getRetweet_count() == null ? "0"
							: list.get(arg0).getRetweet_count() + "");

			pinglunshuTv
					.setText(list.get(arg0).getComments_count() == null ? "0"
							: list.get(arg0).getComments_count() + "");

			SimpleDateFormat formate = new SimpleDateFormat("MM月dd日  HH:mm");
			Date date = new Date(list.get(arg0).getCreated_at());
			timeTv.setText(formate.format(date));
			// The body goes through strcolor, so @mentions render in grey via Html.fromHtml.
			contentTv.setText(Html.fromHtml(strcolor(list.get(arg0).getText())));
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
			// The picture shows only for a non-empty small_pic, and tapping it opens the
			// middle_pic in a dialog.
			if (list.get(arg0).getSmall_pic() != null
					&& !list.get(arg0).getSmall_pic().equals("")) {
				imageView.setVisibility(View.VISIBLE);
				loadImage(list.get(arg0).getSmall_pic(), imageView);
				imageView.setOnClickListener(new MyOnClick(arg0));
			}
			LinearLayout zhengwenLiner = (LinearLayout) view
					.findViewById(R.id.zhengwenLiner);
			// The quoted block appears only for non-empty in_reply_to_status_text. Its header is a
			// grey "@" plus the screen name, or just "@" when the name is null, followed by a
			// colon and the quoted text.
			if (list.get(arg0).getIn_reply_to_status_text() != null
					&& !list.get(arg0).getIn_reply_to_status_text().equals("")) {
				zhengwenLiner.setVisibility(View.VISIBLE);
				TextView textViewzhuanfa = (TextView) view
						.findViewById(R.id.textViewzhuanfa);

				StringBuffer b = new StringBuffer();
				b
						.append("<font color=\"#404040\">")
						.append("@");
				if (list.get(arg0).getIn_reply_to_screen_name() != null) {
					b.append(list.get(arg0).getIn_reply_to_screen_name());
				}
				b.append("</font>");
				String str1 = b.toString() + ":"
						+ list.get(arg0).getIn_reply_to_status_text();
				textViewzhuanfa.setText(Html.fromHtml(str1));
				ImageView imageViewzhuanfa = (ImageView) view
						.findViewById(R.id.imageViewzhuanfa);
				// This image reuses the status's own small_pic and checks only for null, so an
				// empty string still makes it visible.
				if (list.get(arg0).getSmall_pic() != null) {
					imageViewzhuanfa.setVisibility(View.VISIBLE);
					loadImage(list.get(arg0).getSmall_pic(), imageViewzhuanfa);
					imageViewzhuanfa.setOnClickListener(new MyOnClick2(arg0));
				}
			}
			return view;
		}

	}

	/**
	 * Same behaviour as MyOnClick, attached to the quoted block's image.
	 */
	class MyOnClick2 implements View.OnClickListener {
		private int position;

		public MyOnClick2(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			View view = getLayoutInflater().inflate(R.layout.image, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageView1asdasdbbbbbb);
			loadImage(list.get(position).getMiddle_pic(), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageDialog.dismiss();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SohoListViewActivity.this);
			imageDialog = builder.setView(view).create();
			imageDialog.show();
		}

	}

	/**
	 * Opens a dialog with the middle_pic of the status at position in the activity's list, not the
	 * adapter's. imageDialog keeps only the latest dialog, and the tap listener dismisses that
	 * one.
	 */
	class MyOnClick implements View.OnClickListener {
		private int position;

		public MyOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			View view = getLayoutInflater().inflate(R.layout.image, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageView1asdasdbbbbbb);
			loadImage(list.get(position).getMiddle_pic(), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageDialog.dismiss();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SohoListViewActivity.this);
			imageDialog = builder.setView(view).create();
			imageDialog.show();
		}

	}

	// 将图片横向平铺到指定宽度，用作列表分隔线
	public Bitmap createRepeater(int width, Bitmap src) {
		// Ceiling division gives the tile count. For a 100-pixel source and width 480, (100 + 479)
		// / 100 = 5 tiles, with the last one clipped at the bitmap edge. The src width must be
		// above zero.
		int repeat = (src.getWidth() + width - 1) / src.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width, src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int x = 0;
		for (int idx = 0; idx < repeat; ++idx) {
			canvas.drawBitmap(src, x, 0, null);
			x += src.getWidth();
		}
		return bitmap;
	}

	// 图像的异步加载
	private void loadImage(String url, ImageView imageView) {
		// A drawable returned at once is set here. When loadDrawable returns null, this method
		// leaves the view as it is, and only the CallbackImpl wrapping the view can set it.
		CallbackImpl callback = new CallbackImpl(imageView);
		// 异步读取图片资源
		Drawable drawable = loader.loadDrawable(url, callback);
		// 设置图片
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
	}

	private String getContent(String url, Map<String, String> params)
			throws Exception {
		// Query parameters are added before signing, so the OAuth signature covers them.
		url = UrlUtils.buildUrlByQueryStringMapAndBaseUrl(url, params);
		url = consumer.sign(url);
		Log.v("测试", "signedUrl~~~>" + url);
		HttpGet get = new HttpGet(url);
		// Turns off Expect: 100-continue. The next lines set 6000 ms connect and read timeouts,
		// and a timeout throws to the caller.
		get.getParams().setBooleanParameter("http.protocol.expect-continue",
				false);
		StringBuilder sb = new StringBuilder();
		// 建立一个新的请求客户端
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
		HttpConnectionParams.setSoTimeout(httpParams, 6000);

		// 发送请求客户端
		HttpResponse httpResponse = httpClient.execute(get);
		HttpEntity entity = httpResponse.getEntity();
		if (entity != null) {
			// 取出应答字符串
			BufferedReader br = new BufferedReader(new InputStreamReader(entity
					.getContent(), "UTF-8"), 8192);
			String line = null;
			// Lines are joined without separators before the caller's JSON parsing. A missing
			// entity yields an empty string.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
		}
		return sb.toString();
	}

	/**
	 * 给正文中的@用户名加上颜色标记
	 * 
	 * @param str 微博正文
	 * @return 带有font标签的HTML文本
	 */
	private String strcolor(String str) {
		// First pass: splitting on "@" and rejoining puts a grey font opening before each @.
		// String.split drops trailing empty pieces, so a text ending in "@" loses that @.
		String[] split = str.split("@");
		StringBuffer sBuffer = new StringBuffer();
		for (int i = 0; i < split.length; i++) {
			sBuffer.append(split[i]).append(
					i < split.length - 1 ? "<font color=\"#404040\">@" : "");
		}

		String string = sBuffer.toString();
		StringBuffer sb = new StringBuffer();
		// 只有紧跟 @用户名 的冒号结束颜色标记，链接、时间等其余冒号原样保留
		split = string.split(":", -1);
		for (int i = 0; i < split.length; i++) {
			sb.append(split[i]).append(
					i < split.length - 1 ? (split[i].matches("(?s).*@[^\\s@]*") ? "</font> : " : ":") : "");
		}
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("返回");
		boolean result = false;
		// Keys reach the default Activity handling only when the isMore extra is nonzero.
		// Otherwise every key returns false without calling super, so the default back-key
		// handling is skipped.
		if (getIntent().getIntExtra("isMore", 0) != 0) {
			System.out.println("true返回");
			result = super.onKeyDown(keyCode, event);
		} else {
			System.out.println("false返回");
			result = false;
		}
		return result;
	}

}
