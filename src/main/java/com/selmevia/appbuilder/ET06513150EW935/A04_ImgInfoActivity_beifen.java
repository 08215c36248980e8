/*
 * Shows one article fetched from the server as a list of text and picture items, and lets the user
 * share it and read or post comments on a second side reached by a 3D flip. Worker threads load
 * the article, load the comment list and post comments. They hand results over through the fields
 * infos, comliost and pinglunInfoList, then post a message to handler, whose arg1 picks the step:
 * 1 builds the article, 2 shows the comments, and 5 or 6 shows an error toast. Resize events of
 * the two ResizeLayouts go through InputHandler, which swaps each side's share bar and write bar.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selmevia.appbuilder.module.Rotate3dAnimation;
import com.selmevia.appbuilder.pojo.ContentList;
import com.selmevia.appbuilder.pojo.PinglunInfo;
import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.appbuilder.service.impl.CallbackImpl;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.appbuilder.views.ResizeLayout;
import com.selmevia.appbuilder.views.ResizeLayout.OnResizeListener;
import com.selmevia.common.utils.CommonUtils;
import com.selmevia.common.utils.DigestPass;
import com.selmevia.common.utils.imageload.AsyncImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reads the extras mainTitle, Title, PublishDate, id and titlebar from its starting intent, and
 * the id extra keys every server request made here.
 */
public class A04_ImgInfoActivity_beifen extends A00_MyExitActivity{
	private static final int MSG_RESIZE = 1;
	/**
	 * BIGGER and SMALLER are only ever compared against arg1, so BIGGER sharing the value 1 with
	 * MSG_RESIZE, which travels in what, causes no clash.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private AlertDialog dialog; 
	/**
	 * Set in onCreate and used both as the AsyncImageLoader folder and by loadImage's own cache
	 * lookup, so both read the same directory.
	 */
	private String str_path2 = null;
	AsyncImageLoader loader = null;
	private Handler handler = null;
	/**
	 * Written by the loading thread and read in handler case 1; comliost holds the content items
	 * of the first and only record used.
	 */
	List<TestXinxiList> infos = null;
	List<ContentList> comliost = null;
	private TextView titletext = null;
	private LinearLayout  layout = null;
	private TextView dateTv = null;
	private RelativeLayout xinxiRel = null;
	private RelativeLayout lbg = null;
	private LinearLayout llbg = null;
	private TextView mainTitle = null;
	
	//评论模块
	private Button shareBtn = null;
	private Button pingLunBtn = null;
	private Button pinglungfasongbtn = null;
	private EditText pinglunEdt = null;
	private ImageView  xiegentie = null;
	private LinearLayout shareLayout = null;
	private LinearLayout pinlunLayout = null;
	ResizeLayout articleLayout = null;
	private ResizeLayout commentLayout = null;
	private ViewGroup view = null;
	private Button articleBtn = null;
	/**
	 * Written by worker threads before they post arg1 2, so handler case 2 always reads the list
	 * fetched just before it.
	 */
	List<PinglunInfo> pinglunInfoList = null;
	
