/*
 * Lets the user edit a group's remark. showMe fills the box from the group given to setData. The
 * save button checks the characters and sends the remark, together with the group's current auth
 * value, through PublicRequestUtils. resultCallBack reacts only to the "modifytalkmessage" reply.
 * The trimmed remark is read once when sending and again when a successful reply arrives, so the
 * listener gets whatever the box holds at that later moment.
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
import cn.soltetro.tuyouyou.utils.RegexUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

/**
 * Edits a group's remark. Like the code dialog, it reports the new remark to the listener and
 * closes only after the server reports success.
 */
public class ReviseGroupRemarkDialog extends Dialog implements View.OnClickListener, RequestDataListener {
    private Context mContext;

    private TextView closeView;
    private TextView reviseView;
    private EditText reviseEdit;

    private TextView tv_error;
    private ProgressBar progress;

    private MineGroupListBean mineGroupListBean;
    /**
     * resultCallBack calls this without a null check, so it must be set before a save can succeed.
     */
    private ReviseGroupRemarkDialog.ReviseRemarkListener reviseRemarkListener;

    public ReviseGroupRemarkDialog(Context context) {
        super(context, R.style._dialog_bg);
        mContext = context;
        initUI();
    }

    public void setData(MineGroupListBean bean) {
        mineGroupListBean = bean;
    }

    public void setReviseRemarkListener(ReviseGroupRemarkDialog.ReviseRemarkListener reviseRemarkListener) {
        this.reviseRemarkListener = reviseRemarkListener;
    }


    public interface ReviseRemarkListener {
        public void reviseReturn(String code);
    }

    private void initUI() {
        setContentView(R.layout.revise_group_remark_dialog);
        closeView = (TextView) findViewById(R.id.dialog_left);
        reviseView = (TextView) findViewById(R.id.dialog_right);
        closeView.setText("取消");
        reviseView.setText("保存");

        reviseEdit = (EditText) findViewById(R.id.revise_remark_remark);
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
            // Concatenation turns the remark into text. The caret goes after the trimmed length,
            // and a blank remark gets no selection.
            reviseEdit.setText("" + mineGroupListBean.getRemark());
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

                String remark = reviseEdit.getText().toString().trim();
                // An empty remark skips the character check, so it can be sent to clear the
                // remark. A non-empty remark must pass isCnEnNum.
                if (!RegexUtils.isCnEnNum(remark) && !TextUtils.isEmpty(remark)) {
                    tv_error.setText("备注中只能包含中文、英文、数字，请修改。");
                    // This break leaves the switch before requestReviseInfo is reached.
                    break;
                } else {
                    tv_error.setText("");

                    // The listener and dismiss wait for the server's answer in resultCallBack.
                    requestReviseInfo();//------------请求网络-修改备注
                }

                break;

            case R.id.dialog_left://取消
                dismiss();
                break;
        }

    }


    /**
     * For "modifytalkmessage" replies: on success the trimmed remark goes to the listener and the
     * dialog closes; on failure it stays open with the error text.
     */
    @Override
    public void resultCallBack(TaskInfo taskInfo) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        String action = taskInfo.getRequestModel().getAction();
        if (action != null && action.equals("modifytalkmessage")) {
            if (taskInfo.getCode() == 0) {
                CommUtils.showToast(mContext, "修改成功");
                reviseRemarkListener.reviseReturn(reviseEdit.getText().toString().trim());//------------保存到内存中
                dismiss();
            } else {
                if (tv_error != null) {
                    tv_error.setText("修改失败");
                }
            }
        }
    }

    private void requestReviseInfo() {

        // Without group data nothing is sent and the spinner stays hidden.
        if (mineGroupListBean != null) {
            String remark = reviseEdit.getText().toString().trim();
            if (remark == null) {
                remark = "";
            }

            // The group's current auth value is sent unchanged alongside the new remark.
            PublicRequestUtils.requestReviseGroupRemark(mContext, mineGroupListBean.getTid(),
                    mineGroupListBean.getAuth(), remark, this);

            progress.setVisibility(View.VISIBLE);
        }
    }

}
