// Stand-in for the Alipay SDK's pay call (com.alipay.sdk.app.PayTask), which is not served by Maven
// Central. It reaches no Alipay and never pays: each order it is handed is kept, so a run can read
// it, and answered unpaid (resultStatus 4000, the order is not paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayTask {

	/** Orders handed to pay, oldest first. */
	public static final List<String> ORDERS = new ArrayList<String>();

	public PayTask(Activity activity) {
	}

	/** Answers "resultStatus={..};result={..};memo={..}"; the status is never 9000 (paid). */
	public String pay(String orderInfo) {
		synchronized (ORDERS) {
			ORDERS.add(orderInfo);
		}
		return "resultStatus={4000};result={};memo={支付宝不可用，订单未支付}";
	}
}
