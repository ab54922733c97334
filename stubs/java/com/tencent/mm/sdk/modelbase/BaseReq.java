// Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq), which is not
// served under this package: a request the app hands to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
