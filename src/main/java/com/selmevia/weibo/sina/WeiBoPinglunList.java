/*
 * Shows the comments of one post. onCreate reads the post id from the intent, builds the views and
 * calls GetDate, which runs comments on a worker thread and then signals handler1. The handler
 * installs the adapter and swaps the loading panel for the list. The comment button opens the send
 * screen with type "pinglun", and when this activity is brought back through onNewIntent it
 * reloads the same way. A subclass changes which and overrides comments, keeping the {name, text,
 * time} row shape the adapter reads.
 */
package com.selmevia.weibo.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSendActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.weibo.common.WeiboJsonUtil;
import com.selmevia.weibo.sina.pojo.CommentsLine;
import com.selmevia.weibo.sina.pojo.PingLun;
import com.selmevia.weibo.sina.util.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 新浪微博评论列表
 */
public class WeiBoPinglunList extends Activity {
	/** 微博平台（1 新浪），腾讯的评论列表继承本类，换成自己的平台和取评论方式 */
	protected int which = 1;
	/**
	 * Used from the worker thread inside comments; one format instance serves every row of a load.
	 */
	protected final SimpleDateFormat time = new SimpleDateFormat("MM月dd日  HH:mm");
	/**
	 * Written by the worker thread and read by handler1 after its message arrives. It stays null
	 * until the first successful load.
	 */
	private List<String[]> list = null;
	private ListView listView = null;
	private ImageView returnimg = null;
	private Button pingLunBu = null;
	private String id = null;
	private LinearLayout layout1 = null;
	private RelativeLayout llloading = null;
	private RelativeLayout rl_top = null;
	/**
	 * Created in onCreate on the main thread, so its messages are handled there. It must be set
	 * before GetDate runs.
	 */
	Handler handler1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglunlsitview);
		llloading = (RelativeLayout) this.findViewById(R.id.llloading);
		layout1 = (LinearLayout) this.findViewById(R.id.ll_display);
		layout1.setVisibility(View.GONE);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		handler1 = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 数据加载完成后在UI线程显示列表，隐藏加载提示
				if (msg.arg1 == 1) {
					// A failed first load leaves list null, so no adapter is installed and only
					// the loading panel is swapped out.
					if (list != null) {
						Bitmap b1 = BitmapFactory.decodeResource(getResources(),
								R.drawable.weibo_line);
						// The divider is rebuilt on every load by tiling weibo_line to 480 pixels
						// wide.
						listView.setDivider(new BitmapDrawable(createRepeater(480, b1)));
						listView.setAdapter(new WeiboAdapter(list));
					}
					layout1.setVisibility(View.VISIBLE);
					llloading.setVisibility(View.GONE);
				}
			}

		};
		this.listView = (ListView) this.findViewById(R.id.listviewnidongde);
		this.returnimg = (ImageView) this.findViewById(R.id.pinglunreturnImg);
		this.pingLunBu = (Button) this.findViewById(R.id.pinglunfasongButton);

		// id is read once here. onNewIntent does not replace the intent, so every reload uses this
		// same id.
		id = this.getIntent().getStringExtra("id");
		CommonUtils.ChangeClick(rl_top, returnimg);

		returnimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		pingLunBu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(WeiBoPinglunList.this, M01_WeiboSendActivity.class);
				// which and id tell the send screen which platform and post the new comment
				// belongs to.
				intent
				.putExtra("info", "")
				.putExtra("which", which)
				.putExtra("id", id)
				.putExtra("type", "pinglun");
				startActivity(intent);
			}
		});

		listView.setEmptyView(findViewById(R.id.empty));
		this.GetDate();
	}

	/**
	 * 将位图横向平铺，生成指定宽度的位图
	 */
	public Bitmap createRepeater(int width, Bitmap bitmap) {
		// This is the integer ceiling of width over tile width. A width of 480 with a 100-pixel
		// tile gives (480+99)/100 = 5 tiles, with the last one clipped at x = 480.
		int count = (width + bitmap.getWidth() - 1) / bitmap.getWidth();
		Bitmap resizeBitmap = Bitmap.createBitmap(width, bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resizeBitmap);
		for (int idx = 0; idx < count; ++idx) {
			canvas.drawBitmap(bitmap, bitmap.getWidth() * idx, 0, null);
		}
		return resizeBitmap;
	}

	// 在子线程中获取评论，完成后通知UI线程
	public void GetDate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// If comments throws, list keeps its previous value, so a failed reload shows
					// the earlier rows again.
					list = comments(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent even after a failure, so the loading panel is always hidden.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.setTarget(handler1);
				msg.sendToTarget();
			}
		}).start();
	}

	/** 取这条微博的评论，每条为 {评论人, 内容, 时间}（在子线程调用） */
	protected List<String[]> comments(String id) throws Exception {
		// This is a blocking call and must stay off the main thread, which GetDate ensures.
		String json = new WeiboJsonUtil().checkNetAndgetHttpJsonAndSaveSD(this,
				"http://api.weibo.com/2/comments/show.json?source="
						+ Constants.CONSUMER_KEY[Constants.SINA] + "&id=" + id, null, false);
		List<String[]> rows = new ArrayList<String[]>();
		for (PingLun pingLun : new Gson().fromJson(json, CommentsLine.class).getComments()) {
			// created_at goes through Date's string-parsing constructor. An unparseable value
			// throws there and aborts the whole load.
			rows.add(new String[] { pingLun.getUser().getName(), pingLun.getText(), time.format(new Date(pingLun.getCreated_at())) });
		}
		return rows;
	}

	class WeiboAdapter extends BaseAdapter {
		private List<String[]> list = null;

		public WeiboAdapter(List<String[]> list) {
			this.list = list;
		}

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
			// Each call inflates a fresh row and ignores convertView, so no row views are
			// recycled.
			convertView = getLayoutInflater().inflate(R.layout.weibo_pinglunitem, null);
			TextView textView = (TextView) convertView.findViewById(R.id.textViewpinglunname);
			TextView textViewContent = (TextView) convertView.findViewById(R.id.textViewpingluContent);
			TextView dateStr = (TextView) convertView.findViewById(R.id.pinglunShijian);
			textView.setText(list.get(position)[0]);
			textViewContent.setText(list.get(position)[1]);
			dateStr.setText(list.get(position)[2]);
			return convertView;
		}
	}

	/*
	 * 发表评论后回到本页（singleTask），重新加载评论
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// The list is hidden and the loading panel shown before reloading, matching the state
		// onCreate starts in.
		layout1.setVisibility(View.GONE);
		llloading.setVisibility(View.VISIBLE);
		this.GetDate();
	}
}
