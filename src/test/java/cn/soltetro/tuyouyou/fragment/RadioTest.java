/*
 * Drives the radio-station page of PlaySettingFragment inside a real TuuMainActivity under
 * Robolectric, while a local HTTP server from TestEnv answers the app's requests. Most tests log
 * in a distinct phone number through logIn and then open the page with openRadioPage. They walk
 * the recommendation and search screens step by step: each started activity is built from its
 * captured Intent, and its result is handed back with receiveResult against lastRequest. Rows are
 * read and clicked through adapter-based helpers that build each row view directly, and background
 * work is waited out with TestEnv.settle or by idling the main looper.
 */
package cn.soltetro.tuyouyou.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.soltetro.protocol.GetSavListData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.tuyouyou.activity.AdvertisementActivity;
import cn.soltetro.tuyouyou.activity.TuuMainActivity;
import cn.soltetro.tuyouyou.activity.TuuSearchRadioActivity;
import cn.soltetro.tuyouyou.activity.TuuSearchRecommendActivity;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.utils.FileUtils;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.TestEnv;
import fm.toyoyo.speaker.lib.PullDownListView;
import standin.StandInServer;

/**
 * Radio stations (PlaySettingFragment's first page, RadioStationFragment): the preset and saved
 * stations, adding one from the recommendations or the search, the search history, deleting one.
 * PlaySettingFragment has no tab; it is shown in the main screen's client_layout, as a host would.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	/**
	 * Local server shared through TestEnv; logIn reads its port and the last SMS code, and the ads
	 * test resets it.
	 */
	private StandInServer server;
	/** the main screen's request that opened the last recommendations screen */
	private Intent lastRequest;

	@Before
	public void setUp() {
		server = TestEnv.server();
		// Deletes the saved search history so every test starts with none; the history test
		// asserts an exact list and would see earlier searches without this.
		new java.io.File(FileUtils.getAppBasePath() + "searchHistory.dat").delete();
	}

	@Test
	public void stationListShowsPresetStationsForANewUser() throws Exception {
		logIn("13800000001");
		TuuMainActivity main = openRadioPage();

		List<String> rows = rows(main);
		// The first adapter item is a header item (viewType 1), which rows() renders in brackets.
		assertEquals("[预置电台]", rows.get(0));
		assertTrue(rows.containsAll(java.util.Arrays.asList("中国之声", "都市之声", "城市交通广播", "文艺广播")));
		// A user with nothing saved gets no my-stations header at all.
		assertFalse(rows.contains("[我的电台]"));
		// SOURCE0 under the header, SOURCE1 after it
		assertTrue(rows.indexOf("都市之声") < rows.indexOf("城市交通广播"));
		// the page's title bar works: its menu button opens the side menu
		View accountInfo = main.findViewById(R.id.rl_account_info);
		main.findViewById(R.id.title_left_img).performClick();
		// Idling lets the click's posted work run, so the side menu's account area is shown when
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(accountInfo.isShown());
	}

	@Test
	public void adButtonOpensTheAdsWhenAdsAreOn() throws Exception {
		// The property is set before server.reset() and the ad request. The finally block clears
		// it and releases AdManager, so ads stay off for the other tests in the same JVM.
		System.setProperty("standin.ads", "true");
		try {
			server.reset();
			AdManager.getInstance().requestAdvertisements();
			TuuMainActivity main = openRadioPage();
			// AdManager must report showAd as 1 before the title button is expected to lead to
			// AdvertisementActivity.
			assertEquals(1, AdManager.getInstance().showAd);

			// The button is looked up inside client_layout, so it is the fragment's own title bar
			// and not a view of the same id elsewhere in the main screen.
			main.findViewById(R.id.client_layout).findViewById(R.id.title_right_img_2).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(AdvertisementActivity.class.getName(), next.getComponent().getClassName());
		} finally {
			System.clearProperty("standin.ads");
			AdManager.getInstance().release();
		}
	}

	@Test
	public void recommendationsReturnTheTappedStation() throws Exception {
		logIn("13800000002");
		TuuMainActivity main = openRadioPage();

		TuuSearchRecommendActivity rec = openRecommendations(main);
		ListView list = (ListView) rec.findViewById(R.id.mListView);
		assertTrue(texts(list, R.id.common_title_text).contains("贴心推荐"));
		assertTrue(texts(list, R.id.recom_ad5_title).containsAll(java.util.Arrays.asList("江南之声", "西部音乐台")));

		// Tapping a recommendation finishes the screen with RESULT_OK and a RadioData under the
		// radiodata extra; the id expected for this station is 300101.
		clickRowWithText(list, R.id.recom_ad5_title, "江南之声");
		assertTrue(rec.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(rec).getResultCode());
		RadioData rd = (RadioData) shadowOf(rec).getResultIntent().getSerializableExtra("radiodata");
		assertEquals("300101", rd.id);
		assertEquals("江南之声", rd.name);
	}

	@Test
	public void addedStationAppearsUnderMyStationsForThatUserOnly() throws Exception {
		logIn("13800000003");
		TuuMainActivity main = openRadioPage();

		addFromRecommendations(main, "江南之声");

		// A successful add shows a toast and rebuilds the list: the my-stations header at row 0,
		// the new station at row 1, and the preset header at row 2.
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		List<String> rows = rows(main);
		assertEquals("[我的电台]", rows.get(0));
		assertEquals("江南之声", rows.get(1));
		assertEquals("[预置电台]", rows.get(2));

		// A second number logs in and gets a fresh page; the station's absence shows that saved
		// stations belong to one user.
		logIn("13800000004");
		assertFalse(rows(openRadioPage()).contains("江南之声"));
	}

	@Test
	public void searchListsMatchesAndReturnsTheTappedOne() throws Exception {
		logIn("13800000005");
		TuuMainActivity main = openRadioPage();
		TuuSearchRecommendActivity rec = openRecommendations(main);

		// searchInPopup hands back the Intent for TuuSearchRadioActivity, and the typed keyword
		// travels in the kwd extra.
		Intent started = searchInPopup(rec, "音乐");
		assertEquals(TuuSearchRadioActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("音乐", started.getStringExtra("kwd"));

		// Robolectric only records startActivityForResult, so the search screen is built here from
		// that Intent.
		TuuSearchRadioActivity search = Robolectric.buildActivity(TuuSearchRadioActivity.class, started).setup().get();
		TestEnv.settle(1500);
		ListView results = ((PullDownListView) search.findViewById(R.id.pullDownList)).mListView;
		List<String> titles = texts(results, R.id.common_item_title);
		// Exactly these three matches are listed, in this order.
		assertEquals(java.util.Arrays.asList("音乐之声", "经典音乐广播", "西部音乐台"), titles);
		assertTrue(texts(results, R.id.common_item_intro).contains("88.7"));

		clickRowWithText(results, R.id.common_item_title, "西部音乐台");
		assertTrue(search.isFinishing());
		// The search screen's result goes to the recommendations screen, which then finishes and
		// passes the same station on in its own result.
		shadowOf(rec).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertTrue(rec.isFinishing());
		RadioData rd = (RadioData) shadowOf(rec).getResultIntent().getSerializableExtra("radiodata");
		assertEquals("西部音乐台", rd.name);

		// handed back to the radio page, it is saved
		shadowOf(main).receiveResult(lastRequest, Activity.RESULT_OK, shadowOf(rec).getResultIntent());
		// settle waits for the save request; the station then sits at row 1, under the my-stations
		// header.
		TestEnv.settle(2000);
		assertEquals("西部音乐台", rows(main).get(1));
	}

	@Test
	public void searchHistoryIsKeptRemovedOneByOneAndCleared() throws Exception {
		logIn("13800000006");
		TuuMainActivity main = openRadioPage();
		TuuSearchRecommendActivity rec = openRecommendations(main);
		searchInPopup(rec, "交通");
		searchInPopup(rec, "故事");
		// Three searches are recorded; the list below shows them newest first.
		searchInPopup(rec, "江南");

		rec.findViewById(R.id.search_edit).performClick();
		ListView his = (ListView) latestPopup().getContentView().findViewById(R.id.hislistView);
		// The history list puts a title row before the entries and a clear-all row after them.
		assertEquals(java.util.Arrays.asList("搜索记录", "江南", "故事", "交通", "清空搜索历史"), texts(his, R.id.text));

		// the remove icon of one entry
		View row = (View) rowWithText(his, R.id.text, "故事").getParent();
		// The remove icon shares a row with the entry's text, so the row is reached through the
		// text view's parent.
		row.findViewById(R.id.icon).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Arrays.asList("搜索记录", "江南", "交通", "清空搜索历史"), texts(his, R.id.text));

		// clear all, after confirming
		clickRowWithText(his, R.id.text, "清空搜索历史");
		Dialog confirm = ShadowDialog.getLatestDialog();
		// textView2 is the confirm button of this dialog, as it is in the delete test.
		confirm.findViewById(R.id.textView2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		his = (ListView) latestPopup().getContentView().findViewById(R.id.hislistView);
		// Once cleared, the adapter holds no rows at all, not even the title and clear-all rows.
		assertEquals(0, his.getAdapter().getCount());

		// the history is kept in the file: a new screen reads it empty
		TuuSearchRecommendActivity again = openRecommendations(main);
		again.findViewById(R.id.search_edit).performClick();
		his = (ListView) latestPopup().getContentView().findViewById(R.id.hislistView);
		// The history is read back from the file by a newly built screen, so it must come back
		// empty there too.
		assertEquals(0, his.getAdapter().getCount());
	}

	@Test
	public void emptySearchAsksForTextAndNoMatchListsNothing() throws Exception {
		logIn("13800000007");
		TuuMainActivity main = openRadioPage();
		TuuSearchRecommendActivity rec = openRecommendations(main);

		// Text that is only spaces counts as empty: no screen starts, so the helper returns null,
		// and a toast asks for input.
		assertNull(searchInPopup(rec, "   "));
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		// a search that matches nothing lists nothing and shows the no-data picture
		TuuSearchRadioActivity search = Robolectric.buildActivity(TuuSearchRadioActivity.class,
				searchInPopup(rec, "江南")).setup().get();
		TestEnv.settle(1500);
		ListView results = ((PullDownListView) search.findViewById(R.id.pullDownList)).mListView;
		// The first search gets exactly one match before the no-match case is tried.
		assertEquals(java.util.Arrays.asList("江南之声"), texts(results, R.id.common_item_title));
		((EditText) search.findViewById(R.id.search_edit)).setText("没有这个台");
		// The second search runs from the results screen's own box and refills the same list view.
		search.findViewById(R.id.search_iv).performClick();
		TestEnv.settle(1500);
		assertTrue(texts(results, R.id.common_item_title).isEmpty());
		// With no match the list is empty and the no-data view is visible.
		assertTrue(search.findViewById(R.id.custom_load_nodata).isShown());
	}

	@Test
	public void stationAlreadySavedIsNotAddedAgain() throws Exception {
		logIn("13800000008");
		TuuMainActivity main = openRadioPage();
		addFromRecommendations(main, "江南之声");
		// Resetting the toasts means the next read comes from the second add and not from the
		// first add's success toast.
		ShadowToast.reset();

		addFromRecommendations(main, "江南之声");
		assertEquals("您已添加过江南之声", ShadowToast.getTextOfLatestToast());
		// a preset station counts as listed too
		addFromRecommendations(main, "中国之声");
		assertEquals("您已添加过中国之声", ShadowToast.getTextOfLatestToast());
		List<String> rows = rows(main);
		// Each of the two stations still appears exactly once after the refused adds.
		assertEquals(1, java.util.Collections.frequency(rows, "江南之声"));
		assertEquals(1, java.util.Collections.frequency(rows, "中国之声"));
	}

	@Test
	public void deletingASavedStationRemovesItAfterConfirming() throws Exception {
		logIn("13800000009");
		TuuMainActivity main = openRadioPage();
		addFromRecommendations(main, "江南之声");
		ListView list = radioList(main);

		// preset rows offer no delete
		ShadowDialog.reset();
		clickRowWithText(list, R.id.tv_radio_name, "中国之声");
		// A preset row raises no dialog at all.
		assertNull(ShadowDialog.getLatestDialog());

		clickRowWithText(list, R.id.tv_radio_name, "江南之声");
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirm dialog's text names the station that is about to be deleted.
		assertTrue(((TextView) confirm.findViewById(R.id.content)).getText().toString().contains("江南之声"));
		confirm.findViewById(R.id.textView2).performClick();
		TestEnv.settle(1500);

		// settle waits for the delete request; the my-stations header disappears once its last
		// station is gone.
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		List<String> rows = rows(main);
		assertFalse(rows.contains("江南之声"));
		assertFalse(rows.contains("[我的电台]"));
		// the server no longer keeps it: a fresh page has none either
		assertFalse(rows(openRadioPage()).contains("江南之声"));
	}

	// ---- helpers ----

	/** Registers a user on the stand-in server and logs in through the app's TuuUserManager. */
	private void logIn(String phone) throws Exception {
		// Requests an SMS code, registers with the code read through lastSmsCode, then logs in
		// through TuuUserManager; the final assert proves the manager now holds this number.
		String base = "http://127.0.0.1:" + server.port();
		get(base + "/?action=verifycode.req_send_code&is_check=1&req_info=" + phone);
		get(base + "/z/register?loginkey=" + phone + "&pass=abc123&verify_code=" + server.lastSmsCode(phone));
		TuuUserManager.getInstance().requestUser(RuntimeEnvironment.getApplication(), phone, "abc123");
		TestEnv.settle(1000);
		assertEquals(phone, TuuUserManager.getInstance().getUser().getMobile());
	}

	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** The main screen with PlaySettingFragment put in its client_layout; its first page is the radio list. */
	private TuuMainActivity openRadioPage() throws Exception {
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class).setup().get();
		// Idling first lets the main screen's own startup work finish before its client area is
		// replaced.
		shadowOf(Looper.getMainLooper()).idle();
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.client_layout, new PlaySettingFragment()).commit();
		// Waits long enough for the station list requests to come back.
		TestEnv.settle(2000);
		// A non-null list proves the fragment is showing its first page.
		assertNotNull(radioList(main));
		return main;
	}

	/**
	 * Returns null while radio_list_pullList is not yet in the view tree; otherwise returns the
	 * ListView inside the PullDownListView.
	 */
	private static ListView radioList(Activity main) {
		PullDownListView pull = (PullDownListView) main.findViewById(R.id.radio_list_pullList);
		return pull == null ? null : pull.mListView;
	}

	/** The radio list's rows: station names, headers as [name]. */
	private static List<String> rows(Activity main) {
		// Unwraps a HeaderViewListAdapter so header and footer views are not counted and every
		// item is a GetSavListData; for example, a viewType-1 item with CName X becomes "[X]".
		ListAdapter a = radioList(main).getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			GetSavListData d = (GetSavListData) a.getItem(i);
			l.add(d.viewType == 1 ? "[" + d.CName + "]" : d.CName);
		}
		return l;
	}

	/** Taps the footer 添加电台 and opens the screen it starts. */
	private TuuSearchRecommendActivity openRecommendations(TuuMainActivity main) throws Exception {
		// The add footer is not one of the adapter's items, so it is found from the list's root
		// view.
		radioList(main).getRootView().findViewById(R.id.v_add_radio).performClick();
		ShadowActivityResult started = nextForResult(main);
		// The radio page starts the recommendations screen with request code 1001.
		assertEquals(1001, started.requestCode);
		assertEquals(TuuSearchRecommendActivity.class.getName(), started.intent.getComponent().getClassName());
		lastRequest = started.intent;
		TuuSearchRecommendActivity rec = Robolectric.buildActivity(TuuSearchRecommendActivity.class, started.intent)
				.setup().get();
		TestEnv.settle(1500);
		return rec;
	}

	/** Recommendations → tap the station → the result goes back to the main screen. */
	private void addFromRecommendations(TuuMainActivity main, String name) throws Exception {
		TuuSearchRecommendActivity rec = openRecommendations(main);
		clickRowWithText((ListView) rec.findViewById(R.id.mListView), R.id.recom_ad5_title, name);
		// Hands the recommendations result to the main screen as if it had returned, then waits
		// for the save request.
		shadowOf(main).receiveResult(lastRequest, shadowOf(rec).getResultCode(), shadowOf(rec).getResultIntent());
		TestEnv.settle(2000);
	}

	/**
	 * Holds the two fields of Robolectric's IntentForResult, so callers need not name the nested
	 * shadow type.
	 */
	private static final class ShadowActivityResult {
		Intent intent;
		int requestCode;
	}

	/**
	 * Fails at once if the activity started nothing for result.
	 */
	private static ShadowActivityResult nextForResult(Activity a) {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("no activity started for result", r);
		ShadowActivityResult s = new ShadowActivityResult();
		s.intent = r.intent;
		s.requestCode = r.requestCode;
		return s;
	}

	/** Opens the search popup, types the text and presses search; returns the screen it starts, or null. */
	private static Intent searchInPopup(TuuSearchRecommendActivity rec, String text) {
		rec.findViewById(R.id.search_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pop = latestPopup();
		EditText edit = (EditText) pop.getContentView().findViewById(R.id.search_edit_pop);
		edit.setText(text);
		// Sends IME_ACTION_SEARCH to the popup's edit text, as the keyboard's search key would;
		// the popup must be closed afterwards, whether or not a search started.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pop.isShowing());
		// A null here means no screen was started, as happens for blank text.
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(rec).getNextStartedActivityForResult();
		if (r == null) {
			return null;
		}
		assertEquals(TuuSearchRecommendActivity.REQUEST_CODE_TuuSearchRadioActivity, r.requestCode);
		return r.intent;
	}

	/**
	 * Takes the most recent PopupWindow from the application shadow, so callers fetch it right
	 * after the click that shows it.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The text of every view with this id in the list's rows (rows built by the list's adapter). */
	private static List<String> texts(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Builds a fresh view for every position with a null convertView, so rows that would
			// be off-screen are included, and header or footer rows count when the adapter wraps
			// them.
			collect(a.getView(i, null, list), id, l, null);
		}
		return l;
	}

	/**
	 * Returns the first visible TextView with this id whose text matches exactly, or throws an
	 * AssertionError. Each row view is built anew and is not attached to the ListView, so clicks
	 * reach the row's own listeners and not the list's item-click listener.
	 */
	private static View rowWithText(ListView list, int id, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			List<View> found = new ArrayList<View>();
			View row = a.getView(i, null, list);
			collect(row, id, new ArrayList<String>(), found);
			for (View v : found) {
				if (text.equals(((TextView) v).getText().toString())) {
					return v;
				}
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** Clicks the nearest view with a click listener around the text. */
	private static void clickRowWithText(ListView list, int id, String text) {
		View v = rowWithText(list, id, text);
		// Climbs parents until it finds one with a click listener, for example from a title
		// TextView to the row layout that owns the listener; if none has one, it stops at the top
		// of the built row and clicks that.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the tree depth-first and skips any view that is not VISIBLE together with its whole
	 * subtree, so hidden texts are never reported; views is null when only the texts are wanted.
	 */
	private static void collect(View v, int id, List<String> texts, List<View> views) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id && v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
			if (views != null) {
				views.add(v);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), id, texts, views);
			}
		}
	}
}
