/*
 * Shows one user's timeline of posts from the Weibo statuses API in a custom list with
 * pull-to-refresh and a tap-to-load-more footer. onCreate sends a visit-log request, sets the
 * title, then runs the shared runnable on a worker thread. That runnable fetches page 1, parses it
 * with Gson and posts message 1 to the main-thread handler, which replaces the shared list and
 * restarts paging. Loading more runs fenye on a worker thread; it posts message 2 for a full page
 * or 3 for a short, final page. The shuaxin flag is set before a refresh or page load starts and
 * cleared by the handler, and the adapter and click listeners all read the same list field.
 */
package com.selmevia.weibo.sina;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.view.MyListView;
import com.selmevia.common.view.RotateView;
import com.selmevia.weibo.common.WeiboJsonUtil;
import com.selmevia.weibo.sina.pojo.UserTimeLine;
import com.selmevia.weibo.sina.pojo.WeiBoGet;
import cn.edu.nuc.image.AsyncImageLoader;
import cn.edu.nuc.image.CallbackImpl;
import com.selmevia.weibo.sina.util.Constants;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ListViewActivity extends Activity {

	private MyListView listView = null;// // 显示数据的空间
	/**
	 * Holds the Gson result of the bracket-wrapped response; only element 0 is ever read.
	 */
	private LinkedList<UserTimeLine> alllist = null;// // 服务器返回数据集合

	/**
	 * One loader serves every row; loadImage sets a drawable at once only when loadDrawable
	 * returns one, otherwise it leaves the image to the callback.
	 */
	private AsyncImageLoader loader = new AsyncImageLoader();// // 加载图标

	// ----------图片大图
	private AlertDialog imageDialog;

	// ----------下拉刷新
	private RotateView shuaxinimage;

	/**
	 * Points at the latest worker started with runnable; each refresh assigns a new thread.
	 */
	Thread thread;
	Runnable runnable;
	WeiboAdapter adapter;
	private RelativeLayout rl_top = null;
	/**
	 * Assigned in onCreate before the first thread starts, because runnable and fenye both post to
	 * it.
	 */
	private Handler handler = null;
	private LinearLayout layout1 = null;
	private RelativeLayout llloading = null;
	/**
	 * Raw body of the most recent fetch, written by both runnable and fenye.
	 */
	private String str;

	/**
	 * Comes from the "nick" extra and serves as both the title fallback and the screen_name in
	 * every timeline URL.
	 */
	String nick = "";
	boolean shuaxin = false;// //下拉刷新标识true为正在刷新false为空闲
	/**
	 * Next page for fenye to request: page 1 comes from runnable, so message 1 resets this to 2,
	 * and each fenye call requests it and then increments it.
	 */
	private int weiboPage = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_timeline);
		
		//访问量统计
		new Thread(new Runnable() {
			@Override
			public void run() {
				String uuid = getIntent().getStringExtra("id");
				Map<String, String> m=new HashMap<String, String>();
				m.put("type", "m_weibo");
				m.put("id", uuid);
				JsonUtil util=new JsonUtil();
				String result=util.checkNetAndgetHttpJsonAndSaveSD(ListViewActivity.this, CommonUtils.getServerPath(ListViewActivity.this)+"ComponentLog.aspx", m, false);
				System.out.println("fangwenyixia1 fanhui--->"+result);
			}
		}).start();
		
		

		nick = getIntent().getStringExtra("nick");
		llloading = (RelativeLayout) findViewById(R.id.llloading);
		layout1 = (LinearLayout) findViewById(R.id.ll_display);
		layout1.setVisibility(android.view.View.GONE);

		listView = (MyListView) findViewById(R.id.listviewnidongde);
		TextView titleTv = (TextView) findViewById(R.id.listTitleTv);

		// Title precedence is the non-empty "Title" extra, then nick if non-empty, then the fixed
		// text.
		String title = getIntent().getStringExtra("Title");
		if (title != null && !title.equals("")) {
			titleTv.setText(title);
		} else {
			if (!nick.equals("")) {
				titleTv.setText(nick);
			} else {
				titleTv.setText("微博");
			}
		}

		// Fetches the first 20 posts. It is shared by the initial load, the refresh-image tap and
		// pull-to-refresh.
		runnable = new Runnable() {

			@Override
			public void run() {

				WeiboJsonUtil util = new WeiboJsonUtil();

				Map<String, String> m = new HashMap<String, String>();
				m.put("source", Constants.CONSUMER_KEY[Constants.SINA]);
				m.put("screen_name", nick);
				List<WeiBoGet> statuses = null;
				try {

					str = util.checkNetAndgetHttpJsonAndSaveSD(ListViewActivity.this, "http://api.weibo.com/2/statuses/user_timeline.json?source="+ Constants.CONSUMER_KEY[Constants.SINA]+ "&screen_name=" + nick + "&count=20&page=1",
							null, false);
					Type type = new TypeToken<LinkedList<UserTimeLine>>() {
					}.getType();
					Gson gson = new Gson();

					// The response is a single JSON object, so wrapping it in brackets lets Gson
					// read it as a one-element LinkedList<UserTimeLine>.
					alllist = gson.fromJson("[" + str + "]", type);

					if (alllist == null) {
						handler.sendEmptyMessage(0);
					}
					// If the fetch or parse throws, statuses stays null and message 1 keeps the
					// current list because of the null check in the handler.
					statuses = alllist.get(0).getStatuses();

					// ----------------------------返回数据集合
				} catch (Exception e) {
					e.printStackTrace();
				}

				adapter = new WeiboAdapter();// // 加着数据单元到显示
				// Hands the new page to the main thread, where the handler attaches the freshly
				// built adapter.
				handler.obtainMessage(1, statuses).sendToTarget();
			}
		};

		shuaxinimage = (RotateView) findViewById(R.id.shuaxinImg);
		shuaxinimage.setRotateSpeed(500);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);

		CommonUtils.ChangeClick(rl_top, shuaxinimage);

		// ----------Handler
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 1) {
					if (msg.obj != null) {
						// Replacing the reference is enough, because the adapter reads the list
						// field on every call.
						list = (List<WeiBoGet>) msg.obj;
					}
					// Resetting the footer and the page counter together restarts paging after a
					// fresh first page.
					listView.fenYeReset();
					weiboPage = 2;
					shuaxinimage.stopRotate();
					listView.setAdapter(adapter);
					// The divider is the weibo_line image tiled across 480 pixels by
					// createRepeater.
					Bitmap b1 = BitmapFactory.decodeResource(getResources(),
							R.drawable.weibo_line);
					BitmapDrawable bd1 = new BitmapDrawable(
							createRepeater(480, b1));
					listView.setDivider(bd1);
					layout1.setVisibility(android.view.View.VISIBLE);
					llloading.setVisibility(android.view.View.GONE);
					// Ends both the pull-refresh and the footer-loading states, since either may
					// have started this reload.
					listView.onRefreshComplete();
					listView.onFenyeComplete();
					listView.invalidate();
					adapter.notifyDataSetChanged();
					 shuaxin=false;
				}
				
				if(msg.what==2){
					if (msg.obj != null) {
						list.addAll((List<WeiBoGet>) msg.obj);
					}
					adapter.notifyDataSetChanged();
					listView.onFenyeComplete();
					// fenye has already incremented the counter, so the footer hides after page 5
					// is appended (counter 6); at most 100 posts load this way.
					if(weiboPage>5){
						listView.fenYeGone();
					}
					listView.invalidate();
					 shuaxin=false;
				}
				if(msg.what==3){
					// A short page means no further pages, so the footer is hidden for good until
					// the next full refresh.
					list.addAll((List<WeiBoGet>) msg.obj);
					adapter.notifyDataSetChanged();
					listView.fenYeGone();
					listView.invalidate();
					 shuaxin=false;
				}
			}

		};

		// Initial load; it does not set shuaxin, so a tap during it can start a second fetch.
		thread = new Thread(runnable);
		thread.start();

		shuaxinimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While a load is running the tap does nothing, which keeps the spinner and the
				// thread count at one.
				if (!shuaxin) {
					shuaxin = true;
					shuaxinimage.startRotate();
					thread = new Thread(runnable);
					thread.start();
				}

			}
		});

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull during an active load just closes the pull header again without fetching.
				if (shuaxin) {
					listView.onRefreshComplete();
				} else {
					shuaxin = true;

					if (list.size() > 20) {
						System.out.println("执行了？");
						for (int i = list.size() - 20; i > 19; i--) {
							list.remove(i);
						}
						adapter.notifyDataSetChanged();
					}
					shuaxinimage.startRotate();
					thread = new Thread(runnable);
					thread.start();
				}

			}

		});

		// The footer tap fetches on a new thread because fenye does network I/O and must stay off
		// the main thread.
		listView.setLastItemOnclickLinsner(new MyListView.RefreshListViewLastItemOnclickLinsner() {

			@Override
			public void onRefresh() {
				if (shuaxin == false) {
					shuaxin = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							fenye();
						}
					}).start();
				}
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List indices are the click position minus one. With 20 posts, a click at
				// position 21 maps to index 20, fails the size check below and opens nothing.
				position = position - 1;

				if (position < list.size()) {// 剔除下方点击分页时返回的一个空值的view
					SimpleDateFormat format = new SimpleDateFormat(
							"MM月dd日HH:mm");
					// created_at is the raw API string parsed by Date's string constructor, then
					// shown as month, day and time.
					Date d = new Date(list.get(position).getCreated_at());
					Intent intent = new Intent(ListViewActivity.this,
							WeiBoXiangXiActivity.class);
					// which is always 1 here; the four retweet extras are null when the post has
					// no retweeted status.
					intent.putExtra("which", 1)
							.putExtra("id", list.get(position).getMid())
							.putExtra("content", list.get(position).getText())
							.putExtra("img",
									list.get(position).getThumbnail_pic())
							.putExtra("bigimg",
									list.get(position).getOriginal_pic())
							.putExtra("datestr", format.format(d))
							.putExtra(
									"zname",
									list.get(position).getRetweeted_status() == null ? null
											: list.get(position)
													.getRetweeted_status()
													.getUser().getName())
							.putExtra(
									"zcontent",
									list.get(position).getRetweeted_status() == null ? null
											: list.get(position)
													.getRetweeted_status()
													.getText())
							.putExtra(
									"zimg",
									list.get(position).getRetweeted_status() == null ? null
											: list.get(position)
													.getRetweeted_status()
													.getThumbnail_pic())
							.putExtra(
									"zbigimg",
									list.get(position).getRetweeted_status() == null ? null
											: list.get(position)
													.getRetweeted_status()
													.getOriginal_pic());
					
					startActivity(intent);
				}

			}
		});

		// A failed network check only shows a toast; the worker threads have already been started.
		if (!CommonUtils.checkNet(this)) {
			Toast.makeText(ListViewActivity.this, "网络连接失败", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * 重复迭代图片
	 */
	public Bitmap createRepeater(int iWidth, Bitmap bitmap) {
		int iCount;
		Bitmap bitmapRet;

		// Ceiling division gives the tile count: width 480 with a 100-pixel tile gives
		// (480+99)/100 = 5 tiles at x 0…400, and the last one is clipped to the 480-wide result.
		// The source bitmap must have a non-zero width.
		iCount = (iWidth + bitmap.getWidth() - 1) / bitmap.getWidth();// 计算需要的拼图个数
		bitmapRet = Bitmap.createBitmap(iWidth, bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);// 创建最终返回的图片对象
		Canvas canvas = new Canvas(bitmapRet);

		for (int i = 0; i < iCount; i++) {
			canvas.drawBitmap(bitmap, i * bitmap.getWidth(), 0, null);// 循环将画布贴图
		}

		return bitmapRet;

	}

	/**
	 * The posts behind the adapter and both image listeners; message 1 replaces it and messages 2
	 * and 3 append to it.
	 */
	List<WeiBoGet> list = new LinkedList<WeiBoGet>();

	/**
	 * Fetches page weiboPage. It posts 3 with a page of fewer than 20 posts, otherwise 2; on an
	 * exception the payload is null and message 2 only redraws.
	 */
	private void fenye() {
		WeiboJsonUtil util = new WeiboJsonUtil();

		Map<String, String> m = new HashMap<String, String>();
		m.put("source", Constants.CONSUMER_KEY[Constants.SINA]);
		m.put("screen_name", nick);
		List<WeiBoGet> more = null;
		try {

			// The post-increment runs while the URL is built, so the counter moves forward even
			// when the fetch or parse then fails.
			str = util.checkNetAndgetHttpJsonAndSaveSD(ListViewActivity.this,
					"http://api.weibo.com/2/statuses/user_timeline.json?source="
							+ Constants.CONSUMER_KEY[Constants.SINA] + "&screen_name=" + nick
							+ "&count=20&page=" + weiboPage++, null, false);
			Type type = new TypeToken<LinkedList<UserTimeLine>>() {
			}.getType();
			Gson gson = new Gson();
			alllist = gson.fromJson("[" + str + "]", type);

			if (alllist == null) {
				handler.sendEmptyMessage(0);
				return;
			}
			// Fewer than 20 posts means this is the last page, so it goes out as message 3 and
			// skips the normal path.
			if(alllist.get(0).getStatuses().size()<20){
				handler.obtainMessage(3, alllist.get(0).getStatuses()).sendToTarget();
				return;
			}
			more = alllist.get(0).getStatuses();

		} catch (Exception e) {
			e.printStackTrace();
		}

		adapter = new WeiboAdapter();// // 加着数据单元到显示
		handler.obtainMessage(2, more).sendToTarget();
	}

	// -----------显示图片的方法
	private void loadImage(String url, ImageView image) {
		CallbackImpl call = new CallbackImpl(image);
		// A non-null return is shown at once; otherwise the CallbackImpl bound to this image is
		// the only thing left to fill it.
		Drawable cachedImage = loader.loadDrawable(url, call);
		if (cachedImage != null) {
			image.setImageDrawable(cachedImage);

		}
	}

	// -----------变颜色的方法
	private String strcolor(String str) {

		String[] e = str.split("@");
		StringBuffer strbuff = new StringBuffer();
		for (int i = 0; i < e.length; i++) {
			strbuff.append(e[i])
					.append(i < e.length - 1 ? "<font color=\"#404040\">@" : "");
		}

		String et = new String(strbuff);
		StringBuffer b = new StringBuffer();
		String[] ee = et.split(":", -1);
		for (int i = 0; i < ee.length; i++) {
			// The limit -1 keeps trailing empty segments so that a final colon is not dropped; the
			// regex checks whether the segment ends with @ followed by non-space, non-@
			// characters.
			b.append(ee[i]).append(i < ee.length - 1 ? (ee[i].matches("(?s).*@[^\\s@]*") ? "</font> : " : ":") : "");
		}

		return new String(b);

	}

	/**
	 * Reads the shared list field directly, so replacing that field is enough to change what it
	 * shows.
	 */
	class WeiboAdapter extends BaseAdapter {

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
			View v = null;
			// Recycled rows are reused, which is why every optional view below is set to VISIBLE
			// or GONE in both branches; otherwise a previous post's image or retweet would stay
			// visible.
			if (convertView == null) {
				try {
					v = getLayoutInflater().inflate(R.layout.shareitem, null);
				} catch (Exception e) {

					return convertView;
				}
			} else {
				v = convertView;
			}

			try {
				TextView shijiantextView = (TextView) v
						.findViewById(R.id.Weiboshijian);
				TextView textView = (TextView) v
						.findViewById(R.id.textView111111);
				TextView tvzhuanfa = (TextView) v
						.findViewById(R.id.zhuanfashuTv);
				TextView tvpinglun = (TextView) v
						.findViewById(R.id.pinglunshuTv);

				// ----------设置转发和评论的数值

				tvzhuanfa.setText(list.get(position).getReposts_count() == null ? "0"
						: "" + list.get(position).getReposts_count());
				// A missing count shows as "0" rather than "null".
				tvpinglun.setText(list.get(position).getComments_count() == null ? "0"
						: "" + list.get(position).getComments_count());

				// ----------设置时间
				SimpleDateFormat format = new SimpleDateFormat("MM月dd日  HH:mm");
				Date d = new Date(list.get(position).getCreated_at());
				String datestr = format.format(d);
				shijiantextView.setText(datestr);

				// ----------设置文字
				textView.setText(Html.fromHtml(strcolor(list.get(position).getText())));

				// ----------设置图片
				ImageView shareImageView = (ImageView) v
						.findViewById(R.id.imageView1);
				if (list.get(position).getThumbnail_pic() != null) {
					shareImageView.setVisibility(android.view.View.VISIBLE);
					loadImage(list.get(position).getThumbnail_pic(),
							shareImageView);
					// The listener keeps the bound position and looks the post up again when
					// tapped.
					shareImageView.setOnClickListener(new MyOnClick(position));// 加照片的监听
				} else {
					shareImageView.setVisibility(android.view.View.GONE);
				}

				// ----------设置转发的名称和图片以及文件

				LinearLayout zhuanfaliner = (LinearLayout) v
						.findViewById(R.id.zhengwenLiner);
				if (list.get(position).getRetweeted_status() != null) {
					zhuanfaliner.setVisibility(android.view.View.VISIBLE);

					// ----------文字颜色一下等下改
					TextView textView2 = (TextView) v
							.findViewById(R.id.textViewzhuanfa);
					StringBuffer strbuffer2 = new StringBuffer();
					strbuffer2.append("<font color=\"#404040\">").append("@");
					// Without a user the retweet prefix is just a grey "@".
					if (list.get(position).getRetweeted_status().getUser() != null) {
						strbuffer2.append(list.get(position).getRetweeted_status()
								.getUser().getName());
					}

					String name = strbuffer2.append("</font>").toString();

					textView2.setText(Html.fromHtml(name + ":"
							+ (list.get(position).getRetweeted_status().getText())));

					ImageView zhuanfaimg = (ImageView) v
							.findViewById(R.id.imageViewzhuanfa);
					if (list.get(position).getRetweeted_status()
							.getThumbnail_pic() != null) {
						zhuanfaimg
								.setVisibility(android.view.View.VISIBLE);
						loadImage(list.get(position).getRetweeted_status()
								.getThumbnail_pic(), zhuanfaimg);
						zhuanfaimg.setOnClickListener(new MyOnClick2(position));// 加照片的监听
					} else {
						zhuanfaimg
								.setVisibility(android.view.View.GONE);
					}
				} else {
					zhuanfaliner.setVisibility(android.view.View.GONE);
				}
			} catch (Exception e) {
				
			}

			return v;
		}

	}

	/**
	 * Opens the tapped post's bmiddle_pic in a zoomable WebView dialog with JavaScript and file
	 * access turned off.
	 */
	class MyOnClick implements View.OnClickListener {
		private int position;

		public MyOnClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			if (list != null && list.size() >= position) {
				if (list.get(position).getBmiddle_pic() != null) {
					View view = getLayoutInflater().inflate(
							R.layout.image_webview, null);
					WebView webView = (WebView) view.findViewById(R.id.web);
					WebSettings webSetting = webView.getSettings();
					webSetting.setJavaScriptEnabled(false);
					webSetting.setAllowFileAccess(false);

					webSetting.setSupportZoom(true); // 设置出现缩放工具
					webSetting.setBuiltInZoomControls(true);

					webView.loadUrl(list.get(position).getBmiddle_pic());
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ListViewActivity.this);
					imageDialog = builder.setView(view).create();
					imageDialog.show();
				}

			}
		}
	}

	/**
	 * Same dialog as MyOnClick, but it shows the retweeted post's bmiddle_pic and needs both the
	 * retweet and that URL to be non-null.
	 */
	class MyOnClick2 implements View.OnClickListener {
		private int position;

		public MyOnClick2(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			if (list != null && list.size() >= position) {
				if (list.get(position).getRetweeted_status() != null
						&& list.get(position).getRetweeted_status().getBmiddle_pic() != null) {
					View view = getLayoutInflater().inflate(
							R.layout.image_webview, null);
					WebView webView = (WebView) view.findViewById(R.id.web);
					WebSettings webSetting = webView.getSettings();
					webSetting.setJavaScriptEnabled(false);
					webSetting.setAllowFileAccess(false);

					webSetting.setSupportZoom(true); // 设置出现缩放工具
					webSetting.setBuiltInZoomControls(true);
					webView.loadUrl(list.get(position).getRetweeted_status()
							.getBmiddle_pic());
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ListViewActivity.this);
					imageDialog = builder.setView(view).create();
					imageDialog.show();
				}

			}
		}
	}

}
