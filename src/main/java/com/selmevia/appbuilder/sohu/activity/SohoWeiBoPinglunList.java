/*
 * Shows the comment list for one Sohu microblog post, fetched over an OAuth-signed HTTP GET.
 * onCreate wires the views and buttons, builds the OAuth consumer and calls GetDate. GetDate runs
 * the request on a worker thread, parses the JSON with Gson into SohoPingLun items and wraps them
 * in a WeiboAdapter. It hands the adapter to handler1, which attaches it to the ListView on the UI
 * thread and swaps the loading panel for the list. onNewIntent reruns onCreate so a new or
 * returning intent reloads the page.
 */
package com.selmevia.appbuilder.sohu.activity;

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
import android.view.LayoutInflater;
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
import com.selmevia.appbuilder.sohu.model.SohoPingLun;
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
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SohoWeiBoPinglunList extends Activity {
	/**
	 * Built once in onCreate before GetDate starts; getContent needs it set to sign every request
	 * URL.
	 */
	private CommonsHttpOAuthConsumer consumer = null;// 声明一个CommonsHttpOAuthConsumer对象
	/**
	 * Written by the GetDate worker thread and holds the raw JSON body of the last fetch.
	 */
	private  String str;// 声明一个存放返回数据的字符串
	private  String id;// 声明一个存放要进行评论的id的字符串
	private  SharedPreferences prefs = null;// 声明一个SharedPreferences对象
	private  String OAuth_token = null;// 声明一个存放OAuth认证信息的String对象
	private  String OAuth_token_secret = null;// 声明一个存放OAuth认证信息的对象
	/**
	 * Replaced on each fetch; the WeiboAdapter keeps its own reference to the list it was built
	 * with.
	 */
	private  LinkedList<SohoPingLun> list = null;// 声明一个存放SohoPingLun类型元素的LinkedList
	private ListView listView=null;//放评论列表的listview
	private ImageView returnimg=null;//返回图片
	private Button pingLunBu=null;//跳转到评论的button
	//被转发微博部分
	private  String zname=null;//被转发微博作者姓名
	private  String zcontent=null;//被转发微博内容
	private  String zimg=null;//转发图片小图
	private  String zbigimg=null;//转发图片大图
	//原微博部分
	private  String content=null;//微博内容
	private  String dateStr=null;//微博时间
	private  String img=null;//微博图片小
	private  String bigImg=null;//微博图片大
	
	private LinearLayout layout1=null;
	private RelativeLayout llloading=null;
	/**
	 * Created inside onCreate on the main thread, so handleMessage runs on the UI thread even
	 * though GetDate's worker sends the message.
	 */
	Handler handler1=null;
	private RelativeLayout rl_top=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pinglunlsitview);
		
		llloading=(RelativeLayout)this.findViewById(R.id.llloading);
		layout1=(LinearLayout)this.findViewById(R.id.ll_display);
		layout1.setVisibility(View.GONE);
		
		rl_top=(RelativeLayout)this.findViewById(R.id.rl_top);
		handler1 = new Handler() {
		public void handleMessage(Message msg) {
		// Only arg1 == 1, the success message from GetDate, is handled; msg.obj must then be a
		// WeiboAdapter.
		if (msg.arg1 == 1) {
		Bitmap bit=BitmapFactory.decodeResource(SohoWeiBoPinglunList.this.getResources(), R.drawable.weibo_line);//将将分割线的图片转化成Bitmap
		// The divider tile is stretched to a fixed 480 px width by repeating it; see
		// createRepeater.
		BitmapDrawable drawable=new BitmapDrawable(createRepeater(480, bit));//将Bitmap类型的图片转化成BitmapDrawable类型的图片
		listView.setDivider(drawable);//设置listview的分割线为drawable中的图片
		listView.setAdapter((WeiboAdapter) msg.obj);//将adapter设置listview的adapter
		layout1.setVisibility(View.VISIBLE);
		// The list is shown and the loading panel hidden only here, so on failure ll_display stays
		// GONE.
		llloading.setVisibility(View.GONE);
		
		}
		}
		};
		listView=(ListView)findViewById(R.id.listviewnidongde);//初始化listview
		returnimg=(ImageView)findViewById(R.id.pinglunreturnImg);//初始化返回图片
		pingLunBu=(Button)findViewById(R.id.pinglunfasongButton);//初始化回复按钮
		id=getIntent().getStringExtra("id");//接收id
		CommonUtils.ChangeClick(rl_top, returnimg);
		//原微博部分
		content=getIntent().getStringExtra("content");
		dateStr=getIntent().getStringExtra("datestr");
		img=getIntent().getStringExtra("img");
		bigImg=getIntent().getStringExtra("bigimg");
		//被转发微博部分
		zcontent=getIntent().getStringExtra("zcontent");
		zname=getIntent().getStringExtra("zname");
		zimg=getIntent().getStringExtra("zimg");
		zbigimg=getIntent().getStringExtra("zbigimg");
		returnimg.setOnClickListener(new View.OnClickListener() {//返回图片监听器
		@Override
		public void onClick(View arg0) {
			SohoWeiBoPinglunList.this.finish();
		}
		});
		
		pingLunBu.setOnClickListener(new View.OnClickListener() {//回复按钮监听器
		@Override
		public void onClick(View v) {
			Log.v("测试", "评论发送跳转按钮被点击了");
			// Opens the send screen in comment mode ("pinglun") for this post id, tagged as Sohu.
			Intent intent=new Intent(SohoWeiBoPinglunList.this,M01_WeiboSendActivity.class);//构造用于转回发评论页面的Intent
			intent.putExtra("info", "")
			.putExtra("which", Constants.SOHU)
			.putExtra("id", id)
			.putExtra("type", "pinglun");
			SohoWeiBoPinglunList.this.startActivity(intent);
		}
		
		});
		
		OAuth_token="YOUR_OAUTH_TOKEN";
		OAuth_token_secret="YOUR_OAUTH_TOKEN_SECRET";
		// 创建一个OAuthConsumer对象
		consumer = new CommonsHttpOAuthConsumer(Constants.CONSUMER_KEY[Constants.SOHU],
		Constants.CONSUMER_SECRET[Constants.SOHU]);// 创建一个CommonsHttpOAuthConsumer对象
		// Token and secret must be set before GetDate runs, because getContent signs with this
		// consumer.
		consumer.setTokenWithSecret(OAuth_token, OAuth_token_secret);// 设置OAuth_token和OAuth_token_secret
		View empty = findViewById(R.id.empty);
		// The empty view shows when the adapter reports zero comments.
		listView.setEmptyView(empty);
		// Must come last: the worker thread reads id and consumer, which are set above.
		GetDate();
	}
	/*
* 将一张图自我复制多次来扩展成一张大图   
*/ 
public Bitmap createRepeater(int srcWidth, Bitmap partBitmap) {
	
	int partWidth = partBitmap.getWidth();
	// Ceiling division, so the tiles cover the whole width. Example: srcWidth 480, partWidth 100
	// gives (480 + 99) / 100 = 5 tiles at x = 0, 100, 200, 300, 400. The last tile is clipped at
	// 480. A zero-width bitmap would throw ArithmeticException.
	int repeaterNum = (srcWidth + partWidth - 1) / partWidth;
	Bitmap result = Bitmap.createBitmap(srcWidth, partBitmap.getHeight(),   
			Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(result);
	for (int i = 0; i < repeaterNum; ++i) {
		canvas.drawBitmap(partBitmap, partWidth * i, 0, null);
	}
	return result;
	}
	/**
	 * Runs on the calling thread and blocks, so only GetDate's worker calls it. It returns the
	 * whole response body as one string, or "" when the response has no entity.
	 */
	private String getContent(String url, Map<String, String> params) throws Exception {
	url = UrlUtils.buildUrlByQueryStringMapAndBaseUrl(url, params);
	// Signing happens after the query string is built, so count and the other params are part of
	// the signature.
	url = consumer.sign(url);//对将要进行http访问的地址进行OAuth认证
	HttpGet get = new HttpGet(url);
	HttpParams p = get.getParams();
	// Turns off Expect: 100-continue for this request.
	p.setBooleanParameter("http.protocol.expect-continue", false);
	StringBuilder buffer = new StringBuilder();
	HttpClient client =getNewHttpClient();
	HttpParams httpParameters = client.getParams();
	// 设置连接超时时间
	int REQUEST_TIMEOUT = 3000;
	// Connect timeout is 3000 ms and read timeout 5000 ms. Timeouts and I/O errors propagate as
	// exceptions to GetDate's catch block.
	HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
	// 设置socket超时时间
	int SO_TIMEOUT =5000;
	HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
	HttpEntity entity = client.execute(get).getEntity();
	if (entity != null) {
	BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent(),"UTF-8"), 8192);//采用UTF-8编码
	String ln = null;
	// Lines are joined with no separator, so line breaks in the body are dropped. This does not
	// affect the JSON parse.
	while ((ln = br.readLine()) != null) {
	buffer.append(ln);
	}
	br.close();
	}
	return buffer.toString();
	}
	/**
* 创建同时支持http和https访问的HttpClient
*/
	public HttpClient getNewHttpClient() {
		DefaultHttpClient ret = null;
		try {
		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));
		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params,
		registry);
		ret = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
		ret = new DefaultHttpClient();
		}
		return ret;
		}
	/**
	 * Every call starts a new thread and a fresh request. On success it posts an adapter to
	 * handler1; on any exception it hides the loading panel and shows a toast on the UI thread.
	 */
	public void GetDate(){//建立一个新的线程，用于访问网络获取数据
		new Thread( new Runnable(){
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();//创建一个存放String类型键/值对的map
				// Asks the API for at most 50 comments.
				map.put("count", "50");// 放入count及其对应的值50
				Log.v("测试", "新浪微博评论列表页面 id--->"+id);
				try {
					// The post id is placed in the path, and count goes into the query string
					// through getContent.
					str=getContent("http://api.t.sohu.com/statuses/comments/"+id+".json",map);//以get方式访问url
					Log.v("测试", "搜狐微博评论列表页面访问返回的json--->"+str);
					// An anonymous TypeToken subclass keeps the generic type
					// LinkedList<SohoPingLun>, so Gson can build typed elements.
					Type type=new TypeToken<LinkedList<SohoPingLun>>(){}.getType();//构造解析json数据成LinkedList<SohoPingLun>时所需要的参数
					Gson gson=new Gson();
					list= gson.fromJson(str, type);//解析json数据
					// The adapter is built off the UI thread but attached to the list only in
					// handler1.
					WeiboAdapter adapter=new WeiboAdapter(list);//创建一个BaseAdapter对象
					Message msg=new Message();//创建了一个Message
					msg.arg1=1;
					msg.obj=adapter;//在UI线程设置给listview
					msg.setTarget(handler1);
					// sendToTarget queues the message on handler1's looper, the main thread.
					msg.sendToTarget();
					}
					catch(Exception e){
					e.printStackTrace();
					// Parse errors and network errors both end here, because the whole fetch and
					// parse sequence sits in one try block.
					runOnUiThread(new Runnable(){//加载失败时去掉加载提示并提示用户
						public void run() {
							llloading.setVisibility(View.GONE);
							Toast.makeText(SohoWeiBoPinglunList.this, "网络连接失败", Toast.LENGTH_SHORT).show();
						}
					});
					}
			}		
		}).start();
	}
	
	/**
	 * Reads from the list it was given, not the activity field; each row shows author screen name,
	 * text and creation time.
	 */
	class WeiboAdapter extends BaseAdapter {//定义一个类，继承BaseAdpater	
		private LinkedList<SohoPingLun> list = null;//申明存放内容的LinkedList<SohoPingLun>list列
		
		public WeiboAdapter(LinkedList<SohoPingLun> list) {//定义WeiboAdapter的构造方法
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();//获取list的大小
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);//根据position获取list中对应的对象
		}			
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater factory = getLayoutInflater();//初始化LayoutInflater
			// Inflates a new row on every call, with convertView ignored.
			View view = factory.inflate(R.layout.weibo_pinglunitem, null);//构造显示的布局
			TextView textviewname = (TextView) view.findViewById(R.id.textViewpinglunname);// 显示名字
			TextView textViewContent = (TextView) view.findViewById(R.id.textViewpingluContent);//显示内容
			TextView textViewTime = (TextView) view.findViewById(R.id.pinglunShijian);// 显示时间
			//这里将数据放入texView并对时间进行了一定的处理
			textviewname.setText(list.get(position).getUser().getScreen_name());
			textViewContent.setText(list.get(position).getText());
			// The pattern gives two-digit month and day with Chinese unit marks, two spaces, then
			// 24-hour time.
			SimpleDateFormat format = new SimpleDateFormat("MM月dd日  HH:mm");
			String creatTime=format.format(new Date(list.get(position).getCreated_at()));
			textViewTime.setText(creatTime);
			return view;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {//当前Activity被重构的时候，执行onCreate()方法，刷新数据
	if (intent.hasExtra("id")) {//换成新的微博；发完评论回来时没有附加数据，仍是原微博
		// A new intent with an id switches to another post. Without an id, the old intent stays,
		// so the same post reloads.
		setIntent(intent);
	}
	// Reruns the whole setup, including a new handler, consumer and GetDate fetch.
	this.onCreate(null);
	}


	}
