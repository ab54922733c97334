// Stand-in for the app's backend: the old page service reached at
// http://api.example:5101/z/?action=<name>&<params>&<common parameters>, answering
// {"code":0,"msg":"","data":[...]} (config, server time, station catalogue and search, saved
// stations, recommendations and slides, account money, device traffic, feedback, reports, file
// upload). Station data comes from channels.json and stations.json beside this file; the rest is
// kept in memory.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class PageService {

	static final long DAY_MS = 24L * 60 * 60 * 1000;

	static final class Flow {
		double zll;
		double syll;
		long jhdate;
		long edate;
	}

	static final class Money {
		String am = "0.00";
		String vm = "0.00";
		String tm = "0.00";
	}

	private final StandInServer owner;
	/** sources in catalogue order: source name -> children (TuuRecomChildBean keys) */
	private final Map<String, JSONArray> catalogue = new LinkedHashMap<>();
	/** the rest of the catalogue: found by search and recommendations, not preset */
	private final JSONArray moreStations = new JSONArray();
	private final List<Integer> popularize = new ArrayList<>();
	private final Map<String, JSONArray> slides = new LinkedHashMap<>();
	/** search type (dj, community) -> people of the catalogue's "people" */
	private final Map<String, JSONArray> people = new LinkedHashMap<>();
	/** saved stations per caller (see {@link #caller}) : rid -> station */
	private final Map<String, Map<String, JSONObject>> saved = new LinkedHashMap<>();
	private final Map<String, Flow> flows = new LinkedHashMap<>();
	private final Map<String, Money> money = new LinkedHashMap<>();
	private final List<JSONObject> feedback = new ArrayList<>();
	/** community posts (upSendPost), the id is the position + 1 */
	private final List<JSONObject> posts = new ArrayList<>();
	private final Map<String, JSONObject> deviceReports = new LinkedHashMap<>();
	private final Map<String, Integer> pushClicks = new LinkedHashMap<>();
	private final List<String> authReports = new ArrayList<>();
	private boolean adsOn;

	PageService(StandInServer owner) {
		this.owner = owner;
		loadCatalogue();
	}

	void reset() {
		saved.clear();
		flows.clear();
		money.clear();
		feedback.clear();
		posts.clear();
		deviceReports.clear();
		pushClicks.clear();
		authReports.clear();
		adsOn = "true".equalsIgnoreCase(System.getProperty("standin.ads", "false"));
		JSONArray pub = new JSONArray();
		JSONArray s2 = catalogue.get("SOURCE2");
		if (s2 != null) {
			for (Object o : s2) {
				pub.add(publicGroup((JSONObject) o));
			}
		}
		owner.chat.publicGroups = pub;
	}

	// ---- helpers for tests ----

	void setAccountMoney(String phone, String am, String vm, String tm) {
		Money m = new Money();
		m.am = am;
		m.vm = vm;
		m.tm = tm;
		money.put(phone, m);
	}

	void setFlow(String sn, double syllMb, double zllMb, long edateMs) {
		Flow f = flow(sn);
		f.syll = syllMb;
		f.zll = zllMb;
		f.edate = edateMs;
	}

	/** am, vm, tm of a registered phone, or null. */
	String[] money(String phone) {
		if (owner.chat.userByPhone(phone) == null) {
			return null;
		}
		Money m = money.computeIfAbsent(phone, k -> new Money());
		return new String[] {m.am, m.vm, m.tm};
	}

	String reportedDeviceUser(String sn) {
		JSONObject r = deviceReports.get(sn);
		return r == null ? null : r.getString("uid");
	}

	List<String> authReports() {
		return new ArrayList<>(authReports);
	}

	List<String> feedbackTexts() {
		List<String> l = new ArrayList<>();
		for (JSONObject f : feedback) {
			l.add(f.getString("cnt"));
		}
		return l;
	}

	int pushClicks(String hid) {
		Integer n = pushClicks.get(hid);
		return n == null ? 0 : n;
	}

	// ---- catalogue ----

	private void loadCatalogue() {
		String text = readCatalogueText("channels.json");
		if (text == null) {
			System.out.println("[standin] channels.json not found: the station catalogue is empty");
			return;
		}
		JSONObject root = JSON.parseObject(text, Feature.OrderedField);
		JSONArray sources = root.getJSONArray("sources");
		if (sources != null) {
			for (Object o : sources) {
				JSONObject s = (JSONObject) o;
				JSONArray children = new JSONArray();
				JSONArray url = s.getJSONArray("url");
				if (url != null) {
					for (Object c : url) {
						children.add(completeStation((JSONObject) c));
					}
				}
				catalogue.put(s.getString("source"), children);
			}
		}
		JSONArray pop = root.getJSONArray("popularize");
		if (pop != null) {
			for (Object o : pop) {
				popularize.add(((Number) o).intValue());
			}
		}
		JSONObject pe = root.getJSONObject("people");
		if (pe != null) {
			for (String k : pe.keySet()) {
				people.put(k, pe.getJSONArray(k));
			}
		}
		JSONObject sl = root.getJSONObject("slides");
		if (sl != null) {
			for (String k : sl.keySet()) {
				slides.put(k, sl.getJSONArray(k));
			}
		}
		loadMoreStations();
	}

	/** stations.json: the stations that are no preset, and those of them to recommend. */
	private void loadMoreStations() {
		String text = readCatalogueText("stations.json");
		if (text == null) {
			return;
		}
		JSONObject root = JSON.parseObject(text, Feature.OrderedField);
		JSONArray more = root.getJSONArray("stations");
		if (more != null) {
			for (Object o : more) {
				moreStations.add(completeStation((JSONObject) o));
			}
		}
		JSONArray pop = root.getJSONArray("popularize");
		if (pop != null) {
			for (Object o : pop) {
				popularize.add(((Number) o).intValue());
			}
		}
	}

	/**
	 * standin.channels (standin.stations for stations.json), then the class path, then
	 * stubs/server/standin/ under the working folder or under a folder above the compiled classes.
	 */
	private static String readCatalogueText(String name) {
		try {
			String p = System.getProperty("standin." + name.substring(0, name.indexOf('.')));
			if (p != null && new File(p).isFile()) {
				return read(new FileInputStream(p));
			}
			InputStream in = PageService.class.getResourceAsStream(name);
			if (in != null) {
				return read(in);
			}
			File f = new File("stubs/server/standin/" + name);
			if (f.isFile()) {
				return read(new FileInputStream(f));
			}
			// the project folder above the compiled classes (target/test-classes, ...)
			java.net.URL src = PageService.class.getProtectionDomain().getCodeSource().getLocation();
			File dir = src == null ? null : new File(src.toURI());
			for (int i = 0; dir != null && i < 4; i++, dir = dir.getParentFile()) {
				f = new File(dir, "stubs/server/standin/" + name);
				if (f.isFile()) {
					return read(new FileInputStream(f));
				}
			}
		} catch (IOException | java.net.URISyntaxException | RuntimeException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream i = in) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = i.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Fills the addresses a catalogue entry leaves out from its station id. */
	private static JSONObject completeStation(JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.putAll(c);
		String rid = String.valueOf(c.get("rid"));
		putIfAbsent(o, "audiourl", StandInServer.API_BASE + "/radio/" + rid + ".m3u8");
		putIfAbsent(o, "imageurl", StandInServer.API_BASE + "/img/radio_" + rid + ".png");
		putIfAbsent(o, "thumburl", StandInServer.API_BASE + "/img/radio_" + rid + "_s.png");
		putIfAbsent(o, "flashimageurl", StandInServer.API_BASE + "/img/radio_" + rid + "_l.png");
		putIfAbsent(o, "producer", "");
		putIfAbsent(o, "compere", "");
		return o;
	}

	private static void putIfAbsent(JSONObject o, String k, Object v) {
		if (!o.containsKey(k)) {
			o.put(k, v);
		}
	}

	/** A SOURCE2 entry in the shape of MineGroupListBean (getpopradio). */
	private static JSONObject publicGroup(JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.put("rid", c.get("rid"));
		o.put("channelname", c.getString("channelname"));
		o.put("producer", c.getString("producer"));
		o.put("compere", c.getString("compere"));
		o.put("imageurl", c.getString("imageurl"));
		o.put("thumburl", c.getString("thumburl"));
		o.put("flashimageurl", c.getString("flashimageurl"));
		return o;
	}

	/** The stations (SOURCE0, SOURCE1, then the rest) without repeats, as catalogue entries. */
	private List<JSONObject> stations() {
		Map<String, JSONObject> m = new LinkedHashMap<>();
		for (Map.Entry<String, JSONArray> e : catalogue.entrySet()) {
			if (e.getKey().equals("SOURCE2")) {
				continue;
			}
			for (Object o : e.getValue()) {
				JSONObject c = (JSONObject) o;
				m.putIfAbsent(String.valueOf(c.get("rid")), c);
			}
		}
		for (Object o : moreStations) {
			JSONObject c = (JSONObject) o;
			m.putIfAbsent(String.valueOf(c.get("rid")), c);
		}
		return new ArrayList<>(m.values());
	}

	/** A catalogue entry in the shape of a type-2 list item (RadioData). */
	private static JSONObject radioItem(JSONObject c) {
		JSONObject o = new JSONObject(true);
		o.put("type", 2);
		o.put("id", String.valueOf(c.get("rid")));
		o.put("name", c.getString("channelname"));
		o.put("intro", c.getString("intro") == null ? "" : c.getString("intro"));
		o.put("logo", c.getString("thumburl"));
		o.put("play_url", c.getString("audiourl"));
		o.put("fm_frequency", c.getString("fm_frequency") == null ? "" : c.getString("fm_frequency"));
		o.put("enable", "true");
		return o;
	}

	// ---- dispatch ----

	static JSONObject ok(Object data) {
		return ChatService.reply(0, "", data);
	}

	static JSONObject fail(int code, String msg) {
		return ChatService.reply(code, msg, new JSONArray());
	}

	StandInServer.Reply handle(String action, StandInServer.Req req) {
		Map<String, String> p = req.params;
		JSONObject r;
		switch (action) {
		case "getConf":
			r = ok(conf(p));
			break;
		case "getServerUrl":
			JSONObject su = new JSONObject(true);
			su.put("serverUrl", StandInServer.API_BASE + "/z/");
			r = ok(su);
			break;
		case "getServerTime":
			JSONObject t = new JSONObject(true);
			t.put("now", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
			r = ok(array(t));
			break;
		case "yzgetChannelInfo":
			r = ok(channelInfo());
			break;
		case "search":
			r = search(p);
			break;
		case "getRecommendTriple":
			r = ok(recommendTriple(p.get("rtp")));
			break;
		case "getRecommendSlide":
			JSONArray s = adsOn ? slides.get(p.get("rtp")) : null;
			r = ok(s == null ? new JSONArray() : s);
			break;
		case "tuyyUserPreference":
			r = preference(p);
			break;
		case "getSavList":
			r = ok(savList(p));
			break;
		case "tuyyInvitation":
			r = invitation(p);
			break;
		case "getUserFlow":
			r = userFlow(p);
			break;
		case "feedbackQuestion":
			r = feedback(p);
			break;
		case "tuyyBindDevice":
			r = bindReport(p);
			break;
		case "tuyyAuthorization":
			r = authReport(p);
			break;
		case "clickPush":
			r = clickPush(p);
			break;
		case "upFile":
			r = upFile(p);
			break;
		case "upSendPost":
			r = sendPost(p);
			break;
		default:
			r = fail(10002, "不支持的请求：" + action);
		}
		return StandInServer.Reply.json(r);
	}

	private static JSONArray array(Object... items) {
		JSONArray a = new JSONArray();
		for (Object o : items) {
			a.add(o);
		}
		return a;
	}

	// ---- config and version ----

	static int latestVersion() {
		return Integer.parseInt(System.getProperty("standin.apkVersion", "1").trim());
	}

	static String apkName() {
		return "tuyouyou-" + latestVersion() + ".apk";
	}

	private JSONObject conf(Map<String, String> p) {
		int client = 0;
		try {
			client = Integer.parseInt(p.getOrDefault("versionid", "0").trim());
		} catch (NumberFormatException e) {
			client = 0;
		}
		boolean newer = latestVersion() > client;
		JSONObject o = new JSONObject(true);
		o.put("apkFilePath", newer ? StandInServer.API_BASE + "/apk/" + apkName() : "");
		o.put("forceUpdate", newer && "true".equalsIgnoreCase(System.getProperty("standin.forceUpdate", "false")) ? "1" : "0");
		o.put("updateContext", newer ? System.getProperty("standin.updateText",
				"版本 " + System.getProperty("standin.apkVersionName", String.valueOf(latestVersion())) + "|修正了一些问题") : "");
		o.put("isShowMywalletInvitePrize", "1");
		o.put("createCommunityUrl", StandInServer.API_BASE + "/web/");
		o.put("discussAddress", "");
		o.put("post_infoUrl", "");
		return o;
	}

	/** The update package: a small zip standing for the newest version's apk. */
	byte[] apkFile(String name) {
		if (!name.equals(apkName())) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bos)) {
				zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
				zip.write(("Manifest-Version: 1.0\nVersion-Code: " + latestVersion() + "\n")
						.getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return bos.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	// ---- stations ----

	private JSONArray channelInfo() {
		JSONArray a = new JSONArray();
		for (Map.Entry<String, JSONArray> e : catalogue.entrySet()) {
			JSONObject o = new JSONObject(true);
			o.put("source", e.getKey());
			o.put("url", e.getValue());
			a.add(o);
		}
		return a;
	}

	/** search: type radio, kwd matched in the name, frequency or area (any case), from start on. */
	private JSONObject search(Map<String, String> p) {
		String type = p.getOrDefault("type", "radio");
		String kwd = p.get("kwd");
		kwd = kwd == null || kwd.equals("null") ? "" : kwd.trim().toLowerCase(Locale.ROOT);
		int start = 0;
		try {
			start = Math.max(0, Integer.parseInt(p.getOrDefault("start", "0").trim()));
		} catch (NumberFormatException e) {
			start = 0;
		}
		if (people.containsKey(type)) {
			return ok(searchPeople(type, kwd, start));
		}
		if (!type.isEmpty() && !type.equals("radio")) {
			return ok(new JSONArray());
		}
		JSONArray a = new JSONArray();
		int i = 0;
		for (JSONObject c : stations()) {
			if (matches(c, kwd)) {
				if (i++ >= start) {
					a.add(radioItem(c));
				}
			}
		}
		return ok(a);
	}

	/** DJs (type 4) or communities (type 37) whose name holds kwd (any case), from start on. */
	private JSONArray searchPeople(String type, String kwd, int start) {
		JSONArray a = new JSONArray();
		int i = 0;
		for (Object o : people.get(type)) {
			JSONObject c = (JSONObject) o;
			if (c.getString("name").toLowerCase(Locale.ROOT).contains(kwd) && i++ >= start) {
				JSONObject item = new JSONObject(true);
				item.put("type", type.equals("dj") ? 4 : 37);
				item.putAll(c);
				a.add(item);
			}
		}
		return a;
	}

	private static boolean matches(JSONObject c, String kwd) {
		if (kwd.isEmpty()) {
			return true;
		}
		for (String k : new String[] {"channelname", "fm_frequency", "area"}) {
			String v = c.getString(k);
			if (v != null && v.toLowerCase(Locale.ROOT).contains(kwd)) {
				return true;
			}
		}
		return false;
	}

	/** getRecommendTriple: a title row, then the recommended stations three to a row. */
	private JSONArray recommendTriple(String rtp) {
		JSONArray a = new JSONArray();
		if (!"popularize".equals(rtp)) {
			return a;
		}
		List<JSONObject> picks = new ArrayList<>();
		for (JSONObject c : stations()) {
			if (popularize.contains(c.getIntValue("rid"))) {
				picks.add(c);
			}
		}
		if (picks.isEmpty()) {
			return a;
		}
		JSONObject title = new JSONObject(true);
		title.put("type", 0);
		title.put("title", "推荐电台");
		a.add(title);
		for (int i = 0; i < picks.size(); i += 3) {
			JSONArray content = new JSONArray();
			for (int j = i; j < Math.min(i + 3, picks.size()); j++) {
				JSONObject item = new JSONObject(true);
				item.put("data", radioItem(picks.get(j)));
				content.add(item);
			}
			JSONObject row = new JSONObject(true);
			row.put("type", 1);
			row.put("content", content);
			a.add(row);
		}
		return a;
	}

	/**
	 * Whose saved stations a page request is about. The page engine's parameters name no user
	 * unless a caller adds one: uid, ouid or fsp when sent, else one shared list.
	 */
	private static String caller(Map<String, String> p) {
		for (String k : new String[] {"uid", "ouid", "fsp"}) {
			String v = p.get(k);
			if (v != null && !v.isEmpty() && !v.equals("null")) {
				return k + ":" + v;
			}
		}
		return "";
	}

	/** tuyyUserPreference: pfs = JSON list of {rtp, act add|delete, sn, rne, rul, rid, id}. */
	private JSONObject preference(Map<String, String> p) {
		if (!"collecttype".equals(p.get("untype"))) {
			return fail(10001, "不支持的偏好类型");
		}
		JSONArray ops;
		try {
			ops = JSON.parseArray(p.getOrDefault("pfs", ""));
		} catch (RuntimeException e) {
			return fail(10001, "pfs格式错误");
		}
		if (ops == null || ops.isEmpty()) {
			return fail(10001, "缺少参数：pfs");
		}
		Map<String, JSONObject> list = saved.computeIfAbsent(caller(p), k -> new LinkedHashMap<>());
		// check all before changing any
		for (Object o : ops) {
			JSONObject op = (JSONObject) o;
			String act = op.getString("act");
			if ("add".equals(act)) {
				if (empty(op.getString("rid")) || empty(op.getString("rne"))) {
					return fail(10001, "缺少电台信息");
				}
			} else if ("delete".equals(act)) {
				if (!list.containsKey(op.getString("id"))) {
					return fail(404, "没有收藏这个电台");
				}
			} else {
				return fail(10001, "不支持的操作：" + act);
			}
		}
		for (Object o : ops) {
			JSONObject op = (JSONObject) o;
			if ("add".equals(op.getString("act"))) {
				JSONObject st = new JSONObject(true);
				st.put("CID", op.getString("rid"));
				st.put("RID", op.getString("rid"));
				st.put("CName", op.getString("rne"));
				st.put("CAddr", op.getString("rul") == null ? "" : op.getString("rul"));
				list.put(op.getString("rid"), st);
			} else {
				list.remove(op.getString("id"));
			}
		}
		return ok(new JSONArray());
	}

	private JSONArray savList(Map<String, String> p) {
		JSONArray a = new JSONArray();
		Map<String, JSONObject> list = saved.get(caller(p));
		if (list != null) {
			a.addAll(list.values());
		}
		return a;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ---- account money, traffic, feedback, reports ----

	/** tuyyInvitation: fsp = phone (tid 3): the account's amounts, none for an unknown phone. */
	private JSONObject invitation(Map<String, String> p) {
		String phone = p.get("fsp");
		String[] m = empty(phone) ? null : money(phone);
		if (m == null) {
			return ok(new JSONArray());
		}
		JSONObject o = new JSONObject(true);
		o.put("am", m[0]);
		o.put("vm", m[1]);
		o.put("tm", m[2]);
		return ok(array(o));
	}

	private Flow flow(String sn) {
		return flows.computeIfAbsent(sn, k -> {
			Flow f = new Flow();
			long now = System.currentTimeMillis();
			f.zll = 1024;
			f.syll = 1024;
			f.jhdate = now;
			f.edate = now + 365 * DAY_MS;
			return f;
		});
	}

	private static String mb(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
	}

	/** getUserFlow: tsn = device serial; a known device's data card, none for an unknown one. */
	private JSONObject userFlow(Map<String, String> p) {
		String sn = p.get("tsn");
		if (empty(sn) || owner.chat.deviceUid(sn.trim()) < 0) {
			return ok(new JSONArray());
		}
		Flow f = flow(sn.trim());
		long now = System.currentTimeMillis();
		JSONObject o = new JSONObject(true);
		o.put("syll", mb(f.syll));
		o.put("zll", mb(f.zll));
		o.put("edate", String.valueOf(f.edate));
		o.put("jhdate", String.valueOf(f.jhdate));
		o.put("ishf", "0");
		o.put("interval", "60");
		o.put("isorder", "1");
		o.put("bandwidth", "");
		o.put("dosub", "0");
		o.put("time", "60");
		o.put("dstate", f.edate < now || f.syll <= 0 ? "0" : "1");
		o.put("actstate", "1");
		return ok(array(o));
	}

	/** upSendPost: a community post with a title ptt and the JSON content pct; answers its id. */
	private JSONObject sendPost(Map<String, String> p) {
		String pct = p.get("pct");
		if (pct == null || pct.trim().isEmpty()) {
			return fail(10001, "分享内容为空");
		}
		JSONObject post = new JSONObject(true);
		post.put("id", String.valueOf(posts.size() + 1));
		post.put("ptt", p.get("ptt"));
		post.put("pct", pct);
		posts.add(post);
		return ok(array(JSON.parseObject("{\"id\":\"" + post.getString("id") + "\"}")));
	}

	List<JSONObject> posts() {
		return new ArrayList<>(posts);
	}

	/** feedbackQuestion: cnq type, cnt text (20 to 200 characters), cta contact. */
	private JSONObject feedback(Map<String, String> p) {
		String cnt = p.get("cnt");
		if (cnt == null || cnt.trim().length() < 20 || cnt.trim().length() > 200) {
			return fail(10001, "反馈内容应为20到200字");
		}
		JSONObject f = new JSONObject(true);
		f.put("id", String.valueOf(feedback.size() + 1));
		f.put("cnq", p.get("cnq"));
		f.put("cnt", cnt.trim());
		f.put("cta", p.get("cta"));
		feedback.add(f);
		System.out.println("[standin] feedback " + f.getString("id") + " from " + p.get("cta") + ": " + cnt.trim());
		JSONObject o = new JSONObject(true);
		o.put("id", f.getString("id"));
		return ok(array(o));
	}

	/** tuyyBindDevice: uid (empty when unbinding), tsn, ptn token, fsp, usx, appid, cde. */
	private JSONObject bindReport(Map<String, String> p) {
		String sn = p.get("tsn");
		if (empty(sn)) {
			return fail(10001, "缺少参数：tsn");
		}
		String uid = p.get("uid");
		if (!empty(uid) && owner.chat.userByToken(uid, p.get("ptn")) == null) {
			return fail(10003, "登录已失效，请重新登录");
		}
		JSONObject r = new JSONObject(true);
		r.put("uid", uid == null ? "" : uid);
		r.put("fsp", p.get("fsp"));
		r.put("time", System.currentTimeMillis());
		deviceReports.put(sn, r);
		return ok(new JSONArray());
	}

	/** tuyyAuthorization: uid, fsp, pwd, upt (avatar) ...; accepted when they name the account. */
	private JSONObject authReport(Map<String, String> p) {
		ChatService.User u = owner.chat.userByPhone(p.get("fsp"));
		if (u == null || !String.valueOf(u.id).equals(p.get("uid")) || !u.pass.equals(p.get("pwd"))) {
			return fail(10003, "账号信息不符");
		}
		authReports.add(u.mobile);
		return ok(new JSONArray());
	}

	private JSONObject clickPush(Map<String, String> p) {
		String hid = p.get("hid");
		if (empty(hid)) {
			return fail(10001, "缺少参数：hid");
		}
		pushClicks.merge(hid, 1, Integer::sum);
		return ok(new JSONArray());
	}

	/** upFile (POST form): phe extension, phc Base64 content; answers [{"url":...}]. */
	private JSONObject upFile(Map<String, String> p) {
		String phc = p.get("phc");
		if (empty(phc)) {
			return fail(10001, "没有上传文件");
		}
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(phc);
		} catch (IllegalArgumentException e) {
			return fail(10001, "文件内容不是Base64");
		}
		String ext = p.getOrDefault("phe", "").trim();
		if (ext.startsWith(".")) {
			ext = ext.substring(1);
		}
		String name = owner.files.put("up", new FileStore.Stored("file." + ext, null, data));
		JSONObject o = new JSONObject(true);
		o.put("url", StandInServer.UPLOAD_BASE + "/files/" + name);
		return ok(array(o));
	}
}
