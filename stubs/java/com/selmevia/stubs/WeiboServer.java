package com.selmevia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * 代替四个微博服务（stands in for the four weibo services, which can't be had: Sina, Tencent QQ,
 * NetEase 163 and Sohu). One server on 127.0.0.1:80 answers by the request's Host header for
 * api.weibo.com and api.t.sina.com.cn (Sina), open.t.qq.com, api.t.163.com, api.t.sohu.com and the
 * 163 picture host oimagea2.ydstatic.com (stubs/hosts points these names here). It serves the
 * accounts, posts and comments of stubs/weibo-data.json (system property "weibo.data") in each
 * service's JSON shapes, with counts computed from what it holds, and pictures as small solid PNGs.
 * OAuth signatures are not checked: a plain sign-in stand-in issues the tokens, and posts, reposts
 * and comments are stored for the run under the access token's user.
 */
public class WeiboServer {
	private static final Map<String, String> SERVICES = Map.of("api.weibo.com", "sina", "api.t.sina.com.cn", "sina",
			"open.t.qq.com", "qq", "api.t.163.com", "163", "api.t.sohu.com", "sohu", "oimagea2.ydstatic.com", "pic");
	/** Picture widths by the URL's size part (height is 3/4 of it). */
	private static final Map<String, Integer> WIDTHS = Map.of("thumbnail", 120, "bmiddle", 320, "large", 640,
			"small", 120, "middle", 320, "original", 640);

	private static HttpServer server;
	private static JsonObject data;
	/** token → {secret, service, and user (access token) or callback and verifier (request token)} */
	private static final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();

