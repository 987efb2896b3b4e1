// Stand-in for the app's back end (every https host the code calls): each answer is computed from the
// request and from what earlier requests stored, in memory. Tests read or change that state directly.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	public static final String H5 = "https://h5.m.appserver.example", NAME = "示例推广";

	/** A user; tests may change any field (rights, hidden side bar actions, counts, reminder, ads). */
	public static class User {
		public int uid, member, isNew, views, dayViews;
		public String mobile, pwd, name, portrait = "/static/portrait.png", remind = "您的广告服务将于30天后到期";
		public List<String> hidden = new ArrayList<String>(List.of("5"));
		public Map<String, Object> right = m("top_ad_edit", 1, "bottom_ad_edit", 1, "article_edit", 1, "can_paste_link", 1);
		public Map<String, Object> top;
		public List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>();
	}

	public static final Map<String, User> users = new LinkedHashMap<String, User>(); // by mobile
	public static final Map<String, String> codes = new HashMap<String, String>(); // action + ":" + mobile -> code
	public static final Map<String, Map<String, String>> last = new HashMap<String, Map<String, String>>(); // path -> params
	public static final Map<String, String> queries = new HashMap<String, String>(); // path -> raw query of the last request
	public static final Map<Integer, Map<String, Object>> posts = new LinkedHashMap<Integer, Map<String, Object>>();
	public static final Map<String, byte[]> images = new HashMap<String, byte[]>(); // path -> bytes
	public static String privateKey; // PKCS#8 RSA key in Base64, made at start
	private static final List<String> PROMPTS = List.of("欢迎使用" + NAME, "复制文章链接，一键植入你的广告");
	public static List<String> prompts = PROMPTS; // the home prompts /api/oem/entries/ sends; tests may change it

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Random RND = new Random();
	private static final List<Object> SIDEBAR = List.of(
			side(1, 1, "我的推广", "/agent/", 1, 1), side(2, 2, "文章管理", "/posts/?vl=1", 2, 1),
			side(3, 3, "数据统计", "/history/?vl=1", 3, 1), side(3, 4, "排行榜", "/rank/?vl=1", 4, 2),
			side(5, 5, "帮助中心", "/help/?vl=1", 5, 1));
	private static final List<String> DOMAINS = List.of("appserver.example", "app.example", "m.example",
			"adservice.example", "adcard.example", "adsapp.example", "adhub.example", "app-service.example");
	private static HttpsServer server;
	private static int seq = 100;
	private static byte[] png;

	public static synchronized void start() {
		if (server != null) return;
		try {
			char[] pw = "changeit".toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(new File(System.getProperty("user.dir"), "target/stub/server.jks"), pw), pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			final HttpsServer s = HttpsServer.create(new InetSocketAddress(
					InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1")), 443), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			s.createContext("/", StubServer::handle);
			s.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			Thread t = new Thread(s::start); // the dispatcher thread inherits daemon from this one
			t.setDaemon(true);
			t.start();
			t.join();
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			privateKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
			server = s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void reset() {
		users.clear();
		codes.clear();
		last.clear();
		queries.clear();
		posts.clear();
		images.clear();
		prompts = PROMPTS;
		seq = 100;
	}

	/** Makes a user with the defaults a new account gets: all rights, a top ad and four bottom ads. */
	public static synchronized User addUser(String mobile, String pwd, String name) {
		User u = new User();
		u.uid = ++seq;
		u.mobile = mobile;
		u.pwd = pwd;
		u.name = name == null || name.isEmpty() ? mobile : name;
		u.top = m("ad_id", ++seq, "ad_img", "/static/top/ad.png", "ad_desc", "", "ad_url", "", "ad_status", 1);
		u.ads.add(ad(2, "title", "通栏广告"));
		u.ads.add(ad(3, "name", u.name, "mobile", mobile, "address", "请填写地址"));
		u.ads.add(ad(4, "description", "扫码关注我们"));
		u.ads.add(ad(5, "title", "元", "name", u.name, "address", "请填写商家地址或优惠说明", "amount", "10"));
		users.put(mobile, u);
		return u;
	}

	public static synchronized User user(String uid) {
		for (User u : users.values()) if (String.valueOf(u.uid).equals(uid)) return u;
		return null;
	}

	static synchronized void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		parse(x.getRequestURI().getRawQuery(), p);
		parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		last.put(path, p);
		queries.put(path, String.valueOf(x.getRequestURI().getRawQuery()));
		Object r = api(path, p);
		byte[] out = r == null ? images.get(path) : GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
		if (out == null && path.matches("(?i).*\\.(png|jpe?g|gif)|/upload/.*")) out = png();
		String type = r != null ? "application/json; charset=utf-8" : out != null && out.length > 0 && out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if (out != null) x.getResponseBody().write(out);
		x.close();
	}

	private static Object api(String path, Map<String, String> p) {
		String mob = p.get("mobile");
		User u;
		switch (path) {
		case "/api/oem/total_info/":
			return m("status", 200, "data", DOMAINS, "msg", m("domain", "h5.m.appserver.example", "name", NAME,
					"logo", "/static/oem/logo.png", "version", "1.0", "sidebar_img", "/static/oem/side.png", "sidebar", SIDEBAR));
		case "/api/oem/entries/":
			List<Object> e = new ArrayList<Object>();
			for (int i = 1; i <= 6; i++) e.add(m("icon", H5 + "/static/entry/" + i + ".png", "link", "/entry/" + i + "/?vl=1"));
			return m("status", 200, "prompt", prompts, "entries", e);
		case "/api/all/stat/":
			int v = 0;
			for (User w : users.values()) v += w.views;
			return m("status", 200, "all_user_count", users.size(), "all_view_count", v, "name", NAME);
		case "/api/adkaklka/jahdj/":
			String a = p.get("action");
			if (empty(mob)) return r(400, "请输入手机号");
			if ("1".equals(a) && users.containsKey(mob)) return r(400, "该手机号已注册");
			if ("2".equals(a) && !users.containsKey(mob)) return r(404, "该手机号未注册");
			codes.put(a + ":" + mob, String.format("%06d", RND.nextInt(1000000)));
			return r(200, "验证码已发送");
		case "/api/app/register/":
			if (empty(mob) || empty(p.get("pwd"))) return r(400, "手机号和密码不能为空");
			if (users.containsKey(mob)) return r(400, "该手机号已注册");
			if (!code("1", p)) return r(400, "验证码错误");
			addUser(mob, p.get("pwd"), p.get("name")).isNew = 1;
			return r(200, "注册成功");
		case "/api/app/forget_pwd/":
			if (!users.containsKey(mob)) return r(404, "该手机号未注册");
			if (empty(p.get("pwd"))) return r(400, "密码不能为空");
			if (!code("2", p)) return r(400, "验证码错误");
			users.get(mob).pwd = p.get("pwd");
			return r(200, "密码已重置");
		case "/api/app/login/":
			u = users.get(mob);
			if (u == null) return r(404, "该手机号未注册");
			if (!u.pwd.equals(p.get("pwd"))) return r(401, "密码错误");
			return m("status", 200, "msg", "登录成功", "info", m("user", m("user_id", u.uid, "mobile", mob, "name", u.name),
					"_cookies", List.of(m("name", "sessionid", "value", UUID.randomUUID().toString(), "path", "/"))));
		case "/api/user/changeName/":
			u = users.get(mob);
			if (u == null || empty(p.get("name"))) return m("status", 404);
			u.name = p.get("name");
			return m("status", 200, "name", u.name);
		case "/api/android/img/":
		case "/api/post/img/":
			return r(200, img(p.get("base64")));
		case "/api/post/id/":
			Matcher mt = Pattern.compile("/post/(\\d+)").matcher(p.getOrDefault("url", ""));
			return mt.find() ? m("status", 200, "msg", Integer.parseInt(mt.group(1))) : null;
		case "/api/url/fetch/":
			if (empty(p.get("content"))) return r(400, "抓取失败");
			int id = ++seq;
			Matcher t = Pattern.compile("<title>([^<]*)</title>").matcher(p.get("content"));
			posts.put(id, m("post_id", id, "title", t.find() ? t.group(1) : p.get("url"), "description", "", "url", p.get("url"),
					"content", p.get("content"), "user_id", p.get("user_id")));
			return m("status", 200, "article", m("post_id", id));
		case "/api/record/fetch/fail/":
		case "/api/record/payment/":
			return m("status", 200);
		case "/api/payment/info/":
			return m("status", 200, "info", GSON.toJson(m("partner", "2088000000000001", "count", "pay@shop.example", "private", privateKey)));
		}
		if (!path.startsWith("/api/")) return null;
		u = user(p.get("uid"));
		if (u == null) return m("status", 404);
		switch (path) {
		case "/api/user/sideBar/":
			return m("status", 200, "msg", m("mobile", u.mobile, "name", u.name, "portrait", u.portrait,
					"title", "·推广助手", "action", u.hidden, "link", "/agent/" + u.uid + "/?vl=1"));
		case "/api/user/user_right/":
			return m("status", 200, "is_company_mem", u.member, "right", u.right);
		case "/api/user/top_ad/":
			return r(200, GSON.toJson(m("ad_img", u.top.get("ad_img"))));
		case "/api/user/top_ad_detail/":
			return r(200, GSON.toJson(u.top));
		case "/api/ad/top_update/":
			u.top.putAll(m("ad_url", p.get("link_to"), "ad_desc", p.get("description"), "ad_status", Integer.parseInt(p.get("drop_status"))));
			if (!empty(p.get("img"))) u.top.put("ad_img", img(p.get("img")));
			return m("status", 200);
		case "/api/get/viewcount/":
			return m("status", 200, "view_count", "累计曝光" + u.views + "次", "day_view_count", "今天你的广告曝光了" + u.dayViews + "次");
		case "/api/remind/expire/":
			int n = u.isNew;
			u.isNew = 0;
			return m("status", 200, "msg", u.remind, "is_new", n);
		case "/api/user/change_portrait/":
			u.portrait = img(p.get("base64"));
			return r(200, u.portrait);
		case "/api/ad/models/":
			return m("status", 200, "data", u.ads);
		case "/api/model/up/":
			Map<String, Object> ad = find(u, p.get("ad_id"));
			if (ad == null) u.ads.add(ad = ad(Integer.parseInt(p.get("ad_type"))));
			for (String k : List.of("title", "link_to", "mobile", "name", "address", "description", "amount"))
				if (p.containsKey(k)) ad.put(k, p.get(k));
			if (!empty(p.get("img"))) ad.put("show_image", img(p.get("img")));
			return m("status", 200);
		case "/api/model/del/":
			return u.ads.remove(find(u, p.get("ad_id"))) ? m("status", 200) : r(404, "广告不存在");
		case "/api/new_user/guide/":
			ad = ad(1, "title", "新手广告", "description", p.get("description"));
			u.ads.add(ad);
			int pid = ++seq;
			posts.put(pid, m("post_id", pid, "title", "新手推广文章", "description", p.get("description"), "user_id", "" + u.uid));
			return m("status", 200, "post_id", pid, "title", "新手推广文章", "cover", H5 + "/static/guide/cover.png", "ad_id", ad.get("advertising_id"));
		case "/api/new_user/share/guide/":
			Map<String, Object> post = posts.get(Integer.valueOf(p.getOrDefault("post_id", "0")));
			if (post == null) return r(404, "文章不存在");
			return m("status", 200, "title", post.get("title"), "share_url", H5 + "/index/" + post.get("post_id") + "?vl=1&ad_id=" + p.get("ad_id"),
					"cover", H5 + "/static/guide/cover.png", "description", post.get("description"), "data_stat_url", H5 + "/history/?vl=1");
		}
		return null;
	}

	private static boolean code(String action, Map<String, String> p) {
		String k = action + ":" + p.get("mobile");
		return p.get("code") != null && p.get("code").equals(codes.get(k)) && codes.remove(k) != null;
	}

	// Stores a "data:...;base64," image and answers its address; any other value is kept as it is.
	private static String img(String s) {
		if (s == null || !s.startsWith("data:")) return s == null ? "" : s;
		String path = "/upload/" + (++seq) + ".jpg";
		images.put(path, Base64.getMimeDecoder().decode(s.substring(s.indexOf(',') + 1)));
		return H5 + path;
	}

	private static Map<String, Object> find(User u, String adId) {
		for (Map<String, Object> ad : u.ads) if (String.valueOf(ad.get("advertising_id")).equals(adId)) return ad;
		return null;
	}

	private static Map<String, Object> ad(int type, Object... kv) {
		Map<String, Object> ad = m("title", "", "link_to", "", "show_image", H5 + "/static/ad/" + type + ".png", "mobile", "",
				"name", "", "advertising_type", type, "address", "", "description", "", "advertising_id", ++seq, "amount", "");
		ad.putAll(m(kv));
		return ad;
	}

	private static Map<String, Object> side(int sidebarId, int id, String name, String link, int action, int type) {
		return m("sidebar_id", sidebarId, "id", id, "name", name, "icon", "/static/side/" + id + ".png", "link", link, "action", action, "type", type);
	}

	private static Map<String, Object> r(int status, String msg) {
		return m("status", status, "msg", msg);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static byte[] png() throws IOException {
		if (png == null) {
			BufferedImage bi = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64 * 64; i++) bi.setRGB(i % 64, i / 64, 0x4a90d9);
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			ImageIO.write(bi, "png", o);
			png = o.toByteArray();
		}
		return png;
	}
}
