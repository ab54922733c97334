/*
 * Asks the user to confirm deleting a saved Wi-Fi entry and, once confirmed, sends a
 * "deleteuserwifi" request and reacts to its result. showMe stores the entry and opens the dialog.
 * The delete button leads to requestDelete, which posts the request with this dialog as its
 * callback. resultCallBack then hides the loading indicator and, on code 0, reports the deleted
 * entry to the change listener before closing. The entry, the listener and the loading dialog are
 * fields shared by these calls, so showMe and setOnWifiInfoChangeListener must run before the
 * delete button is pressed.
 */
package cn.soltetro.tuyouyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.bean.WifiBean;
import cn.soltetro.tuyouyou.custom.LoadingDialog;
import cn.soltetro.tuyouyou.lib.WifiInfoChangeListener;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.UpdateWifiInfoRequest;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

public class DeleteWifiDialog extends Dialog implements View.OnClickListener, RequestDataListener {

	private TextView closeView;
	private TextView deleteView;
	/**
	 * Shown while the delete request is in flight. It is set to null once a dismiss listener is
	 * registered, and after that no indicator appears.
	 */
	private LoadingDialog loadingDialog;
	private Context mContext;
	private WifiInfoChangeListener changeListener;
    private WifiBean wifiBean;
	public DeleteWifiDialog(Context context) {
		super(context, R.style._dialog_bg);
		mContext = context;
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.delete_wifi_dialog);
		loadingDialog = new LoadingDialog(mContext);

		closeView = (TextView) findViewById(R.id.revise_remark_close);
		deleteView = (TextView) findViewById(R.id.revise_remark_revise);

		closeView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
	}

	/**
	 * wb must be set before the delete button is tapped, because requestDelete reads its id. The
	 * width is applied after showing; for example, a 1080 px screen gives 1080*4/5 = 864 px, and
	 * multiplying first keeps integer division from dropping the result to a lower fraction.
	 */
	public void showMe(WifiBean wb) {
        wifiBean = wb;
		super.show();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = CommUtils.getScreenWidth() * 4 / 5;
		getWindow().setAttributes(lp);
	}

	@Override
	public void resultCallBack(TaskInfo taskInfo) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.hide();
		}
		// The loading indicator is hidden for any response, but only the delete action is acted
		// on.
		String actionName = taskInfo.getRequestModel().getAction();
		if("deleteuserwifi".equals(actionName)){
            if(taskInfo.getCode() == 0) {
				// The listener is called without a null check, so it must have been set before a
				// successful delete.
				changeListener.updateWifiBean(wifiBean,0);
                Toast.makeText(mContext, "删除成功", Toast.LENGTH_LONG).show();
                dismiss();
            }else{
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_LONG).show();
            }

		}
	}

	/**
	 * 设置wifi信息修改监听
	 * @param changeListener
	 */
	public void setOnWifiInfoChangeListener(WifiInfoChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.revise_remark_close:
			dismiss();
			break;
		case R.id.revise_remark_revise:
			requestDelete();
			break;
		}

	}

	private void requestDelete(){
		UpdateWifiInfoRequest updateWifiInfoRequest = new UpdateWifiInfoRequest("deleteuserwifi");
		UserBean ub = TuuUserManager.getInstance().getUser();
		// The stored user id is a string; it is trimmed and converted to an int for setOuid. This
		// needs a logged-in user and a selected current device, whose serial number is sent as
		// uid.
		int ou_id = CommUtils.convert2int(ub.getUser_id().trim());
		updateWifiInfoRequest.setOuid(ou_id);
		updateWifiInfoRequest.setToken(ub.getToken());
		updateWifiInfoRequest.setId(wifiBean.getId());
		updateWifiInfoRequest.setUid(TuuUserManager.getInstance().getCurrentDevice().getSn());
		NetManager.getInstance(mContext).requestDefault(updateWifiInfoRequest, null, this);
		if(loadingDialog != null){
			loadingDialog.show();
		}
	}

	/**
	 * Registering any dismiss listener also hides and drops the loading dialog, so later requests
	 * from this instance show no indicator.
	 */
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		if(loadingDialog != null){
			loadingDialog.hide();
			loadingDialog = null;
		}
		super.setOnDismissListener(listener);
	}

}
