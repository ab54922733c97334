/*
 * Asks the user to confirm removing one contact and, once confirmed, sends a
 * "newdeleteusercontact" request with that contact's fuid. setFriendListBean must be called first,
 * because it stores the contact that requestDelete reads and writes the prompt with the contact's
 * nickname. A reply with code 0 shows a toast and dismisses the dialog; any other reply leaves it
 * open with no message.
 */
package cn.soltetro.tuyouyou.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.FriendListBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.DeleteFriendRequest;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

public class DeleteFriendDialog extends Dialog implements OnClickListener, RequestDataListener{
	private Activity mContext;
	private Button closeView;
	private Button deleteView;
	private TextView deleteNameView;
	private FriendListBean friendListBean;
	
	public DeleteFriendDialog(Activity context) {
		super(context, R.style._dialog_bg);	
		mContext = context;
		initUI();
	}
	
	/**
	 * A null bean clears the stored contact, so a later delete tap sends nothing, but the prompt
	 * keeps its previous text.
	 */
	public void setFriendListBean(FriendListBean friendListBean) {
		this.friendListBean = friendListBean;
		if(friendListBean != null && deleteNameView != null){
			String name = friendListBean.getNickname();
			deleteNameView.setText("您确定要删除联系人“" + name + "”吗？");
		}
	}

	private void initUI() {
		setContentView(R.layout.delete_friend_dialog);
		closeView = (Button) findViewById(R.id.deletefriend_close );
		deleteView = (Button) findViewById(R.id.deletefriend_delete);
		deleteNameView = (TextView)findViewById(R.id.deletefriend_nickname_desc);
		closeView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
	}
	
	/**
	 * The width is four fifths of the screen, e.g. 1000 * 4 / 5 = 800 pixels, and it is set after
	 * show().
	 */
	public void showMe() {
		this.show();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = CommUtils.getScreenWidth() * 4/5 ;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.deletefriend_close:
			dismiss();
			break;
		case R.id.deletefriend_delete:
			requestDelete();
			break;
		}
	}
	
	@Override
	public void resultCallBack(TaskInfo taskInfo) {	
		String action = taskInfo.getRequestModel().getAction();
		if(action != null){	
			if(action.equals("newdeleteusercontact")){
				if(taskInfo.getCode() == 0){
					CommUtils.showToast(mContext, "删除成功");	
					dismiss();
				}
			}
		}		
	}
	
	/**
	 * Returns without a message when no contact is set or no user is signed in; a null user id or
	 * token is sent as an empty string.
	 */
	private void requestDelete(){
		if(friendListBean == null){
			return;
		}
		DeleteFriendRequest deleteFriendRequest = new DeleteFriendRequest();
		UserBean ub = TuuUserManager.getInstance().getUser();
		if(ub == null )
			return;
		String ouid = ub.getUser_id();	
		String token = ub.getToken();
		if(ouid == null){
			ouid = "";
		}
		if(token == null){
			token = "";
		}	
		int fuid = friendListBean.getFuid();	
		deleteFriendRequest.setOuid(ouid);
		deleteFriendRequest.setToken(token);
		deleteFriendRequest.setFuid(fuid);
		// No reply model class is passed, so resultCallBack uses only the action and the result
		// code.
		NetManager.getInstance(mContext).requestDefault(deleteFriendRequest, null, this);
	}

	
	
}
