/*
 * First step of sign-up: the user enters an 11-digit mobile number, asks for an SMS code, then
 * submits the code for checking. The send-code button starts a 60-second countdown driven by
 * message 1001 on mHandler, which re-posts itself each second until stopTimer cancels it. Both
 * network replies come back through onResponseCallBack: send-code errors stop the countdown and
 * show a dialog, and a successful code check opens TuuPwdSetActivity for a result. When that
 * screen returns RESULT_OK, this one either hands the result back to the login screen or opens the
 * main screen, then finishes.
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
import cn.soltetro.utils.GetConf;

import engine.net.HttpTypeEnum;
import engine.net.NetManager;
import engine.net.ReturnDataClassTypeEnum;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

/**
 * Description:注册页面1
 */
public class TuuRegisterActivity extends TuuBaseFragmentActivity {

    /**
     * Request code for the password-setting screen; onActivityResult only acts on results carrying
     * this value.
     */
    public static final int REQUEST_CODE_TuuPwdSetActivity = 101;
    private EditText username,verifyCode;
    private TextView tv_register;
    /**
     * Read from the launching intent and defaults to false; decides in onActivityResult whether to
     * return a result or open the main screen.
     */
    private boolean isFromLogin;
    private String usernameStr;

    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {
    	// Runs for every reply, so the loading indicator shown after a verify request is always
    	// dismissed before the reply is handled.
    	closeLoading();
    	
        // The send-code request is matched by its URL because it was sent through
        // requestCustomUrl with this same string. The two literals must stay identical or this
        // branch never runs.
        if("http://base.api.verify.example/?action=verifycode.req_send_code&app_id=YOUR_APP_ID".equals(taskInfo.getCustomRequestUrl())){//发验证码回调
            // Code 0 and any non-zero code other than 110001 and 30031 show no dialog and leave
            // the countdown running.
            if(taskInfo.getCode()!=0){
                if(taskInfo.getCode() == 110001){
                    if(promptDialog!=null){
                    	// Stopping the countdown re-enables the button, so the user can ask again
                    	// right after the dialog.
                    	stopTimer();
                        promptDialog.showOnlyConfirm("注册失败", "此号码已经被注册。", "确定", new CustomDialogInterface.onConfirmListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                }else if(taskInfo.getCode() == 30031){
                    if(promptDialog!=null){
                    	stopTimer();
                        promptDialog.showOnlyConfirm("提示", "您请求验证码过于频繁，请稍后再试", "确定", new CustomDialogInterface.onConfirmListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                }
                return;
            }
        }else if("verifycode".equals(taskInfo.getRequestModel().getAction())){//验证码校验
            if(taskInfo.getCode() == 0) {//验证码正确
                Intent intent = new Intent(TuuRegisterActivity.this,TuuPwdSetActivity.class);
                // The number and code are read again from the inputs when the reply arrives, so
                // edits made while waiting are what get passed on.
                intent.putExtra("username",username.getText().toString().trim());
                intent.putExtra("authcode",verifyCode.getText().toString().trim());
                ActivityUtils.startActivityForResult(TuuRegisterActivity.this, intent, REQUEST_CODE_TuuPwdSetActivity);
            }else{
                if (promptDialog != null) {
                    // Concatenating with "" turns a null server message into the text "null"
                    // rather than throwing.
                    promptDialog.showOnlyConfirm("输入错误", taskInfo.getMsg()+"", "确定", new CustomDialogInterface.onConfirmListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        }
    }
    private ConfirmDialog promptDialog;
    @Override
    public void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001://倒计时
                        // Worked trace: startTimer sets time to 60, so the first tick shows
                        // "60秒后重试". Each tick shows the value and then decrements it. The tick
                        // that shows 0 leaves time at -1, and the next tick stops the timer, about
                        // 61 seconds in all.
                        if(time < 0){
                            stopTimer();
                        }else{
                        	//验证码获取倒计时
                    		tv_yanzhengma.setText(time + "秒后重试");
                    		time -- ;
                    		// Re-posts itself one second later; this chain is the whole timer, and
                    		// stopTimer breaks it with removeMessages.
                    		mHandler.sendEmptyMessageDelayed(1001, 1000);
                        }
                        break;
                }
            }
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_tuu);
        isFromLogin = getIntent().getBooleanExtra("isFromLogin",false);
        usernameStr = getIntent().getStringExtra("username");
        initviews();
        // Fills in a number passed by the caller and puts the cursor after it.
        if(!TextUtils.isEmpty(usernameStr)){
        	username.setText(usernameStr);
        	username.setSelection(usernameStr.length());
        }
    }
    private TextView tv_yanzhengma;
    private void initviews() {
        promptDialog = new ConfirmDialog(this);
        initTitleBar();
        mTitleView.setText("新用户注册");
        username = (EditText) findViewById(R.id.userName);
        verifyCode = (EditText) findViewById(R.id.password);
        tv_register = (TextView) findViewById(R.id.tv_regist);
        findViewById(R.id.ll_des).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy page is the configured base URL with "privacy_desc.html" appended.
                String UrlStr = GetConf.getInstance().getCreateCommunityUrl() + "privacy_desc.html";
                ActivityUtils.startWebView(TuuRegisterActivity.this, UrlStr, "隐私政策", "");
            }
        });
        tv_yanzhengma = (TextView) findViewById(R.id.tv_yanzhengma);
        tv_yanzhengma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String usernameStr = username.getText().toString().trim();
                // A number is accepted only if it is exactly 11 characters and passes
                // GeneralUtils.isMobileNO; anything else shows the input-error dialog and sends
                // nothing.
                if(!TextUtils.isEmpty(usernameStr) && usernameStr.length() == 11 && GeneralUtils.isMobileNO(usernameStr)){//发送验证码
                    AuthcodeRequestData request = new AuthcodeRequestData();
                    request.setReq_info(usernameStr);
                    request.setIs_check("1");
                    NetManager.getInstance(TuuRegisterActivity.this).requestCustomUrl(request, null, TuuRegisterActivity.this, HttpTypeEnum.post, ReturnDataClassTypeEnum.object, true, "http://base.api.verify.example/?action=verifycode.req_send_code&app_id=YOUR_APP_ID");
                    // The countdown starts as soon as the request is sent, not when it succeeds;
                    // an error reply stops it again in onResponseCallBack.
                    startTimer();
                }else{//显示输入有误
                    promptDialog.showOnlyConfirm("输入错误", "请输入正确的手机号码。", "确定", new CustomDialogInterface.onConfirmListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String usernameStr = username.getText().toString().trim();
                final String verifyCodeStr = verifyCode.getText().toString().trim();
                if(!TextUtils.isEmpty(usernameStr) && usernameStr.length() == 11 && GeneralUtils.isMobileNO(usernameStr)){
                    // Only emptiness is checked here; whether the code is right is decided by the
                    // server in the verifycode reply.
                    if(TextUtils.isEmpty(verifyCodeStr)){//验证码输入有误
                        promptDialog.showOnlyConfirm("输入错误", "请输入正确的验证码。", "确定", new CustomDialogInterface.onConfirmListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }else{//点击下一步，需要对验证码进行验证
                        VerifycodeRequestData request = new VerifycodeRequestData();
                        request.setReq_info(usernameStr);
                        request.setVerify_code(verifyCodeStr);
                        // The reply arrives in onResponseCallBack, which closes the loading
                        // indicator shown on the next line.
                        NetManager.getInstance(TuuRegisterActivity.this).requestDefault(request, null, TuuRegisterActivity.this);
                        showLoading();
                    }
                }else{//显示输入有误
                    promptDialog.showOnlyConfirm("输入错误", "请输入正确的手机号码。", "确定", new CustomDialogInterface.onConfirmListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of password setting, leaves this screen
        // open.
        if (requestCode == REQUEST_CODE_TuuPwdSetActivity &&  resultCode == RESULT_OK) {
        	if(isFromLogin){//来自登陆界面
        		setResult(RESULT_OK);
        	}else{//否则跳转首页
        		ActivityUtils.startActivity(this, TuuMainActivity.class);
        	}
            finish();
        }
    }
    /**
     * Seconds left in the countdown; set to 60 by both startTimer and stopTimer.
     */
    private int time;
    /**
     * 开启定时任务
     */
    protected void startTimer(){
    	time = 60;//60秒倒计时
    	// Disabling the button for the countdown stops repeat code requests until stopTimer runs.
    	tv_yanzhengma.setClickable(false);
    	tv_yanzhengma.setEnabled(false);
    	// Sends the first tick at once, so the button text changes without a one-second delay.
    	mHandler.sendEmptyMessage(1001);
    }
	/**
     * 停止定时任务
     */
    protected void stopTimer(){
    	time = 60;
    	tv_yanzhengma.setClickable(true);
    	tv_yanzhengma.setEnabled(true);
    	tv_yanzhengma.setText("获取验证码");
    	// Drops any queued tick so the countdown cannot overwrite the restored "获取验证码" label.
    	mHandler.removeMessages(1001);
    }
}
