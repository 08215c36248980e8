/*
 * Displays one post passed entirely through intent extras: its text with @names coloured, its
 * date, an optional picture, and an optional quoted post with its own picture. Pictures load
 * through one loader, and tapping a picture opens its larger version in a dialog. The repost
 * button opens the send screen with type "zhuanfa", and the comment button opens pinglunList with
 * the post id and extras. which and pinglunList are protected so a subclass can point both buttons
 * at another platform.
 */
package com.selmevia.weibo.sina;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.nuc.image.AsyncImageLoader;
import cn.edu.nuc.image.CallbackImpl;

import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSendActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.common.utils.CommonUtils;

/**
 * 新浪微博详细页面：正文、图片、被转发的微博，转发和评论按钮
 */
public class WeiBoXiangXiActivity extends Activity {
	/** 微博平台（1 新浪）及其评论列表，腾讯的详细页面继承本类换成自己的 */
	protected int which = 1;
	protected Class<?> pinglunList = WeiBoPinglunList.class;
	/**
	 * Holds the most recently shown dialog. The image click listener dismisses whatever this field
	 * refers to at click time.
	 */
	private AlertDialog alertDialog;
	private TextView textViewzhuanfaContent;
	private ImageView zhuanfatupian;
	private String id = null;
	private String content = null;
	private String dateStr = null;
	private String img = null;
	private String bigImg = null;
	/**
	 * One loader per activity, used both for the inline pictures and for the dialog's large image.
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
		// Any extra may be absent. img, zcontent and zimg are checked for null below, while
		// content goes straight into strcolor.
		id = this.getIntent().getStringExtra("id");
		this.content = this.getIntent().getStringExtra("content");
		this.dateStr = this.getIntent().getStringExtra("datestr");
		this.img = this.getIntent().getStringExtra("img");
		this.bigImg = this.getIntent().getStringExtra("bigimg");

		this.zcontent = this.getIntent().getStringExtra("zcontent");
		this.zname = this.getIntent().getStringExtra("zname");
		this.zimg = this.getIntent().getStringExtra("zimg");
		this.zbigimg = this.getIntent().getStringExtra("zbigimg");

		textViewzhuanfaContent = (TextView) findViewById(R.id.textViewzhuanfaContent);
		zhuanfatupian = (ImageView) findViewById(R.id.zhuanfatupian);
		pinglunButton = (Button) this.findViewById(R.id.pinglunbuttonaa);
		zhuanfaButton = (Button) this.findViewById(R.id.zhuanfabuttonaa);
		contenttv = (TextView) findViewById(R.id.textViewContent);
		datestrtv = (TextView) findViewById(R.id.dateStr);
		imageView = (ImageView) findViewById(R.id.tupian);

		rl_top = (LinearLayout) this.findViewById(R.id.rl_top);
		returnbu = (ImageView) this.findViewById(R.id.xiangxifanhuiImg);
		CommonUtils.ChangeClick(rl_top, returnbu);
		returnbu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// strcolor wraps each @name that precedes a colon in a coloured font tag. Html.fromHtml
		// then renders those tags together with any markup already in the text.
		contenttv.setText(Html.fromHtml(strcolor(this.content)));
		datestrtv.setText("  " + dateStr);

		// Without a small-picture URL, the image view keeps its layout visibility and gets no
		// click listener. The large picture is reachable only by tapping the small one.
		if (this.img != null) {
			imageView.setVisibility(View.VISIBLE);
			this.loadImage(this.img, imageView);
			imageView.setOnClickListener(new MyOnClick());
		}
		// 被转发的微博
		zhuanfalayout = (LinearLayout) findViewById(R.id.linearLayout44);
		if (this.zcontent != null) {
			zhuanfalayout.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			// The quoted post is prefixed with @zname in the same colour strcolor uses, then
			// rendered as HTML together with zcontent.
			sb.append("<font color=\"#404040\">").append("@").append(this.zname).append("</font> : ");
			textViewzhuanfaContent.setText(Html.fromHtml(sb.toString() + this.zcontent));
			if (this.zimg != null) {
				zhuanfatupian.setVisibility(View.VISIBLE);
				this.loadImage(this.zimg, zhuanfatupian);
				zhuanfatupian.setOnClickListener(new MyOnClick2());
			}
		}
		zhuanfaButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(WeiBoXiangXiActivity.this, M01_WeiboSendActivity.class);
				intent.putExtra("info", "");
				// which and id identify the platform and the post being reposted.
				intent.putExtra("which", which)
				.putExtra("id", id)
				.putExtra("type", "zhuanfa");
				startActivity(intent);
			}
		});

		pinglunButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// pinglunList is read at click time, so a subclass that assigns the field in its
				// own initializer gets its own comment list.
				Intent intent = new Intent(WeiBoXiangXiActivity.this, pinglunList);
				intent.putExtra("which", which)
				.putExtra("toLog", true)
				.putExtra("id", id);
				// The display extras are forwarded alongside id, though the comment list shown
				// here reads only id.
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

	// 被转发微博的大图
	class MyOnClick2 implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showBigImage(zbigimg);
		}

	}

	// 微博的大图
	class MyOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showBigImage(bigImg);
		}

	}

	// 在对话框中显示大图，点击图片关闭
	private void showBigImage(String url) {
		// A new view and dialog are built on every tap. loadImage fills the view now if the image
		// is cached, and otherwise through CallbackImpl later.
		View view = getLayoutInflater().inflate(R.layout.image, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1asdasdbbbbbb);
		loadImage(url, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(WeiBoXiangXiActivity.this);
		alertDialog = builder.setView(view).create();
		alertDialog.show();
	}

	/**
	 * The loader returns either a Drawable right away or null. Only the immediate case is handled
	 * here; the deferred case is left to the CallbackImpl bound to the same view.
	 */
	private void loadImage(String url, ImageView imageView) {
		CallbackImpl callBackImp = new CallbackImpl(imageView);
		Drawable drawable = loader.loadDrawable(url, callBackImp);
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
	}

	// 将 @用户名: 部分用颜色标出（其余冒号原样保留）
	private String strcolor(String str) {
		// The first pass opens a font tag before every @, and the second pass closes it at a colon
		// whose preceding piece ends in @ followed by non-space characters. For example, "hi @bob:
		// yo" splits at ":" into "hi <font color="#404040">@bob" and " yo". The first piece ends
		// with "@bob", so the result is "hi <font color="#404040">@bob</font> :  yo". The colon in
		// "at 10:30" stays plain.
		String spl[] = str.split("@");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < spl.length; i++) {
			sb.append(spl[i]).append((i < spl.length - 1) ? "<font color=\"#404040\">@" : "");
		}
		String s = sb.toString();

		StringBuffer sb2 = new StringBuffer();
		// split("@") above drops trailing empty strings, so a trailing @ disappears. This split
		// passes -1 so that trailing colons survive.
		spl = s.split(":", -1);
		for (int i = 0; i < spl.length; i++) {
			sb2.append(spl[i]).append((i < spl.length - 1) ? (spl[i].matches("(?s).*@[^\\s@]*") ? "</font> : " : ":") : "");
		}
		return sb2.toString();
	}

}
