// Stand-in for the app's backend (account, device, contact, group, station, config, upload and web
// page services). It is no part of the app: runs and tests start it on this machine and point the
// JVM's http.proxyHost/http.proxyPort at it, so every host the app names arrives here with an
// absolute URL. State is kept in memory.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP side: parses each request (query, url-encoded form or multipart body) and hands it by
 * path to {@link ChatService} (the /z/&lt;action&gt; request beans and the send-code hosts),
 * {@link PageService} (the /z/?action= page engine), the upload store, the web pages and the
 * update package.
 *
 * Settings (system properties, read at start):
 * standin.devices=SN1,SN2 known devices, online; standin.autoConfirm=false makes a binding wait for
 * {@link #confirmBinding(String)}; standin.smsInterval=seconds between two codes to one phone (60);
 * standin.channels=path of the station catalogue (default stubs/server/standin/channels.json);
 * standin.apkVersion / standin.apkVersionName / standin.forceUpdate / standin.updateText: the
 * newest app version offered by getConf.
 */
public class StandInServer {

	/** The host the upload service and its files are reached on (through the proxy). */
	static final String UPLOAD_BASE = "http://upload.example:5101";
	/** The host of the page engine, the web pages and the update package. */
	static final String API_BASE = "http://api.example:5101";

	private final HttpServer server;
	private final ExecutorService executor;
	private final Object lock = new Object();
	final ChatService chat;
	final PageService pages;
	final FileStore files = new FileStore();
	/** Hosts out of reach (see {@link #setHostDown}). */
	private final java.util.Set<String> hostsDown = new java.util.HashSet<>();

	private StandInServer(HttpServer server) {
		this.server = server;
		this.executor = Executors.newCachedThreadPool();
		this.chat = new ChatService();
		this.pages = new PageService(this);
		resetState();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts the server on 127.0.0.1 at the given port (0 = any free port). */
	public static StandInServer start(int port) {
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			StandInServer st = new StandInServer(s);
			s.start();
			return st;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server could not listen on " + port, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		StandInServer s = start(port);
		System.out.println("stand-in server on port " + s.port());
	}

	// ---- helpers for tests ----

	/** The last SMS code made for this phone, or null. */
	public String lastSmsCode(String phone) {
		synchronized (lock) {
			return chat.lastSmsCode(phone);
		}
	}

	/** Registers an account (as the register action would, without a code); returns its user id. */
	public int addUser(String phone, String pass) {
		synchronized (lock) {
			return chat.addUser(phone, pass);
		}
	}

	/** Binds a device to the account of this phone, as an accepted userbinding would. */
	public void bindDevice(String sn, String phone) {
		synchronized (lock) {
			chat.bindDevice(sn, phone);
		}
	}

	/** The account of this phone signs in on another phone: its earlier sessions get 10003. */
	public void signInElsewhere(String phone) {
		synchronized (lock) {
			chat.signInElsewhere(phone);
		}
	}

	/** The password of the account of this phone is reset on another phone (as resetpass does). */
	public void resetPassword(String phone, String pass) {
		synchronized (lock) {
			ChatService.User u = chat.userByPhone(phone);
			if (u != null) {
				u.pass = pass;
			}
		}
	}

	/** The current password of the account of this phone, or null. */
	public String password(String phone) {
		synchronized (lock) {
			ChatService.User u = chat.userByPhone(phone);
			return u == null ? null : u.pass;
		}
	}

	/** The phones of the accepted tuyyAuthorization reports (registration records), oldest first. */
	public java.util.List<String> authReports() {
		synchronized (lock) {
			return pages.authReports();
		}
	}

	/** Makes a device known (or changes its online state when it is known). */
	public void addDevice(String sn, boolean online) {
		synchronized (lock) {
			chat.addDevice(sn, online);
		}
	}

	/** The device's numeric id (GoloDeviceBean.uid), or -1 when unknown. */
	public int deviceUid(String sn) {
		synchronized (lock) {
			return chat.deviceUid(sn);
		}
	}

	/** The 4-digit code a binding request left waiting on the device, or null. */
	public String pendingBindCode(String sn) {
		synchronized (lock) {
			return chat.pendingBindCode(sn);
		}
	}

	/** The device accepts its pending binding (when standin.autoConfirm=false). */
	public boolean confirmBinding(String sn) {
		synchronized (lock) {
			return chat.confirmBinding(sn);
		}
	}

	/** Sets the amounts tuyyInvitation answers for a registered phone. */
	public void setAccountMoney(String phone, String am, String vm, String tm) {
		synchronized (lock) {
			pages.setAccountMoney(phone, am, vm, tm);
		}
	}

	/** Sets a device's data card: remaining and total MB, expiry in ms since 1970. */
	public void setFlow(String sn, double remainingMb, double totalMb, long expiryMs) {
		synchronized (lock) {
			pages.setFlow(sn, remainingMb, totalMb, expiryMs);
		}
	}

	/** The feedback texts received, oldest first. */
	public java.util.List<String> feedbackTexts() {
		synchronized (lock) {
			return pages.feedbackTexts();
		}
	}

	/** The community posts shared so far (upSendPost), oldest first: {id, ptt, pct}. */
	public java.util.List<com.alibaba.fastjson.JSONObject> communityPosts() {
		synchronized (lock) {
			return pages.posts();
		}
	}

	/** How many times the app reported a click on the push message with this id. */
	public int pushClicks(String hid) {
		synchronized (lock) {
			return pages.pushClicks(hid);
		}
	}

	/** Takes a host the app names out of reach (its requests answer 503) or brings it back. */
	public void setHostDown(String host, boolean down) {
		synchronized (lock) {
			if (down) {
				hostsDown.add(host);
			} else {
				hostsDown.remove(host);
			}
		}
	}

	/** The user id the app last reported for this device (tuyyBindDevice; "" after an unbinding), or null. */
	public String reportedDeviceUser(String sn) {
		synchronized (lock) {
			return pages.reportedDeviceUser(sn);
		}
	}

	/** Forgets everything but the devices named by standin.devices. */
	public void reset() {
		synchronized (lock) {
			resetState();
		}
	}

	private void resetState() {
		chat.reset();
		pages.reset();
		files.clear();
		hostsDown.clear();
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
			Req req = Req.parse(ex, uri);
			Reply reply;
			synchronized (lock) {
				reply = hostsDown.contains(uri.getHost()) ? Reply.text(503, "text/plain", "host unreachable")
						: route(path, req);
			}
			send(ex, reply);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, Reply.text(500, "text/plain", "stand-in error: " + e));
		} finally {
			ex.close();
		}
	}

	private Reply route(String path, Req req) {
		String action = req.get("action");
		if (path.startsWith("/z/") && path.length() > 3) {
			return Reply.json(chat.handle(path.substring(3), req.params));
		}
		if ("verifycode.req_send_code".equals(action)) {
			return Reply.json(chat.sendCode(req.params));
		}
		if ((path.equals("/z/") || path.equals("/z") || path.equals("/")) && action != null) {
			return pages.handle(action, req);
		}
		if (path.equals("/file/") || path.equals("/file")) {
			return Reply.json(upload(req));
		}
		if (path.startsWith("/files/")) {
			FileStore.Stored f = files.get(decode(path.substring(7)));
			return f == null ? notFound() : Reply.bytes(200, f.contentType, f.data);
		}
		if (path.startsWith("/web/")) {
			String html = WebPages.page(decode(path.substring(5)), req.params, this);
			return html == null ? notFound() : Reply.text(200, "text/html; charset=UTF-8", html);
		}
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			String name = decode(path.substring(5, path.length() - 4));
			int size = name.endsWith("_l") ? 480 : name.endsWith("_s") ? 96 : 240;
			return Reply.bytes(200, "image/png", Png.forName(name, size));
		}
		if (path.startsWith("/apk/")) {
			byte[] apk = pages.apkFile(decode(path.substring(5)));
			return apk == null ? notFound() : Reply.bytes(200, "application/vnd.android.package-archive", apk);
		}
		return notFound();
	}

	/** POST multipart /file/?ouid=&token=&appid=: the avatar; it becomes the user's face_url. */
	private JSONObject upload(Req req) {
		ChatService.User u = chat.userByToken(req.get("ouid"), req.get("token"));
		if (u == null) {
			return ChatService.reply(10003, "登录已失效，请重新登录", null);
		}
		FileStore.Stored part = req.files.get("userfile");
		if (part == null || part.data.length == 0) {
			return ChatService.reply(10001, "没有上传文件", null);
		}
		String name = files.put("face_" + u.id, part);
		String url = UPLOAD_BASE + "/files/" + name;
		u.face = url;
		JSONObject data = new JSONObject(true);
		data.put("url", url);
		return ChatService.reply(0, "", data);
	}

	private static Reply notFound() {
		return Reply.text(404, "text/plain; charset=UTF-8", "not found");
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		ex.getResponseHeaders().set("Content-Type", r.contentType);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(r.status, -1);
			return;
		}
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		if (r.body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(r.body);
			}
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---- request and reply ----

	/** A parsed request: the query and form fields (first value wins) and the uploaded files. */
	static final class Req {
		final String method;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, FileStore.Stored> files = new LinkedHashMap<>();

		private Req(String method) {
			this.method = method;
		}

		String get(String k) {
			return params.get(k);
		}

		static Req parse(HttpExchange ex, URI uri) throws IOException {
			Req r = new Req(ex.getRequestMethod());
			parseUrlEncoded(uri.getRawQuery(), r.params);
			byte[] body = readAll(ex.getRequestBody());
			if (body.length > 0) {
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				String lct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
				if (lct.startsWith("multipart/")) {
					Multipart.parse(body, ct, r.params, r.files);
				} else if (lct.isEmpty() || lct.startsWith("application/x-www-form-urlencoded")
						|| lct.startsWith("text/plain")) {
					parseUrlEncoded(new String(body, StandardCharsets.UTF_8), r.params);
				}
			}
			return r;
		}

		static void parseUrlEncoded(String s, Map<String, String> out) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				// the first value wins: a page's own parameters come before the common ones
				out.putIfAbsent(decode(k), decode(v));
			}
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		}
	}

	static final class Reply {
		final int status;
		final String contentType;
		final byte[] body;

		private Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		static Reply json(Object o) {
			String s = JSON.toJSONString(o, SerializerFeature.WriteMapNullValue,
					SerializerFeature.DisableCircularReferenceDetect);
			return new Reply(200, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply text(int status, String contentType, String s) {
			return new Reply(status, contentType, s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply bytes(int status, String contentType, byte[] b) {
			return new Reply(status, contentType, b);
		}
	}
}
