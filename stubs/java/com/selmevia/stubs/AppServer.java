package com.selmevia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selmevia.common.utils.AESHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * 代替应用自己的服务器（stands in for the app's own server, which can't be had): config.json's
 * ServerPath + "API/" + API + "/" + name (POST form with pID, plat=1, key; the reply AES hex),
 * saveMessage.ashx, the article pages pages/<API>/Info.aspx, the RSS feed, the wap pages and the
 * pictures. Serves from stubs/appserver-data.json (system property "appserver.data") and keeps
 * what is posted for the run in memory.
 */
public class AppServer {
	/** JsonUtil 解密用的 key (every call through JsonUtil) */
	static final String KEY = "PLACEHOLDER_KEY_";
	/** A01_LoadingActivity 解密 appUpd.aspx 用的 key */
	static final String UPD_KEY = "AES_KEY_PLACEHOLDER";
	static final int PAGE_SIZE = 10;

	private static HttpServer server;
	private static JsonObject data;
	/** config.json's ImagePath, e.g. "upload/" */
	private static String imagePath;
	private static final Map<String, List<Map<String, String>>> posted = new HashMap<String, List<Map<String, String>>>();
	private static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	/**
	 * Starts the server once per class loader, on 127.0.0.1 at the port of config.json's
	 * ServerPath (daemon threads).
	 */
	public static synchronized void start() {
		if (server != null && System.getProperties().get(AppServer.class.getName()) == server) {
			return;
		}
		try {
			data = read(System.getProperty("appserver.data", "stubs/appserver-data.json"), StandardCharsets.UTF_8);
			JsonObject config = read("src/main/assets/config.json", Charset.forName("GB2312"));
			imagePath = str(config, "ImagePath");
			server = serve(AppServer.class, URI.create(str(config, "ServerPath")).getPort(), AppServer::handle);
		} catch (IOException | InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Serves the handler on 127.0.0.1 at the port (daemon threads), in place of the owner's server of an earlier Robolectric sandbox. */
	static HttpServer serve(Class<?> owner, int port, HttpHandler handler) throws IOException, InterruptedException {
		// 另一个 Robolectric sandbox（另一个类加载器）启动过的服务器让出端口
		Object earlier = System.getProperties().get(owner.getName());
		if (earlier != null) {
			((HttpServer) earlier).stop(0);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		System.getProperties().put(owner.getName(), server);
		server.createContext("/", handler);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}));
		// the dispatcher thread takes its daemon flag from the thread that starts it
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
		return server;
	}

