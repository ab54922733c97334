/*
 * Collects a device serial and a nickname, checks them locally, and sends an add-contact request
 * through NetManager with this dialog as the callback. onClick checks the nickname's characters
 * first. requestAddInfo then checks the serial length and that the nickname is not in the list
 * given by setList, and it shows the progress bar. resultCallBack hides the progress bar. For the
 * newaddusercontact action it either passes the returned FriendListBean to the AddFriendListener
 * and dismisses, or it writes an error message. showMe sets the dialog width to four fifths of the
 * screen.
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

import cn.soltetro.tuyouyou.bean.FriendListBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.AddFriendRequest;
import cn.soltetro.tuyouyou.utils.RegexUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 添加朋友对话框
 *
 */
public class AddFriendDialog extends Dialog implements View.OnClickListener,
        RequestDataListener {

    private Context mContext;
    private TextView closeView;
    private TextView addView;
    private EditText codeEdit;
    private EditText nameEdit;
    private TextView tv_error;
    /**
     * Starts empty, so the duplicate-name check passes when setList is never called. Calling
     * setList(null) also skips that check.
     */
    private List<FriendListBean> mList = new ArrayList<FriendListBean>();
    private ProgressBar progress;

    public AddFriendDialog(Context context) {
        super(context, R.style._dialog_bg);
        this.mContext = context;
        initUI();
    }

    /**
     * Keeps the caller's list itself, so later changes to it affect the duplicate check.
     */
    public void setList(List<FriendListBean> mList) {
        this.mList = mList;
    }

    private AddFriendListener addFriendListener;

    public void setAddFriendListener(AddFriendListener addFriendListener) {
        this.addFriendListener = addFriendListener;
    }

    private void initUI() {
        setContentView(R.layout.add_friend_dialog);
        closeView = (TextView) findViewById(R.id.dialog_left);
        addView = (TextView) findViewById(R.id.dialog_right);

        closeView.setText("取消");
        addView.setText("添加");

        codeEdit = (EditText) findViewById(R.id.addfriend_code);
        nameEdit = (EditText) findViewById(R.id.addfriend_nickname);
        tv_error = (TextView) findViewById(R.id.tv_error);
        progress = (ProgressBar) findViewById(R.id.progress);
        closeView.setOnClickListener(this);
        addView.setOnClickListener(this);

    }

    /**
     * The width is set after super.show(), on the window that is already showing. Multiplying
     * before dividing keeps integer precision: a 1080-pixel screen gives 1080*4/5 = 864.
     */
    public void showMe() {
        super.show();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = CommUtils.getScreenWidth() * 4 / 5;
        this.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.dialog_left:
                dismiss();
                break;

            case R.id.dialog_right:
                // 检验昵称
                String name = nameEdit.getText().toString().trim();
                // The trimmed name is validated here, and checkNickName and the request trim it
                // too.
                if (!RegexUtils.isCnEnNum(name)) {
                    tv_error.setText("昵称中只能包含中文、英文、数字，请修改。");
                    return;
                }

                requestAddInfo();
                break;

        }
    }

    // 接收好友结果的监听接口
    public interface AddFriendListener {
        public void addReturn(FriendListBean newFriend);
    }

    @Override
    public void resultCallBack(TaskInfo taskInfo) {
        String actionString = taskInfo.getRequestModel().getAction();
        // The progress bar is hidden for every response, before the action is checked.
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        // Responses for other actions are ignored apart from hiding the progress bar.
        if (actionString != null && actionString.equals("newaddusercontact")) {
            if (taskInfo.getCode() == 0) {// 成功
                CommUtils.showToast(mContext, "添加成功");
                Object obj = taskInfo.getReturnModel();
                if (obj != null) {
                    // The cast matches requestAddInfo, which asks NetManager for
                    // FriendListBean.class.
                    FriendListBean bean = (FriendListBean) obj;
                    if (addFriendListener != null) {
                        addFriendListener.addReturn(bean);
                    }

                }
                // The dialog is dismissed on code 0 even when no return model arrived, and in that
                // case the listener is not called.
                dismiss();
            } else if (taskInfo.getCode() == 300) {// 已经是好友
                if (tv_error != null) {
                    tv_error.setText("此设备已经是您的好友。");
                }
            } else if (taskInfo.getCode() == 104) {// 未找到对应的设备
                if (tv_error != null) {
                    tv_error.setText("未找到对应的设备。");
                }
            } else {// 添加失败
                if (tv_error != null) {
                    tv_error.setText("添加失败");
                }
            }
        }

    }

    private void requestAddInfo() {
        // Each passing check clears the message, so an error from an earlier attempt does not stay
        // on screen.
        if (!checkSn()) {
            tv_error.setText("序列号输入错误，应为8位数字。");
            return;
        } else {
            tv_error.setText("");
        }

        if (!checkNickName()) {
            tv_error.setText("此昵称已存在，请重新输入。");
            return;
        } else {
            tv_error.setText("");
        }

        // 以上都通过才能请求
        AddFriendRequest addFriendRequest = new AddFriendRequest();
        UserBean ub = TuuUserManager.getInstance().getUser();
        // With no user, the method returns without a message and without showing the progress bar.
        if (ub == null) {
            return;
        }
        String ouid = ub.getUser_id();
        String token = ub.getToken();

        // A null id or token is sent as an empty string, so every request field is non-null.
        if (ouid == null) {
            ouid = "";
        }
        if (token == null) {
            token = "";
        }

        // The serial is sent as typed, while the nickname is trimmed. The nickname therefore
        // matches the value that onClick and checkNickName validated.
        String sn = codeEdit.getText().toString();
        String nickname = nameEdit.getText().toString().trim();
        if (sn == null) {
            sn = "";
        }
        if (nickname == null) {
            nickname = "";
        }

        addFriendRequest.setOuid(ouid);
        addFriendRequest.setToken(token);
        addFriendRequest.setSn(sn);
        addFriendRequest.setNickname(nickname);

        NetManager.getInstance(mContext).requestDefault(addFriendRequest,
                FriendListBean.class, this);
        // The progress bar stays visible until resultCallBack hides it.
        progress.setVisibility(View.VISIBLE);
    }

    private boolean checkSn() {
        String sn = codeEdit.getText().toString();
        if (!TextUtils.isEmpty(sn)) {
            // Only the length is tested: any 8 or more characters pass, and "1234567" fails.
            if (sn.length() >= 8) {// 至少8位
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The comparison uses equals, so it is exact and case-sensitive. Entries that are null or have
     * an empty nickname are skipped. For example, if the list holds "Tom", then typing " Tom "
     * trims to "Tom" and returns false.
     */
    private boolean checkNickName() {
        String newNickname = nameEdit.getText().toString().trim();

        if (mList != null) {

            for (FriendListBean item : mList) {
                if (item != null && !TextUtils.isEmpty(item.getNickname())) {
                    if (item.getNickname().equals(newNickname)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
