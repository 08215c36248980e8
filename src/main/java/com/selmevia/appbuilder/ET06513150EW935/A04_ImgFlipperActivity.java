/*
 * Shows one content record as swipeable pages of large images with a caption panel over them.
 * onCreate wires the views and starts a worker thread that calls getNewsList with the intent's
 * "id" and "type". The thread posts arg1 1 (records found) or 2 (none) to the handler, which is
 * the only place the views are changed after setup. On 1, each item of the first record becomes
 * one flipper page, and a page listener keeps the caption and counter in step. Tapping a page
 * opens its big image in a zoomable WebView dialog.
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
import com.selmevia.appbuilder.service.impl.ImageViewFlipper;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.appbuilder.views.AsyncImageView;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.DigestPass;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 图片列表页，支持左右滑动
 */
public class A04_ImgFlipperActivity extends A00_MyExitActivity{
	
	private ImageViewFlipper flipper=null;
	private Handler handler=null;
	/**
	 * Written by the worker thread before it posts its message, and read only in handleMessage
	 * after that message arrives.
	 */
	private List<TestXinxiList> getNewsList=null;
	private AsyncImageLoader loader=null;
	/**
	 * Cache folder under external storage, named after the app, shared by the loader and by the
	 * file lookup in loadImage.
	 */
	private String str_path2=null;
	
	private RelativeLayout dianji=null;//文本框背部
	private LinearLayout wenben=null;//文本框弹出隐藏
	
