/*
 * Takes a device SN and decides whether it may still buy a plan before opening the purchase web
 * page. A tap on "next" checks the SN and asks the QueryTyyLL singleton to query the device, which
 * replies through mHandler. A found device triggers a server-time request through
 * GetServerTimePage. If the server time is not yet 90 days past the device's end date, the SN is
 * stored in TuuUserManager and the purchase page opens. A static flag is set when that page is
 * launched and cleared in onDestroy.
 */
package cn.soltetro.tuyouyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.soltetro.protocol.GetServerTimePage;
import cn.soltetro.protocol.QueryTyyLL;
import cn.soltetro.protocol.getUserFlowData;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.utils.DateUtils;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

public class TuuQuickRechargeActivity extends TuuBaseFragmentActivity {
	private EditText et_xuliehao;
	protected String snNumber;
	private ConfirmDialog promptDialog;
	protected GetServerTimePage getServerTimePage;
	/**
	 * Static, so it is shared by every instance and readable from other classes. It is 1 after
	 * this screen has opened the purchase page and goes back to 0 when the activity is destroyed.
	 */
	public static int from_quick_recharge_activity = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_recharge);

        // Adds this activity to the application-wide activity list.
        SolteTroApplication.activitys.add(this);

		initTitleBar();
		promptDialog = new ConfirmDialog(this);
		mTitleView.setText("输入SN码");
		et_xuliehao = (EditText) findViewById(R.id.et_xuliehao);

		findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The length check trims the text, but the untrimmed text is what gets queried and
				// stored.
				snNumber = et_xuliehao.getText().toString();
				// Fewer than eight characters after trimming is rejected. For example, " 1234567 "
				// trims to seven characters.
				if (TextUtils.isEmpty(snNumber) || snNumber.trim().length()  < 8) {
					promptDialog.showOnlyConfirm(
							"提示",
							"请输入正确的SN码。",
							"确定",
							new CustomDialogInterface.onConfirmListener() {

								@Override
								public void onClick(View v) {

								}
							});
					return;
				}
				queryFlowData();
			}
		});
	}

	@Override
	public void onResponseCallBack(TaskInfo task) {

	}
	
	@Override
	public void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Drops replies that arrive while the activity is finishing, so no dialog or web
				// page opens over a closing screen.
				if (isFinishing()) {
					return;
				}
				switch (msg.what) {
				// 查询流量卡 回调
				case 880:
				// Message codes 880 and 892 run the same branch. The query result is read back
				// from the singleton, not from the message.
				case 892:
					QueryTyyLL queryTyyLL = QueryTyyLL.getInstance(
							TuuQuickRechargeActivity.this, mHandler);
					getUserFlowData info = queryTyyLL.getQueryData();
					// A null result ends the flow here with the "device does not exist" dialog.
					// Otherwise the loading view stays up until the server-time reply.
					if (info == null) {
						closeLoading();
						if (promptDialog != null) {
							promptDialog.showOnlyConfirm("提示",
									"此设备不存在，请重新输入。",
									"确定", new CustomDialogInterface.onConfirmListener() {
										@Override
										public void onClick(View v) {
										}
									});
						}
						return;
					}
					// Created on first use and then reused; refresh starts a new server-time
					// request each time.
					if (getServerTimePage == null) {
						getServerTimePage = new GetServerTimePage(null, "",
								mHandler, null);
					}
					getServerTimePage.refresh("");
					break;
				case 891:
					closeLoading();
					CommUtils.showToast(TuuQuickRechargeActivity.this,
							"设备查询失败，请重试");
					break;

				// 获取服务器时间回调
				case 6810:
				case 6812:
					closeLoading();
					// A missing page object or empty data ends the flow with a failure toast;
					// otherwise the first entry's time is used.
					if (getServerTimePage == null ||getServerTimePage.mData.size() == 0) {
						CommUtils.showToast(TuuQuickRechargeActivity.this,
								"设备查询失败，请重试");
						return;
					}
					QueryTyyLL queryTyyLL1 = QueryTyyLL.getInstance(
							TuuQuickRechargeActivity.this, mHandler);
					getUserFlowData queryData = queryTyyLL1.getQueryData();
					// Both times are compared as plain longs against an offset in milliseconds.
					long mServerTime = DateUtils.getTime(getServerTimePage.mData.get(0).getNow());
					long edateTime = CommUtils.convert2long(queryData.edate.trim());
					// 90 days after the end date
					long expiryTime = edateTime + 7776000000L;
					// Worked example: an end time of 1,700,000,000,000 gives an expiry of
					// 1,707,776,000,000, and any server time equal to or after that blocks the
					// purchase.
					if (mServerTime >= expiryTime) {
						if (promptDialog != null) {
							promptDialog.showOnlyConfirm("提示",
									"该设备已过期，无法继续购买套餐。",
									"确定", new CustomDialogInterface.onConfirmListener() {

										@Override
										public void onClick(View v) {

										}
									});
						}
						return;
					}
					// The page address is the configured base URL with "ljgm.html" appended.
					String urlAct = GetConf.getInstance().getCreateCommunityUrl() + "ljgm.html";
					// The SN is stored before the web view opens, so it is already set when the
					// purchase page runs.
					TuuUserManager.getInstance().setQuickRechargeTsn(snNumber);
					ActivityUtils.startWebView(TuuQuickRechargeActivity.this, urlAct, "立即购买", "");
					from_quick_recharge_activity = 1;
					break;

				case 6811:
					closeLoading();
					CommUtils.showToast(TuuQuickRechargeActivity.this,
							"设备查询失败，请重试");
					break;

				default:
					break;
				}
			}
				
		};
	}
	
	private void queryFlowData() {
		QueryTyyLL queryTyyLL = QueryTyyLL.getInstance(this, mHandler);
		queryTyyLL.QueryTyy(snNumber, mHandler);
		showLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the static flag so a later screen does not see a stale value from this one.
		from_quick_recharge_activity = 0;
	}
}
