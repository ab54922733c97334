/*
 * Signs a user in with a phone number and password, then loads the account's bound devices before
 * opening the main screen. onCreate pre-fills the fields from stored user data or intent extras
 * and can show an account-conflict notice. It also handles a push-message bundle and logs out when
 * started from device binding. Login is a chain of two requests that both reply to
 * onResponseCallBack: a successful "userlogin" saves the user and sends "getuserbindinginfo", and
 * that reply opens TuuMainActivity. The password-reset and registration screens are started for a
 * result, and onActivityResult reads their Intent extras to go on with registration, open the main
 * screen or fill in the username.
 */
package cn.soltetro.tuyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.ClickPushPage;
import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.protocol.UpClickPushData;
import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.AdManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.BindingInfoRequestData;
import cn.soltetro.tuyouyou.requestbean.LoginRequestData;
import cn.soltetro.tuyouyou.responsebean.LoginResponseData;
import cn.soltetro.tuyouyou.utils.GeneralUtils;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import com.igexin.sdk.PushManager;

import engine.net.HttpTypeEnum;
import engine.net.NetManager;
import engine.net.ReturnDataClassTypeEnum;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.util.ArrayList;

public class TuuLoginActivity extends TuuBaseFragmentActivity{

	private EditText username,password;
	private TextView tv_forget_pwd,tv_user_regist,tv_login;
	private TextView tv_recharge;
	private ConfirmDialog promptDialog;
	/**
	 * Kept in a field because it is saved only later, when the login reply arrives in
	 * onResponseCallBack.
	 */
	protected String passwordStr;
	private String phonenumber;
	/**
	 * Only the value "conflict" matters; it shows the logged-in-elsewhere notice.
	 */
	private String boottype;
	private Bundle mainActivityBundle;
	private ImageView iv_watch_pwd;
	private boolean fromBindSn;
	public static final int REQUEST_CODE_TuuRegisterActivity = 102;
	public static final int REQUEST_CODE_TuuFindBackPwdActivity = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ad request goes out early, so AdManager.showAd may be set by the time the recharge
		// button is tapped.
		AdManager.getInstance().requestAdvertisements();
		setContentView(R.layout.activity_login_tuu);
		SolteTroApplication.activitys.add(this);
		
		phonenumber = getIntent().getStringExtra("phonenumber");
		boottype = getIntent().getStringExtra("boottype");
		mainActivityBundle = getIntent().getBundleExtra("TuuMainActivityBundle");
        fromBindSn = getIntent().getBooleanExtra("fromBindSn", false);
		// Order matters: initViews first fills in the stored mobile number, then a "phonenumber"
		// extra replaces it, or failing that the stored registration name.
		initViews();
		String registName = TuuUserManager.getInstance().getRegistName();
        if(!TextUtils.isEmpty(phonenumber)){
        	username.setText(phonenumber);
        }else if(!TextUtils.isEmpty(registName)){
        	username.setText(registName);
        }
        
        String usernameText = username.getText().toString().trim();
        if(!TextUtils.isEmpty(usernameText)){
        	// Puts the cursor after the pre-filled number.
        	username.setSelection(usernameText.length());
        }
        
        if(!TextUtils.isEmpty(boottype) && "conflict".equals(boottype)){
        	promptDialog.showOnlyCancel("账号冲突", "检测到您已在其他手机上登录，请重新登录。", "确定", 
        			new CustomDialogInterface.onCancelListener() {
						
						@Override
						public void onClick(View view) {
						}
					});
        }
        
        if(mainActivityBundle != null){
        	handlePushMsg(mainActivityBundle);
        }
        
