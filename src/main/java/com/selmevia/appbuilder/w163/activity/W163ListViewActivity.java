/*
 * Shows one user's post timeline as a list. onCreate reports the visit on a separate thread, wires
 * the views and starts `runnable`. `runnable` signs and sends a timeline request, parses the JSON
 * with Gson into `list`, and turns leading short links into image URLs through w163ImageSet. It
 * then posts a WeiboAdapter to `handler`, which installs the adapter and divider on the main
 * thread, hides the loading view and restores the saved scroll row. Tapping the refresh view, or
 * coming back from the detail screen, runs `runnable` again on a new thread, so each load replaces
 * `list` whole. Item and image taps read from `list` by position.
 */
package com.selmevia.appbuilder.w163.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import com.selmevia.appbuilder.w163.model.W163WeiBoGet;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.UrlUtils;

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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class W163ListViewActivity extends Activity{
	private ListView listView = null;
	/**
	 * Replaced by every run of runnable. The adapter gets the same reference when it is built, and
	 * the item click listener, MyOnClick and MyOnClick2 index into this field.
	 */
	private List<W163WeiBoGet> list = null;
	private AsyncImageLoader loader = new AsyncImageLoader();
	private CommonsHttpOAuthConsumer consumer = null;
	private String OAuth_token = null;
	private String OAuth_token_secret = null;
	private SharedPreferences sharedPreferences;
	private String shopType = "";
	private RelativeLayout rl_top = null;
	private Handler handler = null;
	private LinearLayout layout1 = null;
	private RelativeLayout llloading = null;
	/**
	 * -1 means no saved row, and the handler then selects row 0. It is set when an item is tapped,
	 * just after the detail screen is started.
	 */
	private int FirstVisiblePosition = -1;
	/**
	 * Holds the most recently created image dialog so that the image's own click listener can
	 * dismiss it.
	 */
	private AlertDialog imageDialog;
	private RotateView shuaxinimage;
	private String str;
	Thread thread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lsitview);
		// Read before any thread starts, because runnable sends it as the "name" parameter and the
		// title falls back to it.
		nick = getIntent().getStringExtra("nick");
		// Fire-and-forget request whose reply is only printed. It does not affect list loading.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = getIntent().getStringExtra("id");
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "m_weibo_163");
				params.put("id", id);
				JsonUtil jsonUtil = new JsonUtil();
				String str = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
						W163ListViewActivity.this,
						CommonUtils.getServerPath(W163ListViewActivity.this)
								+ "ComponentLog.aspx", params, false);
				System.out.println("fangwenyixia1 fanhui--->" + str);
			}
		}).start();
		llloading = (RelativeLayout) findViewById(R.id.llloading);
		layout1 = (LinearLayout) findViewById(R.id.ll_display);
		layout1.setVisibility(View.GONE);
		sharedPreferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		shopType = sharedPreferences.getString("shopType", "");
		listView = (ListView) findViewById(R.id.listviewnidongde);
		TextView listTitleTv = (TextView) findViewById(R.id.listTitleTv);
		String title = getIntent().getStringExtra("Title");
		// Title priority: a non-empty "Title" extra, then nick, then the fixed fallback text.
		if (null != title && !title.equals("")) {
			listTitleTv.setText(title);
		} else {
			if (!nick.equals("")) {
				listTitleTv.setText(nick);
			} else {
				listTitleTv.setText("微博");	
			}
		}
		shuaxinimage = (RotateView) findViewById(R.id.shuaxinImg);
		shuaxinimage.setRotateSpeed(500);

		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		CommonUtils.ChangeClick(rl_top, this.shuaxinimage);

		// Created on the main thread, so handleMessage runs there and may touch views. It must be
		// assigned before the first load thread starts, because runnable targets it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 == 1 is the only message runnable sends, and only after a successful parse.
				if (msg.arg1 == 1) {
					shuaxinimage.stopRotate();
					WeiboAdapter adapter = (WeiboAdapter) msg.obj;
					listView.setAdapter(adapter);
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.weibo_line);
					// Tiles the divider image across 480 pixels so it spans the row instead of
					// stretching.
					Drawable drawable = new BitmapDrawable(createRepeater(480, bitmap));
					listView.setDivider(drawable);
					layout1.setVisibility(View.VISIBLE);
					llloading.setVisibility(View.GONE);					
					listView.setSelection(FirstVisiblePosition == -1 ? 0:FirstVisiblePosition);
				}
			}
		};

		// First load. Later loads create a new Thread around the same runnable.
		this.thread = new Thread(runnable);
		thread.start();
		shuaxinimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shuaxinimage.startRotate();
				thread = new Thread(runnable);
				thread.start();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 直接跳转到微博详情哪一页
				SimpleDateFormat format = new SimpleDateFormat("MM月dd日HH:mm");
				// The item's created_at value is turned into a Date and formatted with the pattern
				// above for the detail screen.
				Date date = new Date(list.get(position).getCreated_at());
				Intent intent = new Intent(W163ListViewActivity.this,
						W163WeiBoXiangXiActivity.class);
				// "zname" is sent only when the post has a reply status id. The other reply extras
				// carry the reply value itself, or null.
				intent.putExtra("which", 1)
						.putExtra("id", list.get(position).getId())
						.putExtra("content", list.get(position).getText())
						.putExtra("img",
								list.get(position).getThumbnail_pic())
						.putExtra("bigimg",
								list.get(position).getBmiddle_pic())
						.putExtra("datestr", format.format(date))
						.putExtra(
								"zname",
								list.get(position).getIn_reply_to_status_id() == null ? null
										: list.get(position)
												.getIn_reply_to_user_name())
						.putExtra(
								"zcontent",
								list.get(position).getIn_reply_to_status_text() == null ? null
										: list.get(position)
												.getIn_reply_to_status_text())
						.putExtra(
								"zimg",
								list.get(position).getIn_reply_thumbnail_pic() == null ? null
										: list.get(position)
												.getIn_reply_thumbnail_pic())
						.putExtra(
								"zbigimg",
								list.get(position).getIn_reply_bmiddle_pic() == null ? null
										: list.get(position)
												.getIn_reply_bmiddle_pic());
				// The result is not inspected. onActivityResult reloads whatever the request code
				// or result.
				startActivityForResult(intent, 2323);
				// Saved here so that the handler can scroll back to this row after the reload
				// triggered on return.
				FirstVisiblePosition = listView.getFirstVisiblePosition();				
			}
		});
		// Only warns the user. The load thread was already started and reports its own failure.
		if (!CommonUtils.checkNet(this)) {
			Toast.makeText(W163ListViewActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("测试", "微博回调");
		// Any return from a started activity restarts the spinner and reloads the whole timeline.
		shuaxinimage.startRotate();
		thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * 将图片横向重复绘制，铺满指定宽度
	 */
	public Bitmap createRepeater(int width, Bitmap mBitmap) {
		// Ceiling division. For a width of 480 and a tile 100 wide, (480+99)/100 = 5 tiles; the
		// fifth is drawn at x=400 and clipped at 480.
		int count = (width + mBitmap.getWidth() - 1) / mBitmap.getWidth();
		Bitmap bitmap = Bitmap.createBitmap(width, mBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int idx = 0; idx < count; ++idx) {
			canvas.drawBitmap(mBitmap, idx * mBitmap.getWidth(), 0f, null);
		}
		return bitmap;
	}

	// 线程（加载网络）
	Runnable runnable = new Runnable() {
		// Runs off the main thread, so it touches no views directly. Success goes through handler
		// and failure through runOnUiThread.
		public void run() {
			OAuth_token = "YOUR_OAUTH_TOKEN";
			OAuth_token_secret = "YOUR_OAUTH_TOKEN_SECRET";

			// The consumer is rebuilt on every run from the key and secret at index
			// Constants.W163. getContent uses this field, so it must be set first.
			consumer = new CommonsHttpOAuthConsumer(
					Constants.CONSUMER_KEY[Constants.W163],
					Constants.CONSUMER_SECRET[Constants.W163]);

			consumer.setTokenWithSecret(OAuth_token, OAuth_token_secret);
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("name",nick);
			params.put("count", "30");
			try {
				str = getContent(
						"http://api.t.163.com/statuses/user_timeline.json",
						params);
				System.out.println("w163weibo--->"+str);
				// The TypeToken keeps the generic element type so that Gson builds W163WeiBoGet
				// items rather than maps.
				Type type = new TypeToken<LinkedList<W163WeiBoGet>>() {
				}.getType();
				Gson gson = new Gson();
				list = gson.fromJson(str, type);
				// The items are changed in place. If Gson returns null, for example for an empty
				// body, the size() call throws and the failure branch below runs.
				list = w163ImageSet(list);
			} catch (Exception e) {
				e.printStackTrace();
				// 加载失败：停止刷新图标，去掉加载提示并提示用户
				runOnUiThread(new Runnable() {
					public void run() {
						shuaxinimage.stopRotate();
						llloading.setVisibility(View.GONE);
						Toast.makeText(W163ListViewActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
				});
				// No message is sent, so the list keeps whatever adapter the previous successful
				// load installed.
				return;
			}
			WeiboAdapter adapter = new WeiboAdapter(list);
			// arg1 = 1 is what handleMessage checks. setTarget followed by sendToTarget delivers
			// the adapter to the main thread.
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = adapter;
			msg.setTarget(handler);
			msg.sendToTarget();
		}
	};

	// 适配器
	class WeiboAdapter extends BaseAdapter {
		private List<W163WeiBoGet> list = null;

		public WeiboAdapter(List<W163WeiBoGet> list) {
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored. Views that the
			// layout hides stay hidden unless the code below shows them, and no state carries over
			// from an earlier row.
			convertView = getLayoutInflater().inflate(R.layout.shareitem, null);
			TextView weiboshijian = (TextView) convertView
					.findViewById(R.id.Weiboshijian);
			TextView weiboContent = (TextView) convertView
					.findViewById(R.id.textView111111);
			TextView zhuanfaTv = (TextView) convertView
					.findViewById(R.id.zhuanfashuTv);
			TextView pinglunTv = (TextView) convertView
					.findViewById(R.id.pinglunshuTv);

			// A null count is shown as "0".
			zhuanfaTv
					.setText(list.get(position).getRetweet_count() == null ? "0"
							: "" + list.get(position).getRetweet_count());
			pinglunTv.setText(list.get(position).getComments_count() == null ? "0"
					: "" + list.get(position).getComments_count());

			SimpleDateFormat format = new SimpleDateFormat("MM月dd日  HH:mm");
			Date date = new Date(list.get(position).getCreated_at());
			weiboshijian.setText(format.format(date));
			// strcolor wraps @mentions in font tags, and Html.fromHtml renders them.
			weiboContent.setText(Html.fromHtml(strcolor(list.get(
					position).getText())));
			ImageView imageview = (ImageView) convertView
					.findViewById(R.id.imageView1);
			String imgUrl = list.get(position).getThumbnail_pic();
			// Without a thumbnail URL, the image view keeps its inflated visibility and gets no
			// click listener.
			if (imgUrl == null) {
			} else {
				imageview.setVisibility(View.VISIBLE);
				loadImage(imgUrl, imageview);
				imageview.setOnClickListener(new MyOnClick(position));
			}

			LinearLayout zhengwenLiner = (LinearLayout) convertView
					.findViewById(R.id.zhengwenLiner);
			// 转发内容为空时直接返回，否则继续显示转发部分
			if (list.get(position).getIn_reply_to_status_text() == null) {
				return convertView;
			}
			zhengwenLiner.setVisibility(View.VISIBLE);
			TextView textViewzhuanfa = (TextView) convertView
					.findViewById(R.id.textViewzhuanfa);
			StringBuffer sb = new StringBuffer();
			// Builds a colored "@name" prefix for the quoted post. A null name leaves just "@".
			sb.append("<font color=\"#404040\">").append("@");
			if (list.get(position).getIn_reply_to_user_name() != null) {
				sb.append(list.get(position).getIn_reply_to_user_name());
			}
			sb.append("</font>");
			textViewzhuanfa.setText(Html.fromHtml(sb.toString()
					+ ":"
					+ list.get(position).getIn_reply_to_status_text()));
			ImageView imageview2 = (ImageView) convertView
					.findViewById(R.id.imageViewzhuanfa);
			if (list.get(position).getIn_reply_thumbnail_pic() == null) {
			} else {
				imageview2.setVisibility(View.VISIBLE);
				loadImage(list.get(position).getIn_reply_thumbnail_pic(),
						imageview2);
				imageview2.setOnClickListener(new MyOnClick2(position));
			}
			return convertView;
		}
	}

	class MyOnClick implements View.OnClickListener {
		private int position; // 哪个位置

		public MyOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			final View imgEntryView = getLayoutInflater().inflate(
					R.layout.image, null);
			ImageView img = (ImageView) imgEntryView
					.findViewById(R.id.imageView1asdasdbbbbbb);
			// The dialog loads the larger image URL, not the thumbnail shown in the row.
			loadImage(list.get(position).getBmiddle_pic(),
					img);

			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageDialog.dismiss();
				}
			});
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					W163ListViewActivity.this);
			// Each tap replaces imageDialog, so the dismiss listener always closes the newest
			// dialog.
			imageDialog = dialog.setView(imgEntryView).create();
			imageDialog.show();
		}
	}

	class MyOnClick2 implements View.OnClickListener {
		private int position; // 哪个位置

		public MyOnClick2(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			final View imgEntryView = getLayoutInflater().inflate(
					R.layout.image, null);
			ImageView img = (ImageView) imgEntryView
					.findViewById(R.id.imageView1asdasdbbbbbb);
			// Same as MyOnClick, but shows the larger image of the quoted post.
			loadImage(list.get(position).getIn_reply_bmiddle_pic(),
					img);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imageDialog.dismiss();
				}
			});
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					W163ListViewActivity.this);
			imageDialog = dialog.setView(imgEntryView).create();
			imageDialog.show();
		}
	}

	/**
	 * 异步加载图片
	 */
	private void loadImage(String url, ImageView imgview) {
		// A drawable returned at once is set immediately. Otherwise the view is left to
		// callbackImpl, which was given the same view.
		CallbackImpl callbackImpl = new CallbackImpl(imgview);
		Drawable drawable = loader.loadDrawable(url, callbackImpl);
		if (drawable != null)
			imgview.setImageDrawable(drawable);
	}

	/**
	 * 用OAuth签名请求地址并返回响应内容
	 */
	private String getContent(String _url, Map<String, String> queryString)
			throws Exception {
		// The query parameters are appended before signing, so they are part of the signed URL.
		_url = UrlUtils.buildUrlByQueryStringMapAndBaseUrl(_url, queryString);
		String signedUrl = consumer.sign(_url);
		Log.v("测试", "signedUrl~~~>" + signedUrl);
		HttpGet request = new HttpGet(signedUrl);
		HttpParams httpParams = request.getParams();
		// Turns off the Expect: 100-continue handshake, so the GET is sent in one exchange.
		httpParams.setBooleanParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		StringBuilder sBuilder = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
		// 设置连接和响应超时
		HttpParams params = client.getParams();
		// 6000 ms connect and read timeouts. A timeout throws up to runnable's catch block.
		HttpConnectionParams.setConnectionTimeout(params, 6000);
		HttpConnectionParams.setSoTimeout(params, 6000);
		HttpResponse response = client.execute(request);
		HttpEntity entity = response.getEntity();

		if (entity != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					entity.getContent(), "UTF-8"), 8192);
			String line = null;
			// readLine drops the line breaks, so the lines are joined with no separator, which is
			// harmless for JSON.
			while ((line = reader.readLine()) != null) {
				sBuilder.append(line);
			}
			reader.close();
		}
		// With no entity the result is the empty string.
		return sBuilder.toString();
	}

	/**
	 * 改变文字颜色
	 */
	private String strcolor(String str) {
		String st2 = "";
		// For example, "hi @bob: yes" splits on "@" into ["hi ", "bob: yes"] and becomes "hi <font
		// color=\"#404040\">@bob: yes".
		String[] atParts = str.split("@");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < atParts.length; i++) {
			sb.append(atParts[i]).append(
					i < atParts.length - 1 ? "<font color=\"#404040\">@"
							: "");
		}
		st2 = sb.toString();
		StringBuffer sb1 = new StringBuffer();
		// 只有紧跟 @用户名 的冒号结束颜色标记，链接、时间等其余冒号原样保留
		String[] colonParts = st2.split(":", -1);
		for (int i = 0; i < colonParts.length; i++) {
			sb1.append(colonParts[i]).append(
					i < colonParts.length - 1 ? (colonParts[i].matches("(?s).*@[^\\s@]*") ? "</font> : " : ":") : "");
		}
		st2 = sb1.toString();
		return st2;
	}

	/**
	 * isMore 不为0时交给默认处理，否则不处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("返回");
		// The "isMore" extra defaults to 0.
		int isMore = this.getIntent().getIntExtra("isMore", 0);
		// The check applies to every key code, not only back.
		if (isMore != 0) {
			System.out.println("true返回");
			return super.onKeyDown(keyCode, event);
		}
		System.out.println("false返回");
		return false;
	}
	
	/**
	 * 解析微博开头的126.fm链接，去掉链接并把它转为缩略图和大图地址
	 */
	private List<W163WeiBoGet> w163ImageSet(List<W163WeiBoGet> list){
		// For each post whose text starts with the host prefix, the first 20 characters (the
		// prefix plus six more) are taken as the link. That link is cut from the text and appended
		// to the two image-service URLs, sized 100 and 400. For example, a 25-character text keeps
		// only its last 5 characters.
		for(int i = 0; i < list.size(); i++){		
			// Shorter texts are skipped, so the substring calls cannot go out of range.
			if(list.get(i).getText().length()>="http://126.fm/xxxxxx".length()){
			String letter = list.get(i).getText().substring(0,"http://126.fm/xxxxxx".length());
			String a = letter.substring(0,"http://126.fm/".length());
			if("http://126.fm/".equals(a)){
				String b = list.get(i).getText()
				.substring("http://126.fm/xxxxxx".length());
				list.get(i).setText(b);
				list.get(i).setThumbnail_pic("http://oimagea2.ydstatic.com/image?w=100&h=100&url=" + letter);
				list.get(i).setBmiddle_pic("http://oimagea2.ydstatic.com/image?w=400&h=400&url=" + letter);
			}
			}
			// The quoted post's text is examined only when a reply status id is present, using the
			// same 20-character rule.
			if(list.get(i).getIn_reply_to_status_id()!=null){
			if(list.get(i).getIn_reply_to_status_text().length()>="http://126.fm/xxxxxx".length()){
			String letter = list.get(i).getIn_reply_to_status_text().substring(0,"http://126.fm/xxxxxx".length());
			String a = letter.substring(0,"http://126.fm/".length());
			if("http://126.fm/".equals(a)){
				String b = list.get(i).getIn_reply_to_status_text()
						.substring("http://126.fm/xxxxxx".length());
				list.get(i).setIn_reply_to_status_text(b);
				list.get(i).setIn_reply_thumbnail_pic("http://oimagea2.ydstatic.com/image?w=100&h=100&url=" + letter);
				list.get(i).setIn_reply_bmiddle_pic("http://oimagea2.ydstatic.com/image?w=400&h=400&url=" + letter);
			}	
			}
			}
		}
		return list;
	}
	
	/**
	 * The "" default is replaced in onCreate by the "nick" extra.
	 */
	String nick = "";
}
