/*
 * Shows one article in a WebView and lets the user flip to a comment list, post comments and share
 * the article, all on one screen. onCreate finds the views, starts a thread that posts arg1 1 to
 * handler, and that message loads the page URL and wires the article buttons. Background threads
 * fetch or post comments and report back through handler: arg1 2 fills the list, 5 and 6 show
 * error toasts. A second Handler, mHandler, receives resize messages from the two ResizeLayouts
 * and swaps each side's share bar for its input bar. go() rotates the shared container and swaps
 * the article and comment sides halfway through.
 */
package com.selmevia.appbuilder.ET06513150EW935;

import android.app.AlertDialog;
import android.content.Context;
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
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.selmevia.appbuilder.pojo.AppConfigInfo;
import com.selmevia.appbuilder.pojo.ContentList;
import com.selmevia.appbuilder.pojo.PinglunInfo;
import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.appbuilder.service.impl.CallbackImpl;
import com.selmevia.appbuilder.service.impl.JsonUtil;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.appbuilder.views.ResizeLayout;
import com.selmevia.common.utils.AESHelper;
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

public class A04_ImgInfoHtmlActivity extends A00_MyExitActivity {
    private String str_path2 = null;
    AsyncImageLoader loader = null;
    /**
     * Assigned in onCreate and used by worker threads as a message target, so it must be set
     * before any of those threads send; its switch reads arg1 (1 set up page, 2 show comments, 5
     * and 6 error toasts).
     */
    private Handler handler = null;
    List<TestXinxiList> infos = null;
    /**
     * Holds the comments from the latest fetch; a worker thread writes it and the handler reads it
     * when arg1 2 arrives, so the write always comes before that message is sent.
     */
    List<ContentList> comliost = null;
    private RelativeLayout lbg = null;
    private LinearLayout llbg = null;
    private TextView mainTitle = null;
    private Button shareBtn = null;
    private Button pingLunBtn = null;
    private Button pinglungfasongbtn = null;
    private EditText pinglunEdt = null;
    private ImageView xiegentie = null;
    private LinearLayout shareLayout = null;
    private LinearLayout pinlunLayout = null;
    /**
     * The article side; go() tests its visibility to decide which way to flip, so exactly one of
     * this and commentLayout is meant to be VISIBLE.
     */
    ResizeLayout articleLayout = null;
    private ResizeLayout commentLayout = null;
    //篡改那层布局
    private ViewGroup view = null;
    private Button articleBtn = null;
    /**
     * Written by worker threads before they send arg1 2, read on the main thread in handler case
     * 2; null when the fetch failed or returned no comments.
     */
    List<PinglunInfo> pinglunInfoList = null;
    private AlertDialog dialog;
    private LinearLayout commentListLayout = null;
    private RelativeLayout llloading = null;
    private TextView listTitleTv = null;
    private ListView listView = null;
    /**
     * Shares the value 1 with handler's page-setup code, but the two never mix: mHandler switches
     * on what, handler switches on arg1.
     */
    private static final int MSG_RESIZE =1;
    private Button pinglunfasongButton = null;
    private ImageView pinglunreturnImg = null;
    /**
     * BIGGER and SMALLER travel in arg1 of resize messages; a layout that got shorter (keyboard
     * shown) is SMALLER.
     */
    private static final int BIGGER = 1;
    private static final int SMALLER = 2;
    private Button shareBtnpinglun = null;
    private Button pinglungfasongbtnpinglun = null;
    private EditText pinglunEdtpinglun = null;
    private ImageView xiegentiepinglun = null;
    private LinearLayout shareLayoutpinglun = null;
    private LinearLayout pinlunLayoutpinglun = null;
    private WebView webView=null;
    /**
     * Built at field setup, so it is bound to the thread that creates the activity, the main
     * thread, and its handleMessage can touch views.
     */
    private InputHandler mHandler = new InputHandler();
    /**
     * Also bound to the main thread; the JavaScript bridge posts through it because page calls do
     * not arrive on the UI thread.
     */
    private Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first; the page holds both the
        // article side and the comment side.
        setContentView(R.layout.a04_imginfo_html);
        lbg = (RelativeLayout) findViewById(R.id.llloading);
        llbg = (LinearLayout) findViewById(R.id.llbg);
        shareBtn = (Button) findViewById(R.id.shareBtn);
        pingLunBtn = (Button) findViewById(R.id.pinglunBtn);
        mainTitle = (TextView) findViewById(R.id.maintitletext);
        // A missing "mainTitle" extra gives null, which leaves the title empty.
        mainTitle.setText(getIntent().getStringExtra("mainTitle"));
        view = (ViewGroup) findViewById(R.id.l);
        commentLayout = (ResizeLayout) findViewById(R.id.root_layout2222);
        articleBtn = (Button) findViewById(R.id.pinglunfasongButton);
        /**
         * 下面是评论界面的控件
         * */
        shareBtnpinglun = (Button) findViewById(R.id.shareBtnpinglun);
        listView = (ListView) findViewById(R.id.listviewnidongde);
        pinglunreturnImg = (ImageView) findViewById(R.id.pinglunreturnImg);
        listTitleTv = (TextView) findViewById(R.id.listTitleTv);
        llloading = (RelativeLayout) findViewById(R.id.llloadingpinglun);
        commentListLayout = (LinearLayout) findViewById(R.id.ll_displaypinglun);
        // The comment side reuses the list header, so its title is fixed here and its back image
        // is hidden.
        listTitleTv.setText("评论列表");
        pinglunreturnImg.setVisibility(View.GONE);
        pinglunEdt = (EditText) findViewById(R.id.edit);
        pinglungfasongbtn = (Button) findViewById(R.id.pinglungfasongbtn);
        shareLayout = (LinearLayout) findViewById(R.id.llbgasd222);
        pinlunLayout = (LinearLayout) findViewById(R.id.llbgasd11111);
        webView=(WebView)findViewById(R.id.web);