        // The logout runs after initViews, so the fields still show the previous user's stored
        // number and password.
        if (fromBindSn) {
            TuuUserManager.getInstance().exitLogin();
        }
	}

	private void initViews() {
		promptDialog = new ConfirmDialog(this);
		username = (EditText) findViewById(R.id.userName);
		password = (EditText) findViewById(R.id.password);
		UserBean user = TuuUserManager.getInstance().getUser();
		if(!TextUtils.isEmpty(user.getMobile())){
			username.setText(user.getMobile());
		}
		if(!TextUtils.isEmpty(TuuUserManager.getInstance().getUserPwd())){
			password.setText(TuuUserManager.getInstance().getUserPwd());
		}

		tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		tv_user_regist = (TextView) findViewById(R.id.tv_user_regist);
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_recharge = (TextView) findViewById(R.id.tv_recharge);
		
		tv_recharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A showAd value of 1 opens the advertisement page; any other value goes straight
				// to quick recharge.
				if(AdManager.getInstance().showAd == 1){
					ActivityUtils.startAdvertisementActivity(TuuLoginActivity.this);
				}else{
					ActivityUtils.startActivity(TuuLoginActivity.this, TuuQuickRechargeActivity.class);
				}
			}
		});
		
		tv_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String userName = username.getText().toString().trim();
				passwordStr = password.getText().toString().trim();
				// Uses the same phone rule as the reset screen; the password also needs at least 6
				// characters after trimming, so "12345" shows the password dialog and sends
				// nothing.
				if (TextUtils.isEmpty(userName) || userName.length() != 11 || !GeneralUtils.isMobileNO(userName)) {
					promptDialog.showOnlyConfirm("输入错误", "请输入正确的手机号码。", "确定",new CustomDialogInterface.onConfirmListener() {
						public void onClick(View view) {
						}
					});
					return;
				}else if (!TextUtils.isEmpty(passwordStr) && passwordStr.length() >= 6){
					LoginRequestData request = new LoginRequestData();
					request.setLoginkey(userName);
					request.setPassword(passwordStr);
					NetManager.getInstance(TuuLoginActivity.this).requestDefault(request,
							LoginResponseData.class, TuuLoginActivity.this);

					showLoading();
				}else{
					promptDialog.showOnlyConfirm("密码错误", "请输入正确的登录密码。", "确定",new CustomDialogInterface.onConfirmListener() {
						public void onClick(View view) {
						}
					});
				}
			}
		});
		
		tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent inten = new Intent(TuuLoginActivity.this,TuuFindBackPwdActivity.class);
				ActivityUtils.startActivityForResult(TuuLoginActivity.this, inten, REQUEST_CODE_TuuFindBackPwdActivity);

			}
		});
		
		tv_user_regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TuuLoginActivity.this, TuuRegisterActivity.class);
                intent.putExtra("isFromLogin", true);
				ActivityUtils.startActivityForResult(TuuLoginActivity.this, intent, REQUEST_CODE_TuuRegisterActivity);
			}
		});
		
		// 按住时显示密码，松开后隐藏
		findViewById(R.id.iv_watch_pwd).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					// Returning true consumes the touch, so the password is only visible while the
					// finger is down.
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				return true;
			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The title-bar back image closes the screen.
		case R.id.title_left_img:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {
		// Both login steps share one callback, so the spinner is closed here and opened again
		// before the second request.
		closeLoading();
		
		if("userlogin".equals(taskInfo.getRequestModel().getAction())){
			if(taskInfo.getCode() == 0){
				LoginResponseData responseData = (LoginResponseData) taskInfo.getReturnModel();
				UserBean user = responseData.getUser();
				// The token is copied onto the user before saving, so the saved user and the
				// binding request below both carry it.
				user.setToken(responseData.getToken());
				TuuUserManager.getInstance().saveUserToLocal(user);
				TuuUserManager.getInstance().saveUserPwdToLocal(passwordStr);
				
				TuuUserManager.getInstance().uploadRegisteInfoToYT(user,mHandler);
				
				// 获取XMPP 服务器
				responseData.getXmpp();
				
				// 获取设备列表
				BindingInfoRequestData request = new BindingInfoRequestData();
				// The user id string is converted to an int for ouid through CommUtils.
				request.setOuid(CommUtils.convert2int(user.getUser_id()));
				request.setToken(user.getToken());
				NetManager.getInstance(this).requestCustom(request,
						GoloDeviceBean.class, this, HttpTypeEnum.get,
						ReturnDataClassTypeEnum.list, true);
				

				
				// Keeps a spinner up while the device list loads; the next call of this callback
				// closes it.
				showLoading();
			}else{
				// Only 100002, the three network codes and 100001 show a dialog; any other failure
				// code closes the spinner and shows nothing.
				if (taskInfo.getCode() == 100002) {
					if (promptDialog != null) {
						promptDialog.showCancelAndConfirm("手机号未注册", "您输入的手机号码尚未注册，现在去注册吗？", "取消", "立即注册",
								new CustomDialogInterface.onCancelListener() {

									@Override
									public void onClick(View view) {

									}
								},
								new CustomDialogInterface.onConfirmListener() {

									@Override
									public void onClick(View view) {
										Intent intent = new Intent(TuuLoginActivity.this, TuuRegisterActivity.class);
										intent.putExtra("isFromLogin", true);
										ActivityUtils.startActivityForResult(TuuLoginActivity.this, intent, REQUEST_CODE_TuuRegisterActivity);

									}
								}
						);
					}
				}else if(taskInfo.getCode() == -100 || taskInfo.getCode() == -200 || taskInfo.getCode() == -300){
					if(promptDialog != null){
					promptDialog.showOnlyConfirm("访问超时", "无法访问到网络，请您检查手机的网络设置后再试。", "确定", new CustomDialogInterface.onConfirmListener() {
							
							@Override
							public void onClick(View view) {
							}
						});
					}
				}else if(taskInfo.getCode() == 100001){
					if(promptDialog != null){
					promptDialog.showOnlyConfirm("密码错误", "请输入正确的登录密码。", "确定", new CustomDialogInterface.onConfirmListener() {
						public void onClick(View view) {
						}
					});
					}
				}
			}
		}else if("getuserbindinginfo".equals(taskInfo.getRequestModel().getAction())){
			if(taskInfo.getCode() == 0){
				// On success the parsed list is kept in memory and the raw JSON is stored; the
				// current device, if any, is then uploaded.
				TuuUserManager.getInstance().goloList = (ArrayList<GoloDeviceBean>) taskInfo.getReturnModel();
				TuuUserManager.getInstance().saveDeviceListJsonToLocal(taskInfo.getReturnJson());
                GoloDeviceBean bean = TuuUserManager.getInstance().getCurrentDevice();
                if(null != bean){
                    TuuUserManager.getInstance().uploadDeviceInfoToYT(bean,mHandler,true);
                }
			}
			// This runs whatever the binding code is, so a failed device fetch still leads into
			// the main screen.
			ActivityUtils.startActivity(this, TuuMainActivity.class);
			finish();
		}
	}

	@Override
	public void initHandler() {
		
	}
	
	private void handlePushMsg(Bundle bundle){
		// The push data comes in as a Serializable under this key inside the bundle passed from
		// the main screen.
		PushMsgData pushMsgData = (PushMsgData) bundle.getSerializable("fm.toyoyo.speaker.action_pushdata");
		if (pushMsgData != null) {
			// 发送反馈到个推
			if(!TextUtils.isEmpty(pushMsgData.gt_task_id) && !TextUtils.isEmpty(pushMsgData.gt_msg_id)){
				PushManager pm = PushManager.getInstance();
				pm.sendFeedbackMessage(this, pushMsgData.gt_task_id, pushMsgData.gt_msg_id, pushMsgData.fb_click);
			}
			// 向服务器上传点击数据
			UpClickPushData cData = new UpClickPushData();
			// The click report sent to the server identifies the message by its pushId.
			cData.hid = CommUtils.StringObject(pushMsgData.pushId);
			ClickPushPage pushPage = new ClickPushPage(cData, mHandler,
					null);
			pushPage.refresh(cData);
			// 根据类型执行action
			View v = new ImageView(this);
			if(pushMsgData.actionList != null && pushMsgData.actionList.size() != 0){
				Action action = pushMsgData.actionList.get(0);
				// Only the first action's _do is checked, but the whole list is passed; values
				// other than 13 and 12 do nothing.
				if (action._do == 13) {
					Action.actionOnClick(pushMsgData.actionList, v);
				} else if (action._do == 12) {
					Action.actionOnClick(pushMsgData.actionList, v);
				}
			}
			
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The quick-recharge tsn kept in TuuUserManager is cleared whenever this screen is
        // destroyed.
        TuuUserManager.getInstance().setQuickRechargeTsn("");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_CODE_TuuRegisterActivity == requestCode) {
			if (RESULT_OK == resultCode) {
				// A successful registration goes straight into the main screen, skipping login.
				ActivityUtils.startActivity(this, TuuMainActivity.class);
				finish();
			}
		} else if (REQUEST_CODE_TuuFindBackPwdActivity == requestCode) {
			if (RESULT_OK == resultCode) {
				String userName = data.getStringExtra("username");
				String fromwhere = data.getStringExtra("event");
                //检测到用户需要从找回密码得界面跳转到注册界面
				if(!TextUtils.isEmpty(fromwhere) && "startregister".equals(fromwhere)){
					Intent intent = new Intent(this, TuuRegisterActivity.class);
					intent.putExtra("isFromLogin", true);
					intent.putExtra("username",userName);
					ActivityUtils.startActivityForResult(this, intent, REQUEST_CODE_TuuRegisterActivity);
					return;
				}
				// After a finished reset the returned number replaces the username, with the
				// cursor at its end.
				if(!TextUtils.isEmpty(userName) && username != null){
					username.setText(userName);
					username.setSelection(userName.length());
				}
			}
		}
 	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
}
