/*
 * Drives a home screen. Background threads fetch a carousel list and a paged news list as JSON and
 * parse them with Gson. A Handler then builds the TextGallery header and the list adapter on the
 * thread that called loadImageFlipper. Worker threads write both lists into shared fields
 * (getNewsIamge, getNewsList), the handlers read them, and the arg1 code picks which update to
 * apply. loadImageFlipper must run first: it creates the handler that getNewsList reports errors
 * to, and the handler's first-load branch builds flipper and calls loadListView. loadListView then
 * wires row clicks, a load-more button that appends the next page, and pull-to-refresh, which
 * reloads both lists.
 */
package com.selmevia.appbuilder.service.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.ET06513150EW935.A04_ImgInfoHtmlActivity;
import com.selmevia.appbuilder.ET06513150EW935.A05_SingleHtmlActivity;
import com.selmevia.appbuilder.ET06513150EW935.M_A02_Home_ListViewAdapter;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.pojo.PagerInfo;
import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.appbuilder.pojo.TextXinxi;
import com.selmevia.appbuilder.service.A02_HomeService;
import com.selmevia.appbuilder.views.TextGallery;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.DigestPass;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class A02_HomeServiceImpl implements A02_HomeService{
	private Activity context;
    private String str_path1 = null; // 我们的应用程序储存文件夹
    private String str_path2 = null; // 图片保存在sd卡中的文件夹
    private AsyncImageLoader loader = null;
    LinearLayout viewRel = null;
    TextGallery flipper = null;
    /**
     * Set true by the load-more and pull-to-refresh workers and cleared in their handler branches;
     * pull-to-refresh only starts while it is false.
     */
    private boolean isFooting =false;
    /**
     * Created in loadImageFlipper on the calling thread. getNewsList posts codes 5 and 6 to it,
     * and the background loads post 1 and 2.
     */
    Handler handler;
    /**
     * Parsed carousel response, of which only element 0 and its list are used; null when the fetch
     * failed or came back empty.
     */
    List<TextXinxi> getNewsIamge;
    /**
     * Parsed news response, replaced by each fetch. After a load-more it holds only the latest
     * page, whose pager info sets the next page index.
     */
    List<TextXinxi> getNewsList ;
    /**
     * Paging state from the latest news response, read by the load-more worker to choose
     * pageIndex.
     */
    private PagerInfo pagerInfo;
    /**
     * Rows backing the adapter; rebuilt by loadListView and appended to by load-more.
     */
    List<TestXinxiList> newsItems = null;
    M_A02_Home_ListViewAdapter adapter = null;
    int ceshi = 0;
	/**
	 * Comma-separated ids from the intent's "mome" extra: the first names the carousel column, the
	 * second the news column. Every split here reads index 1, so the value must be non-null and
	 * hold a comma; "12,34" gives ids 12 and 34.
	 */
	private String mome = null;
    /**
     * Both folder paths come from the external storage root plus the app_name string, with PrePic
     * inside the app folder; mome is read once here.
     */
    public A02_HomeServiceImpl(Activity context){
    	this.context  = context;
    	 str_path1 = Environment.getExternalStorageDirectory() + "/"
         + context.getResources().getString(R.string.app_name);
    	 str_path2 = Environment.getExternalStorageDirectory() + "/"
         + context.getResources().getString(R.string.app_name) + "/PrePic/";
    	 loader = new AsyncImageLoader(str_path2, 200);
		//得到模块
    	 Intent intent = context.getIntent();
    	 mome = intent.getStringExtra("mome");
    }
	/**
	 * Starts the first load and returns 1 at once; data arrives later through the handler. Until
	 * then the add button shows, the progress bar and ll are hidden and rel is shown, and the code
	 * 1 branch swaps ll and rel back. Must be called on a thread with a Looper, normally the UI
	 * thread, since the Handler binds to it.
	 */
	@Override
	public Integer loadImageFlipper(final String url,final int length,final int length_height,final DropRefresh_viewFlipperHeader_ListView listView,final LinearLayout ll,final RelativeLayout rel) {
		LinearLayout lloprogressbar = listView.getLloprogressbar();
		final Button addButton = listView.getAddButton();
		addButton.setVisibility(View.VISIBLE);
		lloprogressbar.setVisibility(View.GONE);
		ll.setVisibility(View.GONE);
		rel.setVisibility(View.VISIBLE);
		try {
			// A failure to create the folder is only printed, and loading carries on.
			CommonUtils.createDir(str_path1);// 创建该应用的文件夹
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		 
		// Codes: 1 first load, 2 pull-to-refresh, 5 server error, 6 network error. Any other code
		// falls through every branch and does nothing.
		handler =new Handler(){
			public void handleMessage(Message msg) {
				// 如果msg中附带了信息
				if (msg.obj != null) {
					msg.arg1 =Integer.parseInt(msg.obj.toString());
				}
				
				if (msg.arg1 == 1) {
					// Either list being null means a fetch failed or was empty, so only a toast is
					// shown and nothing is built.
					if (getNewsIamge == null || getNewsList == null) {
						Toast.makeText(context, "暂无数据", 2000).show();
					}else {
						
						final List<TestXinxiList> imageList = getNewsIamge.get(0).getList();
						
						pagerInfo = getNewsList.get(0).getPagerInfo();
						// Hides load-more when the next page index would reach the page count.
						// With pageCount 3 and currentPage 2, 3 <= 3 hides it; with currentPage 0,
						// 3 <= 1 is false and it stays.
						if (Integer.parseInt(pagerInfo.getPageCount())<=Integer.parseInt(pagerInfo.getCurrentPage())+1) {
							addButton.setVisibility(View.GONE);
							lloprogressbar.setVisibility(View.GONE);
						}else {
							addButton.setVisibility(View.VISIBLE);
							lloprogressbar.setVisibility(View.GONE);
						}
							// The header is inflated only here and kept in viewRel and flipper.
							// The refresh branch reuses flipper, so this branch must have run with
							// data before any refresh.
							viewRel = (LinearLayout) LayoutInflater
									.from(context).inflate(
											R.layout.a02_home_imageviewflipper_head,
											null);
							flipper = (TextGallery) viewRel
									.findViewById(R.id.a02_home_imageviewflipper_head);
							flipper.setNullImage(BitmapFactory.decodeResource(
									context.getResources(), R.drawable.muyoutupian));
					    	flipper.setTextBGColor(Color.argb(128, 0, 0, 0));
					    	flipper.setTextBGLineColor(Color.GRAY);
					    	flipper.setTextColor(Color.WHITE);
					    	flipper.setTextSize(12);
					    	flipper.setTextPadding(12);
							for (int i = 0; i < imageList.size(); i++) {
								// 添加数据：显示到首页的文字，对应的索引，首页图片地址
									flipper.addElement(imageList.get(i).getTitle(), i,CommonUtils.getServerBigImagePath(context)+imageList.get(i).getTitlePic());
							}
						
						System.out.println(imageList.size()+"<--iamgelist2.size");
						
						// The click position indexes imageList, matching the index given to
						// addElement. A04 opens when CommonUtils.isShare is true, otherwise A05.
						flipper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								if (null != imageList && imageList.size() >= 1) {
									Bundle bundle = new Bundle();
									bundle.putString("Title",
											imageList.get(position).getTitle());
									bundle.putString("imgurl",
											imageList.get(position).getTitlePic());
									Intent intent = null ;
									if (CommonUtils.isShare(context)) {
										intent = new Intent(context, A04_ImgInfoHtmlActivity.class);
									}else {
										intent = new Intent(context, A05_SingleHtmlActivity.class);
									}
									context.startActivity(intent.putExtra("isMore", 3)
											.putExtra("mainTitle", "首页新闻")
											.putExtra("info", imageList.get(position))
											.putExtra("id", imageList.get(position).getId())
											.putExtra("Title", imageList.get(position).getTitle())
											.putExtra("PublishDate",
													imageList.get(position).getPublishDate()));
								}
							}
						});
						// Passing viewRel makes loadListView add it as the list header.
						loadListView(listView, url, viewRel);
						ll.setVisibility(View.VISIBLE);
						rel.setVisibility(View.GONE);
					}
				}
				// 下拉刷新 首页新闻的操作
				if (msg.arg1 == 2) {
					Log.v("测试", "首页下拉刷新事件回调");
					if (getNewsIamge == null || getNewsList == null) {
						Toast.makeText(context, "暂无数据", 2000).show();
						listView.onRefreshComplete();
						isFooting=false;
					}else {
						
						final List<TestXinxiList> imageList = getNewsIamge.get(0).getList();
						
						// Same paging check as the first load, applied to the refreshed first
						// page.
						pagerInfo = getNewsList.get(0).getPagerInfo();
						if (Integer.parseInt(pagerInfo.getPageCount())<=Integer.parseInt(pagerInfo.getCurrentPage())+1) {
							addButton.setVisibility(View.GONE);
							lloprogressbar.setVisibility(View.GONE);
						}else {
							addButton.setVisibility(View.VISIBLE);
							lloprogressbar.setVisibility(View.GONE);
						}

						// Old slides are cleared before the new ones are added, so none from the
						// previous load remain.
						flipper.clear();
						flipper.setNullImage(BitmapFactory.decodeResource(
								context.getResources(), R.drawable.muyoutupian));
						flipper.setTextBGColor(Color.argb(128, 0, 0, 0));
						flipper.setTextBGLineColor(Color.GRAY);
						flipper.setTextColor(Color.WHITE);
						flipper.setTextSize(12);
						flipper.setTextPadding(12);
						for (int i = 0; i < imageList.size(); i++) {
							// 添加数据：显示到首页的文字，对应的索引，首页图片地址
								flipper.addElement(imageList.get(i).getTitle(), i,CommonUtils.getServerBigImagePath(context)+imageList.get(i).getTitlePic());
						}
						System.out.println(imageList.size()+"<--iamgelist2.size");
						
						flipper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								if (null != imageList && imageList.size() >= 1) {
									Bundle bundle = new Bundle();
									bundle.putString("Title",
											imageList.get(position).getTitle());
									bundle.putString("imgurl",
											imageList.get(position).getTitlePic());
									Intent intent = null ;
									if (CommonUtils.isShare(context)) {
										intent = new Intent(context, A04_ImgInfoHtmlActivity.class);
									}else {
										intent = new Intent(context, A05_SingleHtmlActivity.class);
									}
									context.startActivity(intent.putExtra("mainTitle", "首页新闻")
											.putExtra("isMore", 3)
											.putExtra("info",
													imageList
															.get(position))
											.putExtra("id", imageList.get(position).getId())
											.putExtra("Title",
													imageList.get(position).getTitle())
											.putExtra(
													"PublishDate",
													imageList.get(position)
															.getPublishDate()));
								}
							}
						});
					// Passing null keeps the header from being added twice. loadListView installs
					// a new adapter from the refreshed page and re-registers all listeners. The
					// refresh is then closed and isFooting cleared so pull-to-refresh works again.
					loadListView(listView, url, null);
					adapter.notifyDataSetChanged();
					listView.invalidate();
					listView.onRefreshComplete();
					isFooting=false;
					}
				}
				// Codes 5 and 6 come from getNewsList when the JSON helper returns one of the two
				// error strings.
				if (msg.arg1==5) {
					Toast.makeText(context,
						context.getResources().getString(
								R.string.serverconnection_error), 2000).show();
				}
				if (msg.arg1 == 6) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.netWorkError), 2000)
							.show();
				}
			}
		};
		//开始加载首页广告，首页新闻图片，首页新闻列表
		new Thread(new Runnable() {
			@Override
			public void run() {
				//得到首页新闻模块
				String[] split = mome.split(",");
				String mome1 = split[0];
				String mome2 = split[1];
				//加载轮播图片
				Map<String, String> params = new HashMap<String, String>();
		    	params.clear();//加载首页新闻图片
		    	params.put("id",mome1);
		    	params.put("type", "m_infolist");
		    	
		    	// The carousel is fetched before the news list, and code 1 is posted only after
		    	// both, so the handler sees both results.
		    	getNewsIamge = getNewsList(url, params, false);
		    	
		    	//加载首页新闻模块信息列表
		    	params.clear();
	        	params.put("id", mome2);
	        	params.put("type", "m_infolist");
	        	getNewsList = getNewsList(url, params, false);
	        	
	        	Message message = new Message();
	        	message.arg1 = 1;
				message.setTarget(handler);
				message.sendToTarget();
				
				
	        	 if (getNewsIamge != null) {
	        		 List<TestXinxiList> imageList = getNewsIamge.get(0).getList();
	        		 for (int i = 0; i < imageList.size(); i++) {
	        			//首页广告图片 如果文件夹里面已经有了图片 那么就直接从图片文件夹里面拿图片
	        			 //定义一个摘要算法对象
	        			 DigestPass digestPass=new DigestPass();
	        			 //对url进行摘要算法操作 得到一个String
	        			 String picName =  digestPass.getDigestPassWord(url);
	        			 

            				 Bitmap bmp = BitmapFactory.decodeFile(str_path2+picName+".jpg");
            				
		     			if (bmp!=null) {
		     				Message message5 = new Message();
		    				// 如果要向handler中传值那么一般就是使用Bundle
		    				Bundle bundle = new Bundle();
		    				// Bundle默认可保存很多类型的值
		    				bundle.putParcelable("img", bmp);
		    				bundle.putInt("postion", 0);
		    				message5.setData(bundle);
		    				handler.sendMessage(message5);
						}
					}
				}
	        	
			}
		}).start();;
	    // Returns before any data is loaded.
	    return 1;
		
	}
