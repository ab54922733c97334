// Stand-in for the Weibo share SDK's send request
// (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest), which is not served by Maven
// Central: a message and the id of the transaction.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
