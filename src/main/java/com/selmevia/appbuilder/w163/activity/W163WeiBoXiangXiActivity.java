/*
 * Shows one 163 weibo post in full, using only the fields passed as Intent extras: text with
 * @names colored by strcolor, the date, an optional image and an optional forwarded post with its
 * own image. When the "datestr" extra is absent, it instead puts W163ListViewActivity into the
 * parent ActivityGroup's body. The forward button opens the send screen in "zhuanfa" mode, and the
 * comment button opens W163WeiBoPinglunList with the id and the post fields. Images load through a
 * shared AsyncImageLoader. MyOnClick and MyOnClick2 show the large image in a dialog that closes
 * when tapped, and both store that dialog in alertDialog.
 */
package com.selmevia.appbuilder.w163.activity;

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
import android.view.View;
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

public class W163WeiBoXiangXiActivity extends Activity{
	private AlertDialog alertDialog;
	private TextView textViewzhuanfaContent;
	private ImageView zhuanfatupian;
	private SharedPreferences prefs = null;
	private String OAuth_token = null;
	private String id = null; 
	private String content = null;
	private String dateStr = null;
	private String img = null;
	private String bigImg = null;
	/**
	 * One loader is shared by every loadImage call in this activity.
	 */
	private AsyncImageLoader loader = new AsyncImageLoader();
	
