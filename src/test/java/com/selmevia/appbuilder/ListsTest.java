/*
 * Drives the list-style screens against the local stub server under Robolectric: the main frame's
 * article-list tab, the title strip, the nine-cell grid, the tabbed list with its text detail, and
 * the single article list. Each test opens screens through Host and waits on background loading
 * with Host.waitFor. It then checks what the views show and what AppServer recorded as posted. The
 * helpers read the stub's shared JSON infos, which are grouped by CatId, to compute the expected
 * titles. spoil edits that same data so that a fetch fails. Adapter counts are written as 1 + rows
 * + 1 for the pull-down header and the footer.
 */
package com.selmevia.appbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.client.android.CaptureActivity;
import com.selmevia.appbuilder.ET06513150EW935.A01_MainFrameActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextInfoActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextListActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextListGripViewActivity;
import com.selmevia.appbuilder.ET06513150EW935.A03_TextListSingleActivity;
import com.selmevia.appbuilder.ET06513150EW935.A04_ImgInfoHtmlActivity;
import com.selmevia.appbuilder.ET06513150EW935.A06_ReviewListActivity;
import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSendActivity;
import com.selmevia.appbuilder.ET06513150EW935.M06_TitleBarActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.pojo.TestXinxiList;
import com.selmevia.appbuilder.service.impl.DropRefreshListView;
import com.selmevia.appbuilder.views.AnimationBottom;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 11-14: article list, title strip, nine-grid, tabbed list and text detail. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	/**
	 * Runs before every test. It starts the server and empties the recorded posts to list.aspx and
	 * ComponentLog.aspx, so counts and lastPosted see only this test's requests.
	 */
	@Before
	public void server() {
		AppServer.start();
		AppServer.posted("list.aspx").clear();
		AppServer.posted("ComponentLog.aspx").clear();
	}

	/** The main frame with the given tab tapped; returns the tab's embedded screen. */
	private static View tab(int index) throws Exception {
		Activity frame = Host.open(new Intent(RuntimeEnvironment.getApplication(), A01_MainFrameActivity.class).putExtra("frameType", "1"));
		ViewGroup body = (ViewGroup) frame.findViewById(R.id.body);
		// The current child is remembered so the wait below can tell when change(index) has
		// swapped in the tab's own screen. Without the wait, the previous tab's view would be
		// returned.
		View first = body.getChildAt(0);
		((AnimationBottom) frame.findViewById(R.id.animationBottom)).change(index);
		assertTrue(Host.waitFor(() -> body.getChildAt(0) != first, 5000));
		return body.getChildAt(0);
	}

	/**
	 * Returns the parameters of the most recent post to the named endpoint. If nothing was posted
	 * since the lists were cleared, get(-1) throws IndexOutOfBoundsException.
	 */
	private static Map<String, String> lastPosted(String name) {
		List<Map<String, String>> all = AppServer.posted(name);
		return all.get(all.size() - 1);
	}

	/** The first view under root showing the text (a title of a strip, a cell's name). */
	private static View withText(View root, String text) {
		// The search is depth-first with children in order, so the first match in layout order
		// wins. Text must match exactly. Null means no view matched, and tap then fails with a
		// NullPointerException.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The titles of the column's infos on the server, in order. */
	private static List<String> titlesOf(String column) {
		// Keeps every server info whose CatId equals column, in array order. This is everything
		// the app can page through, so tests compare a first page with subList(0, 10).
		List<String> out = new ArrayList<String>();
		for (JsonElement info : AppServer.data().getAsJsonArray("infos")) {
			if (column.equals(info.getAsJsonObject().get("CatId").getAsString())) {
				out.add(info.getAsJsonObject().get("Title").getAsString());
			}
		}
		return out;
	}

	/** Makes the column's n-th info unreadable to the app (its Keyword an array); no column: all readable again. */
	static void spoil(String column, int n) {
		// With no column, every info is made readable again. Otherwise only infos of that column
		// count down n, so n = 0 spoils the first of them and n = 10 spoils the eleventh.
		for (JsonElement e : AppServer.data().getAsJsonArray("infos")) {
			JsonObject info = e.getAsJsonObject();
			if (column == null) {
				info.addProperty("Keyword", "");
			} else if (column.equals(info.get("CatId").getAsString()) && n-- == 0) {
				info.add("Keyword", new JsonArray());
			}
		}
	}

	/** The rows of a list between its pull-down header and its footer. */
	private static List<Object> rows(ListView list) {
		List<Object> out = new ArrayList<Object>();
		// Index 0 is the pull-down header and the last index is the footer. A count of 12
		// therefore yields items 1 through 10.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			out.add(list.getAdapter().getItem(i));
		}
		return out;
	}

	/**
	 * Taps a title of a strip. Robolectric lays views out but never draws them; a device has drawn
	 * the strip (which places its highlight) before a finger can reach it.
	 */
	private static void tap(View strip, String title) {
		// Draws the strip once into an off-screen bitmap of its own size. createBitmap throws on
		// zero width or height, so the strip must already be laid out.
		strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
		withText(strip, title).performClick();
	}

	@Test
	public void articleListTabPagesAndOpensTheArticle() throws Exception {
		View body = tab(1);
		DropRefreshListView list = (DropRefreshListView) body.findViewById(R.id.listView);
		// The counts are header, a first page of ten rows, and footer.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 10 + 1, 10000));
		assertTrue(Host.texts(list).contains("公司召开年中工作会议"));
		assertEquals("200", lastPosted("list.aspx").get("id"));

		// Load more asks for pageIndex 1. The column holds twelve infos, so the second page adds
		// two rows, and the add button is expected gone once all rows are in.
		list.getAddButton().performClick();
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1 + 12 + 1, 10000));
		assertEquals("1", lastPosted("list.aspx").get("pageIndex"));
		assertEquals(View.GONE, list.getAddButton().getVisibility());

		// Position 11 is the twelfth row, because position 0 is the header. Its info is the one
		// sent to the article screen.
		list.performItemClick(null, 11, 0);
		Intent article = Host.nextStarted(1000);
		assertEquals(A04_ImgInfoHtmlActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("10029", ((TestXinxiList) article.getSerializableExtra("info")).getId());
		assertEquals("新办公区投入使用", article.getStringExtra("Title"));
	}

	@Test
	public void titleStripEmbedsTheTappedChildsOwnScreen() throws Exception {
		// Tab 4 is the 更多 list. The row whose item equals 频道 starts the title strip's route.
		ListView more = (ListView) tab(4).findViewById(R.id.listView);
		for (int i = 0; i < more.getAdapter().getCount(); i++) {
			if ("频道".equals(more.getAdapter().getItem(i))) {
				more.performItemClick(null, i, 0);
			}
		}
		Intent route = Host.nextStarted(1000);
		assertEquals(M06_TitleBarActivity.class.getName(), route.getComponent().getClassName());
		// The strip is opened from the intent the app started, so it gets exactly the extras the
		// app passed.
		Activity strip = Host.open(route);
		View titles = strip.findViewById(R.id.scrollTitle);
		View shown = strip.findViewById(R.id.llbg);
		assertTrue(Host.waitFor(() -> Host.texts(shown).contains("今日要闻一：城市建设新进展"), 10000));
		assertEquals(Arrays.asList("要闻", "图集", "热线", "扫码", "热点", "网站"), Host.texts(titles));

		// 热点 is item 4 and, like item 0, an article list: it must get its own screen
		tap(titles, "热点");
		assertTrue(Host.waitFor(() -> Host.texts(shown).contains("热点一：夜市经济持续升温"), 10000));
		// The fetch uses the tapped child's own column id, not the id of item 0.
		assertEquals("560", lastPosted("list.aspx").get("id"));
	}

	@Test
	public void nineGridShowsIconsAndItsCellsDialScanAndRoute() throws Exception {
		GridView grid = (GridView) tab(2).findViewById(R.id.gridview);
		// Seven cells are expected once the grid has been filled from the server.
		assertTrue(Host.waitFor(() -> grid.getChildCount() == 7, 10000));
		assertEquals(Arrays.asList("分类资讯", "服务热线", "扫一扫", "活动报名", "产品展示", "企业简介", "官方网站"), Host.texts(grid));
		for (int i = 0; i < 7; i++) {
			// assets/icon_3_<i+1>.png (64 px) rather than the layout's default icon (48 px)
			ImageView icon = (ImageView) grid.getChildAt(i).findViewById(R.id.imageView);
			assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		}

		// The phone cell asks before dialling. Only the positive button starts the ACTION_CALL
		// intent with the number from the message.
		grid.getChildAt(1).findViewById(R.id.imageView).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定拨打(02088886666)吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent call = Host.nextStarted(1000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02088886666", call.getDataString());

		grid.getChildAt(2).findViewById(R.id.imageView).performClick();
		assertEquals(CaptureActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
		// Two ComponentLog posts are expected since setUp cleared the list. The wait lets them
		// arrive from a background thread.
		assertTrue(Host.waitFor(() -> AppServer.posted("ComponentLog.aspx").size() == 2, 5000));

		grid.getChildAt(3).findViewById(R.id.imageView).performClick();
		Intent review = Host.nextStarted(1000);
		assertEquals(A06_ReviewListActivity.class.getName(), review.getComponent().getClassName());
		// The sign-up cell routes to the review list, with its column id as a string extra.
		assertEquals("340", review.getStringExtra("id"));
	}

	@Test
	public void tabbedListFromTheGridLoadsEachTabOnceAndOpensTheSharableDetail() throws Exception {
		GridView grid = (GridView) tab(2).findViewById(R.id.gridview);
		assertTrue(Host.waitFor(() -> grid.getChildCount() == 7, 10000));
		// Cell 0 routes to the tabbed list screen.
		grid.getChildAt(0).findViewById(R.id.imageView).performClick();
		Intent route = Host.nextStarted(1000);
		assertEquals(A03_TextListActivity.class.getName(), route.getComponent().getClassName());

		Activity tabs = Host.open(route);
		DropRefreshListView list = (DropRefreshListView) tabs.findViewById(R.id.listView);
		View titles = tabs.findViewById(R.id.scrollTitle);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 10 + 1, 10000));
		assertEquals(Arrays.asList("行业动态", "企业新闻", "通知公告"), Host.texts(titles));
		assertTrue(Host.texts(list).contains("行业标准修订征求意见"));

		tap(titles, "企业新闻");
		assertTrue(Host.waitFor(() -> Host.texts(list).contains("企业开放日活动"), 10000));
		// Tapping a tab fetches that tab's own column, 312.
		assertEquals("312", lastPosted("list.aspx").get("id"));
		// each tab, first opened or cached, pages on from its own rows and a row opens what it shows
		list.getAddButton().performClick();
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1 + 12 + 1, 10000));
		assertEquals(titlesOf("312"), rows(list));
		// This is the number of list.aspx posts so far. From here, only one more request is
		// allowed: the second page of 行业动态. Both first pages are cached.
		int asked = AppServer.posted("list.aspx").size();
		tap(titles, "行业动态");
		// The short timeout fits a cached tab, which shows its first page without a fetch.
		assertTrue(Host.waitFor(() -> rows(list).equals(titlesOf("311").subList(0, 10)), 2000));
		list.getAddButton().performClick();
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1 + 12 + 1, 10000));
		assertEquals(titlesOf("311"), rows(list));
		// Position 1 is the first row under the header.
		list.performItemClick(null, 1, 0);
		assertEquals("10031", ((TestXinxiList) Host.nextStarted(1000).getSerializableExtra("info")).getId());
		// both tabs are cached now: switching back shows the tab's own rows, unasked
		tap(titles, "企业新闻");
		assertTrue(Host.waitFor(() -> rows(list).equals(titlesOf("312")), 2000));
		// The one extra request is 行业动态's load more. Switching back to 企业新闻 fetched nothing.
		assertEquals(asked + 1, AppServer.posted("list.aspx").size());

		list.performItemClick(null, 1, 0);
		Intent detail = Host.nextStarted(1000);
		assertEquals(A03_TextInfoActivity.class.getName(), detail.getComponent().getClassName());
		Activity info = Host.open(detail);
		TextView text = (TextView) info.findViewById(R.id.textView);
		// The detail text is the title, CRLF, then the publish time.
		assertTrue(Host.waitFor(() -> "企业开放日活动\r\n2024-06-26 09:30".equals(text.getText().toString()), 10000));

		info.findViewById(R.id.shareBtn).performClick();
		// Share dialog item 1 is expected to start the send screen, with which 0 and the detail
		// text as info.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent send = Host.nextStarted(1000);
		assertEquals(M01_WeiboSendActivity.class.getName(), send.getComponent().getClassName());
		assertEquals(0, send.getIntExtra("which", -1));
		assertEquals(text.getText().toString(), send.getStringExtra("info"));
	}

	@Test
	public void tabbedListSaysSoWhenAFetchFailsAndKeepsEachTabsOwnRows() throws Exception {
		// The tabbed list is opened with id 310. Its first tab, per the assertions below, loads
		// column 311.
		Intent route = new Intent(RuntimeEnvironment.getApplication(), A03_TextListActivity.class).putExtra("id", "310");
		try {
			// Spoiling 311's first info makes the first page unreadable. The screen reports this
			// with the 暂无信息 toast.
			spoil("311", 0);
			Host.open(route);
			assertTrue(Host.waitFor(() -> "暂无信息".equals(ShadowToast.getTextOfLatestToast()), 10000));
			// Restores the data so the second opening loads a normal first page.
			spoil(null, 0);
			Activity tabs = Host.open(route);
			DropRefreshListView list = (DropRefreshListView) tabs.findViewById(R.id.listView);
			View titles = tabs.findViewById(R.id.scrollTitle);
			assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 10 + 1, 10000));
			// a page that fails can be asked again
			spoil("311", 10);
			list.getAddButton().performClick();
			assertTrue(Host.waitFor(() -> list.getAddButton().getVisibility() == View.VISIBLE, 10000));
			// Clears the old toast so the next wait cannot match the one already shown.
			ShadowToast.reset();
			spoil("313", 0);
			tap(titles, "通知公告");
			assertTrue(Host.waitFor(() -> "暂无信息".equals(ShadowToast.getTextOfLatestToast()), 10000));
			// a tab tapped while another one loads is the one shown; the other keeps its own rows
			tap(titles, "企业新闻");
			tap(titles, "行业动态");
			assertTrue(Host.waitFor(() -> "312".equals(lastPosted("list.aspx").get("id")), 10000));
			// waitFor on a condition that is never true just sleeps for the timeout. This gives
			// the 312 fetch time to finish; its result is ignored.
			Host.waitFor(() -> false, 1000);
			assertEquals(titlesOf("311").subList(0, 10), rows(list));
			assertEquals(View.VISIBLE, tabs.findViewById(R.id.llbg).getVisibility());
			tap(titles, "企业新闻");
			// 312's rows, loaded while the tab was hidden, are shown at once on switching back.
			assertEquals(titlesOf("312").subList(0, 10), rows(list));
		} finally {
			// Runs whatever the outcome, so no spoiled info stays in the shared data.
			spoil(null, 0);
		}
	}

	@Test
	public void articleListOutlivesFailedFetches() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// A null active network makes the app see the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity shown = Host.open(new Intent(RuntimeEnvironment.getApplication(), A03_TextListSingleActivity.class).putExtra("id", "313"));
		DropRefreshListView list = (DropRefreshListView) shown.findViewById(R.id.listView);
		// The private refreshListener is read by reflection, so a pull-to-refresh can be fired
		// without a gesture.
		DropRefreshListView.OnRefreshListener refresh = ReflectionHelpers.getField(list, "refreshListener");
		assertTrue(Host.waitFor(() -> "暂无信息".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// A refresh while still offline must not bring the screen down. The sleep lets it finish
		// before the network returns.
		refresh.onRefresh();
		Host.waitFor(() -> false, 1000);
		shadowOf(cm).setActiveNetworkInfo(net);
		refresh.onRefresh();
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 10 + 1, 10000));
		// load more offline: the spinner gives way to the button again
		shadowOf(cm).setActiveNetworkInfo(null);
		list.getAddButton().performClick();
		assertTrue(Host.waitFor(() -> list.getAddButton().getVisibility() == View.VISIBLE, 5000));
		// The progress row is hidden again, so no spinner is left behind the button.
		assertEquals(View.GONE, list.getLloprogressbar().getVisibility());
	}

	@Test
	public void textDetailOfAnUnreadableInfoStaysUpAndSharesNothing() throws Exception {
		// Background-thread exceptions would otherwise go unseen. Collecting them lets the final
		// assertion fail on any crash.
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// Title is an object rather than a string, which makes this info unreadable.
		JsonObject bad = JsonParser.parseString("{\"Id\":\"90001\",\"Title\":{}}").getAsJsonObject();
		AppServer.data().getAsJsonArray("infos").add(bad);
		TestXinxiList info = new TestXinxiList();
		info.setId("90001");
		Activity detail = Host.open(new Intent(RuntimeEnvironment.getApplication(), A03_TextInfoActivity.class).putExtra("info", info));
		Host.waitFor(() -> false, 2000);
		AppServer.data().getAsJsonArray("infos").remove(bad);
		// Restores the default handler before the assertions, so a failure does not leave the
		// collector installed.
		Thread.setDefaultUncaughtExceptionHandler(null);
		detail.findViewById(R.id.shareBtn).performClick();
		// With no loaded info, sharing opens no dialog at all.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void aColumnWithNothingToShowSaysSo() throws Exception {
		// 320 is the grid's phone item: no infos and no children
		Class<?>[] screens = { A03_TextListSingleActivity.class, A03_TextListGripViewActivity.class, M06_TitleBarActivity.class };
		for (Class<?> screen : screens) {
			// Each screen starts with no toast, so the previous screen's 暂无信息 cannot satisfy the
			// wait.
			ShadowToast.reset();
			Activity shown = Host.open(new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", "320"));
			assertTrue(screen.getSimpleName(), Host.waitFor(() -> "暂无信息".equals(ShadowToast.getTextOfLatestToast()), 10000));
			// The loading view is hidden, not left spinning, when there is nothing to show.
			assertEquals(View.GONE, shown.findViewById(R.id.llloading).getVisibility());
		}
	}
}
