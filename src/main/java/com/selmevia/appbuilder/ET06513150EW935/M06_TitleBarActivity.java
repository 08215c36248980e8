/*
 * Shows a scrolling title strip of sub-categories for the catalog whose id arrives in the "id"
 * extra, and hosts the chosen sub-category's screen inside its own body. onCreate shows a loading
 * panel and starts a worker thread that fetches the catalog through getColumnListItems. The thread
 * posts arg1 1 (data) or 7 (nothing) to the handler. On 1 the handler fills the strip from the
 * first column's items and embeds the screen for item 0, and each later tap swaps in the screen
 * for that position. getSkipclass maps an item to the Intent of the screen that shows it, and
 * onKeyDown lets key events through only when the activity was opened with a nonzero "isMore"
 * extra.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.pojo.TcolumnList;
import com.selmevia.appbuilder.pojo.TcolumnListItems;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.appbuilder.views.ScrollTitle;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.weibo.sina.ListViewActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class M06_TitleBarActivity extends ActivityGroup{
	private ScrollTitle scrollTitle = null;
	private LinearLayout bodylay = null;
	private LinearLayout bodyView = null;
	private RelativeLayout lbg = null;
	private TextView title = null;
	/**
	 * Written by the worker thread and read by the handler and the tap listener only after the
	 * arg1 1 message; it holds whatever getColumnListItems returned, which is null or a non-empty
	 * list.
	 */
	List<TcolumnList> columnList;
	/**
	 * Catalog id taken from the "id" extra and sent as the request's id parameter.
	 */
	private String fatherId = "";
	private Handler handler = null;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m06_titilebar);
		scrollTitle = (ScrollTitle) findViewById(R.id.scrollTitle);
		bodyView = (LinearLayout) findViewById(R.id.llbg);
		lbg = (RelativeLayout) findViewById(R.id.llloading);
		title = (TextView) findViewById(R.id.titletext);
		bodylay=(LinearLayout)findViewById(R.id.body);
		// The loading panel stays visible and the body hidden until the handler gets either
		// result.
		lbg.setVisibility(View.VISIBLE);
		bodylay.setVisibility(View.GONE);
		title.setText(getIntent().getStringExtra("Title"));
		Log.v("测试", "进入了 M06_TitleBarActivity");
		fatherId = getIntent().getStringExtra("id");
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 1 is only sent when the first column has at least one item, so index 0
				// below always exists.
				if(msg.arg1 ==1){
					lbg.setVisibility(View.GONE);
					bodylay.setVisibility(View.VISIBLE);
					scrollTitle.setOption(BitmapFactory.decodeResource(getResources(), R.drawable.news_top_bg));
					scrollTitle.setTextSize(12);
					scrollTitle.setTextColor(Color.BLACK);
					scrollTitle.setSelectedTextColor(Color.WHITE);
					// Strip entries are added in list order, so a tapped position indexes the same
					// item in columnList.get(0).getList().
					for(TcolumnListItems item : columnList.get(0).getList()){
						scrollTitle.addText(item.getName());
					}
					// Clearing first keeps a single child decor view in the body at a time.
					bodyView.removeAllViews();
					// LocalActivityManager keys child activities by id, the same "a01_home"+position
					// a tap produces.
					bodyView.addView(getLocalActivityManager().startActivity("a01_home0",getSkipclass(columnList.get(0).getList(), 0,M06_TitleBarActivity.this)
                            .putExtra("Title",
									columnList.get(0).getList().get(0)
											.getName())
									.putExtra("type",
											columnList.get(0).getList().get(0)
													.getType())
													.putExtra("id",
															columnList.get(0).getList().get(0)
															.getId()).putExtra("isMore", 1)
															.putExtra("isTabbar", 1)
                                                            .putExtra("titlebar", 1)
                            ).getDecorView(),
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
					// Registered only after a successful load, so a tap never reads columnList
					// before it is filled; the extras match the first screen's, plus isBar 1.
					scrollTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> adapter,
								View view, int position, long id) {
							bodyView.removeAllViews();
							
							bodyView.addView(getLocalActivityManager().startActivity("a01_home"+position, getSkipclass(columnList.get(0).getList(), position,M06_TitleBarActivity.this)
									.putExtra("Title",
											columnList.get(0).getList().get(position)
													.getName())
											.putExtra("type",
													columnList.get(0).getList().get(position)
															.getType())
															.putExtra("id",
																	columnList.get(0).getList().get(position)
																	.getId()).putExtra("isMore", 1)
																	.putExtra("isTabbar", 1).putExtra("isBar", 1)
                                                                    .putExtra("titlebar", 1)).getDecorView(),
									new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
						}
					});
				}
				// arg1 7 covers both a null result and an empty first column: the body is revealed
				// with no entries and a toast is shown.
				if(msg.arg1 ==7){
					lbg.setVisibility(View.GONE);
					bodylay.setVisibility(View.VISIBLE);
					Toast.makeText(M06_TitleBarActivity.this, "暂无信息", 2000).show();
				}
				
				
			};

		
    	};
    	// The network fetch runs off the main thread, and results come back through handler so
    	// that views are only touched on the main thread.
    	Thread thread = new Thread(new Runnable() {
			
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", fatherId);
				columnList = getColumnListItems(CommonUtils.getServerPath(M06_TitleBarActivity.this)+"catalog.aspx",params);
				// The null check must come first because getColumnListItems returns null on
				// failure; for example, a response parsing to one column with zero items also ends
				// in message 7.
				if(columnList != null && columnList.get(0).getList().size() >=1){
					System.out.println(columnList.size());
					System.out.println(columnList.get(0).getList().size());
					Message message = new Message();
					message.arg1 =1;
					message.setTarget(handler);
				    message.sendToTarget();
				}else {
					Message message = new Message();
					message.arg1 =7;
					message.setTarget(handler);
				    message.sendToTarget();
				}
				

			}

		});
		thread.start();
    }
    /**
     * Builds the Intent for the item at index. A memo of "2" opens another instance of this
     * activity with that item's id, nesting one catalog level deeper. Otherwise each type string
     * is checked by a separate if, so a later match's setClass replaces an earlier one, and an
     * unknown type yields an Intent with no target class. The memo must be non-null, since equals
     * is called on it.
     */
    private Intent getSkipclass(List<TcolumnListItems> list ,int index ,ActivityGroup context){
    	Intent intent = new Intent();
    	if(list.get(index).getMemo().equals("2")){
    		intent.setClass(context, M06_TitleBarActivity.class)
    		.putExtra("id", list.get(index).getId());
    	}else{
	    	if("m_home".equals(list.get(index).getType())){
				intent.setClass(context, A02_HomeActivity.class).putExtra("mome", list.get(index).getMemo());
			}
			
			if("m_infolist".equals(list.get(index).getType())&&list.get(index).getMemo().equals("2")){
				intent.setClass(context, A03_TextListActivity.class)
						.putExtra("item", list.get(index))
						.putExtra("id", list.get(index).getId());
			}
			
			if("m_infolist".equals(list.get(index).getType())){
				intent.setClass(context, A03_TextListSingleActivity.class)
						.putExtra("item", list.get(index))
						.putExtra("id", list.get(index).getId()).putExtra("type",list.get(index).getType());
			}
			if("m_piclist".equals(list.get(index).getType())){
				intent.setClass(context, A04_ImgListActivity.class)
				.putExtra("item", list.get(index))
						.putExtra("id", list.get(index).getId()).putExtra("type",list.get(index).getType());
			}

			if("m_review".equals(list.get(index).getType())){
				intent.setClass(context, A06_ReviewListActivity.class);
				
			}

			if("m_singlepage".equals(list.get(index).getType())){
				intent.setClass(context, A05_SingleHtmlActivity.class).putExtra("id", list.get(0).getId()).putExtra("Title",
								list.get(0).getName()).putExtra("type",
										list.get(0)
										.getType());
				
			}

			// getBaoliu's value is passed under a key that differs by type: nick here, rssUrl,
			// info or url in the branches below.
			if("m_weibo".equals(list.get(index).getType())){
				intent.setClass(context, ListViewActivity.class)
						.putExtra("nick", list.get(index).getBaoliu())
						.putExtra("Title", list.get(index).getName()).putExtra("id", list.get(index).getId());
				
			}
			
			if("m_rss".equals(list.get(index).getType())){
				intent.setClass(context, M04_RssReaderActivity.class)
						.putExtra("rssUrl", list.get(index).getBaoliu()).putExtra("id", list.get(index).getId());
				
			}
			
			if("m_map".equals(list.get(index).getType())){
				
				intent.setClass(context, M02_MapsActivity.class)
						.putExtra("info", list.get(index).getBaoliu())
						.putExtra("Title", list.get(index).getName()).putExtra("id", list.get(index).getId());
				
			}
			if("m_message".equals(list.get(index).getType())){
				intent.setClass(context, A06_ReviewSubmitActivity.class)
						.putExtra("id", list.get(index).getId())
						.putExtra("Title", list.get(0).getName());
				
			}
			if("m_wap".equals(list.get(index).getType())){
				intent.setClass(context, M05_wapActivity.class)
						.putExtra("url", list.get(index).getBaoliu()).putExtra("id", list.get(index).getId());
			}
			if("m_web".equals(list.get(index).getType())){
				intent.setClass(context, M05_wapActivity.class)
						.putExtra("url", list.get(index).getBaoliu()).putExtra("id", list.get(index).getId()).putExtra("Title", list.get(0).getName());
			}
			if("m_tel".equals(list.get(index).getType())){
				intent.setClass(context, A12_Call_Activity.class)
						.putExtra("url", list.get(index).getBaoliu()).putExtra("Title", list.get(0).getName());
			}
			if("m_erweima".equals(list.get(index).getType())){
				intent.setClass(context, A13_Erweima_Activity.class)
						.putExtra("url", list.get(index).getBaoliu()).putExtra("id", list.get(index).getId()).putExtra("Title", list.get(0).getName());
			}
    	}
		return intent;
    }
    /*
     * 获得链接中的json
    */
   public List<TcolumnList> getColumnListItems(String url, Map<String, String> params){
	   List<TcolumnList> columnList = new ArrayList<TcolumnList>();
		JsonUtil jsonUtil = new JsonUtil();
		String jsonString = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(this, url, params,false);
		Log.v("测试", "M06_TitleBarActivity上级导航栏目json-->"+jsonString);
		Type listType = new TypeToken<LinkedList<TcolumnList>>() {
		}.getType();
		Gson gson = new Gson();
		try {
			// The response is wrapped in brackets so a single object parses as a one-element list:
			// {...} becomes [{...}] and yields size 1. A null response makes trim throw, and the
			// catch turns that into null.
			columnList = gson.fromJson("[" + jsonString.trim() + "]", listType);
		} catch (Exception e) {
			columnList = null;
		}
		// An empty parse also becomes null, so callers only ever see null or a non-empty list.
		if (columnList == null || columnList.size() <= 0) {
			columnList = null;
		}
		return columnList;
   }
   
   
   /**
    * Passes key events to the default handling only when this activity's intent carries a nonzero
    * isMore extra. Otherwise it returns false without calling super, so the default key handling
    * is skipped. Screens embedded by this activity are given isMore 1.
    */
   @Override
   public boolean onKeyDown(int index, KeyEvent keyevent){
	   System.out.println("返回");
	   boolean k=false;
	   if(getIntent().getIntExtra("isMore", 0)!=0){
		   System.out.println("true返回");
		   k=super.onKeyDown(index, keyevent);
	   }else{
		   System.out.println("false返回");
	   }
	   return k;
   }
}