        xiegentie = (ImageView) findViewById(R.id.ceshi);
        xiegentie.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Timer per tap runs the task 100 ms later on the timer's own thread, which
                // is why the keyboard toggle goes through the system service and not the view.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Log.v("测试", "我被点了弹出输入法");
                        InputMethodManager inm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        Message message = new Message();
                        // The message carries no arg1, so it arrives at handler as 0.
                        message.setTarget(handler);
                        message.sendToTarget();
                    }
                }, 100);
            }
        });



        /**
         * 下面是评论列表界面的
         * */
        pinglunEdtpinglun = (EditText) findViewById(R.id.editpinglun);
        pinglungfasongbtnpinglun = (Button) findViewById(R.id.pinglungfasongbtnpinglun);
        shareLayoutpinglun = (LinearLayout) findViewById(R.id.llbgasd222pinglun);
        pinlunLayoutpinglun = (LinearLayout) findViewById(R.id.llbgasd11111pinglun);
        xiegentiepinglun = (ImageView) findViewById(R.id.ceshipinglun);
        // Same delayed keyboard toggle as the article side, for the input icon on the comment
        // side.
        xiegentiepinglun.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        inm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        Message message = new Message();
                        message.setTarget(handler);
                        message.sendToTarget();
                    }
                }, 100);
            }
        });


        /**
         * 下面这些用来控制软键盘的切换和弹出动画
         * */
        ResizeLayout resizeLayout = (ResizeLayout) findViewById(R.id.root_layout2222);
        // Any change of the comment root's height is reported; a shrink (for example 1200 to 700
        // when the keyboard opens) becomes SMALLER, anything else BIGGER, including an equal
        // height.
        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                Log.v("测试", "输入法切换出现");
                Message msg = new Message();
                // what 2 tells mHandler to switch the comment side's bars, not the article side's.
                msg.what = 2;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
        articleLayout = (ResizeLayout) findViewById(R.id.root_layout);
        // Same rule as above for the article side, sent with what MSG_RESIZE so mHandler switches
        // shareLayout and pinlunLayout.
        articleLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void OnResize(int w, int h, int oldw, int oldh) {
                int change = BIGGER;
                if (h < oldh) {
                    change = SMALLER;
                }
                Message msg = new Message();
                msg.what = MSG_RESIZE;
                msg.arg1 = change;
                mHandler.sendMessage(msg);
            }
        });
        // The loading panel stays up and the content hidden until handler case 1 swaps them.
        lbg.setVisibility(View.VISIBLE);
        llbg.setVisibility(View.GONE);
        // A "titlebar" extra of 1 hides the title bar; a missing extra defaults to 0 and keeps it.
        int titlebar = getIntent().getIntExtra("titlebar", 0);
        if (titlebar == 1) {
            RelativeLayout rl_titltbar = (RelativeLayout) findViewById(R.id.llbgasd);
            rl_titltbar.setVisibility(View.GONE);
        }

        String Title = getIntent().getStringExtra("Title");
        if (null != Title && !"".equals(Title)) {


        }
        // Folder on external storage, named after the app, that loadImage and the AsyncImageLoader
        // use as their image cache.
        str_path2 = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/PrePic/";
        loader = new AsyncImageLoader(str_path2, 200);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 picks the action, so every sender must set arg1; a message with a value not
                // listed here is ignored.
                switch (msg.arg1){
                    case 1:
                        lbg.setVisibility(View.GONE);
                        llbg.setVisibility(View.VISIBLE);
                        // Final so the listeners below can read the article id that the launching
                        // Intent passed as "id".
                        final String id = getIntent().getStringExtra("id");
                        StringBuffer req = new StringBuffer();
                        String version=CommonUtils.getAppConfigInfo(A04_ImgInfoHtmlActivity.this).get(0).getVersionCode();
                        // The request key is the stored "imei" preference (empty when unset), the
                        // first config entry's version code and the constant 1, joined by "|", for
                        // example "abc|12|1".
                        req.append(PreferenceManager.getDefaultSharedPreferences(A04_ImgInfoHtmlActivity.this).getString("imei", "")).append("|").append(version).append("|").append("1");
                        String key = AESHelper.encrypt(req.toString(), "AES_KEY_16_BYTES");
                        // The page address adds the article id, the first config entry's id as
                        // pID, type=info, plat=1 and the encrypted key to the server page path.
                        String url = CommonUtils.getServerPagePath(A04_ImgInfoHtmlActivity.this) + "Info.aspx?id=" + id+ "&pID="+CommonUtils.getAppConfigInfo(A04_ImgInfoHtmlActivity.this).get(0).getId()+ "&type=info&plat=1&key="+key;
                        System.out.println("测试下url--》"+url);


                        // JavaScript must be on before loading so the page can call the bridge
                        // registered on the next line.
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.getSettings().setSupportZoom(true);
                        webView.addJavascriptInterface(new runJavaScript(), "selmevia");
                        webView.loadUrl(url);
                        // Links the user follows inside the page open in M05_wapActivity with
                        // "isMore" 1; returning true keeps this WebView on the article.
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                Intent intent1 = new Intent(A04_ImgInfoHtmlActivity.this, M05_wapActivity.class);
                                intent1.putExtra("url", url);
                                intent1.putExtra("isMore", 1);
                                startActivity(intent1);
                                return true;
                            }
                        });



                        // The article side's share button only works after this message has run;
                        // until then it has no listener.
                        shareBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new android.app.AlertDialog.Builder(A04_ImgInfoHtmlActivity.this)
                                        .setTitle("分享")
                                        .setItems(new String[] { "分享到新浪微博", "分享到腾讯微博", "分享到网易微博", "分享到搜狐微博","分享到其他" }, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(A04_ImgInfoHtmlActivity.this, M01_WeiboSendActivity.class);
                                                StringBuffer info1 = new StringBuffer();
                                                // A title longer than 15 characters is cut to its
                                                // first 14, so a 20-character title keeps 14 and a
                                                // 15-character title is kept whole; a null title
                                                // gives an empty pair of brackets.
                                                info1.append("我在\"").append(CommonUtils.getCompanyName(A04_ImgInfoHtmlActivity.this)).append("\"手机客户端,发现了 文章《").append(Title == null ? "" : Title.length()>15?Title.substring(0, 14):Title).append("》,详情请下载\"").append(CommonUtils.getCompanyName(A04_ImgInfoHtmlActivity.this)).append("\"手机客户端,下载地址：").append(CommonUtils.getAppConfigInfo(A04_ImgInfoHtmlActivity.this).get(0).getDownloadUrl());
                                                String info = info1.toString();
                                                intent.putExtra("info", info);
                                                switch (which) {
                                                    case 0:
                                                        startActivity(intent.putExtra("which", Constants.SINA));
                                                        break;
                                                    case 1:
                                                        startActivity(intent.putExtra("which", Constants.QQ));
                                                        break;
                                                    case 2:
                                                        startActivity(intent.putExtra("which", Constants.W163));
                                                        break;
                                                    case 3:
                                                        startActivity(intent.putExtra("which", Constants.SOHU));
                                                        break;
                                                    case 4:
                                                        // The chooser sends the same text as plain text, so
                                                        // any app that takes ACTION_SEND can receive it.
                                                        Intent intent2 = new Intent(Intent.ACTION_SEND);
                                                        intent2.putExtra(Intent.EXTRA_TEXT, info);
                                                        intent2.setType("text/plain");
                                                        startActivity(Intent.createChooser(intent2,"请选择分享方式"));
                                                        break;
                                                }
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .create().show();
                            }
                        });

                        pingLunBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(android.view.View view) {
                                // The flip starts at once while the list is fetched, so the
                                // comment side shows its loading panel during the animation.
                                go();
                                commentListLayout.setVisibility(View.GONE);
                                llloading.setVisibility(View.VISIBLE);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, String> map1 = new HashMap<String, String>();
                                        String xinxiId = getIntent().getStringExtra("id");
                                        map1.put("infoID", xinxiId);
                                        // Runs the network fetch off the main thread; on failure
                                        // getPinglunInfoList has already posted arg1 5 or 6, and
                                        // the list is null when arg1 2 follows.
                                        pinglunInfoList = getPinglunInfoList(CommonUtils.getServerPath(A04_ImgInfoHtmlActivity.this) + "commentList.aspx", map1);
                                        Message message1 = new Message();
                                        message1.arg1 = 2;
                                        message1.setTarget(handler);
                                        message1.sendToTarget();
                                    }
                                }).start();
                            }
                        });
                        // Despite its name this button sits on the comment side and only flips
                        // back to the article.
                        articleBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                go();
                            }
                        });
                        pinglungfasongbtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(android.view.View view) {
                                // Each side's send button passes its own EditText, so
                                // pinglungfasong clears the field the user typed in.
                                pinglungfasong(pinglunEdt);
                            }
                        });
                        break;
                    case 2:
                        // The list side is shown and the loader hidden whether or not the fetch
                        // found comments.
                        commentListLayout.setVisibility(View.VISIBLE);
                        llloading.setVisibility(View.GONE);
                        View emptyView = findViewById(R.id.empty);
                        // With no adapter or an empty one, the ListView shows this view instead of
                        // rows.
                        listView.setEmptyView(emptyView);
                        // A null or empty result leaves the adapter from the previous load in
                        // place; only a non-empty list replaces it.
                        if (pinglunInfoList != null && pinglunInfoList.size() > 0) {
                            listView.setAdapter(new A04_ImgInfoHtmlActivity.Pinglunadapter(pinglunInfoList));
                        }
                        // The comment side's share and send listeners are set each time a list
                        // load finishes, so they start working after the first load.
                        shareBtnpinglun.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new android.app.AlertDialog.Builder(A04_ImgInfoHtmlActivity.this)
                                        .setTitle("分享")
                                        .setItems(new String[]{"分享到新浪微博", "分享到腾讯微博", "分享到网易微博", "分享到搜狐微博", "分享到其他"}, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(A04_ImgInfoHtmlActivity.this, M01_WeiboSendActivity.class);
                                                StringBuffer info1 = new StringBuffer();
                                                // Same share text as the article side, including the
                                                // 14-character cut for titles over 15 characters.
                                                info1.append("我在\"").append(CommonUtils.getCompanyName(A04_ImgInfoHtmlActivity.this)).append("\"手机客户端,发现了 文章《").append(Title == null ? "" : Title.length() > 15 ? Title.substring(0, 14) : Title).append("》,详情请下载\"").append(CommonUtils.getCompanyName(A04_ImgInfoHtmlActivity.this)).append("\"手机客户端,下载地址：").append(CommonUtils.getAppConfigInfo(A04_ImgInfoHtmlActivity.this).get(0).getDownloadUrl());
                                                String info = info1.toString();
                                                intent.putExtra("info", info);
                                                switch (which) {
                                                    case 0:
                                                        startActivity(intent.putExtra("which", Constants.SINA));
                                                        break;
                                                    case 1:
                                                        startActivity(intent.putExtra("which", Constants.QQ));
                                                        break;
                                                    case 2:
                                                        startActivity(intent.putExtra("which", Constants.W163));
                                                        break;
                                                    case 3:
                                                        startActivity(intent.putExtra("which", Constants.SOHU));
                                                        break;
                                                    case 4:
                                                        Intent intent2 = new Intent(Intent.ACTION_SEND);
                                                        intent2.putExtra(Intent.EXTRA_TEXT, info);
                                                        intent2.setType("text/plain");
                                                        startActivity(Intent.createChooser(intent2, "请选择分享方式"));
                                                        break;
                                                }
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .create().show();

                            }
                        });
                        pinglungfasongbtnpinglun.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pinglungfasong(pinglunEdtpinglun);
                            }
                        });
                        break;
                    case 5:
                        // arg1 5 and 6 come from the fetch helpers when the fetch reply equals one
                        // of these two error texts.
                        Toast.makeText(A04_ImgInfoHtmlActivity.this,
                                getResources().getString(R.string.serverconnection_error),
                                2000).show();
                        break;
                    case 6:
                        Toast.makeText(A04_ImgInfoHtmlActivity.this,
                                getResources().getString(R.string.netWorkError),
                                2000).show();
                        break;
                }

            }
        };
        // The thread only posts arg1 1, so page setup runs on a later main-loop turn, after
        // onCreate has returned and the layout exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("-=-=-=跑了么--？");
                Message message = new Message();
                message.arg1 = 1;
                message.setTarget(handler);
                message.sendToTarget();
            }
        }).start();
        // Any touch on the window hides the keyboard; returning false lets the touch go on to the
        // views.
        getWindow().getDecorView().setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });


    }

    @SuppressWarnings("unchecked")
    private List<TestXinxiList> getNewsList(String serverAddr, Map<String, String> params) {
        List<TestXinxiList> listTestXinxiList = new ArrayList<TestXinxiList>();
        Type type;
        List<TestXinxiList> tmpListTestXinxiList = null;
        JsonUtil jsonUtil = new JsonUtil();
        // The error cases are detected by comparing the whole reply with the two error strings
        // from resources, so the reply must equal one of them exactly.
        String json = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(this, serverAddr, params, false);
        Log.v("测试", "访问相信信息接口返回的json--->" + json);
        if (getResources().getString(R.string.serverconnection_error).equals(json)) {
            Message message = new Message();
            message.arg1 = 5;
            message.setTarget(handler);
            message.sendToTarget();
            listTestXinxiList = null;
        } else if (getResources().getString(R.string.netWorkError).equals(json)) {
            Message message = new Message();
            message.arg1 = 6;
            message.setTarget(handler);
            message.sendToTarget();
            listTestXinxiList = null;
        } else {
            Gson gson = new Gson();
            type = new TypeToken<LinkedList<TestXinxiList>>() {
            }.getType();
            try {
                // The reply is a single JSON object, so brackets turn it into a one-element array:
                // "{...}" becomes "[{...}]".
                json = "[" + json.trim() + "]";
                tmpListTestXinxiList = gson.fromJson(json, type);
            } catch (Exception e) {
                // An unreadable reply (null when it does not decrypt) counts as no result.
            }
            // An empty or unparsed result becomes null, not an empty list, so callers must check
            // for null.
            if (null != tmpListTestXinxiList && tmpListTestXinxiList.size() > 0) {
                for (int i = 0; i < tmpListTestXinxiList.size(); i++) {
                    listTestXinxiList.add(tmpListTestXinxiList.get(i));
                }
            } else {
                listTestXinxiList = null;
            }
        }
        return listTestXinxiList;

    }

    @SuppressWarnings("unchecked")
    private List<PinglunInfo> getPinglunInfoList(String serverAddr, Map<String, String> params) {
        List<PinglunInfo> pinglunInfolist = new ArrayList<PinglunInfo>();
        Type type;
        List<PinglunInfo> tmpPinglunInfolist = null;
        JsonUtil jsonUtil = new JsonUtil();
        String json = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(this, serverAddr, params, false);
        Log.v("测试1", "发送评论!!!!!!!!!之后返回的数据" + json);
        if (getResources().getString(R.string.serverconnection_error).equals(json)) {
            Message message = new Message();
            message.arg1 = 5;
            message.setTarget(handler);
            message.sendToTarget();
            pinglunInfolist = null;
        } else if (getResources().getString(R.string.netWorkError).equals(json)) {
            Message message = new Message();
            message.arg1 = 6;
            message.setTarget(handler);
            message.sendToTarget();
            pinglunInfolist = null;
        } else {
            Gson gson = new Gson();
            type = new TypeToken<LinkedList<PinglunInfo>>() {
            }.getType();
            try {
                // Unlike getNewsList the reply is parsed as is, so the server must send a JSON
                // array here.
                tmpPinglunInfolist = gson.fromJson(json.trim(), type);
            } catch (Exception e) {
                // An unreadable reply (null when it does not decrypt) counts as no comments.
            }
            Log.v("测试1", "size!!" + (null != tmpPinglunInfolist ? tmpPinglunInfolist.size() : 0));
            if (null != tmpPinglunInfolist && tmpPinglunInfolist.size() > 0) {
                for (int i = 0; i < tmpPinglunInfolist.size(); i++) {
                    pinglunInfolist.add(tmpPinglunInfolist.get(i));
                }
            } else {
                pinglunInfolist = null;
            }
        }
        return pinglunInfolist;

    }

    /**
     * Shows the image for url, trying the cached file named by the url's digest plus ".jpg" first,
     * then the loader.
     */
    private void loadImage(String url, ImageView imageView) {
        DigestPass dp = new DigestPass();
        // A missing or unreadable file makes decodeFile return null, which sends the call to the
        // loader.
        Bitmap bmp = BitmapFactory.decodeFile(str_path2 + dp.getDigestPassWord(url) + ".jpg");
        if (null != bmp) {

            imageView.setImageBitmap(bmp);
            return;
        } else {

            CallbackImpl callbackImpl = new CallbackImpl(imageView, this);
            // When the loader returns an image at once it is shown here; otherwise the view is
            // handed over through the CallbackImpl built on it.
            Drawable cachedImage = loader.loadDrawable(url, callbackImpl);
            if (cachedImage != null) {
                imageView.setImageDrawable(cachedImage);
            }
        }
    }
    /**
     * Click listener that opens its url in a zoomable WebView inside a dialog; the dialog is kept
     * in the activity's dialog field.
     */
    class MyOnClick implements View.OnClickListener{
        private String url="";
        public MyOnClick(String url){
            this.url=url;
        }
        @Override
        public void onClick(View v) {
            LayoutInflater inflate = getLayoutInflater();
        // Inflated without a parent, so the dialog's setView supplies the container.
        View view=inflate.inflate(R.layout.image_webview,null);
            WebView webView=(WebView)view.findViewById(R.id.web);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.loadUrl(url);
            AlertDialog.Builder builder = new AlertDialog.Builder(A04_ImgInfoHtmlActivity.this);
            A04_ImgInfoHtmlActivity.this.dialog = builder.setView(view).create();
            dialog.show();
        }
    }



    /**
     * Converts dp to pixels with rounding: density 2.0 and 10 dp give 20.5, cast to 20; density
     * 1.5 and 3 dp give 5.
     */
    private int dp2px(float dp) {
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }
    /**
     * First half of a flip: turns the container from 0 to 90 degrees over 200 ms around its half
     * width and half height, then the listener swaps sides and runs the second half.
     */
    private void go() {
        Rotate3dAnimation a = new Rotate3dAnimation(0, 90, view.getWidth() / 2, view.getHeight() / 2, 300, true);
        a.setDuration(200);
        // Fill-after holds the container at 90 degrees until the second animation starts, so it
        // does not flash back to face-on.
        a.setFillAfter(true);
        a.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(a);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Whichever side is visible at the end of the first half is hidden and the other
                // shown, so go() toggles on every call.
                if (articleLayout.getVisibility() == View.VISIBLE) {
                    articleLayout.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);
                    // Moving focus to the new side keeps key and keyboard input off the hidden
                    // layout.
                    commentLayout.requestFocus();
                } else {
                    articleLayout.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.GONE);
                    articleLayout.requestFocus();
                }

                // The second half turns from 270 to 360 degrees, finishing face-on with the new
                // side showing.
                Rotate3dAnimation a = new Rotate3dAnimation(270, 360, view.getWidth() / 2, view.getHeight() / 2, 300, false);
                a.setFillAfter(true);
                a.setInterpolator(new DecelerateInterpolator());
                a.setDuration(200);
                view.startAnimation(a);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Posts a comment from the given field, then reloads the comment list; the text is trimmed,
     * must not be empty and may be at most 1000 characters (exactly 1000 passes).
     */
    private void pinglungfasong(EditText pinglunEdt) {
        final String content = pinglunEdt.getText().toString().trim();
        if (content.equals("")) {
            Toast.makeText(A04_ImgInfoHtmlActivity.this, "内容不能为空", 2000).show();
        } else if (content.length() > 1000) {
            Toast.makeText(A04_ImgInfoHtmlActivity.this, "您填写的内容超过1000字,请删减内容", 2000).show();
        } else {
            // The list is hidden behind the loader until the reload's arg1 2 message shows it
            // again.
            commentListLayout.setVisibility(View.GONE);
            llloading.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<String, String>();
                    String infoID = getIntent().getStringExtra("id");
                    // The article id from the launching Intent links the comment to this article.
                    map.put("infoID", infoID);
                    map.put("content", content);
                    JsonUtil jsonUtil = new JsonUtil();
                    String jsonStr = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A04_ImgInfoHtmlActivity.this, CommonUtils.getServerPath(A04_ImgInfoHtmlActivity.this) + "comment.aspx", map, false);
                    Log.v("测试", "发送评论之后返回的数据" + jsonStr);
                    // The post failed when the fetch answers with one of its error texts, which is
                    // then shown instead of the success toast, and the field keeps the comment.
                    final boolean sent = !getResources().getString(R.string.serverconnection_error).equals(jsonStr)
                            && !getResources().getString(R.string.netWorkError).equals(jsonStr);
                    // Toasts and field changes must happen on the main thread, so the result goes
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(A04_ImgInfoHtmlActivity.this, sent ? "评论成功" : jsonStr, 2000).show();
                            if (sent) {
                                pinglunEdt.setText("");
                            }
                        }
                    });
                    // The same map is reused for the reload: dropping "content" leaves only
                    // infoID, the parameter commentList.aspx gets from the comments button.
                    map.remove("content");
                    map.put("infoID", infoID);
                    // The reload runs even when the post failed, so the list is refreshed either
                    // way.
                    pinglunInfoList = getPinglunInfoList(CommonUtils.getServerPath(A04_ImgInfoHtmlActivity.this) + "commentList.aspx", map);
                    Message message = new Message();
                    message.arg1 = 2;
                    message.setTarget(handler);
                    message.sendToTarget();
                }
            }).start();
            // Runs on the main thread right after the worker starts, so the keyboard closes
            // without waiting for the network.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pinglunEdt.getWindowToken(), 0);
        }
    }

    /**
     * Adapter over a non-null comment list; getCount would fail on null, which is why case 2 only
     * builds it for a non-empty list.
     */
    class Pinglunadapter extends BaseAdapter {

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
            View view;
            // Reused row views keep their old children, so every field is set again below.
            if (convertView != null) {
                view = convertView;
            } else {
                view = getLayoutInflater().inflate(R.layout.weibo_pinglunitem, null);
            }
            // Rows alternate backgrounds: even positions (0, 2, ...) get #f3f3f3, odd ones
            // #E8E8E8.
            if (position % 2 == 0) {
                view.setBackgroundColor(Color.parseColor("#f3f3f3"));
            } else {
                view.setBackgroundColor(Color.parseColor("#E8E8E8"));
            }
            TextView textViewpinglunname = (TextView) view.findViewById(R.id.textViewpinglunname);//名字
            TextView textViewpingluContent = (TextView) view.findViewById(R.id.textViewpingluContent);//内容
            TextView pinglunShijian = (TextView) view.findViewById(R.id.pinglunShijian);//时间
            // Every row shows the same fixed visitor label, not a name from the comment.
            textViewpinglunname.setText("来自" + " " + "游客");
            textViewpingluContent.setText(infolist.get(position).getContent());
            pinglunShijian.setText(infolist.get(position).getAdddate());

            return view;
        }
    }
    /**
     * Bridge object the page's JavaScript reaches under the name given in addJavascriptInterface.
     */
    class runJavaScript {
        /**
         * Called from the page with an image path relative to the server base; it opens
         * PicActivity with the base path prefixed to it.
         */
        public void showPic(final String url) {
            // Page calls arrive off the main thread, so starting the activity is posted to
            // uiHandler.
            uiHandler.post( new Runnable() {
                public void run() {
                    Intent intent = new Intent(A04_ImgInfoHtmlActivity.this, PicActivity.class);
                    intent.putExtra("url",CommonUtils.getServerPathbase(A04_ImgInfoHtmlActivity.this)+url);
                    A04_ImgInfoHtmlActivity.this.startActivity(intent);

                }
            });
        }
    }

    /**
     * Receives the resize messages from both ResizeLayouts: what picks the side, arg1 picks BIGGER
     * or SMALLER.
     */
    class InputHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESIZE: {
                    // A grown layout means the keyboard closed, so the share bar comes back and
                    // the input bar goes away.
                    if (msg.arg1 == BIGGER) {
                        shareLayout.setVisibility(View.VISIBLE);
                        pinlunLayout.setVisibility(View.GONE);

                    } else {
                        // A shrunk layout means the keyboard opened, so focus goes to the
                        // article's input field and its input bar is shown.
                        pinglunEdt.requestFocus();
                        shareLayout.setVisibility(View.GONE);
                        pinlunLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
                // The comment side's resize message, same rules as above using the comment side's
                // views.
                case 2: {
                    if (msg.arg1 == BIGGER) {
                        shareLayoutpinglun.setVisibility(View.VISIBLE);
                        pinlunLayoutpinglun.setVisibility(View.GONE);
                    } else {
                        pinglunEdtpinglun.requestFocus();
                        shareLayoutpinglun.setVisibility(View.GONE);
                        pinlunLayoutpinglun.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // The base Handler's handleMessage does nothing on its own, so calling it after the
            // switch leaves the result the same.
            super.handleMessage(msg);
        }
    }

}