	private LinearLayout commentListLayout = null;
    private RelativeLayout llloading = null;
    private TextView listTitleTv = null;
    private ListView listView = null;
    private Button pinglunfasongButton = null;
    private ImageView pinglunreturnImg = null;
    
    
    
	
	private Button shareBtnpinglun = null;
	private Button pinglungfasongbtnpinglun = null;
	private EditText pinglunEdtpinglun = null;
	private ImageView  xiegentiepinglun = null;
	private LinearLayout shareLayoutpinglun = null;
	private LinearLayout pinlunLayoutpinglun = null;
	/**
	 * Created while the activity is constructed, so it is bound to the main looper and its handler
	 * code may touch views.
	 */
	private InputHandler mHandler = new InputHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a04_imginfo);
		xinxiRel = (RelativeLayout)findViewById(R.id.xinxirel);
		dateTv = (TextView)findViewById(R.id.xiangxiTime);
		layout = (LinearLayout)findViewById(R.id.mainlin);
		titletext = (TextView)findViewById(R.id.xiangxiTitle);
		lbg = (RelativeLayout)findViewById(R.id.llloading);
		llbg =(LinearLayout) findViewById(R.id.llbg);
		shareBtn = (Button)findViewById(R.id.shareBtn);
		pingLunBtn = (Button)findViewById(R.id.pinglunBtn);
		mainTitle = (TextView)findViewById(R.id.maintitletext);
		mainTitle.setText(getIntent().getStringExtra("mainTitle"));
		
		
		view = (ViewGroup)findViewById(R.id.l);
		commentLayout = (ResizeLayout)findViewById(R.id.root_layout2222);
		articleBtn = (Button)findViewById(R.id.pinglunfasongButton);
		
		 shareBtnpinglun = (Button)findViewById(R.id.shareBtnpinglun);
		 listView = (ListView)findViewById(R.id.listviewnidongde);
		 pinglunreturnImg = (ImageView)findViewById(R.id.pinglunreturnImg);
		 listTitleTv = (TextView)findViewById(R.id.listTitleTv);
		 llloading = (RelativeLayout) findViewById(R.id.llloadingpinglun);
		 commentListLayout = (LinearLayout) findViewById(R.id.ll_displaypinglun);
		 listTitleTv.setText("评论列表");
		 pinglunreturnImg.setVisibility(View.GONE);
		
		pinglunEdt = (EditText)findViewById(R.id.edit);
		pinglungfasongbtn = (Button)findViewById(R.id.pinglungfasongbtn);
		shareLayout = (LinearLayout)findViewById(R.id.llbgasd222);
		pinlunLayout = (LinearLayout)findViewById(R.id.llbgasd11111);
		
		xiegentie = (ImageView)findViewById(R.id.ceshi);
		// Toggles the keyboard after a 100 ms Timer delay, then sends handler a message with arg1
		// left at 0, which matches none of its cases.
		xiegentie.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new Timer().schedule(new TimerTask() {
				      public void run() {
				    	  Log.v("测试","我被点了弹出输入法");
				          InputMethodManager  inputMethodManager = (InputMethodManager) 
				        		  getSystemService(INPUT_METHOD_SERVICE);
				          inputMethodManager.toggleSoftInput(0,
				          InputMethodManager.HIDE_NOT_ALWAYS);
				          Message mg = new Message();
				          mg.setTarget(handler);
				          mg.sendToTarget();
				      }
				}, 100);
			}
		});
		
		 pinglunEdtpinglun = (EditText)findViewById(R.id.editpinglun);
		 pinglungfasongbtnpinglun = (Button)findViewById(R.id.pinglungfasongbtnpinglun);
		 shareLayoutpinglun = (LinearLayout)findViewById(R.id.llbgasd222pinglun);
		 pinlunLayoutpinglun = (LinearLayout)findViewById(R.id.llbgasd11111pinglun);
		 xiegentiepinglun = (ImageView)findViewById(R.id.ceshipinglun);
		
		 xiegentiepinglun.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new Timer().schedule(new TimerTask() {
					      public void run() {
					          InputMethodManager  inputMethodManager = (InputMethodManager) 
					        		  getSystemService(INPUT_METHOD_SERVICE);
					          inputMethodManager.toggleSoftInput(0,
					          InputMethodManager.HIDE_NOT_ALWAYS);
					          Message mg = new Message();
					          mg.setTarget(handler);
					          mg.sendToTarget();
					      }
					}, 100);
				}
			});
		 
		
		// The same view as commentLayout, looked up again by the same id.
		ResizeLayout anRelativeLayout = (ResizeLayout)findViewById(R.id.root_layout2222);
		anRelativeLayout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				Message msg = new Message();
				msg.what = 2;
				// A height drop gives SMALLER, for example 800 to 500, and any other change gives
				// BIGGER, including equal heights.
				msg.arg1 = h < oldh ? SMALLER : BIGGER;
				Log.v("测试","输入法切换出现");
				mHandler.sendMessage(msg);
			}


		});
		
		articleLayout = (ResizeLayout)findViewById(R.id.root_layout);
		articleLayout.setOnResizeListener(new OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				Message msg = new Message();
				
				msg.what = MSG_RESIZE;
				msg.arg1 = h < oldh ? SMALLER : BIGGER;
				mHandler.sendMessage(msg);
			}


		});
		
		
		// The loading view stays up and the content stays hidden until handler case 1 swaps them.
		// If loading fails, only an error toast appears and the spinner remains.
		lbg.setVisibility(View.VISIBLE);
		llbg.setVisibility(View.GONE);
		//判断列表底部是否显示功能按钮
		if(getIntent().getIntExtra("titlebar", 0) == 1 ){
			((RelativeLayout)findViewById(R.id.llbgasd)).setVisibility(View.GONE);
		}
		String StrTitle = getIntent().getStringExtra("Title");
		if(StrTitle != null && !"".equals(StrTitle)){
			titletext.setText(StrTitle);
		}
		String dateStr = getIntent().getStringExtra("PublishDate");
		if(dateStr != null && !"".equals(dateStr)){
			dateTv.setText(dateStr);
		}else{
			xinxiRel.setVisibility(View.GONE);
		}
		// Cache folder under external storage, named after the app with a PrePic subfolder.
		str_path2 = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/PrePic/";
		loader  = new AsyncImageLoader(str_path2,200);
		// Dispatches on arg1, not what. It must be assigned before the loading thread below
		// starts, because getNewsList posts error messages to it.
		handler = new Handler(){
			
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 1:
					lbg.setVisibility(View.GONE);
					llbg.setVisibility(View.VISIBLE);
					// Items are added in server order, text of type text becoming an 18 dip black
					// TextView and pic becoming a 240x180 dp image; any other type is skipped.
					for(ContentList list : comliost){
					
						if(list.getType().equals("text")){
							TextView txtView = new TextView(A04_ImgInfoActivity_beifen.this);
							txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
							txtView.setText(list.getItemValue());
							txtView.setTextColor(Color.BLACK);
							txtView.setPadding(5, 5, 5, 0);
							layout.addView(txtView);
							
						}
						if(list.getType().equals("pic")){
							ImageView imageview = new ImageView(A04_ImgInfoActivity_beifen.this);
							imageview.setLayoutParams(new LinearLayout.LayoutParams(dp2px(240),
									dp2px(180)));
							Log.v("测试","加载图片控件事件走了没");
							imageview.setPadding(5, 5, 5, 0);
							imageview.setImageResource(R.drawable.imgloding);
							// The thumbnail comes from the server image path plus the item value,
							// while a tap opens the big image path built from the same value.
							loadImage(CommonUtils.getServerImagePath(A04_ImgInfoActivity_beifen.this) + list.getItemValue() , imageview  );
							layout.addView(imageview);
							imageview.setOnClickListener(new MyOnClick(CommonUtils.getServerBigImagePath(A04_ImgInfoActivity_beifen.this) + list.getItemValue()));
						}
					}
					//首页底部分享按钮
					shareBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String []items = new String[]{"分享到新浪微博","分享到腾讯微博","分享到网易微博","分享到搜狐微博","分享到其他"};
							AlertDialog alertdialog=new AlertDialog.Builder(A04_ImgInfoActivity_beifen.this)    
						    .setTitle("分享")    
						    .setItems(items, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									Intent intentWeibo = new Intent(A04_ImgInfoActivity_beifen.this,M01_WeiboSendActivity.class);
									StringBuffer buffer= new StringBuffer();
									// Titles longer than 15 characters are cut to their first 14,
									// so a 20-character title keeps 14 while a 15-character one is
									// kept whole. The download link comes from the first app
									// config entry.
									buffer.append("我在\"").append(CommonUtils.getCompanyName(A04_ImgInfoActivity_beifen.this)).append("\"手机客户端,发现了 文章《")
									.append(StrTitle == null ? "" : StrTitle.length()>15?StrTitle.substring(0, 14):StrTitle).append("》,详情请下载\"").append(CommonUtils.getCompanyName(A04_ImgInfoActivity_beifen.this))
									.append("\"手机客户端,下载地址：").append(CommonUtils.getAppConfigInfo(A04_ImgInfoActivity_beifen.this).get(0).getDownloadUrl());
									String info = buffer.toString();
									intentWeibo.putExtra("info", info);
									// Choices 0 to 3 go to M01_WeiboSendActivity with a Constants
									// code for the target, and choice 4 hands the plain text to
									// the system share chooser.
									switch (which) {
									case 0:
										startActivity(intentWeibo.putExtra("which", Constants.SINA));
										break;
									case 1:
										startActivity(intentWeibo.putExtra("which", Constants.QQ));
										break;
									case 2:
										startActivity(intentWeibo.putExtra("which", Constants.W163));
										break;
									case 3:
										startActivity(intentWeibo.putExtra("which", Constants.SOHU));
										break;
									case 4:
										Intent inent = new Intent(Intent.ACTION_SEND);
										inent.putExtra(Intent.EXTRA_TEXT, info);
										inent.setType("text/plain");
										startActivity(Intent.createChooser(inent, "请选择分享方式"));
										break;
									default:
										break;
									}
								}
							}).setNegativeButton("取消", null)
						    .create();    
						  alertdialog.show();    
						}
					});
					//点击评论按钮
					pingLunBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Flips to the comment side at once, while the list is still loading.
							// The spinner shows until case 2 runs.
							go();
							commentListLayout.setVisibility(View.GONE);
							llloading.setVisibility(View.VISIBLE);
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									Map<String, String> pramarater = new HashMap<String, String>();
									String info_ID = getIntent().getStringExtra("id");
									pramarater.put("infoID", info_ID);
									String pinglunUrl = CommonUtils.getServerPath(A04_ImgInfoActivity_beifen.this) + "commentList.aspx";
									pinglunInfoList = getPinglunInfoList(pinglunUrl, pramarater);
									Message mg = new Message();
									mg.arg1 = 2;
									mg.setTarget(handler);
									mg.sendToTarget();
								}
							}).start();
							
							
						}
					});
					
					articleBtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// go() toggles whichever side is visible, so this button flips back to
							// the article.
							go();
						}
					});
					//评论中的发送内容
					pinglungfasongbtn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							pinglungfasong(pinglunEdt);
						}
					});
					
					break;
				case 2:
					commentListLayout.setVisibility(View.VISIBLE);
			        llloading.setVisibility(View.GONE);
			        // Once an empty view is set, the ListView shows it whenever its adapter is
			        // absent or has no items.
			        View emptyview = (View)findViewById(R.id.empty);
					listView.setEmptyView(emptyview);
			        // A null or empty result leaves the current adapter in place, so comments
			        // already shown stay after a failed reload.
			        if(pinglunInfoList != null && pinglunInfoList.size()>0){
			        	listView.setAdapter(new Pinglunadapter(pinglunInfoList));
			        }
					
					// The comment side's share and send listeners are attached again each time a
					// comment list arrives, replacing the earlier ones.
					shareBtnpinglun.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String []items2 = new String[]{"分享到新浪微博","分享到腾讯微博","分享到网易微博","分享到搜狐微博","分享到其他"};
							AlertDialog alertdialog=new AlertDialog.Builder(A04_ImgInfoActivity_beifen.this)    
						    .setTitle("分享")    
						    .setItems(items2, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intentWeibo = new Intent(A04_ImgInfoActivity_beifen.this,M01_WeiboSendActivity.class);
									StringBuffer buffer = new StringBuffer();
									buffer.append("我在\"").append(CommonUtils.getCompanyName(A04_ImgInfoActivity_beifen.this)).append("\"手机客户端,发现了 文章《")
									.append(StrTitle == null ? "" : StrTitle.length()>15?StrTitle.substring(0, 14):StrTitle).append("》,详情请下载\"").append(CommonUtils.getCompanyName(A04_ImgInfoActivity_beifen.this))
									.append("\"手机客户端,下载地址：").append(CommonUtils.getAppConfigInfo(A04_ImgInfoActivity_beifen.this).get(0).getDownloadUrl());
									String info = buffer.toString();
									intentWeibo.putExtra("info", info);
									switch (which) {
									case 0:
										startActivity(intentWeibo.putExtra("which", Constants.SINA));
										break;
									case 1:
										startActivity(intentWeibo.putExtra("which", Constants.QQ));
										break;
									case 2:
										startActivity(intentWeibo.putExtra("which", Constants.W163));
										break;
									case 3:
										startActivity(intentWeibo.putExtra("which", Constants.SOHU));
										break;
									case 4:
										Intent inent = new Intent(Intent.ACTION_SEND);
										inent.putExtra(Intent.EXTRA_TEXT, info);
										inent.setType("text/plain");
										startActivity(Intent.createChooser(inent, "请选择分享方式"));
										break;
									default:
										break;
									}
								}
							}).setNegativeButton("取消", null)
						    .create();    
						  alertdialog.show(); 
						}
					});
					
					pinglungfasongbtnpinglun.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							pinglungfasong(pinglunEdtpinglun);
						}
					});
					break;
				case 5:
					Toast.makeText(A04_ImgInfoActivity_beifen.this, getResources().getString(R.string.serverconnection_error),2000).show();
					break;
				case 6:
					Toast.makeText(A04_ImgInfoActivity_beifen.this, getResources().getString(R.string.netWorkError),2000).show();
					break;
				}
			}
			
		};
		// Loads the article off the main thread. A null result sends no message, because
		// getNewsList has already posted any error toast.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String id = getIntent().getStringExtra("id");
				Map<String, String> param = new HashMap<String, String>();
				param.put("id", id);
				param.put("type", "m_singlepage");
				Log.v("测试","单页列表的接口 ID-->"+id);
				String newslistUrl = CommonUtils.getServerPath(A04_ImgInfoActivity_beifen.this) + "info.aspx";
				infos = getNewsList(newslistUrl, param);
				if(infos!=null){
					// A non-null infos always has at least one record, since getNewsList turns an
					// empty list into null.
					comliost = infos.get(0).getContentList();
					Message msg = new Message();
					msg.arg1 = 1;
					msg.setTarget(handler);
					msg.sendToTarget();
				}
			}
		}).start();
		
		
		
		// Any touch that reaches the decor view hides the keyboard, and returning false lets the
		// touch carry on to other handling.
		getWindow().getDecorView().setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputmanger = (InputMethodManager)  getSystemService(  INPUT_METHOD_SERVICE); 
				 inputmanger.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				 return false;
			}
		});
	}
	
	
	 /**
	  * Returns null for a server error (after posting arg1 5), for a network error (after posting
	  * arg1 6), for an unparsable reply, or for an empty list. A non-null result therefore has one
	  * record or more. It runs on a worker thread, so it only posts to handler and touches no
	  * views.
	  */
	 private List<TestXinxiList> getNewsList(String url,
				Map<String, String> param) {
			List<TestXinxiList> xinxilist = new ArrayList<TestXinxiList>();
			String JsonStr = new JsonUtil().checkNetAndgetHttpJsonAndSaveSD(
					A04_ImgInfoActivity_beifen.this, url, param, false);
			Log.v("测试","访问相信信息接口返回的json--->" + JsonStr);
			// The fetch reports failure by returning the text of one of these string resources, so
			// the reply is compared with them before any parsing.
			if (getResources().getString(R.string.serverconnection_error).equals(
					JsonStr)) {
				Message mg = new Message();
				mg.arg1 = 5;
				mg.setTarget(handler);
				mg.sendToTarget();
				return null;
			} else if (getResources().getString(R.string.netWorkError).equals(
					JsonStr)) {
				Message mg = new Message();
				mg.arg1 = 6;
				mg.setTarget(handler);
				mg.sendToTarget();
				return null;

			} else {
				Type type = new TypeToken<LinkedList<TestXinxiList>>() {
				}.getType();// 指定集合对象属性
				Gson gson = new Gson();
				List<TestXinxiList> listInfo = null;
				try {
					// The reply is a single JSON object, so it is wrapped in brackets to parse as
					// a one-element list.
					String jsonStr = "[" + JsonStr.trim() + "]";
					listInfo = gson.fromJson(
							jsonStr, type);
				} catch (Exception e) {
					// An unreadable reply (null when it does not decrypt) counts as no result.
				}
				if (listInfo != null && listInfo.size() <= 0) {
					return null;
				}
				return listInfo;
			}

		}
	 
	 /**
	  * Follows the same error and null rules as getNewsList, but the reply is parsed as a JSON
	  * array directly with no wrapping.
	  */
	 private List<PinglunInfo> getPinglunInfoList(String url,
				Map<String, String> param) {
			List<PinglunInfo> xinxilist = new ArrayList<PinglunInfo>();
			String JsonStr = new JsonUtil().checkNetAndgetHttpJsonAndSaveSD(
					A04_ImgInfoActivity_beifen.this, url, param, false);
			Log.v("测试1","发送评论!!!!!!!!!之后返回的数据"+JsonStr);
			if (getResources().getString(R.string.serverconnection_error).equals(
					JsonStr)) {
				Message mg = new Message();
				mg.arg1 = 5;
				mg.setTarget(handler);
				mg.sendToTarget();
				return null;
			} else if (getResources().getString(R.string.netWorkError).equals(
					JsonStr)) {
				Message mg = new Message();
				mg.arg1 = 6;
				mg.setTarget(handler);
				mg.sendToTarget();
				return null;

			} else {
				Type type = new TypeToken<LinkedList<PinglunInfo>>() {
				}.getType();// 指定集合对象属性
				Gson gson = new Gson();
				List<PinglunInfo> listInfo = null;
				try {
					listInfo = gson.fromJson(
							JsonStr.trim(), type);
				} catch (Exception e) {
					// An unreadable reply (null when it does not decrypt) counts as no comments.
				}
				Log.v("测试1", "size!!"+(listInfo != null ? listInfo.size() : 0));
				if (listInfo != null && listInfo.size() <= 0) {
					return null;
				}
				return listInfo;
			}

		}
	
	/**
	 * Looks first for a file named by the URL digest plus .jpg in str_path2, and decodeFile
	 * returns null when it is missing. Otherwise it asks the loader, and if that returns null here
	 * the view keeps what it had, such as the caller's loading placeholder.
	 */
	private void loadImage(String url,ImageView imageview){
		DigestPass dp = new DigestPass();
		Bitmap cacheBitmap=BitmapFactory.decodeFile(str_path2 + dp.getDigestPassWord(url)+".jpg");
		if(cacheBitmap  != null)
			imageview.setImageBitmap(cacheBitmap);
		else 
		{	CallbackImpl cc = new CallbackImpl(imageview,this);
			Drawable cacheImage = loader.loadDrawable(url,cc);
			if(cacheImage != null)
				imageview.setImageDrawable(cacheImage);
		}
	}
	
	/**
	 * Opens the full-size image in a WebView dialog with zoom controls; the dialog is kept in the
	 * dialog field.
	 */
	class MyOnClick implements OnClickListener {
		private String url= null;
		public MyOnClick(String url) {
			this.url=url;
		}
		@Override
		public void onClick(View v) {
			View view = getLayoutInflater().inflate(R.layout.image_webview, null);
			
			WebView webview = (WebView)view.findViewById(R.id.web);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.loadUrl(url);
			AlertDialog.Builder ibuilder = new AlertDialog.Builder(A04_ImgInfoActivity_beifen.this);
			dialog = ibuilder.setView(view).create();
			dialog.show();
		}
	}
	
	private int dp2px(float dp)
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Rounds to the nearest pixel: at density 1.5, 240 dp gives 360.5 and becomes 360, and 180
		// dp gives 270.
		return (int) (dp * metrics.density + 0.5f);
	}
	
	
	/**
	 * go() flips between articleLayout and commentLayout in two 200 ms halves. The first turns 0 to 90
	 * degrees. Visibility is swapped at the end of it, when the view is edge-on, and the second
	 * half turns 270 to 360 degrees.
	 */
	private void go() {
		// The pivot is the view's centre, read at call time, so go() needs the view laid out to
		// turn about its middle.
		Rotate3dAnimation anim = new Rotate3dAnimation(0, 90, view.getWidth() / 2,
				view.getHeight() / 2, 300, true);
		anim.setDuration(200);
		anim.setFillAfter(true);
		anim.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(anim);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The current visibility of articleLayout picks the direction, so each call flips
				// to the other side.
				if (articleLayout.getVisibility() == View.VISIBLE) {
					articleLayout.setVisibility(View.GONE);
					commentLayout.setVisibility(View.VISIBLE);
					commentLayout.requestFocus();
				} else {
					articleLayout.setVisibility(View.VISIBLE);
					commentLayout.setVisibility(View.GONE);
					articleLayout.requestFocus();
				}
				Rotate3dAnimation anim = new Rotate3dAnimation(270, 360,
						view.getWidth() / 2, view.getHeight() / 2, 300, false);
				anim.setFillAfter(true);
				anim.setInterpolator(new DecelerateInterpolator());
				anim.setDuration(200);
				view.startAnimation(anim);
			}
		});
	}
	
	
	/**
	 * Takes the field of whichever side was used, so both send buttons share this code.
	 */
	private void pinglungfasong(final EditText editpinglun) {
		
		
		final String content = editpinglun.getText().toString().trim();
		//判断评论内容是否为空
		if(content.equals("")){
			Toast.makeText(A04_ImgInfoActivity_beifen.this, "内容不能为空", 2000).show();
			return;
		}
		
		// Exactly 1000 characters are accepted and 1001 are refused.
		if(content.length()>1000){
			Toast.makeText(A04_ImgInfoActivity_beifen.this, "您填写的内容超过1000字,请删减内容", 2000).show();
			return;
		}
		
		// The list is hidden behind the spinner until the reload at the end of the thread posts
		// arg1 2.
		commentListLayout.setVisibility(View.GONE);
        llloading.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				String infoId = getIntent().getStringExtra("id");
				param.put("infoID", infoId);
				param.put("content", content);
				JsonUtil jsonutil = new JsonUtil();
				String pinglunurl = CommonUtils.getServerPath(A04_ImgInfoActivity_beifen.this) + "comment.aspx";
				String JsonStr = jsonutil.checkNetAndgetHttpJsonAndSaveSD(A04_ImgInfoActivity_beifen.this, pinglunurl, param, false);
				Log.v("测试","发送评论之后返回的数据" + JsonStr);
				// The post failed when the fetch answers with one of its error texts, which is then
				// shown instead of the success toast, and the field keeps the comment.
				final boolean sent = !getResources().getString(R.string.serverconnection_error).equals(JsonStr)
						&& !getResources().getString(R.string.netWorkError).equals(JsonStr);
				// The toast and the field reset run on the main thread, because this code runs on
				// a worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(A04_ImgInfoActivity_beifen.this, sent ? "评论成功" : JsonStr, 2000).show();
						if (sent) {
							editpinglun.setText("");
						}
					}
				});
				//	发送评论之后再次拉去评论列表
				param.remove("content");
				param.put("infoID", infoId);
				String pinlunlist = CommonUtils.getServerPath(A04_ImgInfoActivity_beifen.this) + "commentList.aspx";
				pinglunInfoList = getPinglunInfoList(pinlunlist, param);
				Message message = new Message();
				message.arg1 = 2;
				message.setTarget(handler);
				message.sendToTarget();
			}
		}).start();
		// Runs on the main thread right after the worker starts, so the keyboard closes without
		// waiting for the post.
		InputMethodManager  inputMethodManager = (InputMethodManager) 
        		  getSystemService(INPUT_METHOD_SERVICE);
        	inputMethodManager.hideSoftInputFromWindow(editpinglun.getWindowToken(), 0);
	}
	
	
	/**
	 * Its messages come only from the two resize listeners in onCreate, and it runs on the main
	 * looper.
	 */
	class InputHandler extends Handler{
		
		public void handleMessage(android.os.Message msg) {
		// InputHandler switches on what. MSG_RESIZE (1) comes from articleLayout and 2 comes from
		// commentLayout. Each arg1 says whether that layout grew or shrank.
		switch (msg.what) {
		case MSG_RESIZE:
			if(msg.arg1 == BIGGER){
				shareLayout.setVisibility(View.VISIBLE);
				pinlunLayout.setVisibility(View.GONE);
			}else{
				// A smaller layout swaps the share bar for the write bar and focuses the field,
				// and a larger one swaps them back.
				pinglunEdt.requestFocus();
				shareLayout.setVisibility(View.GONE);
				pinlunLayout.setVisibility(View.VISIBLE);
			}
			
			break;
			case 2:
				if(msg.arg1 == BIGGER){
					shareLayoutpinglun.setVisibility(View.VISIBLE);
					pinlunLayoutpinglun.setVisibility(View.GONE);
				}else{
					pinglunEdtpinglun.requestFocus();
					shareLayoutpinglun.setVisibility(View.GONE);
					pinlunLayoutpinglun.setVisibility(View.VISIBLE);
				}
			default:
				break;
			}
		super.handleMessage(msg);
		}
	}
	
	/**
	 * Holds the list it is given, and case 2 builds it only with a non-null, non-empty list.
	 */
	class Pinglunadapter extends BaseAdapter{
		
		
		private List<PinglunInfo> infolist = null;
		
		public Pinglunadapter(List<PinglunInfo> infolist) {
			this.infolist = infolist;
		}

		@Override
		public int getCount() {
			return infolist.size();
		}

		@Override
		public Object getItem(int position) {
			return infolist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.weibo_pinglunitem, null);
			}
			// Even rows get the lighter grey and odd rows the darker one. The colour is set on
			// every call, so a recycled row never keeps the colour of its old position.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#f3f3f3"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#E8E8E8"));
			}
			
			TextView  textViewpinglunname = (TextView)convertView.findViewById(R.id.textViewpinglunname);
			TextView  textViewpingluContent = (TextView)convertView.findViewById(R.id.textViewpingluContent);
			TextView  textViewpinglunTime = (TextView)convertView.findViewById(R.id.pinglunShijian);
			
			// Every row shows the same fixed author label, and only the content and date come from
			// each comment.
			textViewpinglunname.setText("来自 游客");
			textViewpingluContent.setText(infolist.get(position).getContent());
			textViewpinglunTime.setText(infolist.get(position).getAdddate());
			
			return convertView;
		}
		
		
	}
}
