/*
 * Resets a forgotten password in two steps: it sends a verification code to a phone number, then
 * checks that code before opening the new-password screen. Both button listeners check the phone
 * number first and then send a request through NetManager; all responses come back to
 * onResponseCallBack, which tells them apart by request URL or action. A Handler countdown shared
 * through the time field disables the send-code button for about a minute. The activity returns
 * RESULT_OK to its caller either to ask for registration or to hand back the phone number after a
 * reset.
 */
package cn.soltetro.tuyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.requestbean.AuthcodeRequestData;
import cn.soltetro.tuyouyou.requestbean.VerifycodeRequestData;
import cn.soltetro.tuyouyou.utils.GeneralUtils;
import cn.soltetro.utils.ActivityUtils;

import engine.net.HttpTypeEnum;
import engine.net.NetManager;
import engine.net.ReturnDataClassTypeEnum;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

/**
 * 
 * 重设密码界面
 */
public class TuuFindBackPwdActivity extends TuuBaseFragmentActivity{

	/**
	 * The code input is the view with id password; both fields are read again when the response
	 * arrives, not kept from the click.
	 */
	private EditText username,verifyCode;
	private TextView tv_findback,tv_yanzhengma;
	/**
	 * Seconds left on the send-code countdown; startTimer and stopTimer set it, and the handler
	 * counts it down.
	 */
	protected int time;
	private ConfirmDialog promptDialog;
	public static final int REQUEST_CODE_TuuPwdFindSetActivity = 101;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findback_pwd);
		initviews();
	}

	private void initviews() {
		// Created before the listeners because every check failure and server error reuses this
		// one dialog.
		promptDialog = new ConfirmDialog(this);
		initTitleBar();
		mTitleView.setText("找回密码");
		username = (EditText) findViewById(R.id.userName);
		verifyCode = (EditText) findViewById(R.id.password);
		tv_findback = (TextView) findViewById(R.id.tv_findback);
		tv_yanzhengma = (TextView) findViewById(R.id.tv_yanzhengma);
		
		tv_yanzhengma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String userName = username.getText().toString().trim();
				// The number must be non-empty, exactly 11 characters and pass isMobileNO; the
				// return stops any request or countdown for bad input.
				if (TextUtils.isEmpty(userName) || userName.length() != 11 || !GeneralUtils.isMobileNO(userName)) {
					promptDialog.showOnlyConfirm("输入错误", "请输入正确的手机号码。", "确定",new CustomDialogInterface.onConfirmListener() {
						public void onClick(View view) {
						}
					});
					return;
				}else{
					AuthcodeRequestData request = new AuthcodeRequestData();
					request.setReq_info(userName);
					request.setIs_check("2");
					// onResponseCallBack finds this reply by comparing the same URL string, so
					// both literals must stay identical.
					NetManager.getInstance(TuuFindBackPwdActivity.this).requestCustomUrl(request,
							null, TuuFindBackPwdActivity.this, HttpTypeEnum.post,
							ReturnDataClassTypeEnum.object,
							true, "http://base.api.vendor.example/?action=verifycode.req_send_code&app_id=YOUR_APP_ID");

					// The countdown starts at once, without waiting for the reply; only codes
					// 30030 and 30031 stop it early.
					startTimer();
				}
			}
		});
		
		tv_findback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String userName = username.getText().toString().trim();
				String yanzhengma = verifyCode.getText().toString().trim();
				if (TextUtils.isEmpty(userName) || userName.length() != 11 || !GeneralUtils.isMobileNO(userName)) {
					promptDialog.showOnlyConfirm("输入错误", "请输入正确的手机号码。", "确定",new CustomDialogInterface.onConfirmListener() {
						public void onClick(View view) {
						}
					});
					return;
				}else if(TextUtils.isEmpty(yanzhengma)){ 
					promptDialog.showOnlyConfirm("输入错误", "请输入正确的验证码。", "确定",new CustomDialogInterface.onConfirmListener() {
						public void onClick(View view) {
						}
					});
					return;
				}else{
					VerifycodeRequestData request = new VerifycodeRequestData();
					request.setReq_info(userName);
					request.setVerify_code(yanzhengma);
					// The reply is sent to the default endpoint and recognised by its action
					// "verifycode"; showLoading is undone by closeLoading at the top of the
					// callback.
					NetManager.getInstance(TuuFindBackPwdActivity.this).requestDefault(request,
							null, TuuFindBackPwdActivity.this);

					showLoading();
				}
			}
		});
	}

	/**
	 * 开始计时
	 */
	protected void startTimer() {
		// Message 1001 is handled at once, so the label changes to the countdown text with no
		// one-second gap.
		time = 60;
		tv_yanzhengma.setClickable(false);
		tv_yanzhengma.setEnabled(false);
		mHandler.sendEmptyMessage(1001);
	}
	/**
	 * 停止计时
	 */
	protected void stopTimer() {
		time = 60;
		tv_yanzhengma.setClickable(true);
		tv_yanzhengma.setEnabled(true);
		tv_yanzhengma.setText("获取验证码");
		// Removing the queued tick stops a pending 1001 from disabling the button and rewriting
		// the label after the reset.
		mHandler.removeMessages(1001);
	}


	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {
		// Runs for every reply, including send-code replies, for which no spinner was shown.
		closeLoading();
		if("http://base.api.vendor.example/?action=verifycode.req_send_code&app_id=YOUR_APP_ID".equals(taskInfo.getCustomRequestUrl())){
			if(taskInfo.getCode() == 30030){ // 号码尚未注册
				if(promptDialog != null){
					stopTimer();
					promptDialog.showCancelAndConfirm("找回密码错误", "此号码尚未注册，请您注册。", "取消", "注册", 
							new CustomDialogInterface.onCancelListener() {
								
								@Override
								public void onClick(View view) {
								}
							}, 
							new CustomDialogInterface.onConfirmListener() {
								
								@Override
								public void onClick(View view) {
									Intent in = new Intent();
									// The login screen reads event "startregister" plus the number
									// to open registration with the number filled in.
									in.putExtra("event", "startregister");
									in.putExtra("username", username.getText().toString().trim());
									TuuFindBackPwdActivity.this.setResult(RESULT_OK, in);
									TuuFindBackPwdActivity.this.finish();
								}
							}
							);
				}
			}else if(taskInfo.getCode() == 30031){ // 验证码发送次数过于频繁
				if(promptDialog != null){
					stopTimer();
						promptDialog.showOnlyConfirm("提示", "您请求验证码过于频繁，请稍后再试", "确定", new CustomDialogInterface.onConfirmListener() {
							
							@Override
							public void onClick(View view) {
							}
						});
				}
			}
		}else if("verifycode".equals(taskInfo.getRequestModel().getAction())){
			if(taskInfo.getCode() == 0){
				// The reset screen gets the phone number and the code that the server just
				// accepted.
				Intent intent = new Intent(this, TuuPwdFindSetActivity.class);
				intent.putExtra("username", username.getText().toString().trim());
				intent.putExtra("authcode", verifyCode.getText().toString().trim());
				ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_TuuPwdFindSetActivity);
			}else{
				if(promptDialog != null){
					promptDialog.showOnlyConfirm("输入错误", "请输入正确的验证码。", "确定",new CustomDialogInterface.onConfirmListener() {
						public void onClick(View view) {
						}
					});
				}
			}
		}
	}

	@Override
	public void initHandler() {
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					// Example: time 60 shows "60秒后重试" and becomes 59; this repeats down to showing
					// 0 and becoming -1, and that next tick calls stopTimer, about 61 seconds in
					// all.
					if (time >= 0) {
						tv_yanzhengma.setText(time + "秒后重试");
						time--;
						mHandler.sendEmptyMessageDelayed(1001, 1000);
					} else {
						stopTimer();
						
					}
					break;
				}
			}

		};
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_TuuPwdFindSetActivity == requestCode) {
			if (RESULT_OK == resultCode) {
				// No "event" extra is set, so the caller treats this result as a finished reset
				// and only fills in the username.
				Intent in = new Intent();
				in.putExtra("username", username.getText().toString().trim());
				TuuFindBackPwdActivity.this.setResult(RESULT_OK, in);
				TuuFindBackPwdActivity.this.finish();
			}
		}
	}
	
}
