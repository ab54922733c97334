/*
 * Edits the signed-in user's nickname. showMe fills the box from the user held by TuuUserManager.
 * The save button checks the characters and, if the name has changed, sends an
 * UpdateNickNameRequest through NetManager. On an "updatenickname" success, resultCallBack writes
 * the trimmed name into that same user object, saves it locally, posts a message through
 * MessageNotifyManager and dismisses the dialog. A signed-in user must exist whenever showMe,
 * onClick or requestReviseInfo runs, since each of them reads its fields directly.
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
import cn.soltetro.tuyouyou.manager.MessageNotifyManager;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.UpdateNickNameRequest;
import cn.soltetro.tuyouyou.utils.RegexUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

public class ReviseNickNameDialog extends Dialog implements View.OnClickListener, RequestDataListener {
    private Context mContext;

    private TextView closeView;
    private TextView reviseView;
    private EditText reviseEdit;
    private TextView tv_error;
    private ProgressBar progress;

    public ReviseNickNameDialog(Context context) {
        super(context, R.style._dialog_bg);
        mContext = context;
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.revise_nick_name_dialog);
        closeView = (TextView) findViewById(R.id.dialog_left);
        reviseView = (TextView) findViewById(R.id.dialog_right);
        closeView.setText("取消");
        reviseView.setText("保存");

        // This id is looked up inside this dialog's own layout, revise_nick_name_dialog.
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

        // The box is refilled every time the dialog is shown, so unsaved typing from an earlier
        // showing is replaced.
        UserBean user = TuuUserManager.getInstance().getUser();
        reviseEdit.setText(user.getNick_name());
        String trim = reviseEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(trim)) {
            reviseEdit.setSelection(trim.length());
        }
    }

    @Override
    public void resultCallBack(TaskInfo taskInfo) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        String action = taskInfo.getRequestModel().getAction();
        // Calling equals on the constant also copes with a null action.
        if ("updatenickname".equals(action)) {
            if (taskInfo.getCode() == 0) {
                // The name is read from the box again when the reply arrives, not taken from the
                // value that was sent.
                String nickname = reviseEdit.getText().toString().trim();

                UserBean user = TuuUserManager.getInstance().getUser();
                user.setNick_name(nickname);

                // The in-memory user is updated first, then saved, so the local copy matches the
                // name the server accepted.
                TuuUserManager.getInstance().saveUserToLocal(user);

                // notify listeners that the nickname changed
                MessageNotifyManager.getInstance(mContext).sendMessageEmpty(100008);

                Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                if (tv_error != null) {
                    tv_error.setText("修改失败");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_right://修改

                String nickname = reviseEdit.getText().toString().trim();
                if ((!RegexUtils.isCnEnNum(nickname))) {
                    tv_error.setText("昵称中只能包含中文、英文、数字，请修改。");
                    break;
                } else {
                    tv_error.setText("");

                    UserBean user = TuuUserManager.getInstance().getUser();
                    String user_nickName = user.getNick_name();
                    // An unchanged name closes the dialog without a request. The comparison is
                    // exact after trimming, so typing "Tom " matches a stored "Tom", but "tom"
                    // does not.
                    if (nickname.equals(user_nickName)) {
                        dismiss();
                        return;
                    }
                    requestReviseInfo(nickname);
                }

                break;
            case R.id.dialog_left://取消
                dismiss();
                break;
        }
    }

    /**
     * Only forwards to Dialog's own implementation.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    private void requestReviseInfo(String nickname) {

        UpdateNickNameRequest updateNickNameRequest = new UpdateNickNameRequest();
        UserBean user = TuuUserManager.getInstance().getUser();
        // The user id is trimmed and converted to an int, whereas the friend rename request sends
        // it as a string.
        int ouid = CommUtils.convert2int(user.getUser_id().trim());
        updateNickNameRequest.setOuid(ouid);
        updateNickNameRequest.setToken(user.getToken());
        updateNickNameRequest.setNickname(nickname);

        // The reply returns to resultCallBack on this dialog, which hides the spinner shown just
        // below.
        NetManager.getInstance(mContext).requestDefault(updateNickNameRequest, null, this);
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

}
