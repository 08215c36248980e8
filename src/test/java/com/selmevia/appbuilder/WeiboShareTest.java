/*
 * Robolectric tests of the compose screen, OAuth binding and the accounts screen against
 * WeiboServer. The arrays are indexed by which, 0 to 3 for qq, sina, 163 and sohu, the same index
 * that ends the oauth_token and oauth_token_secret preference keys. bind shares while unbound so
 * the app starts its authorize screen. authorize then follows that page's redirect by hand and
 * delivers the callback through onNewIntent. stored and get confirm on the server side what the
 * app sent.
 */
package com.selmevia.appbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selmevia.appbuilder.ET06513150EW935.A11_SettingActivity;
import com.selmevia.appbuilder.ET06513150EW935.M01_WeiBo_webActivity;
import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSendActivity;
import com.selmevia.appbuilder.ET06513150EW935.M01_WeiboSettingActivity;
import com.selmevia.appbuilder.ET06513150EW935.R;
import com.selmevia.appbuilder.qq.activity.QQWeiBoPinglunList;
import com.selmevia.appbuilder.sohu.activity.SohoWeiBoPinglunList;
import com.selmevia.appbuilder.w163.activity.W163WeiBoPinglunList;
import com.selmevia.appweibo.util.weibo.Constants;
import com.selmevia.host.Host;
import com.selmevia.stubs.AppServer;
import com.selmevia.stubs.WeiboServer;
import com.selmevia.weibo.sina.WeiBoPinglunList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs 32-34: compose (share, repost, comment), binding a service by OAuth, the accounts screen. */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
	/** By which: the replacement's service, a post of the bound account, its timeline. */
	private static final String[] SERVICE = { "qq", "sina", "163", "sohu" };
	/**
	 * Post ids in each service's data that the repost and comment tests target, one per which.
	 */
	private static final String[] POST = { "5104", "3022", "6104", "7104" };
	/**
	 * Each service's timeline URL, fetched directly after a share to find the new post.
	 */
	private static final String[] TIMELINE = { "http://open.t.qq.com/api/statuses/user_timeline?name=selmevia_demo",
			"http://api.weibo.com/2/statuses/user_timeline.json?screen_name=selmevia_demo",
			"http://api.t.163.com/statuses/user_timeline.json?name=selmevia_demo",
			"http://api.t.sohu.com/statuses/user_timeline/selmevia_demo.json" };
	/**
	 * The comment list screen the compose screen must start after a comment is sent, one per
	 * which.
	 */
	private static final Class<?>[] COMMENTS = { QQWeiBoPinglunList.class, WeiBoPinglunList.class,
			W163WeiBoPinglunList.class, SohoWeiBoPinglunList.class };

	/**
	 * Tests seed and read tokens here under oauth_token and oauth_token_secret followed by which,
	 * for example oauth_token1 for sina.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void servers() {
		AppServer.start();
		WeiboServer.start();
	}

	/** The compose screen as the detail screens and the share dialogs open it. */
	private static ActivityController<M01_WeiboSendActivity> compose(int which, String info, String id, String type) {
		// type is "zhuanfa" for a repost, "pinglun" for a comment and null for a plain share. info
		// is the text the editor starts with.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), M01_WeiboSendActivity.class).putExtra("which", which)
				.putExtra("info", info).putExtra("id", id).putExtra("type", type);
		// setup runs the create, start and resume steps. The controller is returned so authorize
		// can later deliver a new intent to it.
		return Robolectric.buildActivity(M01_WeiboSendActivity.class, intent).setup();
	}

	private static void send(Activity compose) {
		compose.findViewById(R.id.shareBtn).performClick();
	}

	/**
	 * Opens the authorize screen the app started, takes the page its WebView loads to the callback
	 * the replacement redirects to, and hands that to the screen that asked as Android would (its
	 * manifest filter, onNewIntent); waits for the tokens. Returns the callback.
	 */
	private Uri authorize(Intent web, ActivityController<?> back, int which) throws Exception {
		// The intent must target the app's web screen and carry the same which.
		assertEquals(M01_WeiBo_webActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(which, web.getIntExtra("which", -1));
		ShadowWebView page = shadowOf((WebView) Host.open(web).findViewById(R.id.web));
		// The page URL is only known once the WebView has loaded it, so the looper is idled until
		// it has.
		assertTrue(Host.waitFor(() -> page.getLastLoadedUrl() != null, 10000));
		String url = page.getLastLoadedUrl();
		// The URL must be the service's authorize address with the request token as its first
		// query parameter.
		assertTrue(url, url.startsWith(Constants.AUTHORIZE_URL[which] + "?oauth_token="));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302's Location, the app's callback URL with its
		// query, is read rather than requested.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		Uri callback = Uri.parse(c.getHeaderField("Location"));
		// The callback must start with the callBackUrl extra the app passed, followed by a query.
		assertTrue(callback.toString(), callback.toString().startsWith(web.getStringExtra("callBackUrl") + "?"));
		// Resolving the VIEW intent with the BROWSABLE category checks that the asking screen's
		// manifest filter claims the callback.
		Intent view = new Intent(Intent.ACTION_VIEW, callback).addCategory(Intent.CATEGORY_BROWSABLE);
		assertEquals(back.get().getClass().getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		// newIntent delivers the callback to the same instance that started the authorize flow.
		back.newIntent(view);
		// The secret for this which appears only once the app has finished the exchange, so an
		// empty string means the exchange is not done yet.
		assertTrue(Host.waitFor(() -> !prefs.getString("oauth_token_secret" + which, "").isEmpty(), 10000));
		return callback;
	}

	/** Binds the compose screen's service through the app: share unbound, then authorize. */
	private void bind(ActivityController<M01_WeiboSendActivity> compose, int which) throws Exception {
		// A share while unbound must toast 尚未绑定账号 and start the authorize screen, whose intent is
		// taken next.
		send(compose.get());
		assertEquals("尚未绑定账号", ShadowToast.getTextOfLatestToast());
		authorize(Host.nextStarted(1000), compose, which);
	}

	/** Waits for the replacement to hold an item of the service's posts or comments with these fields. */
	private static boolean stored(int which, String array, String field, String value, String text) {
		// Polls for up to 10 s. An item matches only if it has the field with this value and its
		// text is exactly the given one, so items lacking the field are skipped.
		return Host.waitFor(() -> {
			// the replacement adds to its data under its class lock
			synchronized (WeiboServer.class) {
				for (JsonElement e : WeiboServer.data().getAsJsonObject(SERVICE[which]).getAsJsonArray(array)) {
					JsonObject o = e.getAsJsonObject();
					if (o.has(field) && o.get(field).getAsString().equals(value) && o.get("text").getAsString().equals(text)) {
						return true;
					}
				}
				return false;
			}
		}, 10000);
	}

	private static String get(String url) throws Exception {
		// Reads the whole response body as UTF-8. Try-with-resources closes the stream even when
		// reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void composeShowsTheTextAndItsRemainingCountTheCounterClearsAndTooLongIsNotSent() {
		// The info holds a CRLF, which must reach the editor unchanged.
		Activity screen = compose(1, "今天上新\r\n2024", null, null).get();
		EditText text = (EditText) screen.findViewById(R.id.editText1);
		// The counter shows (280 minus the GBK byte count) / 2. The four Chinese characters give 8
		// bytes and \r\n2024 gives 6, hence 14.
		TextView counter = (TextView) screen.findViewById(R.id.button1);
		assertEquals("分享到新浪微博", ((TextView) screen.findViewById(R.id.titletext)).getText().toString());
		assertEquals("今天上新\r\n2024", text.getText().toString());
		// GBK：汉字 2 字节，其余 1 字节；(280 - 14) / 2
		assertEquals("133", counter.getText().toString());

		// Clicking the counter clears the text, leaving the full 280 / 2 = 140.
		counter.performClick();
		assertEquals("", text.getText().toString());
		assertEquals("140", counter.getText().toString());

		// 141 Chinese characters are 282 GBK bytes, so the counter reads (280 - 282) / 2 = -1.
		text.setText("好".repeat(141));
		assertEquals("-1", counter.getText().toString());
		send(screen);
		assertEquals("您输入的内容超过长度", ShadowToast.getTextOfLatestToast());
		// Nothing may start within 100 ms and the screen must stay open, so the too-long text is
		// not sent.
		assertNull(Host.nextStarted(100));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void unboundShareOpensTheAuthorizePageAndItsCallbackStoresTheAccessToken() throws Exception {
		ActivityController<M01_WeiboSendActivity> compose = compose(1, "绑定后分享", null, null);
		TextView state = (TextView) compose.get().findViewById(R.id.textView1);
		assertFalse(state.getText().toString().startsWith("已绑定"));
		send(compose.get());
		assertEquals("尚未绑定账号", ShadowToast.getTextOfLatestToast());
		Intent web = Host.nextStarted(1000);
		assertEquals("x-oauthweibosend://callback", web.getStringExtra("callBackUrl"));

		Uri callback = authorize(web, compose, 1);
		// the verifier was exchanged: the stored token is the access token, not the request token
		assertNotEquals(callback.getQueryParameter("oauth_token"), prefs.getString("oauth_token1", ""));
		assertFalse(prefs.getString("oauth_token1", "").isEmpty());
		assertEquals("已绑定", state.getText().toString());
		// Binding sina leaves the qq key, which 0, empty.
		assertEquals("", prefs.getString("oauth_token0", ""));
	}

	@Test
	public void boundSharesReachEachServiceAndShowInItsTimeline() throws Exception {
		// Each pass binds one service on a fresh compose screen. Tokens are stored per which, so
		// each pass must again find its service unbound.
		for (int which = 0; which < 4; which++) {
			String message = "店里的新菜单上线了" + which;
			ActivityController<M01_WeiboSendActivity> compose = compose(which, message, null, null);
			bind(compose, which);
			send(compose.get());
			assertTrue(Host.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
			// A successful share finishes the compose screen, and the oldest intent not yet taken
			// must target M01_WeiboSendActivity.
			assertTrue(compose.get().isFinishing());
			assertEquals(M01_WeiboSendActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());
			// The post must be in the server's data under the demo account and also be served back
			// by its timeline URL.
			assertTrue(SERVICE[which], stored(which, "posts", "user", "selmevia_demo", message));
			assertTrue(SERVICE[which], get(TIMELINE[which]).contains(message));
		}
	}

	@Test
	public void repostsAndCommentsReachEachServiceWithThePostsIdAndAnEmptyCommentIsRefused() throws Exception {
		for (int which = 0; which < 4; which++) {
			// A repost starts with null info. Binding happens on this screen, and the stored
			// tokens then serve the comment screen for the same which.
			ActivityController<M01_WeiboSendActivity> repost = compose(which, null, POST[which], "zhuanfa");
			assertEquals("转发", ((TextView) repost.get().findViewById(R.id.shareBtn)).getText().toString());
			bind(repost, which);
			((EditText) repost.get().findViewById(R.id.editText1)).setText("转发给朋友们" + which);
			send(repost.get());
			assertTrue(SERVICE[which], stored(which, "posts", "repost", POST[which], "转发给朋友们" + which));

			// The comment screen starts with empty text, so the first send must be refused without
			// starting anything or closing.
			Activity comment = compose(which, "", POST[which], "pinglun").get();
			assertEquals("评论微博", ((TextView) comment.findViewById(R.id.titletext)).getText().toString());
			send(comment);
			assertEquals("你还没有填写内容", ShadowToast.getTextOfLatestToast());
			assertFalse(comment.isFinishing());
			assertNull(Host.nextStarted(100));

			((EditText) comment.findViewById(R.id.editText1)).setText("很喜欢这条" + which);
			send(comment);
			// A sent comment starts that service's comment list, and the server must store the
			// comment against the post id.
			assertEquals(COMMENTS[which].getName(), Host.nextStarted(1000).getComponent().getClassName());
			assertTrue(SERVICE[which], stored(which, "comments", "post", POST[which], "很喜欢这条" + which));
		}
	}

	@Test
	public void aRefusedRepostCommentOrShareIsToldAsFailed() {
		// Runs sina (1) then qq (0). Tokens "t" and "s" are written for that which so the screens
		// count as bound, and every send must then be refused.
		for (int which = 1; which >= 0; which--) {
			// A refused comment reads 评论失败 for sina but 发送失败 for qq.
			String commentFailed = which == 1 ? "评论失败" : "发送失败";
			prefs.edit().putString("oauth_token" + which, "t").putString("oauth_token_secret" + which, "s").commit();
			// Resetting toasts before each send makes the latest toast the one this send caused.
			ShadowToast.reset();
			send(compose(which, "转发", POST[which], "zhuanfa").get());
			assertTrue(Host.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
			ShadowToast.reset();
			send(compose(which, "很喜欢", POST[which], "pinglun").get());
			assertTrue(Host.waitFor(() -> commentFailed.equals(ShadowToast.getTextOfLatestToast()), 10000));
			ShadowToast.reset();
			send(compose(which, "分享", null, null).get());
			assertTrue(Host.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
		}
	}

	/** The row texts of the accounts screen. */
	private static String row(Activity screen, int which) {
		// The row at position which holds that service. Its first visible text is the label with
		// its bound state.
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		return Host.texts(list.getAdapter().getView(which, null, list)).get(0);
	}

	@Test
	public void accountsScreenShowsEachServiceBoundOrNotBindsOneAndUnbindsOne() throws Exception {
		// Only sohu (3) is seeded as bound before the accounts screen opens.
		prefs.edit().putString("oauth_token3", "t").putString("oauth_token_secret3", "s").commit();
		Activity settings = Host.open(new Intent(RuntimeEnvironment.getApplication(), A11_SettingActivity.class));
		((ListView) settings.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// Row 0 of the settings list starts the accounts screen. It is built from that intent with
		// a controller so authorize can deliver the callback to it.
		Intent opened = Host.nextStarted(1000);
		assertEquals(M01_WeiboSettingActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<M01_WeiboSettingActivity> accounts = Robolectric.buildActivity(M01_WeiboSettingActivity.class, opened).setup();
		Activity screen = accounts.get();
		assertEquals("腾讯微博（未绑定）", row(screen, 0));
		assertEquals("新浪微博（未绑定）", row(screen, 1));
		assertEquals("网易微博（未绑定）", row(screen, 2));
		assertEquals("搜狐微博（已绑定）", row(screen, 3));

		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// Clicking the unbound 163 row starts the authorize screen with the accounts screen's
		// callback URL.
		list.performItemClick(null, 2, 2);
		Intent web = Host.nextStarted(1000);
		assertEquals(Constants.OAUTH_CALLBACK_URL, web.getStringExtra("callBackUrl"));
		authorize(web, accounts, 2);
		// The row label updates once the binding has stored its tokens.
		assertTrue(Host.waitFor(() -> row(screen, 2).equals("网易微博（已绑定）"), 5000));

		// Clicking a bound row asks first, and the positive button of the latest dialog confirms
		// the unbinding.
		list.performItemClick(null, 3, 3);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets anything the confirmation queued run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("oauth_token3"));
		assertFalse(prefs.contains("oauth_token_secret3"));
		assertEquals("搜狐微博（未绑定）", row(screen, 3));
		// Unbinding sohu must leave the 163 binding made above in place.
		assertTrue(prefs.contains("oauth_token_secret2"));
	}
}
