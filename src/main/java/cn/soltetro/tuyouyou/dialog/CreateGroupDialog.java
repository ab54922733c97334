/*
 * Lets the signed-in user create a group for the current device. When the dialog is built it asks
 * the server for a candidate group number with the "gettalkname" action. The reply is kept in
 * getGroupNumBean: its talkname fills NumberView, and its verification is sent later with the
 * create request. Tapping create validates the input and sends "createmytalk"; on success a
 * follow-up request sends the returned tid and auth with the remark, and the dialog closes.
 * resultCallBack receives the replies, tells them apart by action string and hides the shared
 * progress bar.
 */
package cn.soltetro.tuyouyou.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.CreatGroupBean;
import cn.soltetro.tuyouyou.bean.GetGroupNumBean;
import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.musicmanager.tools.Utils;
import cn.soltetro.tuyouyou.requestbean.CreateGroupRequest;
import cn.soltetro.tuyouyou.requestbean.GetGroupNumberRequest;
import cn.soltetro.tuyouyou.utils.PublicRequestUtils;
import cn.soltetro.tuyouyou.utils.RegexUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

public class CreateGroupDialog extends Dialog implements OnClickListener, RequestDataListener{
	private Context mContext;
	private TextView closeView;
	private TextView creatView;
	private ImageView flushNumberView;
	private ProgressBar flushNumberProgress;
	private ProgressBar progress;
	private TextView NumberView;
	private EditText codeView;	
	private GetGroupNumBean getGroupNumBean;	
	private ImageView headView;
	private TextView uploadHeadView;
	private EditText remarkView;
	private TextView tv_error;

	/**
	 * The number fetch starts as soon as the dialog is built, before showMe is called.
	 */
	public CreateGroupDialog(Context context) {
		super(context, R.style._dialog_bg);
		mContext = context;
		initUI();	
		requestGetGroupNum();
	}

	private void initUI() {
		setContentView(R.layout.creat_group_dialog);
		closeView = (TextView) findViewById(R.id.dialog_left );
		creatView = (TextView) findViewById(R.id.dialog_right);
		closeView.setText("取消");
		creatView.setText("创建");
		flushNumberView = (ImageView) findViewById(R.id.creatgroup_number_progress_stop);
		flushNumberProgress  = (ProgressBar) findViewById(R.id.creatgroup_number_progress);
		NumberView = (TextView) findViewById(R.id.creatgroup_number);
		codeView = (EditText) findViewById(R.id.creatgroup_code);
		remarkView = (EditText) findViewById(R.id.creatgroup_remark);
		headView = (ImageView) findViewById(R.id.creatgroup_head);
		uploadHeadView =  (TextView) findViewById(R.id.creatgroup_head_upload);
		tv_error = (TextView) findViewById(R.id.tv_error);
		progress = (ProgressBar) findViewById(R.id.progress);
		closeView.setOnClickListener(this);
		creatView.setOnClickListener(this);
		flushNumberView.setOnClickListener(this);	
		uploadHeadView.setOnClickListener(this);
		flushNumberProgress.setVisibility(View.GONE);
		flushHeadView();
	}
	
	/**
	 * Shows the user's avatar from face_url, passing a null URL as an empty string; with no user
	 * signed in the image view is left as laid out.
	 */
	private void flushHeadView(){
		UserBean ub = TuuUserManager.getInstance().getUser();
		if (ub != null) {
			String headUrl = ub.getFace_url();
			if (TextUtils.isEmpty(headUrl)) {
				headUrl = "";
			}
			CommUtils.SetImageForTUU(headView, headUrl, 2);
		}
	}

	/**
	 * The width is four fifths of the screen in integer math, e.g. 1080 * 4 / 5 = 864 pixels, and
	 * it is applied after show().
	 */
	public void showMe() {
		this.show();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = CommUtils.getScreenWidth() * 4/5 ;
		getWindow().setAttributes(lp);
	}

