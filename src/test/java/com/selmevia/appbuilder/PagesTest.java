/*
 * Robolectric tests that drive the picture grid, the picture gallery, the article page and the
 * single page against the local stub server at SERVER, checking what each screen shows, what it
 * posts and which intents it starts. The @Before step starts AppServer and stores a fixed imei,
 * which the article test later finds inside the encrypted key parameter of the loaded URL.
 * fromMore and article reach screens the way the app does: fromMore switches the frame to its More
 * tab and clicks a row by name, and article opens the article activity with home-list extras and
 * waits for its WebView to load. fetch and tapPicture then read that page over HTTP and call its
 * JavaScript bridge.
 */
package com.selmevia.appbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmevia.appbuilder.ET06513150EW935.A01_MainFrameActivity;
import com.selmevia.appbuilder.ET06513150EW935.A04_ImgFlipperActivity;
import com.selmevia.appbuilder.ET06513150EW935.A04_ImgInfoHtmlActivity;
import com.selmevia.appbuilder.ET06513150EW935.A04_ImgListActivity;
import com.selmevia.appbuilder.ET06513150EW935.A05_SingleHtmlActivity;
import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSendActivity;
import com.selmevia.appbuilder.ET06513150EW935.M05_wapActivity;
import com.selmevia.appbuilder.ET06513150EW935.PicActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.pojo.PinglunInfo;
import com.selmevia.appbuilder.service.impl.ImageViewFlipper;
import com.selmevia.appbuilder.views.AnimationBottom;
import com.selmevia.appbuilder.views.ScaleImageView;
import com.selmevia.common.utils.AESHelper;
import com.selmevia.host.Host;
import com.selmevia.stubs.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 15-18: picture grid, gallery, article page (page, comments, share, links, pictures), single page. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	/**
	 * Base of the stub server; loaded URLs and picture intents are checked by plain concatenation,
	 * so picture paths taken from the page must be relative to it.
	 */
	private static final String SERVER = "http://127.0.0.1:8765/";

	@Before
	public void server() {
		AppServer.start();
		// commit is synchronous, so the imei is stored before any screen reads it; the article
		// test expects it as the first field of the decrypted key.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("imei", "860000000000042").commit();
	}

	/** The intent the More tab's row of that column starts. */
	private static Intent fromMore(String column) throws Exception {
		Activity frame = Host.open(new Intent(RuntimeEnvironment.getApplication(), A01_MainFrameActivity.class).putExtra("frameType", "1"));
		((AnimationBottom) frame.findViewById(R.id.animationBottom)).change(4);
		// The condition is never true, so this call only lets up to one second pass while the More
		// tab is built.
		Host.waitFor(() -> false, 1000);
		// Takes and drops anything started during the tab switch, so the final nextStarted returns
		// only the clicked row's intent.
		Host.nextStarted(10);
		// The body's first child is the embedded tab screen, so the list is looked up inside it
		// rather than through the frame.
		ListView rows = (ListView) ((ViewGroup) frame.findViewById(R.id.body)).getChildAt(0).findViewById(R.id.listView);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Adapter items are the row names; if no row matches, nothing is clicked and the final
			// wait returns whatever nextStarted gives after its one second.
			if (column.equals(rows.getAdapter().getItem(i))) {
				rows.performItemClick(null, i, 0);
			}
		}
		return Host.nextStarted(1000);
	}

	/** The article page as the home news list opens it, once its WebView was given the page. */
	private static Activity article() throws Exception {
		Activity page = Host.open(new Intent(RuntimeEnvironment.getApplication(), A04_ImgInfoHtmlActivity.class).putExtra("isMore", 3)
				.putExtra("mainTitle", "首页新闻").putExtra("id", "10005").putExtra("Title", "本市出台新一轮惠企政策").putExtra("PublishDate", "2024-06-28 18:30"));
		// Loading happens in the background, and the shadow's last loaded URL stays null until the
		// page calls loadUrl.
		assertTrue(Host.waitFor(() -> shadowOf(web(page)).getLastLoadedUrl() != null, 5000));
		return page;
	}

	private static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.web);
	}

	private static String fetch(String url) throws Exception {
		// try-with-resources closes the stream; the bytes are decoded as UTF-8 so the Chinese text
		// checks compare correctly.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Calls the page's JavaScript bridge like a tapped picture of the page does; returns the picture path. */
	private static String tapPicture(WebView web, String html) throws Exception {
		// Group 1 is the first single-quoted argument of a selmevia.showPic call, e.g.
		// showPic('a/b.png') gives a/b.png; only the first match is used.
		Matcher m = Pattern.compile("selmevia\\.showPic\\('([^']+)'\\)").matcher(html);
		assertTrue(html, m.find());
		// The shadow keeps every interface added with addJavascriptInterface under its name, here
		// "selmevia".
		Object bridge = shadowOf(web).getJavascriptInterface("selmevia");
		Method showPic = bridge.getClass().getMethod("showPic", String.class);
		// The bridge's class may not be public, and invoking even a public method through an
		// inaccessible class fails without this.
		showPic.setAccessible(true);
		showPic.invoke(bridge, m.group(1));
		// Runs whatever the bridge posted to the main thread, so the caller's nextStarted can see
		// the started activity.
		shadowOf(Looper.getMainLooper()).idle();
		return m.group(1);
	}

	@Test
	public void pictureGridShowsTheColumnsPicturesAndOpensTheGallery() throws Exception {
		Intent intent = fromMore("图片");
		assertEquals(A04_ImgListActivity.class.getName(), intent.getComponent().getClassName());
		Activity grid = Host.open(intent);
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		// Waits until the adapter is set, six cells are laid out and the first cell's picture has
		// been decoded.
		assertTrue(Host.waitFor(() -> cells.getAdapter() != null && cells.getChildCount() == 6
				&& ((ImageView) cells.getChildAt(0).findViewById(R.id.imageView)).getDrawable() != null, 10000));
		assertTrue(Host.texts(grid.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("图片", "春日花海", "田园秋色")));
		// The last recorded list.aspx post is the grid's own request: column 600 with a page size
		// of 50.
		Map<String, String> asked = AppServer.posted("list.aspx").get(AppServer.posted("list.aspx").size() - 1);
		assertEquals("600", asked.get("id"));
		assertEquals("50", asked.get("PageSize"));

		// The second cell, at position 1, is expected to open the gallery for item 10056.
		cells.performItemClick(cells.getChildAt(1), 1, 1);
		Intent gallery = Host.nextStarted(1000);
		assertEquals(A04_ImgFlipperActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("10056", gallery.getStringExtra("id"));
		assertEquals("古镇风光", gallery.getStringExtra("Title"));
	}

	@Test
	public void gallerySwipesWithCounterAndCaptionTogglesThePanelAndZooms() throws Exception {
		Activity gallery = Host.open(new Intent(RuntimeEnvironment.getApplication(), A04_ImgFlipperActivity.class)
				.putExtra("id", "10056").putExtra("type", "m_piclist").putExtra("Title", "古镇风光"));
		ImageViewFlipper flipper = (ImageViewFlipper) gallery.findViewById(R.id.details);
		assertTrue(Host.waitFor(() -> {
			for (int i = 0; i < flipper.getChildCount(); i++) {
				if (((ImageView) flipper.getChildAt(i).findViewById(R.id.imageView)).getDrawable() == null) {
					return false;
				}
			}
			// Succeeds only when all four pages exist and every page's picture has been decoded.
			return flipper.getChildCount() == 4;
		}, 10000));
		TextView counter = (TextView) gallery.findViewById(R.id.yeshu);
		TextView caption = (TextView) gallery.findViewById(R.id.texts);
		// Counter and caption count in opposite directions: the first page reads 1/4 while its
		// caption names the fourth picture, and one swipe gives 2/4 with the third.
		assertEquals("古镇风光(1/4)", counter.getText().toString());
		assertEquals("古镇风光：第4张", caption.getText().toString());

		long t = SystemClock.uptimeMillis();
		// Down at x 400 and up at x 100 is a 300 px leftward swipe, which moves the flipper to the
		// next page.
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 200, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals("古镇风光(2/4)", counter.getText().toString());
		assertEquals("古镇风光：第3张", caption.getText().toString());

		View panel = gallery.findViewById(R.id.wenben);
		assertEquals(View.GONE, panel.getVisibility());
		// The same view toggles the text panel: the first click shows it, the second hides it
		// again.
		gallery.findViewById(R.id.nidong).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		gallery.findViewById(R.id.nidong).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		// Down and up at the same point is a tap, which opens the zoom dialog for the current
		// picture.
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 200, 0));
		AlertDialog zoom = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(zoom.isShowing());
		// The dialog's WebView loads the 600x600 upload of the picture the flipper is on.
		assertEquals(SERVER + "upload/600x600/p1013.png", shadowOf((WebView) zoom.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void articlePageLoadsItsPageWithTheDeviceKeyOpensLinksAndPictures() throws Exception {
		Activity page = article();
		String url = shadowOf(web(page)).getLastLoadedUrl();
		// The URL carries the article id, the type info and platform 1, and ends with the key
		// parameter.
		assertTrue(url, url.startsWith(SERVER + "pages/1.0/Info.aspx?id=10005&pID=6513&type=info&plat=1&key="));
		// The key is everything after "key=" (4 characters); decrypted, it is the stored imei
		// followed by two fields of 1.
		assertEquals("860000000000042|1|1", AESHelper.decrypt(url.substring(url.indexOf("key=") + 4), "AES_KEY_16_BYTES"));
		String html = fetch(url);
		assertTrue(html, html.contains("本市出台新一轮惠企政策") && html.contains("据介绍，此项工作得到了市民的广泛支持。"));

		Matcher link = Pattern.compile("<a href=\"([^\"]+)\"").matcher(html);
		assertTrue(link.find());
		// Returning true means the WebView does not follow the link itself; the page starts its
		// in-app browser with that URL instead.
		assertTrue(shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), link.group(1)));
		Intent browser = Host.nextStarted(1000);
		assertEquals(M05_wapActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(link.group(1), browser.getStringExtra("url"));

		String picture = tapPicture(web(page), html);
		Intent pic = Host.nextStarted(1000);
		assertEquals(PicActivity.class.getName(), pic.getComponent().getClassName());
		// The page passes a relative path, and the picture screen gets it prefixed with the server
		// base.
		assertEquals(SERVER + picture, pic.getStringExtra("url"));
	}

	@Test
	public void commentsListTheServersNewestFirstAndPostingRefusesEmptyAndOver1000() throws Exception {
		Activity page = article();
		page.findViewById(R.id.pinglunBtn).performClick();
		ListView list = (ListView) page.findViewById(R.id.listviewnidongde);
		// Clicking the comment button both fetches the comments and makes root_layout2222 visible.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && page.findViewById(R.id.root_layout2222).getVisibility() == View.VISIBLE, 5000));
		int before = list.getAdapter().getCount();
		assertTrue(before >= 2);
		// The server's two comments sit at the end of the adapter, while a newly posted one goes
		// to position 0.
		assertEquals("希望尽快落实到位。", ((PinglunInfo) list.getAdapter().getItem(before - 2)).getContent());
		assertEquals("这个政策太好了，支持！", ((PinglunInfo) list.getAdapter().getItem(before - 1)).getContent());

		// Clearing the record lets the size check below count only posts made by this test.
		AppServer.posted("comment.aspx").clear();
		EditText edit = (EditText) page.findViewById(R.id.editpinglun);
		View send = page.findViewById(R.id.pinglungfasongbtnpinglun);
		// Whitespace only is treated as empty, so no post is sent.
		edit.setText("   ");
		send.performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// 1001 characters is one over the limit and is refused before any post.
		edit.setText("长".repeat(1001));
		send.performClick();
		assertEquals("您填写的内容超过1000字,请删减内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, AppServer.posted("comment.aspx").size());

		// 3 + 997 = 1000 characters, exactly the limit, which is accepted.
		String comment = "新评论" + "好".repeat(997);
		edit.setText(comment);
		send.performClick();
		// The adapter grows by exactly one, so the list is updated in place rather than refetched
		// with extra rows.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == before + 1, 5000));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(comment, ((PinglunInfo) list.getAdapter().getItem(0)).getContent());
		assertEquals("10005", AppServer.posted("comment.aspx").get(0).get("infoID"));

		// offline the post fails: said so, and the comment stays in the field
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		edit.setText("离线评论");
		send.performClick();
		assertTrue(Host.waitFor(() -> page.getString(R.string.netWorkError).equals(ShadowToast.getTextOfLatestToast()), 5000));
		// After the network error the text stays in the field so it can be sent again.
		assertEquals("离线评论", edit.getText().toString());
	}

	@Test
	public void shareOpensTheComposeScreenForEachWeiboAndTheChooserForOthers() throws Exception {
		Activity page = article();
		// Maps dialog item to the expected "which" extra: item 0 gives 1, item 1 gives 0, items 2
		// and 3 keep their index; item 4 is the system chooser.
		int[] which = { 1, 0, 2, 3 };
		for (int item = 0; item < 5; item++) {
			page.findViewById(R.id.shareBtn).performClick();
			// The share dialog is reopened on every pass because choosing an item closes it.
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
			Intent started = Host.nextStarted(1000);
			if (item < 4) {
				assertEquals(M01_WeiboSendActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(which[item], started.getIntExtra("which", -1));
				assertTrue(started.getStringExtra("info"), started.getStringExtra("info").contains("《本市出台新一轮惠企政策》"));
			} else {
				assertEquals(Intent.ACTION_CHOOSER, started.getAction());
				Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SEND, send.getAction());
				// The plain-text share carries the server's download link.
				assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8765/download/app.apk"));
			}
		}
	}

	/**
	 * Builds a multi-touch event in which only x is set per pointer; pointer ids are 0 and 1, so
	 * at most two values may be given.
	 */
	private static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
		}
		// The 13-argument overload: downTime and eventTime 0, no meta state, x and y precision 1,
		// and no device, edge flags, source or flags.
		return MotionEvent.obtain(0, 0, action, xs.length, new int[] { 0, 1 }, coords, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void zoomablePicturePansWithTheFingerLeftAfterAPinch() {
		ScaleImageView view = new ScaleImageView(RuntimeEnvironment.getApplication());
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_2_DOWN, 100, 300));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 100, 300));
		// After the pinch the finger left is the second one, at 300; moving it to 310 must pan by
		// 310 - 300 = 10, not by the distance from the first finger's 100.
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 310));
		assertEquals(10f, (float) ReflectionHelpers.getField(view, "offX"), 0);
	}

	@Test
	public void shareWithoutATitleStillOpensTheComposeScreen() throws Exception {
		// No Title extra is given, so sharing must still work with an empty title.
		Activity page = Host.open(new Intent(RuntimeEnvironment.getApplication(), A04_ImgInfoHtmlActivity.class).putExtra("id", "10005"));
		// llbg becomes visible once the page has loaded.
		assertTrue(Host.waitFor(() -> page.findViewById(R.id.llbg).getVisibility() == View.VISIBLE, 5000));
		page.findViewById(R.id.pinglunBtn).performClick();
		assertTrue(Host.waitFor(() -> page.findViewById(R.id.ll_displaypinglun).getVisibility() == View.VISIBLE, 5000));
		// Both share buttons, the one on the page and the one in the comment view, must put the
		// empty title in as 《》.
		for (int share : new int[] { R.id.shareBtn, R.id.shareBtnpinglun }) {
			page.findViewById(share).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
			assertTrue(Host.nextStarted(1000).getStringExtra("info").contains("《》"));
		}
	}

	@Test
	public void singlePageLoadsItsColumnsPageAndItsPictureOpensZoomable() throws Exception {
		Intent intent = fromMore("关于我们");
		assertEquals(A05_SingleHtmlActivity.class.getName(), intent.getComponent().getClassName());
		Activity page = Host.open(intent);
		assertTrue(Host.waitFor(() -> shadowOf(web(page)).getLastLoadedUrl() != null, 5000));
		String url = shadowOf(web(page)).getLastLoadedUrl();
		// The single page loads its column, 700, with type m_singlepage, in the same Info.aspx
		// form as the article.
		assertTrue(url, url.startsWith(SERVER + "pages/1.0/Info.aspx?id=700&pID=6513&type=m_singlepage&plat=1&key="));
		String html = fetch(url);
		assertTrue(html, html.contains("示例科技有限公司成立于2010年"));

		String picture = tapPicture(web(page), html);
		Intent pic = Host.nextStarted(1000);
		assertEquals(SERVER + picture, pic.getStringExtra("url"));
		Activity zoom = Host.open(pic);
		// The picture screen's root view is its content's first child; its drawable field is set
		// once the picture has loaded.
		View view = ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(Host.waitFor(() -> ReflectionHelpers.getField(view, "drawable") != null, 5000));
	}
}
