package cn.soltetro.tuyouyou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.soltetro.tuyouyou.activity.TuuMainActivity;
import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.MineGroupListBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.TestEnv;
import fm.toyoyo.speaker.lib.PullDownListView;
import fm.toyoyo.speaker.lib.SolteTroApplication;
import standin.StandInServer;

/** Contacts: the intercom groups and the friends of AddressListFragment, shown in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	private static final String CHAT = "http://chat.service.example:5101/z/";
	private static final String MY_SN = "80000001";

	private StandInServer server;
	private TuuMainActivity main;
	private AddressListFragment contacts;

	@Before
	public void setUp() {
		server = TestEnv.server();
	}

	// ---- jobs ----

	@Test
	public void groupListShowsMineAndPublicGroupsOnceAfterRefresh() throws Exception {
		JSONObject me = loginWithDevice("13800000001", MY_SN);
		JSONObject group = createGroupOnServer(me, deviceUid(MY_SN), "");
		openContacts();

		List<MineGroupListBean> rows = groupRows();
		assertEquals(4, rows.size());
		assertEquals("我的群", rows.get(0).getPinnedSectionName());
		assertEquals(group.getString("talkname"), rows.get(0).getTalkname());
		for (int i = 1; i < 4; i++) {
			assertEquals("公共群", rows.get(i).getPinnedSectionName());
		}

		// the channel host is out of reach: a pull-down refresh still lists "我的群" once
		server.setHostDown("api.example", true);
		contacts.glFragment.onRefresh();
		TestEnv.settle(1500);
		assertEquals(1, countMine(groupRows()));
		server.setHostDown("api.example", false);
	}

	// ---- helpers ----

	/** Shows AddressListFragment in the main screen's client_layout, as a host would. */
	private void openContacts() throws Exception {
		main = Robolectric.buildActivity(TuuMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		contacts = new AddressListFragment();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.client_layout, contacts).commit();
		shadowOf(Looper.getMainLooper()).idle();
		await(() -> contacts.glFragment.getView() != null && contacts.flFragment.getView() != null, 3000);
		TestEnv.settle(1500);
	}

	private ListView groupListView() {
		return ((PullDownListView) contacts.glFragment.getView().findViewById(R.id.group_list_pullList)).mListView;
	}

	private List<MineGroupListBean> groupRows() {
		ListAdapter a = groupListView().getAdapter();
		List<MineGroupListBean> rows = new ArrayList<MineGroupListBean>();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof MineGroupListBean) {
				rows.add((MineGroupListBean) a.getItem(i));
			}
		}
		return rows;
	}

	private static int countMine(List<MineGroupListBean> rows) {
		int n = 0;
		for (MineGroupListBean b : rows) {
			if ("我的群".equals(b.getPinnedSectionName())) {
				n++;
			}
		}
		return n;
	}

	private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Registers a user with a bound speaker on the stand-in server and saves them the way
	 * TuuLoginActivity does (the user, then the device list reply).
	 */
	private JSONObject loginWithDevice(String phone, String sn) throws Exception {
		JSONObject user = registerWithDevice(phone, sn);
		String devices = get(CHAT + "getuserbindinginfo?ouid=" + user.getString("user_id") + "&token="
				+ user.getString("token"));
		Application app = RuntimeEnvironment.getApplication();
		SolteTroApplication.mContext = app;
		UserBean bean = user.toJavaObject(UserBean.class);
		TuuUserManager.getInstance().saveUserToLocal(bean);
		TuuUserManager.getInstance().goloList = new ArrayList<GoloDeviceBean>(
				JSON.parseObject(devices).getJSONArray("data").toJavaList(GoloDeviceBean.class));
		TuuUserManager.getInstance().saveDeviceListJsonToLocal(devices);
		return user;
	}

	/** A user of the stand-in server (another phone) with a bound speaker. */
	private JSONObject registerWithDevice(String phone, String sn) throws Exception {
		call("http://base.api.verify.example/?action=verifycode.req_send_code&req_info=" + phone + "&is_check=1");
		JSONObject user = call(CHAT + "register?loginkey=" + phone + "&pass=123456&verify_code="
				+ server.lastSmsCode(phone)).getJSONObject("data");
		server.addDevice(sn, true);
		call(CHAT + "userbinding?ouid=" + user.getString("user_id") + "&token=" + user.getString("token")
				+ "&sn=" + sn + "&vcode=1234");
		return user;
	}

	private int deviceUid(String sn) {
		return server.deviceUid(sn);
	}

	/** A group made on the server by this user's speaker (gettalkname, then createmytalk). */
	private JSONObject createGroupOnServer(JSONObject user, int uid, String auth) throws Exception {
		String common = "ouid=" + user.getString("user_id") + "&token=" + user.getString("token") + "&uid=" + uid;
		JSONObject num = call(CHAT + "gettalkname?" + common).getJSONObject("data");
		JSONObject r = call(CHAT + "createmytalk?" + common + "&talkname=" + num.getString("talkname")
				+ "&verification=" + num.getString("verification") + "&auth=" + enc(auth));
		assertEquals(0, r.getIntValue("code"));
		return r.getJSONObject("data");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static JSONObject call(String url) throws Exception {
		return JSON.parseObject(get(url));
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			c.disconnect();
		}
	}
}
