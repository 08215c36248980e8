/*
 * Drives a two-level list screen. A background thread fetches the parent column's sub-columns,
 * then the first page of items for sub-column 0, and posts a status code to a main-thread Handler.
 * The Handler's codes drive the UI: 1 builds the tab strip and list and wires tab clicks,
 * pull-down refresh and load-more; 2 shows a freshly fetched tab; 3 replaces the current tab after
 * a refresh; 4 appends a page; 7 reports that no data came back. Item lists and paging state are
 * cached per tab position in scrollmap and pagerInfomap, titlePostin tracks the selected tab, and
 * xinxiList backs the one shared adapter.
 */
package com.selmevia.appbuilder.service.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextInfoActivity;
import com.selmevia.appbuilder.ET06513150EW935.M_DropRefreshListViewAdapter;
import com.selmevia.appbuilder.ET06513150EW935.M_ListViewArrayAdapter;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.pojo.PagerInfo;
import com.selmevia.appbuilder.pojo.TcolumnList;
import com.selmevia.appbuilder.pojo.TcolumnListItems;
import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.appbuilder.pojo.TextXinxi;
import com.selmevia.appbuilder.service.A03_TextListService;
import com.selmevia.appbuilder.views.ScrollTitle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 栏目列表服务方法
 */
public class A03_TextListServiceImpl implements A03_TextListService{
	

	private Context context;
	/**
	 * Parent column id, sent as the "id" parameter of the first request to zurl.
	 */
	private String fatherId;
	private Activity activity;

	/**
	 * Only element 0 is ever read, and the index into its list equals the tab position, because
	 * tabs are added in that order.
	 */
	List<TcolumnList> columnList;
	/**
	 * Holds the most recent first-page fetch for any tab; each tab load and refresh overwrites it,
	 * and handler cases 1, 2 and 3 read it.
	 */
	List<TextXinxi> getNewsList;
	/**
	 * Holds only the page fetched by the latest load-more; case 4 reads it from this field.
	 */
	List<TextXinxi> newgetNewsList;
	/**
	 * Titles shown by adapter; handler cases clear and refill this same list, so
	 * notifyDataSetChanged is enough for the adapter to see new content.
	 */
	List<String> xinxiList;
	M_ListViewArrayAdapter adapter = null;
	Handler handler = null;
	/**
	 * Tab position to the items shown for that tab; the item click handler picks the detail item
	 * from here, so its order must match the titles in xinxiList.
	 */
	Map<Integer,List<TestXinxiList>> scrollmap = new HashMap<Integer, List<TestXinxiList>>();
	/**
	 * Tab position to that tab's paging state, restored into pagerInfo when a cached tab is
	 * selected.
	 */
	Map<Integer,PagerInfo>  pagerInfomap = new  HashMap<Integer, PagerInfo>();
	
	/**
	 * Paging state of the tab on screen; load-more reads its current page to build the next page
	 * index.
	 */
	private PagerInfo pagerInfo ;
	/**
	 * Selected tab position, 0 until a tab is clicked.
	 */
	private int titlePostin;
	public A03_TextListServiceImpl(Context context,Activity activity) {
		super();
		//record the paramters
		this.context= context;
		this.activity= activity;
		// The "id" extra is the default parent column, and a serializable "item" extra (the grid's
		// TcolumnListItems) takes precedence when it is present.
		fatherId= activity.getIntent().getStringExtra("id");
		TcolumnListItems item= (TcolumnListItems)activity.getIntent().getSerializableExtra("item");
		 if(item!=null)
			fatherId=item.getId();
		
	}

