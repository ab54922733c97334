/*
 * Serializable record of a collected channel's two names and its availability flag, each starting
 * as an empty string.
 */
package fm.toyoyo.speaker.bean;

import java.io.Serializable;

/**
 * 收藏的频道：ChannelName 中文名，ChannelEnName 英文名，ChannelAvailable "1" 可用 / "0" 不可用
 */
public class CollectionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ChannelName = "";
	public String ChannelEnName = "";
	public String ChannelAvailable = "";
}
