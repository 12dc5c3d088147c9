/*
 * Stand-in server for the hosts the app names and that can't be had here:
 * manager.store.example (store catalogue, push, recommend, upload, plugin files),
 * portal.example (uploaded products list, tag media), manager.sample-host.example (uploaded pictures)
 * and manager.sample-app.example (feedback).
 * Point the JVM at it with -Djdk.net.hosts.file=stubs/hosts.
 *
 * Run (Java 17, JDK only): java stubs/server/ReplacementServer.java [port]     (default port 80, on 127.0.0.1)
 *   -Dstubs.data=DIR   data files (default stubs/server/data, or ./data)
 *   -Dstubs.state=DIR  where uploads and posted feedback are kept (default /tmp/replacement-server)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ReplacementServer {

	static final String STORE_HOST = "manager.store.example";
	static final String PORTAL_HOST = "portal.example";
	static final String PICTURE_HOST = "manager.sample-host.example";
	static final String FEEDBACK_HOST = "manager.sample-app.example";

	/** Category asked by the app -> value of "packagetype" (PluginEnum constant name, any case). */
	static final Map<String, String> PACKAGE_TYPES = new LinkedHashMap<String, String>();
	static {
		PACKAGE_TYPES.put("theme", "theme");
		PACKAGE_TYPES.put("font", "font");
		PACKAGE_TYPES.put("sticker", "sticker");
		PACKAGE_TYPES.put("apps", "app");
		PACKAGE_TYPES.put("init_font", "init_font");
	}

	/** Path -> the host that serves it. A request naming another of the four hosts gets 404. */
	static final Map<String, String> ROUTES = new LinkedHashMap<String, String>();
	static {
		ROUTES.put("/store/config", STORE_HOST);
		ROUTES.put("/push", STORE_HOST);
		ROUTES.put("/message/recommend", STORE_HOST);
		ROUTES.put("/fragment/upload", STORE_HOST);
		ROUTES.put("/fragment/list", PORTAL_HOST);
		ROUTES.put("/instagram/tag/medialist", PORTAL_HOST);
		ROUTES.put("/uploads/", PICTURE_HOST);
		ROUTES.put("/feedback", FEEDBACK_HOST);
		ROUTES.put("/feedback/newfeedback", FEEDBACK_HOST);
	}

	static File dataDir;
	static File stateDir;
	static File uploadDir;
	static final Object lock = new Object();
	/** Kept uploads and posted questions, oldest first; saved to stateDir/state.json. */
	static List<Object> uploads = new ArrayList<Object>();
	static List<Object> posted = new ArrayList<Object>();

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		String data = System.getProperty("stubs.data");
		if (data == null) {
			data = new File("stubs/server/data").isDirectory() ? "stubs/server/data" : "data";
		}
		dataDir = new File(data).getCanonicalFile();
		stateDir = new File(System.getProperty("stubs.state", "/tmp/replacement-server"));
		uploadDir = new File(stateDir, "uploads");
		uploadDir.mkdirs();
		loadState();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", ReplacementServer::handle);
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("replacement server on 127.0.0.1:" + port + " data=" + dataDir + " state=" + stateDir);
	}

	// ---------------------------------------------------------------- dispatch

	static void handle(HttpExchange ex) {
		int code = 500;
		try {
			String path = ex.getRequestURI().getRawPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			boolean post = "POST".equals(ex.getRequestMethod());
			if (post) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					parts.set(multipart(body, type));
					for (Map.Entry<String, Part> e : parts.get().entrySet()) {
						if (e.getValue().filename == null) {
							q.put(e.getKey(), new String(e.getValue().data, StandardCharsets.UTF_8));
						}
					}
				} else {
					q.putAll(form(new String(body, StandardCharsets.UTF_8)));
				}
			}
			String route = path.startsWith("/uploads/") ? "/uploads/" : path;
			String home = ROUTES.get(route);
			boolean known = ROUTES.containsValue(host);
			if (path.startsWith("/files/")) {
				code = serveFile(ex, new File(dataDir, "files"), path.substring("/files/".length()));
			} else if (home == null || (known && !home.equals(host))) {
				code = send(ex, 404, fail("no such page"));
			} else if (route.equals("/uploads/")) {
				code = serveFile(ex, uploadDir, path.substring(route.length()));
			} else if (route.equals("/store/config")) {
				code = storeConfig(ex, q);
			} else if (route.equals("/push")) {
				code = push(ex, q);
			} else if (route.equals("/message/recommend")) {
				code = recommend(ex, q);
			} else if (route.equals("/fragment/upload") && post) {
				code = upload(ex, q);
			} else if (route.equals("/fragment/list")) {
				code = productList(ex, q);
			} else if (route.equals("/instagram/tag/medialist")) {
				code = tagMedia(ex, q);
			} else if (route.equals("/feedback") && !post) {
				code = feedbackList(ex, q);
			} else if (route.equals("/feedback/newfeedback") && post) {
				code = newFeedback(ex, q);
			} else {
				code = send(ex, 405, fail("method not allowed"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				code = send(ex, 500, fail(String.valueOf(e)));
			} catch (IOException ignored) {
			}
		} finally {
			parts.remove();
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + code);
			ex.close();
		}
	}

	static final ThreadLocal<Map<String, Part>> parts = new ThreadLocal<Map<String, Part>>();

	// ---------------------------------------------------------------- store

	/** GET /store/config?category=..: the listed plugins of that category. */
	static int storeConfig(HttpExchange ex, Map<String, String> q) throws IOException {
		String category = q.get("category");
		if (category == null || !PACKAGE_TYPES.containsKey(category)) {
			return send(ex, 404, fail("no such category"));
		}
		List<Object> out = new ArrayList<Object>();
		for (Object o : catalogue(category)) {
			Map<String, Object> e = map(o);
			if (!"hide".equals(str(e.get("packageshowinlist"), "show"))) {
				out.add(plugin(e, category));
			}
		}
		return send(ex, 200, Json.write(out));
	}

	/** GET /message/recommend?packageid=..: that plugin's entry, listed or not, found by id or package name. */
	static int recommend(HttpExchange ex, Map<String, String> q) throws IOException {
		String id = str(q.get("packageid"), "");
		for (String category : PACKAGE_TYPES.keySet()) {
			for (Object o : catalogue(category)) {
				Map<String, Object> e = map(o);
				if (id.equals(str(e.get("id"), null)) || id.equals(str(e.get("package_name"), null))) {
					return send(ex, 200, Json.write(plugin(e, category)));
				}
			}
		}
		return send(ex, 404, fail("no this package"));
	}

	/** GET /push?position=banner|notification: the newest push entry for that position. */
	static int push(HttpExchange ex, Map<String, String> q) throws IOException {
		String position = str(q.get("position"), "");
		Map<String, Object> best = null;
		for (Object o : (List<?>) readJson("push.json")) {
			Map<String, Object> e = map(o);
			if (position.equals(e.get("position"))
					&& (best == null || num(e.get("fullname")) > num(best.get("fullname")))) {
				best = e;
			}
		}
		if (best == null) {
			return send(ex, 404, fail("no push for " + position));
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("message", str(best.get("message"), ""));
		d.put("fullname", best.get("fullname"));
		d.put("position", position);
		d.put("title", str(best.get("title"), ""));
		d.put("schema_text", str(best.get("schema_text"), ""));
		d.put("preview", storeUrl(str(best.get("preview"), "")));
		d.put("schema", str(best.get("schema"), ""));
		d.put("packageid", str(best.get("packageid"), ""));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("data", d);
		return send(ex, 200, Json.write(out));
	}

	static List<?> catalogue(String category) throws IOException {
		return (List<?>) readJson("catalogue/" + category + ".json");
	}

	/** A catalogue entry as the app parses it: URLs made absolute, size summed from the files served. */
	static Map<String, Object> plugin(Map<String, Object> e, String category) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		List<Object> files = new ArrayList<Object>();
		long size = 0;
		Object list = e.get("files");
		for (Object o : list instanceof List ? (List<?>) list : new ArrayList<Object>()) {
			Map<String, Object> f = new LinkedHashMap<String, Object>(map(o));
			String path = str(f.get("path"), "");
			if (!path.contains("://")) {
				size += new File(new File(dataDir, "files"), path).length();
			}
			for (String k : new String[] { "path", "preview", "preview_sub" }) {
				if (f.get(k) != null) {
					f.put(k, storeUrl(str(f.get(k), "")));
				}
			}
			files.add(f);
		}
		p.put("id", str(e.get("id"), ""));
		p.put("package_name", str(e.get("package_name"), ""));
		p.put("icon", storeUrl(str(e.get("icon"), "")));
		p.put("identify", str(e.get("identify"), ""));
		p.put("title", str(e.get("title"), ""));
		p.put("desc", str(e.get("desc"), ""));
		p.put("size", size);
		p.put("price", str(e.get("price"), ""));
		p.put("packageshowinlist", str(e.get("packageshowinlist"), "show"));
		p.put("preview", storeUrl(str(e.get("preview"), "")));
		p.put("recommend_type", str(e.get("recommend_type"), "default"));
		p.put("limit_before_duration", str(e.get("limit_before_duration"), ""));
		p.put("isgplay", str(e.get("isgplay"), "0"));
		p.put("packagetype", PACKAGE_TYPES.get(category));
		p.put("files", files);
		return p;
	}

	static String storeUrl(String rel) {
		return rel.isEmpty() || rel.contains("://") ? rel : "http://" + STORE_HOST + "/files/" + rel;
	}

	// ---------------------------------------------------------------- uploads

	/** POST /fragment/upload (multipart cuter, t, params, nickname, files[], title): keeps the picture. */
	static int upload(HttpExchange ex, Map<String, String> q) throws IOException {
		Map<String, Part> p = parts.get();
		Part file = p == null ? null : p.get("files[]");
		if (file == null || file.data.length == 0) {
			return send(ex, 400, fail("no picture"));
		}
		String ext = imageExtension(file.data);
		if (ext == null) {
			return send(ex, 400, fail("not a picture"));
		}
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		synchronized (lock) {
			long seq = 1;
			for (Object o : uploads) {
				seq = Math.max(seq, num(map(o).get("seq")) + 1);
			}
			String title = str(q.get("title"), "");
			String name = seq + "_" + (title.isEmpty() ? "picture" : title).replaceAll("[^A-Za-z0-9_.-]", "_") + "." + ext;
			Files.write(new File(uploadDir, name).toPath(), file.data);
			u.put("seq", seq);
			u.put("fullname", title.isEmpty() ? name : title);
			u.put("icon", "uploads/" + name);
			u.put("t", str(q.get("t"), "theme"));
			u.put("params", str(q.get("params"), ""));
			u.put("nickname", str(q.get("nickname"), ""));
			u.put("cuter", str(q.get("cuter"), ""));
			u.put("created", System.currentTimeMillis());
			uploads.add(u);
			saveState();
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("status", "ok");
		out.put("data", listItem(u));
		return send(ex, 200, Json.write(out));
	}

	/** GET portal /fragment/list?t=product|<type>&s=new|old: kept uploads (all for "product"), newest first for s=new. */
	static int productList(HttpExchange ex, Map<String, String> q) throws IOException {
		String t = str(q.get("t"), "product");
		final boolean newest = "new".equals(str(q.get("s"), "new"));
		List<Map<String, Object>> sel = new ArrayList<Map<String, Object>>();
		synchronized (lock) {
			for (Object o : uploads) {
				if ("product".equals(t) || t.equals(map(o).get("t"))) {
					sel.add(map(o));
				}
			}
		}
		Comparator<Map<String, Object>> byAge = Comparator.comparingLong(m -> num(m.get("created")));
		byAge = byAge.thenComparingLong(m -> num(m.get("seq")));
		sel.sort(newest ? byAge.reversed() : byAge);
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> u : sel) {
			data.add(listItem(u));
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("data", data);
		return send(ex, 200, Json.write(out));
	}

	static Map<String, Object> listItem(Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "fullname", "icon", "t", "params", "nickname" }) {
			m.put(k, u.get(k));
		}
		return m;
	}

	static String imageExtension(byte[] d) {
		if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "png";
		}
		if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
			return "jpg";
		}
		return null;
	}

	// ---------------------------------------------------------------- tag media

	/** GET /instagram/tag/medialist?tagid=..&t=like|comment|default&count=..&after=<media_id>. */
	static int tagMedia(HttpExchange ex, Map<String, String> q) throws IOException {
		Map<String, Object> all = map(readJson("instagram.json"));
		Object tag = map(all.get("tags")).get(str(q.get("tagid"), ""));
		if (!(tag instanceof List)) {
			return send(ex, 200, tagFail("no such tag"));
		}
		List<Map<String, Object>> media = new ArrayList<Map<String, Object>>();
		for (Object o : (List<?>) tag) {
			media.add(map(o));
		}
		String t = str(q.get("t"), "default");
		String key = t.equals("like") ? "like_count" : t.equals("comment") ? "comment_count" : "created_time";
		Comparator<Map<String, Object>> order = Comparator.comparingLong(m -> num(m.get(key)));
		order = order.thenComparing(m -> str(m.get("media_id"), ""));
		media.sort(order.reversed());
		int start = 0;
		String after = str(q.get("after"), "");
		if (!after.isEmpty()) {
			start = -1;
			for (int i = 0; i < media.size(); i++) {
				if (after.equals(media.get(i).get("media_id"))) {
					start = i + 1;
				}
			}
			if (start < 0) {
				return send(ex, 200, tagFail("no such media " + after));
			}
		}
		int count = Math.max(1, Math.min(100, intParam(q.get("count"), 20)));
		List<Map<String, Object>> page = media.subList(Math.min(start, media.size()), Math.min(start + count, media.size()));
		if (page.isEmpty()) {
			return send(ex, 200, tagFail("no more media"));
		}
		Map<String, Object> users = map(all.get("users"));
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> m : page) {
			String url = "http://" + PORTAL_HOST + "/files/" + str(m.get("image"), "");
			Map<String, Object> images = new LinkedHashMap<String, Object>();
			for (String k : new String[] { "standard_resolution", "low_resolution", "thumbnail" }) {
				Map<String, Object> u = new LinkedHashMap<String, Object>();
				u.put("url", url);
				images.put(k, u);
			}
			Map<String, Object> user = map(users.get(str(m.get("user"), "")));
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("profile_picture", "http://" + PORTAL_HOST + "/files/" + str(user.get("profile_picture"), ""));
			u.put("full_name", str(user.get("full_name"), ""));
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("media_id", m.get("media_id"));
			item.put("like_count", num(m.get("like_count")));
			item.put("comment_count", num(m.get("comment_count")));
			item.put("created_time", num(m.get("created_time")));
			item.put("link", url);
			item.put("images", images);
			item.put("user", u);
			data.add(item);
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("status", "ok");
		out.put("after", page.get(page.size() - 1).get("media_id"));
		out.put("data", data);
		return send(ex, 200, Json.write(out));
	}

	/** The app reads "after" before "status", so a failure carries an empty one. */
	static String tagFail(String why) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("status", "fail");
		out.put("after", "");
		out.put("errors", Arrays.asList(why));
		return Json.write(out);
	}

	// ---------------------------------------------------------------- feedback

	/** GET /feedback?appname=..&t=allfeedback|userfeedback|faqfeedback[&author=..]&limit=..&after=<id>. */
	static int feedbackList(HttpExchange ex, Map<String, String> q) throws IOException {
		String app = q.get("appname");
		String t = str(q.get("t"), "allfeedback");
		String author = q.get("author");
		List<Map<String, Object>> notes = new ArrayList<Map<String, Object>>();
		List<Object> all = new ArrayList<Object>((List<?>) readJson("feedback.json"));
		synchronized (lock) {
			all.addAll(posted);
		}
		for (Object o : all) {
			Map<String, Object> n = map(o);
			if (app != null && !app.equals(n.get("appname"))) {
				continue;
			}
			if (t.equals("userfeedback") && (author == null || !author.equals(n.get("author")))) {
				continue;
			}
			if (t.equals("faqfeedback") && !Boolean.TRUE.equals(n.get("faq"))) {
				continue;
			}
			notes.add(n);
		}
		Comparator<Map<String, Object>> order = Comparator.comparingLong(n -> num(n.get("created_utc")));
		order = order.thenComparingLong(n -> num(n.get("id")));
		notes.sort(order.reversed());
		int start = 0;
		String after = str(q.get("after"), "");
		if (!after.isEmpty()) {
			start = notes.size();
			for (int i = 0; i < notes.size(); i++) {
				if (after.equals(String.valueOf(num(notes.get(i).get("id"))))) {
					start = i + 1;
				}
			}
		}
		int limit = Math.max(1, Math.min(100, intParam(q.get("limit"), 10)));
		List<Map<String, Object>> page = notes.subList(Math.min(start, notes.size()), Math.min(start + limit, notes.size()));
		if (page.isEmpty()) {
			return send(ex, 200, fail("no this record"));
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> n : page) {
			Map<String, Object> comment = new LinkedHashMap<String, Object>();
			if (n.get("reply") != null) {
				comment.put("content", n.get("reply"));
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", String.valueOf(num(n.get("id"))));
			m.put("content", URLEncoder.encode(str(n.get("content"), ""), StandardCharsets.UTF_8));
			m.put("version", str(n.get("version"), ""));
			m.put("created_utc", num(n.get("created_utc")));
			m.put("author", str(n.get("author"), ""));
			m.put("comment", comment);
			out.add(m);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("notes", out);
		data.put("after", String.valueOf(num(page.get(page.size() - 1).get("id"))));
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("status", "ok");
		res.put("data", data);
		return send(ex, 200, Json.write(res));
	}

	/** POST /feedback/newfeedback (appname, author, content, version1, version2): keeps the question. */
	static int newFeedback(HttpExchange ex, Map<String, String> q) throws IOException {
		String content = str(q.get("content"), "").trim();
		String app = str(q.get("appname"), "");
		if (content.isEmpty() || app.isEmpty()) {
			return send(ex, 200, fail(content.isEmpty() ? "content is empty" : "appname is empty"));
		}
		long id = 1;
		for (Object o : (List<?>) readJson("feedback.json")) {
			id = Math.max(id, num(map(o).get("id")) + 1);
		}
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		synchronized (lock) {
			for (Object o : posted) {
				id = Math.max(id, num(map(o).get("id")) + 1);
			}
			n.put("id", id);
			n.put("appname", app);
			n.put("author", str(q.get("author"), ""));
			n.put("faq", Boolean.FALSE);
			n.put("version", str(q.get("version1"), ""));
			n.put("system_version", str(q.get("version2"), ""));
			n.put("created_utc", System.currentTimeMillis() / 1000);
			n.put("content", content);
			posted.add(n);
			saveState();
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("id", String.valueOf(id));
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("status", "ok");
		res.put("data", data);
		return send(ex, 200, Json.write(res));
	}

	// ---------------------------------------------------------------- state

	static void loadState() throws IOException {
		File f = new File(stateDir, "state.json");
		if (f.isFile()) {
			Map<String, Object> s = map(Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
			if (s.get("uploads") instanceof List) {
				uploads = new ArrayList<Object>((List<?>) s.get("uploads"));
			}
			if (s.get("feedback") instanceof List) {
				posted = new ArrayList<Object>((List<?>) s.get("feedback"));
			}
		}
	}

	static void saveState() throws IOException {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("uploads", uploads);
		s.put("feedback", posted);
		File tmp = new File(stateDir, "state.json.tmp");
		Files.write(tmp.toPath(), Json.write(s).getBytes(StandardCharsets.UTF_8));
		Files.move(tmp.toPath(), new File(stateDir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	// ---------------------------------------------------------------- http helpers

	static int serveFile(HttpExchange ex, File root, String rel) throws IOException {
		File f = new File(root, URLDecoder.decode(rel, StandardCharsets.UTF_8)).getCanonicalFile();
		if (!f.toPath().startsWith(root.getCanonicalFile().toPath()) || !f.isFile()) {
			return send(ex, 404, fail("no such file"));
		}
		String n = f.getName();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
				: n.endsWith(".ttf") ? "font/ttf" : n.endsWith(".json") ? "application/json" : "application/octet-stream";
		return send(ex, 200, Files.readAllBytes(f.toPath()), type);
	}

	static int send(HttpExchange ex, int code, String json) throws IOException {
		return send(ex, code, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	static int send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
		return code;
	}

	static String fail(String why) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("status", "fail");
		out.put("errors", Arrays.asList(why));
		return Json.write(out);
	}

	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static class Part {
		String filename;
		byte[] data;
	}

	static Map<String, Part> multipart(byte[] body, String contentType) {
		Map<String, Part> out = new LinkedHashMap<String, Part>();
		String boundary = contentType.replaceFirst("(?i).*boundary=", "").replaceFirst(";.*", "").replace("\"", "").trim();
		byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		// The first delimiter may open the body without a leading CRLF.
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			String name = attr(head, "name");
			if (name != null) {
				Part p = new Part();
				p.filename = attr(head, "filename");
				p.data = Arrays.copyOfRange(body, headEnd + 4, next);
				out.put(name, p);
			}
			pos = next + 2;
		}
		return out;
	}

	static String attr(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- small helpers

	static Object readJson(String rel) throws IOException {
		return Json.parse(new String(Files.readAllBytes(new File(dataDir, rel).toPath()), StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	static String str(Object o, String def) {
		return o == null ? def : String.valueOf(o);
	}

	static long num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		try {
			return o == null ? 0 : Long.parseLong(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int intParam(String s, int def) {
		try {
			return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Minimal JSON: objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. */
	static class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json p = new Json(text);
			Object v = p.value();
			p.ws();
			if (p.i != text.length()) {
				throw new IllegalArgumentException("trailing text at " + p.i);
			}
			return v;
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
					if (s.charAt(i++) == '}') {
						return m;
					}
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					ws();
					if (s.charAt(i++) == ']') {
						return l;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			for (String w : new String[] { "true", "false", "null" }) {
				if (s.startsWith(w, i)) {
					i += w.length();
					return w.equals("null") ? null : Boolean.valueOf(w);
				}
			}
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String n = s.substring(st, i);
			if (n.isEmpty()) {
				throw new IllegalArgumentException("bad JSON at " + st);
			}
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		void expect(char c) {
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
			}
		}

		String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') {
					return b.toString();
				}
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(e);
					}
				} else {
					b.append(c);
				}
			}
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		static void write(Object o, StringBuilder b) {
			if (o == null || o instanceof Boolean || o instanceof Number) {
				b.append(o);
			} else if (o instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					b.append(first ? "" : ",");
					first = false;
					write(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				boolean first = true;
				for (Object v : (List<?>) o) {
					b.append(first ? "" : ",");
					first = false;
					write(v, b);
				}
				b.append(']');
			} else {
				String s = o.toString();
				b.append('"');
				for (int k = 0; k < s.length(); k++) {
					char c = s.charAt(k);
					if (c == '"' || c == '\\') {
						b.append('\\').append(c);
					} else if (c < 0x20) {
						b.append(String.format("\\u%04x", (int) c));
					} else {
						b.append(c);
					}
				}
				b.append('"');
			}
		}
	}
}
