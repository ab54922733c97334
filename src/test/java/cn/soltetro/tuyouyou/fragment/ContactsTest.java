/*
 * Exercises the contacts screen: AddressListFragment is placed in the main screen's client_layout,
 * and its group list (glFragment) and friend list (flFragment) are read through their
 * PullDownListView adapters. Users, speakers, groups and friends are first created with plain HTTP
 * GETs to the StandInServer. They are then saved into TuuUserManager as the login screen does, so
 * the fragment loads that state when it starts. Activities opened through start are kept in
 * started and destroyed newest first after each test. Replies come from worker threads, so tests
 * settle or poll the main looper after each action before asserting.
 */
package cn.soltetro.tuyouyou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.soltetro.tuyouyou.activity.FriendSearchResultActivity;
import cn.soltetro.tuyouyou.activity.GroupDetailActivity;
import cn.soltetro.tuyouyou.activity.TuuMainActivity;
import cn.soltetro.tuyouyou.bean.FriendListBean;
import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.MineGroupListBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.AddFriendDialog;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CreateGroupDialog;
import cn.soltetro.tuyouyou.dialog.FriendSelectDialog;
import cn.soltetro.tuyouyou.dialog.JoinGroupDialog;
import cn.soltetro.tuyouyou.dialog.RenameFriendDialog;
import cn.soltetro.tuyouyou.dialog.ReviseGroupCodeDialog;
import cn.soltetro.tuyouyou.dialog.ReviseGroupRemarkDialog;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.tuyouyou.manager.MessageNotifyManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.musicmanager.view.SideBar;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.TestEnv;
import fm.toyoyo.speaker.lib.PullDownListView;
import fm.toyoyo.speaker.lib.SolteTroApplication;
import standin.StandInServer;

