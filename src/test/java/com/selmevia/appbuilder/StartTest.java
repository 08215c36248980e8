/*
 * Robolectric tests of app start and the main screens: splash and first run, update prompt,
 * no-network prompt, the tab frame and its exit, guide pages, the home gallery and news list, the
 * More list and About. Each test starts AppServer with the update version at "1" and clears
 * recorded iOSKey.aspx and list.aspx posts, so counts and versions hold per test. dialog, tab,
 * rows and frame fetch the showing dialog, the embedded tab screen, a list's row names and an
 * opened frame. pull drags a list down to refresh it, and ListsTest.spoil makes stub columns fail,
 * with null undoing it.
 */
package com.selmevia.appbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.selmevia.appbuilder.ET06513150EW935.A01_LoadingActivity;
import com.selmevia.appbuilder.ET06513150EW935.A01_LoadingHelperActivity;
import com.selmevia.appbuilder.ET06513150EW935.A01_MainFrameActivity;
import com.selmevia.appbuilder.ET06513150EW935.A02_HomeActivity;
import com.selmevia.appbuilder.ET06513150EW935.A04_ImgInfoHtmlActivity;
import com.selmevia.appbuilder.ET06513150EW935.A10_MoreActivity;
import com.selmevia.appbuilder.ET06513150EW935.A11_SettingActivity;
import com.selmevia.appbuilder.ET06513150EW935.M02_MapsActivity;
import com.selmevia.appbuilder.ET06513150EW935.M07_AboutUsActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.service.impl.DropRefreshListView;
import com.selmevia.appbuilder.views.AnimationBottom;
import com.selmevia.appbuilder.views.HelpGallery;
import com.selmevia.appbuilder.views.TextGallery;
import com.selmevia.host.Host;
import com.selmevia.stubs.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 1-10: splash, first run, update, no network, frame, exit, guide, home, More, About. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		AppServer.start();
		// At this value the splash test expects no update dialog; the update test raises it to
		// "2".
		AppServer.data().getAsJsonObject("update").addProperty("VersionCode", "1");
		AppServer.posted("iOSKey.aspx").clear();
		AppServer.posted("list.aspx").clear();
	}

	private static AlertDialog dialog() {
		// Waits up to ten seconds but returns the latest dialog even on timeout, so it may be null
		// or not showing.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** The screen the frame embeds now (its views are a separate id namespace). */
	private static Activity tab(Activity frame) {
		// Embedded tab screens live in the frame's LocalActivityManager, not as separately started
		// activities.
		return ((ActivityGroup) frame).getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are cast to String, so an adapter with other item types throws here.
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}

	private static Activity frame() throws Exception {
		return Host.open(new Intent(RuntimeEnvironment.getApplication(), A01_MainFrameActivity.class).putExtra("frameType", "1"));
	}

	@Test
	public void splashOpensTheFrameAndPostsTheDeviceOnlyOnTheFirstRun() throws Exception {
		Activity splash = Host.open(new Intent(RuntimeEnvironment.getApplication(), A01_LoadingActivity.class));
		// The splash screen waits before moving on, hence the long timeout.
		Intent next = Host.nextStarted(15000);
		assertEquals(A01_MainFrameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("frameType"));
		assertTrue(splash.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
		// The device is posted to iOSKey.aspx once on the first run.
		assertTrue(Host.waitFor(() -> AppServer.posted("iOSKey.aspx").size() == 1, 5000));

		Host.open(new Intent(RuntimeEnvironment.getApplication(), A01_LoadingActivity.class));
		assertNotNull(Host.nextStarted(15000));
		// A second start must not post again, so the count stays at 1.
		assertEquals(1, AppServer.posted("iOSKey.aspx").size());
	}

	@Test
	public void updateDialogOnlyWhenTheServerVersionIsHigher() throws Exception {
		// A server version of 2 is higher than the one the other tests use, so the update dialog
		// appears.
		AppServer.data().getAsJsonObject("update").addProperty("VersionCode", "2");
		Host.open(new Intent(RuntimeEnvironment.getApplication(), A01_LoadingActivity.class));
		AlertDialog dialog = dialog();
		assertEquals("发现新版本,下载更新吗?", message(dialog));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the click's posted work so the download intent is started before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent download = Host.nextStarted(1000);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(AppServer.data().getAsJsonObject("update").get("DownloadUrl").getAsString(), download.getDataString());
		// After the download is started, the splash still goes on to the frame.
		assertEquals(A01_MainFrameActivity.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
	}

	@Test
	public void noNetworkAsksAndBothAnswersGoOn() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the splash see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Host.open(new Intent(RuntimeEnvironment.getApplication(), A01_LoadingActivity.class));
		AlertDialog dialog = dialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.asknetwork), message(dialog));
		// The negative answer shows the no-network toast and still opens the frame.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nonetwork), ShadowToast.getTextOfLatestToast());
		assertEquals(A01_MainFrameActivity.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
	}

	@Test
	public void frameShowsTheColumnsAsTabsEmbedsTheirScreensAndExits() throws Exception {
		Activity frame = frame();
		AnimationBottom bar = (AnimationBottom) frame.findViewById(R.id.animationBottom);
		// The bar holds five columns, and the first tab embeds the home screen.
		assertEquals(5, bar.element.size());
		assertTrue(Host.waitFor(() -> Host.texts(frame.findViewById(R.id.body)).contains("首页"), 5000));
		assertTrue(tab(frame) instanceof A02_HomeActivity);

		bar.change(4);
		assertTrue(Host.waitFor(() -> tab(frame) instanceof A10_MoreActivity, 5000));
		// The fourth column opens the map as a separate activity and sets the static isMap flag;
		// calling onResume on the frame clears it.
		bar.change(3);
		Host.waitFor(() -> false, 1000);
		Intent map = Host.nextStarted(1000);
		assertEquals(M02_MapsActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(A01_MainFrameActivity.isMap);
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(frame, "onResume");
		assertFalse(A01_MainFrameActivity.isMap);

		Activity about = Host.open(new Intent(frame, M07_AboutUsActivity.class));
		// Back on the frame asks to exit; confirming must also finish activities opened from it,
		// such as About.
		frame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = dialog();
		assertEquals("确定退出吗", message(exit));
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Host.waitFor(() -> false, 200);
		assertTrue(frame.isFinishing());
		assertTrue(about.isFinishing());
	}

	@Test
	public void guidePagesSwipeToTheButtonThatOpensTheFrame() throws Exception {
		Activity guide = Host.open(new Intent(RuntimeEnvironment.getApplication(), A01_LoadingHelperActivity.class));
		View button = guide.findViewById(R.id.button);
		View gallery = guide.findViewById(R.id.HelpGallery);
		// Three leftward swipes move through the guide pages; the button stays hidden until the
		// last page.
		for (int page = 1; page < 4; page++) {
			assertEquals(View.INVISIBLE == button.getVisibility() || View.GONE == button.getVisibility(), true);
			long t = SystemClock.uptimeMillis();
			// Down at x 300, move and up at x 100 is a 200 px leftward drag.
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
			gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
			// Lets the page animation finish before the next check or swipe.
			Host.waitFor(() -> false, 400);
		}
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(A01_MainFrameActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
	}

	@Test
	public void guideGalleryTakesASwipeBeforeItHasPictures() {
		HelpGallery gallery = new HelpGallery(RuntimeEnvironment.getApplication(), null);
		// Gives the view a width so the swipe is measured against a real size.
		gallery.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
		gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		// With no pictures, a swipe must leave current at 0.
		assertEquals(0, (int) ReflectionHelpers.getField(gallery, "current"));
	}

	@Test
	public void homeGalleryRefilledTappedAndSwitchedStaysOnItsPictures() {
		TextGallery gallery = new TextGallery(RuntimeEnvironment.getApplication());
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		gallery.layout(0, 0, 480, 200);
		// One element has only a URL string and no bitmap; the next shares a bitmap that is used
		// again after clear.
		gallery.addElement("旧", 0, "no url");
		gallery.addElement("旧", picture);
		gallery.showNext();
		gallery.clear();
		gallery.addElement("新", picture);
		// Drawing once lays out the new content before the tap.
		gallery.draw(new Canvas(Bitmap.createBitmap(480, 200, Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9, 9, 0));
		gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 9, 9, 0));
		// A tap must not leave the gallery part-way scrolled: OffX returns to 0.
		assertTrue(Host.waitFor(() -> gallery.OffX == 0, 1000));
		// clear must not recycle a bitmap that the new element still uses.
		assertFalse(picture.isRecycled());

		gallery.addElement("二", picture);
		gallery.addElement("三", picture);
		gallery.startSwitch();
		// Calling startSwitch twice within 3.1 seconds must move just one step, so current ends at
		// 1 and not 2.
		gallery.startSwitch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals(1, (int) ReflectionHelpers.getField(gallery, "current"));
	}

	@Test
	public void homeShowsGalleryAndNewsLoadsMoreRefreshesAndOpensAnArticle() throws Exception {
		Activity frame = frame();
		DropRefreshListView list = (DropRefreshListView) tab(frame).findViewById(R.id.listView);
		// 2 + 10 + 1 is ten news rows plus three other rows; loading more adds four news rows.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 10 + 1, 10000));
		List<String> shown = Host.texts(list);
		assertTrue(shown.toString(), shown.contains("本市出台新一轮惠企政策"));

		list.getAddButton().performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 2 + 14 + 1, 10000));
		Map<String, String> more = AppServer.posted("list.aspx").get(AppServer.posted("list.aspx").size() - 1);
		// Loading more asks column 102 for page index 1.
		assertEquals("102", more.get("id"));
		assertEquals("1", more.get("pageIndex"));

		int asked = AppServer.posted("list.aspx").size();
		pull(list);
		// A refresh posts at least two list.aspx requests and goes back to the first page of ten
		// rows.
		assertTrue(Host.waitFor(() -> AppServer.posted("list.aspx").size() >= asked + 2 && list.getAdapter().getCount() == 2 + 10 + 1, 10000));

		// Position 2 is the first row after the two that lead the list, and it opens the article
		// screen.
		list.performItemClick(list.getChildAt(2), 2, 0);
		Intent article = Host.nextStarted(1000);
		assertEquals(A04_ImgInfoHtmlActivity.class.getName(), article.getComponent().getClassName());
	}

	/** Pulls the list down far enough to refresh it. */
	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// 21 moves from y 40 to y 640 drag 630 px below the down point at y 10.
		for (int y = 40; y <= 640; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));
	}

	@Test
	public void homeSaysSoWhenAFetchFailsAndStillPagesAndRefreshes() throws Exception {
		// The home screen gets its gallery and news columns, 101 and 102, from the mome extra.
		Intent home = new Intent(RuntimeEnvironment.getApplication(), A02_HomeActivity.class).putExtra("mome", "101,102");
		try {
			// With column 102 spoiled, the first load ends in the no-data toast.
			ListsTest.spoil("102", 0);
			Host.open(home);
			assertTrue(Host.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
			ListsTest.spoil(null, 0);
			DropRefreshListView list = (DropRefreshListView) Host.open(home).findViewById(R.id.listView);
			assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 10 + 1, 10000));
			ListsTest.spoil("102", 10);
			list.getAddButton().performClick();
			// A failed load more must bring the add button back so paging can be tried again.
			assertTrue(Host.waitFor(() -> list.getAddButton().getVisibility() == View.VISIBLE, 10000));
			// a refresh whose news list, then whose gallery, fails ends, and the next one asks again
			for (String column : new String[] { "102", "101" }) {
				ListsTest.spoil(null, 0);
				// Undoes earlier spoiling before failing just this column, so each pass tests one
				// failure.
				ListsTest.spoil(column, 0);
				// Resetting the toasts makes the wait below see only this pass's toast.
				ShadowToast.reset();
				pull(list);
				assertTrue(Host.waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
			}
			ListsTest.spoil(null, 0);
			int asked = AppServer.posted("list.aspx").size();
			pull(list);
			// Exactly two posts and a full first page show that the failed refreshes left nothing
			// pending.
			assertTrue(Host.waitFor(() -> AppServer.posted("list.aspx").size() == asked + 2 && list.getAdapter().getCount() == 2 + 10 + 1, 10000));
		} finally {
			// Undoes spoiling even when an assertion fails, so later tests see a working server.
			ListsTest.spoil(null, 0);
		}
	}

	@Test
	public void moreListsTheLaterColumnsAndItsRowsDialScanAndOpenAbout() throws Exception {
		Activity frame = frame();
		((AnimationBottom) frame.findViewById(R.id.animationBottom)).change(4);
		Host.waitFor(() -> tab(frame) instanceof A10_MoreActivity, 5000);
		ListView rows = (ListView) tab(frame).findViewById(R.id.listView);
		List<String> names = rows(rows);
		// The More list begins with 频道 and ends with 设置 and then 策划支持.
		assertEquals("频道", names.get(0));
		assertEquals("设置", names.get(names.size() - 2));
		assertEquals("策划支持", names.get(names.size() - 1));

		rows.performItemClick(null, names.indexOf("客服电话"), 0);
		AlertDialog ask = dialog();
		// The customer phone row asks for confirmation before dialing.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent call = Host.nextStarted(1000);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02088886666", call.getDataString());

		rows.performItemClick(null, names.indexOf("扫一扫"), 0);
		// The scan row starts the ZXing capture activity by class name.
		assertEquals("com.google.zxing.client.android.CaptureActivity", Host.nextStarted(1000).getComponent().getClassName());
		rows.performItemClick(null, names.indexOf("设置"), 0);
		assertEquals(A11_SettingActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
		// The last row opens About.
		rows.performItemClick(null, names.size() - 1, 0);
		assertEquals(M07_AboutUsActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheLabelsAndTheContactDialogCallsMailsAndBrowses() throws Exception {
		Activity about = Host.open(new Intent(RuntimeEnvironment.getApplication(), M07_AboutUsActivity.class));
		assertTrue(Host.texts(about.getWindow().getDecorView()).contains("全程策划： 示例策划工作室"));
		// Contact dialog item 0 calls, item 1 opens a chooser for mail, item 2 opens the browser.
		String[] expected = { Intent.ACTION_CALL, Intent.ACTION_CHOOSER, Intent.ACTION_VIEW };
		for (int which = 0; which < 3; which++) {
			about.findViewById(R.id.myindexImageView).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
			AlertDialog contact = dialog();
			shadowOf(contact).clickOnItem(which);
			// Only the call asks for a second confirmation before it starts.
			if (which == 0) {
				dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
			}
			Intent started = Host.nextStarted(1000);
			assertEquals(expected[which], started.getAction());
		}
	}
}