	private ImageView imageView=null;
	private TextView yeshu=null;//页数条数
	private TextView neirong=null;//详细内容
	private TextView titletext=null;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a04_imgflipper);
		flipper=(ImageViewFlipper)findViewById(R.id.details);
		dianji=(RelativeLayout)findViewById(R.id.nidong);
		wenben=(LinearLayout)findViewById(R.id.wenben);
		// Alpha 128 of 255 gives a half-transparent black, so the image shows through the bar and
		// the panel.
		dianji.setBackgroundColor(Color.argb(128, 0, 0, 0));
		
		wenben.setBackgroundColor(Color.argb(128, 0, 0, 0));
		
		imageView=(ImageView)findViewById(R.id.imageaaaaaaaaaaaaa);//文本框展开/收起的箭头
		
		yeshu=(TextView)findViewById(R.id.yeshu);
		neirong=(TextView)findViewById(R.id.texts);
		titletext=(TextView) findViewById(R.id.titletext);
		String Title = getIntent().getExtras().getString("Title");
		titletext.setText(Title);
		str_path2=Environment.getExternalStorageDirectory() + "/"+this.getResources().getString(R.string.app_name)+"/PrePic/";
		loader= new AsyncImageLoader(str_path2,200);
		
		// Both start hidden; the tap bar appears only once pages exist, and the panel appears only
		// when the bar is tapped.
		wenben.setVisibility(View.GONE);
		dianji.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.widget_btn_prev_page);
		dianji.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// The arrow icon is chosen from the panel's new visibility, so the two always
				// agree: the prev icon while hidden, the next icon while shown.
				wenben.setVisibility(wenben.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
				imageView.setImageResource(wenben.getVisibility()==View.GONE?R.drawable.widget_btn_prev_page:R.drawable.widget_btn_next_page);
			}
		});
		
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views;
		// the worker thread talks to it only through arg1.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.arg1==1){//获取到正确信息，将遍历添加内容List<ContentList>
					// Only the first record is used; arg1 1 is sent only when the list has at
					// least one element, so get(0) exists.
					final List<ContentList> contentList=getNewsList.get(0).getContentList();
					if(contentList==null||contentList.size()==0){
						Toast.makeText(A04_ImgFlipperActivity.this, "暂无信息", 2000).show();
					}else{
						for(ContentList content:contentList){
							String s=content.getItemValue();
							// One page per content item, in list order; each page loads the server
							// big-image path plus the item value, cached in the Cache folder.
							View view=getLayoutInflater().inflate(R.layout.a02_home_imageviewflipper_item, null);
							AsyncImageView imageView=(AsyncImageView)view.findViewById(R.id.imageView);
							String cache=Environment.getExternalStorageDirectory() + "/"+A04_ImgFlipperActivity.this.getResources().getString(R.string.app_name)+"/Cache/";
							imageView.asyncLoadBitmapFromUrl(CommonUtils.getServerBigImagePath(A04_ImgFlipperActivity.this)+s,cache);//加载的是大图
							flipper.addView(view);
						}
						flipper.setDisplayedChild(flipper.getChildCount()-1);  
						dianji.setVisibility(View.VISIBLE);//滑动页显示背景
						yeshu.setText(getNewsList.get(0).getTitle()+"(1/"+flipper.getChildCount()+")");
						neirong.setText(contentList.get(flipper.getDisplayedChild()).getMemo());//默认加载当前显示页面的文本内容
						flipper.setPageChangeListener(new ImageViewFlipper.PageChangeListener() {//监听滑动图片位置修改，修改文本内容
							
							public void onPageChange(int pastPage, int nowPage) {
								// nowPage indexes contentList directly, which lines up because
								// pages were added in the same order as contentList.
								neirong.setText(contentList.get(nowPage).getMemo());
								yeshu.setText(getNewsList.get(0).getTitle()+"("+(pastPage-nowPage)+"/"+flipper.getChildCount()+")");
							}
						});
						flipper.setFlipperonClickListener(new ImageViewFlipper.ImageViewFlipperonClickListener() {
							
							// flipperCurrentIndex is used as an index into contentList, relying on
							// the same page-to-item order.
							public void ViewFlipperonClickListener(int flipperCurrentIndex) {
								//点击图片放大
								View rowView = getLayoutInflater().inflate(R.layout.image_webview, null);
								WebView webView1=(WebView)rowView.findViewById(R.id.web);
								webView1.getSettings().setJavaScriptEnabled(true);//设置WebView属性,运行执行js脚本   
								webView1.getSettings().setSupportZoom(true);  //支持放大缩小  
								webView1.getSettings().setBuiltInZoomControls(true);  //显示放大缩小控件
								webView1.loadUrl(CommonUtils.getServerBigImagePath(A04_ImgFlipperActivity.this)+contentList.get(flipperCurrentIndex).getItemValue());
								AlertDialog.Builder builder = new AlertDialog.Builder(A04_ImgFlipperActivity.this);
								
								dialog=builder.setView(rowView).create();
								dialog.show();
							}
						});
						
					}
					
				}else if(msg.arg1==2){//如果获取不信息
					Toast.makeText(A04_ImgFlipperActivity.this, "暂无信息", 2000).show();
				}
			}
		};
		
		// Network work runs off the UI thread, and exactly one message goes back per run.
		new Thread(new Runnable() {
			
			public void run() {
				// The intent extras must carry "id" and "type"; both are sent unchanged as the
				// request parameters of info.aspx.
				Bundle bundle = A04_ImgFlipperActivity.this.getIntent().getExtras();
				String id=bundle.getString("id");
				String type=bundle.getString("type");
				Map<String, String> map=new HashMap<String, String>();	//接口请求参数
				map.put("id", id);
				map.put("type", type);
				Log.v("测试", "id-->"+id);
				Log.v("测试", "type-->"+type);
				getNewsList=getNewsList(CommonUtils.getServerPath(A04_ImgFlipperActivity.this)+"info.aspx",map);
				if(getNewsList==null){//如果获取不信息
					Message message = new Message();
					message.arg1=2;
					message.setTarget(handler);
					message.sendToTarget();
				}else{//获取到正确信息
					Message message = new Message();
					message.arg1=1;
					message.setTarget(handler);
					message.sendToTarget();
				}
				
			}
		}).start();
		
	}
	/**
	 * 获取信息列表json
	 */
	private List<TestXinxiList> getNewsList(String str,Map<String, String> map){
		List<TestXinxiList> list=new ArrayList<TestXinxiList>();//用于存储从接口获得数据
		String json=new JsonUtil().checkNetAndgetHttpJsonAndSaveSD(A04_ImgFlipperActivity.this, str, map,false);
		Log.v("测试", "A04_flipper本页的列表信息json-->"+json);
		Type type = new TypeToken<LinkedList<TestXinxiList>>() {//json转化为Java类型List<TestXinxiList>
		}.getType();
		Gson gson = new Gson();
		try {
			// Wrapping in brackets lets a single JSON object parse as a one-element list: "{...}"
			// becomes "[{...}]". A null reply throws inside the try and also ends as null.
			list=gson.fromJson("["+json.trim()+"]", type);
			// An empty result becomes null, so the caller reports no data (arg1 2) instead of
			// building zero pages.
			return (list != null && list.size() > 0) ? list : null;//一个合法性验证
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * The cached file name is the digest of the URL plus ".jpg" under str_path2. decodeFile gives
	 * null when no such file exists, which falls through to the async loader. A drawable returned
	 * right away is shown at once; otherwise the view is left to the callback.
	 */
	private void loadImage(String url,ImageView view){//图片加载，先读本地缓存，没有再异步下载
		DigestPass digestPass= new DigestPass();
		Bitmap bit= BitmapFactory.decodeFile(str_path2+digestPass.getDigestPassWord(url)+".jpg");
		if(bit !=null){
			view.setImageBitmap(bit);
		}else{
			CallbackImpl callbackImpl= new CallbackImpl(view,A04_ImgFlipperActivity.this);
			Drawable cachedImage = loader.loadDrawable(url, callbackImpl);
			if (cachedImage != null) {
				view.setImageDrawable(cachedImage);
			}
		}
	}
}
