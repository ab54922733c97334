// Stand-in for the app's backend: the account and device service the request beans reach at
// http://chat.service.example:5101/z/<action> (users, tokens, devices and their bindings, saved
// Wi-Fi entries, friends, intercom groups) and the SMS code service on the base.api hosts
// (a sign-in stand-in: it makes a code per phone and prints it instead of sending a text).
// State is kept in memory.
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ChatService {

	/** Most groups one device may have created (CreateGroupDialog's text for code 205). */
	static final int MAX_GROUPS_PER_DEVICE = 2;
	static final int MAX_GROUP_MEMBERS = 50;
	static final long SMS_VALID_MS = 10 * 60 * 1000L;

	static final class User {
		int id;
		String mobile;
		String pass;
		String nick;
		String face = "";
		String sex = "0";
		String token;
		final Map<Integer, Friend> friends = new LinkedHashMap<>();
		final Map<Integer, Wifi> wifis = new LinkedHashMap<>();
	}

	static final class Device {
		String sn;
		int uid;
		boolean online;
		User owner;
		User pendingUser;
		String pendingCode;
	}

	static final class Wifi {
		int id;
		String sn;
		String name;
		String password;
		String updatetime;
	}

	static final class Friend {
		Device device;
		String nickname;
		String updatetime;
		int state;
	}

	static final class Group {
		int tid;
		String talkname;
		String auth;
		String imageurl;
		int creatorUid;
		final Map<Integer, Member> members = new LinkedHashMap<>();
	}

	static final class Member {
		Device device;
		String remark;
	}

	static final class Reservation {
		String talkname;
		String verification;
		User user;
	}

	static final class Sms {
		String code;
		long sentAt;
		String purpose;
		boolean used;
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> usersByPhone = new LinkedHashMap<>();
	private final Map<Integer, User> usersById = new LinkedHashMap<>();
	private final Map<String, Device> devicesBySn = new LinkedHashMap<>();
	private final Map<Integer, Device> devicesByUid = new LinkedHashMap<>();
	private final Map<Integer, Group> groups = new LinkedHashMap<>();
	private final Map<String, Reservation> reservations = new LinkedHashMap<>();
	private final Map<String, Sms> sms = new LinkedHashMap<>();
	private int nextUserId;
	private int nextDeviceUid;
	private int nextWifiId;
	private int nextTid;
	private boolean autoConfirm;
	private long smsIntervalMs;
	/** Station catalogue entries answered to getpopradio; set by PageService. */
	JSONArray publicGroups = new JSONArray();

	void reset() {
		usersByPhone.clear();
		usersById.clear();
		devicesBySn.clear();
		devicesByUid.clear();
		groups.clear();
		reservations.clear();
		sms.clear();
		nextUserId = 10001;
		nextDeviceUid = 20001;
		nextWifiId = 1;
		nextTid = 30001;
		autoConfirm = !"false".equalsIgnoreCase(System.getProperty("standin.autoConfirm", "true"));
		smsIntervalMs = 1000L * Long.parseLong(System.getProperty("standin.smsInterval", "60").trim());
		String devs = System.getProperty("standin.devices", "");
		for (String sn : devs.split(",")) {
			if (!sn.trim().isEmpty()) {
				addDevice(sn.trim(), true);
			}
		}
	}

	// ---- helpers for tests ----

	String lastSmsCode(String phone) {
		Sms s = sms.get(phone);
		return s == null ? null : s.code;
	}

	/** A registered account with this phone and password; returns its user id. */
	int addUser(String phone, String pass) {
		User u = new User();
		u.id = nextUserId++;
		u.mobile = phone;
		u.pass = pass;
		u.nick = phone;
		usersByPhone.put(phone, u);
		usersById.put(u.id, u);
		return u.id;
	}

	void signInElsewhere(String phone) {
		User u = usersByPhone.get(phone);
		if (u != null) {
			u.token = newToken();
		}
	}

	/** The device (made known and online when it is not) belongs to the account of this phone. */
	void bindDevice(String sn, String phone) {
		if (!devicesBySn.containsKey(sn)) {
			addDevice(sn, true);
		}
		devicesBySn.get(sn).owner = usersByPhone.get(phone);
	}

	void addDevice(String sn, boolean online) {
		Device d = devicesBySn.get(sn);
		if (d == null) {
			d = new Device();
			d.sn = sn;
			d.uid = nextDeviceUid++;
			devicesBySn.put(sn, d);
			devicesByUid.put(d.uid, d);
		}
		d.online = online;
	}

	int deviceUid(String sn) {
		Device d = devicesBySn.get(sn);
		return d == null ? -1 : d.uid;
	}

	String pendingBindCode(String sn) {
		Device d = devicesBySn.get(sn);
		return d == null ? null : d.pendingCode;
	}

	boolean confirmBinding(String sn) {
		Device d = devicesBySn.get(sn);
		if (d == null || d.pendingUser == null || d.owner != null) {
			return false;
		}
		d.owner = d.pendingUser;
		d.pendingUser = null;
		d.pendingCode = null;
		System.out.println("[standin] device " + sn + " bound to user " + d.owner.id);
		return true;
	}

	User userByPhone(String phone) {
		return phone == null ? null : usersByPhone.get(phone.trim());
	}

	/** The group with this 5-digit number, or null. */
	Group groupByTalkname(String talkname) {
		for (Group g : groups.values()) {
			if (g.talkname.equals(talkname)) {
				return g;
			}
		}
		return null;
	}

	User userByToken(String ouid, String token) {
		Integer id = toInt(ouid);
		User u = id == null ? null : usersById.get(id);
		if (u == null || u.token == null || token == null || !u.token.equals(token)) {
			return null;
		}
		return u;
	}

	// ---- replies ----

	static JSONObject reply(int code, String msg, Object data) {
		JSONObject o = new JSONObject(true);
		o.put("code", code);
		o.put("msg", msg == null ? "" : msg);
		o.put("data", data);
		return o;
	}

	private static JSONObject ok(Object data) {
		return reply(0, "", data);
	}

	/** Thrown by a check; carries the reply. */
	private static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String msg) {
			super(msg, null, false, false);
			this.code = code;
		}
	}

	// ---- dispatch ----

	/** Actions whose data the app reads as a list: their data is [] even on failure. */
	private static boolean listAction(String action) {
		return action.equals("getuserbindinginfo") || action.equals("getuserwifis")
				|| action.equals("newgetusercontact") || action.equals("getpopradio");
	}

	JSONObject handle(String action, Map<String, String> p) {
		try {
			return ok(dispatch(action, p));
		} catch (Fail f) {
			return reply(f.code, f.getMessage(), listAction(action) ? new JSONArray() : null);
		}
	}

	private Object dispatch(String action, Map<String, String> p) {
		switch (action) {
		case "userlogin":
			return userlogin(p);
		case "register":
			return register(p);
		case "verifycode":
			checkCode(need(p, "req_info"), need(p, "verify_code"));
			return null;
		case "resetpass":
			return resetpass(p);
		case "setpass":
			return setpass(p);
		case "updatenickname":
			return updatenickname(p);
		case "getuserbindinginfo":
			return bindingInfo(auth(p));
		case "userbinding":
			return userbinding(p);
		case "userunbinding":
			return userunbinding(p);
		case "getonlinestatus":
			return onlineStatus(p);
		case "getuserwifis":
			return wifiList(auth(p));
		case "adduserwifi":
			return addWifi(p);
		case "updateuserwifi":
			return updateWifi(p);
		case "deleteuserwifi":
			return deleteWifi(p);
		case "newgetusercontact":
			return friendList(auth(p));
		case "newaddusercontact":
			return addFriend(p);
		case "newupdateusercontact":
			return updateFriend(p);
		case "newdeleteusercontact":
			return deleteFriend(p);
		case "gettalkname":
			return talkName(p);
		case "createmytalk":
			return createTalk(p);
		case "userjointalk":
			return joinTalk(p);
		case "modifytalkmessage":
			return modifyTalk(p);
		case "getmyalltalk":
			return myTalks(p);
		case "userquittalk":
			return quitTalk(p);
		case "getpopradio":
			auth(p);
			return publicGroups;
		default:
			throw new Fail(10002, "不支持的请求：" + action);
		}
	}

	// ---- parameters ----

	private static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? null : v.trim();
	}

	/** A field sent by a bean that lacks it shows up absent or as the text "null". */
	private static String opt(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.equals("null") ? null : v.trim();
	}

	private static String need(Map<String, String> p, String k) {
		String v = opt(p, k);
		if (v == null || v.isEmpty()) {
			throw new Fail(10001, "缺少参数：" + k);
		}
		return v;
	}

	private static Integer toInt(String s) {
		if (s == null) {
			return null;
		}
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int needInt(Map<String, String> p, String k) {
		Integer i = toInt(need(p, k));
		if (i == null) {
			throw new Fail(10001, "参数错误：" + k);
		}
		return i;
	}

	/** The user named by ouid whose current token is the one sent; otherwise 10003. */
	private User auth(Map<String, String> p) {
		Integer id = toInt(str(p, "ouid"));
		User u = id == null ? null : usersById.get(id);
		if (u == null) {
			throw new Fail(10003, "登录已失效，请重新登录");
		}
		String token = str(p, "token");
		if (token == null || !token.equals(u.token)) {
			throw new Fail(10003, "您的账号已在其他设备登录，请重新登录");
		}
		return u;
	}

	/** The device uid sent with a group request must be one the user has bound. */
	private Device ownDevice(User u, Map<String, String> p) {
		Device d = devicesByUid.get(needInt(p, "uid"));
		if (d == null || d.owner != u) {
			throw new Fail(106, "您没有绑定此设备");
		}
		return d;
	}

	private static boolean isPhone(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static void checkPassword(String pass) {
		if (pass == null || pass.length() < 6 || pass.length() > 20) {
			throw new Fail(100003, "请输入6~20位的密码");
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	private String newToken() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(Character.forDigit(random.nextInt(16), 16));
		}
		return sb.toString();
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	// ---- SMS codes ----

	/** POST /?action=verifycode.req_send_code: req_info, is_check (1 register, 2 find password). */
	JSONObject sendCode(Map<String, String> p) {
		String phone = str(p, "req_info");
		String check = str(p, "is_check");
		if (!isPhone(phone)) {
			return reply(10001, "请输入正确的手机号码", null);
		}
		boolean registered = usersByPhone.containsKey(phone);
		if ("1".equals(check) && registered) {
			return reply(110001, "此号码已经被注册", null);
		}
		if ("2".equals(check) && !registered) {
			return reply(30030, "此号码尚未注册", null);
		}
		Sms last = sms.get(phone);
		long t = System.currentTimeMillis();
		if (last != null && t - last.sentAt < smsIntervalMs) {
			return reply(30031, "您请求验证码过于频繁，请稍后再试", null);
		}
		Sms s = new Sms();
		s.code = digits(6);
		s.sentAt = t;
		s.purpose = check;
		sms.put(phone, s);
		System.out.println("[standin] SMS to " + phone + ": verification code " + s.code);
		return reply(0, "", null);
	}

	private void checkCode(String phone, String code) {
		Sms s = sms.get(phone);
		if (s == null || s.used) {
			throw new Fail(30032, "请先获取验证码");
		}
		if (System.currentTimeMillis() - s.sentAt > SMS_VALID_MS) {
			throw new Fail(30033, "验证码已过期，请重新获取");
		}
		if (!s.code.equals(code)) {
			throw new Fail(30034, "验证码错误");
		}
	}

	private void useCode(String phone) {
		Sms s = sms.get(phone);
		if (s != null) {
			s.used = true;
		}
	}

	// ---- users ----

	private static JSONObject userJson(User u) {
		JSONObject o = new JSONObject(true);
		o.put("user_id", String.valueOf(u.id));
		o.put("mobile", u.mobile);
		o.put("nick_name", u.nick);
		o.put("face_url", u.face);
		o.put("sex", u.sex);
		o.put("token", u.token);
		return o;
	}

	private Object userlogin(Map<String, String> p) {
		String phone = need(p, "loginkey");
		User u = usersByPhone.get(phone);
		if (u == null) {
			throw new Fail(100002, "手机号未注册");
		}
		if (!u.pass.equals(str(p, "password"))) {
			throw new Fail(100001, "密码错误");
		}
		// a new sign-in ends the sessions of the earlier ones (they get 10003)
		u.token = newToken();
		JSONObject data = new JSONObject(true);
		data.put("user", userJson(u));
		data.put("token", u.token);
		data.put("xmpp", "chat.service.example:5222");
		return data;
	}

	private Object register(Map<String, String> p) {
		String phone = need(p, "loginkey");
		if (!isPhone(phone)) {
			throw new Fail(10001, "请输入正确的手机号码");
		}
		if (usersByPhone.containsKey(phone)) {
			throw new Fail(110001, "此号码已经被注册");
		}
		String pass = str(p, "pass");
		checkPassword(pass);
		checkCode(phone, need(p, "verify_code"));
		useCode(phone);
		User u = new User();
		u.id = nextUserId++;
		u.mobile = phone;
		u.pass = pass;
		String nick = opt(p, "nick_name");
		u.nick = nick == null || nick.isEmpty() ? phone : nick;
		u.token = newToken();
		usersByPhone.put(phone, u);
		usersById.put(u.id, u);
		return userJson(u);
	}

	private Object resetpass(Map<String, String> p) {
		String phone = need(p, "req");
		User u = usersByPhone.get(phone);
		if (u == null) {
			throw new Fail(30030, "此号码尚未注册");
		}
		String pass = str(p, "pass");
		checkPassword(pass);
		if (!pass.equals(str(p, "confirm_pass"))) {
			throw new Fail(100004, "两次输入的密码不一致");
		}
		checkCode(phone, need(p, "verify_code"));
		useCode(phone);
		u.pass = pass;
		return userJson(u);
	}

	private Object setpass(Map<String, String> p) {
		User u = auth(p);
		if (!u.pass.equals(str(p, "pass"))) {
			throw new Fail(100001, "原密码错误");
		}
		String np = str(p, "newpass");
		checkPassword(np);
		u.pass = np;
		return userJson(u);
	}

	private Object updatenickname(Map<String, String> p) {
		User u = auth(p);
		String nick = opt(p, "Nickname");
		if (nick == null) {
			nick = opt(p, "nickname");
		}
		if (nick == null || nick.isEmpty()) {
			throw new Fail(10001, "昵称不能为空");
		}
		u.nick = nick;
		return userJson(u);
	}

	// ---- devices ----

	private JSONArray bindingInfo(User u) {
		JSONArray a = new JSONArray();
		for (Device d : devicesBySn.values()) {
			if (d.owner == u) {
				a.add(deviceJson(d));
			}
		}
		return a;
	}

	private static JSONObject deviceJson(Device d) {
		JSONObject o = new JSONObject(true);
		o.put("sn", d.sn);
		o.put("uid", d.uid);
		return o;
	}

	/** userbinding: the device shows vcode and, once accepted there, belongs to the user. */
	private Object userbinding(Map<String, String> p) {
		User u = auth(p);
		String sn = need(p, "sn");
		String vcode = need(p, "vcode");
		Device d = devicesBySn.get(sn);
		if (d == null || !d.online) {
			throw new Fail(103, "设备不在线");
		}
		if (d.owner != null) {
			throw new Fail(105, "设备已经被绑定");
		}
		d.pendingUser = u;
		d.pendingCode = vcode;
		System.out.println("[standin] device " + sn + " shows binding code " + vcode + " for user " + u.id);
		if (autoConfirm) {
			confirmBinding(sn);
		}
		return null;
	}

	private Object userunbinding(Map<String, String> p) {
		User u = auth(p);
		Device d = devicesBySn.get(need(p, "sn"));
		if (d == null || d.owner != u) {
			throw new Fail(106, "您没有绑定此设备");
		}
		d.owner = null;
		return null;
	}

	private Object onlineStatus(Map<String, String> p) {
		Device d = devicesByUid.get(needInt(p, "uid"));
		JSONObject o = new JSONObject(true);
		o.put("isonline", d != null && d.online ? 1 : 0);
		return o;
	}

	// ---- Wi-Fi entries ----

	private static JSONObject wifiJson(Wifi w) {
		JSONObject o = new JSONObject(true);
		o.put("id", w.id);
		o.put("name", w.name);
		o.put("password", w.password);
		o.put("updatetime", w.updatetime);
		return o;
	}

	private JSONArray wifiList(User u) {
		JSONArray a = new JSONArray();
		for (Wifi w : u.wifis.values()) {
			a.add(wifiJson(w));
		}
		return a;
	}

	private Object addWifi(Map<String, String> p) {
		User u = auth(p);
		String name = need(p, "name");
		for (Wifi w : u.wifis.values()) {
			if (w.name.equals(name)) {
				throw new Fail(108, "此Wi-Fi已存在");
			}
		}
		Wifi w = new Wifi();
		w.id = nextWifiId++;
		w.name = name;
		String pw = opt(p, "password");
		w.password = pw == null ? "" : pw;
		w.sn = opt(p, "uid");
		w.updatetime = now();
		u.wifis.put(w.id, w);
		JSONObject o = new JSONObject(true);
		o.put("id", w.id);
		return o;
	}

	private Wifi ownWifi(User u, Map<String, String> p) {
		Wifi w = u.wifis.get(needInt(p, "id"));
		if (w == null) {
			throw new Fail(107, "没有这条Wi-Fi记录");
		}
		return w;
	}

	private Object updateWifi(Map<String, String> p) {
		User u = auth(p);
		Wifi w = ownWifi(u, p);
		String name = need(p, "name");
		for (Wifi o : u.wifis.values()) {
			if (o != w && o.name.equals(name)) {
				throw new Fail(108, "此Wi-Fi已存在");
			}
		}
		w.name = name;
		String pw = opt(p, "password");
		w.password = pw == null ? "" : pw;
		String sn = opt(p, "uid");
		if (sn != null) {
			w.sn = sn;
		}
		w.updatetime = now();
		return wifiJson(w);
	}

	private Object deleteWifi(Map<String, String> p) {
		User u = auth(p);
		Wifi w = ownWifi(u, p);
		u.wifis.remove(w.id);
		return null;
	}

	// ---- friends (other speakers, by serial number) ----

	private static JSONObject friendJson(Friend f) {
		JSONObject o = new JSONObject(true);
		o.put("fuid", f.device.uid);
		o.put("nickname", f.nickname);
		o.put("face_url", f.device.owner == null ? "" : f.device.owner.face);
		o.put("updatetime", f.updatetime);
		o.put("sn", f.device.sn);
		o.put("snstate", f.device.online ? 1 : 0);
		return o;
	}

	private JSONArray friendList(User u) {
		JSONArray a = new JSONArray();
		for (Friend f : u.friends.values()) {
			a.add(friendJson(f));
		}
		return a;
	}

	private Object addFriend(Map<String, String> p) {
		User u = auth(p);
		String sn = need(p, "sn");
		String nickname = need(p, "nickname");
		Device d = devicesBySn.get(sn);
		if (d == null) {
			throw new Fail(104, "未找到对应的设备");
		}
		if (u.friends.containsKey(d.uid)) {
			throw new Fail(300, "此设备已经是您的好友");
		}
		for (Friend f : u.friends.values()) {
			if (f.nickname.equals(nickname)) {
				throw new Fail(302, "此昵称已存在");
			}
		}
		Friend f = new Friend();
		f.device = d;
		f.nickname = nickname;
		f.updatetime = now();
		u.friends.put(d.uid, f);
		return friendJson(f);
	}

	private Friend ownFriend(User u, Map<String, String> p) {
		Friend f = u.friends.get(needInt(p, "fuid"));
		if (f == null) {
			throw new Fail(301, "此设备不是您的好友");
		}
		return f;
	}

	private Object updateFriend(Map<String, String> p) {
		User u = auth(p);
		Friend f = ownFriend(u, p);
		String nickname = need(p, "nickname");
		for (Friend o : u.friends.values()) {
			if (o != f && o.nickname.equals(nickname)) {
				throw new Fail(302, "此昵称已存在");
			}
		}
		f.nickname = nickname;
		Integer state = toInt(opt(p, "state"));
		if (state != null) {
			f.state = state;
		}
		f.updatetime = now();
		return friendJson(f);
	}

	private Object deleteFriend(Map<String, String> p) {
		User u = auth(p);
		Friend f = ownFriend(u, p);
		u.friends.remove(f.device.uid);
		return null;
	}

	// ---- intercom groups (their members are speakers) ----

	private boolean talknameTaken(String name) {
		if (reservations.containsKey(name)) {
			return true;
		}
		for (Group g : groups.values()) {
			if (g.talkname.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private Object talkName(Map<String, String> p) {
		User u = auth(p);
		ownDevice(u, p);
		// one open reservation per user: a new one replaces the earlier
		for (Iterator<Reservation> it = reservations.values().iterator(); it.hasNext();) {
			if (it.next().user == u) {
				it.remove();
			}
		}
		String name;
		do {
			name = String.valueOf(10000 + random.nextInt(90000));
		} while (talknameTaken(name));
		Reservation r = new Reservation();
		r.talkname = name;
		r.verification = digits(8);
		r.user = u;
		reservations.put(name, r);
		JSONObject o = new JSONObject(true);
		o.put("talkname", name);
		o.put("verification", r.verification);
		return o;
	}

	private static void checkAuthCode(String auth) {
		if (!auth.isEmpty() && auth.length() != 3) {
			throw new Fail(10001, "请输入3位数字验证码");
		}
	}

	private Object createTalk(Map<String, String> p) {
		User u = auth(p);
		Device d = ownDevice(u, p);
		String name = need(p, "talkname");
		Reservation r = reservations.get(name);
		String verification = opt(p, "verification");
		if (r == null || r.user != u || !r.verification.equals(verification)) {
			throw new Fail(204, "此群号已被占用，请刷新群号后重试");
		}
		int created = 0;
		for (Group g : groups.values()) {
			if (g.creatorUid == d.uid) {
				created++;
			}
		}
		if (created >= MAX_GROUPS_PER_DEVICE) {
			throw new Fail(205, "每个设备最多可以创建" + MAX_GROUPS_PER_DEVICE + "个群");
		}
		String auth = opt(p, "auth");
		auth = auth == null ? "" : auth;
		checkAuthCode(auth);
		reservations.remove(name);
		Group g = new Group();
		g.tid = nextTid++;
		g.talkname = name;
		g.auth = auth;
		String img = opt(p, "imageurl");
		g.imageurl = img == null ? "" : img;
		g.creatorUid = d.uid;
		Member m = new Member();
		m.device = d;
		String info = opt(p, "info");
		m.remark = info == null ? "" : info;
		g.members.put(d.uid, m);
		groups.put(g.tid, g);
		JSONObject o = new JSONObject(true);
		o.put("tid", g.tid);
		o.put("talkname", g.talkname);
		o.put("auth", g.auth);
		return o;
	}

	private static JSONObject groupJson(Group g, Device d) {
		int online = 0;
		for (Member m : g.members.values()) {
			if (m.device.online) {
				online++;
			}
		}
		Member me = g.members.get(d.uid);
		JSONObject o = new JSONObject(true);
		o.put("tid", g.tid);
		o.put("usernum", online);
		o.put("totalnum", g.members.size());
		o.put("create", g.creatorUid == d.uid);
		o.put("talkname", g.talkname);
		o.put("auth", g.auth);
		o.put("remark", me == null ? "" : me.remark);
		o.put("imageurl", g.imageurl);
		o.put("rid", 0);
		o.put("channelname", "");
		o.put("producer", "");
		o.put("compere", "");
		o.put("thumburl", "");
		o.put("flashimageurl", "");
		return o;
	}

	private Object joinTalk(Map<String, String> p) {
		User u = auth(p);
		Device d = ownDevice(u, p);
		Group g = groupByTalkname(need(p, "talkname"));
		if (g == null) {
			throw new Fail(201, "此群不存在");
		}
		String auth = opt(p, "auth");
		if (!g.auth.isEmpty() && !g.auth.equals(auth)) {
			throw new Fail(202, "验证码错误");
		}
		if (g.members.containsKey(d.uid)) {
			throw new Fail(203, "您已加入或创建该群");
		}
		if (g.members.size() >= MAX_GROUP_MEMBERS) {
			throw new Fail(207, "此群人数已满");
		}
		Member m = new Member();
		m.device = d;
		m.remark = "";
		g.members.put(d.uid, m);
		return groupJson(g, d);
	}

	private Group memberGroup(Device d, Map<String, String> p) {
		Group g = groups.get(needInt(p, "tid"));
		if (g == null || !g.members.containsKey(d.uid)) {
			throw new Fail(206, "您不在此群中");
		}
		return g;
	}

	/** modifytalkmessage: an absent auth or remark stays as it is. */
	private Object modifyTalk(Map<String, String> p) {
		User u = auth(p);
		Device d = ownDevice(u, p);
		Group g = memberGroup(d, p);
		String auth = opt(p, "auth");
		String remark = opt(p, "remark");
		if (auth != null && !auth.equals(g.auth)) {
			if (g.creatorUid != d.uid) {
				throw new Fail(208, "只有群主可以修改验证码");
			}
			checkAuthCode(auth);
		}
		if (auth != null) {
			g.auth = auth;
		}
		if (remark != null) {
			g.members.get(d.uid).remark = remark;
		}
		return groupJson(g, d);
	}

	private Object myTalks(Map<String, String> p) {
		User u = auth(p);
		Device d = ownDevice(u, p);
		List<JSONObject> list = new ArrayList<>();
		int minitid = 0;
		for (Group g : groups.values()) {
			if (g.members.containsKey(d.uid)) {
				list.add(groupJson(g, d));
				if (minitid == 0 || g.tid < minitid) {
					minitid = g.tid;
				}
			}
		}
		JSONObject o = new JSONObject(true);
		o.put("minitid", minitid);
		o.put("list", list);
		return o;
	}

	/** userquittalk: a member leaves; the creator leaving dissolves the group. */
	private Object quitTalk(Map<String, String> p) {
		User u = auth(p);
		Device d = ownDevice(u, p);
		Group g = memberGroup(d, p);
		if (g.creatorUid == d.uid) {
			groups.remove(g.tid);
		} else {
			g.members.remove(d.uid);
		}
		return null;
	}
}