/**
 * Fetches JSON through JsonUtil, passing sd as its last argument. The helper signals failure by
 * returning the text of serverconnection_error or netWorkError; these are matched, posted to
 * handler as 5 or 6, and turned into null. Any other text is wrapped in brackets and parsed as a
 * list of TextXinxi, so one object "{...}" becomes a one-element list. A parse error, a null json
 * (trim throws inside the try) or an empty list also gives null, so callers get either null or a
 * non-empty list.
 */
private List<TextXinxi> getNewsList(String url, Map<String, String> params,boolean sd) {
	List<TextXinxi> data = new ArrayList<TextXinxi>();
	JsonUtil jsonUtil = new JsonUtil();
	String json = null;
	if (sd) {
		    	json = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(context,url, params,true);
		    	Log.v("测试", "访问首页列表信息接口返回json-->"+json);
		}else {
			System.out.println(url);
			System.out.println(params);
	        	json = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(context,url, params,false);
	        	Log.v("测试", "访问首页列表信息接口返回json-->"+json);
		}
		
		if (context.getResources().getString(R.string.serverconnection_error).equals(json)) {
			Message messa = new Message();
			messa.arg1 = 5;
			messa.setTarget(handler);
			messa.sendToTarget();
			return null;
		} else if (context.getResources().getString(R.string.netWorkError)
				.equals(json)) {
			Message messa = new Message();
			messa.arg1 = 6;
			messa.setTarget(handler);
			messa.sendToTarget();
			return null;
		} else {
			Type type = new TypeToken<LinkedList<TextXinxi>>() {
			}.getType();
			Gson gson = new Gson();
			try {
				data = gson.fromJson("[" + json.trim() + "]", type);
			} catch (Exception e) {
				return null;
			}
			if (data != null && data.size() <= 0) {
				return null;
			}
			return data;
		}


	
}
    /**
     * Fills the news list from getNewsList, fetching the first page on the calling thread if
     * nothing is held yet. Then registers row clicks, the load-more callback and pull-to-refresh.
     * getNewsList must be non-null after the first block, since element 0 is read next.
     */
    @Override
	public Integer loadListView(final DropRefresh_viewFlipperHeader_ListView listView,final String url,LinearLayout viewRel) {
    	if (getNewsList==null) {
    			//得到首页的信息
            	String mome2 = mome.split(",")[1];
            		Map<String, String> params = new HashMap<String, String>();
                	params.put("id", mome2);
                	params.put("type", "m_infolist");
                	getNewsList = getNewsList(url , params , false);
        	
		}
        // Each call rebuilds newsItems and a new adapter from the first page.
        newsItems = new ArrayList<TestXinxiList>();
        for (TestXinxiList item : getNewsList.get(0).getList())
        {
        	newsItems.add(item);
        }
        // Only a non-null header is added, so callers that rebuild the list pass null.
        if (viewRel!=null) {
        	Log.v("测试","首页head");
			listView.addHeaderView(viewRel);
		}
        adapter = new M_A02_Home_ListViewAdapter(
                newsItems, context);
        listView.setAdapter(adapter);
       
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Two header rows come before the data, so row 2 maps to newsItems[0]. With 10 items,
				// rows 2 to 11 map to indexes 0 to 9, and row 12, the one after the last item, is
				// ignored.
				if (position != 0 && position != 1
						&& position != (newsItems.size()+2)) {
					// Same target choice as the carousel: A04 when isShare is true, otherwise A05,
					// with the row's item and fields as extras.
					Intent intent = null;
					if (CommonUtils.isShare(context)) {
						intent = new Intent(context ,
								A04_ImgInfoHtmlActivity.class);
					}else {
						intent = new Intent(context ,
								A05_SingleHtmlActivity.class);
					}
				    context.startActivity(intent
									.putExtra("info",
											newsItems.get(position - 2))
									.putExtra(
											"Title",
											newsItems.get(position - 2).getTitle())
									.putExtra(
											"PublishDate",
											newsItems.get(position - 2)
													.getPublishDate())
									.putExtra(
											"id",
											newsItems.get(position - 2 ).getId())
									.putExtra("isMore", 3)
									.putExtra("mainTitle", "首页新闻"));
				}
			}
		});
        // Load-more: the button hides and the progress bar shows while one page is fetched on a
        // new thread.
        listView.setLastItemOnclickLinsner(new DropRefresh_viewFlipperHeader_ListView.RefreshListViewLastItemOnclickLinsner() {
			@Override
			public void onRefresh() {
				final LinearLayout lloprogressbar = listView.getLloprogressbar();
				final Button addButton = listView.getAddButton();
				addButton.setVisibility(View.GONE);
				lloprogressbar.setVisibility(View.VISIBLE);
				
				// Created inside the click callback, so it binds to the UI thread. arg1 1 shows the
				// page, read from the field rather than from msg.obj; arg1 7, a failed page load,
				// brings the button back.
				final Handler handlerlistView  = new Handler(){
					public void handleMessage(Message msg) {
						
						if (msg.arg1 == 1) {
							Log.v("测试","foot按钮小时");
							isFooting = false;
							addButton.setVisibility(View.VISIBLE);
							lloprogressbar.setVisibility(View.GONE);
							// Reads the shared field the worker just filled; code 1 is posted only
							// when it is non-null.
							for (TestXinxiList item : getNewsList.get(0).getList())
					        {
								// The new page is appended to newsItems, so earlier rows keep their
								// positions.
								newsItems.add(item);
					        }
							adapter.notifyDataSetChanged();
					        listView.invalidate();
					        pagerInfo = getNewsList.get(0).getPagerInfo();
					        //如果本次加载的数据是最后一个的话那么将加载更多按钮隐藏
							int curPage = Integer.parseInt(pagerInfo.getCurrentPage())+1;
							int allPage = Integer.parseInt(pagerInfo.getPageCount());
							if (curPage>=allPage) {
								addButton.setVisibility(View.GONE);
								lloprogressbar.setVisibility(View.GONE);
								
							}
							
						}
						// The button returns so the page can be asked for again. pagerInfo is left
						// as it was, so the retry requests the same pageIndex.
						if (msg.arg1 == 7) {
							isFooting = false;
							addButton.setVisibility(View.VISIBLE);
							lloprogressbar.setVisibility(View.GONE);
						}


					};
				};
				Runnable run = new Runnable() {

					public void run() {
						isFooting = true;
						try {
			            	Map<String, String> params = new  HashMap<String, String>() ;
			                	// The next page of the news list column (mome's second id), index currentPage + 1.
			                	params.put("id", mome.split(",")[1]);
			            	params.put("type", "m_infolist");
			            	// pagerInfo was set by the first-load handler before loadListView ran,
			            	// so the first load-more asks for currentPage + 1.
			            	params.put("pageIndex", String.valueOf(Integer.parseInt(pagerInfo.getCurrentPage())+1));
			            
			            	// getNewsList is replaced by this page alone; earlier pages survive
			            	// only in newsItems.
			            	getNewsList=null;
			            	getNewsList = getNewsList(url, params , false);
			            	Message message5 = new Message();
			            	if (getNewsList != null) {
								message5.arg1 = 1;
							}else {
								// arg1 7 marks a failed page load.
								message5.arg1 = 7;
								Log.v("测试", "分页刷新按钮借口没读到数据");
							}
							message5.obj = getNewsList;
							message5.setTarget(handlerlistView);
							message5.sendToTarget();
		    	} catch (Exception e) {
		    		Log.v("测试", "分页刷新按钮出现错误！！！！！！");
		    		Message messageNo = new Message();
					messageNo.arg1 = 7;
					messageNo.setTarget(handlerlistView);
					messageNo.sendToTarget();
		    	}
					}
				};
				new Thread(run).start();
			}
		});
        // 下拉刷新重新加载首页数据
        listView.setonRefreshListener(new DropRefresh_viewFlipperHeader_ListView.OnRefreshListener() {
            @Override
        	public void onRefresh() {
        		// Skips the refresh while a background load has isFooting set; the worker sets it,
        		// and the handler's code 2 branch clears it.
        		if (!isFooting) {
        			Runnable run = new Runnable() {
        				public void run() {
        					isFooting = true;
        					// Same two fetches as the first load, but posting code 2 so the
        					// handler refills the existing header instead of inflating a new one.
        					String[] split = mome.split(",");
        					String mome1 = split[0];
        					String mome2 = split[1];
        					//加载轮播图片
        					Map<String, String> params = new HashMap<String, String>();
        			    	params.clear();//加载首页新闻图片
        			    	params.put("id",mome1);
        			    	params.put("type", "m_infolist");
        			    	getNewsIamge = getNewsList(url, params, false);
        			    	
        			    	//加载首页新闻模块信息列表
        			    	params.clear();
        		    		params.put("id", mome2);
        		    		params.put("type", "m_infolist");
        			    	
        			    	getNewsList = getNewsList(url, params , false);
        			    	Message message = new Message();
        			    	message.arg1 = 2;
    						message.setTarget(handler);
    						message.sendToTarget();
        		        	
        		        	 if (getNewsIamge != null) {
        		        		 List<TestXinxiList> imageList = getNewsIamge.get(0).getList();
        		        		 for (int i = 0; i < imageList.size(); i++) {
        		        			//首页广告图片 如果文件夹里面已经有了图片 那么就直接从图片文件夹里面拿图片
        		        			 //定义一个摘要算法对象
        		        			 DigestPass digestPass=new DigestPass();
        		        			 //对url进行摘要算法操作 得到一个String
        		        			 String picName =  digestPass.getDigestPassWord(url);
        		        			 
        		        			 Bitmap bmp = BitmapFactory.decodeFile(str_path2+picName+".jpg");

        		     			if (bmp!=null) {
        		     				Message message5 = new Message();
        		    				// 如果要向handler中传值那么一般就是使用Bundle
        		    				Bundle bundle = new Bundle();
        		    				// Bundle默认可保存很多类型的值
        		    				bundle.putParcelable("img", bmp);
        		    				bundle.putInt("postion", 0);
        		    				message5.setData(bundle);
        		    				handler.sendMessage(message5);
        						}
        					}
        				}
        			    	}
        			};
    			new Thread(run).start();
        		}
        	}
        });    
        // Returns 1 in every case; loads started by the callbacks report through the handlers.
        return 1;

	}

}
