/*
 * Shows an about screen whose bottom labels and contact entries come from the first app-config
 * entry's AboutUsInfo, with a built-in default for any field that is an empty string. onCreate
 * fills the labels and attaches a fade-in to their container. Tapping the image opens a three-item
 * contact dialog. The chosen index leads to a phone call after a confirmation, an email chooser,
 * or opening the website in a viewer.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmevia.appbuilder.pojo.AboutUsInfo;
import com.selmevia.common.utils.CommonUtils;

public class M07_AboutUsActivity extends A00_MyExitActivity {

	private ImageView imageView = null;
	private LinearLayout bottomTextView = null;
	private LinearLayout main = null;
	private TextView bottomLabel1 = null;
	private TextView bottomLabel2 = null;
	/**
	 * Read once in onCreate and reused by the dialog listeners. Each getter used must return
	 * non-null, since equals is called on each result.
	 */
	private AboutUsInfo aboutUsInfo=null;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a05_aboutus);
		main = (LinearLayout) findViewById(R.id.main);
		bottomTextView = (LinearLayout) findViewById(R.id.tutu);
		imageView = (ImageView) findViewById(R.id.myindexImageView);
		bottomTextView.setVisibility(View.VISIBLE);
		// Fades from fully transparent to opaque over 2000 ms; it is attached to the labels'
		// container below.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(2000);
		// Needs getAppConfigInfo to return at least one entry; only index 0 is read.
		aboutUsInfo=CommonUtils.getAppConfigInfo(this).get(0).getAboutUsInfo();
		bottomLabel1=(TextView) findViewById(R.id.BottomLabel1);
		bottomLabel2=(TextView) findViewById(R.id.BottomLabel2);
		bottomLabel1.setText(aboutUsInfo.getBottomLable1().equals("")?("全程策划： "+CommonUtils.getagentName(this)):aboutUsInfo.getBottomLable1());
		bottomLabel2.setText(aboutUsInfo.getBottomLable2().equals("")?"技术支出: 示例信息科技有限公司":aboutUsInfo.getBottomLable2());
		bottomTextView.setAnimation(alphaAnimation);
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Item order fixes the which values handled below: 0 phone, 1 email, 2 website.
				new AlertDialog.Builder(M07_AboutUsActivity.this).setTitle("联系我们").setItems(
				        new String[] { "客服电话："+(aboutUsInfo.getServiceTel().equals("")?"010-55501234":aboutUsInfo.getServiceTel()), "电子邮箱："+(aboutUsInfo.getEmail().equals("")?"support@mplus.example":aboutUsInfo.getEmail()), "官方网站："+(aboutUsInfo.getOfficialWebsite().equals("")?"http://www.mplus.example":aboutUsInfo.getOfficialWebsite())},
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {
				                switch(which){
				                case 0:
				                	AlertDialog.Builder dialog1 = new AlertDialog.Builder(M07_AboutUsActivity.this);
				                	dialog1.setMessage("确定拨打("+(aboutUsInfo.getServiceTel().equals("")?"010-55501234":aboutUsInfo.getServiceTel())+")吗？").
				                	setPositiveButton("拨打", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											//打电话
											Intent it = new Intent(Intent.ACTION_CALL,
													Uri.parse(
															"tel:" +
															(aboutUsInfo.getServiceTel().equals("")?"010-55501234":aboutUsInfo.getServiceTel()))
													);
											// ACTION_CALL dials directly rather than opening the
											// dialer, which Android only allows with the
											// call-phone permission.
											startActivityForResult(it, 1);
											A01_MainFrameActivity.isMap = true;
										}
									}).
				                	setNegativeButton("取消", null);
				                	dialog1.create().show();
				                	break;
				                case 1:
				                	Intent data=new Intent(Intent.ACTION_SEND); 
				                	data.setType("text/plain"); 
				                	// EXTRA_EMAIL takes an array of recipient addresses; here it
				                	// holds exactly one.
				                	data.putExtra(Intent.EXTRA_EMAIL, new String[] { aboutUsInfo.getEmail().equals("")?"support@mplus.example":aboutUsInfo.getEmail() });
				                	data.putExtra(Intent.EXTRA_SUBJECT, "Message from M+");
				                	data.putExtra(Intent.EXTRA_TEXT, "欢迎使用M+产品 来自android客户端");
				                	// The chooser lets the user pick among the apps that handle
				                	// text/plain sends.
				                	M07_AboutUsActivity.this.startActivity(Intent.createChooser(data, "Choose Email Client")); 
				                	//调用邮件客户端
				                	break;
				                case 2:
				                	// An empty configured site falls back to the default URL
				                	// before it is parsed.
				                	Uri uri = Uri.parse(aboutUsInfo.getOfficialWebsite().equals("")?"http://www.mplus.example":aboutUsInfo.getOfficialWebsite()); 
				                	Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
				                	M07_AboutUsActivity.this.startActivity(intent); 
				                	//打开浏览器
				                	break; 
				                default:
				                	break;
				                }
				 
				            }
				        }).setNegativeButton("取消", null).create().show();
			}
		});
	}
	
}
