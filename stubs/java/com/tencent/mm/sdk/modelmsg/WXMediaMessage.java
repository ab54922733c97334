// Stand-in for the WeChat SDK's message (com.tencent.mm.sdk.modelmsg.WXMediaMessage): the title,
// description, thumbnail and media object of a share.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** The media part of a message, e.g. a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
