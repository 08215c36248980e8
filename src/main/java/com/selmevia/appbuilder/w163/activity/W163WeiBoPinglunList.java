/*
 * Shows the comment list for one 163 weibo post, identified by the "id" extra of the launching
 * Intent. onCreate wires the back and send buttons, builds an OAuth consumer and then calls
 * GetDate. GetDate runs on a worker thread: getContent signs a GET URL with that consumer and
 * reads the body through a client from getNewHttpClient, and Gson parses the JSON into a
 * LinkedList of PingLun. The result reaches handler1 as a WeiboAdapter inside a Message; handler1
 * sets the divider and adapter and swaps the loading view for the list. On any failure the loading
 * view is hidden and a toast is shown instead, and onNewIntent reruns the whole setup so the page
 * loads again.
 */
package com.selmevia.appbuilder.w163.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSendActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.sina.model.PingLun;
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
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class W163WeiBoPinglunList extends Activity{
	private CommonsHttpOAuthConsumer consumer = null; // 用来创建已经获得认证的对象
	private SharedPreferences prefs = null;
	private String OAuth_token = null;
	private String OAuth_token_secret = null;
	private LinkedList<PingLun> list= null;
	private ListView listView = null;
	private ImageView returnimg = null;
	private Button pingLunBu = null;
	private String zname = null;
	private String zcontent = null;
	private String zimg = null;
	private String zbigimg = null;
	private String content = null;
	private String dateStr = null;
	private String img = null;
	private String bigImg = null;
	private String id = null;
	private  LinearLayout layout1 = null;
	private RelativeLayout llloading = null;
	Handler handler1 = null;
	private RelativeLayout rl_top = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglunlsitview);
		llloading = (RelativeLayout) this.findViewById(R.id.llloading);
		layout1 = (LinearLayout) this.findViewById(R.id.ll_display);
		// The list container stays hidden until handler1 gets data, so only the loading view shows
		// while the request runs.
		layout1.setVisibility(View.GONE);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		handler1 = new Handler()
		{ 

			@Override 
			public void handleMessage(Message msg) 
			{ 
				// 数据加载完成后显示列表，隐藏加载提示
				if (msg.arg1==1)
				{ 
					Bitmap b1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.weibo_line);
					// The divider bitmap is tiled to 480 pixels wide, so a 100-pixel tile is drawn
					// 5 times and the last copy is cut off at 480.
					BitmapDrawable  drawable = new BitmapDrawable(createRepeater(480, b1));
					listView.setDivider(drawable);
					listView.setAdapter((WeiboAdapter) msg.obj);
					layout1.setVisibility(View.VISIBLE);
					llloading.setVisibility(View.GONE);
				}
			}

		};
		this.listView = (ListView) this.findViewById(R.id.listviewnidongde);
		this.returnimg = (ImageView) this.findViewById(R.id.pinglunreturnImg);
		this.pingLunBu = (Button) this.findViewById(R.id.pinglunfasongButton);
		
		// The id goes both into the request URL in GetDate and into the send screen's Intent, so
		// it must be read before either runs.
		id = this.getIntent().getStringExtra("id");
		CommonUtils.ChangeClick(rl_top, returnimg);
		content = this.getIntent().getStringExtra("content");
		this.dateStr = this.getIntent().getStringExtra("datestr");
		this.img = this.getIntent().getStringExtra("img");
		this.bigImg = this.getIntent().getStringExtra("bigimg");
		
		this.zcontent= this.getIntent().getStringExtra("zcontent");
		this.zname = this.getIntent().getStringExtra("zname");
		this.zimg = this.getIntent().getStringExtra("zimg");
		this.zbigimg = this.getIntent().getStringExtra("zbigimg");
		
		
		returnimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		pingLunBu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Log.v("测试", "评论发送跳转按钮被点击了");
				// Opens the send screen in "pinglun" mode for this post, with an empty "info"
				// text.
				Intent intent  = new Intent(W163WeiBoPinglunList.this,M01_WeiboSendActivity.class);
				intent
				.putExtra("info", "")
				.putExtra("which", Constants.W163)
				.putExtra("id", id)
				.putExtra("type","pinglun");
				startActivity(intent);
			}
		});
		
		OAuth_token = "YOUR_OAUTH_TOKEN";
		OAuth_token_secret = "YOUR_OAUTH_TOKEN_SECRET";
				// The consumer must exist before GetDate runs, because getContent signs every
				// request with it.
				consumer =new CommonsHttpOAuthConsumer(
						Constants.CONSUMER_KEY[Constants.W163], Constants.CONSUMER_SECRET[Constants.W163]);
				consumer.setTokenWithSecret(OAuth_token, OAuth_token_secret);
				View emptyView  = findViewById(R.id.empty);
				// The empty view is shown whenever the adapter reports zero rows.
				listView.setEmptyView(emptyView);
		this.GetDate();
	}
	
	/**
	 * 将位图横向平铺，生成指定宽度的位图
	 * 
	 * @param width
	 * @param bitmap
	 * @return
	 */
	public Bitmap createRepeater(int width, Bitmap bitmap) {

		// This is ceiling division, giving the number of copies that covers the width: for width
		// 480 and a 100-pixel bitmap, (480 + 99) / 100 = 5.
		int count = (width + bitmap.getWidth() - 1) / bitmap.getWidth();

		Bitmap resizeBitmap = Bitmap.createBitmap(width, bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resizeBitmap);

		for (int idx = 0; idx < count; ++idx) {
			// Copy idx is placed at x = bitmap width × idx, so the copies touch edge to edge, and
			// the canvas drops whatever lies past the target width.
			canvas.drawBitmap(bitmap, bitmap.getWidth() * idx, 0, null);
		}
		return resizeBitmap;
	}
	
	
	
	/**
	 * Holds the last raw response; it is written on the worker thread in GetDate.
	 */
	private String json = null;
	private String getContent(String url, Map<String, String> params)
	throws Exception {

// 构建查询字符串
String uri = UrlUtils.buildUrlByQueryStringMapAndBaseUrl(url, params);

// 获取经过签名处理的URL
uri = consumer.sign(uri);

// 创建GET请求
HttpGet request = new HttpGet(uri);
// Turns off the Expect: 100-continue handshake for this GET.
request.getParams().setBooleanParameter(
		CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
StringBuilder result = new StringBuilder();
HttpClient httpClient = getNewHttpClient();
final HttpParams httpParams = httpClient.getParams();  
// The connect timeout is 3 s and the read timeout 5 s; when either runs out, the exception reaches
// GetDate's catch.
HttpConnectionParams.setConnectionTimeout(httpParams, 3000); //链接超时  
HttpConnectionParams.setSoTimeout(httpParams, 5000); //请求超时 

HttpResponse response = httpClient.execute(request);
HttpEntity entity = response.getEntity();
// With no entity the method returns an empty string.
if (entity != null) {
	BufferedReader bio = new BufferedReader(new InputStreamReader(
			entity.getContent(), "UTF-8"), 8192);
	String line = null;
	while ((line = bio.readLine()) != null) {
		// readLine drops the line breaks, so the lines are joined with no separator; JSON still
		// parses this way.
		result.append(line);
	}
	bio.close();
}

return result.toString();
}
	
	public HttpClient getNewHttpClient() 
	 { 
		  try 
		  { 
		   // Uses the default SSL socket factory with browser-compatible host name checking, for
		   // https on port 443.
		   SSLSocketFactory sf = SSLSocketFactory.getSocketFactory(); 
		   sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER); 
		   HttpParams params = new BasicHttpParams(); 
		   HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
		   HttpProtocolParams.setContentCharset(params, HTTP.UTF_8); 
		   SchemeRegistry registry = new SchemeRegistry(); 
		   registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
		   registry.register(new Scheme("https", sf, 443)); 
		   // Every call builds a new client on its own thread-safe connection manager.
		   ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry); 
		   return new DefaultHttpClient(ccm, params); 
		  }  
		  catch (Exception e)  
		  { 
		   // If any setup step throws, a default client with no custom scheme registry is returned
		   // instead.
		   return new DefaultHttpClient(); 
		  } 
	 } 
	public void GetDate(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				Map<String, String> params = new HashMap<String, String>();
				// Asks the server for at most 50 comments.
				params.put("count", "50");
				
				Log.v("测试", "新浪微博评论列表页面 id--->" + id);
				try {
					json = getContent(
							"http://api.t.163.com/statuses/comments/"+id +".json", params);
					Log.v("测试", "网易微博评论列表页面访问返回的json--->" + json);
					Type listType = new TypeToken<LinkedList<PingLun>>() {
					}.getType();
					
					Gson gson = new Gson(); // 获得一个Gson对象

					// 将字符串转换成对应的Java对象
					list = gson.fromJson(json, listType);
					
					WeiboAdapter adapter = new WeiboAdapter(list);
					// The adapter is built off the main thread and handed over in msg.obj;
					// handler1 runs on the main thread, where it can touch the views.
					Message msg = new Message(); 
					msg.arg1=1;
					msg.obj = adapter;

					msg.setTarget(handler1); 
					msg.sendToTarget(); 
				} catch (Exception e) {
					
					e.printStackTrace();
					// 失败后去掉加载提示并提示用户
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							llloading.setVisibility(View.GONE);
							Toast.makeText(W163WeiBoPinglunList.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Adapter over the parsed comments; each row shows the commenter's name, the text and the
	 * time.
	 */
	class WeiboAdapter extends BaseAdapter
	{
		
		
		public WeiboAdapter(LinkedList<PingLun> list){
			this.list =list;
		}
		/**
		 * Although it is declared after the constructor, this field is set by it, and it hides the
		 * activity's own list field.
		 */
		private LinkedList<PingLun> list = null;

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
			 // A new row view is inflated on every call, and the passed convertView is never
			 // reused.
			 convertView=getLayoutInflater().inflate(R.layout.weibo_pinglunitem,  null);
			
			//获得相应的控件
			TextView textView = (TextView) convertView.findViewById(R.id.textViewpinglunname);
			TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewpingluContent);
			TextView dateStr = (TextView) convertView.findViewById(R.id.pinglunShijian);
			textView.setText(list.get(position).getUser().getName());
			
			textViewContent.setText(list.get(position).getText());
			// Formats the time as month, day, hour and minute, using the device's default time
			// zone.
			dateStr.setText(new SimpleDateFormat("MM月dd日  HH:mm").format(new Date(list.get(position).getCreated_at())));
			
			return convertView;
		}
	}
	
	/*
	 * 重载onNewIntent，重新加载页面（带 id 时换成新的微博；发完评论回来时没有附加数据，仍是原微博）
	 * */
	@Override
	protected void onNewIntent(Intent intent) {
		// The Intent is replaced only when the new one carries an id; coming back from the send
		// screen with no extras keeps the old post.
		if (intent.hasExtra("id")) {
			setIntent(intent);
		}
		// Rerunning onCreate rebuilds the views and handler and sends GetDate again, so new
		// comments appear.
		this.onCreate(null);
		
	}
}
