// Stand-in for the app's backend: the small web pages the app opens under
// http://api.example:5101/web/<name>.html (invite, wallet, help, privacy, buy, group share, post). A
// page the app shows in its own web view carries links in the app's bridge scheme
// (tuyouyou://action?data=<url-encoded JSON action list>) to close itself or share.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

final class WebPages {

	/** android:scheme meta-data of the app's manifest. */
	static final String SCHEME = "tuyouyou";

	private WebPages() {
	}

	/** The page, or null when there is none of that name. */
	static String page(String file, Map<String, String> q, StandInServer server) {
		switch (file) {
		case "yqyj.html":
			return html("邀请有奖",
					"<p>邀请好友注册并绑定音箱，双方都可获得奖励，奖励计入“我的钱包”。</p>"
					+ "<p><a href=\"" + share("1") + "\">分享给微信好友</a></p>"
					+ "<p><a href=\"" + share("2") + "\">分享到微信朋友圈</a></p>"
					+ close());
		case "wdqb.html":
			return html("账户余额", wallet(q.get("fsp"), server) + close());
		case "help.html":
			return html("帮助",
					"<h3>绑定音箱</h3><p>在“账户信息”中扫描音箱背面的二维码或输入8位序列号，"
					+ "音箱上显示的4位验证码与手机上一致时，在音箱上确认即可完成绑定。</p>"
					+ "<h3>配置Wi-Fi</h3><p>在“网络”页选择Wi-Fi并输入密码，把手机靠近音箱发送。</p>"
					+ "<h3>传歌</h3><p>连接音箱热点后，在“音乐”页添加手机里的歌曲。</p>"
					+ "<h3>对讲群</h3><p>创建群后把5位群号和3位验证码告诉好友，好友即可加入。</p>"
					+ close());
		case "privacy_desc.html":
			return html("隐私政策",
					"<p>我们只收集提供服务所需的信息：手机号（注册与登录）、昵称与头像、"
					+ "绑定的音箱序列号、您保存的Wi-Fi名称与密码、好友与群信息。</p>"
					+ "<p>这些信息只用于提供本应用的功能，不会提供给第三方。"
					+ "您可以随时修改昵称、头像，解绑设备，删除Wi-Fi、好友，退出群。</p>"
					+ close());
		case "ljgm.html":
			return html("立即购买", device(q.get("tsn")) + packages() + close());
		case "appljgm.html":
			return html("立即购买", packages());
		case "qunshare.html":
			return html("对讲群分享", groupShare(q.get("talkname"), q.get("auth"), server));
		case "post_info.html":
			String post = post(q.get("id"), server);
			return post == null ? null : html("帖子详情", post + close());
		default:
			return null;
		}
	}

	private static String wallet(String phone, StandInServer server) {
		String[] m = phone == null ? null : server.pages.money(phone);
		if (m == null) {
			return "<p>账户余额、邀请奖励和累计收入会在应用的“我的钱包”中更新。</p>";
		}
		return "<table><tr><td>账户余额</td><td>" + esc(m[0]) + " 元</td></tr>"
				+ "<tr><td>邀请奖励</td><td>" + esc(m[1]) + " 元</td></tr>"
				+ "<tr><td>累计收入</td><td>" + esc(m[2]) + " 元</td></tr></table>";
	}

	/** The device a buy page sells for (the quick-recharge serial the app sends as tsn). */
	private static String device(String tsn) {
		if (tsn == null || tsn.isEmpty()) {
			return "<p>请先在“快捷充值”中输入设备的SN码。</p>";
		}
		return "<p>为设备 <b>" + esc(tsn) + "</b> 购买流量套餐：</p>";
	}

	/** A community post shared from the app (upSendPost), or null when there is none of that id. */
	private static String post(String id, StandInServer server) {
		for (JSONObject p : server.pages.posts()) {
			if (p.getString("id").equals(id)) {
				JSONObject pct = JSON.parseObject(p.getString("pct"));
				String text = pct.getString("post_content");
				return "<h3>" + esc(p.getString("ptt")) + "</h3>"
						+ "<p>" + esc(text == null ? "" : StandInServer.decode(text)).replace("\n", "<br>") + "</p>";
			}
		}
		return null;
	}

	private static String packages() {
		return "<table><tr><th>套餐</th><th>流量</th><th>有效期</th><th>价格</th></tr>"
				+ "<tr><td>月包</td><td>1024MB</td><td>30天</td><td>10元</td></tr>"
				+ "<tr><td>季包</td><td>3072MB</td><td>90天</td><td>27元</td></tr>"
				+ "<tr><td>年包</td><td>12288MB</td><td>365天</td><td>96元</td></tr></table>"
				+ "<p>在线支付暂未开通，未产生任何扣费。</p>";
	}

	private static String groupShare(String talkname, String auth, StandInServer server) {
		if (talkname == null || talkname.isEmpty()) {
			return "<p>分享链接不完整。</p>";
		}
		ChatService.Group g = server.chat.groupByTalkname(talkname);
		if (g == null) {
			return "<p>群号“" + esc(talkname) + "”的对讲群不存在或已解散。</p>";
		}
		StringBuilder sb = new StringBuilder();
		sb.append("<p>邀请你加入智能助手对讲群。</p>");
		sb.append("<p>群号：<b>").append(esc(g.talkname)).append("</b></p>");
		if (auth != null && !auth.isEmpty()) {
			sb.append("<p>验证码：<b>").append(esc(auth)).append("</b></p>");
		}
		sb.append("<p>群成员：").append(g.members.size()).append("</p>");
		sb.append("<p>打开应用，在“通讯录”的群列表中点击“加入群”，输入群号和验证码即可加入。</p>");
		return sb.toString();
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<title>" + esc(title) + "</title>"
				+ "<style>body{font-family:sans-serif;margin:16px;color:#222;background:#fff}"
				+ "h1{font-size:20px}h3{font-size:16px;margin-bottom:4px}"
				+ "a{display:inline-block;padding:8px 12px;margin:4px 0;background:#2a8bd8;color:#fff;"
				+ "text-decoration:none;border-radius:4px}"
				+ "table{border-collapse:collapse}td,th{border:1px solid #ccc;padding:4px 8px}</style>"
				+ "</head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	/** A link that makes the app's web view run the action {"event":"click","do":do,do:data}. */
	static String bridge(String doName, JSONObject data) {
		JSONObject a = new JSONObject(true);
		a.put("event", "click");
		a.put("do", doName);
		if (data != null) {
			a.put(doName, data);
		}
		JSONArray list = new JSONArray();
		list.add(a);
		try {
			return SCHEME + "://action?data=" + URLEncoder.encode(list.toJSONString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String close() {
		return "<p><a href=\"" + bridge("close", null) + "\">关闭</a></p>";
	}

	private static String share(String to) {
		JSONObject d = new JSONObject(true);
		d.put("shareto", to);
		d.put("title", "智能音箱邀请有奖");
		d.put("subtitle", "注册并绑定音箱，一起领奖励");
		d.put("logo", StandInServer.API_BASE + "/img/share_logo.png");
		d.put("url", StandInServer.API_BASE + "/web/yqyj.html");
		return esc(bridge("shareto", d));
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
