/*
 * Displays one account's microblog timeline in a list and lets the user open, refresh and enlarge
 * entries. onCreate wires the views, logs the visit on a background thread and starts the shared
 * runnable. The runnable signs an OAuth request through getContent, parses the JSON with Gson into
 * the list field and posts a WeiboAdapter to the main-thread handler. The handler then installs
 * the adapter, a tiled divider from createRepeater and the saved scroll position. Tapping a row
 * opens QQWeiBoXiangXiActivity, and any result from it reruns the runnable; strcolor wraps @names
 * in a grey font tag before the text is rendered as HTML.
 */
package com.selmevia.appbuilder.qq.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.selmevia.appbuilder.qq.model.QQWeiboGet;
import com.selmevia.appbuilder.qq.model.QQWeiboGet_date_info;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.UrlUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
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

public class QQListViewActivity extends Activity{

	private ListView listView = null;
	
	/**
	 * Timeline entries from the latest successful parse. The runnable writes it on a worker
	 * thread; the handler, the item click listener and the image click classes read it on the main
	 * thread. It stays null until a load succeeds, and a failed reload leaves the previous entries
	 * in place.
	 */
	private List<QQWeiboGet_date_info> list = null;
	
	/**
	 * One loader shared by every row and every enlarged-image dialog through loadImage.
	 */
	private AsyncImageLoader loader = new AsyncImageLoader();
	private String str;
	/**
	 * Rebuilt on every run of the runnable before signing.
	 */
	private CommonsHttpOAuthConsumer consumer = null;
	private String OAuth_token=null;
	private String OAuth_token_secret =null;
	private RotateView shuaxinimage;
    private String shopType="";
	private RelativeLayout rl_top=null;
	private Handler handler=null;
    private LinearLayout layout1=null;
    private RelativeLayout llloading=null;
    /**
     * Index of the first visible row, saved when a row is opened. -1 means nothing is saved, and
     * the handler then selects row 0.
     */
    private int FirstVisiblePosition=-1;
    /**
     * The enlarged-image dialog most recently shown by MyOnClick or MyOnClick2; the image's own
     * click listener dismisses whichever dialog this holds.
     */
    private AlertDialog alertDialog;
    private SharedPreferences sharedPreferences;
    
