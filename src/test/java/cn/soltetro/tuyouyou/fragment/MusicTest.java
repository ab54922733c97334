/*
 * Robolectric tests that drive the music tab of TuuMainActivity and the LocalMusicListActivity it
 * starts, against a SpeakerStandIn from TestEnv. Each test seeds the speaker's songs, or stops it,
 * and sets the phone's Wi-Fi SSID with joinWifi. It then opens the tab and pumps the main looper
 * through waitFor until the screen shows the expected state, and only then asserts. The screen is
 * read through musicList, row and shownTitles, which see only the rows the list has laid out.
 * Sending tests register MediaProvider under the media store authority and insert rows whose paths
 * point at files written by file().
 */
package cn.soltetro.tuyouyou.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import cn.soltetro.tuyouyou.activity.LocalMusicListActivity;
import cn.soltetro.tuyouyou.activity.TuuMainActivity;
import cn.soltetro.tuyouyou.musicmanager.entity.Music;
import cn.soltetro.tuyouyou.musicmanager.logic.UpLoadLogic;
import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.TestEnv;
import standin.SpeakerStandIn;

/** The music tab: songs on the speaker (its hotspot), delete, and sending the phone's MP3s. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	private static final String SN = "12345678";

	/**
	 * Robolectric's application context; joinWifi, file and addMedia all work through it.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void dropConnection() {
		// UpLoadLogic is a process-wide singleton; the next test starts with a fresh one.
		UpLoadLogic.instanceDestory();
	}

	@Test
	public void onHotspotListsSpeakerSongsWithLetterIndex() throws Exception {
		SpeakerStandIn speaker = TestEnv.speaker(SN);
		speaker.addSong("Yesterday", "The Beatles", bytes(1000));
		speaker.addSong("青花瓷", "周杰伦", bytes(2000));
		speaker.addSong("Bad Day", "Daniel Powter", bytes(3000));
		// Twelve more rows after Yesterday give the list enough height below it that it can scroll
		// Yesterday to the top; these songs have an empty singer.
		for (int i = 1; i <= 12; i++) {
			speaker.addSong("Zoo " + i, "", bytes(100));
		}
		joinWifi("TUU_" + SN);

		TuuMainActivity main = openMusicTab();
		// Waits for the first three rows only, because shownTitles counts laid-out rows, not the
		// adapter's count.
		waitFor(() -> shownTitles(main).size() >= 3);

		List<String> titles = shownTitles(main);
		// Expected order follows the sort letters B, Q, Y asserted just below, not the order in
		// which the songs were added.
		assertEquals("Bad Day", titles.get(0));
		assertEquals("青花瓷", titles.get(1));
		assertEquals("Yesterday", titles.get(2));
		assertEquals("B", rowText(main, 0, R.id.musiclist_item_sort));
		assertEquals("Q", rowText(main, 1, R.id.musiclist_item_sort));
		assertEquals("周杰伦", rowText(main, 1, R.id.musiclist_item_singer));
		assertEquals(View.GONE, main.findViewById(R.id.layout_error_no_music).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_error_not_hot).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_edit).getVisibility());

		// The letter index: touching "Y" brings Yesterday to the top of the list.
		View sidebar = main.findViewById(R.id.music_sidebar);
		// The middle of the 25th of 27 equal bands of the sidebar's height, e.g. 540 px tall gives
		// 490 px; the test expects that band to be Y.
		float y = sidebar.getHeight() * 24.5f / 27;
		long now = SystemClock.uptimeMillis();
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		TestEnv.settle(200);
		assertEquals("Y", ((TextView) main.findViewById(R.id.sidebar_center)).getText().toString());
		// Yesterday is adapter position 2 (Bad Day 0, the Q song 1), so touching Y must scroll it
		// to the top.
		assertEquals(2, musicList(main).getFirstVisiblePosition());
		sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));

		// Pull down: a song added on the speaker meanwhile shows up.
		speaker.addSong("Cat", "", bytes(100));
		// Scrolls back to the top first, so the pull-down gesture starts with the list at its
		// start.
		musicList(main).setSelection(0);
		TestEnv.settle(200);
		pullDown(main.findViewById(R.id.music_list_pullList));
		waitFor(() -> shownTitles(main).contains("Cat"));
		// Cat sorts under C, between Bad Day (B) and the Q song, so it lands at index 1.
		assertEquals("Cat", shownTitles(main).get(1));
	}

	@Test
	public void manySongsTitledWithDigitsAreAllListedLastUnderHash() throws Exception {
		SpeakerStandIn speaker = TestEnv.speaker(SN);
		for (int i = 0; i < 40; i++) {
			// Even i gives a title starting with digits ("0 Song", "2 Song"…); odd i gives a
			// letter title, e.g. i=1 gives 'A'+7 = "Hong 1", i=3 gives 'A'+21 = "Vong 3"; so 20 of
			// each.
			speaker.addSong(i % 2 == 0 ? i + " Song" : (char) ('A' + i * 7 % 26) + "ong " + i, "", bytes(100));
		}
		joinWifi("TUU_" + SN);

		TuuMainActivity main = openMusicTab();
		waitFor(() -> shownTitles(main).size() > 0);

		// Reads the adapter rather than the screen, since 40 rows do not all fit; the instanceof
		// check skips adapter items that are not Music.
		List<Music> listed = new ArrayList<Music>();
		Adapter adapter = musicList(main).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Music) {
				listed.add((Music) adapter.getItem(i));
			}
		}
		assertEquals(40, listed.size());
		for (int i = 0; i < 40; i++) {
			// The 20 letter titles must come first with a letter key, and the 20 digit titles last
			// with key '#'.
			assertEquals(i >= 20, listed.get(i).getSortKey() == '#');
		}
	}

	@Test
	public void speakerNotAnsweringShowsRetry() throws Exception {
		// The speaker is stopped before the tab opens, so the first listing attempt gets no
		// answer.
		TestEnv.speaker(SN).stop();
		joinWifi("TUU_" + SN);

		TuuMainActivity main = openMusicTab();
		View retry = main.findViewById(R.id.custom_load_fail_button);
		// waitFor returns quietly on timeout, so the assertion that follows is what fails if the
		// button never appears.
		waitFor(() -> retry.isShown());
		assertTrue(retry.isShown());

		// The test expects the speaker returned by this call to answer the retry and list this one
		// song.
		TestEnv.speaker(SN).addSong("Bad Day", "Daniel Powter", bytes(3000));
		retry.performClick();
		waitFor(() -> shownTitles(main).size() == 1);
		assertEquals("Bad Day", shownTitles(main).get(0));
		assertTrue(!retry.isShown());
	}

	@Test
	public void backOnMusicTabReconnects() throws Exception {
		SpeakerStandIn speaker = TestEnv.speaker(SN);
		speaker.addSong("Apple", "", bytes(100));
		speaker.addSong("Banana", "", bytes(100));
		joinWifi("TUU_" + SN);
		TuuMainActivity main = openMusicTab();
		waitFor(() -> shownTitles(main).size() == 2);

		// Leaving the tab closes the connection; coming back connects again and lists anew.
		main.findViewById(R.id.root_tab_2).performClick();
		// Gives the tab switch time to take effect before Cherry is added, so Cherry can only
		// appear through a new listing.
		TestEnv.settle(500);
		speaker.addSong("Cherry", "", bytes(100));
		main.findViewById(R.id.root_tab_1).performClick();
		waitFor(() -> shownTitles(main).size() == 3);

		// Apple, Banana, Cherry sort in that order, so the new song is last.
		assertEquals("Cherry", shownTitles(main).get(2));
	}

	@Test
	public void emptySpeakerShowsNoMusic() throws Exception {
		TestEnv.speaker(SN);
		joinWifi("TUU_" + SN);

		TuuMainActivity main = openMusicTab();
		// An empty speaker is expected to show the no-music layout and hide the edit button.
		waitFor(() -> main.findViewById(R.id.layout_error_no_music).isShown());

		assertTrue(main.findViewById(R.id.layout_error_no_music).isShown());
		assertEquals(View.GONE, main.findViewById(R.id.iv_edit).getVisibility());
		assertEquals(0, shownTitles(main).size());
	}

	@Test
	public void offHotspotShowsNotHotThenRetryLists() throws Exception {
		SpeakerStandIn speaker = TestEnv.speaker(SN);
		speaker.addSong("Bad Day", "Daniel Powter", bytes(3000));
		// Any SSID without the "TUU_" + SN form is expected to show the not-hotspot layout and
		// hide the add button.
		joinWifi("HomeWifi");

		TuuMainActivity main = openMusicTab();

		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_error_not_hot).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_add).getVisibility());
		assertEquals(0, shownTitles(main).size());

		// On the hotspot now, a tap on the hint retries.
		joinWifi("TUU_" + SN);
		main.findViewById(R.id.layout_error_not_hot).performClick();
		waitFor(() -> shownTitles(main).size() == 1);
		assertEquals(View.GONE, main.findViewById(R.id.layout_error_not_hot).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_add).getVisibility());
		assertEquals("Bad Day", shownTitles(main).get(0));
	}

	@Test
	public void editModeDeletesSelectedSongsThenAll() throws Exception {
		SpeakerStandIn speaker = TestEnv.speaker(SN);
		speaker.addSong("Apple", "", bytes(100));
		speaker.addSong("Banana", "", bytes(100));
		speaker.addSong("Cherry", "", bytes(100));
		joinWifi("TUU_" + SN);
		TuuMainActivity main = openMusicTab();
		waitFor(() -> shownTitles(main).size() == 3);

		main.findViewById(R.id.iv_edit).performClick();
		TestEnv.settle(200);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_del).getVisibility());
		// Selects Apple and Cherry (positions 0 and 2); Banana should be the only song left on the
		// speaker.
		row(main, 0).findViewById(R.id.musiclist_item_layout).performClick();
		row(main, 2).findViewById(R.id.musiclist_item_layout).performClick();
		TestEnv.settle(200);
		main.findViewById(R.id.tv_del).performClick();
		confirmLatestDialog();
		waitFor(() -> shownTitles(main).size() == 1);

		// Checks the speaker itself, not only the screen, so a delete that only hides rows would
		// fail here.
		assertEquals(1, speaker.songs().size());
		assertEquals("Banana", speaker.songs().get(0).getTitle());
		assertEquals(1, shownTitles(main).size());
		assertEquals("Banana", shownTitles(main).get(0));

		// Select all, delete: the speaker is empty and the tab says so.
		main.findViewById(R.id.cb_checkAll).performClick();
		main.findViewById(R.id.tv_del).performClick();
		confirmLatestDialog();
		waitFor(() -> shownTitles(main).isEmpty());

		assertEquals(0, speaker.songs().size());
		assertEquals(0, shownTitles(main).size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_error_no_music).getVisibility());
	}

	@Test
	public void sendsLocalMp3ToSpeakerAndTabListsIt() throws Exception {
		SpeakerStandIn speaker = TestEnv.speaker(SN);
		joinWifi("TUU_" + SN);
		byte[] song = bytes(20000);
		// Registers MediaProvider as the media store, so queries the app makes on MediaStore URIs
		// reach the in-memory table.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		addMedia("你好", "歌手甲", file("nihao.mp3", song), "audio/mpeg");
		addMedia("Morning", "Band", file("morning.mp3", bytes(5000)), "audio/mpeg");
		// A WAV row; the local list is expected to show only the two audio/mpeg rows.
		addMedia("Voice memo", "", file("memo.wav", bytes(5000)), "audio/x-wav");
		TuuMainActivity main = openMusicTab();
		waitFor(() -> main.findViewById(R.id.layout_error_no_music).isShown());

		main.findViewById(R.id.iv_add).performClick();
		// Robolectric records started activities instead of launching them, so the test builds
		// LocalMusicListActivity itself from the recorded intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LocalMusicListActivity.class.getName(), next.getComponent().getClassName());
		LocalMusicListActivity local = Robolectric.buildActivity(LocalMusicListActivity.class, next).setup().get();
		ListView list = (ListView) local.findViewById(R.id.music_list);
		waitFor(() -> list.getChildCount() > 0);

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Morning", text(list.getChildAt(0), R.id.local_musiclist_item_name));
		assertEquals("你好", text(list.getChildAt(1), R.id.local_musiclist_item_name));
		assertEquals("N", text(list.getChildAt(1), R.id.local_musiclist_item_sort));

		// One song tapped, then all of them; send.
		list.getChildAt(1).performClick();
		// Selects everything after one row is already selected; both songs must still be sent,
		// Morning first, as the speaker's order below shows.
		local.findViewById(R.id.local_music_utils_select_layout).performClick();
		local.findViewById(R.id.local_music_send).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(2, speaker.songs().size());
		assertEquals("Morning", speaker.songs().get(0).getTitle());
		SpeakerStandIn.Song sent = speaker.songs().get(1);
		assertEquals("你好", sent.getTitle());
		assertEquals("歌手甲", sent.getSinger());
		// The sent bytes must equal the file's bytes exactly; bytes(20000) is seeded, so the
		// content is repeatable.
		assertArrayEquals(song, sent.getData());
		assertEquals("已导入", text(list.getChildAt(1), R.id.local_musiclist_item_download_state));

		local.findViewById(R.id.local_music_return).performClick();
		assertTrue(local.isFinishing());
		waitFor(() -> shownTitles(main).size() == 2);
		assertEquals("Morning", shownTitles(main).get(0));
		assertEquals("你好", shownTitles(main).get(1));
		assertEquals(View.GONE, main.findViewById(R.id.layout_error_no_music).getVisibility());
	}

	@Test
	public void sendingWhenSpeakerDoesNotAnswerLeavesScreenUsableThenAllSongsGo() throws Exception {
		// The speaker is stopped before any send, so the first send cannot reach it.
		TestEnv.speaker(SN).stop();
		joinWifi("TUU_" + SN);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		addMedia("Morning", "Band", file("morning.mp3", bytes(5000)), "audio/mpeg");
		addMedia("Night", "Band", file("night.mp3", bytes(4000)), "audio/mpeg");
		TuuMainActivity main = openMusicTab();

		main.findViewById(R.id.iv_add).performClick();
		LocalMusicListActivity local = Robolectric.buildActivity(LocalMusicListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) local.findViewById(R.id.music_list);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		local.findViewById(R.id.local_music_send).performClick();
		TextView back = (TextView) local.findViewById(R.id.local_music_return);
		int enabled = local.getResources().getColor(R.color.tuu_music_bottom_return);
		// While a send is running, the return button is expected to show a color other than its
		// enabled color; it must get that color back once the send fails.
		assertTrue(back.getCurrentTextColor() != enabled);
		waitFor(() -> back.getCurrentTextColor() == enabled);

		assertEquals(enabled, back.getCurrentTextColor());
		// A failed send leaves the row's download state empty.
		assertEquals("", text(list.getChildAt(0), R.id.local_musiclist_item_download_state));

		// the speaker answers again: every song sent before it was found reaches it
		SpeakerStandIn speaker = TestEnv.speaker(SN);
		local.findViewById(R.id.local_music_utils_select_layout).performClick();
		local.findViewById(R.id.local_music_send).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, speaker.songs().size());
		back.performClick();
		assertTrue(local.isFinishing());
	}

	@Test
	public void sendingASongWhoseFileIsGoneEndsTheSend() throws Exception {
		TestEnv.speaker(SN);
		joinWifi("TUU_" + SN);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		File morning = file("morning.mp3", bytes(5000));
		addMedia("Morning", "Band", morning, "audio/mpeg");
		TuuMainActivity main = openMusicTab();
		waitFor(() -> main.findViewById(R.id.layout_error_no_music).isShown());

		main.findViewById(R.id.iv_add).performClick();
		LocalMusicListActivity local = Robolectric.buildActivity(LocalMusicListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) local.findViewById(R.id.music_list);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		local.findViewById(R.id.local_music_send).performClick();
		// the file is deleted before the speaker asks for its data
		assertTrue(morning.delete());
		TextView back = (TextView) local.findViewById(R.id.local_music_return);
		int enabled = local.getResources().getColor(R.color.tuu_music_bottom_return);
		waitFor(() -> back.getCurrentTextColor() == enabled);

		assertEquals(enabled, back.getCurrentTextColor());
		assertEquals("", text(list.getChildAt(0), R.id.local_musiclist_item_download_state));
	}

	// ---- the phone around the app

	private void joinWifi(String ssid) throws Exception {
		// Gives Robolectric's WifiManager connection info with the given SSID and an IP address,
		// which is all the tab sees of the network.
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 43, 100 }));
		shadowOf(wm).setConnectionInfo(info);
	}

	private TuuMainActivity openMusicTab() throws Exception {
		// TestEnv.server() is called before the activity is built; settle(1500) then lets the
		// activity's startup work run on the looper.
		TestEnv.server();
		TuuMainActivity main = Robolectric.buildActivity(TuuMainActivity.class,
				new Intent(app, TuuMainActivity.class)).setup().get();
		TestEnv.settle(1500);
		return main;
	}

	/** Runs the main looper until the screen shows what the test waits for (at most 10 s). */
	private static void waitFor(Callable<Boolean> shown) throws Exception {
		// The condition is checked after each 100 ms settle, so the looper always runs at least
		// once; after 10 s of wall time the loop stops without throwing.
		long end = System.currentTimeMillis() + 10000;
		do {
			TestEnv.settle(100);
		} while (!shown.call() && System.currentTimeMillis() < end);
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeding with n makes the content depend only on the length, so equal lengths always give
		// identical bytes and sent data can be compared exactly.
		new Random(n).nextBytes(b);
		return b;
	}

	private File file(String name, byte[] data) throws Exception {
		File dir = new File(app.getFilesDir(), "Music");
		// mkdirs returns false when the directory already exists; the result is ignored because
		// the write below is what matters.
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	/** A row in the phone's media store, as the media scanner adds it. */
	private void addMedia(String title, String artist, File f, String mime) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.DATA, f.getAbsolutePath());
		// The size is read from the file just written, so the file must be created before this row
		// is added.
		v.put(MediaStore.Audio.Media.SIZE, f.length());
		v.put(MediaStore.Audio.Media.MIME_TYPE, mime);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		assertNotNull(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
	}

	private static void pullDown(View pull) {
		float slop = 20;
		// The drag goes 20 px past the slop and then twice 80 dp in pixels, e.g. density 1.5 gives
		// 240 px; events are 10 ms apart, ending with ACTION_UP at the far point.
		float far = 2 * 80 * pull.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 10 + slop, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 10 + slop + far, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 10 + slop + far, 0));
	}

	private static void confirmLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Clicks the view with id textView2 in the latest dialog; the tests that call this expect
		// the delete to go ahead afterward.
		dialog.findViewById(R.id.textView2).performClick();
	}

	// ---- reading the screen

	private static ListView musicList(Activity a) {
		// Reads PullDownListView's mListView field directly to get the inner ListView that holds
		// the rows.
		return ((fm.toyoyo.speaker.lib.PullDownListView) a.findViewById(R.id.music_list_pullList)).mListView;
	}

	private static View row(Activity a, int i) {
		ListView lv = musicList(a);
		// Turns an adapter position into a child index; a row that is not laid out gives null, and
		// text() would then throw.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	private static String rowText(Activity a, int i, int id) {
		return text(row(a, i), id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> shownTitles(Activity a) {
		List<String> titles = new ArrayList<String>();
		ListView lv = musicList(a);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View name = lv.getChildAt(i).findViewById(R.id.musiclist_item_name);
			// Rows with no visible name view are skipped, so only laid-out song rows count and the
			// result can be shorter than the adapter.
			if (name != null && name.isShown()) {
				titles.add(((TextView) name).getText().toString());
			}
		}
		return titles;
	}

	/** The phone's media store: an SQLite table of audio files that answers the app's queries. */
	public static class MediaProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens an in-memory database, so each provider instance starts with an
			// empty table.
			db = SQLiteDatabase.create(null);
			// The column names match the MediaStore.Audio.Media constants addMedia writes, so
			// inserts and the app's queries map directly onto this table.
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
					+ " _data TEXT, _size INTEGER, mime_type TEXT, is_music INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The URI is ignored; every query, with its projection, selection and sort order, goes
			// to the one audio table.
			return db.query("audio", projection, selection, args, null, null, sortOrder);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the row id returned by insert to the given URI, as content providers usually
			// do.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("audio", null, values)));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("audio", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("audio", values, selection, args);
		}

		@Override
		public String getType(Uri uri) {
			// Returns no MIME type for any URI.
			return null;
		}
	}
}
