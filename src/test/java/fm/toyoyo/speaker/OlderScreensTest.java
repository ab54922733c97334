/*
 * Starts each older screen through an intent the way Android would, then checks its views,
 * dialogs, outgoing intents and effects on the server. Most tests call TestEnv.server() first so
 * that network requests reach a StandInServer. One test starts its own server with a large
 * catalogue and calls TestEnv.server() again in finally. Background work is waited out with
 * TestEnv.settle, while idle() only drains main-looper posts. Several tests use
 * ChatUserDetailActivity purely as a host for dialogs.
 */
package fm.toyoyo.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.utils.ChatUserData;
import cn.soltetro.utils.NetUtils;
import fm.toyoyo.speaker.layout.Dialog_upload;
import fm.toyoyo.speaker.lib.PullDownListView;
import fm.toyoyo.speaker.layout.MyProgressDialog;
import standin.StandInServer;

/** The screens of the older version, each started the way Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	/**
	 * Runs only the tasks already due on the main looper without moving the clock; delayed tasks
	 * need idleFor.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void forumLoadsThePageReloadsFallsBackAndGoesBackInItsHistory() {
		TestEnv.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolteTro_Forum.class);
		intent.putExtra("fm.toyoyo.speaker.action_page", "http://api.example:5101/web/help.html");
		intent.putExtra("fm.toyoyo.speaker.action_title", "论坛");
		SolteTro_Forum forum = Robolectric.buildActivity(SolteTro_Forum.class, intent).setup().get();
		WebView web = (WebView) forum.findViewById(R.id.webview);
		assertEquals("http://api.example:5101/web/help.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("论坛", ((TextView) forum.findViewById(R.id.sec_title_tv)).getText().toString());
		// The forum shows this toast while nobody is logged in, and the assertion runs right after
		// setup.
		assertEquals("您还没有登录,登录后可发帖、回复。", ShadowToast.getTextOfLatestToast());

		// title bar: back at the left, reload at the right, the title between them
		idle();
		View back = forum.findViewById(R.id.title_left_img);
		View reload = forum.findViewById(R.id.title_right_img_1);
		View titleView = forum.findViewById(R.id.sec_title_tv);
		assertTrue(reload.getLeft() >= back.getRight());
		assertTrue(titleView.getWidth() > 0);
		assertTrue(titleView.getLeft() >= back.getRight() && titleView.getRight() <= reload.getLeft());
		assertEquals(View.GONE, forum.findViewById(R.id.refresh).getVisibility());

		forum.findViewById(R.id.title_right_img_1).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// Calling the client's error callback directly simulates a failed load, after which the
		// forum loads its bundled 404 page.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://api.example:5101/web/help.html");
		assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());

		// With history available, Back goes back in the WebView and keeps the activity; without
		// it, Back finishes the activity.
		shadowOf(web).setCanGoBack(true);
		forum.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(forum.isFinishing());
		shadowOf(web).setCanGoBack(false);
		forum.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(forum.isFinishing());
	}

	@Test
	public void chatUserDetailShowsNameAndSexOrHidesAnUnknownSex() {
		ChatUserData user = new ChatUserData();
		user.userName = "小红";
		user.userSex = "女";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserDetailActivity.class);
		intent.putExtra(ChatUserDetailActivity.UserData, user);
		Activity a = Robolectric.buildActivity(ChatUserDetailActivity.class, intent).setup().get();
		assertEquals("小红", ((TextView) a.findViewById(R.id.userName)).getText().toString());
		ImageView sex = (ImageView) a.findViewById(R.id.userSex);
		// getCreatedFromResId tells which drawable resource the sex icon was given.
		assertEquals(R.drawable.sex_woman, shadowOf(sex.getDrawable()).getCreatedFromResId());

		// The same object is changed and put again, and a fresh activity is built, because the
		// first one has already read its extra.
		user.userSex = "";
		intent.putExtra(ChatUserDetailActivity.UserData, user);
		a = Robolectric.buildActivity(ChatUserDetailActivity.class, intent).setup().get();
		assertEquals(View.GONE, a.findViewById(R.id.userSex).getVisibility());
	}

	@Test
	public void searchFindsTheServersDjsAndCommunitiesForTheKeyword() throws Exception {
		TestEnv.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("kwd", "小雨");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// The results arrive asynchronously and are read straight from the activity's public lists
		// once the wait ends.
		TestEnv.settle(3000);
		List<String> djs = new ArrayList<String>();
		for (GeneralBaseData d : search.listDjData) {
			djs.add(d.name);
		}
		assertTrue(djs.toString(), djs.contains("小雨") && djs.contains("小雨点") && !djs.contains("大海"));
		assertTrue(search.listCommunityData.isEmpty());

		intent.putExtra("kwd", "音乐");
		search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		TestEnv.settle(3000);
		List<String> communities = new ArrayList<String>();
		for (GeneralBaseData d : search.listCommunityData) {
			communities.add(d.name);
		}
		assertTrue(communities.toString(), communities.contains("音乐爱好者"));
	}

	@Test
	public void loadingMoreCommunitiesKeepsTheOverviewAsItWas() throws Exception {
		// a full page is 20000 results: the server knows 20004 communities of the keyword
		StringBuilder json = new StringBuilder("{\"people\":{\"dj\":[],\"community\":[");
		// This writes ids 4000 to 24003 with names 社区0 to 社区20003, with a comma before every entry
		// but the first.
		for (int i = 0; i < 20004; i++) {
			json.append(i == 0 ? "" : ",").append("{\"id\":\"" + (4000 + i) + "\",\"name\":\"社区" + i + "\"}");
		}
		File catalogue = File.createTempFile("channels", ".json");
		Files.write(catalogue.toPath(), json.append("]}}").toString().getBytes(StandardCharsets.UTF_8));
		// The property is set only around start() and cleared at once, so later servers do not
		// pick up this catalogue.
		System.setProperty("standin.channels", catalogue.getPath());
		StandInServer big = StandInServer.start(0);
		System.clearProperty("standin.channels");
		// Only the proxy port changes; the proxy host set earlier stays in place.
		System.setProperty("http.proxyPort", String.valueOf(big.port()));
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
			intent.putExtra("kwd", "社区");
			SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
			TestEnv.settle(5000);
			assertEquals(5, search.listCommunityData.size()); // header, three results, "more"

			search.findViewById(R.id.search_tab_community).performClick();
			ListView list = ((PullDownListView) search.findViewById(R.id.search_community_container)
					.findViewById(R.id.pullDownList)).mListView;
			int rows = list.getCount();
			// The footer is the list's last row, and its first child is the control clicked to
			// request the next page.
			View footer = list.getAdapter().getView(rows - 1, null, list);
			((ViewGroup) footer).getChildAt(0).performClick();
			TestEnv.settle(3000);
			// 20004 results minus the first page of 20000 leaves 4 rows for the second page.
			assertEquals(rows + 4, list.getCount()); // the next page (from 20000 on) arrived
			// Loading more grows only the community tab's list; the overview entries stay at five.
			assertEquals(5, search.listCommunityData.size());
		} finally {
			big.stop();
			// Calls TestEnv.server() again once the catalogue server is stopped, as tests do
			// before using the network.
			TestEnv.server();
		}
	}

	@Test
	public void shareSheetSendsToItsTargets() {
		Activity host = Robolectric.buildActivity(ChatUserDetailActivity.class).setup().get();
		final List<Integer> codes = new ArrayList<Integer>();
		// The handler records each message code, showing which share action the sheet reported.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		SharedData data = new SharedData();
		data.title = "12345";
		data.subTitle = "8888";
		Dialog_shared sheet = new Dialog_shared(host);
		sheet.initSharedData(data, handler);
		sheet.show();
		sheet.findViewById(R.id.btn_share_weChat).performClick();
		idle();
		// The WeChat button must post code 608009 to the handler and dismiss the sheet.
		assertTrue(codes.toString(), codes.contains(608009));
		assertFalse(sheet.isShowing());

		sheet.show();
		sheet.findViewById(R.id.btn_share_message).performClick();
		// The SMS button starts an ACTION_VIEW intent whose sms_body carries the shared title.
		Intent sms = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("12345"));

		sheet.show();
		sheet.findViewById(R.id.btn_share_community).performClick();
		// While logged out, community sharing starts another activity, and the sheet stays open.
		Intent login = shadowOf(host).getNextStartedActivity();
		assertNotNull("logged out, community sharing asks to log in", login);
		assertTrue(sheet.isShowing());
	}

	@Test
	public void shareToCommunityPostsAndTheSuccessDialogOpensThePost() throws Exception {
		StandInServer server = TestEnv.server();
		SharedData data = new SharedData();
		data.title = "音乐之声";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Share2CommunityActivity.class);
		intent.putExtra("data", data);
		Activity share = Robolectric.buildActivity(Share2CommunityActivity.class, intent).setup().get();
		((EditText) share.findViewById(R.id.share_community_content)).setText("好听");
		share.findViewById(R.id.share_community_send).performClick();
		TestEnv.settle(2000);
		assertEquals(1, server.communityPosts().size());
		// The post's ptt field carries the shared title, not the typed text.
		assertEquals("音乐之声", server.communityPosts().get(0).getString("ptt"));

		Dialog success = ShadowDialog.getLatestDialog();
		assertTrue(success instanceof Dialog_shared_Success);
		success.findViewById(R.id.btn_go).performClick();
		Intent post = shadowOf(share).getNextStartedActivity();
		assertEquals(SolteTro_Action.class.getName(), post.getComponent().getClassName());
		// The page URL ends in ?id=1 because this is the server's first community post.
		assertTrue(post.getStringExtra("fm.toyoyo.speaker.action_page").endsWith("?id=1"));
		SolteTro_Action page = Robolectric.buildActivity(SolteTro_Action.class, post).setup().get();
		// Opening the URL the WebView was given fetches the post page from the server through the
		// proxy, read as UTF-8.
		try (InputStream in = new URL(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("<h3>音乐之声</h3><p>好听<br>音乐之声</p>"));
		}
	}

	@Test
	public void waitUploadAndProgressDialogs() {
		Activity host = Robolectric.buildActivity(ChatUserDetailActivity.class).setup().get();
		Dialog_wait wait = new Dialog_wait(host);
		wait.show(null);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// Moving the clock 61 seconds shows the wait dialog dismisses itself within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(shown.isShowing());

		MyProgressDialog progress = new MyProgressDialog(host);
		progress.show();
		progress.setProgress(45);
		assertEquals("已下载45%", ((TextView) progress.findViewById(R.id.dialog_show_text)).getText().toString());

		// isBreak is static and shared across tests, so it is reset before checking that the
		// upload dialog's close button sets it.
		NetUtils.isBreak = false;
		Dialog_upload upload = new Dialog_upload(host);
		upload.show();
		upload.findViewById(R.id.close).performClick();
		assertTrue(NetUtils.isBreak);
		assertFalse(upload.isShowing());
	}

	@Test
	public void providerKeepsTheExceptionLogUpTo500Rows() {
		Uri uri = Uri.parse("content://fm.toyoyo.speaker.SolteTroProvider/ExcInfo");
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		resolver.query(uri, null, null, null, null);
		resolver.delete(uri, null, null);
		// saveExcInfo is static and writes through to the same table the resolver reads.
		SolteTroProvider.saveExcInfo("NullPointerException", "at Foo.bar");
		Cursor c = resolver.query(uri, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("NullPointerException", c.getString(c.getColumnIndex("name")));
		c.close();

		// After 520 more rows, the count must stay between 500 and 501, and the newest row, e519,
		// must still come last.
		for (int i = 0; i < 520; i++) {
			SolteTroProvider.saveExcInfo("e" + i, "");
		}
		c = resolver.query(uri, null, null, null, null);
		assertTrue(c.getCount() >= 500 && c.getCount() <= 501);
		assertTrue(c.moveToLast());
		assertEquals("e519", c.getString(c.getColumnIndex("name")));
		c.close();

		// A delete with no selection empties the table, and a later query returns zero rows.
		resolver.delete(uri, null, null);
		c = resolver.query(uri, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