	private String zname = null;
	private String zcontent = null;
	private String zimg = null;
	private String zbigimg = null;
	private TextView contenttv = null;
	private TextView datestrtv = null;
	private ImageView imageView = null;
	private Button zhuanfaButton = null;
	private Button pinglunButton = null;
	private ImageView returnbu = null;
	private LinearLayout rl_top = null;
	private LinearLayout zhuanfalayout = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weiboxiangxineirong);
		id = this.getIntent().getStringExtra("id");
		this.content = this.getIntent().getStringExtra("content");
		Log.v("测试4", "content-->" + content);
		this.dateStr = this.getIntent().getStringExtra("datestr");
		this.img = this.getIntent().getStringExtra("img");
		this.bigImg = this.getIntent().getStringExtra("bigimg");
		
		textViewzhuanfaContent = (TextView) findViewById(R.id.textViewzhuanfaContent);
		zhuanfatupian = (ImageView) findViewById(R.id.zhuanfatupian);
		
		
		this.zcontent= this.getIntent().getStringExtra("zcontent");
		this.zname = this.getIntent().getStringExtra("zname");
		this.zimg = this.getIntent().getStringExtra("zimg");
		this.zbigimg = this.getIntent().getStringExtra("zbigimg");
		
		// A missing date is taken to mean that no post data came with the Intent.
		if (dateStr==null)
		{
			// 没有微博数据时，在父容器中重新加载列表页面
			LinearLayout layout = (LinearLayout) ((ActivityGroup) this.getParent())
            .getWindow().findViewById(R.id.body);
			layout.removeAllViews();
			Intent intent = new Intent(this,W163ListViewActivity.class);
             intent.putExtra("which", 1)
             .putExtra("toLog", true);

				// The list is started in the group's local activity manager under the id
				// "Module1", and its decor view fills the body.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				layout.addView(((ActivityGroup) this.getParent()).getLocalActivityManager()
						.startActivity("Module1", intent).getDecorView(),
			 new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		}
		else
		{
			pinglunButton = (Button) this.findViewById(R.id.pinglunbuttonaa);
			zhuanfaButton = (Button) this.findViewById(R.id.zhuanfabuttonaa);
			contenttv = (TextView) findViewById(R.id.textViewContent);
			datestrtv = (TextView) findViewById(R.id.dateStr);
			imageView = (ImageView) findViewById(R.id.tupian);
			// Reads the token saved under "oauth_token", falling back to an empty string.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			OAuth_token = prefs.getString("oauth_token", "");
			
			rl_top = (LinearLayout) this.findViewById(R.id.rl_top);
			returnbu = (ImageView) this.findViewById(R.id.xiangxifanhuiImg);
			CommonUtils.ChangeClick(rl_top, returnbu);
			returnbu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			// Content must not be null here, because strcolor splits it; Html.fromHtml then
			// renders the font tags that strcolor adds.
			contenttv.setText(Html.fromHtml(strcolor(this.content)));
			datestrtv.setText("  " + dateStr);
			
			// The image view is shown only when an "img" extra exists, and tapping it opens the
			// large image.
			if (this.img != null) {
				imageView.setVisibility(View.VISIBLE);
				this.loadImage(this.img, imageView);
				imageView.setOnClickListener(new MyOnClick(0));
			}
			zhuanfalayout = (LinearLayout) findViewById(R.id.linearLayout44);
			if (this.zcontent!=null) 
			{
				zhuanfalayout.setVisibility(View.VISIBLE);
				StringBuffer sb = new StringBuffer();
				// The forwarded text is prefixed with a grey "@name : " before it goes through
				// HTML parsing together with zcontent.
				sb.append("<font color=\"#404040\">").append("@").append(this.zname).append("</font> : ");
				textViewzhuanfaContent.setText(Html.fromHtml(sb.toString() + this.zcontent));
				if (this.zimg != null) {
					zhuanfatupian.setVisibility(View.VISIBLE);
					this.loadImage(this.zimg, zhuanfatupian);
					zhuanfatupian.setOnClickListener(new MyOnClick2(0));
				}
			}
			zhuanfaButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent  = new Intent(W163WeiBoXiangXiActivity.this,M01_WeiboSendActivity.class);
					intent.putExtra("info", "");
					Log.v("测试", "网易转发 ID--》" + id);
					intent.putExtra("which", Constants.W163)
					.putExtra("id", id)
					.putExtra("type","zhuanfa");
					startActivity(intent);
					
				}
			});
			
			pinglunButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent  = new Intent(W163WeiBoXiangXiActivity.this,W163WeiBoPinglunList.class);
					// The comment list reads the id from this Intent; the other post fields are
					// sent along with it.
					intent.putExtra("which", 2)
					.putExtra("toLog", true)
					.putExtra("id", id);
					intent.putExtra("content", content)
					.putExtra("datestr", dateStr)
					.putExtra("img", img)
					.putExtra("bigImg", bigImg)
					
					.putExtra("zcontent", zcontent)
					.putExtra("zname", zname)
					.putExtra("zimg", zimg)
					.putExtra("zbigImg", zbigimg);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Same as MyOnClick, except that it shows zbigimg; the constructor argument is ignored.
	 */
	class MyOnClick2 implements android.view.View.OnClickListener {

		
		public MyOnClick2(int i) {
			
		}

		@Override
		public void onClick(View v) {
			View view = W163WeiBoXiangXiActivity.this.getLayoutInflater().inflate(R.layout.image, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.imageView1asdasdbbbbbb);
			loadImage(zbigimg, imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// alertDialog always points at the most recently created dialog, since both
					// listeners overwrite it.
					alertDialog.dismiss();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(W163WeiBoXiangXiActivity.this);
			alertDialog = builder.setView(view).create();
			alertDialog.show();
		}

	}

	class MyOnClick implements android.view.View.OnClickListener {

		
		public MyOnClick(int i) {
			
		}

		@Override
		public void onClick(View v) {
			View view = W163WeiBoXiangXiActivity.this.getLayoutInflater().inflate(R.layout.image, null);
			ImageView imageView = (ImageView)view.findViewById(R.id.imageView1asdasdbbbbbb);
			loadImage(bigImg, imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			AlertDialog.Builder builder = new AlertDialog.Builder(W163WeiBoXiangXiActivity.this);
			alertDialog = builder.setView(view).create();
			alertDialog.show();
		}

	}
	private void loadImage(String url, ImageView imageView) {
		
		CallbackImpl callBackImp = new CallbackImpl(imageView);
		// A non-null return value is shown at once; otherwise the image depends on callBackImp,
		// which was given the same view.
		Drawable drawable = loader.loadDrawable(url, callBackImp);

		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
	
		
	}
	// 将 @用户名: 部分用颜色标出
	private String strcolor(String str){
		// Every piece except the last is followed by an opening grey font tag and "@", so "hi
		// @bob: yo" becomes "hi <font color=\"#404040\">@bob: yo".
		String spl[] = str.split("@");
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < spl.length; i ++)
		{
			sb.append(spl[i]).append((i<spl.length-1)?"<font color=\"#404040\">@":"");
		}
		String s = sb.toString();
		
		StringBuffer sb2 = new StringBuffer();
		// 只有紧跟 @用户名 的冒号结束颜色标记，链接、时间等其余冒号原样保留
		spl = s.split(":", -1);
		for(int i = 0; i < spl.length; i ++)
		{
			// With limit -1 the trailing empty pieces survive, so a final colon is kept. A piece
			// ending in "@name" closes the tag with "</font> : ", which turns the example into "hi
			// <font color=\"#404040\">@bob</font> :  yo". A piece such as "http" does not match,
			// so its colon stays as it is; (?s) lets the match cross line breaks.
			sb2.append(spl[i]).append((i < spl.length - 1) ? (spl[i].matches("(?s).*@[^\\s@]*") ? "</font> : " : ":") : "");
		}
		return sb2.toString();
	}
	
	
}
