package cn.soltetro.utils;

import java.util.List;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;

/**
 * What the speaker plays, as reported by the box: the play type (0 live radio, 1 radio
 * playback, 2 album, -1 nothing yet), the play list and the index in it, the box state and the
 * position.
 */
public class PlayManager {
	/**
	 * Playback engine messages: the box state (arg2), and the position (arg1 current, arg2 total).
	 */
	private static final int MSG_BOX_STATE = 1000;
	private static final int MSG_POSITION = 1001;

	private static PlayManager gInstance;

	private int mPlayType = -1;
	private Object mPlayListData;
	private int mPlayIndex = 0;
	private int mBoxState = 0;
	private int mCurPosition = 0;
	private int mTotalTime = 0;

	public static synchronized PlayManager getInstance() {
		if (gInstance == null) {
			gInstance = new PlayManager();
		}
		return gInstance;
	}

	public synchronized int getPlayType() {
		return mPlayType;
	}

	/**
	 * The play list: a RadioListData (type 0), a RadioDetailsPageData (type 1) or an
	 * AlbumChaptersListData (type 2); null before the box reported anything.
	 */
	public synchronized Object getPlayListData() {
		return mPlayListData;
	}

	/**
	 * Takes over what the box plays: the type, its play list and the index playing.
	 */
	public synchronized void syncBoxState(int playType, Object listData, int playIndex) {
		mPlayType = playType;
		mPlayListData = listData;
		mPlayIndex = playIndex;
	}

	public synchronized void handlePlaybackEngineMessage(int what, int arg1, int arg2) {
		switch (what) {
		case MSG_BOX_STATE:
			mBoxState = arg2;
			break;
		case MSG_POSITION:
			mCurPosition = arg1;
			mTotalTime = arg2;
			break;
		default:
			break;
		}
	}

	/**
	 * The item playing: the station, chapter or station of the playback; null when nothing plays.
	 */
	public synchronized GeneralBaseData getCurPlayData() {
		List<?> list = null;
		int index = mPlayIndex;
		if (mPlayListData instanceof RadioListData) {
			list = ((RadioListData) mPlayListData).mList;
		} else if (mPlayListData instanceof AlbumChaptersListData) {
			list = ((AlbumChaptersListData) mPlayListData).mList;
			index = ((AlbumChaptersListData) mPlayListData).playIndex;
		} else if (mPlayListData instanceof RadioDetailsPageData) {
			return ((RadioDetailsPageData) mPlayListData).radio;
		}
		if (list != null && index >= 0 && index < list.size() && list.get(index) instanceof GeneralBaseData) {
			return (GeneralBaseData) list.get(index);
		}
		return null;
	}

	/**
	 * Name of what plays: the album of an album list, otherwise the item playing; "" when nothing.
	 */
	public synchronized String getPlayTitle() {
		if (mPlayListData instanceof AlbumChaptersListData) {
			GeneralBaseData album = ((AlbumChaptersListData) mPlayListData).album;
			if (album != null && album.name != null) {
				return album.name;
			}
		}
		GeneralBaseData data = getCurPlayData();
		if (data != null && data.name != null) {
			return data.name;
		}
		return "";
	}
}
