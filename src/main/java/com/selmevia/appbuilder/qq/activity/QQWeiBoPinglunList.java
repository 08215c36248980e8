package com.selmevia.appbuilder.qq.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSendActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.qq.model.QQWeiboGet;
import com.selmevia.appbuilder.qq.model.QQWeiboGet_date_info;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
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

/**
 * 腾讯微博评论列表
 */
public class QQWeiBoPinglunList extends Activity {
	private List<QQWeiboGet_date_info> list = null;
	private ListView listView = null;
	private ImageView returnimg = null;
	private Button pingLunBu = null;
	private String id = null;
	private LinearLayout layout1 = null;
	private RelativeLayout llloading = null;
	private RelativeLayout rl_top = null;
	Handler handler1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglunlsitview);
		llloading = (RelativeLayout) this.findViewById(R.id.llloading);
		layout1 = (LinearLayout) this.findViewById(R.id.ll_display);
		layout1.setVisibility(View.GONE);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		handler1 = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 数据加载完成后在UI线程显示列表，隐藏加载提示
				if (msg.arg1 == 1) {
					if (list != null) {
						Bitmap b1 = BitmapFactory.decodeResource(getResources(),
								R.drawable.weibo_line);
						listView.setDivider(new BitmapDrawable(createRepeater(480, b1)));
						listView.setAdapter(new WeiboAdapter(list));
					}
					layout1.setVisibility(View.VISIBLE);
					llloading.setVisibility(View.GONE);
				}
			}

		};
		this.listView = (ListView) this.findViewById(R.id.listviewnidongde);
		this.returnimg = (ImageView) this.findViewById(R.id.pinglunreturnImg);
		this.pingLunBu = (Button) this.findViewById(R.id.pinglunfasongButton);

		id = this.getIntent().getStringExtra("id");
		CommonUtils.ChangeClick(rl_top, returnimg);

		returnimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		pingLunBu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(QQWeiBoPinglunList.this, M01_WeiboSendActivity.class);
				intent
				.putExtra("info", "")
				.putExtra("which", 0)
				.putExtra("id", id)
				.putExtra("type", "pinglun");
				startActivity(intent);
			}
		});

		listView.setEmptyView(findViewById(R.id.empty));
		this.GetDate();
	}

	/**
	 * 将位图横向平铺，生成指定宽度的位图
	 */
	public Bitmap createRepeater(int width, Bitmap bitmap) {
		int count = (width + bitmap.getWidth() - 1) / bitmap.getWidth();
		Bitmap resizeBitmap = Bitmap.createBitmap(width, bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resizeBitmap);
		for (int idx = 0; idx < count; ++idx) {
			canvas.drawBitmap(bitmap, bitmap.getWidth() * idx, 0, null);
		}
		return resizeBitmap;
	}

	/* 网络请求：第一个参数为请求URL，第二个参数为请求的参数，用应用的令牌签名 */
	private String getContent(String url, Map<String, String> params) throws Exception {
		CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(
				Constants.CONSUMER_KEY[0], Constants.CONSUMER_SECRET[0]);
		consumer.setTokenWithSecret("YOUR_ACCESS_TOKEN", "YOUR_ACCESS_TOKEN_SECRET");
		String signedUrl = UrlUtils.buildUrlByQueryStringMapAndBaseUrl(url, params);
		signedUrl = consumer.sign(signedUrl);
		HttpGet httpget = new HttpGet(signedUrl);
		httpget.getParams().setBooleanParameter(
				CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		StringBuilder sbJson = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		HttpParams httpParameters = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
		HttpConnectionParams.setSoTimeout(httpParameters, 6000);
		HttpResponse response = client.execute(httpget);
		HttpEntity resEntity = response.getEntity();
		if (resEntity != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"), 8192);
			String line = null;
			while ((line = reader.readLine()) != null) {
				sbJson.append(line);
			}
			reader.close();
		}
		return sbJson.toString();
	}

	// 在子线程中获取评论，完成后通知UI线程
	public void GetDate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("format", "json");
				params.put("flag", "1");// 1为点评列表
				params.put("rootid", id);
				params.put("pageflag", "0");
				params.put("pagetime", "0");
				params.put("reqnum", "50");
				params.put("twitterid", "0");
				try {
					String json = getContent("http://open.t.qq.com/api/t/re_list", params);
					list = new Gson().fromJson(json, QQWeiboGet.class).getData().getInfo();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.arg1 = 1;
				msg.setTarget(handler1);
				msg.sendToTarget();
			}
		}).start();
	}

	class WeiboAdapter extends BaseAdapter {
		private List<QQWeiboGet_date_info> list = null;

		public WeiboAdapter(List<QQWeiboGet_date_info> list) {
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
			convertView = getLayoutInflater().inflate(R.layout.weibo_pinglunitem, null);
			TextView textView = (TextView) convertView.findViewById(R.id.textViewpinglunname);
			TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewpingluContent);
			TextView dateStr = (TextView) convertView.findViewById(R.id.pinglunShijian);
			textView.setText(list.get(position).getNick());
			textViewContent.setText(list.get(position).getText());
			// timestamp 以秒为单位
			dateStr.setText(new SimpleDateFormat("MM月dd日  HH:mm").format(new Date(list.get(position).getTimestamp().longValue() * 1000L)));
			return convertView;
		}
	}

	/*
	 * 发表评论后回到本页（singleTask），重新加载评论
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		layout1.setVisibility(View.GONE);
		llloading.setVisibility(View.VISIBLE);
		this.GetDate();
	}
}
