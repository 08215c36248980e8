/*
 * Shows one Sohu microblog post from intent extras: text, time, optional picture and an optional
 * forwarded post with its own picture. If the intent has no "datestr", it instead swaps the parent
 * ActivityGroup's body for SohoListViewActivity. Pictures load through AsyncImageLoader, and
 * tapping one opens a dialog with the large version. The buttons pass this post's id on to the
 * forward screen or to SohoWeiBoPinglunList, copying the display extras along.
 */
package com.selmevia.appbuilder.sohu.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.nuc.image.AsyncImageLoader;
import cn.edu.nuc.image.CallbackImpl;

import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSendActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.common.utils.CommonUtils;

public class SohoWeiBoXiangXiActivity extends Activity{
private SharedPreferences prefs=null;//声明SharedPreferences对象
private String OAuth_token=null;//存放从SharedPreferences取出的OAuth认证信息
private String id=null;//声明用于存放id信息的String对象
private String content=null;//内容
private String dateStr=null;//时间
private String img=null;//小图
private String bigImg=null;//大图
/**
 * Shared by every loadImage call, including the dialogs opened by MyOnClick and MyOnClick2.
 */
private AsyncImageLoader loader=new AsyncImageLoader(); //声明异步加载类对象
private String zname=null;//被转发微博作者姓名
private String zcontent=null;//被转发微博内容
private String zimg=null;//转发图片小图
private String zbigimg=null;//转发图片大图
private TextView contenttv=null;
private TextView datestrtv=null;
private ImageView imageView=null;
private Button zhuanfaButton=null;
private Button pinglunButton=null;
private ImageView returnbu=null;
private LinearLayout rl_top=null;
private LinearLayout zhuanfalayout=null;
private TextView textViewzhuanfaContent;
private ImageView zhuanfatupian;

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.weiboxiangxineirong);
	id=getIntent().getStringExtra("id");//接收id
	content=getIntent().getStringExtra("content");
	Log.v("测试4", "content-->"+content);
	dateStr=getIntent().getStringExtra("datestr");
	img=getIntent().getStringExtra("img");
	bigImg=getIntent().getStringExtra("bigimg");
	textViewzhuanfaContent=(TextView)findViewById(R.id.textViewzhuanfaContent);
	zhuanfatupian=(ImageView)findViewById(R.id.zhuanfatupian);
	zcontent=getIntent().getStringExtra("zcontent");
	zname=getIntent().getStringExtra("zname");
	zimg=getIntent().getStringExtra("zimg");
	zbigimg=getIntent().getStringExtra("zbigimg");
	
	// A missing date is the signal to leave this screen. This branch needs getParent() to be an
	// ActivityGroup, or the cast throws, and needs a LinearLayout with id body in the parent
	// window.
	if(dateStr==null){
	//取到Activity所依托的ActivityGroup
	ActivityGroup activityGroup = (ActivityGroup) getParent();
	LinearLayout layout = (LinearLayout) activityGroup.getWindow().findViewById(R.id.body);
	// Old content is removed before the new activity's decor view is added, so only one screen
	// fills the body.
	layout.removeAllViews();//清空已存在的view
	Intent intent = new Intent(SohoWeiBoXiangXiActivity.this, SohoListViewActivity.class);
	intent.putExtra("which",1).putExtra("toLog", true);//用intent传递数据
	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//设置Intent的属性，清除目标Activity之上的Activity
	// Launched under the id "Module1" with CLEAR_TOP, so activities above it in the local manager
	// are removed.
	Window subActivity = activityGroup.getLocalActivityManager().startActivity("Module1", intent);//以新Activity替换当前Activity
	View view = subActivity.getDecorView();//获取新的ActivityView
	layout.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	LinearLayout.LayoutParams.FILL_PARENT));//设置新ActivityView的布局
	}else{

	pinglunButton=(Button)findViewById(R.id.pinglunbuttonaa);
	zhuanfaButton=(Button)findViewById(R.id.zhuanfabuttonaa);
	contenttv=(TextView)findViewById(R.id.textViewContent);
	datestrtv=(TextView)findViewById(R.id.dateStr);
	imageView=(ImageView)findViewById(R.id.tupian);
	
	
	prefs=PreferenceManager.getDefaultSharedPreferences(SohoWeiBoXiangXiActivity.this);//初始化SharedPreferences
	OAuth_token=prefs.getString("oauth_token", "");//从key为 oauth_token的SharedPreferences中取出OAuth认证信息
	rl_top=(LinearLayout)this.findViewById(R.id.rl_top);
	returnbu=(ImageView)this.findViewById(R.id.xiangxifanhuiImg);
	CommonUtils.ChangeClick(rl_top, returnbu);
	returnbu.setOnClickListener(new View.OnClickListener() {//返回按钮的监听器
		@Override
		public void onClick(View v) {		
			SohoWeiBoXiangXiActivity.this.finish();
		}
	});
	//设置内容标题
	contenttv.setText(Html.fromHtml(strcolor(content)));
	//设置日期
	datestrtv.setText("  "+dateStr);
	// The picture stays in its layout default state unless a small-image URL was passed.
	if(img!=null){
	imageView.setVisibility(View.VISIBLE);
	loadImage(img,imageView);
	imageView.setOnClickListener(new MyOnClick(0));
	}
	zhuanfalayout=(LinearLayout)findViewById(R.id.linearLayout44);
	//被转发微博的部分
	if(zcontent!=null&&!"".equals(zcontent)){
	// The forwarded block is shown only when zcontent is non-empty. It renders as "@zname : " in
	// grey, followed by zcontent parsed as HTML.
	zhuanfalayout.setVisibility(View.VISIBLE);
	
	StringBuffer buffer=new StringBuffer();
	buffer.append("<font color=\"#404040\">").append("@").append(zname).append("</font> : ");
	textViewzhuanfaContent.setText(Html.fromHtml(buffer.toString()+zcontent));
	if(zimg!=null){
	zhuanfatupian.setVisibility(View.VISIBLE);
	loadImage(zimg,zhuanfatupian);
	zhuanfatupian.setOnClickListener(new MyOnClick2(0));
	}
	}
	zhuanfaButton.setOnClickListener(new View.OnClickListener() {//转发按钮的监听器
		@Override
		public void onClick(View v) {
		Intent intent=new Intent(SohoWeiBoXiangXiActivity.this,M01_WeiboSendActivity.class);//构造用于转发页面的Intent
		intent.putExtra("info", "");
		// Opens the send screen in forward mode ("zhuanfa") for this post id.
		startActivity(intent.putExtra("which", Constants.SOHU).putExtra("id", id).putExtra("type", "zhuanfa"));//启动至转发微博界面
		}
	});
	pinglunButton.setOnClickListener(new View.OnClickListener() {//评论按钮的监听器
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(SohoWeiBoXiangXiActivity.this,SohoWeiBoPinglunList.class);//构造用于转向评论列表页面的Intent
			// Passes the post id and the original and forwarded display fields, so the comment
			// list screen receives the same data this screen was given.
			intent.putExtra("which", 2);//传入查询类型标记
			intent.putExtra("toLog", true);
			intent.putExtra("id", id);//传入要查询的微博的id号码
		        //原微博相关信息
			intent.putExtra("content", content)
			.putExtra("datestr", dateStr)
			.putExtra("img", img)
			.putExtra("bigImg", bigImg);
			//被转发微博部分
			intent.putExtra("zcontent", zcontent)
			.putExtra("zname", zname)
			.putExtra("zimg", zimg)
			.putExtra("zbigImg", zbigimg);
		
			startActivity(intent);//将intent在启动至评论列表界面
		}
	});
}
}
/**
 * Holds the last dialog opened by either image listener; its dismiss handler closes that dialog.
 */
