/*
 * Lets the user add a Wi-Fi name and password. showMe pre-fills the name with the current SSID.
 * onClick requires a non-empty name, a trimmed password of at least 8 characters, and a name not
 * already in TuuUserManager's wifiList. requestAddWifi then sends the request through NetManager
 * and shows the progress bar. resultCallBack hides the progress bar. On code 0 for adduserwifi it
 * builds a WifiBean from the fields, the id in the response's data object and the current time,
 * passes it to the change listener and dismisses.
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
import cn.soltetro.tuyouyou.requestbean.AddWifiRequest;
import cn.soltetro.tuyouyou.utils.DateUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.WifiUtils;

import com.alibaba.fastjson.JSONObject;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

/**
 *
 * 添加WiFi对话框
 *
 */
public class AddWifiDialog extends Dialog implements View.OnClickListener,
        RequestDataListener {

    private Context mContext;
    private TextView closeView;
    private TextView reviseView;
    private EditText reviseEdit;
    private ProgressBar progress;
    private TextView tv_error;
    private EditText revisePwdEdit;
    /**
     * Must be set before a successful response arrives, because resultCallBack calls it without
     * checking for null.
     */
    private WifiInfoChangeListener changeListener;

    public void setOnWifiInfoChangeListener(WifiInfoChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public AddWifiDialog(Context context) {
        super(context, R.style._dialog_bg);
        this.mContext = context;
        this.initUI();
    }

    private void initUI() {
        setContentView(R.layout.add_wifi_dialog);
        this.closeView = (TextView) this.findViewById(R.id.dialog_left);
        this.reviseView = (TextView) this.findViewById(R.id.dialog_right);
        this.closeView.setText("取消");
        this.reviseView.setText("添加");
        this.reviseEdit = (EditText) this.findViewById(R.id.revise_remark_remark);
        this.revisePwdEdit = (EditText) this.findViewById(R.id.revise_remark_remark2);
        this.tv_error = (TextView) this.findViewById(R.id.tv_error);
        progress = (ProgressBar) this.findViewById(R.id.progress);
        this.closeView.setOnClickListener(this);
        this.reviseView.setOnClickListener(this);

    }

    /**
     * Besides setting the width to four fifths of the screen, as in AddFriendDialog, this fills in
     * the name field. The field is replaced only when an SSID is found; otherwise its current text
     * stays.
     */
    public void showMe() {
        super.show();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = CommUtils.getScreenWidth() * 4 / 5;
        this.getWindow().setAttributes(lp);
        String wifiStr = WifiUtils.getSSID(mContext);
        if (!TextUtils.isEmpty(wifiStr)) {

            reviseEdit.setText(wifiStr);
        }
    }


    @Override
    public void resultCallBack(TaskInfo taskInfo) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        String action = taskInfo.getRequestModel().getAction();
        if ("adduserwifi".equals(action)) {
            if (taskInfo.getCode() == 0) {
                // The name and password are read again from the fields when the response arrives,
                // not taken from the values that were sent.
                String wifiname = reviseEdit.getText().toString().trim();
                String wifipwd = revisePwdEdit.getText().toString().trim();

                String jsonObject = taskInfo.getReturnJson();
                // Expects a JSON body whose data object holds an integer id. For example,
                // {"data":{"id":12}} gives the bean the id 12.
                JSONObject dataObj = JSONObject.parseObject(jsonObject);
                JSONObject wifiObj = dataObj.getJSONObject("data");
                int id = wifiObj.getInteger("id");
                WifiBean bean = new WifiBean();
                bean.setName(wifiname);
                bean.setPassword(wifipwd);
                // The update time is the moment the response arrives, formatted by
                // DateUtils.formatTime with option 0.
                String time = DateUtils.formatTime(System.currentTimeMillis(), 0);
                bean.setUpdatetime(time);
                bean.setId(id);
                changeListener.updateWifiBean(bean, 2);

                Toast.makeText(mContext, "添加成功", Toast.LENGTH_LONG).show();
                dismiss();
            } else {// 添加失败
                if (tv_error != null) {
                    tv_error.setText("添加失败");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.dialog_left:
                dismiss();
                break;

            case R.id.dialog_right:
                String wifiname = reviseEdit.getText().toString().trim();
                String wifipwd = revisePwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(wifiname)) {
                    tv_error.setText("请输入Wi-Fi名称");
                    return;
                }
                // Trimming happens first, so "abcd1234" passes and " 1234567 " fails with 7
                // characters.
                if (TextUtils.isEmpty(wifipwd) || wifipwd.length() < 8) {
                    tv_error.setText("请输入至少8位密码。");
                    return;
                }

                WifiBean wb = new WifiBean();
                wb.setName(wifiname);

                // Only the name is filled in on the probe bean. Any result other than -1 means the
                // list already holds a match.
                int i = TuuUserManager.getInstance().isExist(TuuUserManager.getInstance().wifiList, wb, 0);
                if (i != -1) {
                    tv_error.setText("此Wi-Fi名称已经在列表中。");
                    return;
                }


                // Clears any earlier message before the request is sent.
                tv_error.setText("");

                requestAddWifi(wifiname, wifipwd);
                break;
        }
    }

    /**
     * 发送添加wifi请求
     *
     * @param wifiname
     * @param wifipwd
     */
    private void requestAddWifi(String wifiname, String wifipwd) {
        AddWifiRequest request = new AddWifiRequest();
        // Needs a logged-in user with a non-null user id.
        UserBean user = TuuUserManager.getInstance().getUser();
        // The user id is sent as an int converted from the trimmed string. The token and the
        // device serial from WifiUtils go with it.
        int ouid = CommUtils.convert2int(user.getUser_id().trim());
        request.setOuid(ouid);
        request.setToken(user.getToken());

        request.setName(wifiname);
        request.setPassword(wifipwd);
        request.setUid(WifiUtils.getSn(mContext));

        // No return class is given, so resultCallBack reads the raw JSON instead of a return
        // model.
        NetManager.getInstance(mContext).requestDefault(request, null, this);

        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Only delegates to Dialog.
        super.setOnDismissListener(listener);
    }
}
