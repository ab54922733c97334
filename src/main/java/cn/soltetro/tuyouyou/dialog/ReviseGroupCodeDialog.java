/*
 * Edits a group's code. showMe fills the edit box from the group given to setData. The save button
 * checks the length and sends the new code, together with the group's current remark, through
 * PublicRequestUtils. resultCallBack handles the "modifytalkmessage" reply: on success the edit
 * text goes to the ReviseCodeListener and the dialog closes, and on failure it stays open with an
 * error. setData must come before showMe for the box to be filled, and a listener must be set
 * before saving, because resultCallBack calls it directly.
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

import cn.soltetro.tuyouyou.bean.MineGroupListBean;
import cn.soltetro.tuyouyou.utils.PublicRequestUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

public class ReviseGroupCodeDialog extends Dialog implements View.OnClickListener, RequestDataListener {
    private Context mContext;

    private TextView closeView;
    private TextView reviseView;
    private EditText reviseEdit;

    private TextView tv_error;
    private ProgressBar progress;

    private MineGroupListBean mineGroupListBean;
    /**
     * Receives the code text only after the server reports success.
     */
    private ReviseGroupCodeDialog.ReviseCodeListener reviseCodeListener;

    public ReviseGroupCodeDialog(Context context) {
        super(context, R.style._dialog_bg);
        mContext = context;
        initUI();
    }

    public void setData(MineGroupListBean bean) {
        mineGroupListBean = bean;
    }

    public void setReviseCodeListener(ReviseGroupCodeDialog.ReviseCodeListener reviseCodeListener) {
        this.reviseCodeListener = reviseCodeListener;
    }


    public interface ReviseCodeListener {
        public void reviseReturn(String code);
    }

    private void initUI() {
        setContentView(R.layout.revise_group_code_dialog);
        closeView = (TextView) findViewById(R.id.dialog_left);
        reviseView = (TextView) findViewById(R.id.dialog_right);
        closeView.setText("取消");
        reviseView.setText("保存");

        reviseEdit = (EditText) findViewById(R.id.revise_code_code);
        tv_error = (TextView) findViewById(R.id.tv_error);
        progress = (ProgressBar) findViewById(R.id.progress);

        closeView.setOnClickListener(this);
        reviseView.setOnClickListener(this);

    }

    public void showMe() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = CommUtils.getScreenWidth() * 4 / 5;
        getWindow().setAttributes(lp);

        if (mineGroupListBean != null) {
            // Concatenating with an empty string turns whatever getAuth returns into text for the
            // box.
            reviseEdit.setText("" + mineGroupListBean.getAuth());
            String trim = reviseEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(trim)) {
                reviseEdit.setSelection(trim.length());
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_right://修改
                // An empty box is not rejected, because checkCode passes empty text and that text
                // is then sent.
                requestReviseInfo();
                break;

            case R.id.dialog_left://取消
                dismiss();
                break;
        }

    }


    @Override
    public void resultCallBack(TaskInfo taskInfo) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        String action = taskInfo.getRequestModel().getAction();
        // Any other reply only hides the spinner.
        if (action != null && action.equals("modifytalkmessage")) {
            if (taskInfo.getCode() == 0) {
                CommUtils.showToast(mContext, "修改成功");
                // The listener gets the untrimmed edit text, read at the moment the reply arrives.
                reviseCodeListener.reviseReturn(reviseEdit.getText().toString());
                dismiss();
            } else {
                if (tv_error != null) {
                    tv_error.setText("修改失败");
                }
            }
        }
    }

    private void requestReviseInfo() {

        // When checkCode fails, the error is shown and nothing is sent.
        if (!checkCode()) {

            tv_error.setText("请输入3位数字验证码");

        } else {
            tv_error.setText("");

            if (mineGroupListBean != null) {
                String code = reviseEdit.getText().toString();
                if (code == null) {
                    code = "";
                }

                // The group's stored remark is passed along with the new code.
                PublicRequestUtils.requestReviseGroupAuthCode(mContext, mineGroupListBean.getTid(), code,
                        mineGroupListBean.getRemark(), this);

                // Without group data no request is sent and the spinner stays hidden.
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Passes only empty text or exactly three characters. Any characters count, so "abc" passes
     * just like "123", while "12" or "1234" fail.
     */
    private boolean checkCode() {
        String code = reviseEdit.getText().toString();
        if (TextUtils.isEmpty(code) || code.length() == 3) {
            return true;
        } else {
            return false;
        }
    }
}