	private void requestGetGroupNum(){
		// The loading state is set before the user/device check. When either one is missing, no
		// request is sent and the refresh icon comes back for a retry.
		flushGetNumView(0);
		GetGroupNumberRequest getGroupNumberRequest = new GetGroupNumberRequest();
		UserBean ub = TuuUserManager.getInstance().getUser();
		GoloDeviceBean currentDevice = TuuUserManager.getInstance().getCurrentDevice();
		if(ub == null || currentDevice == null) {
			flushGetNumView(1);
			return;
		}
		String ouid = ub.getUser_id();		
		int uid = currentDevice.getUid();
		String token = ub.getToken();
		// A null user id or token is sent as an empty string rather than stopping the request.
		if(ouid == null){
			ouid = "";
		}
		if(token == null){
			token = "";
		}	
		getGroupNumberRequest.setOuid(ouid);
		getGroupNumberRequest.setToken(token);
		getGroupNumberRequest.setUid(uid);
		NetManager.getInstance(mContext).requestDefault(getGroupNumberRequest, GetGroupNumBean.class, this);
		// The progress bar stays visible until resultCallBack hides it.
		progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks run in this order: code length, then user and device present, then remark characters
	 * (only when a remark is given), then a fetched number in NumberView. Each failing check
	 * except the user and device one writes tv_error, and any failure stops the request before it
	 * is sent.
	 */
	private void requestCreatGroup(){
		if(!checkCode()) {
			tv_error.setText("请输入3位数字验证码");
			return;
		}
		CreateGroupRequest greatGroupRequest = new CreateGroupRequest();
		UserBean ub = TuuUserManager.getInstance().getUser();
		GoloDeviceBean currentDevice = TuuUserManager.getInstance().getCurrentDevice();
		if(ub == null || currentDevice == null)
			return;
		String ouid = ub.getUser_id();		
		int uid = currentDevice.getUid();
		String token = ub.getToken();
		if(ouid == null){
			ouid = "";
		}
		if(token == null){
			token = "";
		}
		String remark = remarkView.getText().toString().trim();
		// The group name sent is the number shown in NumberView, which only flushGetNumView fills
		// from getGroupNumBean.
		String name = NumberView.getText().toString().trim();
		String code = codeView.getText().toString().trim();
		// Stays empty when no number fetch has succeeded.
		String verification = "";
		if(getGroupNumBean != null){
			verification = getGroupNumBean.getVerification();
		}
		if (!TextUtils.isEmpty(remark) && !RegexUtils.isCnEnNum(remark)) {
			tv_error.setText("备注中只能包含中文、英文、数字，请修改。");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			tv_error.setText("群号为空，请点击群号右边的刷新按钮重试。");
			return;
		}
		String imageUrl = TuuUserManager.getInstance().getUser().getFace_url();
		if (remark == null) {
			remark = "";	
		}
		if (name == null) {
			name = "";	
		}
		if (code == null) {
			code = "";	
		}
		if (verification == null) {
			verification = "";	
		}
		greatGroupRequest.setOuid(ouid);
		greatGroupRequest.setToken(token);
		greatGroupRequest.setUid(uid);
		greatGroupRequest.setAuth(code);
		greatGroupRequest.setInfo(remark);
		greatGroupRequest.setTalkname(name);
		greatGroupRequest.setVerification(verification);
		greatGroupRequest.setImageurl(imageUrl);
		NetManager.getInstance(mContext).requestDefault(greatGroupRequest, CreatGroupBean.class, this);
		progress.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends nothing unless the remark and auth are non-empty and tid is positive. For example, an
	 * empty remark skips the request, so creating a group without a remark sends no follow-up.
	 */
	private void requestReviseInfo(int tid, String auth, String remark) {
		if (TextUtils.isEmpty(remark) || TextUtils.isEmpty(auth) || tid <= 0) {
			return;
		}
		if (remark == null) {
			remark = "";	
		}
		PublicRequestUtils.requestReviseGroupInfo(mContext, tid, auth, remark, this);
		progress.setVisibility(View.VISIBLE);
	}
	
	// The code is optional; when given it must have 3 characters
	private boolean checkCode() {
		String code = codeView.getText().toString();
		return TextUtils.isEmpty(code) || code.length() == 3;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_left:
			dismiss();
			break;
		case R.id.dialog_right:
			requestCreatGroup();
			break;
		// Tapping the refresh icon fetches a new group number to replace the one shown.
		case R.id.creatgroup_number_progress_stop:
			requestGetGroupNum();
			break;
		}
	}

	@Override
	public void resultCallBack(TaskInfo taskInfo) {
		// Runs for every reply that reaches this listener, so the shared progress bar is hidden
		// whichever request finished.
		if(progress != null){
			progress.setVisibility(View.GONE);
		}
		String action = taskInfo.getRequestModel().getAction();
		if(action != null){
			if(action.equals("gettalkname")){
				// A failed fetch keeps any earlier getGroupNumBean. An error is written only when
				// the network is unreachable; otherwise the failure shows no message.
				if(taskInfo.getCode() == 0){
					Object returnObj = taskInfo.getReturnModel();
					if(returnObj != null && returnObj instanceof GetGroupNumBean){
						getGroupNumBean = (GetGroupNumBean)returnObj;		
					}				
				}else{
					if(!Utils.isNetworkAccessible(mContext)) {  
						if(tv_error != null)
						tv_error.setText("无法访问网络，请检查网络设置");  
					}
				}
				// Runs for both outcomes: it brings back the refresh icon and shows the last
				// fetched number again, if there is one.
				flushGetNumView(1);
			}else if(action.equals("createmytalk")){	
				// On code 0 the dialog closes and the success toast shows even when the reply
				// model is not a CreatGroupBean; the follow-up request is sent just before
				// dismissal.
				if(taskInfo.getCode() == 0){
					Object returnObj = taskInfo.getReturnModel();
					if(returnObj != null && returnObj instanceof CreatGroupBean){
						CreatGroupBean cgb = (CreatGroupBean)returnObj;
						int tid = cgb.getTid();
						String auth = cgb.getAuth();
						String remark = remarkView.getText().toString().trim();
						requestReviseInfo(tid, auth, remark);
					}		
					dismiss();
					CommUtils.showToast(mContext, "创建成功");
				}else if(taskInfo.getCode() == 205){
					if (mContext instanceof Activity) {
						Activity activity = (Activity)mContext;
						ConfirmDialog dialog = new ConfirmDialog(activity);
						dialog.setTitle("无法创建");
						dialog.setContent("每个设备最多可以创建2个群，如果需要创建新群，请您解散一个不再使用的群。");
						dialog.setOnConfirmListener("确定", new CustomDialogInterface.onConfirmListener() {
							@Override
							public void onClick(View v) {
							}
						});	
						dialog.setOnCancelListener("", null);
						dialog.setCancelable(false);
						dialog.setOnOtherListener("", null);
						dialog.show();
					}
				}else {
					// Any other non-zero code is reported as the group number being taken.
					if (tv_error != null) {
						tv_error.setText("此群号已被占用，请点击群号右边的刷新按钮重试。");
					}
				}
			}
		}

	}
	// flushState 0 shows the loading state, anything else shows the fetched group number
	private void flushGetNumView(int flushState){
		// State 0 also clears NumberView, so requestCreatGroup finds an empty name while a fetch
		// is loading.
		if(flushState == 0){
			flushNumberView.setVisibility(View.GONE);
			flushNumberProgress.setVisibility(View.VISIBLE);
			NumberView.setText("");
		}else{
			flushNumberView.setVisibility(View.VISIBLE);
			flushNumberProgress.setVisibility(View.GONE);
			// With no fetched number the view keeps its current text, which is empty after the
			// loading state.
			if(getGroupNumBean != null){
				String num = getGroupNumBean.getTalkname();
				NumberView.setText(num);
			}
		}
	}
}
