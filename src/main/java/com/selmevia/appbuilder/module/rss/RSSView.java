/*
 * A ListView that downloads an RSS feed on a worker thread and shows it twenty entries at a time.
 * items holds parsed entries not yet shown, and tempItems holds the shown ones and backs the
 * adapter. The footer button moves the next batch across. refresh() starts RefreshThread, which
 * parses the feed, posts the refill of both lists to handlerRefresh and then sends message 0.
 * Tapping a row opens M04_RssshowActivity with that entry's fields.
 */
package com.selmevia.appbuilder.module.rss;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevia.appbuilder.ET06513150EW935.M04_RssshowActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class RSSView extends ListView implements AdapterView.OnItemClickListener {

	private ArrayList<RSSItem> items = new ArrayList<RSSItem>();
	/**
	 * Shown entries in feed order; adapter and click positions index this list.
	 */
	private ArrayList<RSSItem> tempItems = new ArrayList<RSSItem>();
	private LayoutInflater inflater;
	private Button addButton;
	private LinearLayout llo;
	private LinearLayout lloprogressbar;
	private RssAdapter adapter = new RssAdapter();
	private RSSFeed rssFeed = null;
	private OnRSSDataLoadListener onRSSDataLoadListener = null;
	private String RSSUrl = null;
	private String name = "";
	/**
	 * Keeps fenye from adding the footer twice.
	 */
	private boolean hasFoot = false;

	/**
	 * Created on the constructing thread. RefreshThread posts the refill of the lists and then 0
	 * here, so the lists change and the adapter and listener are notified on that thread.
	 */
	private Handler handlerRefresh = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				adapter.notifyDataSetChanged();
				if (onRSSDataLoadListener != null) {
					onRSSDataLoadListener.finish(RSSView.this);
				}
			}
		}
	};

	public void setName(String name) {
		this.name = name;
	}

	public RSSView(Context context) {
		super(context);
		init(context);
	}

	public RSSView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RSSView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.setOnItemClickListener(this);
		// The footer is added before setAdapter, since on older platform versions ListView accepts
		// footer views only before an adapter is set.
		fenye(context);
		this.setAdapter(adapter);
	}

	private void fenye(Context context) {
		inflater = LayoutInflater.from(context);
		View footView = inflater.inflate(R.layout.m_droprefreshlistview_foot, null);
		llo = (LinearLayout) footView.findViewById(R.id.myLinearLayoutBPLLO);
		addButton = (Button) footView.findViewById(R.id.myButtonBPLLO);
		lloprogressbar = (LinearLayout) footView.findViewById(R.id.myLinearLayoutProgerss);
		if (!hasFoot) {
			addFooterView(llo);
			addButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onlastFootRefresh();
				}
			});
			this.invalidate();
			hasFoot = true;
		}

	}

	private void onlastFootRefresh() {
		// Moves entries from the front of items, which keeps feed order. Example: a 65-entry feed
		// shows 20 after refresh. Clicks then show 40, 60 and finally 65, when the last 5 are
		// copied over and the footer hides.
		if (items.size() > 20) {
			for (int i = 0; i < 20; i++) {
				tempItems.add(items.get(0));
				items.remove(0);
			}
		} else {
			tempItems.addAll(items);
			llo.setVisibility(View.GONE);
		}
		Log.v("测试1", "items.size--->" + items.size());
		Log.v("测试1", "tempItems.size--->" + tempItems.size());
		adapter.notifyDataSetChanged();
	}

	public void setRSSUrl(String url) {
		RSSUrl = url;
	}

	public void refresh() {
		new RefreshThread().start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getContext(), M04_RssshowActivity.class);
		intent.putExtra("title", tempItems.get(position).getTitle());
		intent.putExtra("description", tempItems.get(position).getDescription());
		intent.putExtra("link", tempItems.get(position).getLink());
		intent.putExtra("category", tempItems.get(position).getCategory());
		intent.putExtra("pubDate", tempItems.get(position).getPubDate());
		intent.putExtra("author", tempItems.get(position).getAuthor());
		intent.putExtra("name", name);
		getContext().startActivity(intent);
	}

	/**
	 * Null before the first refresh finishes and after a failed download or parse.
	 */
	public RSSFeed getRSSFeed() {
		return rssFeed;
	}

	private class RefreshThread extends Thread {

		@Override
		public void run() {
			// RSS接口
			rssFeed = getFeed(RSSUrl);
			// Back on the UI thread, items is refilled from the fresh download and the shown
			// list starts over.
			handlerRefresh.post(new Runnable() {
				public void run() {
					items.clear();
					tempItems.clear();
					if (rssFeed != null) {

						items.addAll(rssFeed.getAllItems());

					}
					Log.v("测试1", "items.size-->" + items.size());
					if (items.size() > 20) {
						for (int i = 0; i < 20; i++) {
							tempItems.add(items.get(0));
							items.remove(0);
						}
						llo.setVisibility(View.VISIBLE);
					} else {
						for (int i = 0; i < items.size(); i++) {
							tempItems.add(items.get(i));
						}
						llo.setVisibility(View.GONE);
					}
				}
			});
			// Sent after the post on the same handler, so the lists are refilled before
			// notifyDataSetChanged runs.
			handlerRefresh.sendEmptyMessage(0);
		}

		private RSSFeed getFeed(String urlString) {
			try {

				SAXParserFactory factory = SAXParserFactory.newInstance();
				// RSSHandler 按 localName 匹配元素
				factory.setNamespaceAware(true);
				SAXParser parser = factory.newSAXParser();
				// 禁止解析外部实体，解析器不支持时忽略
				try {
					parser.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
					parser.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
				}
				RSSHandler handler = new RSSHandler();
				// 判断编码类型
				URL url = new URL(urlString);

				BytesEncodingDetect detector = new BytesEncodingDetect();
				int code = detector.detectEncoding(url);

				// The index from detectEncoding picks a charset name in nicename, and the stream
				// opened below is decoded with it rather than left to the parser.
				String javaCode = BytesEncodingDetect.nicename[code];
				System.out.println(javaCode);

				// 按检测到的编码读取
				Charset charset = Charset.forName(javaCode);
				InputStream inputstream = url.openStream();
				InputStreamReader inputstreamreader = new InputStreamReader(inputstream, charset);
				InputSource inputsource = new InputSource(inputstreamreader);

				parser.parse(inputsource, handler);
				inputstream.close();
				return handler.getFeed();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class RssAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tempItems.size();
		}

		@Override
		public Object getItem(int position) {
			return tempItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each text field is set on every call to replace the previous
			// entry's values.
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.rss_item, null);
			}
			((TextView) view.findViewById(R.id.title)).setText(tempItems.get(position).getTitle());
			((TextView) view.findViewById(R.id.content)).setText(tempItems.get(position).getDescription());
			((TextView) view.findViewById(R.id.src)).setText(tempItems.get(position).getAuthor());
			String pubDate = tempItems.get(position).getPubDate();
			try {
				new Date(pubDate);
			} catch (Exception e) {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					fmt.parse(pubDate);
				} catch (Exception e2) {
					((TextView) view.findViewById(R.id.time)).setText(pubDate);
				}
			}

			((TextView) view.findViewById(R.id.time)).setText(pubDate);

			return view;
		}

	}

	/**
	 * Called on handlerRefresh's thread after each refresh, whether or not the feed loaded.
	 */
	public interface OnRSSDataLoadListener {
		public void finish(RSSView rssView);
	}

	public void setOnRSSDataLoadListener(OnRSSDataLoadListener onRSSDataLoadListener) {
		this.onRSSDataLoadListener = onRSSDataLoadListener;
	}

}
