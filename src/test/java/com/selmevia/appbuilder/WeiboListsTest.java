/*
 * Robolectric tests that walk the app's four weibo columns against the AppServer and WeiboServer
 * started before every test. column drives the main frame to tab 4, clicks the named row and opens
 * the screen that click started. rows and position read each adapter row through Host.texts, and
 * timeline chains the timeline, detail, comment list and repost compose checks for one service.
 * Tests that change WeiboServer.data() put it back in a finally block, so a failing assertion
 * still leaves the data intact for later tests.
 */
package com.selmevia.appbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selmevia.appbuilder.ET06513150EW935.A01_MainFrameActivity;
import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSendActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.module.RotateView;
import com.selmevia.appbuilder.sohu.activity.SohoWeiBoPinglunList;
import com.selmevia.appbuilder.w163.activity.W163WeiBoPinglunList;
import com.selmevia.appbuilder.views.AnimationBottom;
import com.selmevia.common.view.MyListView;
import com.selmevia.host.Host;
import com.selmevia.stubs.AppServer;
import com.selmevia.stubs.WeiboServer;
import com.selmevia.weibo.sina.ListViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Jobs 28-31: the Sina, QQ, 163 and Sohu timelines, post details and comment lists. */
@RunWith(RobolectricTestRunner.class)
public class WeiboListsTest {

	@Before
	public void servers() {
		// Both servers must be up before column runs, since the main frame and every column load
		// from them.
		AppServer.start();
		WeiboServer.start();
	}

