/*
 * Waits for the server to confirm a device binding after the previous screen's request was
 * accepted. It shows the 4-digit code it received, then a handler ticks once per second. On the
 * tenth tick it fetches the user's bound-device list once. If that list contains the serial, the
 * list JSON and the current serial are saved, the device info is uploaded, and closing the success
 * dialog returns RESULT_OK. Every other outcome shows a failure dialog and finishes without a
 * result.
 */
package cn.soltetro.tuyouyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.BindingInfoRequestData;
import cn.soltetro.utils.CommUtils;

import engine.net.HttpTypeEnum;
import engine.net.NetManager;
import engine.net.ReturnDataClassTypeEnum;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;

public class TuuCheckCodeConfirmActivity extends TuuBaseFragmentActivity {
	private TextView tv_authcode;
	private ConfirmDialog promptDialog;
	private String authcode;
	private String xuliehao;
	private ProgressBar pb_check_code_confirm;
	/**
	 * Set to true only when the fetched list contains the requested serial; this screen never
	 * resets it.
	 */
	private boolean bindSuccess;
	/**
	 * Counts handler ticks from 1 to 10 and resets to 0 when the query is sent.
	 */
	private int count;
	public final int HANDLER_MSG_WHAT_JISHI = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_code_confirm);
		initViews();
	}

	private void initViews() {
		promptDialog = new ConfirmDialog(this);
		this.initTitleBar();
		mTitleView.setText("扫描绑定");
		tv_authcode = (TextView) findViewById(R.id.tv_xuliehao);
		pb_check_code_confirm = (ProgressBar) findViewById(R.id.pb_check_code_confirm);

		Intent intent = getIntent();
		String fromWhere = intent.getStringExtra("fromWhere");
		// Both values come from TuuCheckCodeActivity's extras and are used as given.
		authcode = intent.getStringExtra("authcode");
		xuliehao = intent.getStringExtra("xuliehao");

		tv_authcode.setText(authcode);

		// Starts the tick chain through mHandler, which initHandler creates. This first message is
		// handled without delay and makes count 1.
		mHandler.sendEmptyMessage(HANDLER_MSG_WHAT_JISHI);
		if (TuuCheckCodeActivity.class.getSimpleName().equals(fromWhere)) {

		} else if (MipcaActivityCapture.class.getSimpleName().equals(fromWhere)) {

		}
	}

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {
		this.closeLoading();
		// Only the device-list action is handled; the progress bar is hidden whatever the outcome.
		if ("getuserbindinginfo".equals(taskInfo.getRequestModel().getAction())) {
			if (pb_check_code_confirm != null) {
				pb_check_code_confirm.setVisibility(View.GONE);
			}
			if (taskInfo.getCode() == 0) {
				// The cast depends on the request asking for a list of GoloDeviceBean. The result
				// replaces the manager's shared list even when it is empty or null.
				TuuUserManager.getInstance().goloList = (ArrayList<GoloDeviceBean>) taskInfo.getReturnModel();
				if (TuuUserManager.getInstance().goloList != null && TuuUserManager.getInstance().goloList.size() != 0) {
					String json = taskInfo.getReturnJson();
					TuuUserManager.getInstance().saveDeviceListJsonToLocal(json);
					for (GoloDeviceBean goloDeviceBean : TuuUserManager.getInstance().goloList) {
						// The loop stops at the first device whose serial matches the one being
						// bound.
						if (goloDeviceBean.getSn().equals(xuliehao)) {
							bindSuccess = true;
							// 获取到已经绑定的设备后，同时保存设备列表json到本地，和保存当前设备SN到本地。
							TuuUserManager.getInstance().saveCurrentDeviceToLocal(xuliehao);
							// The matched device and this screen's handler are handed to the
							// manager for the upload.
							TuuUserManager.getInstance().uploadDeviceInfoToYT(goloDeviceBean, mHandler, true);
							break;
						}
					}
					// Only this branch sets RESULT_OK, and it does so when the dialog is
					// confirmed. The failure branches just finish, so the caller stays open.
					if (bindSuccess) {

						if (promptDialog != null) {
							promptDialog.showOnlyConfirm("绑定成功", "", "确定", new CustomDialogInterface.onConfirmListener() {
								@Override
								public void onClick(View v) {
									TuuCheckCodeConfirmActivity.this.setResult(Activity.RESULT_OK);
									finish();
								}
							});
						}
					} else {
						if (promptDialog != null) {
							promptDialog.showOnlyConfirm("绑定失败", "未收到设备端的确认，请重试。", "确定", new CustomDialogInterface.onConfirmListener() {
								@Override
								public void onClick(View v) {
									finish();
								}
							});
						}
					}
				} else {
					if (promptDialog != null) {
						promptDialog.showOnlyConfirm("绑定失败", "未收到设备端的确认，请重试。", "确定", new CustomDialogInterface.onConfirmListener() {
							@Override
							public void onClick(View v) {
								if (!isFinishing()) {
									finish();
								}
							}
						});
					}
				}
			} else {
				if (promptDialog != null) {
					promptDialog.showOnlyConfirm("绑定失败", "未收到设备端的确认，请重试。", "确定", new CustomDialogInterface.onConfirmListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			}
		}
	}

	@Override
	public void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_MSG_WHAT_JISHI:
					// 每秒计时一次，满10秒后查询绑定结果
					count++;
					final int countMax = 10;
					// Worked timing: the first tick runs at once (count 1), then nine more follow
					// 1000 ms apart. The query therefore goes out about 9 s after the screen
					// opens. No further tick is scheduled, so exactly one query is sent.
					if (count == countMax) {
						count = 0;
						// Drops any tick still pending so the chain stops here.
						mHandler.removeMessages(HANDLER_MSG_WHAT_JISHI);
						BindingInfoRequestData request = new BindingInfoRequestData();
						UserBean user = TuuUserManager.getInstance().getUser();
						request.setOuid(CommUtils.convert2int(user.getUser_id()));
						request.setToken(user.getToken());
						// Sends a GET that expects a list of GoloDeviceBean, with this activity as
						// the callback.
						NetManager.getInstance(TuuCheckCodeConfirmActivity.this).requestCustom(request,
								GoloDeviceBean.class, TuuCheckCodeConfirmActivity.this, HttpTypeEnum.get,
								ReturnDataClassTypeEnum.list, true);
					} else {
						Message message = mHandler.obtainMessage(HANDLER_MSG_WHAT_JISHI);
						final int jishiDelay = 1000;
						mHandler.sendMessageDelayed(message, jishiDelay);
					}
					break;
				}
			}
		};
	}
}
