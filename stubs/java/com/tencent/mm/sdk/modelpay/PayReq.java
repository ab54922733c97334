// Stand-in for the WeChat SDK's pay request (com.tencent.mm.sdk.modelpay.PayReq), which is not
// served under this package: the prepaid order the app hands to IWXAPI.sendReq. No payment is
// ever made or answered by the stand-in SDK.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