	/** The screen the More tab's row of that column opens. */
	private static Activity column(String name) throws Exception {
		Activity frame = Host.open(new Intent(RuntimeEnvironment.getApplication(), A01_MainFrameActivity.class).putExtra("frameType", "1"));
		ViewGroup body = (ViewGroup) frame.findViewById(R.id.body);
		// Waiting for 首页 ensures the frame body has built its first tab before change(4) switches
		// to the tab whose screen shows 更多.
		assertTrue(Host.waitFor(() -> Host.texts(body).contains("首页"), 5000));
		((AnimationBottom) frame.findViewById(R.id.animationBottom)).change(4);
		assertTrue(Host.waitFor(() -> Host.texts(body).contains("更多"), 5000));
		ListView rows = (ListView) body.getChildAt(0).findViewById(R.id.listView);
		// Items are matched with equals, so the adapter must hold the column names as plain
		// strings. With no break, every matching row is clicked. With no match nothing starts,
		// nextStarted gives null after 1 s, and open then fails on it.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (name.equals(rows.getAdapter().getItem(i))) {
				rows.performItemClick(null, i, 0);
			}
		}
		return Host.open(Host.nextStarted(1000));
	}

	/** The texts of each row the list's adapter makes. */
	private static List<List<String>> rows(ListView list) {
		// getView with a null convertView builds a fresh row for each position, so the texts
		// reflect the adapter's current data, and header and footer rows, where the list has them,
		// appear as entries too.
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(Host.texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/**
	 * Returns the first row whose texts hold this exact string as one element, not as a substring:
	 * a row ["a b", "c"] matches "c" but not "a".
	 */
	private static int position(ListView list, String text) {
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		// The error lists all rows, so a failed lookup shows what the screen held.
		throw new AssertionError(text + " not in " + rows);
	}

	/** A time of the data (China time) as the screens show it here. */
	private static String shown(String pattern, String time) throws Exception {
		// The data's time is parsed as GMT+8 and formatted in the JVM's default zone and locale:
		// "2024-05-23 07:45" with "MM月dd日  HH:mm" gives "05月23日  07:45" in a GMT+8 default zone,
		// but "05月22日  23:45" in UTC.
		SimpleDateFormat data = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		data.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return new SimpleDateFormat(pattern).format(data.parse(time));
	}

	/**
	 * The column's timeline shows the post (text, time, reposts, comments, picture, no repost
	 * block) and the repost (with the reposted post); the post's row opens its detail with its
	 * picture, 评论 opens its comments and 转发 the compose screen.
	 */
	private static void timeline(String name, int which, String[] post, String[] repost, String[]... comments) throws Exception {
		// post is id, text, time, repost count and comment count. repost is the reposting post's
		// text and the reposted text shown under it. Each comment is name, text and time. which is
		// the service index the compose intent must carry.
		Activity screen = column(name);
		ListView list = (ListView) screen.findViewById(R.id.listviewnidongde);
		// More than 2 rows means at least one post besides the header and footer rows the list
		// adds.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 10000));
		int at = position(list, post[1]);
		View row = list.getAdapter().getView(at, null, list);
		// The time is the row's second visible text. The repost and comment counters are read by
		// their ids.
		assertEquals(shown("MM月dd日  HH:mm", post[2]), Host.texts(row).get(1));
		assertEquals(post[3], ((TextView) row.findViewById(R.id.zhuanfashuTv)).getText().toString());
		assertEquals(post[4], ((TextView) row.findViewById(R.id.pinglunshuTv)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView1).getVisibility());
		// zhengwenLiner must be gone, because a post that reposts nothing shows no reposted block.
		assertEquals(View.GONE, row.findViewById(R.id.zhengwenLiner).getVisibility());
		View reposting = list.getAdapter().getView(position(list, repost[0]), null, list);
		// For the repost row, the reposted text, starting with "@" and its author, sits in
		// textViewzhuanfa, and its own picture must be visible.
		assertEquals(repost[1], ((TextView) reposting.findViewById(R.id.textViewzhuanfa)).getText().toString());
		assertEquals(View.VISIBLE, reposting.findViewById(R.id.imageViewzhuanfa).getVisibility());

		list.performItemClick(row, at, 0);
		Activity detail = Host.open(Host.nextStarted(1000));
		// The detail writes the time with two leading spaces and no gap between date and time, so
		// it uses a different pattern from the row.
		assertTrue(Host.texts(detail.getWindow().getDecorView()).contains("  " + shown("MM月dd日HH:mm", post[2])));
		assertTrue(Host.texts(detail.getWindow().getDecorView()).contains(post[1]));
		ImageView picture = (ImageView) detail.findViewById(R.id.tupian);
		// The test idles up to 10 s until the ImageView has a drawable, since the picture is not
		// there when the detail opens.
		assertTrue(Host.waitFor(() -> picture.getDrawable() != null, 10000));

		detail.findViewById(R.id.pinglunbuttonaa).performClick();
		// The comment list opens as a new activity. Its rows must equal the given comments exactly
		// and in order, so its adapter holds one row per comment and nothing else.
		Activity shown = Host.open(Host.nextStarted(1000));
		ListView lines = (ListView) shown.findViewById(R.id.listviewnidongde);
		assertTrue(Host.waitFor(() -> lines.getAdapter() != null, 10000));
		List<List<String>> expected = new ArrayList<List<String>>();
		for (String[] c : comments) {
			// Each expected row is name, text and shown time. For example, a comment at
			// "2024-05-23 09:30" becomes "05月23日  09:30" in a GMT+8 zone.
			expected.add(List.of(c[0], c[1], shown("MM月dd日  HH:mm", c[2])));
		}
		assertEquals(expected, rows(lines));

		// The compose intent is inspected rather than opened. Its id must be the post's id, not
		// its text.
		detail.findViewById(R.id.zhuanfabuttonaa).performClick();
		Intent compose = Host.nextStarted(1000);
		assertEquals(M01_WeiboSendActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals("zhuanfa", compose.getStringExtra("type"));
		assertEquals(post[0], compose.getStringExtra("id"));
		assertEquals(which, compose.getIntExtra("which", -1));
	}

	@Test
	public void sinaTimelineDetailCommentsAndRepost() throws Exception {
		// Comments are listed in the order the list must show them, the later time first.
		timeline("新浪微博", 1, new String[] { "3023", "早安，今天也请多关照。", "2024-05-23 07:45", "1", "2" },
				new String[] { "地铁延长运营后，我们的营业时间也延长到晚上十点。", "@城市生活报:本市地铁五号线今日起延长运营时间至晚上十一点。" },
				new String[] { "阿青", "今天去店里坐坐。", "2024-05-23 09:30" }, new String[] { "小林", "早安！", "2024-05-23 08:02" });
	}

	@Test
	public void sinaLoadsMorePagesUntilAPageIsShort() throws Exception {
		// Counts only the demo account's sina posts. With 27 of them, the first page gives 20 + 2
		// rows, and one click on the add button must give 29.
		int posts = 0;
		for (JsonElement e : WeiboServer.data().getAsJsonObject("sina").getAsJsonArray("posts")) {
			posts += e.getAsJsonObject().get("user").getAsString().equals("selmevia_demo") ? 1 : 0;
		}
		// total is an effectively final copy of posts, so the lambda below can read it.
		int total = posts;
		MyListView list = (MyListView) column("新浪微博").findViewById(R.id.listviewnidongde);
		// 头部和底部各占一行
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20 + 2, 10000));
		// getLlo stays visible after a full page of 20 and must be gone once the next page comes
		// back short.
		assertEquals(View.VISIBLE, list.getLlo().getVisibility());
		list.getAddButton().performClick();
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == total + 2, 10000));
		assertEquals(View.GONE, list.getLlo().getVisibility());
		// With the header at index 0, index total is the last post row, which must hold this post.
		assertTrue(rows(list).get(total).contains("五月的第一天，店里换上了新的夏季菜单。"));
	}

	/** Load more and refresh fetch in the background; the rows change only on the UI thread. */
	@Test
	public void sinaLoadsMoreAndRefreshesOffTheUiThread() throws Exception {
		MyListView list = (MyListView) column("新浪微博").findViewById(R.id.listviewnidongde);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20 + 2, 10000));
		list.getAddButton().performClick();
		// Checked right after the click without running the looper, so the rows must not change
		// synchronously on the click.
		assertEquals(20 + 2, list.getAdapter().getCount());
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() > 20 + 2, 10000));
		int shown = list.getAdapter().getCount();
		list.getRootView().findViewById(R.id.shuaxinImg).performClick();
		// Sleeping without idling the main looper lets the background fetch finish while anything
		// it posts to the UI thread waits, so the count must stay as it was.
		Thread.sleep(1000);
		assertEquals(shown, list.getAdapter().getCount());
		// Once the looper runs, the refresh replaces the loaded pages with the first 20 posts
		// again.
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 20 + 2, 10000));
	}

	@Test
	public void sinaTimelineWithoutNetworkShowsNoRows() throws Exception {
		// Clearing the active network info makes the app see no connection before ListViewActivity
		// starts.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), ListViewActivity.class).putExtra("nick", "selmevia_demo"));
		ListView list = (ListView) screen.findViewById(R.id.listviewnidongde);
		assertTrue(Host.waitFor(() -> list.getAdapter() != null, 10000));
		// Two rows are only the header and footer, so no post is shown.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqTimelineDetailCommentsAndRepost() throws Exception {
		timeline("腾讯微博", 0, new String[] { "5105", "今日晴，露台开放。", "2024-05-23 08:15", "1", "2" },
				new String[] { "马拉松当天店里给跑者准备了免费的柠檬水。", "@citynews:今年的城市马拉松将于六月九日鸣枪。" },
				new String[] { "小林", "中午过去。", "2024-05-23 10:40" }, new String[] { "跑步的阿杰", "露台晒太阳最舒服。", "2024-05-23 09:00" });
	}

	@Test
	public void w163TimelineDetailCommentsAndRepost() throws Exception {
		timeline("网易微博", 2, new String[] { "6103", "今天的甜品是抹茶千层。", "2024-05-19 15:20", "1", "2" },
				new String[] { "骑楼街离我们只有五分钟路程。", "@网易城市频道:老城区的骑楼改造完成，周末可以去走走。" },
				new String[] { "小林", "看着就好吃。", "2024-05-19 17:30" }, new String[] { "抹茶党", "抹茶千层还有吗？", "2024-05-19 16:00" });
	}

	@Test
	public void sohuTimelineDetailCommentsAndRepost() throws Exception {
		timeline("搜狐微博", 3, new String[] { "7103", "新到的单品豆子是埃塞俄比亚的。", "2024-05-20 13:45", "1", "2" },
				new String[] { "看电影前来店里带一杯热茶。", "@搜狐本地:本周末江边有露天电影。" },
				new String[] { "小林", "明天去买。", "2024-05-20 15:10" }, new String[] { "咖啡豆", "什么处理法？", "2024-05-20 14:30" });
	}

	/** Failed loads of the 163 and Sohu timelines (service down) and comments (a post it lacks) end the loading and say so. */
	@Test
	public void w163AndSohuLoadsThatFailEndTheLoadingAndSaySo() throws Exception {
		for (String[] s : new String[][] { { "163", "网易微博" }, { "sohu", "搜狐微博" } }) {
			// Removing the service's object from the data makes its requests fail. The finally
			// block restores it even when an assertion fails.
			JsonElement saved = WeiboServer.data().remove(s[0]);
			try {
				// The toast count is taken before the screen opens, so the later check counts only
				// this service's toasts.
				int toasts = ShadowToast.shownToastCount();
				Activity screen = column(s[1]);
				// llloading being gone means the loading ended despite the failure.
				assertTrue(s[0], Host.waitFor(() -> screen.findViewById(R.id.llloading).getVisibility() == View.GONE, 10000));
				assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
				RotateView refresh = (RotateView) screen.findViewById(R.id.shuaxinImg);
				refresh.performClick();
				// Two more toasts than before the screen opened means one from the first load and
				// one from the refresh, and the refresh icon must have stopped rotating.
				assertTrue(Host.waitFor(() -> !refresh.isRotating() && ShadowToast.shownToastCount() == toasts + 2, 10000));
			} finally {
				WeiboServer.data().add(s[0], saved);
			}
		}
		for (Class<?> c : new Class<?>[] { W163WeiBoPinglunList.class, SohoWeiBoPinglunList.class }) {
			int toasts = ShadowToast.shownToastCount();
			// Id "0" names a post the data lacks, so the comment load fails, and exactly one toast
			// must follow.
			Activity screen = Host.open(new Intent(RuntimeEnvironment.getApplication(), c).putExtra("id", "0"));
			assertTrue(c.getName(), Host.waitFor(() -> screen.findViewById(R.id.llloading).getVisibility() == View.GONE, 10000));
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		}
	}

	/** The comment list's rows once it has loaded. */
	private static List<List<String>> comments(Activity screen) {
		ListView lines = (ListView) screen.findViewById(R.id.listviewnidongde);
		// Host.waitFor idles the main looper before its first check, so work a reload posted runs
		// before the rows are read.
		assertTrue(Host.waitFor(() -> lines.getAdapter() != null, 10000));
		return rows(lines);
	}

	/** The 163 and Sohu comment lists opened again for another post show its comments; back from commenting (no extras), the same post's. */
	@SuppressWarnings("unchecked")
	@Test
	public void w163AndSohuCommentListsOpenedAgainForAnotherPostShowItsComments() throws Exception {
		// Each case holds the screen class, a first post id, a second post id, and a comment text
		// found only among the second post's comments.
		Object[][] cases = { { W163WeiBoPinglunList.class, "6103", "6104", "收到。" }, { SohoWeiBoPinglunList.class, "7103", "7104", "喜欢这种安静。" } };
		for (Object[] c : cases) {
			Class<? extends Activity> type = (Class<? extends Activity>) c[0];
			Intent bare = new Intent(RuntimeEnvironment.getApplication(), type);
			// The controller is kept so later intents reach the same instance through newIntent.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, new Intent(bare).putExtra("id", (String) c[1])).setup();
			assertFalse(comments(screen.get()).toString().contains((String) c[3]));
			// A new id on the same instance must reload the comments of that post.
			screen.newIntent(new Intent(bare).putExtra("id", (String) c[2]));
			assertTrue(comments(screen.get()).toString().contains((String) c[3]));
			// The bare intent has no id, so the screen must keep the last id and still show the
			// second post's comments.
			screen.newIntent(bare);
			assertTrue(comments(screen.get()).toString().contains((String) c[3]));
		}
	}

	/** In the 163 and Sohu timelines and the 163 detail only a mention's colon ends its colour: times and links keep theirs. */
	@Test
	public void w163AndSohuPostsKeepTheColonsOfTimesAndLinks() throws Exception {
		String shown = "@小林 : 今晚营业到22:30，菜单见 http://t.cn/menu";
		for (String[] s : new String[][] { { "163", "网易微博" }, { "sohu", "搜狐微博" } }) {
			JsonArray posts = WeiboServer.data().getAsJsonObject(s[0]).getAsJsonArray("posts");
			// JsonParser.parseString accepts Gson's lenient syntax used here: unquoted keys and
			// single-quoted values.
			JsonElement post = JsonParser.parseString("{id:'9001',user:'selmevia_demo',time:'2024-05-24 09:00',text:'"
					+ shown.replace(" : ", ":") + "'}");
			posts.add(post);
			try {
				ListView list = (ListView) column(s[1]).findViewById(R.id.listviewnidongde);
				assertTrue(Host.waitFor(() -> list.getAdapter() != null, 10000));
				// position matches the whole row text, so the row must show the colon spacing
				// exactly as expected.
				int at = position(list, shown);
				// Only the 163 detail is opened. The Sohu post is checked in its timeline only.
				if (s[0].equals("163")) {
					list.performItemClick(null, at, 0);
					assertTrue(Host.texts(Host.open(Host.nextStarted(1000)).getWindow().getDecorView()).contains(shown));
				}
			} finally {
				// Removing the post in finally keeps it out of the other tests' data.
				posts.remove(post);
			}
		}
	}
}