/** Contacts: the intercom groups and the friends of AddressListFragment, shown in the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * Base URL of the chat API that the helpers call directly.
	 */
	private static final String CHAT = "http://chat.service.example:5101/z/";
	/**
	 * Serial of the speaker bound to the signed-in user in the tests that log in.
	 */
	private static final String MY_SN = "80000001";

	private StandInServer server;
	/**
	 * Set by openContacts; the tests and helpers read both.
	 */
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
		// An empty auth makes the group without an entry code.
		JSONObject group = createGroupOnServer(me, deviceUid(MY_SN), "");
		openContacts();

		List<MineGroupListBean> rows = groupRows();
		// Four rows: the user's one group under "我的群" first, then three under "公共群".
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

		// the tabs turn the pager; the title button opens the side menu of the main screen
		ViewPager pager = (ViewPager) contacts.getView().findViewById(R.id.viewpager);
		// tab_bt_2 turns the pager to its second page, index 1.
		contacts.getView().findViewById(R.id.tab_bt_2).performClick();
		assertEquals(1, pager.getCurrentItem());
		View accountInfo = main.findViewById(R.id.rl_account_info);
		contacts.getView().findViewById(R.id.title_left_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(accountInfo.isShown());
	}

	@Test
	public void groupListPullRefreshEndsForAUserWithoutASpeaker() throws Exception {
		loginWithDevice("13800000012", MY_SN);
		// Emptied after login, so the user has no speaker and the list shows only the three public
		// groups.
		TuuUserManager.getInstance().goloList = new ArrayList<GoloDeviceBean>();
		openContacts();
		assertEquals(3, groupRows().size());

		View pull = contacts.glFragment.getView().findViewById(R.id.group_list_pullList);
		// 160 dp in pixels, e.g. 160 at density 1.0 or 320 at density 2.0.
		float far = 160 * pull.getResources().getDisplayMetrics().density;
		// Down at y 10, a small move to 30, a long move by far, then up at the same point: a full
		// pull-down that starts a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 30, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 50, 30 + far, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 50, 30 + far, 0));
		TestEnv.settle(1500);
		// A header of height 0 after settling shows the refresh has ended and the header has
		// collapsed.
		assertEquals(0, ((PullDownListView) pull).getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void contactsPageLeftOpensNoAdsWhenAdsArriveLater() throws Exception {
		System.setProperty("standin.ads", "true");
		try {
			server.reset();
			openContacts();
			// showAd is 1, so the ads arrived while the page was open.
			assertEquals(1, AdManager.getInstance().showAd);
			// Removing the fragment and clearing started activities leaves an empty queue, so any
			// activity found below comes from the second request.
			main.getSupportFragmentManager().beginTransaction().remove(contacts).commit();
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(main).clearNextStartedActivities();

			// another screen asks for the ads again (as the login does)
			AdManager.getInstance().requestAdvertisements();
			TestEnv.settle(1500);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			// Cleanup sits in finally because tearDown here does not touch the ad state.
			System.clearProperty("standin.ads");
			AdManager.getInstance().release();
		}
	}

	@Test
	public void createGroupDialogCreatesGroupWithRemarkAndCode() throws Exception {
		loginWithDevice("13800000002", MY_SN);
		openContacts();

		footerOrHeader(groupListView(), R.id.grouplist_bottom_creat).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CreateGroupDialog);
		final TextView number = (TextView) dialog.findViewById(R.id.creatgroup_number);
		// The dialog fetches a five-character group number from the server; the wait ends when it
		// arrives or after 3 s.
		await(() -> number.getText().length() == 5, 3000);
		String talkname = number.getText().toString();
		((EditText) dialog.findViewById(R.id.creatgroup_code)).setText("123");
		((EditText) dialog.findViewById(R.id.creatgroup_remark)).setText("客厅");
		// Confirming with code 123 and remark 客厅 creates the group; after settling, the dialog is
		// closed and the list holds the new row once.
		dialog.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(2000);

		assertFalse(dialog.isShowing());
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		MineGroupListBean row = groupRow(talkname);
		assertEquals("我的群", row.getPinnedSectionName());
		assertEquals("客厅", row.getRemark());
		assertEquals("123", row.getAuth());
		assertEquals(1, countMine(groupRows()));
	}

	@Test
	public void createGroupBeyondTheMaximumAnswers205() throws Exception {
		JSONObject me = loginWithDevice("13800000003", MY_SN);
		// Two groups made on the server for this speaker fill its limit, so the dialog's attempt
		// is refused.
		createGroupOnServer(me, deviceUid(MY_SN), "");
		createGroupOnServer(me, deviceUid(MY_SN), "");
		openContacts();

		footerOrHeader(groupListView(), R.id.grouplist_bottom_creat).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		final TextView number = (TextView) create.findViewById(R.id.creatgroup_number);
		await(() -> number.getText().length() == 5, 3000);
		create.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(1500);

		Dialog refused = ShadowDialog.getLatestDialog();
		assertTrue(refused instanceof ConfirmDialog);
		assertTrue(refused.isShowing());
		assertEquals("无法创建", ((TextView) refused.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("每个设备最多可以创建2个群", ShadowToast.getTextOfLatestToast());
		// The list keeps the two groups; nothing was added.
		assertEquals(2, countMine(groupRows()));
	}

	@Test
	public void joinGroupDialogJoinsByNumberAndCode() throws Exception {
		JSONObject other = registerWithDevice("13900000001", "80000002");
		// Another phone with its own speaker 80000002 owns the group, with code 456.
		String talkname = createGroupOnServer(other, deviceUid("80000002"), "456").getString("talkname");
		loginWithDevice("13800000004", MY_SN);
		openContacts();

		footerOrHeader(groupListView(), R.id.grouplist_bottom_join).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof JoinGroupDialog);
		((EditText) dialog.findViewById(R.id.joingroup_number)).setText(talkname);
		((EditText) dialog.findViewById(R.id.joingroup_code)).setText("999");
		dialog.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(1500);
		// A wrong code leaves the dialog open with "加入失败" in its error line.
		assertEquals("加入失败", ((TextView) dialog.findViewById(R.id.tv_error)).getText().toString());

		((EditText) dialog.findViewById(R.id.joingroup_code)).setText("456");
		((EditText) dialog.findViewById(R.id.joingroup_remark)).setText("朋友");
		dialog.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(2000);

		assertFalse(dialog.isShowing());
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		MineGroupListBean row = groupRow(talkname);
		assertEquals("我的群", row.getPinnedSectionName());
		assertEquals("朋友", row.getRemark());
		// totalnum 2: the owner and the user who joined.
		assertEquals(2, row.getTotalnum());
	}

	@Test
	public void groupDetailChangesRemarkAndCodeThenDissolves() throws Exception {
		JSONObject me = loginWithDevice("13800000005", MY_SN);
		String talkname = createGroupOnServer(me, deviceUid(MY_SN), "123").getString("talkname");
		openContacts();
		GroupDetailActivity detail = openGroupDetail(talkname);

		assertEquals(talkname, text(detail, R.id.group_detail_info_goupnum));
		// A new group shows one member online out of one.
		assertEquals("在线1人/共1人", text(detail, R.id.group_detail_info_usernum));
		assertEquals("123", text(detail, R.id.group_detail_info_code));

		detail.findViewById(R.id.group_detail_info_remark_layout).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		assertTrue(remark instanceof ReviseGroupRemarkDialog);
		((EditText) remark.findViewById(R.id.revise_remark_remark)).setText("书房");
		remark.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(1500);
		// The new remark shows on the detail screen and in the contacts list row.
		assertEquals("书房", text(detail, R.id.group_detail_info_remark));
		assertEquals("书房", groupRow(talkname).getRemark());

		detail.findViewById(R.id.group_detail_info_code_layout).performClick();
		Dialog code = ShadowDialog.getLatestDialog();
		assertTrue(code instanceof ReviseGroupCodeDialog);
		((EditText) code.findViewById(R.id.revise_code_code)).setText("789");
		code.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(1500);
		assertFalse(code.isShowing());
		assertEquals("789", text(detail, R.id.group_detail_info_code));
		assertEquals("789", groupRow(talkname).getAuth());

		// Dissolving asks first; after textView2 confirms, the screen finishes, the group leaves
		// "我的群" and the three public groups stay.
		detail.findViewById(R.id.group_detail_info_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("解散群", ((TextView) confirm.findViewById(R.id.tv_title)).getText().toString());
		confirm.findViewById(R.id.textView2).performClick();
		TestEnv.settle(1500);
		assertTrue(detail.isFinishing());
		assertEquals("解散" + talkname + "成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, countMine(groupRows()));
		assertEquals(3, groupRows().size());
	}

	@Test
	public void groupDetailSharesInvitationToWeChatAndBySms() throws Exception {
		JSONObject me = loginWithDevice("13800000006", MY_SN);
		String talkname = createGroupOnServer(me, deviceUid(MY_SN), "321").getString("talkname");
		openContacts();
		GroupDetailActivity detail = openGroupDetail(talkname);
		// SENT is static, so clearing it makes indices 0 and 1 below this test's own shares.
		WXAPIFactory.SENT.clear();

		// no WeChat on the phone
		shareRow(detail, R.id.rl_share_duijiangqun_weixin).performClick();
		assertEquals("您没有安装微信客户端，请下载后使用！", ShadowToast.getTextOfLatestToast());
		assertTrue(WXAPIFactory.SENT.isEmpty());

		// A package named WXAPIFactory.WECHAT_PACKAGE is installed so the share path finds WeChat.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = WXAPIFactory.WECHAT_PACKAGE;
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = WXAPIFactory.WECHAT_PACKAGE;
		shadowOf(detail.getPackageManager()).installPackage(wechat);
		shareRow(detail, R.id.rl_share_duijiangqun_weixin).performClick();
		assertEquals(1, WXAPIFactory.SENT.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		String url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
		// The chat share goes to a session; its link names the owner, the group and the code, and
		// carries no token.
		assertTrue(url, url.contains("qunshare.html?ouid=" + me.getString("user_id")));
		assertTrue(url, url.contains("talkname=" + talkname));
		assertTrue(url, url.contains("auth=321"));
		assertFalse(url, url.contains("token="));

		// The second share goes to the timeline scene.
		shareRow(detail, R.id.rl_share_duijiangqun_pengyouquan).performClick();
		req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		url = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
		assertTrue(url, url.contains("talkname=" + talkname));
		assertFalse(url, url.contains("token="));

		// The SMS share starts ACTION_VIEW with the group number and code quoted in sms_body.
		shareRow(detail, R.id.rl_share_duijiangqun_msg).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("“" + talkname + "”"));
		assertTrue(sms.getStringExtra("sms_body").contains("“321”"));
	}

	@Test
	public void friendListIsSortedWithLetterHeadersAndSideBarJumps() throws Exception {
		JSONObject me = loginWithDevice("13800000007", MY_SN);
		// Chinese, upper-case and lower-case Latin names mixed, added in no sorted order.
		String[] names = {"张三", "Andy", "李四", "bob", "王五", "陈一", "Amy", "赵七", "刘六", "吴八", "丁九",
				"方十", "Bill", "周一", "孙二"};
		for (int i = 0; i < names.length; i++) {
			addFriendOnServer(me, String.valueOf(80000100 + i), names[i]);
		}
		openContacts();

		List<FriendListBean> rows = friendRows();
		assertEquals(names.length, rows.size());
		ListView lv = friendListView();
		// Adapter positions include header views, so row i is fetched at header + i.
		int header = lv.getHeaderViewsCount();
		char last = 0;
		for (int i = 0; i < rows.size(); i++) {
			char key = rows.get(i).getSortKey();
			assertTrue(key >= last);
			View row = lv.getAdapter().getView(header + i, null, lv);
			TextView sort = (TextView) row.findViewById(R.id.friendlist_item_sort);
			// The letter header shows only on the first row of each sort key, and its text is that
			// key.
			assertEquals(key != last, sort.getVisibility() == View.VISIBLE);
			assertEquals(String.valueOf(key), sort.getText().toString());
			last = key;
		}
		assertEquals("Andy", rows.get(0).getNickname());

		SideBar sideBar = (SideBar) contacts.flFragment.getView().findViewById(R.id.friend_sidebar);
		assertTrue(sideBar.getHeight() > 0);
		// The touch lands in the middle of the 23rd of 27 equal-height bands of the bar (22.5 / 27
		// of its height); the test expects it to jump to the W section.
		float y = sideBar.getHeight() * (22.5f / 27);
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		TestEnv.settle(500);
		FriendListBean first = (FriendListBean) lv.getAdapter().getItem(lv.getFirstVisiblePosition());
		assertEquals('W', first.getSortKey());
		assertEquals("王五", first.getNickname());
	}

	@Test
	public void manyFriendsNamedWithDigitsAreAllListedLastUnderHash() throws Exception {
		JSONObject me = loginWithDevice("13800000011", MY_SN);
		for (int i = 0; i < 40; i++) {
			// Even i gives a name starting with digits, e.g. "0号"; odd i gives a letter name, e.g.
			// i = 1 gives 'A' + 7 = 'H', so "Hmi1". That makes 20 of each.
			addFriendOnServer(me, String.valueOf(80000500 + i), i % 2 == 0 ? i + "号" : (char) ('A' + i * 7 % 26) + "mi" + i);
		}
		openContacts();

		List<FriendListBean> rows = friendRows();
		assertEquals(40, rows.size());
		for (int i = 0; i < 40; i++) {
			// All 20 letter names come first and all 20 digit names follow under '#'.
			assertEquals(i >= 20, rows.get(i).getSortKey() == '#');
		}
	}

	@Test
	public void addFriendDialogAddsFriendAndReportsUnknownDeviceAndExistingFriend() throws Exception {
		loginWithDevice("13800000008", MY_SN);
		// Serial 80000200 exists on the server; 80000299 was never added, so it is the unknown
		// device.
		server.addDevice("80000200", true);
		openContacts();

		footerOrHeader(friendListView(), R.id.friendlist_head_addfriend_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AddFriendDialog);
		((EditText) dialog.findViewById(R.id.addfriend_code)).setText("80000299");
		((EditText) dialog.findViewById(R.id.addfriend_nickname)).setText("小明");
		dialog.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(1500);
		// The error shows inside the dialog, which stays open for a second try.
		assertEquals("未找到对应的设备。", text(dialog, R.id.tv_error));

		((EditText) dialog.findViewById(R.id.addfriend_code)).setText("80000200");
		dialog.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(2000);
		assertFalse(dialog.isShowing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, friendRows().size());
		assertEquals("小明", friendRows().get(0).getNickname());
		assertEquals("80000200", friendRows().get(0).getSn());

		// Adding the same serial again under another nickname is refused, and the list keeps one
		// row.
		footerOrHeader(friendListView(), R.id.friendlist_head_addfriend_layout).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.addfriend_code)).setText("80000200");
		((EditText) again.findViewById(R.id.addfriend_nickname)).setText("大明");
		again.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(1500);
		assertEquals("此设备已经是您的好友。", text(again, R.id.tv_error));
		assertEquals(1, friendRows().size());
	}

	@Test
	public void friendMenuRenamesThenDeletesFriend() throws Exception {
		JSONObject me = loginWithDevice("13800000009", MY_SN);
		addFriendOnServer(me, "80000300", "李四");
		openContacts();

		// A row tap opens the friend menu; rl_other leads to renaming, rl_confirm to deleting.
		friendRowView(0).findViewById(R.id.friendlist_item_layout).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof FriendSelectDialog);
		menu.findViewById(R.id.rl_other).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		assertTrue(rename instanceof RenameFriendDialog);
		((EditText) rename.findViewById(R.id.rename_friend_nickname)).setText("老李");
		rename.findViewById(R.id.dialog_right).performClick();
		TestEnv.settle(2000);
		assertFalse(rename.isShowing());
		assertEquals("老李", friendRows().get(0).getNickname());

		friendRowView(0).findViewById(R.id.friendlist_item_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_confirm).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof ConfirmDialog);
		// The confirm text already uses the new nickname.
		assertEquals("您确定要删除好友“老李”吗？", text(confirm, R.id.content));
		confirm.findViewById(R.id.textView2).performClick();
		TestEnv.settle(2000);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, friendRows().size());
	}

	@Test
	public void friendSearchFiltersAsYouTypeAndOpensFriendMenu() throws Exception {
		JSONObject me = loginWithDevice("13800000010", MY_SN);
		addFriendOnServer(me, "80000400", "张三");
		addFriendOnServer(me, "80000401", "张小四");
		addFriendOnServer(me, "80000402", "李四");
		addFriendOnServer(me, "80000403", "ANDY");
		openContacts();

		footerOrHeader(friendListView(), R.id.resultText).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendSearchResultActivity.class.getName(), intent.getComponent().getClassName());
		FriendSearchResultActivity search = start(FriendSearchResultActivity.class, intent);
		EditText edit = (EditText) search.findViewById(R.id.editText);
		ListView result = (ListView) search.findViewById(R.id.listView_result);
		assertEquals(4, result.getAdapter().getCount());

		// typed letter by letter, lower case: the upper-case nickname stays listed
		edit.setText("a");
		edit.setText("an");
		assertEquals(1, result.getAdapter().getCount());
		edit.setText("张");
		assertEquals(2, result.getAdapter().getCount());
		// "四" matches both 张小四 and 李四.
		edit.setText("四");
		assertEquals(2, result.getAdapter().getCount());
		edit.setText("李四");
		assertEquals(1, result.getAdapter().getCount());
		edit.setText("王");
		// No match shows the no_result view.
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_result).getVisibility());

		edit.setText("李");
		result.getAdapter().getView(0, null, result).findViewById(R.id.friendlist_item_layout).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof FriendSelectDialog);
		assertTrue(menu.isShowing());
		// The menu title names the friend that was tapped.
		assertEquals("好友李四", text(menu, R.id.tv_name));
	}

	// ---- helpers ----

	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		// Destroyed newest first, then idled so destroy-time work runs, before the notify
		// manager's instance is dropped.
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
		MessageNotifyManager.instanceDestory();
	}

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume; the controller is kept for
		// tearDown.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	/** A row of "我的群" opens the group detail screen. */
	private GroupDetailActivity openGroupDetail(String talkname) {
		ListView lv = groupListView();
		ListAdapter a = lv.getAdapter();
		// Only MineGroupListBean items are compared; other rows are skipped.
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof MineGroupListBean && talkname.equals(((MineGroupListBean) item).getTalkname())) {
				a.getView(i, null, lv).findViewById(R.id.grouplist_item_rl).performClick();
				Intent intent = shadowOf(main).getNextStartedActivity();
				assertEquals(GroupDetailActivity.class.getName(), intent.getComponent().getClassName());
				return start(GroupDetailActivity.class, intent);
			}
		}
		throw new AssertionError("no group " + talkname);
	}

	/** Opens the share choice from the title button and returns one of its rows. */
	private View shareRow(GroupDetailActivity detail, int id) {
		detail.findViewById(R.id.title_right_img_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The application's latest popup window is the share choice just opened by the title
		// button.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView().findViewById(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** A header or footer of the list that holds this view. */
	private static View footerOrHeader(ListView lv, int id) {
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Positions whose item is null are taken as headers or footers; the first that
			// contains the view id is returned.
			if (a.getItem(i) == null) {
				View v = a.getView(i, null, lv).findViewById(id);
				if (v != null) {
					return v;
				}
			}
		}
		throw new AssertionError("no header or footer with view " + id);
	}

	private MineGroupListBean groupRow(String talkname) {
		for (MineGroupListBean b : groupRows()) {
			if (talkname.equals(b.getTalkname())) {
				return b;
			}
		}
		throw new AssertionError("no group " + talkname + " in the list");
	}

	private ListView friendListView() {
		// mListView is the ListView inside PullDownListView; its adapter includes the headers and
		// footers.
		return ((PullDownListView) contacts.flFragment.getView().findViewById(R.id.friend_list_pullList)).mListView;
	}

	private List<FriendListBean> friendRows() {
		ListAdapter a = friendListView().getAdapter();
		List<FriendListBean> rows = new ArrayList<FriendListBean>();
		for (int i = 0; i < a.getCount(); i++) {
			// Only FriendListBean items count, so headers and footers drop out and index 0 is the
			// first friend.
			if (a.getItem(i) instanceof FriendListBean) {
				rows.add((FriendListBean) a.getItem(i));
			}
		}
		return rows;
	}

	private View friendRowView(int index) {
		ListView lv = friendListView();
		// index counts friends only; the header count is added to reach the adapter position.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + index, null, lv);
	}

	private void addFriendOnServer(JSONObject user, String sn, String nickname) throws Exception {
		// The serial is made known to the server before it is added as a contact.
		server.addDevice(sn, true);
		JSONObject r = call(CHAT + "newaddusercontact?ouid=" + user.getString("user_id") + "&token="
				+ user.getString("token") + "&sn=" + sn + "&nickname=" + enc(nickname));
		assertEquals(0, r.getIntValue("code"));
	}

	/** Shows AddressListFragment in the main screen's client_layout, as a host would. */
	private void openContacts() throws Exception {
		main = start(TuuMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), TuuMainActivity.class));
		contacts = new AddressListFragment();
		// replace puts the fragment where the main screen's own tab fragment sits.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.client_layout, contacts).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// The child fragments' views come after the commit; the wait allows up to 3 s and the
		// settle lets the first list loads finish.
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
			// Each round moves the looper clock by 100 ms and gives worker threads 20 ms of real
			// time; it returns silently at the deadline.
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
		// The binding-info reply is both parsed into goloList and saved raw, as the login screen
		// stores it.
		String devices = get(CHAT + "getuserbindinginfo?ouid=" + user.getString("user_id") + "&token="
				+ user.getString("token"));
		Application app = RuntimeEnvironment.getApplication();
		// The application context is set on SolteTroApplication before the manager saves anything.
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
		// Requests a code, registers with the code the server last sent and fixed password 123456,
		// adds the speaker, then binds it with vcode 1234.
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
		// The parameters both calls share.
		String common = "ouid=" + user.getString("user_id") + "&token=" + user.getString("token") + "&uid=" + uid;
		JSONObject num = call(CHAT + "gettalkname?" + common).getJSONObject("data");
		// createmytalk takes the talkname and verification handed out by gettalkname; auth is
		// URL-encoded and may be empty.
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
			// Reads until the end of the stream and decodes the collected body as UTF-8 only once,
			// so multi-byte characters split across buffers stay intact.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// disconnect runs in finally, so the connection is released even when reading fails.
			c.disconnect();
		}
	}
}
