/*
 * Exercises the module screens reached from the main frame, under Robolectric with native
 * graphics, against the local stub server. These are the message form, review list, RSS feed,
 * in-app browser, call and QR bodies, the map tab, settings, and the push service. Navigation goes
 * through more, strip and frame. Each builds a new main frame and follows the intent it starts, so
 * every path begins at the frame. The push tests set the default SharedPreferences keys version
 * and istuisong before starting MessageService, which reads and writes them. Expected values are
 * taken from AppServer's JSON where possible.
 */
package com.selmevia.appbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selmevia.appbuilder.ET06513150EW935.A01_LoadingActivity;
import com.selmevia.appbuilder.ET06513150EW935.A01_MainFrameActivity;
import com.selmevia.appbuilder.ET06513150EW935.A06_ReviewListActivity;
import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSettingActivity;
import com.selmevia.appbuilder.ET06513150EW935.M02_MapsActivity;
import com.selmevia.appbuilder.ET06513150EW935.M03_TuiSongActivity;
import com.selmevia.appbuilder.ET06513150EW935.M04_RssshowActivity;
import com.selmevia.appbuilder.ET06513150EW935.M05_wapActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.module.MessageService;
import com.selmevia.appbuilder.module.rss.RSSItem;
import com.selmevia.appbuilder.module.rss.RSSView;
import com.selmevia.appbuilder.views.AnimationBottom;
import com.selmevia.host.Host;
import com.selmevia.stubs.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;

