/*
 * Shows a grid of sub-columns under the column whose id arrives in the "id" extra. A background
 * thread posts that id to catalog.aspx, parses the reply into columnList and sends arg1 1 when the
 * first column has at least one child, otherwise 2. The Handler swaps the loading view for the
 * content and then either fills the grid with the first column's children or shows a toast. A
 * click on a cell's image branches on its type. "m_erweima" logs to ComponentLog.aspx and opens
 * the scanner. "m_tel" logs and asks before calling the number in getBaoliu. Any other type opens
 * the screen chosen by CommonUtils.getSkipclass.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.client.android.CaptureActivity;
import com.selmevia.appbuilder.pojo.TcolumnList;
import com.selmevia.appbuilder.pojo.TcolumnListItems;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.common.utils.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/***
 * 九宫格导航页面
 *  首先访问catalog.aspx,根据传过来的id 取得下级栏目
 *  点击栏目时查看其类型
 *  (1)m_erweima  表示是二维码扫描
 *  (2)m_tel  表示是打电话
 *  (3)其他  进入到新的一个页面
 *
 */
@SuppressLint("HandlerLeak")
public class A03_TextListGripViewActivity extends A00_MyExitActivity{
	//装图片加文字的容器
	private LinearLayout llbg = null;
	/**
	 * Loading indicator, shown until the handler receives the fetch result.
	 */
	private RelativeLayout lbg = null;
	private TextView title = null;
	private GridView gridView = null;
	//自定义的handler
	private Handler handler = null;
	/**
	 * Id of the parent column, sent to catalog.aspx as "id".
	 */
	private String fatherId = "";
	/**
	 * Set by the fetch thread; the adapter later reads the first column's orderId from it to build
	 * icon names.
	 */
	List<TcolumnList> columnList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a03_textlistgripview);
		llbg = (LinearLayout)findViewById(R.id.llbg);
		lbg = (RelativeLayout)findViewById(R.id.llloading);
		gridView = (GridView)findViewById(R.id.gridview);
		title = (TextView)findViewById(R.id.titletext);
		title.setText(getIntent().getStringExtra("Title"));
		if(getIntent().getIntExtra("titlebar", 0)==1){
			((RelativeLayout)findViewById(R.id.llbgasd)).setVisibility(View.GONE);
		}
		
		fatherId = getIntent().getStringExtra("id");
		//首先显示加载组件 把图片加文字GONE（不占空间）
		llbg.setVisibility(View.GONE);
		lbg.setVisibility(View.VISIBLE);
		handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.arg1 == 1){
					//隐藏加载组件 显示图片加文字
					llbg.setVisibility(View.VISIBLE);
					lbg.setVisibility(View.GONE);
					// Only the first parsed column's children feed the grid.
					gridView.setAdapter(new GridViewAdapter(columnList.get(0).getList()));
				}
				// With no data the content area is still shown, just empty, beside the toast.
				if(msg.arg1 == 2){
					llbg.setVisibility(View.VISIBLE);
					lbg.setVisibility(View.GONE);
					Toast.makeText(A03_TextListGripViewActivity.this, "暂无信息", 2000).show();
				}
			};
		};
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				Map<String,String> map = new HashMap<String, String>();
				map.put("id", fatherId);
				//先访问模块id的列表
				columnList = getColumnListItems(CommonUtils.getServerPath(A03_TextListGripViewActivity.this)
						+ "catalog.aspx", map);
				Message msg = new Message();
				// Sends 2 for a null or empty list, or for a first column whose child list is null
				// or empty. One column with three children sends 1.
				if(columnList!=null&&columnList.size()>=1
						&&columnList.get(0).getList()!=null&&columnList.get(0).getList().size()>=1){
					msg.arg1 = 1;
				}else{
					msg.arg1 = 2;
				}
				msg.setTarget(handler);
				msg.sendToTarget();
			}
		}).start();
	}

	
	/***获得网络访问返回的信息*/
	public List<TcolumnList> getColumnListItems(String url,Map<String,String> map){
		List<TcolumnList> items = new ArrayList<TcolumnList>();
		JsonUtil json = new JsonUtil();
		String jsonResult = json.checkNetAndgetHttpJsonAndSaveSD(this, url, map, false);
		Log.v("测试", "A03_textListGirpView上级导航栏目的json-->"+jsonResult);
		Type listType = new TypeToken<LinkedList<TcolumnList>>(){}.getType();
		Gson gson = new Gson();
		try{
			// The brackets let a single returned object parse as a one-element list.
			items = gson.fromJson("["+jsonResult.trim()+"]", listType);
		}catch(Exception e){
			Log.v("测试", "解析出错");
			return null;
		}
		// An empty parse result returns null, so the thread's check sends 2.
		if(items!=null&&items.size()>0){
			return items;
		}
		return null;
	}
	 //根据类型判断是二维码、打电话还是跳转到其他页面
	class GridViewAdapter extends BaseAdapter{
			
		/**
		 * Children of the first column. The constructor reads items.get(0), and it is reached only
		 * after the thread found at least one child.
		 */
		private List<TcolumnListItems> items = null;
		
 		public GridViewAdapter(List<TcolumnListItems> items){
			this.items=items;
			Log.v("测试", "items.size"+items.size());
			System.out.println("!!!!!!!!!"+items.get(0));
			
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled cell is reused, so only a new cell inflates the layout.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.a03_testlist_girdview_item,null);
			}
			(((TextView)convertView.findViewById(R.id.textView))).setText(items.get(position).getName());
			ImageView imageView = ((ImageView)convertView.findViewById(R.id.imageView));
			
				// The name joins the parent column's orderId and the item's orderId: orderIds 3
				// and 5 give "icon_3_5.png" in assets.
				String imageName = "icon_"+columnList.get(0).getOrderId()+"_"
									+items.get(position).getOrderId()+".png";
				Log.v("测试", "我要拼的九宫格栏目自定义图标名字-->"+imageName);
				Bitmap bitmap = getImageFromAssetsFile(imageName, A03_TextListGripViewActivity.this);
				
				// When no such asset exists, the bitmap is null and the layout's default icon is
				// shown, also in a recycled cell.
				if(bitmap!=null){
					imageView.setImageBitmap(bitmap);
				}else{
					imageView.setImageResource(R.drawable.icon);
				}
				// A new listener is set on every getView call, so a recycled cell acts on its
				// current position.
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						String type = items.get(position)!=null?items.get(position).getType():null;
						if("m_erweima".equals(type)){
							//记录点击事件
							new Thread(new Runnable() {
								@Override
								public void run() {
									String id = items.get(position).getId();
									Map<String,String> map = new HashMap<String, String>();
									map.put("type", "m_erweima");
									map.put("id", id);
									JsonUtil json = new JsonUtil();
									String jsonResult = json.checkNetAndgetHttpJsonAndSaveSD(A03_TextListGripViewActivity.this, CommonUtils.getServerPath(A03_TextListGripViewActivity.this)
											+ "ComponentLog.aspx", map, false);
									System.out.println("fangwenyixia1 fanhui--->"+jsonResult);
								}
							}).start();
							startActivity(new Intent(A03_TextListGripViewActivity.this,CaptureActivity.class));
						}
						else if("m_tel".equals(type)){
							//记录点击事件
							new Thread(new Runnable() {
								@Override
								public void run() {
									String id = items.get(position).getId();
									Map<String,String> map = new HashMap<String, String>();
									map.put("type", "m_tel");
									map.put("id", id);
									JsonUtil json = new JsonUtil();
									String jsonResult = json.checkNetAndgetHttpJsonAndSaveSD(A03_TextListGripViewActivity.this, CommonUtils.getServerPath(A03_TextListGripViewActivity.this)
											+ "ComponentLog.aspx", map, false);
									System.out.println("fangwenyixia1 fanhui--->"+jsonResult);
								}
							}).start();
							// The number shown and dialed is the item's getBaoliu value.
							AlertDialog.Builder builder = new AlertDialog.Builder(A03_TextListGripViewActivity.this);
							builder.setMessage("确定拨打("+items.get(position).getBaoliu()+")吗？")
							.setPositiveButton("拨打", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_CALL places the call directly instead of opening the
									// dialer, and needs the CALL_PHONE permission.
									Intent intent = new Intent("android.intent.action.CALL",
											Uri.parse("tel:"+items.get(position).getBaoliu()));
									startActivityForResult(intent, 1);
									A01_MainFrameActivity.isMap = true;
								}
							}).setNegativeButton("取消", null);
							builder.create().show();
						}
						//跳转到非打电话类型的另一个界面
						else{
							// Passing isMore 1 makes the next grid or text list screen give keys
							// to Activity's default handling.
							Intent skipIntent = CommonUtils.getSkipclass(items,position,A03_TextListGripViewActivity.this);
							startActivity(skipIntent.putExtra("item", items.get(position)).putExtra("isMore", 1)
									.putExtra("id",items.get(position).getId())//要找id的列表
									.putExtra("Title",items.get(position).getName())
									.putExtra("info", items.get(position).getBaoliu())
									.putExtra("mainTitle", items.get(position).getName())
									);
						}
					}
				});
			return convertView;
		}
		
	}
	 /**
     * 从assets目录中读取图片
     * @param fileName
     * @param context
     * @return
     */
    private Bitmap getImageFromAssetsFile(String fileName,Context context)
    {
        // A missing asset makes open throw IOException, which gives null; decodeStream also
        // returns null for data it cannot decode.
        AssetManager am = context.getResources().getAssets();  
        Bitmap image;
        try {
        	InputStream is = am.open(fileName);
        	image = BitmapFactory.decodeStream(is);
        	is.close();
		} catch (IOException e) {
			e.printStackTrace();
			image = null;
		}
       
        return image;

      }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
		// A screen opened from another grid has isMore 1 and gets default handling; the top-level
		// screen has no extra and returns false.
		int isMore=getIntent().getIntExtra("isMore", 0);
		if(isMore!=0){
			System.out.println("true返回");
			return super.onKeyDown(keyCode, event);
		}else{
			System.out.println("false返回");
			return false;
		}
	}
}