	/** A call the service refuses, with its HTTP status. */
	private static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Starts the server on 127.0.0.1:80, again when another class loader's server took the port (daemon threads). */
	public static synchronized void start() {
		if (server != null && System.getProperties().get(WeiboServer.class.getName()) == server) {
			return;
		}
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(
				System.getProperty("weibo.data", "stubs/weibo-data.json")), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
			server = AppServer.serve(WeiboServer.class, 80, WeiboServer::handle);
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The live data: per service ("sina", "qq", "163", "sohu") its accounts, posts and comments. */
	public static JsonObject data() {
		return data;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		String service = SERVICES.get(host);
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex);
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		try {
			if (service == null) {
				throw new Refused(404, "no such host");
			} else if (service.equals("pic")) {
				// 163: image?w=&h=&url=<126.fm 短链>
				type = "image/png";
				body = AppServer.png(p.get("url"), Math.min(num(p.get("w"), 100), 600), Math.min(num(p.get("h"), 100), 600));
			} else if (path.startsWith("/pic/")) {
				// Sina/Sohu: /pic/<size>/<name>.png; QQ: /pic/<name>/<width>
				type = "image/png";
				String[] part = path.split("/");
				boolean qq = service.equals("qq");
				String size = qq ? part[3] : part[2];
				int w = qq ? Math.min(num(size, 160), 600) : WIDTHS.getOrDefault(size, 120);
				body = AppServer.png(qq ? part[2] : part[3], w, w * 3 / 4);
			} else if (path.endsWith("/authorize") || path.endsWith("/authenticate")) {
				// 授权页：立即同意，带 oauth_token 和 oauth_verifier 回到 oauth_callback
				ex.getResponseHeaders().set("Location", authorize(p.get("oauth_token")));
				status = 302;
				body = new byte[0];
			} else {
				String reply = api(service, path, p);
				if (reply == null) {
					throw new Refused(404, "no such call");
				}
				if (path.endsWith("_token")) {
					type = "text/plain; charset=utf-8";
				}
				body = reply.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Refused e) {
			status = e.status;
			// Every refusal comes back as a bare {"error": message}, whereas Sina's error JSON
			// also carries error_code and request.
			JsonObject error = new JsonObject();
			error.addProperty("error", e.getMessage());
			body = error.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query, (UTF-8 url-encoded) form and the Authorization header's OAuth fields. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = AppServer.params(ex);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find()) {
				p.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** The reply to a service's call, or null when there is no such call. */
	private static synchronized String api(String svc, String path, Map<String, String> p) throws Refused {
		if (path.endsWith("/request_token")) {
			JsonObject t = token(svc);
			t.addProperty("callback", p.getOrDefault("oauth_callback", "oob"));
			return "oauth_token=" + t.get("token").getAsString() + "&oauth_token_secret=" + t.get("secret").getAsString()
					+ "&oauth_callback_confirmed=true";
		}
		if (path.endsWith("/access_token")) {
			JsonObject request = tokens.get(p.get("oauth_token"));
			if (request == null || !request.has("verifier") || !request.get("verifier").getAsString().equals(p.get("oauth_verifier"))) {
				throw new Refused(401, "invalid verifier");
			}
			tokens.remove(p.get("oauth_token"));
			JsonObject t = token(svc);
			// The access token always belongs to the service's first account, whereas the real
			// services issue it for whichever user signs in on the authorize page.
			t.addProperty("user", accounts(svc).get(0).getAsJsonObject().get("name").getAsString());
			return "oauth_token=" + t.get("token").getAsString() + "&oauth_token_secret=" + t.get("secret").getAsString();
		}
		switch (svc) {
		case "sina":
			return sina(path, p);
		case "qq":
			return qq(path, p);
		case "163":
			return w163(path, p);
		default:
			return sohu(path, p);
		}
	}

	private static String sina(String path, Map<String, String> p) throws Refused {
		switch (path) {
		case "/2/statuses/user_timeline.json":
			List<JsonObject> own = timeline("sina", p.get("screen_name"));
			int count = num(p.get("count"), 20);
			int page = Math.max(num(p.get("page"), 1), 1);
			JsonArray statuses = new JsonArray();
			for (int i = (page - 1) * count; i < Math.min(own.size(), page * count); i++) {
				statuses.add(status("sina", own.get(i)));
			}
			JsonObject timeline = new JsonObject();
			timeline.add("statuses", statuses);
			timeline.addProperty("total_number", own.size());
			return timeline.toString();
		case "/2/comments/show.json":
			JsonArray comments = new JsonArray();
			// Every comment of the post comes back, and count and page are ignored, whereas Sina's
			// comments/show returns one page of them, chosen by count and page.
			for (JsonObject c : comments("sina", existing("sina", p.get("id")))) {
				comments.add(comment("sina", c));
			}
			JsonObject show = new JsonObject();
			show.add("comments", comments);
			show.addProperty("total_number", comments.size());
			return show.toString();
		case "/statuses/update.json":
			return status("sina", add("sina", p, null, p.get("status"))).toString();
		case "/statuses/repost.json":
			return status("sina", add("sina", p, existing("sina", p.get("id")), p.getOrDefault("status", ""))).toString();
		case "/statuses/comment.json":
			return comment("sina", addComment("sina", p, p.get("id"), p.get("comment"))).toString();
		default:
			return null;
		}
	}

	private static String qq(String path, Map<String, String> p) throws Refused {
		JsonObject stored;
		switch (path) {
		case "/api/statuses/user_timeline":
			List<JsonObject> own = timeline("qq", p.get("name"));
			JsonArray info = new JsonArray();
			for (int i = 0; i < Math.min(own.size(), num(p.get("reqnum"), 20)); i++) {
				info.add(status("qq", own.get(i)));
			}
			return qqReply(info, own.size());
		case "/api/t/re_list":
			// flag 1: 点评列表
			JsonArray comments = new JsonArray();
			for (JsonObject c : comments("qq", existing("qq", p.get("rootid")))) {
				comments.add(comment("qq", c));
			}
			return qqReply(comments, comments.size());
		case "/api/t/add":
			stored = add("qq", p, null, p.get("content"));
			break;
		case "/api/t/re_add":
			stored = add("qq", p, existing("qq", p.get("reid")), p.getOrDefault("content", ""));
			break;
		case "/api/t/comment":
			stored = addComment("qq", p, p.get("reid"), p.get("content"));
			break;
		default:
			return null;
		}
		JsonObject d = new JsonObject();
		d.addProperty("id", stored.get("id").getAsString());
		d.addProperty("time", time(stored).getTime() / 1000);
		JsonObject r = new JsonObject();
		r.addProperty("ret", 0);
		r.addProperty("msg", "ok");
		r.add("data", d);
		return r.toString();
	}

	private static String qqReply(JsonArray info, int total) {
		JsonObject d = new JsonObject();
		d.addProperty("hasnext", total > info.size() ? 0 : 1);// 0 还有下一页
		d.addProperty("timestamp", System.currentTimeMillis() / 1000);
		d.addProperty("totalnum", total);
		d.add("info", info);
		JsonObject r = new JsonObject();
		r.addProperty("ret", 0);
		r.addProperty("msg", "ok");
		r.add("data", d);
		return r.toString();
	}

	private static String w163(String path, Map<String, String> p) throws Refused {
		Matcher comments = Pattern.compile("/statuses/comments/(\\w+)\\.json").matcher(path);
		Matcher retweet = Pattern.compile("/statuses/retweet/(\\w+)\\.json").matcher(path);
		if (path.equals("/statuses/user_timeline.json")) {
			return statuses("163", timeline("163", p.get("name")), num(p.get("count"), 30));
		} else if (comments.matches()) {
			return comments("163", comments.group(1), num(p.get("count"), 50));
		} else if (path.equals("/statuses/update.json")) {
			return status("163", add("163", p, null, p.get("status"))).toString();
		} else if (retweet.matches()) {
			return status("163", add("163", p, existing("163", retweet.group(1)), p.getOrDefault("status", ""))).toString();
		} else if (path.equals("/statuses/reply.json")) {
			return comment("163", addComment("163", p, p.get("id"), p.get("status"))).toString();
		}
		return null;
	}

	private static String sohu(String path, Map<String, String> p) throws Refused {
		Matcher timeline = Pattern.compile("/statuses/user_timeline/(.+)\\.json").matcher(path);
		Matcher comments = Pattern.compile("/statuses/comments/(\\w+)\\.json").matcher(path);
		Matcher transmit = Pattern.compile("/statuses/transmit/(\\w+)\\.json").matcher(path);
		if (timeline.matches()) {
			return statuses("sohu", timeline("sohu", timeline.group(1)), num(p.get("count"), 20));
		} else if (path.equals("/statuses/counts.json")) {
			JsonArray counts = new JsonArray();
			for (String id : p.getOrDefault("ids", "").split(",")) {
				if (post("sohu", id) != null) {
					JsonObject c = new JsonObject();
					c.addProperty("id", id);
					c.addProperty("comments_count", comments("sohu", id).size());
					c.addProperty("transmit_count", reposts("sohu", id));
					counts.add(c);
				}
			}
			return counts.toString();
		} else if (comments.matches()) {
			return comments("sohu", comments.group(1), num(p.get("count"), 20));
		} else if (path.equals("/statuses/update.json")) {
			return status("sohu", add("sohu", p, null, p.get("status"))).toString();
		} else if (transmit.matches()) {
			return status("sohu", add("sohu", p, existing("sohu", transmit.group(1)), p.getOrDefault("status", ""))).toString();
		} else if (path.equals("/statuses/comment.json")) {
			return comment("sohu", addComment("sohu", p, p.get("id"), p.get("comment"))).toString();
		}
		return null;
	}

	/** 163 and Sohu answer lists as bare JSON arrays. */
	private static String statuses(String svc, List<JsonObject> posts, int count) {
		JsonArray a = new JsonArray();
		for (int i = 0; i < Math.min(posts.size(), count); i++) {
			a.add(status(svc, posts.get(i)));
		}
		return a.toString();
	}

	private static String comments(String svc, String id, int count) throws Refused {
		List<JsonObject> cs = comments(svc, existing(svc, id));
		JsonArray a = new JsonArray();
		for (int i = 0; i < Math.min(cs.size(), count); i++) {
			a.add(comment(svc, cs.get(i)));
		}
		return a.toString();
	}

	/** A post in the service's shape: its counts, pictures and the post it reposts. */
	private static JsonObject status(String svc, JsonObject o) {
		String id = o.get("id").getAsString();
		String pic = str(o, "pic");
		JsonObject orig = o.has("repost") ? post(svc, str(o, "repost")) : null;
		JsonObject s = new JsonObject();
		s.addProperty("id", id);
		switch (svc) {
		case "sina":
			s.addProperty("mid", id);
			s.addProperty("created_at", createdAt(o));
			s.addProperty("text", str(o, "text"));
			s.add("user", user(o, "name"));
			s.addProperty("reposts_count", reposts(svc, id));
			s.addProperty("comments_count", comments(svc, id).size());
			if (!pic.isEmpty()) {
				s.addProperty("thumbnail_pic", "http://api.weibo.com/pic/thumbnail/" + pic + ".png");
				s.addProperty("bmiddle_pic", "http://api.weibo.com/pic/bmiddle/" + pic + ".png");
				s.addProperty("original_pic", "http://api.weibo.com/pic/large/" + pic + ".png");
			}
			if (orig != null) {
				s.add("retweeted_status", status(svc, orig));
			}
			break;
		case "qq":
			// timestamp 以秒计；image 为地址前缀，客户端加 /160 或 /320
			s.addProperty("name", str(o, "user"));
			s.addProperty("nick", str(o, "user"));
			s.addProperty("text", str(o, "text"));
			s.addProperty("timestamp", time(o).getTime() / 1000);
			s.addProperty("type", orig == null ? 1 : 2);
			s.addProperty("count", reposts(svc, id));
			s.addProperty("mcount", comments(svc, id).size());
			if (!pic.isEmpty()) {
				JsonArray image = new JsonArray();
				image.add("http://open.t.qq.com/pic/" + pic);
				s.add("image", image);
			}
			if (orig != null) {
				s.add("source", status(svc, orig));
			}
			break;
		case "163":
			// 图片以 126.fm 短链写在正文开头，客户端据此取缩略图
			s.addProperty("text", text163(o));
			s.addProperty("created_at", createdAt(o));
			s.add("user", user(o, "name"));
			s.addProperty("retweet_count", reposts(svc, id));
			s.addProperty("comments_count", comments(svc, id).size());
			if (orig != null) {
				s.addProperty("in_reply_to_status_id", str(orig, "id"));
				s.addProperty("in_reply_to_user_name", str(orig, "user"));
				s.addProperty("in_reply_to_status_text", text163(orig));
			}
			break;
		default:
			// 搜狐：计数另由 counts.json 给出；转发没有自己的图时带原微博的图
			s.addProperty("text", str(o, "text"));
			s.addProperty("created_at", createdAt(o));
			s.add("user", user(o, "screen_name"));
			if (pic.isEmpty() && orig != null) {
				pic = str(orig, "pic");
			}
			if (!pic.isEmpty()) {
				s.addProperty("small_pic", "http://api.t.sohu.com/pic/small/" + pic + ".png");
				s.addProperty("middle_pic", "http://api.t.sohu.com/pic/middle/" + pic + ".png");
				s.addProperty("original_pic", "http://api.t.sohu.com/pic/original/" + pic + ".png");
			}
			if (orig != null) {
				s.addProperty("in_reply_to_status_id", str(orig, "id"));
				s.addProperty("in_reply_to_screen_name", str(orig, "user"));
				s.addProperty("in_reply_to_status_text", str(orig, "text"));
			}
		}
		return s;
	}

	private static String text163(JsonObject o) {
		return (o.has("pic") ? "http://126.fm/" + str(o, "pic") : "") + str(o, "text");
	}

	private static JsonObject comment(String svc, JsonObject c) {
		JsonObject s = new JsonObject();
		s.addProperty("id", str(c, "id"));
		s.addProperty("text", str(c, "text"));
		if (svc.equals("qq")) {
			s.addProperty("name", str(c, "user"));
			s.addProperty("nick", str(c, "user"));
			s.addProperty("timestamp", time(c).getTime() / 1000);
		} else {
			s.addProperty("created_at", createdAt(c));
			s.add("user", user(c, svc.equals("sohu") ? "screen_name" : "name"));
		}
		return s;
	}

	private static JsonObject user(JsonObject o, String field) {
		JsonObject u = new JsonObject();
		u.addProperty(field, str(o, "user"));
		return u;
	}

	/** Stores a post (a repost when the original's id is given) under the access token's user. */
	private static JsonObject add(String svc, Map<String, String> p, String orig, String text) throws Refused {
		String user = user(svc, p);
		if (orig == null && (text == null || text.isEmpty())) {
			throw new Refused(400, "empty status");
		}
		JsonObject o = fresh(svc, user, text);
		if (orig != null) {
			o.addProperty("repost", orig);
		}
		data.getAsJsonObject(svc).getAsJsonArray("posts").add(o);
		return o;
	}

	private static JsonObject addComment(String svc, Map<String, String> p, String id, String text) throws Refused {
		String user = user(svc, p);
		existing(svc, id);
		if (text == null || text.isEmpty()) {
			throw new Refused(400, "empty comment");
		}
		JsonObject c = fresh(svc, user, text);
		c.addProperty("post", id);
		data.getAsJsonObject(svc).getAsJsonArray("comments").add(c);
		return c;
	}

	private static JsonObject fresh(String svc, String user, String text) {
		long next = 0;
		for (String array : new String[] { "posts", "comments" }) {
			for (JsonElement e : data.getAsJsonObject(svc).getAsJsonArray(array)) {
				next = Math.max(next, num(str(e.getAsJsonObject(), "id"), 0));
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(next + 1));
		o.addProperty("user", user);
		o.addProperty("time", format("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
		o.addProperty("text", text);
		return o;
	}

	/** The user an access token names (the OAuth token is taken from the header or the form). */
	private static String user(String svc, Map<String, String> p) throws Refused {
		JsonObject t = tokens.get(p.get("oauth_token"));
		if (t == null || !t.has("user") || !svc.equals(t.get("service").getAsString())) {
			throw new Refused(401, "invalid access token");
		}
		return t.get("user").getAsString();
	}

	private static JsonObject token(String svc) {
		JsonObject t = new JsonObject();
		t.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		t.addProperty("secret", UUID.randomUUID().toString().replace("-", ""));
		t.addProperty("service", svc);
		tokens.put(t.get("token").getAsString(), t);
		return t;
	}

	/** The callback URL the authorize page sends the browser to, with a fresh verifier. */
	private static synchronized String authorize(String token) throws Refused {
		JsonObject t = tokens.get(token);
		if (t == null || !t.has("callback")) {
			throw new Refused(400, "invalid request token");
		}
		t.addProperty("verifier", UUID.randomUUID().toString().substring(0, 8));
		String callback = t.get("callback").getAsString();
		return callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier="
				+ t.get("verifier").getAsString();
	}

	private static JsonArray accounts(String svc) {
		return data.getAsJsonObject(svc).getAsJsonArray("accounts");
	}

	/** The user's posts, newest first. */
	private static List<JsonObject> timeline(String svc, String user) {
		List<JsonObject> out = all(svc, "posts", "user", user);
		out.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()) != 0
				? b.get("time").getAsString().compareTo(a.get("time").getAsString())
				: num(str(b, "id"), 0) - num(str(a, "id"), 0));
		return out;
	}

	/** The post's comments, newest first. */
	private static List<JsonObject> comments(String svc, String id) {
		List<JsonObject> out = all(svc, "comments", "post", id);
		out.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
		return out;
	}

	private static int reposts(String svc, String id) {
		return all(svc, "posts", "repost", id).size();
	}

	private static JsonObject post(String svc, String id) {
		List<JsonObject> found = all(svc, "posts", "id", id);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The id of a post the service holds. */
	private static String existing(String svc, String id) throws Refused {
		if (post(svc, id) == null) {
			throw new Refused(400, "no such status");
		}
		return id;
	}

	private static List<JsonObject> all(String svc, String array, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonObject(svc).getAsJsonArray(array)) {
			if (str(e.getAsJsonObject(), field).equals(value)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	/** The data's times are "yyyy-MM-dd HH:mm" in China time. */
	private static Date time(JsonObject o) {
		try {
			return format("yyyy-MM-dd HH:mm", Locale.ROOT).parse(str(o, "time"));
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** created_at as the services write it, e.g. "Thu May 23 08:15:00 +0800 2024". */
	private static String createdAt(JsonObject o) {
		return format("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(time(o));
	}

	private static SimpleDateFormat format(String pattern, Locale locale) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, locale);
		f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
		return f;
	}

	private static String str(JsonObject o, String field) {
		return o.has(field) ? o.get(field).getAsString() : "";
	}

	private static int num(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
