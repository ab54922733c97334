/*
 * Lets the signed-in user change their password. The entered old password is checked against the
 * one TuuUserManager stores locally; the new one must have at least six characters and differ from
 * the old one. A valid pair is sent through NetManager, with this activity as the callback.
 * onResponseCallBack handles the "setpass" reply: on code 0 it saves the new password locally,
 * calls uploadRegisteInfoToYT and finishes. The new_password field carries the submitted value
 * from the click to that reply. Two eye icons show a field's text only while they are pressed.
 */
package cn.soltetro.tuyouyou.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.UpdatePwdRequestData;

import engine.net.NetManager;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.lib.SolteTroApplication;

public class TuuUpdatePwdActivity extends TuuBaseFragmentActivity {

    private TextView tv_commit;
    private EditText et_old_password;
    private EditText et_new_password;
    /**
     * Set at submit time and read in onResponseCallBack, so the password saved is the one that was
     * sent.
     */
    protected String new_password;
    private ConfirmDialog promptDialog;// 各种弹出框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd_tuu);

        initViews();
    }

    private void initViews() {
        initTitleBar();
        mTitleView.setText("修改密码");
        promptDialog = new ConfirmDialog(this);
        et_old_password = (EditText) findViewById(R.id.old_password);
        et_new_password = (EditText) findViewById(R.id.new_password);

        tv_commit = (TextView) findViewById(R.id.tv_update_pwd);
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed before checking, so " abc123 " is handled as "abc123".
                String old_password = et_old_password.getText().toString().trim();
                new_password = et_new_password.getText().toString().trim();
                // An empty field, fewer than six characters and a mismatch with the stored
                // password all show the same message.
                if (TextUtils.isEmpty(old_password) || old_password.length() < 6
                        || !old_password.equals(TuuUserManager.getInstance().getUserPwd())) {
                    promptDialog.showOnlyConfirm("输入错误",
                            "旧密码输入错误，请重试。",
                            "确定", new CustomDialogInterface.onConfirmListener() {
                                @Override
                                public void onClick(View dialog) {
                                }
                            });
                } else if (TextUtils.isEmpty(new_password) || new_password.length() < 6) {
                    promptDialog.showOnlyConfirm("输入错误",
                            "请输入6~20位的新密码。",
                            "确定", new CustomDialogInterface.onConfirmListener() {
                                @Override
                                public void onClick(View dialog) {
                                }
                            });
                } else {
                    // Checked only after both passwords pass their own checks, so an invalid old
                    // password is reported first.
                    if (TextUtils.equals(old_password, new_password)) {
                        promptDialog.showOnlyConfirm("输入错误",
                                "新密码不能与旧密码相同，请重试。",
                                "确定", new CustomDialogInterface.onConfirmListener() {
                                    @Override
                                    public void onClick(View dialog) {
                                    }
                                });
                    } else {
                        // The request carries the new password, the old password, the user id, the
                        // session token and the app version, all taken from TuuUserManager or
                        // SolteTroApplication.
                        UpdatePwdRequestData request = new UpdatePwdRequestData();
                        request.setNewpass(new_password);
                        request.setPass(old_password);
                        request.setOuid(TuuUserManager.getInstance().getUser().getUser_id());
                        request.setToken(TuuUserManager.getInstance().getUser().getToken());
                        request.setVer(SolteTroApplication.gVersionInfo);
                        NetManager.getInstance(TuuUpdatePwdActivity.this).requestDefault(request,
                                UserBean.class, TuuUpdatePwdActivity.this);// 修改密码
                        // The loading state starts after the request is queued and is closed first
                        // thing in onResponseCallBack.
                        showLoading();
                    }
                }
            }
        });

        findViewById(R.id.iv_watch_pwd).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN switches the field to visible text and ACTION_UP switches it back.
                // Returning true consumes the press, so the ACTION_UP that follows still reaches
                // this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    et_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                return true;
            }
        });
        findViewById(R.id.iv_watch_pwd2).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    et_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    et_new_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                return true;
            }
        });
    }

    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {
        // Loading is closed for every response, whatever its action.
        closeLoading();
        if ("setpass".equals(taskInfo.getRequestModel().getAction())) {
            if (taskInfo.getCode() == 0) {
                Toast.makeText(TuuUpdatePwdActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                // The local password is updated so the next old-password check in this screen
                // compares against the new value.
                TuuUserManager.getInstance().saveUserPwdToLocal(new_password);
                UserBean user = TuuUserManager.getInstance().getUser();
                TuuUserManager.getInstance().uploadRegisteInfoToYT(user, mHandler);
                finish();
            } else {
                Toast.makeText(TuuUpdatePwdActivity.this, "修改失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void initHandler() {

    }
}
