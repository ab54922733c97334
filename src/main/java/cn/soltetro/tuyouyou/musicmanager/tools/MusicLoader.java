/*
 * Queries the phone's audio library on a background thread and builds Music items with path, size
 * and lowercase extension. Back on the main thread, it swaps in any song already queued in
 * UpLoadLogic before firing the result.
 */
package cn.soltetro.tuyouyou.musicmanager.tools;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.soltetro.tuyouyou.musicmanager.entity.Music;
import cn.soltetro.tuyouyou.musicmanager.logic.UpLoadLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机里的音频文件. 结果为事件 1: ("0", List&lt;Music&gt;) 或 ("-1", 空列表)
 */
public class MusicLoader extends PropertyObservable {

	/**
	 * Column order matters: the cursor reads id, title, artist, path and size by index 0 to 4.
	 */
	private static final String[] PROJECTION = new String[] {
			MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.SIZE };

	public MusicLoader() {
	}

	/**
	 * 在子线程查询媒体库. decode 为 false(设备只放 MP3)时只取 MP3, 为 true 时取全部音乐
	 */
	public void getMp3Infos(final ContentResolver contentResolver, final boolean decode) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Music> musics = new ArrayList<Music>();
				String code = "0";
				Cursor cursor = null;
				try {
					String selection = MediaStore.Audio.Media.IS_MUSIC + "!=0";
					String[] args = null;
					// An MP3 is matched either by its MIME type or by a path ending in .mp3.
					if (!decode) {
						selection += " AND (" + MediaStore.Audio.Media.MIME_TYPE + "=? OR "
								+ MediaStore.Audio.Media.DATA + " LIKE ?)";
						args = new String[] { "audio/mpeg", "%.mp3" };
					}
					cursor = contentResolver.query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
							selection, args, MediaStore.Audio.Media.TITLE);
					while (cursor != null && cursor.moveToNext()) {
						String path = cursor.getString(3);
						long size = cursor.getLong(4);
						// Entries with no path, or with a size of 0 or less, are skipped.
						if (Utils.isEmpty(path) || size <= 0) {
							continue;
						}
						Music music = new Music();
						music.setKey_id(cursor.getInt(0));
						music.setTitle(cursor.getString(1));
						music.setSonger(cursor.getString(2));
						music.setFilePath(path);
						music.setFileSize(size);
						int dot = path.lastIndexOf('.');
						// The extension is the text after the last dot, lowercased:
						// "/sdcard/Song.MP3" gives "mp3", and a path with no dot gives an empty
						// string.
						music.setExtension(dot < 0 ? "" : path.substring(dot + 1).toLowerCase());
						musics.add(music);
					}
				} catch (Exception e) {
					e.printStackTrace();
					code = "-1";
					musics.clear();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				final String result = code;
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// 已在上传队列里的歌曲用队列里的对象, 界面才能显示它的上传状态
						UpLoadLogic upLoadLogic = UpLoadLogic.getInstance();
						for (int i = 0; i < musics.size(); i++) {
							Music queued = upLoadLogic.get4Id(musics.get(i).getKey_id());
							if (queued != null) {
								musics.set(i, queued);
							}
						}
						fireEvent(1, result, musics);
					}
				});
			}
		}, "music-loader").start();
	}
}
