/*
 * Shows an action list for one friend, offering rename, delete or cancel, and carries out the
 * deletion over the network. showDialog fills the inherited ListDialog rows. The rename row opens
 * a RenameFriendDialog with the same friend and list. The delete row opens a ConfirmDialog whose
 * confirm button calls requestDeleteInfo. The reply arrives in resultCallBack, which closes this
 * dialog only when the server returns code 0. setFriendListBean must be called before showDialog,
 * since the title and both actions read that friend.
 */
package cn.soltetro.tuyouyou.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.soltetro.tuyouyou.bean.FriendListBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.DeleteFriendRequest;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友对话框
 *
 */
public class FriendSelectDialog extends  ListDialog implements RequestDataListener {

	private Button closeView;
	private Button renameView;
	private Button deleteView;

	private FriendListBean friendListBean;
	/**
	 * Handed unchanged to RenameFriendDialog; setList replaces the reference rather than copying
	 * the list.
	 */
	private List<FriendListBean> mList = new ArrayList<>();
	private Activity mContext;

	public FriendSelectDialog(Activity context) {
		super(context);
		mContext = context;
	}

	/**
	 * 设置好友数据
	 * @param fb
	 */
	public void setFriendListBean(FriendListBean fb) {
		friendListBean = fb;
	}

	public void setList(List<FriendListBean> list){
		mList = list;
	}

	public void showDialog(){
		// The title is the prefix plus the nickname, or the prefix plus the device serial when the
		// nickname is empty or null.
		String title = "好友"+friendListBean.getNickname();
		// 没有昵称时用设备号作标题
		if(TextUtils.isEmpty(friendListBean.getNickname())){
			title = "好友"+friendListBean.getSn();
		}
		// The arguments follow ListDialog.showDialog's order: title, other, confirm and cancel
		// text, then the other, cancel and confirm listeners. So "删除" labels the confirm row.
		super.showDialog(title,"修改昵称", "删除", "取消", new CustomDialogInterface.onOtherListener() {
			@Override
			public void onClick(View v) {
				RenameFriendDialog rfd = new RenameFriendDialog(mContext);
				rfd.setFriendListBean(friendListBean);
				rfd.setList(mList);
				rfd.showMe();
				dismiss();
			}
		}, new CustomDialogInterface.onCancelListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		}, new CustomDialogInterface.onConfirmListener() {
			@Override
			public void onClick(View v) {
				if(mContext instanceof Activity){
					String nikeName = friendListBean.getNickname();
					if(TextUtils.isEmpty(nikeName)){
						nikeName = friendListBean.getSn();
					}
					ConfirmDialog dialog = new ConfirmDialog(mContext);
					dialog.setTitle("删除好友");
					dialog.setContent("您确定要删除好友“"+nikeName+"”吗？");
					dialog.setOnConfirmListener("删除", new CustomDialogInterface.onConfirmListener() {
						@Override
						public void onClick(View v) {
							requestDeleteInfo();
						}
					});

					dialog.setOnCancelListener("取消", new CustomDialogInterface.onCancelListener() {
						@Override
						public void onClick(View v) {

						}
					});
					// With setCancelable(false) the back key does not close the confirmation, so
					// the user must choose delete or cancel.
					dialog.setCancelable(false);
					dialog.setOnOtherListener("", null);
					dialog.show();
				}
			}
		});
		super.show();
	}

	@Override
	public void resultCallBack(TaskInfo taskInfo) {
		String actionName = taskInfo.getRequestModel().getAction();
		if (actionName == null) return;
		// Only the delete-contact action is handled, and a null action is ignored.
		if (actionName.equals("newdeleteusercontact")) {
			if (taskInfo.getCode()==0) {
				CommUtils.showToast(mContext, "删除成功");
                dismiss();
			}
			else {
				CommUtils.showToast(mContext, "删除失败");
			}
		}
	}

	/**
	 * Nothing is sent when no friend is set or no user is logged in. A missing user id or token is
	 * sent as an empty string, and the friend is identified by its fuid.
	 */
	private void requestDeleteInfo(){
		if(friendListBean != null) {
			DeleteFriendRequest mRequestModel = new DeleteFriendRequest();
			UserBean ub = TuuUserManager.getInstance().getUser();
			if (ub != null) {
				String ou_id = ub.getUser_id();
				String token = ub.getToken();
				ou_id = ou_id != null ? ou_id : "";
				token = token != null ? token : "";
				int fuid = friendListBean.getFuid();
				mRequestModel.setOuid(ou_id);
				mRequestModel.setToken(token);
				mRequestModel.setFuid(fuid);
				NetManager.getInstance(mContext).requestDefault(mRequestModel, null, this);
			}
		}
	}

}
