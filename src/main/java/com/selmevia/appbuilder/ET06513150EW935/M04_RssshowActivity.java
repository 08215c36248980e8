/*
 * Shows a single RSS item whose fields arrive as intent extras. onCreate copies the extras into an
 * RSSItem, then init fills the views: the title, a formatted date, the description rendered as
 * HTML with its images fetched from their URLs, and a button that opens the item's link in
 * M05_wapActivity.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevia.appbuilder.module.rss.RSSItem;

import java.net.URL;
import java.util.Date;

public class M04_RssshowActivity extends A00_MyExitActivity {
	private RSSItem itemData = null;
	private TextView title=null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.m04_rssshow);
		title=(TextView) findViewById(R.id.rss_top_textview);
		
		String name = getIntent().getStringExtra("name");
		if (name!=null) {
			title.setText(name);
		}
		
		itemData = new RSSItem();
		// getExtras() must not be null here, or this line throws before init runs.
		itemData.setTitle(getIntent().getExtras().getString("title"));
		itemData.setDescription(getIntent().getExtras()
				.getString("description"));
		itemData.setLink(getIntent().getExtras().getString("link"));
		itemData.setCategory(getIntent().getExtras().getString("category"));
		itemData.setPubDate(getIntent().getExtras().getString("pubDate"));
		itemData.setAuthor(getIntent().getExtras().getString("author"));

		init();

		
	}
	
	private void init() {
		try {
			System.out.println("findViewById(R.id.rssshow_text_title) : "+findViewById(R.id.rssshow_text_title));
			((TextView) findViewById(R.id.rssshow_text_title)).setText(Html
					.fromHtml(itemData.getTitle()));
			try {
				// new Date(String) parses the pubDate text. If parsing fails, the raw text is
				// shown instead. getYear counts from 1900 and getMonth from 0, with no zero
				// padding. For example, 5 March 2021 14:07:09 prints as "2021/3/5/14:7:9".
				Date pubDate = new Date(itemData.getPubDate());
				String date = (pubDate.getYear()+1900)
						+ "/" + (pubDate.getMonth() + 1) + "/"
						+ pubDate.getDate() + "/" + pubDate.getHours() + ":"
						+ pubDate.getMinutes() + ":" + pubDate.getSeconds();
				((TextView) findViewById(R.id.rssshow_text_date)).setText(Html
						.fromHtml(date));
			} catch (Exception e) {
				((TextView) findViewById(R.id.rssshow_text_date)).setText(Html
						.fromHtml(itemData.getPubDate()));
			}
			((TextView) findViewById(R.id.rssshow_text_other)).setText(Html.fromHtml(itemData.getDescription(), new Html.ImageGetter(){

				//加载网络图片

				@Override
				public Drawable getDrawable(String source) {
				// Html.fromHtml calls this for each image source in the description, and the
				// returned bounds set the size the image takes in the text.
				Drawable drawable = null;

				if (source != null) {
				System.out.println("source : "+source);

				try {

				BitmapDrawable bd = (BitmapDrawable) Drawable
				.createFromStream(new URL(source).openConnection()

				.getInputStream(), "");


				// An image wider than the screen is scaled to 85% of the screen width, keeping its
				// aspect ratio. For example, on a 480-wide screen an 800x600 image becomes
				// 408x306. Smaller images keep their own size.
				if (getWindowManager().getDefaultDisplay().getWidth() < bd.getIntrinsicWidth()) {
					bd.setBounds(0, 0,(int) (getWindowManager().getDefaultDisplay().getWidth()*0.85),(int) ((float) (getWindowManager().getDefaultDisplay().getWidth()*0.85)/bd.getIntrinsicWidth()*bd.getIntrinsicHeight()));
					
				}else {
					bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd

							.getIntrinsicHeight());
				}

				drawable = bd;

				} catch (Exception e) {
				e.printStackTrace();

				Toast.makeText(M04_RssshowActivity.this, "暂无图片", Toast.LENGTH_SHORT).show();
				
				// If the image fails to load, the app icon is shown at 100x100 in its place.
				BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.icon);
				
				bd.setBounds(0, 0, 100, 100);
				
				drawable = bd;
				}
				}

				return drawable;

				}
				}, null));
			((TextView) findViewById(R.id.rssshow_text_other))
			.setMovementMethod(LinkMovementMethod.getInstance());
			// An empty link hides the button. Otherwise the link opens in M05_wapActivity with
			// isMore 2, so that screen's back button can finish it.
			if (itemData.getLink().length() > 0) {
				((Button) findViewById(R.id.rssshow_button_info))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
									
								Intent intent = new Intent();
								intent.setClass(M04_RssshowActivity.this,M05_wapActivity.class)
								.putExtra("url", itemData.getLink());
								intent.putExtra("isMore", 2);
								startActivity(intent);
							}

						});
			} else {
				((Button) findViewById(R.id.rssshow_button_info))
						.setVisibility(Button.GONE);
			}
		} catch (Exception e) {
			// Any exception in init ends the activity with a toast. This includes a null title,
			// description or link.
			e.printStackTrace();
			Toast.makeText(M04_RssshowActivity.this, "暂无信息", 3).show();
			finish();
		}
	}

	public void readData() {
	}

	

}