private AlertDialog imageDialog;
/*
* 异步加载图片并显示
*/
	private void loadImage(String lurl,ImageView imageView){//定义一个loadImage方法，根据图片路径加载图片
		final String url=lurl;//url为加载图片的路径，imageView为显示图片的ImageView控件
		Drawable cacheimg;//声明一个Drawable对象，命名为cacheimg
		final ImageView iv = imageView;//将传入的imageView赋给ImageView对象iv
		//加载图片
		cacheimg = loader.loadDrawable(url, new CallbackImpl(iv));//加载url指定的图片
		if(cacheimg != null)//如果cacheimg不为null，即cacheimg存在
			iv.setImageDrawable(cacheimg);//将cacheimg显示在iv中
		}
	
	private  String  strcolor(String str){
		String []result=str.split("@");
		//中间部分颜色添加
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<result.length;i++){
		// Every "@" except after the last piece reopens a grey font tag.
		buffer.append(result[i]).append(i<result.length-1?"<font color=\"#404040\">@":"");
		}
		String pinjie=buffer.toString();
		//最后部分加颜色
		StringBuffer result2=new StringBuffer();
		// A limit of -1 keeps trailing empty pieces, so a colon at the very end is not lost.
		String []result3=pinjie.split(":", -1);
		for(int i=0;i<result3.length;i++){
		//紧跟名字的冒号用来分割名字 使其变色，其余冒号原样保留
		result2.append(result3[i]).append(i<result3.length-1?(result3[i].matches("(?s).*@[^\\s@]*")?"</font> : ":":"):"");
		}
		return result2.toString();
	}
	/*
	* 点击图片事件
	*/
	class MyOnClick implements View.OnClickListener {	
		/**
		 * The position argument is ignored; the listener always shows bigImg.
		 */
		public MyOnClick(int position) {
		}
		@Override
		public void onClick(View v) {
			LayoutInflater fac = getLayoutInflater();
			View view = fac.inflate(R.layout.image, null);	
			ImageView iiv = (ImageView) view.findViewById(R.id.imageView1asdasdbbbbbb);
			// Loads the large image into the dialog view, which may fill in after the dialog is
			// already shown.
			loadImage(bigImg,iiv);
			iiv.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Tapping the large image closes the dialog stored in imageDialog.
					imageDialog.dismiss();
				}		
			});
			AlertDialog.Builder b = new AlertDialog.Builder(SohoWeiBoXiangXiActivity.this);
			imageDialog= b.setView(view).create();
			imageDialog.show();
		}	
	}
	/*
	* 被转发点击图片事件
	*/
	class MyOnClick2 implements View.OnClickListener {	
		/**
		 * Same as MyOnClick, but shows the forwarded post's large image, zbigimg.
		 */
		public MyOnClick2(int position) {
		}
		@Override
		public void onClick(View v) {
			LayoutInflater fac = getLayoutInflater();
			View view = fac.inflate(R.layout.image, null);	
			ImageView iiv = (ImageView) view.findViewById(R.id.imageView1asdasdbbbbbb);
			loadImage(zbigimg,iiv);
			iiv.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					imageDialog.dismiss();
				}		
			});
			AlertDialog.Builder b = new AlertDialog.Builder(SohoWeiBoXiangXiActivity.this);
			imageDialog= b.setView(view).create();
			imageDialog.show();
		}	
	}

}