	/**
	 * The requests made to a name (the path's last part, e.g. "iOSKey.aspx", "saveMessage.ashx"),
	 * each as its query and form fields, in order; tests may clear it.
	 */
	public static List<Map<String, String>> posted(String name) {
		synchronized (posted) {
			return posted.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<Map<String, String>>()));
		}
	}

	/** The live data (tests may change it, e.g. update.VersionCode). */
	public static JsonObject data() {
		return data;
	}

	private static JsonObject read(String file, Charset cs) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), cs)) {
			return JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> p = params(ex);
		posted(name).add(p);
		String type = "text/html; charset=utf-8";
		byte[] body = null;
		String reply = name.endsWith(".ashx") || path.startsWith("/API/") ? reply(name, p) : null;
		String page = path.startsWith("/pages/") && name.equals("Info.aspx") ? page(p) : null;
		if (reply != null) {
			type = "text/plain; charset=utf-8";
			body = AESHelper.encrypt(reply, name.equals("appUpd.aspx") ? UPD_KEY : KEY).getBytes(StandardCharsets.UTF_8);
		} else if (page != null) {
			body = page.getBytes(StandardCharsets.UTF_8);
		} else if (data.getAsJsonObject("rss").has(path)) {
			type = "text/xml; charset=GB2312";
			body = rss(data.getAsJsonObject("rss").getAsJsonObject(path)).getBytes("GB2312");
		} else if (data.getAsJsonObject("pages").has(path)) {
			JsonObject pg = data.getAsJsonObject("pages").getAsJsonObject(path);
			body = html(str(pg, "title"), str(pg, "body")).getBytes(StandardCharsets.UTF_8);
		} else if (name.matches(".+\\.(png|jpg|gif)")) {
			type = "image/png";
			body = picture(path);
		}
		int status = 200;
		if (body == null) {
			status = 404;
			body = html("404", "<p>Not Found</p>").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Query and (UTF-8 url-encoded) form fields. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : ((query == null ? "" : query) + "&" + form).split("&")) {
			if (!s.isEmpty()) {
				int i = s.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? s : s.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(s.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** The plain text of an endpoint's reply, or null when there is no such endpoint. */
	private static synchronized String reply(String name, Map<String, String> p) {
		String id = p.get("id");
		switch (name) {
		case "iOSKey.aspx":
			return String.valueOf(p.containsKey("iOSKey"));
		case "ComponentLog.aspx":
			return String.valueOf(p.containsKey("type") && p.containsKey("id"));
		case "appUpd.aspx":
			JsonObject upd = data.getAsJsonObject("update");
			return str(upd, "Id").equals(p.get("pID")) ? upd.toString() : "";
		case "list.aspx":
			return list(id, num(p.get("pageIndex"), 0), num(p.get("PageSize"), PAGE_SIZE)).toString();
		case "catalog.aspx":
			JsonObject col = find("columns", "Id", id);
			JsonObject cat = col == null ? new JsonObject() : col.deepCopy();
			JsonArray children = new JsonArray();
			for (JsonObject c : all("columns", "PId", id)) {
				children.add(c);
			}
			cat.add("List", children);
			return cat.toString();
		case "info.aspx":
			JsonObject info = find("infos", "Id", id);
			return info == null ? "" : info.toString();
		case "commentList.aspx":
			JsonArray out = new JsonArray();
			List<JsonObject> cs = all("comments", "InfoId", p.get("infoID"));
			cs.sort((a, b) -> str(b, "Adddate").compareTo(str(a, "Adddate")));
			for (JsonObject c : cs) {
				JsonObject o = new JsonObject();
				o.addProperty("Content", str(c, "Content"));
				o.addProperty("Adddate", str(c, "Adddate"));
				out.add(o);
			}
			return out.toString();
		case "comment.aspx":
			if (find("infos", "Id", p.get("infoID")) == null || p.getOrDefault("content", "").isEmpty()) {
				return "false";
			}
			JsonObject c = new JsonObject();
			c.addProperty("InfoId", p.get("infoID"));
			c.addProperty("Content", p.get("content"));
			c.addProperty("Adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			data.getAsJsonArray("comments").add(c);
			return "true";
		case "push_01.aspx":
			int newest = 0;
			for (JsonElement e : data.getAsJsonArray("pushes")) {
				newest = Math.max(newest, num(str(e.getAsJsonObject(), "Version"), 0));
			}
			return newest > num(p.get("version"), 0) ? String.valueOf(newest) : "false";
		case "push_02.aspx":
			List<JsonObject> ps = all("pushes", null, null);
			ps.sort((a, b) -> num(str(b, "Version"), 0) - num(str(a, "Version"), 0));
			JsonArray pushes = new JsonArray();
			for (JsonObject o : ps) {
				pushes.add(o);
			}
			return pushes.toString();
		case "saveMessage.ashx":
			return String.valueOf(!p.getOrDefault("content", "").isEmpty());
		default:
			return null;
		}
	}

	/** A TextXinxi: one page of the column's infos (without their ContentList) and its PagerInfo. */
	private static JsonObject list(String id, int page, int size) {
		JsonObject col = find("columns", "Id", id);
		List<JsonObject> items = all("infos", "CatId", id);
		JsonArray list = new JsonArray();
		for (int i = page * size; i < Math.min(items.size(), (page + 1) * size); i++) {
			JsonObject o = items.get(i).deepCopy();
			o.remove("ContentList");
			list.add(o);
		}
		JsonObject pager = new JsonObject();
		pager.addProperty("TotalCount", String.valueOf(items.size()));
		pager.addProperty("PageCount", String.valueOf((items.size() + size - 1) / size));
		pager.addProperty("PageSize", String.valueOf(size));
		pager.addProperty("CurrentPage", String.valueOf(page));
		JsonObject r = new JsonObject();
		r.addProperty("Name", col == null ? "" : str(col, "Name"));
		if (col != null) {
			r.add("cataLogModel", col);
		}
		r.add("List", list);
		r.add("PagerInfo", pager);
		return r;
	}

	/**
	 * pages/<API>/Info.aspx as HTML: the info of that id (type info) or the single page of that
	 * column (type m_singlepage); pictures call the app's JS bridge selmevia.showPic(path).
	 */
	private static String page(Map<String, String> p) {
		String id = p.get("id");
		JsonObject info = "m_singlepage".equals(p.get("type")) ? find("infos", "CatId", id) : find("infos", "Id", id);
		if (info == null) {
			return null;
		}
		StringBuilder b = new StringBuilder("<h3>" + esc(str(info, "Title")) + "</h3>");
		b.append("<p class=\"date\">").append(esc(str(info, "PublishDate"))).append("</p>");
		for (JsonElement e : info.getAsJsonArray("ContentList")) {
			JsonObject c = e.getAsJsonObject();
			if ("pic".equals(str(c, "Type"))) {
				String pic = imagePath + "600x600/" + str(c, "ItemValue");
				b.append("<p><img src=\"/").append(pic).append("\" width=\"100%\" onclick=\"selmevia.showPic('").append(pic)
						.append("')\"/><br/>").append(esc(str(c, "Memo"))).append("</p>");
			} else {
				b.append("<p>").append(esc(str(c, "ItemValue"))).append("</p>");
			}
		}
		if (!str(info, "Baoliu1").isEmpty()) {
			b.append("<p><a href=\"").append(str(info, "Baoliu1")).append("\">相关链接</a></p>");
		}
		return html(str(info, "Title"), b.toString());
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"/><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	/** RSS 2.0, declared GB2312 in its prolog. */
	private static String rss(JsonObject feed) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"gb2312\"?>\n<rss version=\"2.0\"><channel>");
		b.append("<title>").append(esc(str(feed, "title"))).append("</title><link>").append(esc(str(feed, "link")))
				.append("</link><description>").append(esc(str(feed, "description"))).append("</description>\n");
		for (JsonElement e : feed.getAsJsonArray("items")) {
			JsonObject i = e.getAsJsonObject();
			b.append("<item>");
			for (String k : new String[] { "title", "link", "pubDate", "author", "category" }) {
				b.append('<').append(k).append('>').append(esc(str(i, k))).append("</").append(k).append('>');
			}
			b.append("<description><![CDATA[").append(str(i, "description")).append("]]></description></item>\n");
		}
		return b.append("</channel></rss>\n").toString();
	}

	/** A small PNG of one colour chosen from the file name; its size from a "WxH" folder if any. */
	private static byte[] picture(String path) throws IOException {
		synchronized (pictures) {
			byte[] png = pictures.get(path);
			if (png == null) {
				Matcher m = Pattern.compile("/(\\d+)x(\\d+)/").matcher(path);
				boolean sized = m.find();
				int w = sized ? Math.min(Integer.parseInt(m.group(1)), 600) : 240;
				int h = sized ? Math.min(Integer.parseInt(m.group(2)), 600) : 180;
				png = png(path.substring(path.lastIndexOf('/')), w, h);
				pictures.put(path, png);
			}
			return png;
		}
	}

	/** A PNG of one colour chosen from the name. */
	static byte[] png(String name, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(String.valueOf(name).hashCode() & 0xffffff).getRGB();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The objects of a data array whose field equals the value (all of them when field is null). */
	private static List<JsonObject> all(String array, String field, String value) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray(array)) {
			if (field == null || str(e.getAsJsonObject(), field).equals(value)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private static JsonObject find(String array, String field, String value) {
		List<JsonObject> found = all(array, field, value);
		return found.isEmpty() ? null : found.get(0);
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

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
