/*
 * Sets the password for a new account and then loads that account's device bindings, as two
 * chained requests. The commit button validates the password and sends a RegistRequestData whose
 * login key and nickname are both the username from the intent. On a successful "register" reply,
 * onResponseCallBack saves the user and password, starts an upload that reports through mHandler,
 * and sends a binding-info request. The activity finishes with RESULT_OK only when the
 * "getuserbindinginfo" reply arrives, so leaving the screen needs both replies in that order.
 */
package cn.soltetro.tuyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.BindingInfoRequestData;
import cn.soltetro.tuyouyou.requestbean.RegistRequestData;
import cn.soltetro.utils.CommUtils;

import engine.net.HttpTypeEnum;
import engine.net.NetManager;
import engine.net.ReturnDataClassTypeEnum;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;

public class TuuPwdSetActivity extends TuuBaseFragmentActivity {
	private EditText passwordEt;
	private TextView tv_commit;
	protected String password;
	private String userName;
	private String authcode;
	private ConfirmDialog promptDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwd_set);

		Intent intent = getIntent();
		userName = intent.getStringExtra("username");
		// Both extras come from the launching intent; getStringExtra gives null when one is
		// missing.
		authcode = intent.getStringExtra("authcode");

		initTitleBar();
		mTitleView.setText("设置密码");

		promptDialog = new ConfirmDialog(this);

		passwordEt = (EditText) findViewById(R.id.password);
		findViewById(R.id.iv_watch_pwd).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					passwordEt.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				return true;
			}

		});
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password = passwordEt.getText().toString().trim();
				// Empty or shorter than six characters after trimming shows the error dialog and
				// sends nothing. For example, " 12345 " trims to five characters and is rejected.
				if (TextUtils.isEmpty(password) || password.length() < 6) {
					promptDialog.showOnlyConfirm("输入错误", "请输入6~20位的密码。",
							"确定", new CustomDialogInterface.onConfirmListener() {

								@Override
								public void onClick(View v) {

								}
							});
					return;
				}
				RegistRequestData cData = new RegistRequestData();
				cData.setLoginkey(userName);
				cData.setNick_name(userName);
				cData.setPass(password);
				cData.setVerify_code(authcode);
				NetManager.getInstance(TuuPwdSetActivity.this).requestDefault(
						cData, UserBean.class, TuuPwdSetActivity.this);
				// The loading view stays up until the register reply closes it.
				showLoading();
			}
		});

	}

	@Override
	public void onResponseCallBack(TaskInfo task) {
		closeLoading();
		if ("register".equals(task.getRequestModel().getAction())) {
			if (task.getCode() == 0) {
				// The cast matches the UserBean class passed with the register request.
				UserBean user = (UserBean) task.getReturnModel();
				TuuUserManager.getInstance().saveUserToLocal(user);
				TuuUserManager.getInstance().saveUserPwdToLocal(password);
				// mHandler comes from initHandler, which ignores any message it receives.
				TuuUserManager.getInstance().uploadRegisteInfoToYT(user,mHandler);

				BindingInfoRequestData cData = new BindingInfoRequestData();
				// The user id is converted to an int because the binding request takes a numeric
				// owner id.
				cData.setOuid(CommUtils.convert2int(user.getUser_id()));
				cData.setToken(user.getToken());
				NetManager.getInstance(TuuPwdSetActivity.this).requestCustom(
						cData, GoloDeviceBean.class, TuuPwdSetActivity.this,
						HttpTypeEnum.get, ReturnDataClassTypeEnum.list, true);

				showLoading();
			} else {
				if (promptDialog != null) {
					promptDialog.showOnlyConfirm("输入错误", task.getMsg() + "",
							"确定", new CustomDialogInterface.onConfirmListener() {

								@Override
								public void onClick(View v) {

								}
							});
				}
			}
		} else if ("getuserbindinginfo".equals(task.getRequestModel()
				.getAction())) {
			if (task.getCode() == 0) {
				// The shared device list is replaced only on success; on failure the previous list
				// stays.
				TuuUserManager.getInstance().goloList = (ArrayList<GoloDeviceBean>) task
						.getReturnModel();
			}
			// Finishes with RESULT_OK even when the binding lookup fails, because registration has
			// already succeeded at this point.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

			}
		};
	}
}