    /**
     * Account name from the nick extra, used as the timeline query's name parameter and as a title
     * fallback.
     */
    String nick = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lsitview);


      	
      // Read before the first load starts, since the runnable sends it as the name parameter.
      nick = getIntent().getStringExtra("nick");
	  

      	// log
        new Thread(new Runnable() {
            @Override
            public void run() {

                String id=getIntent().getStringExtra("id");
                //post数据
                Map<String, String> body = new HashMap<String, String>();
                body.put("type", "m_weibo_qq");
                body.put("id",id);

                JsonUtil jsonUtil=new JsonUtil();
                String string =  jsonUtil.checkNetAndgetHttpJsonAndSaveSD(QQListViewActivity.this, CommonUtils.getServerPath(QQListViewActivity.this) + "ComponentLog.aspx", body, false);
                System.out.println("fangwenyixia1 fanhui--->"+string);
            }
        }).start();
	
	
     llloading=(RelativeLayout) findViewById(R.id.llloading);
     layout1=(LinearLayout) findViewById(R.id.ll_display);
     // The content stays hidden and the loading layout stays shown until the handler receives its
     // first message.
     layout1.setVisibility(View.GONE);
     sharedPreferences=getSharedPreferences("config", Context.MODE_PRIVATE);
 	 shopType=sharedPreferences.getString("shopType", "");
		listView=(ListView) findViewById(R.id.listviewnidongde);	
		TextView titleTv = (TextView) findViewById(R.id.listTitleTv);
		String title = getIntent().getStringExtra("Title");
		// The title falls back from the Title extra to nick, then to a fixed string. The nick
		// check assumes that extra was supplied, because a null nick would throw here.
		if (title != null && !title.equals("")) {
			titleTv.setText(title);
		} else {
			if(!nick.equals("")){
				titleTv.setText(nick);
			}else{
				titleTv.setText("微博");
			}
		}
		shuaxinimage=(RotateView) findViewById(R.id.shuaxinImg);
		shuaxinimage.setRotateSpeed(500);
		rl_top=(RelativeLayout) findViewById(R.id.rl_top);
		CommonUtils.ChangeClick(rl_top, shuaxinimage);
		
		// Created in onCreate, so it runs on the main thread, and every view change after a load
		// happens here. arg1 == 1 marks a finished load, and obj is never null because the
		// runnable always builds an adapter. While list is still null (no load has succeeded yet)
		// only the loading layout is swapped out, so an adapter holding a null list is never
		// attached.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1==1){
					shuaxinimage.stopRotate();
					if(msg.obj!=null){
						
			    		if(list==null){
			    			layout1.setVisibility(View.VISIBLE);
		    		    	llloading.setVisibility(View.GONE);
			    		}else{
			    			WeiboAdapter  weiboAdapter=(WeiboAdapter) msg.obj;	
			    			listView.setAdapter(weiboAdapter);
			    			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.weibo_line);
			    			// The divider is the weibo_line image repeated to 480 pixels wide.
			    			Drawable drawable=new BitmapDrawable(createRepeater(480, bitmap));
			    			listView.setDivider(drawable);
			    			layout1.setVisibility(View.VISIBLE);
			    	    	llloading.setVisibility(View.GONE);
			    	    	listView.setSelection(FirstVisiblePosition==-1?0:FirstVisiblePosition);
			    		}
			    		
			    	}
				}
				
			}
		};

		// The handler must already exist before this start, because the runnable's message targets
		// it.
		thread=new Thread(runnable);
		thread.start();
		// Manual refresh spins the icon and starts a new load thread. Each tap starts another
		// thread, and the handler stops the spin when any of them reports.
		shuaxinimage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shuaxinimage.startRotate();
					thread=new Thread(runnable);
					thread.start();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				  // Passes the tapped entry to the detail screen. img gets the first image URL
				  // with /160 appended and bigimg the same URL with /320. The timestamp is
				  // formatted as month, day and time. The reposted source's nick, text and image
				  // are sent when present, otherwise null.
				  SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日HH:mm");
				  // The timestamp is in seconds; multiplying by 1000L widens to long, so 60
				  // becomes 60000 ms.
				  Date curDate = new Date(list.get(position).getTimestamp().intValue() * 1000L);// timestamp 以秒为单位
				  Intent intent = new Intent(QQListViewActivity.this,QQWeiBoXiangXiActivity.class);
				  intent.putExtra("which", 1).
				  putExtra("id", list.get(position).getId()).
				  putExtra("content", list.get(position).getText()).
				  putExtra("img", list.get(position).getImage()!=null?list.get(position).getImage().get(0)+"/160":null).
				  putExtra("bigimg", list.get(position).getImage()!=null?list.get(position).getImage().get(0)+"/320":null).
				  putExtra("datestr",formatter.format(curDate)).
				  putExtra("zname",list.get(position).getSource()==null?null:list.get(position).getSource().getNick()).
				  putExtra("zcontent", list.get(position).getSource()==null?null:list.get(position).getSource().getText()).
				  putExtra("zimg", list.get(position).getSource()==null?null:list.get(position).getSource().getImage()!=null?list.get(position).getSource().getImage().get(0)+"/160":null).
				  putExtra("zbigimg", list.get(position).getSource()==null?null:list.get(position).getSource().getImage()!=null?list.get(position).getSource().getImage().get(0)+"/320":null);
				  startActivityForResult(intent, 2323);
				  // Recorded as the detail screen starts, so the reload triggered by
				  // onActivityResult can return to this row.
				  FirstVisiblePosition=listView.getFirstVisiblePosition();
			}
		});
		if(!CommonUtils.checkNet(this)){
		  Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();	
		 }
	}
	
	/**
	 * Any return from the detail screen reloads the timeline, whatever the request or result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("测试","微博回调");
		shuaxinimage.startRotate();
		thread=new Thread(runnable);
		thread.start();
	}
		/**
		 * Holds only the most recently started load; earlier threads are not stopped.
		 */
		Thread thread;
			Runnable runnable = new Runnable() {			
				@Override
				public void run() {
					WeiboAdapter  weiboAdapter;
				        	// A new consumer per run, built from the QQ entries of the Constants
				        	// key and secret arrays.
				        	consumer = new CommonsHttpOAuthConsumer(
									Constants.CONSUMER_KEY[Constants.QQ],
									Constants.CONSUMER_SECRET[Constants.QQ]);
					        
				        	consumer.setTokenWithSecret("YOUR_ACCESS_TOKEN", "YOUR_ACCESS_TOKEN_SECRET");
				        	Map<String, String> queryStringParams = new HashMap<String, String>();
				        	
				        	String ip="";
				        	try {
				        	    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				        	        NetworkInterface intf = en.nextElement();
				        	        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				        	            InetAddress inetAddress = enumIpAddr.nextElement();
				        	            if (!inetAddress.isLoopbackAddress()) {
				        	            	 ip=inetAddress.getHostAddress().toString();
				        	            }
				        	        }
				        	    }
				        	} catch (SocketException ex) {
				        	        
				        	}
				        	System.out.println(ip);
			        		
			        		// Requests reqnum 50 entries for the account named nick.
			        		queryStringParams.put("format", "json");
			        		queryStringParams.put("pageflag", "0");
			        		queryStringParams.put("pagetime", "0");
			        		queryStringParams.put("reqnum", "50");
			        		queryStringParams.put("lastid", "0");
			        		queryStringParams.put("name", nick);
			        		queryStringParams.put("type", "3");
			        		queryStringParams.put("contenttype", "0");
				        	try{
				        	// The response is one JSON object, so wrapping it in brackets lets
				        	// Gson read it as a one-element LinkedList, and
				        	// rs.get(0).getData().getInfo() gives the entries. An empty body
				        	// parses to an empty list, and get(0) then throws. That failure and
				        	// any other, such as a timeout, is printed and leaves list unchanged.
				        	String str=getContent(consumer,"http://open.t.qq.com/api/statuses/user_timeline",queryStringParams);
				        		Type entliType = new TypeToken<LinkedList<QQWeiboGet>>(){}.getType(); 
				        		LinkedList<QQWeiboGet> rs =new Gson().fromJson("[" + str + "]", entliType);
				        		System.out.println(str);
				        		list = rs.get(0).getData().getInfo();
					    		
				        	}catch (Exception e) {
				        		e.printStackTrace();
				        	}
				        		
				        	
				        	
							// Built even when list is null; the handler decides whether to attach
							// it.
							weiboAdapter=new WeiboAdapter(list);
						
						Message message=new Message();
						message.arg1=1;
						message.obj=weiboAdapter;
						message.setTarget(handler);
						message.sendToTarget();
				       
				}
			};

		/**
		 * Tiles bitmap across a new ARGB_8888 bitmap that has the given width and the source's
		 * height. count is the ceiling of width over the tile width. For width 480 and a 100-pixel
		 * tile, (480 + 99) / 100 = 5 tiles at x = 0, 100, 200, 300 and 400, and the last one ends
		 * exactly at 480. A zero-width source would divide by zero.
		 */
		public Bitmap createRepeater(int width, Bitmap bitmap) {
			int count = (width + bitmap.getWidth() - 1) / bitmap.getWidth();
			Bitmap bitmap2 = Bitmap.createBitmap(width, bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap2);
			for (int i = 0; i < count; i++) {
				canvas.drawBitmap(bitmap, bitmap.getWidth() * i, 0, null);
			}

			return bitmap2;
		}
		
	/**
	 * Sets the drawable at once when the loader returns one. When the loader returns null, the
	 * image is left to the CallbackImpl built around the view.
	 */
	private void loadImage(String url, ImageView imageView){
		 	CallbackImpl callbackImpl = new CallbackImpl(imageView);
			Drawable drawable = loader.loadDrawable(url, callbackImpl);	
			if(drawable != null)
				imageView.setImageDrawable(drawable);	
	}
	    /**
	     * Binds each entry to a shareitem row and keeps its own reference to the list passed in.
	     * The click classes instead index the activity's list field by the same position.
	     */
	    class WeiboAdapter extends BaseAdapter{


		    private List<QQWeiboGet_date_info> list = null;
			public WeiboAdapter(List<QQWeiboGet_date_info> list) {
				this.list = list;
			}
			
			@Override
			public int getCount() {
				// Requires a non-null list; the handler only attaches an adapter once the list
				// field is non-null.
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call and convertView is not reused, so
				// visibility set for one position never carries over to another.
				View view  =  getLayoutInflater().inflate(R.layout.shareitem, null);
				TextView dateTV = (TextView) view.findViewById(R.id.Weiboshijian);
			
				TextView contentTV = (TextView) view.findViewById(R.id.textView111111);
			
				TextView zhuanfashuTv = (TextView)view.findViewById(R.id.zhuanfashuTv);
				TextView pinglunshuTv = (TextView)view.findViewById(R.id.pinglunshuTv);
				// A null count shows as 0. mcount goes to pinglunshuTv and count goes to
				// zhuanfashuTv.
				String mcount = list.get(position).getMcount() == null ? "0" : list.get(position).getMcount()+"";
				String count  = list.get(position).getCount() == null ? "0" : list.get(position).getCount()+"";
				zhuanfashuTv.setText(count);
				pinglunshuTv.setText(mcount);
				SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日  HH:mm");
				// Multiplying by 1000L widens to long, so 2,000,000 seconds gives 2,000,000,000 ms
				// without int overflow.
				Date curDate = new Date(list.get(position).getTimestamp().intValue() * 1000L);// timestamp 以秒为单位
				String str = formatter.format(curDate);
				dateTV.setText(str);
				// strcolor splits the text, so the entry's text must be non-null.
				contentTV.setText(Html.fromHtml(strcolor(list.get(position).getText())));
				ImageView img1 = (ImageView)view.findViewById(R.id.imageView1);
				// The image appears only when the entry has an image list. The row uses the first
				// URL with /160, and MyOnClick later uses /320.
				if(list.get(position).getImage()!=null){
					img1.setVisibility(View.VISIBLE);
					loadImage(list.get(position).getImage().get(0) + "/160", img1);
					img1.setOnClickListener(new MyOnClick(position));
				}
				LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.zhengwenLiner);
				// For a reposted source, the row shows a grey @nick prefix followed by the source
				// text, rendered as HTML. The source's first image is wired to MyOnClick2.
				if(list.get(position).getSource()!=null){
					linearLayout.setVisibility(View.VISIBLE);
					TextView contentTV2 = (TextView)view.findViewById(R.id.textViewzhuanfa);
					StringBuffer stringBuffer = new StringBuffer();
					stringBuffer.append("<font color=\"#404040\">").append("@").append(list.get(position).getSource().getNick()).append("</font>");
					contentTV2.setText(Html.fromHtml(stringBuffer.toString()+":"+list.get(position).getSource().getText()));
					ImageView img2 = (ImageView)view.findViewById(R.id.imageViewzhuanfa);
					if(list.get(position).getSource().getImage()!=null){
						img2.setVisibility(View.VISIBLE);
						loadImage(list.get(position).getSource().getImage().get(0) + "/160", img2);
						img2.setOnClickListener(new MyOnClick2(position));
					}
				
				}
				
				return view;
			}
		
	}
			
			
			 /**
			  * Opens the /320 version of the entry's first image in a dialog built from the image
			  * layout, and tapping the image dismisses the dialog. position indexes the activity's
			  * list field as it stands at click time.
			  */
			 class MyOnClick implements OnClickListener{
					private int position;
					public MyOnClick(int position){
						this.position = position;
					}
					
					@Override
					public void onClick(View v) {
						View view = getLayoutInflater().inflate(R.layout.image, null);
						ImageView img3 = (ImageView)view.findViewById(R.id.imageView1asdasdbbbbbb);
						loadImage(list.get(position).getImage().get(0)+"/320", img3);
						img3.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}});
						
							AlertDialog.Builder 	builder =  new AlertDialog.Builder(QQListViewActivity.this);
							alertDialog = builder.setView(view).create();
							alertDialog.show();
					}

				}
			 /**
			  * Works like MyOnClick, but shows the reposted source's first image.
			  */
			 class MyOnClick2 implements OnClickListener{
					private int position;
					public MyOnClick2(int position){
						this.position = position;
					}
					
					@Override
					public void onClick(View v) {
						View view = getLayoutInflater().inflate(R.layout.image, null);
						ImageView img3 = (ImageView)view.findViewById(R.id.imageView1asdasdbbbbbb);
						loadImage(list.get(position).getSource().getImage().get(0)+"/320", img3);
						img3.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}});
						
							AlertDialog.Builder 	builder =  new AlertDialog.Builder(QQListViewActivity.this);
							alertDialog = builder.setView(view).create();
							alertDialog.show();
					}

				}
			/* 以下为网络请求公用方法（评论列表也用）第一个参数为签名用的consumer，第二个参数为请求URL，第三个参数为请求的参数*/
			 static String getContent(CommonsHttpOAuthConsumer consumer,String url,Map<String, String> params)throws Exception{
					
					// Appends params to url. consumer.sign then returns the URL with the OAuth
					// signature parameters added.
					String signedUrl = UrlUtils.buildUrlByQueryStringMapAndBaseUrl(url, params);
					signedUrl = consumer.sign(signedUrl);
					// the signed URL carries the OAuth token and signature, so only the base URL is logged
					Log.v("测试","signedUrl~~~>"+url);
					HttpGet httpget = new HttpGet(signedUrl);
					// Turns off Expect: 100-continue for this GET.
					httpget.getParams().setBooleanParameter(
							CoreProtocolPNames.USE_EXPECT_CONTINUE, false);				
					StringBuilder sbJson = new StringBuilder();
					HttpClient client = new DefaultHttpClient();
					HttpParams httpParameters = client.getParams(); 
					// The connect wait and the read wait are each capped at 6000 ms; a timeout
					// throws to the caller.
					HttpConnectionParams.setConnectionTimeout(httpParameters, 6000); 
					HttpConnectionParams.setSoTimeout(httpParameters, 6000); 
					HttpResponse response = client.execute(httpget);            
					HttpEntity resEntity = response.getEntity();        
					// Lines are joined without their line breaks. A response with no entity yields
					// an empty string, not null.
					if (resEntity != null) {    
				    BufferedReader reader = new BufferedReader(new InputStreamReader(resEntity.getContent(), "UTF-8"), 8192);
				    String line = null;
					while((line = reader.readLine()) != null){
							sbJson.append(line);
					}
			        reader.close();
				    }
				    
					return sbJson.toString();
				}
		 /* 为列表中的@字符和冒号进行颜色匹配	*/
		 
		 	private String strcolor(String str){
		 		// Each @ becomes the start of a grey font tag. A null str throws here.
		 		String[] strAt = str.split("@");
		 		StringBuffer sbAt = new StringBuffer();
		 		for(int i=0;i<strAt.length;i++){
		 			sbAt.append(strAt[i]).append(i<strAt.length-1?"<font color=\"#404040\">@":"");
		 		} 
		 		String str2 = sbAt.toString();
		 		StringBuffer sbQingting = new StringBuffer();
		 		// Splitting on : closes the tag at a colon whose preceding piece ends in @
		 		// followed by non-space characters. For example, "hi @bob: yo" first becomes "hi
		 		// <font color=\"#404040\">@bob: yo". Its first piece ends in @bob, so that colon
		 		// becomes "</font> : ", while other colons stay plain. The -1 limit keeps trailing
		 		// empty pieces, so a final colon is not lost.
		 		String[] strQingting = str2.split(":", -1);
		 		for(int i=0;i<strQingting.length;i++){
		 			sbQingting.append(strQingting[i]).append(i<strQingting.length-1?(strQingting[i].matches("(?s).*@[^\\s@]*")?"</font> : ":":"):"");
		 		}
		 		return sbQingting.toString();
		 	}
			/**
			 * Keys reach the default handling only when the isMore extra is non-zero. With the
			 * extra absent or 0, every key, back included, returns false and the default back
			 * handling in onKeyDown is skipped.
			 */
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				Intent intent = getIntent();
				int isMore = intent.getIntExtra("isMore", 0);
				if (isMore != 0) {
					return super.onKeyDown(keyCode, event);
				} else {
					return false;
				}
			}
}
