// Stand-in for the Weibo share SDK's message (com.sina.weibo.sdk.api.WeiboMultiMessage), which is
// not served by Maven Central: the parts of one post, here its text.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
}