/** Jobs 19-27: message form, review list, RSS, browser, call, QR, map, settings, push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModulesTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Sets the stub's update VersionCode to "1" and turns background data on. The offline push
	 * check later turns background data off itself.
	 */
	@Before
	public void server() {
		AppServer.start();
		AppServer.data().getAsJsonObject("update").addProperty("VersionCode", "1");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
	}

	/**
	 * setup() creates, starts, resumes and shows the activity. Each call yields a new frame with
	 * frameType 1.
	 */
	private ActivityController<A01_MainFrameActivity> frame() {
		return Robolectric.buildActivity(A01_MainFrameActivity.class,
				new Intent(app, A01_MainFrameActivity.class).putExtra("frameType", "1")).setup();
	}

	/** Taps the row of the 更多 tab and returns the intent it starts. */
	private Intent more(String row) {
		Activity frame = frame().get();
		((AnimationBottom) frame.findViewById(R.id.animationBottom)).change(4);
		ListView[] more = new ListView[1];
		// The one-element array lets the lambda keep the list it finds. The check on the last row,
		// 策划支持, makes sure the rows are filled before the search.
		assertTrue(Host.waitFor(() -> (more[0] = (ListView) embedded(frame.findViewById(R.id.body)).findViewById(R.id.listView)) != null && more[0].getCount() > 0
				&& "策划支持".equals(more[0].getItemAtPosition(more[0].getCount() - 1)), 5000));
		ListView rows = more[0];
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (row.equals(rows.getAdapter().getItem(i))) {
				// Every row whose text equals row is clicked. The intent returned is the next one
				// started after that.
				rows.performItemClick(null, i, i);
			}
		}
		return Host.nextStarted(1000);
	}

	/** The decor view of the activity embedded in an ActivityGroup's body (findViewById stops at it). */
	private static View embedded(View body) {
		return ((ViewGroup) body).getChildAt(0);
	}

	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		// The ViewGroup check sits in the loop condition, so leaf views skip the loop and return
		// null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The title strip 频道 (from 更多) with the title tapped; returns its body. */
	private View strip(String title) throws Exception {
		Activity strip = Host.open(more("频道"));
		View titles = strip.findViewById(R.id.scrollTitle);
		// Waits until the title has arrived from the server before drawing and tapping.
		assertTrue(Host.waitFor(() -> find(titles, title) != null, 5000));
		// a device has drawn the strip (placing its highlight) before a finger reaches it
		titles.draw(new Canvas(Bitmap.createBitmap(titles.getWidth(), titles.getHeight(), Bitmap.Config.ARGB_8888)));
		find(titles, title).performClick();
		// The tapped title's screen is embedded in llbg. Its first child is returned so that
		// findViewById reaches into it.
		return embedded(strip.findViewById(R.id.llbg));
	}

	@Test
	public void messageFormRefusesEmptyContentAndPostsTheTitleOrItsDefault() throws Exception {
		AppServer.posted("saveMessage.ashx").clear();
		Intent form = more("留言板");
		Activity a = Host.open(form);
		assertEquals("留言板", text(a, R.id.titletext));
		// Sending with empty content only shows a toast. Nothing is posted and the form stays
		// open.
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.et_title)).setText("预约");
		((EditText) a.findViewById(R.id.et_content)).setText("周末营业吗？");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("您填写的内容已经提交", ShadowToast.getTextOfLatestToast());
		// The fields are cleared after the post, so the test waits rather than checking at once.
		assertTrue(Host.waitFor(() -> text(a, R.id.et_content).isEmpty() && text(a, R.id.et_title).isEmpty(), 5000));
		Map<String, String> sent = AppServer.posted("saveMessage.ashx").get(0);
		// contact was never filled in and is posted as an empty string.
		assertEquals(Arrays.asList("预约", "周末营业吗？", ""), Arrays.asList(sent.get("title"), sent.get("content"), sent.get("contact")));
		assertTrue(a.isFinishing());
		// The form also logs itself to ComponentLog with type m_message and id 800.
		assertTrue(AppServer.posted("ComponentLog.aspx").stream().anyMatch(p -> "m_message".equals(p.get("type")) && "800".equals(p.get("id"))));

		// A second form with content but no title. The post carries the default title 咨询.
		Activity b = Host.open(form);
		((EditText) b.findViewById(R.id.et_content)).setText("请回电");
		b.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.waitFor(() -> AppServer.posted("saveMessage.ashx").size() == 2, 5000));
		assertEquals("咨询", AppServer.posted("saveMessage.ashx").get(1).get("title"));
	}

	@Test
	public void gridReviewCellShowsTheReviewList() throws Exception {
		Activity frame = frame().get();
		((AnimationBottom) frame.findViewById(R.id.animationBottom)).change(2);
		GridView[] grid = new GridView[1];
		assertTrue(Host.waitFor(() -> (grid[0] = (GridView) embedded(frame.findViewById(R.id.body)).findViewById(R.id.gridview)) != null && grid[0].getAdapter() != null, 5000));
		// Cell 3 is built directly from the adapter with getView, so the test does not depend on
		// the grid's laid-out children.
		grid[0].getAdapter().getView(3, null, grid[0]).findViewById(R.id.imageView).performClick();
		Intent review = Host.nextStarted(1000);
		assertEquals(A06_ReviewListActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(Arrays.asList("A06_ReviewListActivity"), Host.texts(Host.open(review).findViewById(R.id.textView1)));
	}

	@Test
	public void rssShowsTwentyItemsLoadsTheRestAndOpensAnItemAndItsLink() throws Exception {
		Activity rss = Host.open(more("RSS订阅"));
		ListView list = (ListView) rss.findViewById(R.id.rssview);
		// Twenty items plus the load-more footer.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 20 + 1, 10000));
		assertEquals(View.VISIBLE, rss.findViewById(R.id.llbg).getVisibility());
		assertEquals(View.GONE, rss.findViewById(R.id.llloading).getVisibility());
		JsonArray items = AppServer.data().getAsJsonObject("rss").getAsJsonObject("/rss/news.xml").getAsJsonArray("items");
		JsonObject item = items.get(0).getAsJsonObject();
		RSSItem first = (RSSItem) list.getAdapter().getItem(0);
		// The item's description is compared trimmed. The row itself shows it untrimmed, alongside
		// the title, pubDate and 编辑部.
		assertEquals(item.get("description").getAsString(), first.getDescription().trim());
		assertEquals(Arrays.asList(item.get("title").getAsString(), first.getDescription(), item.get("pubDate").getAsString(), "编辑部"),
				Host.texts(list.getAdapter().getView(0, null, list)));
		assertEquals(items.get(19).getAsJsonObject().get("title").getAsString(), ((RSSItem) list.getAdapter().getItem(19)).getTitle());

		View foot = list.getAdapter().getView(20, null, list);
		// The footer loads the rest at once: five more items, for 25 plus footer, and the footer
		// hides itself.
		foot.findViewById(R.id.myButtonBPLLO).performClick();
		assertEquals(25 + 1, list.getAdapter().getCount());
		assertEquals(View.GONE, foot.getVisibility());

		list.performItemClick(null, 0, 0);
		Intent show = Host.nextStarted(1000);
		assertEquals(M04_RssshowActivity.class.getName(), show.getComponent().getClassName());
		Activity detail = Host.open(show);
		// pubDate is parsed as RFC 1123 and moved to the JVM's default zone. The detail screen
		// shows the fields unpadded and joined by / and :, so a minute of 3 reads 3, not 03.
		ZonedDateTime d = ZonedDateTime.parse(item.get("pubDate").getAsString(), DateTimeFormatter.RFC_1123_DATE_TIME)
				.withZoneSameInstant(ZoneId.systemDefault());
		assertEquals(Arrays.asList("RSS订阅", item.get("title").getAsString(),
				d.getYear() + "/" + d.getMonthValue() + "/" + d.getDayOfMonth() + "/" + d.getHour() + ":" + d.getMinute() + ":" + d.getSecond()),
				Arrays.asList(text(detail, R.id.rss_top_textview), text(detail, R.id.rssshow_text_title), text(detail, R.id.rssshow_text_date)));
		Spanned body = (Spanned) ((TextView) detail.findViewById(R.id.rssshow_text_other)).getText();
		assertTrue(body.toString().contains("第1条资讯的详细内容，配有图片："));
		ImageSpan[] pictures = body.getSpans(0, body.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		// The one picture is scaled to 85% of the display width, truncated to an int. A width of
		// 480 gives 408.
		assertEquals((int) (detail.getWindowManager().getDefaultDisplay().getWidth() * 0.85), pictures[0].getDrawable().getBounds().width());

		detail.findViewById(R.id.rssshow_button_info).performClick();
		Intent browser = Host.nextStarted(1000);
		assertEquals(M05_wapActivity.class.getName(), browser.getComponent().getClassName());
		// The item's link opens the in-app browser as its url extra.
		assertEquals(item.get("link").getAsString(), browser.getStringExtra("url"));
	}

	@Test
	public void rssRefreshRefillsTheListOnTheUiThreadFromTheStartAndShowsTheFooterAgain() throws Exception {
		// deepCopy leaves the original feed untouched. The five-item copy is served separately
		// under /rss/few.xml.
		JsonObject few = AppServer.data().getAsJsonObject("rss").getAsJsonObject("/rss/news.xml").deepCopy();
		while (few.getAsJsonArray("items").size() > 5) {
			few.getAsJsonArray("items").remove(5);
		}
		AppServer.data().getAsJsonObject("rss").add("/rss/few.xml", few);
		RSSView list = (RSSView) Host.open(more("RSS订阅")).findViewById(R.id.rssview);
		// The footer view is taken once, so the later visibility checks all read this same
		// instance.
		View foot = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertTrue(Host.waitFor(() -> list.getCount() == 20 + 1, 10000));
		// Scrolling to position 20 attaches the footer to the list, which the next wait checks.
		list.setSelection(20);
		assertTrue(Host.waitFor(() -> foot.getParent() == list, 2000));

		list.setRSSUrl("http://127.0.0.1:8765/rss/few.xml");
		refresh(list);
		// the download is done; what the list shows changes only on the UI thread
		assertEquals(20 + 1, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper runs, the list holds five items plus the footer. The footer is expected
		// hidden because fewer than twenty items arrived.
		assertEquals(Arrays.asList(5 + 1, 5 + 1, View.GONE), Arrays.asList(list.getCount(), list.getAdapter().getCount(), foot.getVisibility()));

		list.setRSSUrl("http://127.0.0.1:8765/rss/news.xml");
		refresh(list);
		shadowOf(Looper.getMainLooper()).idle();
		// Refilling from the start with the full feed brings back twenty items and shows the
		// footer again.
		assertEquals(Arrays.asList(20 + 1, View.VISIBLE), Arrays.asList(list.getCount(), foot.getVisibility()));
	}

	/** Refreshes the feed and waits for its download thread to end. */
	private static void refresh(RSSView list) throws InterruptedException {
		// Polls every 20 ms until no live thread's class name ends with RSSView$RefreshThread.
		// There is no timeout, so a thread that never ends stalls the test.
		list.refresh();
		while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("RSSView$RefreshThread"))) {
			Thread.sleep(20);
		}
	}

	@Test
	public void browserLoadsThePageAndGoesBackForwardRefreshesAndCloses() throws Exception {
		Activity browser = Host.open(more("手机网站"));
		// The WebView is created in code as the first child of brower_layout_web.
		WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.brower_layout_web)).getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://127.0.0.1:8765/wap/index.html", shadow.getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		// Reporting 100% progress is what swaps the loading view for the page body.
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.VISIBLE, browser.findViewById(R.id.llbg).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.llloading).getVisibility());

		shadow.pushEntryToHistory("http://127.0.0.1:8765/wap/index.html");
		shadow.pushEntryToHistory("http://127.0.0.1:8765/wap/about.html");
		// Back steps from about.html to index.html, and forward returns to about.html.
		browser.findViewById(R.id.brower_btn_back).performClick();
		assertEquals("http://127.0.0.1:8765/wap/index.html", web.getUrl());
		browser.findViewById(R.id.brower_btn_forward).performClick();
		assertEquals("http://127.0.0.1:8765/wap/about.html", web.getUrl());
		browser.findViewById(R.id.brower_btn_refresh).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		// The first back still has history and keeps the screen up. The second has none left and
		// finishes the activity.
		browser.findViewById(R.id.brower_btn_back).performClick();
		assertFalse(browser.isFinishing());
		browser.findViewById(R.id.brower_btn_back).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void browserWithoutAPageAndPushWithoutContentStayUp() throws Exception {
		// isMore 1 without a url. Forward and refresh must not fail with no page, and back closes
		// the screen.
		Activity browser = Host.open(new Intent(app, M05_wapActivity.class).putExtra("isMore", 1));
		browser.findViewById(R.id.brower_btn_forward).performClick();
		browser.findViewById(R.id.brower_btn_refresh).performClick();
		browser.findViewById(R.id.brower_btn_back).performClick();
		assertTrue(browser.isFinishing());

		// The push list is swapped for an empty array and restored in finally, so the change
		// cannot outlive this test.
		JsonElement pushes = AppServer.data().remove("pushes");
		AppServer.data().add("pushes", new JsonArray());
		Activity push = Host.open(new Intent(app, M03_TuiSongActivity.class));
		try {
			assertTrue(Host.waitFor(() -> push.findViewById(R.id.llbg).getVisibility() == View.VISIBLE, 5000));
		} finally {
			AppServer.data().add("pushes", pushes);
		}
		assertEquals("", text(push, R.id.textView));
	}

	@Test
	public void callShowsTheNumberAndDials() throws Exception {
		View body = strip("热线");
		assertTrue(Host.texts(body).contains("联系电话:4008001234"));
		// The call body's button dials the number it shows.
		body.findViewById(R.id.callBtn).performClick();
		Intent call = Host.nextStarted(1000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}

	@Test
	public void qrOpensTheScannerWhichDecodesTheCamerasPicture() throws Exception {
		View body = strip("扫码");
		assertTrue(Host.texts(body).contains("扫描二维码"));
		// The QR body reuses the callBtn id, but here the button starts the scanner.
		body.findViewById(R.id.callBtn).performClick();
		Activity scanner = Host.open(Host.nextStarted(1000));
		assertEquals(Arrays.asList("ET06513150EW935"), Host.texts(scanner.getWindow().getDecorView()));
	}

	@Test
	public void mapTabOpensTheMapFullScreenWithThePlaceAndTheBarReturns() throws Exception {
		ActivityController<A01_MainFrameActivity> frame = frame();
		AnimationBottom bar = (AnimationBottom) frame.get().findViewById(R.id.animationBottom);
		// Tab 4 is shown first. Tab 3 then opens the map as its own activity rather than an
		// embedded screen.
		bar.change(4);
		Host.waitFor(() -> false, 500);
		bar.change(3);
		Intent map = Host.nextStarted(2000);
		assertEquals(M02_MapsActivity.class.getName(), map.getComponent().getClassName());
		Activity shown = Host.open(map);
		assertEquals("地图", text(shown, R.id.titletext));
		View mapView = shown.findViewById(R.id.bmapView);
		// place and marker are private fields of the map view, read by reflection.
		assertEquals("广州市天河区体育西路103号", ReflectionHelpers.getField(mapView, "place"));
		assertNotNull(ReflectionHelpers.getField(mapView, "marker"));

		// After a pause and resume, the bar is back on tab 4, the tab shown before the map was
		// opened.
		frame.pause().resume();
		assertEquals(4, (int) ReflectionHelpers.getField(bar, "current"));
	}

	@Test
	public void settingsTurnPushOffAndOnAndOpenTheAccounts() throws Exception {
		Activity settings = Host.open(more("设置"));
		ListView rows = (ListView) settings.findViewById(R.id.listView1);
		assertEquals(Arrays.asList("微博账号", "关闭推送"), Host.texts(rows));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Drains the services the frame started, so the later getNextStartedService sees only the
		// row's own start.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// the frame's own start of the service
		}

		// Row 1 turns push off: istuisong becomes "true", MessageService is stopped, and the row
		// now reads 开启推送.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("关闭推送成功", ShadowToast.getTextOfLatestToast());
		assertEquals("true", prefs.getString("istuisong", ""));
		assertEquals(MessageService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(Arrays.asList("微博账号", "开启推送"), Host.texts(rows));

		// Tapping again turns push on: istuisong becomes an empty string, and the service is
		// started again.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("", prefs.getString("istuisong", null));
		assertEquals(MessageService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(Arrays.asList("微博账号", "关闭推送"), Host.texts(rows));

		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(M01_WeiboSettingActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
	}

	private static Service startPush() {
		// Creates the service and delivers one start command. Running the service handler's looper
		// until idle finishes the poll before returning.
		Service service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1).get();
		shadowOf(((Handler) ReflectionHelpers.getField(service, "handler")).getLooper()).idle();
		return service;
	}

	@Test
	public void pushPollsOffTheMainThreadOnceHoweverOftenStartedAndItsStopLeavesTheApp() throws Exception {
		// The stored version equals the server's, so the poll finds nothing new.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("version", 3).commit();
		AppServer.posted("push_01.aspx").clear();
		ServiceController<MessageService> push = Robolectric.buildService(MessageService.class).create();
		// called directly, so the main looper does not run until the poll is seen
		push.get().onStartCommand(null, 0, 1);
		// Polls up to 250 times every 20 ms, about five seconds, for the first poll to reach the
		// server.
		for (int i = 0; i < 250 && AppServer.posted("push_01.aspx").isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals(1, AppServer.posted("push_01.aspx").size());
		// A second start while the first is still running must not poll again.
		push.startCommand(0, 2);
		Host.waitFor(() -> false, 500);
		assertEquals(1, AppServer.posted("push_01.aspx").size());
		push.destroy();
		// Destroying the service releases the wake lock it held while polling.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pushNotifiesANewerVersionAndItsScreenShowsTheContent() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putInt("version", 1).commit();
		AppServer.posted("push_01.aspx").clear();
		startPush();
		// The stored version 1 is what the poll sends. The server's newer version 3 is then
		// stored, and notification 1000 is posted.
		assertEquals("1", AppServer.posted("push_01.aspx").get(0).get("version"));
		assertEquals(3, prefs.getInt("version", 0));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
		assertEquals("来自【示例科技】客户端的最新消息", shadowOf(n).getContentTitle());
		assertEquals(R.drawable.icon, n.icon);

		// The notification's content intent opens the push screen, which loads the message text.
		Activity push = Host.open(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(Host.waitFor(() -> text(push, R.id.textView).equals("客户端新版本已发布，新增图片浏览和评论功能。"), 5000));
		assertEquals("示例科技", text(push, R.id.maintitletext));
		push.findViewById(R.id.gotoBtn).performClick();
		assertEquals(A01_LoadingActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
		// Kill broadcasts myexit, which the app's screens receive to close, and finishes the push
		// screen.
		push.findViewById(R.id.killBtn).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "myexit".equals(i.getAction())));
		assertTrue(push.isFinishing());
	}

	@Test
	public void pushWithoutNewsNotifiesNothingAndStopsWhenOffOrOffline() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// version 3 means no news. istuisong "true" is the off state that settings writes.
		prefs.edit().putInt("version", 3).putString("istuisong", "true").commit();
		AppServer.posted("push_01.aspx").clear();
		ShadowService off = shadowOf(startPush());
		assertEquals("3", AppServer.posted("push_01.aspx").get(0).get("version"));
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertTrue(off.isStoppedBySelf());

		// With background data off, the service stops itself without polling, so the post count
		// stays at 1.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(false);
		assertTrue(shadowOf(startPush()).isStoppedBySelf());
		assertEquals(1, AppServer.posted("push_01.aspx").size());
	}
}