	/**
	 * Returns 1 at once; results arrive later through handler. Because Handler() binds to the
	 * calling thread's Looper, loadList must be called on a thread with a Looper, normally the UI
	 * thread, so that every UI change in handleMessage runs there.
	 */
	@Override
	public Integer loadList(final DropRefreshListView listView,
			final ScrollTitle scrollTitle, final String url,final String zurl,final LinearLayout ll,final RelativeLayout rel,final Button button) {
		
		final LinearLayout lloprogressbar = listView.getLloprogressbar();
		
		final Button addButton = listView.getAddButton();
		addButton.setVisibility(View.VISIBLE);
		lloprogressbar.setVisibility(View.GONE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params= new HashMap<String, String>() ;
				params.put("id", fatherId);
				Log.v("测试", zurl);
				
				// A null result, or one whose first group has no sub-columns, ends in code 7;
				// otherwise sub-column 0's items are fetched with type m_infolist.
				columnList = getColumnListItems(zurl, params);
				
				if(columnList!=null&&columnList.get(0).getList().size()>=1){
					params.clear();
					params.put("id", columnList.get(0).getList().get(0).getId());
					params.put("type", "m_infolist");
					
					getNewsList = getNewsList(url, params);
					
					// sendToTarget posts the message to handler's thread, so the worker thread
					// never touches views.
					Message msg= new Message();
					msg.arg1=getNewsList!=null?1:7;
					msg.setTarget(handler);
					msg.sendToTarget();
					
				}else{
					
					Message msg= new Message();
					msg.arg1=7;
					msg.setTarget(handler);
					msg.sendToTarget();
					
				}
				
			}
		}).start();
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.arg1){
				
				//初始化数据源的状态码
				case 1:
					
					// Builds the tab strip and a first adapter; that adapter is replaced below by
					// M_ListViewArrayAdapter over xinxiList.
					loadListView(listView,scrollTitle,zurl);
					
					xinxiList = new ArrayList<String>();
			        for(TestXinxiList item:getNewsList.get(0).getList()){
			        	xinxiList.add(item.getTitle());
			        }
			        adapter = new M_ListViewArrayAdapter(context, xinxiList);
			         pagerInfo = getNewsList.get(0).getPagerInfo();
			         pagerInfomap.put(titlePostin, pagerInfo);
			         scrollmap.put(0, getNewsList.get(0).getList());
			         
			        // Load-more is offered only when pageCount > currentPage + 1. With pageCount
			        // "3": currentPage "0" gives 3 > 1, so the button shows; currentPage "2" gives
			        // 3 > 3, so it hides.
			        if (Integer.parseInt(pagerInfo
							.getPageCount()) > Integer.parseInt(pagerInfo
							.getCurrentPage()) + 1) {
				         addButton.setVisibility(View.VISIBLE);
				         lloprogressbar.setVisibility(View.GONE);
					} else {
						
						 addButton.setVisibility(View.GONE);
				         lloprogressbar.setVisibility(View.GONE);
					}
			         
			        listView.setAdapter(adapter);
			        scrollTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        	@Override
			        	public void onItemClick(AdapterView<?> parent, View view,
			        			final int position, long id) {
			        		
			        		titlePostin = position;  //记录当前被点击的选项卡位置
			        		
							Log.v("测试", "当前当行栏目的选项卡位置为——>"+titlePostin);
			        		
			        		// An uncached tab swaps ll for the rel view and fetches on a new
			        		// thread; arg2 carries the position so case 2 caches the result under
			        		// the tab that asked for it, even if another tab was clicked
			        		// meanwhile.
			        		if (scrollmap.get(position)==null) {
							ll.setVisibility(View.GONE);
							rel.setVisibility(View.VISIBLE);
		        				new Thread(new Runnable() {
									@Override
									public void run() {
										Map<String, String> params= new HashMap<String, String>() ;
										
										  params.put("id", columnList.get(0).getList().get(position).getId());
						        		  params.put("type", "m_infolist");
						        		  getNewsList = getNewsList(url,params);
						        		  if (getNewsList!=null)
						        			  pagerInfo = getNewsList.get(0).getPagerInfo();
										Message msg= new Message();
										msg.arg1=getNewsList!=null?2:7;
										msg.arg2 = position;
										msg.setTarget(handler);
										msg.sendToTarget();
										
									}
								}).start();
							}
		        			
								else {
									// A cached tab restores its paging state and titles without a
									// network call.
									if(pagerInfomap.get(position)!=null)
									{
									pagerInfo = pagerInfomap.get(position);
									}
									pagerInfo = pagerInfomap.get(position);
									// adapter shows xinxiList, so it takes the cached tab's titles
									xinxiList.clear();
									for(TestXinxiList item: scrollmap.get(position)){
										xinxiList.add(item.getTitle());
						        }
							// Same paging rule as the first load; with no stored paging the button
							// stays hidden.
							if(pagerInfomap.get(titlePostin)==null)
							{
	        				addButton.setVisibility(View.GONE);
	        				lloprogressbar.setVisibility(View.GONE);
							}
							else if (Integer.parseInt(pagerInfomap.get(titlePostin).getPageCount()) > Integer
									.parseInt(pagerInfomap.get(titlePostin)
											.getCurrentPage()) + 1) {
								Log.v("测试", "总数"+pagerInfomap.get(titlePostin).getPageCount()) ;
								Log.v("测试", "当前页"+pagerInfomap.get(titlePostin).getCurrentPage()) ;
								Log.v("测试", "如果缓存里面有当前分页信息则显示加载按钮") ;
								 addButton.setVisibility(View.VISIBLE);
								 lloprogressbar.setVisibility(View.GONE);
							} else {
								 addButton.setVisibility(View.GONE);
								 lloprogressbar.setVisibility(View.GONE);
							}
					         adapter.notifyDataSetChanged();
					         listView.setAdapter(adapter);
					         listView.invalidate();
					         ll.setVisibility(View.VISIBLE);
					         rel.setVisibility(View.GONE);
						}
					 }
			        });
			        
			        listView.setonRefreshListener(new DropRefreshListView.OnRefreshListener() {
						
						@Override
						public void onRefresh() {
							// The strip stays disabled until a code 3 or 7 message re-enables it,
							// so titlePostin cannot change while the refresh is in flight.
							scrollTitle.setEnabled(false);
							new Thread(new Runnable() {

								@Override
								public void run() {
							    try {
							    	  
							    	  Log.v("测试", "下拉刷新事件响应");
							    	  
							    	  Map<String, String> params= new HashMap<String, String>() ;
							    	  // No pageIndex is sent, so the current tab's first page is
							    	  // fetched again.
							    	  params.put("id", columnList.get(0).getList().get(titlePostin).getId());
							    	  Log.v("测试", "下拉刷新事件响应id-->"+columnList.get(0).getList().get(titlePostin).getId());
							          params.put("type", "m_infolist");
							    	  getNewsList = getNewsList(url,params);
							    	  
							    	  // A null fetch makes this read throw, and the catch turns
							    	  // that into code 7.
							    	  pagerInfo=getNewsList.get(0).getPagerInfo();
							    	  
							    	  Log.v("测试", "总数"+pagerInfo.getPageCount()) ;
									  Log.v("测试", "当前页"+pagerInfo.getCurrentPage()) ;
							    	  Log.v("测试", "选项卡位置"+titlePostin) ;
							    	  Message msg= new Message();
							    	  msg.arg1=3;
							    	  msg.setTarget(handler);
							    	  msg.sendToTarget();
								} catch (Exception e) {
									Message msg= new Message();
							    	  msg.arg1=7;
							    	  msg.setTarget(handler);
							    	  msg.sendToTarget();
								}
									
								}
							}).start();
						}
					});
			        
			        listView.setLastItemOnclickLinsner(new DropRefreshListView.RefreshListViewLastItemOnclickLinsner() {
			        	
			        	 
						@Override
						public void onRefresh() {
							// The strip is disabled and the button is swapped for the progress bar
							// until code 4 or 7 arrives.
							scrollTitle.setEnabled(false);
							addButton.setVisibility(View.GONE);
							lloprogressbar.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								@Override
								public void run() {
								try {
									
									 Log.v("测试", "加载更多按钮时候的选项卡位置"+titlePostin);
									 Map<String, String> params= new HashMap<String, String>() ;
									 params.put("id", columnList.get(0).getList().get(titlePostin).getId());
									 params.put("type", "m_infolist");
									 // Requests the page after the current one: currentPage "0"
									 // sends pageIndex "1". pagerInfo itself advances only in case
									 // 4, after a successful fetch.
									 params.put("pageIndex", String.valueOf(Integer.parseInt(pagerInfo.getCurrentPage())+1));
									 // Cleared first so a page from an earlier load-more is never
									 // taken for this one.
									 newgetNewsList=null;
									 
									 newgetNewsList = getNewsList(url, params);
									 
									 Message msg= new Message();
									 
									 if(newgetNewsList!=null){
										  msg.arg1=4;
									 }else{
										  msg.arg1=7;
										 Log.v("测试", "分页刷新按钮借口没读到数据");
									 }
					            	 msg.obj=newgetNewsList;
					            	 msg.setTarget(handler);
					            	 msg.sendToTarget();
					            	 
								} catch (Exception e) {
									
									Log.v("测试", "分页刷新按钮出现错误！！！！！！");
									
									Message msg= new Message();
					            	msg.arg1=7;
					            	msg.setTarget(handler);
					            	msg.sendToTarget();
								}
								}
							}).start();
						
						}
					});
			        
					ll.setVisibility(View.VISIBLE);
					rel.setVisibility(View.GONE);
					break;
				//选项卡单独变化之后，对应的滚动列表数据源
				case 2:
					Log.v("当前选项卡的栏目为", titlePostin+"");
					// Stored under arg2, the tab that started the fetch, not necessarily the one
					// selected now.
					pagerInfomap.put(msg.arg2, getNewsList.get(0).getPagerInfo());
					scrollmap.put(msg.arg2, getNewsList.get(0).getList());
					// A tab tapped while this one loaded stays shown, with its own paging; this one is
					// only cached.
					pagerInfo = pagerInfomap.get(titlePostin);
					if (msg.arg2 != titlePostin) {
						break;
					}
					Log.v("测试", "总数"+pagerInfomap.get(titlePostin).getPageCount()) ;
					Log.v("测试", "当前页"+pagerInfomap.get(titlePostin).getCurrentPage()) ;
					Log.v("测试", "选项卡位置"+titlePostin) ;
					if(pagerInfomap.get(titlePostin)==null)
					{
					addButton.setVisibility(View.GONE);
					lloprogressbar.setVisibility(View.GONE);
					}
					else if (Integer.parseInt(pagerInfomap.get(titlePostin).getPageCount()) > Integer
							.parseInt(pagerInfomap.get(titlePostin).getCurrentPage()) + 1) {
						 addButton.setVisibility(View.VISIBLE);
						 lloprogressbar.setVisibility(View.GONE);
					} else {
						 addButton.setVisibility(View.GONE);
						 lloprogressbar.setVisibility(View.GONE);
					}
					// adapter shows xinxiList, so it takes the new tab's titles, as a cached tab's do
					xinxiList.clear();
					   for(TestXinxiList item:getNewsList.get(0).getList()){
						        xinxiList.add(item.getTitle());
						      } 
						 adapter.notifyDataSetChanged();
						 listView.setAdapter(adapter);
						 ll.setVisibility(View.VISIBLE);
						 rel.setVisibility(View.GONE);
					break;
					
			  //下拉刷新以后数据源
				case 3:
					scrollTitle.setEnabled(true);
					Log.v("测试", "下拉刷新数据源size-->"+getNewsList.get(0).getList().size());
					Log.v("测试", "下拉刷新事件回调接收当前titlePostin"+titlePostin);
					
					// The refreshed first page replaces everything cached for this tab, including
					// any pages appended by load-more.
					scrollmap.put(titlePostin , getNewsList.get(0).getList());
					pagerInfomap.put(titlePostin, pagerInfo);
					if(pagerInfomap.get(titlePostin)!=null&&Integer.parseInt(pagerInfo.getPageCount()) > Integer.parseInt(pagerInfo
							.getCurrentPage()) + 1){
					    
						 addButton.setVisibility(View.VISIBLE);
						 lloprogressbar.setVisibility(View.GONE);
						
					}else{
						addButton.setVisibility(View.GONE);
						lloprogressbar.setVisibility(View.GONE);
					}
					
					Log.v("测试", "下拉刷新数据源xinxiList size-->"+xinxiList.size());
					xinxiList.clear();
					Log.v("测试", "下拉刷新xxxxxxx xinxiList size-->"+xinxiList.size());
					for(TestXinxiList item:getNewsList.get(0).getList()){
					    xinxiList.add(item.getTitle());
					       }
					Log.v("测试", "下拉刷新重新加载 xinxiList size-->"+xinxiList.size());
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
					listView.invalidate();
					// Ends the pull-down state that the refresh listener started.
					listView.onRefreshComplete();
					break;
					
				//点击加载更多按钮以后的数据源  上拉刷新以后的数据
				case 4:
					scrollTitle.setEnabled(true);
					Log.v("测试", "分页加载事件回调");
					 // Advances the page counter by one, e.g. "0" to "1", matching the pageIndex
					 // just fetched.
					 pagerInfo.setCurrentPage(String.valueOf(Integer.parseInt(pagerInfo.getCurrentPage())+1));
					 Log.v("测试", "分页数据添加之前的数据源size-->"+getNewsList.get(0).getList().size());
					 
					 for(TestXinxiList item: newgetNewsList.get(0).getList()){
							
							xinxiList.add(item.getTitle());
						}
					 // The new page is appended to this tab's cached list, so the scrollmap entry
					 // for this tab holds every page loaded so far.
					 scrollmap.get(titlePostin).addAll(newgetNewsList.get(0).getList());
					 
					 Log.v("测试", "分页数据添加之前的数据源size-->"+getNewsList.get(0).getList().size());
					 
					 adapter.notifyDataSetChanged();
					 listView.setAdapter(adapter);
					 listView.invalidate();
					 // The button is shown first, then hidden if the new page was the last: with
					 // pageCount "3" and currentPage now "2", 2 + 1 >= 3 hides it.
					 addButton.setVisibility(View.VISIBLE);
					 lloprogressbar.setVisibility(View.GONE);
					 
					 if((Integer.parseInt(pagerInfo.getCurrentPage()))+1>=(Integer.parseInt(pagerInfo.getPageCount())))
					 {  
						 addButton.setVisibility(View.GONE);
						 lloprogressbar.setVisibility(View.GONE);
					 }
					 
					 // Written back so the tab resumes from the right page when reselected.
					 pagerInfomap.put(titlePostin, pagerInfo);
					break;
					
				 //错误状态码 
				case 7:
					scrollTitle.setEnabled(true);
					Toast.makeText(context, "暂无信息", 2000).show();
					// A failed refresh ends its pull-down state, and a failed page brings the button
					// back so it can be asked again.
					listView.onRefreshComplete();
					// A visible progress bar means a load-more was in flight, so the button is
					// restored for another try.
					if (lloprogressbar.getVisibility() == View.VISIBLE) {
						addButton.setVisibility(View.VISIBLE);
						lloprogressbar.setVisibility(View.GONE);
					}
					break;
				}
			
			}
			
		};
		return 1;
	}

	/**    获得栏目列表   1    **/
	public List<TcolumnList> getColumnListItems(final String url,final Map<String, String> params) {
		// Fetches the JSON reply through JsonUtil and wraps it in brackets so that a single
		// top-level object parses as a one-element list. If content is null, trim throws inside
		// the try, so the result is null as well.
		List<TcolumnList> list =new ArrayList<TcolumnList>();
        String content=new JsonUtil().checkNetAndgetHttpJsonAndSaveSD(activity, url, params, false);
        Log.v("测试", "A03_textList上级导航栏目json-->"+content);
		Type type=new TypeToken<LinkedList<TcolumnList>>(){}.getType();
		Gson gson =new Gson();
		
		try {
			list = gson.fromJson("["+ content.trim() + "]", type);
		} catch (Exception e) {
			list=null;
		}
		// An empty list is turned into null, so callers need only one null check before reading
		// element 0.
		list=(list!=null&&list.size()>0)?list:null;
		return list;
	}

	/**
	 * 获得新闻列表 2
	 * 
	 * @param params
	 * @return
	 */
	private List<TextXinxi> getNewsList(final String url,final Map<String, String> params) {
		// Follows the same fetch, wrapping and null rules as getColumnListItems, but parses the
		// reply into TextXinxi items.
		List<TextXinxi> list =new ArrayList<TextXinxi>();
        String content=new JsonUtil().checkNetAndgetHttpJsonAndSaveSD(activity, url, params,false);
        Log.v("测试", "A03_textList本页的列表信息json-->"+content);
		Type type=new TypeToken<LinkedList<TextXinxi>>(){}.getType();
        Gson gson =new Gson();
        // A parse error gives null, as an empty reply does.
        try {
        	list = gson.fromJson("["+ content.trim() + "]", type);
        } catch (Exception e) {
        	list=null;
        }
        list=(list!=null&&list.size()>0)?list:null;
		return list;
		
	}
	
	
	
	
	/**
	 * 加载列表数据源
	 * 
	 * @return
	 */
	private Integer loadListView(final DropRefreshListView listView,
			ScrollTitle scrollTitle, String zurl) {

		// Adds one tab per sub-column in list order, so a tab's click position indexes straight
		// into columnList.get(0).getList().
		scrollTitle.setOption(BitmapFactory.decodeResource(
				activity.getResources(), R.drawable.slidebar));
		scrollTitle.setTextSize(20);
		scrollTitle.setTextColor(Color.BLACK);
		
		for(TcolumnListItems item:columnList.get(0).getList()){
			   scrollTitle.addText(item.getName());
		      }
		
		List<String> list = new ArrayList<String>();

		for(TestXinxiList item: getNewsList.get(0).getList()){
			
			list.add(item.getTitle());
		}
		
		// Caches tab 0's items here so item clicks work as soon as the list is shown.
		scrollmap.put(0, getNewsList.get(0).getList());
		
		listView.setAdapter(new M_DropRefreshListViewAdapter(context, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The code treats position 0 and position size + 1 as the header and footer rows,
				// so row p opens scrollmap entry p - 1. With 10 cached items, rows 1 to 10 open
				// entries 0 to 9 and row 11 does nothing.
				if(position!=0&&position!=(scrollmap.get(titlePostin).size()+1))
				context.startActivity(new Intent(context,A03_TextInfoActivity.class).putExtra("info", scrollmap.get(titlePostin).get(position-1)));
			}
		});
		return 1;
	}
	
	
}
