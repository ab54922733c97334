/*
 * Collects a group number, a verification code and an optional remark, and asks the server to add
 * the current device to that group. requestJoinGroup checks the inputs in order and writes the
 * first failure into the error text. If all checks pass, it sends a "userjointalk" request whose
 * reply is expected as a MineGroupListBean. resultCallBack hides the progress bar and, on success,
 * sends a second request to store the remark for the joined group before closing. setGroupList
 * supplies the groups already joined or created, which are used to refuse a duplicate join.
 */
package cn.soltetro.tuyouyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.MineGroupListBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.JoinGroupRequest;
import cn.soltetro.tuyouyou.utils.PublicRequestUtils;
import cn.soltetro.tuyouyou.utils.RegexUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.List;

/**
 * 加入群
 *
 */
public class JoinGroupDialog extends Dialog implements View.OnClickListener, RequestDataListener {

	private TextView closeView;
	private TextView joinView;
	/**
	 * The verification code, sent untrimmed as auth.
	 */
	private EditText codeView;
	private EditText remarkView;

	private EditText numberView;
	private TextView tv_error;
	private ProgressBar progress;
	private Context mContext;
	/**
	 * May stay null, in which case no duplicate check takes place.
	 */
	private List<MineGroupListBean> mListData;
	
	public JoinGroupDialog(Context context) {
		super(context, R.style._dialog_bg);
		mContext = context;
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.join_group_dialog);

		closeView = (TextView) findViewById(R.id.dialog_left);
		joinView = (TextView) findViewById(R.id.dialog_right);

		closeView.setText("取消");
		joinView.setText("加入");
		
		codeView = (EditText) findViewById(R.id.joingroup_code);
		remarkView = (EditText) findViewById(R.id.joingroup_remark);
		numberView = (EditText) findViewById(R.id.joingroup_number);
		tv_error = (TextView) findViewById(R.id.tv_error);
		progress = (ProgressBar) findViewById(R.id.progress);

		closeView.setOnClickListener(this);
		joinView.setOnClickListener(this);
	}

	/**
	 * 显示对话框
	 */
	public void showMe() {
		super.show();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = CommUtils.getScreenWidth() * 4 / 5;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dialog_left:
			dismiss();
			break;
		case R.id.dialog_right:
			requestJoinGroup();
			break;
		}

	}
	
	@Override
	public void resultCallBack(TaskInfo taskInfo) {
		if (progress!=null) {
			progress.setVisibility(View.GONE);
		}
		String actionName = taskInfo.getRequestModel().getAction();
		if (actionName==null) return;
		if (actionName.equals("userjointalk")) {
			if (taskInfo.getCode()==0) {
				Object returnObj =  taskInfo.getReturnModel();
				// The follow-up request sends the group's tid and auth from the reply together
				// with the remark, and it uses this dialog as its callback. Its reply therefore
				// also comes back here, where it hides the progress bar and is otherwise acted on
				// only if its action is "userjointalk".
				if (returnObj!=null && returnObj instanceof MineGroupListBean) {
					MineGroupListBean bean = (MineGroupListBean) returnObj;
					// Read before dismiss(); an empty remark is still sent in the follow-up
					// request.
					String remarkStr = remarkView.getText().toString().trim();
					if (remarkStr!=null) {
						PublicRequestUtils.requestReviseGroupInfo(mContext, bean.getTid(), bean.getAuth(), remarkStr, this);
					}
				}
				dismiss();
				CommUtils.showToast(mContext, "加入成功");
			}else {
				if(tv_error != null){
					tv_error.setText("加入失败");
				}
			}
		}
	}
	
	/**
	 * 请求加入群
	 */
	private void requestJoinGroup() {
		// Checks run in order and stop at the first failure: the raw number length, the code
		// length, then the trimmed number length, then duplicates, then the remark characters.
		if(!checkGroupNum()){
			tv_error.setText("请输入正确的5位数字群号");
			return;
		}
		// For example, the code "12" fails, while "" and "123" both pass.
		if(!checkCode()){
			tv_error.setText("验证码输入错误");
			return;
		}
		
		JoinGroupRequest mRequestModel = new JoinGroupRequest();
		UserBean ub = TuuUserManager.getInstance().getUser();
		GoloDeviceBean currentDevice = TuuUserManager.getInstance().getCurrentDevice();
		// Without a logged-in user and a current device, nothing is sent and no error is shown.
		if (ub!=null && currentDevice!=null) {
			String ouid = ub.getUser_id();
			int uid = currentDevice.getUid();
			String token = ub.getToken();
			ouid = (ouid!=null ? ouid : "");
			token = (token!=null ? token : "");
			String talkName = numberView.getText().toString().trim();
			String auth = codeView.getText().toString();
			talkName = (talkName!=null ? talkName : "");
			auth = (auth!=null ? auth : "");
			// This catches the empty number that checkGroupNum lets through: "" shows the error,
			// while "12345" continues.
			if (talkName.length()<5) {
				tv_error.setText("请输入正确的5位数字群号");
			}else if (isExist(talkName)) {
				tv_error.setText("您已加入或创建该群");
			}else {
				// 判断备注是否有效
				String remarkStr = remarkView.getText().toString().trim();
				// An empty remark is allowed; any other remark must be accepted by
				// RegexUtils.isCnEnNum.
				if (!TextUtils.isEmpty(remarkStr) && !RegexUtils.isCnEnNum(remarkStr)) {
					tv_error.setText("备注中只能包含中文、英文、数字，请修改。");
					return;
				}
				
				mRequestModel.setOuid(ouid);
				mRequestModel.setToken(token);
				mRequestModel.setUid(uid);
				mRequestModel.setTalkname(talkName);
				mRequestModel.setAuth(auth);
				// MineGroupListBean.class is passed with the request, and resultCallBack only uses
				// a returned model of that type.
				NetManager.getInstance(mContext).requestDefault(mRequestModel, MineGroupListBean.class, this);
				progress.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * 检查验证码是否为空或为3位
	 * @return
	 */
	private boolean checkCode(){
		String code = codeView.getText().toString();
		if(!TextUtils.isEmpty(code) && code.length() != 3){
			return false;
		}
		return true;
	}
	
	/**
	 * 检查群号是否为空或为5位
	 * @return
	 */
	private boolean checkGroupNum(){
		// Counts characters only. " 12345" has length 6 and fails, while "abcde" passes this
		// check.
		String code = numberView.getText().toString();
		if(!TextUtils.isEmpty(code) && code.length() != 5){
			return false;
		}
		return true;
	}

	/**
	 * 设置列表数据
	 * @param listData
	 */
	public void setGroupList(List<MineGroupListBean> listData) {
		mListData = listData;
	}

	/**
	 * 判断群是否存在
	 * @param groupNum
	 * @return
	 */
	private boolean isExist(String groupNum){
		// A linear scan that matches only on exact, case-sensitive equality with each group's
		// talkname.
		boolean isHave = false;
		if(mListData != null && mListData.size() !=0){
			for(MineGroupListBean bean : mListData){
				if(groupNum.equals(bean.getTalkname())){
					isHave = true;
					break;
				}
			}
		}
		return isHave;
	}

}
