/*
 * Lets the user bind a device by typing its serial number. The serial must be exactly 8
 * characters. The screen makes a random 4-digit code and sends it to the server with the user's
 * id, token and serial. When the server accepts, it opens TuuCheckCodeConfirmActivity for a result
 * and finishes once that screen reports RESULT_OK. The startFromWhere extra controls where leaving
 * goes: when it is "TuuMainActivity", going back opens the login screen and a successful bind
 * opens the main screen. The scan button passes control to the scanner instead.
 */
package cn.soltetro.tuyouyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.BindingDeviceRequestData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.security.SecureRandom;

/**
 * 用户输入序列号绑定设备的界面
 *
 */
public class TuuCheckCodeActivity extends TuuBaseFragmentActivity {
	private EditText et_xuliehao;
	/**
	 * Set on each bind click and read later in onResponseCallBack, so the confirm screen receives
	 * the serial that was actually sent.
	 */
	private String xuliehao;
	/**
	 * Kept in a field for the same reason as the serial; each bind click replaces it with a new
	 * code.
	 */
	private String authcode;
	private ConfirmDialog promptDialog;
	private String startFromWhere;// 标记本界面是从哪里被启动的
	/**
	 * Passed to startActivityForResult and matched in onActivityResult to recognise the confirm
	 * screen's answer.
	 */
	public static final int REQUEST_CODE_TuuCheckCodeConfirmActivity = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_code);
		// Null when the caller sets no extra; every comparison guards with TextUtils.isEmpty
		// before calling equals.
		startFromWhere = getIntent().getStringExtra("startFromWhere");
		initViews();
	}

	private void initViews() {
		// One dialog is created here and reused for every prompt on this screen.
		promptDialog = new ConfirmDialog(this);
		this.initTitleBar();
		mTitleView.setText("SN码绑定");
		et_xuliehao = (EditText) findViewById(R.id.et_xuliehao);
		findViewById(R.id.tv_bind).setOnClickListener(this);
		findViewById(R.id.tv_scan).setOnClickListener(this);
		findViewById(R.id.tv_yanzhengma).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The title back button behaves like the hardware back key in onKeyDown: it opens login
		// only when the screen came from the main screen, and finishes in every case.
		case R.id.title_left_img:
			if (!TextUtils.isEmpty(startFromWhere) && startFromWhere.equals("TuuMainActivity")) {
				Intent intn = new Intent(this, TuuLoginActivity.class);
				intn.putExtra("fromBindSn", true);
				ActivityUtils.startActivity(this, intn);
			}
			ActivityUtils.finishActivity(this);
			break;
		case R.id.tv_scan:
			Intent intet = new Intent(this, MipcaActivityCapture.class);
			// The origin is handed to the scanner so it can route the same way. This screen then
			// finishes, so the scanner takes its place, also as the one that answers the caller.
			intet.putExtra("startFromWhere", startFromWhere);
			intet.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intet);
			finish();
			break;
		case R.id.tv_bind:
			xuliehao = et_xuliehao.getText().toString().trim();
			// The check runs on the trimmed text. For example, "ABCD1234" passes, while "ABC123"
			// (6 characters) shows the format error and returns before any request is sent.
			final int xuliehaoLength = 8;
			if (TextUtils.isEmpty(xuliehao) || xuliehao.length() != xuliehaoLength) {
				promptDialog.showOnlyConfirm("无法绑定", "序列号的格式不正确，请重试。", "确定", new CustomDialogInterface.onConfirmListener() {
					@Override
					public void onClick(View v) {

					}
				});
				return;
			}

			// 随机生成4位验证码
			StringBuilder sb = new StringBuilder();
			final int authLength = 4;
			SecureRandom random = new SecureRandom();
			// Each pass appends one digit from 0 to 9, so the code always has exactly 4 characters
			// and may begin with zero, e.g. "0472"; building a String keeps that leading zero.
			for (int i = 0; i < authLength; i++) {
				sb.append(random.nextInt(10));
			}
			authcode = sb.toString();
			BindingDeviceRequestData request = new BindingDeviceRequestData();
			request.setGender(0);
			UserBean user = TuuUserManager.getInstance().getUser();
			// The stored user id is converted to int for the request through CommUtils.
			request.setOuid(CommUtils.convert2int(user.getUser_id()));
			request.setSn(xuliehao);
			request.setToken(user.getToken());
			request.setVcode(authcode);
			// The activity is passed as the callback, so the result arrives in onResponseCallBack.
			// That method closes the loading indicator shown on the next line.
			NetManager.getInstance(TuuCheckCodeActivity.this).requestDefault(request, null, this);
			showLoading();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {
		// Loading is closed before the action is checked, so any response hides it.
		this.closeLoading();
		// Only responses to the "userbinding" action are handled; other actions are ignored.
		if ("userbinding".equals(taskInfo.getRequestModel().getAction())) {
			// Code 0 means the server accepted the request. The confirm screen then displays the
			// code and later checks whether the binding took effect.
			if (taskInfo.getCode() == 0) {
				Intent intent = new Intent(this, TuuCheckCodeConfirmActivity.class);
				intent.putExtra("fromWhere", "TuuCheckCodeActivity");
				intent.putExtra("xuliehao", xuliehao);
				intent.putExtra("authcode", authcode);
				ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_TuuCheckCodeConfirmActivity);

			} else if (taskInfo.getCode() == 105) {
				if (promptDialog != null) {
					promptDialog.showOnlyConfirm("无法绑定", "查询的设备已经被绑定，请解绑后重试。", "确定", new CustomDialogInterface.onConfirmListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			} else if (taskInfo.getCode() == 103) {
				if (promptDialog != null) {
					promptDialog.showOnlyConfirm("无法绑定", "查询的设备当前不在线，请将设备开机并联网后重试。", "确定", new CustomDialogInterface.onConfirmListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			} else {
				if (promptDialog != null) {
					promptDialog.showOnlyConfirm("无法绑定", "请重试。", "确定", new CustomDialogInterface.onConfirmListener() {
						@Override
						public void onClick(View v) {

						}
					});
				}
			}
		}
	}

	@Override
	public void initHandler() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK closes this screen. A cancelled confirm screen leaves it open for another
		// attempt.
		if (requestCode == REQUEST_CODE_TuuCheckCodeConfirmActivity && resultCode == Activity.RESULT_OK) {
			if (!TextUtils.isEmpty(startFromWhere) && startFromWhere.equals("TuuMainActivity")) {
				ActivityUtils.startActivity(this, TuuMainActivity.class);
			}
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (returns true) and follows the same route as the title back
		// button. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!TextUtils.isEmpty(startFromWhere) && startFromWhere.equals("TuuMainActivity")) {
				Intent intn = new Intent(this, TuuLoginActivity.class);
				intn.putExtra("fromBindSn", true);
				ActivityUtils.startActivity(this, intn);
			}
			ActivityUtils.finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
