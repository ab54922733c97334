/*
 * Shows a dialog for editing a saved Wi-Fi entry's name and password and saving the change to the
 * server. showMe stores the entry and fills both fields, and the save button checks the input
 * before requestReviseInfo sends an "updateuserwifi" request. The answer comes back through
 * resultCallBack, which hides the progress bar. On success it builds a fresh WifiBean from the
 * fields and hands it to the registered WifiInfoChangeListener. On failure it shows an error
 * message.
 */
package cn.soltetro.tuyouyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.bean.WifiBean;
import cn.soltetro.tuyouyou.lib.WifiInfoChangeListener;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.UpdateWifiInfoRequest;
import cn.soltetro.tuyouyou.utils.DateUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

public class ReviseWifiDialog extends Dialog implements View.OnClickListener, RequestDataListener {

    private Context mContext;

    private ProgressBar progress;
    private TextView closeView;
    private TextView reviseView;
    private EditText reviseEdit;

    private EditText revisePwdEdit;

    /**
     * Entry being edited, set by showMe; its id goes into the request and into the bean given to
     * the listener, so showMe must run before the save button is used.
     */
    private WifiBean wifiBean;

    /**
     * Set through setOnWifiInfoChangeListener; it must be set before a successful response
     * arrives, because resultCallBack calls it without a null check.
     */
    private WifiInfoChangeListener changeListener;

    /**
     * Shows both the input validation messages and the server failure message.
     */
    private TextView tv_error;

    public ReviseWifiDialog(Context context) {
        super(context, R.style._dialog_bg);
        mContext = context;
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.update_wifi_dialog);

        closeView = (TextView) findViewById(R.id.dialog_left);
        reviseView = (TextView) findViewById(R.id.dialog_right);
        closeView.setText("取消");
        reviseView.setText("保存");
        reviseEdit = (EditText) findViewById(R.id.revise_remark_remark);
        revisePwdEdit = (EditText) findViewById(R.id.revise_remark_remark2);


        tv_error = (TextView) findViewById(R.id.tv_error);
        progress = (ProgressBar) findViewById(R.id.progress);
        closeView.setOnClickListener(this);
        reviseView.setOnClickListener(this);
    }

    public void showMe(WifiBean wifiBean) {
        this.wifiBean = wifiBean;
        super.show();
        // The width is set after super.show(); it is integer math on four fifths of the screen, so
        // a 1080 px screen gives 1080*4/5 = 864 px.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = CommUtils.getScreenWidth() * 4 / 5;
        getWindow().setAttributes(params);

        reviseEdit.setText(wifiBean.getName());
        revisePwdEdit.setText(wifiBean.getPassword());
        // Puts the cursor at the trimmed length, so a value with trailing spaces gets its cursor
        // placed before them.
        String ss = reviseEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(ss)) {
            reviseEdit.setSelection(ss.length());
        }

        ss = revisePwdEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(ss)) {
            revisePwdEdit.setSelection(ss.length());
        }

    }

    @Override
    public void resultCallBack(TaskInfo taskInfo) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        // Only responses for the action name built in requestReviseInfo are handled here; others
        // just hide the progress bar.
        String action = taskInfo.getRequestModel().getAction();
        if ("updateuserwifi".equals(action)) {
            if (taskInfo.getCode() == 0) {
                // The bean is built from the fields as they read when the response arrives, not
                // from the arguments that were sent.
                String wifiname = reviseEdit.getText().toString().trim();
                String wifipwd = revisePwdEdit.getText().toString().trim();
                WifiBean bean = new WifiBean();
                bean.setName(wifiname);
                bean.setPassword(wifipwd);
                // The update time comes from the device clock, not from the server response.
                bean.setUpdatetime(DateUtils.formatTime(System.currentTimeMillis(), 0));
                bean.setId(wifiBean.getId());
                changeListener.updateWifiBean(bean,1);
                Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                if (tv_error != null) {
                    tv_error.setText("修改失败");
                }
            }
        }
    }

    public void setOnWifiInfoChangeListener(WifiInfoChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_left:
                dismiss();
                break;

            case R.id.dialog_right:

                String wifiname = reviseEdit.getText().toString().trim();
                String wifipwd = revisePwdEdit.getText().toString().trim();
                // Checks run in order and stop at the first failure. A name of only spaces trims
                // to empty and is rejected. A password like " 1234567 " trims to 7 characters and
                // fails the 8-character minimum.
                if (TextUtils.isEmpty(wifiname)) {
                    tv_error.setText("名称输入不为空");
                    break;
                }

                if (TextUtils.isEmpty(wifipwd) || wifipwd.length() < 8) {
                    tv_error.setText("请输入至少8位密码。");
                    break;
                }
                requestReviseInfo(wifiname, wifipwd);
                break;

            default:
                break;
        }
    }

    private void requestReviseInfo(String wifiname, String wifipwd) {

        UpdateWifiInfoRequest updateWifiRequest = new UpdateWifiInfoRequest("updateuserwifi");
        UserBean user = TuuUserManager.getInstance().getUser();
        // The user id is trimmed before conversion to an int for the request.
        int ouid = CommUtils.convert2int(user.getUser_id().trim());
        updateWifiRequest.setOuid(ouid);
        updateWifiRequest.setToken(user.getToken());
        updateWifiRequest.setName(wifiname);
        updateWifiRequest.setPassword(wifipwd);
        updateWifiRequest.setId(wifiBean.getId());
        // The uid sent is the current device's serial number, not the user's id.
        updateWifiRequest.setUid(TuuUserManager.getInstance().getCurrentDevice().getSn());
        // Passing this as listener routes the answer to resultCallBack; the progress bar shown
        // next stays up until that callback hides it.
        NetManager.getInstance(mContext).requestDefault(updateWifiRequest, null, this);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }


}
