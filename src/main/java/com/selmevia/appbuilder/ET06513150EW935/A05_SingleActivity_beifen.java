/*
 * Shows one single-page record as a vertical run of text paragraphs and tappable images. onCreate
 * fills the header from intent extras, shows the loading view and starts a thread that requests
 * info.aspx with type "m_singlepage". For known error replies getNewsList posts 5 or 6 itself. On
 * success the thread stores the first record's items in comliost and posts 1. The handler then
 * swaps the loading view for the content and appends one view per item; tapping an image opens its
 * large version in a zoomable WebView dialog.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.pojo.ContentList;
import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.appbuilder.service.impl.CallbackImpl;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.DigestPass;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class A05_SingleActivity_beifen extends A00_MyExitActivity{
	
	private AlertDialog dialog;
	private String str_path2=null;
	/**
	 * Used only by loadImage; downloaded images are cached in str_path2.
	 */
	AsyncImageLoader loader=null;
	
	private Handler handler=null;
	/**
	 * infos and comliost are set on the worker thread before message 1 is sent, and read only in
	 * handleMessage after it.
	 */
	List<TestXinxiList> infos=null;
	List<ContentList> comliost=null;
	private TextView titletext=null;
	private LinearLayout layout=null;
	private TextView dateTv=null;
	private RelativeLayout xinxiRel=null;
	
	private RelativeLayout lbg=null;
	private LinearLayout llbg=null;
	private TextView mainTitle=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a05_single);
		xinxiRel=(RelativeLayout)findViewById(R.id.xinxirel);
		dateTv=(TextView)findViewById(R.id.xiangxiTime);
		layout=(LinearLayout)findViewById(R.id.mainlin);
		
		titletext=(TextView)findViewById(R.id.xiangxiTitle);
		lbg=(RelativeLayout)findViewById(R.id.llloading);
		llbg=(LinearLayout)findViewById(R.id.llbg);
		mainTitle=(TextView) findViewById(R.id.maintitletext);
		// Loading view on, content off until message 1 arrives; error codes only show a toast, so
		// the loading view stays up.
		lbg.setVisibility(View.VISIBLE);
		llbg.setVisibility(View.GONE);
		if(getIntent().getIntExtra("titlebar", 0)==1){
			RelativeLayout llbgasd= (RelativeLayout)findViewById(R.id.llbgasd);
			llbgasd.setVisibility(View.GONE);
		}
		String Title = getIntent().getStringExtra("Title");
		String mainTitleText=getIntent().getStringExtra("mainTitle");
		mainTitle.setText(mainTitleText);
		// Title and date overwrite the layout text only when non-empty; a missing or empty date
		// hides the whole date row.
		if(Title!=null&&!"".equals(Title)){
			titletext.setText(Title);
		}
		String time=getIntent().getStringExtra("PublishDate");
		
		if(time!=null&&!"".equals(time)){
			dateTv.setText(time);
		}else{
			xinxiRel.setVisibility(View.GONE);
		}
		
		str_path2=Environment.getExternalStorageDirectory() + "/"+this.getResources().getString(R.string.app_name)+"/PrePic/";
		loader= new AsyncImageLoader(str_path2,200);
		// Created on the UI thread, so every view change in handleMessage happens there; arg1 1
		// means content ready, 5 a server connection error, 6 a network error or a non-JSON reply.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					lbg.setVisibility(View.GONE);
					llbg.setVisibility(View.VISIBLE);
					// Items are appended in list order; "text" becomes an 18 dp black TextView,
					// "pic" a 240 x 180 dp ImageView, and any other type is skipped.
					for(ContentList contentList:comliost){
						if(contentList.getType().equals("text")){
							TextView textView=new TextView(A05_SingleActivity_beifen.this);
							textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
							textView.setText(contentList.getItemValue());
							textView.setTextColor(Color.BLACK);
							layout.addView(textView);
						}
						if(contentList.getType().equals("pic")){
							ImageView imageView=new ImageView(A05_SingleActivity_beifen.this);
							
							// At density 1.5 this is 240 dp to 360 px and 180 dp to 270 px.
							imageView.setLayoutParams(new LinearLayout.LayoutParams(dp2px(240), dp2px(180)));
							Log.v("测试", "加载图片控件事件走了没");
							imageView.setPadding(5, 5, 5, 0);
							imageView.setImageResource(R.drawable.imgloding);
							// The inline picture uses the normal image path, while the click
							// listener gets the big-image path for the same item value.
							loadImage(CommonUtils.getServerImagePath(A05_SingleActivity_beifen.this)+contentList.getItemValue(),imageView);
							layout.addView(imageView);
							imageView.setOnClickListener(new MyOnClick(CommonUtils.getServerBigImagePath(A05_SingleActivity_beifen.this)+contentList.getItemValue()));
							
						}
					}
					break;
				case 5:
					Toast.makeText(A05_SingleActivity_beifen.this, getResources().getString(R.string.serverconnection_error), 2000).show();
					break;
				case 6:
					Toast.makeText(A05_SingleActivity_beifen.this, getResources().getString(R.string.netWorkError), 2000).show();
					break;
				}
				
			}
			
		};
		
		new Thread(new Runnable() {
			
			public void run() {
				// Only "id" comes from the intent; the type is fixed to "m_singlepage".
				String id=getIntent().getStringExtra("id");
				Map<String, String> map=new HashMap<String, String>();	//接口请求参数
				map.put("id", id);
				map.put("type", "m_singlepage");
				Log.v("测试", "单页列表的接口 ID-->"+id);
				infos=getNewsList(CommonUtils.getServerPath(A05_SingleActivity_beifen.this)+"info.aspx",map);
				// When null, getNewsList has already posted 5 or 6 for the known error replies. An
				// empty or unreadable reply posts nothing and the loading view stays.
				if(infos!=null){
					comliost=infos.get(0).getContentList();
					Message message = new Message();
					message.arg1=1;
					message.setTarget(handler);
					message.sendToTarget();
					
				
				}
				
			}
		}).start();
	}
	
	
	private List<TestXinxiList> getNewsList(String str,Map<String, String> map){
		List<TestXinxiList> list=new ArrayList<TestXinxiList>();//用于存储从接口获得数据
		String json=new JsonUtil().checkNetAndgetHttpJsonAndSaveSD(A05_SingleActivity_beifen.this, str, map,false);
		Log.v("测试", "访问相信信息接口返回的json--->"+json);
		// Known failures are recognised by matching the whole reply against the same string
		// resources the handler shows, so each error posts its own code before returning null.
		if(getResources().getString(R.string.serverconnection_error).equals(json)){
			Message message = new Message();
			message.arg1=5;
			message.setTarget(handler);
			message.sendToTarget();
			return null;
		}
		if(getResources().getString(R.string.netWorkError).equals(json)){
			Message message = new Message();
			message.arg1=6;
			message.setTarget(handler);
			message.sendToTarget();
			return null;
		}
		// An HTML page instead of JSON, or a reply that does not decrypt (null), is reported the
		// same way as a network error.
		if(json==null || json.startsWith("<html>")){
			Message message = new Message();
			message.arg1=6;
			message.setTarget(handler);
			message.sendToTarget();
			return null;
		}else{
			Type type = new TypeToken<LinkedList<TestXinxiList>>() {//json转化为Java类型List<TestXinxiList>
			}.getType();
			Gson gson = new Gson();
			try{
				// Brackets turn a single JSON object into a one-element array, so "{...}" parses
				// as a list of one.
				list=gson.fromJson("["+json.trim()+"]", type);
			}catch (Exception e) {
				// Neither JSON nor an HTML page: no result, like an empty one.
				return null;
			}
			// An empty result becomes null, so the thread posts nothing.
			return (list != null && list.size() > 0) ? list : null;//一个合法性验证
		}
		
	}
	
	private void loadImage(String url,ImageView view){//图片加载，先读本地缓存，没有再异步下载
		DigestPass digestPass= new DigestPass();
		// The file name is the URL digest plus ".jpg"; decodeFile gives null for a missing file,
		// which falls through to the async loader, and a drawable returned right away is shown at
		// once.
		Bitmap bit= BitmapFactory.decodeFile(str_path2+digestPass.getDigestPassWord(url)+".jpg");
		if(bit !=null){
			view.setImageBitmap(bit);
		}else{
			CallbackImpl callbackImpl= new CallbackImpl(view,A05_SingleActivity_beifen.this);
			Drawable cachedImage = loader.loadDrawable(url, callbackImpl);
			if (cachedImage != null) {
				view.setImageDrawable(cachedImage);
			}
		}
	}
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */  
	private int dp2px(float dpValue){
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel for positive values: 5 dp at
		// density 1.5 gives 7.5 + 0.5 = 8.0, so 8 px, where the cast alone would give 7.
		return (int) (dpValue*scale+0.5f);
	}
	
	/**
	 * Holds the big-image URL of one picture, so each ImageView opens its own image.
	 */
	class MyOnClick implements View.OnClickListener{
		private String url;
		public MyOnClick(String url) {
			this.url = url;
		}

		
		public void onClick(View arg0) {
			// First attempt builds the dialog with this activity as its context.
			try{
				View rowView = getLayoutInflater().inflate(R.layout.image_webview, null);
				WebView webView1=(WebView)rowView.findViewById(R.id.web);
				webView1.getSettings().setJavaScriptEnabled(true);//设置WebView属性,运行执行js脚本   
				webView1.getSettings().setSupportZoom(true);  //支持放大缩小  
				webView1.getSettings().setBuiltInZoomControls(true);  //显示放大缩小控件
				webView1.loadUrl(url);
				AlertDialog.Builder builder = new AlertDialog.Builder(A05_SingleActivity_beifen.this);
				
				// The dialog field always holds the most recently created dialog.
				dialog=builder.setView(rowView).create();
				dialog.show();
			}catch (Exception e) {
				Log.v("测试1", "第一层出错了");
				// Second attempt rebuilds the WebView and builds the dialog with the parent
				// activity as context.
				try{
					View rowView = getLayoutInflater().inflate(R.layout.image_webview, null);
					WebView webView1=(WebView)rowView.findViewById(R.id.web);
					webView1.getSettings().setJavaScriptEnabled(true);//设置WebView属性,运行执行js脚本   
					webView1.getSettings().setSupportZoom(true);  //支持放大缩小  
					webView1.getSettings().setBuiltInZoomControls(true);  //显示放大缩小控件
					webView1.loadUrl(url);
					AlertDialog.Builder builder = new AlertDialog.Builder(A05_SingleActivity_beifen.this.getParent());
					
					dialog=builder.setView(rowView).create();
					dialog.cancel();
					dialog.show();
				}catch(Exception e3){
					Log.v("测试1", "第er层出错了");
					// Third attempt uses the parent's parent; if it also fails the error is only
					// logged and no dialog is shown.
					try{
						View rowView = getLayoutInflater().inflate(R.layout.image_webview, null);
						WebView webView1=(WebView)rowView.findViewById(R.id.web);
						webView1.getSettings().setJavaScriptEnabled(true);//设置WebView属性,运行执行js脚本   
						webView1.getSettings().setSupportZoom(true);  //支持放大缩小  
						webView1.getSettings().setBuiltInZoomControls(true);  //显示放大缩小控件
						webView1.loadUrl(url);
						AlertDialog.Builder builder = new AlertDialog.Builder(A05_SingleActivity_beifen.this.getParent().getParent());
						
						dialog=builder.setView(rowView).create();
						dialog.cancel();
						dialog.show();
					}catch(Exception e2){
						e2.printStackTrace();
						Log.v("测试1", "第san层出错了");
					}
				}
			}
		}
		
	}
}
