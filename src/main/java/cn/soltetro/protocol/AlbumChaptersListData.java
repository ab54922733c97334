/*
 * Serializable playlist that holds an album, its chapter entries in mList and the index of the
 * entry now playing.
 */
package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 专辑播放列表：专辑、章节列表和正在播放的序号
 */
public class AlbumChaptersListData implements Serializable {
	private static final long serialVersionUID = 1L;
	public GeneralBaseData album;
	public ArrayList<GeneralBaseData> mList = new ArrayList<GeneralBaseData>();
	public int playIndex = 0;
}
