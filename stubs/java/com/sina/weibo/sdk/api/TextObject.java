// Stand-in for the Weibo share SDK's text part of a message (com.sina.weibo.sdk.api.TextObject),
// which is not served by Maven Central.
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
