/*
 * Sets a new password during password recovery, using the username and verification code passed in
 * by the launching intent. A tap on the commit button checks the password's length, sends a
 * FindBackPwdRequestData through NetManager with this activity as the callback, and shows a
 * loading view. onResponseCallBack closes that view, and on a successful "resetpass" reply it
 * stores the password locally and finishes with RESULT_OK. The password field links the two steps:
 * it is filled at submit and read when the reply arrives.
 */
package cn.soltetro.tuyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.FindBackPwdRequestData;

import engine.net.NetManager;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

public class TuuPwdFindSetActivity extends TuuBaseFragmentActivity {
	private EditText passwordEt;
	private TextView tv_commit;
	/**
	 * Holds the trimmed text from the moment of submit, so the value saved on success is the one
	 * that was sent, even if the field is edited while waiting.
	 */
	protected String password;
	private String userName;
	private String authcode;
	private ConfirmDialog promptDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_set);

		Intent intent = getIntent();
		// getStringExtra returns null for a missing extra, so both values can reach the request as
		// null.
		userName = intent.getStringExtra("username");
		authcode = intent.getStringExtra("authcode");

		promptDialog = new ConfirmDialog(this);
		initTitleBar();
		mTitleView.setText("设置密码");

		passwordEt = (EditText) findViewById(R.id.password);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password = passwordEt.getText().toString().trim();
				// Rejects empty input and anything under six characters after trimming, for
				// example "abc12" (five characters), and returns before any request is sent.
				if (TextUtils.isEmpty(password)
						|| password.length() < 6) {
					promptDialog.showOnlyConfirm(
							"输入错误",
							"请输入6~20位的密码。",
							"确定",
							new CustomDialogInterface.onConfirmListener() {

								@Override
								public void onClick(View v) {

								}
							});
					return;
				}
				FindBackPwdRequestData cData = new FindBackPwdRequestData();
				cData.setConfirm_pass(password);
				// The same text fills both the password and the confirmation, so the user types it
				// only once.
				cData.setPass(password);
				cData.setVerify_code(authcode);
				cData.setReq(userName);
				NetManager.getInstance(TuuPwdFindSetActivity.this)
						.requestDefault(cData, UserBean.class,
								TuuPwdFindSetActivity.this);
				// The loading view stays up until onResponseCallBack closes it.
				showLoading();
			}
		});
		findViewById(R.id.iv_watch_pwd).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Shows the password as plain text only while the eye icon is held down.
					passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					passwordEt.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Returning true consumes ACTION_DOWN, which is what lets this listener receive
				// the matching ACTION_UP that hides the text again.
				return true;
			}

		});
	}

	@Override
	public void initHandler() {
		
	}

	@Override
	public void onResponseCallBack(TaskInfo task) {
		// Closes the loading view first, whatever the action or result.
		closeLoading();
		if ("resetpass".equals(task.getRequestModel().getAction())) {
			if (task.getCode() == 0) {
				TuuUserManager.getInstance().saveUserPwdToLocal(password);
				setResult(RESULT_OK);
				finish();
			} else {
				if (promptDialog != null) {
					promptDialog.showOnlyConfirm(
							"输入错误",
							task.getMsg() + "",
							"确定",
							new CustomDialogInterface.onConfirmListener() {

								@Override
								public void onClick(View v) {

								}
							});
				}
			}
		}
	}
}
