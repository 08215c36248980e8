/*
 * Shows a server-fetched list of text entries, reached through an intent that supplies an id, a
 * title and display flags. Worker threads call getNewsList against list.aspx for the first load, a
 * pull refresh and a "load more" page. Each thread stores its result in a field and posts a
 * Message whose arg1 selects the branch in handler, which updates the views on the main thread.
 * getNewsList, newgetNewsList, pagerInfo and xinxiList are shared this way, so each worker writes
 * its field before sending its message. Tapping a row opens a detail activity with that row's
 * data.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.pojo.PagerInfo;
import com.selmevia.appbuilder.pojo.TcolumnListItems;
import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.appbuilder.pojo.TextXinxi;
import com.selmevia.appbuilder.service.impl.DropRefreshListView;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.CommonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Back-key behaviour depends on the isMore and isBar intent extras, read in onKeyDown.
 */
public class A03_TextListSingleActivity extends A00_MyExitActivity {
	private DropRefreshListView listView = null;
	private LinearLayout llbg = null;
	private RelativeLayout lbg=null;
	private TextView title = null;
	/**
	 * Every view change made after a fetch runs here; arg1 is 1 for the first load, 2 for a
	 * refresh, 4 for an extra page and 7 for a failure.
	 */
	Handler handler = null;
	/**
	 * Only element 0 of this result is used: its list supplies the rows and is indexed by item
	 * clicks.
	 */
	List<TextXinxi> getNewsList = null;
	@SuppressWarnings("rawtypes")
	M_ListViewArrayIamgeAdapter adapter = null;
	String mainTitle = "";
	/**
	 * Replaced by every successful fetch, the page fetch included, so the next page index and the
	 * last-page test follow the latest reply.
	 */
	PagerInfo pagerInfo = null;
	/**
	 * Copy of the rows that the adapter displays; paging appends here and to getNewsList so both
	 * stay the same length.
	 */
	List<TestXinxiList> xinxiList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a03_textlistsingle);
		listView = (DropRefreshListView) findViewById(R.id.listView);
		llbg = (LinearLayout) findViewById(R.id.llbg);
		lbg=(RelativeLayout) findViewById(R.id.llloading);
		listView = (DropRefreshListView) findViewById(R.id.listView);
		title = (TextView) findViewById(R.id.titletext);
		mainTitle = getIntent().getStringExtra("Title");
		title.setText(getIntent().getStringExtra("Title"));
		
		

		if (getIntent().getIntExtra("isMore", 0) == 0) {

		}

		// A titlebar extra of 1 hides the header bar.
		if (getIntent().getIntExtra("titlebar", 0) == 1) {
			RelativeLayout llbgasd = (RelativeLayout) findViewById(R.id.llbgasd);
			llbgasd.setVisibility(View.GONE);

		}

		// The loading panel stays in place of the content until the first message arrives.
		llbg.setVisibility(View.GONE);
		lbg.setVisibility(View.VISIBLE);

		// Footer controls of the list: the whole footer, its progress bar and the "load more"
		// button.
		final LinearLayout llo = listView.getLlo();
		final LinearLayout lloprogressbar = listView.getLloprogressbar();
		final Button addButton = listView.getAddButton();
		addButton.setVisibility(View.VISIBLE);
		lloprogressbar.setVisibility(View.GONE);
		// Holds the id from the intent and the fixed type; the initial and refresh fetches send
		// both.
		final TcolumnListItems item = new TcolumnListItems();
		item.setId(getIntent().getStringExtra("id"));
		item.setType("m_infolist");
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 1) {
					// An empty or failed first load still reveals the content area, so the loading
					// panel does not stay up.
					if (getNewsList == null
							|| getNewsList.get(0).getList() == null
							|| getNewsList.get(0).getList().size() == 0) {
						Toast.makeText(A03_TextListSingleActivity.this,
								"暂无信息", 2000).show();
						llbg.setVisibility(View.VISIBLE);
						lbg.setVisibility(View.GONE);
						return;
					}
					// Hides the footer on the last page: pageCount "3" with currentPage "2" gives
					// 3 <= 3, so it hides; with currentPage "1", 3 <= 2 is false, so the button
					// stays.
					if((Integer.parseInt(pagerInfo.getPageCount())<=(Integer.parseInt(pagerInfo.getCurrentPage()) + 1))){
						addButton.setVisibility(View.GONE);
						lloprogressbar.setVisibility(View.GONE);
						llo.setVisibility(View.GONE);
					}else{
						addButton.setVisibility(View.VISIBLE);
						lloprogressbar.setVisibility(View.GONE);
					}
					llbg.setVisibility(View.VISIBLE);
					lbg.setVisibility(View.GONE);
					// A new list is built, so xinxiList and the fetched list are separate objects
					// that later appends must update together.
					xinxiList=new ArrayList<TestXinxiList>();
					for(TestXinxiList a:getNewsList.get(0).getList()){
						xinxiList.add(a);
					}
					adapter = new M_ListViewArrayIamgeAdapter(A03_TextListSingleActivity.this,
							xinxiList);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					listView.invalidate();
					
				}
				if (msg.arg1 == 2) {
					Log.v("测试","下拉刷新事件回调");
					// Same last-page test as the first load, applied to the refreshed paging info.
					if((Integer.parseInt(pagerInfo.getPageCount())<=(Integer.parseInt(pagerInfo.getCurrentPage()) + 1))){
						addButton.setVisibility(View.GONE);
						lloprogressbar.setVisibility(View.GONE);
						llo.setVisibility(View.GONE);
					}else{
						addButton.setVisibility(View.VISIBLE);
						lloprogressbar.setVisibility(View.GONE);
					}
					// Pull refresh clears and refills the same list the adapter holds; after a first
					// load with no data it creates them here.
					if (xinxiList == null) {
						xinxiList = new ArrayList<TestXinxiList>();
						adapter = new M_ListViewArrayIamgeAdapter(A03_TextListSingleActivity.this, xinxiList);
					}
					xinxiList.clear();
					for(TestXinxiList a:getNewsList.get(0).getList()){
						xinxiList.add(a);
					}
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					listView.invalidate();
				    listView.onRefreshComplete();
					
				}
				// Appends the new page to the shown rows and to the stored list, so row positions
				// still match getNewsList for item clicks.
				if (msg.arg1 == 4) {
					Log.v("测试","分页加载事件回调");
					Log.v("测试","分页数据添加之前的数据源size-->"+getNewsList.get(0).getList().size());
					for(TestXinxiList a:newgetNewsList.get(0).getList()){
						xinxiList.add(a);
					}
					getNewsList.get(0).getList().addAll(newgetNewsList.get(0).getList());	
					Log.v("测试","分页数据添加之前的数据源size-->"+getNewsList.get(0).getList().size());
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					listView.invalidate();
					addButton.setVisibility(View.VISIBLE);
					lloprogressbar.setVisibility(View.GONE);
					// The same test written the other way round, run after the paging info has
					// moved on to the fetched page.
					if ((Integer.parseInt(pagerInfo.getCurrentPage()) + 1)>=Integer.parseInt(pagerInfo.getPageCount())) {
						addButton.setVisibility(View.GONE);
						lloprogressbar.setVisibility(View.GONE);
					}

				}
				if (msg.arg1 == 7) {
					// A failed page fetch puts "load more" back; a failed refresh closes its header.
					if (lloprogressbar.getVisibility() == View.VISIBLE) {
						addButton.setVisibility(View.VISIBLE);
						lloprogressbar.setVisibility(View.GONE);
					}
					listView.onRefreshComplete();
				}

			}

		};
		
		// The first fetch runs off the main thread; message 1 is sent even when the result is
		// null, and the handler then shows the empty state.
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", item.getId());
				map.put("type", item.getType());
				getNewsList = getNewsList(
						CommonUtils.getServerPath(A03_TextListSingleActivity.this)
								+ "list.aspx", map);
				Message message = new Message();
				message.arg1 = 1;
				message.setTarget(handler);
				message.sendToTarget();
			}
		}).start();

		// Pull refresh fetches the same id and type again and keeps the current rows unless the
		// fetch returns data.
		listView.setonRefreshListener(new DropRefreshListView.OnRefreshListener() {

			public void onRefresh() {
				new Thread(new Runnable() {
					public void run() {
						try {
							Log.v("测试","下拉刷新事件响应");
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", item.getId());
							map.put("type", item.getType());
							// A failed refresh keeps the rows shown and is answered with message 7.
							List<TextXinxi> list = getNewsList(
									CommonUtils.getServerPath(A03_TextListSingleActivity.this)
											+ "list.aspx", map);
							Message message = new Message();
							message.arg1 = 7;
							// getNewsList is replaced only on success, so the rows that item
							// clicks read stay valid after a failed refresh.
							if (list != null) {
								getNewsList = list;
								message.arg1 = 2;
							}
							message.setTarget(handler);
							message.sendToTarget();
						} catch (Exception e) {
							Message message = new Message();
							message.arg1 = 7;
							message.setTarget(handler);
							message.sendToTarget();
						}
					}
				})
						.start();
			}

		});

		// "Load more" swaps the button for the progress bar; message 7 swaps them back, because it
		// sees the progress bar visible.
		listView.setLastItemOnclickLinsner(new DropRefreshListView.RefreshListViewLastItemOnclickLinsner() {

			public void onRefresh() {

				addButton.setVisibility(View.GONE);
				lloprogressbar.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run() {
						try {
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", item.getId());
							map.put("type", "m_infolist");
							// The page requested is one past the current one: currentPage "2"
							// sends pageIndex "3".
							map.put("pageIndex",
									"" + (Integer.parseInt(pagerInfo.getCurrentPage()) + 1));
							// The handler reads this field, not message.obj, when it handles
							// message 4.
							newgetNewsList = null;
							newgetNewsList = getNewsList(
									CommonUtils.getServerPath(A03_TextListSingleActivity.this)
											+ "list.aspx", map);
							Message message = new Message();

							if (newgetNewsList != null) {
								message.arg1 = 4;
							} else {
								message.arg1 = 7;
								Log.v("测试","分页刷新按钮借口没读到数据");
							}
							message.obj=newgetNewsList;
							message.setTarget(handler);
							message.sendToTarget();


						} catch (Exception e) {
							Log.v("测试","分页刷新按钮出现错误！！！！！！");
							Message message = new Message();
							message.arg1 = 7;
							message.setTarget(handler);
							message.sendToTarget();
						}
					}

				})

				.start();

			}

		});
		// Position 0 does nothing; any other position maps to row position - 1, so position 3
		// opens the third row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
				} else {

					if (position != 0) {
						
						Log.v("测试","列表单页被点了");

						Log.v(
								"测试",
								"Title-->"
										+ getNewsList.get(0).getList()
												.get(position - 1)
												.getTitle());
						Log.v(
								"测试",
								"PublishDate-->"
										+ getNewsList.get(0).getList()
												.get(position - 1)
												.getPublishDate());
						
						Intent it = null;
							
							// CommonUtils.isShare picks the detail screen; only the non-share
							// branch adds isMore = 3.
							if(CommonUtils.isShare(A03_TextListSingleActivity.this)) {
								
								it = new Intent(
										A03_TextListSingleActivity.this,
										A04_ImgInfoHtmlActivity.class);
								
											
							}else{
								
								
								
								it = new Intent(
										A03_TextListSingleActivity.this,
										A05_SingleHtmlActivity.class).putExtra("isMore", 3);
								
							}
				
						// Passes the row object itself along with its title, id, publish date and
						// the list's own title.
						startActivity(it
								.putExtra("info", getNewsList.get(0).getList()
										.get(position - 1))
								.putExtra("mainTitle", mainTitle)
								.putExtra("Title",
										getNewsList.get(0).getList()
												.get(position - 1)
												.getTitle())
								.putExtra("id",
										getNewsList.get(0).getList()
												.get(position - 1)
												.getId())
								.putExtra("PublishDate",
										getNewsList.get(0).getList()
												.get(position - 1)
												.getPublishDate()));
						
					}
				}
			}
		});

	}


	/**
	 * Result of the latest page fetch, written by the load-more thread and read by the handler.
	 */
	List<TextXinxi> newgetNewsList;

	/**
	 * Runs on a worker thread. Returns null for either error string from the fetch (after posting
	 * message 5 or 6), for an unreadable reply or for an empty result, and stores the first
	 * element's paging info in pagerInfo as a side effect.
	 */
	private List<TextXinxi> getNewsList(String url, Map<String, String> map) {
		List<TextXinxi> list = new ArrayList<TextXinxi>();
		JsonUtil jsonUtil = new JsonUtil();
		Log.v("测试","A03_textList本页的列表信息url" + url);
		Log.v("测试","A03_textList本页的列表信息map" + map);
		// Returns either the reply text or one of two error strings from resources, which the
		// checks below compare against.
		String json = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
				A03_TextListSingleActivity.this, url, map, false);

		Log.v("测试","A03_textList本页的列表信息json-->" + json);

		// Each error string triggers its own message, 5 or 6, before null is returned; callers
		// send 7 as well.
		if (getResources().getString(R.string.serverconnection_error).equals(
				json)) {
			Message message = new Message();
			message.arg1 = 5;
			message.setTarget(handler);
			message.sendToTarget();
			return null;
		} else if (getResources().getString(R.string.netWorkError).equals(json)) {
			Message message = new Message();
			message.arg1 = 6;
			message.setTarget(handler);
			message.sendToTarget();
			return null;
		}

		Type listType = new TypeToken<LinkedList<TextXinxi>>() {
		}.getType();
		Gson gson = new Gson();
		try {
			// Wrapping the reply in brackets parses a single object or a comma-separated run of
			// objects as a list: a reply of {...} becomes [{...}].
			list = gson.fromJson("[" + json.trim() + "]", listType);
		} catch (Exception e) {
			// An unreadable reply (null when it does not decrypt) counts as no result.
			return null;
		}
		if (list == null || list.size() <= 0)
			return null;
		// Paging info is taken only from the first element.
		pagerInfo = list.get(0).getPagerInfo();
		return list;
	}

	/**
	 * The key event reaches the superclass only when isMore is non-zero and isBar is zero; in
	 * every other case the method returns false and skips the superclass key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		System.out.println("返回");
		int isMore = getIntent().getIntExtra("isMore", 0);
		int isBar = getIntent().getIntExtra("isBar", 0);
		if (isMore != 0 && isBar == 0) {
			System.out.println("true返回");
			flag = super.onKeyDown(keyCode, event);
		} else {
			System.out.println("false返回");
			flag = false;
		}
		return flag;
	}

}
