/*
 * Lets the user rename a friend entry. setFriendListBean fills the edit box with the entry's
 * current nickname. The save button runs a character check, then a duplicate check against the
 * list given through setList, and then sends an update request through NetManager. NetManager
 * hands the reply to resultCallBack on this same object. That callback hides the progress bar and,
 * for the "newupdateusercontact" action with code 0, shows a toast, hides the soft keyboard and
 * dismisses the dialog. Without an entry from setFriendListBean no request is sent, since both the
 * duplicate check and the request read that entry.
 */
package cn.soltetro.tuyouyou.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soltetro.tuyouyou.bean.FriendListBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.UpdateFriendRequest;
import cn.soltetro.tuyouyou.utils.GeneralUtils;
import cn.soltetro.tuyouyou.utils.RegexUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;
import java.util.List;

public class RenameFriendDialog extends Dialog implements View.OnClickListener,RequestDataListener{

    private Activity mContext;

    private TextView closeView;
    private TextView renameView;
    private EditText nameEdit;

    private TextView tv_error;
    private ProgressBar progress;

    /**
     * Starts as an empty list, so checkNickName finds no duplicates if setList is never called.
     * setList replaces it with the caller's list reference.
     */
    private List<FriendListBean> mList=new ArrayList<FriendListBean>();
    private FriendListBean friendListBean;

    /**
     * The view tree is built in the constructor, so the setters below can write to nameEdit right
     * after construction.
     */
    public RenameFriendDialog(Activity context) {
        super(context, R.style._dialog_bg);
        mContext=context;
        initUI();
    }

    public void setList(List<FriendListBean> list){
        mList=list;
    }

    public void setFriendListBean(FriendListBean bean){
        friendListBean=bean;
        if(friendListBean!=null){
            nameEdit.setText(friendListBean.getNickname());
            // The caret is placed at the trimmed length, for example after the third character for
            // "Tom". A blank nickname gets no selection.
            String trim = nameEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(trim)) {
                nameEdit.setSelection(trim.length());
            }
        }
    }

    public interface AddFriendListener{
        public void addReturn(FriendListBean bean);
    }

    private void initUI(){
        setContentView(R.layout.rename_friend_dialog);
        closeView=(TextView)findViewById(R.id.dialog_left);
        renameView=(TextView)findViewById(R.id.dialog_right);
        closeView.setText("取消");
        renameView.setText("保存");

        nameEdit=(EditText)findViewById(R.id.rename_friend_nickname);

        tv_error=(TextView)findViewById(R.id.tv_error);

        progress=(ProgressBar)findViewById(R.id.progress);

        closeView.setOnClickListener(this);
        renameView.setOnClickListener(this);
    }

    public void showMe() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Integer arithmetic truncates: a 1080 px wide screen gives 1080 * 4 / 5 = 864 px. The
        // width is set after show() so the window already exists.
        lp.width = CommUtils.getScreenWidth() * 4 / 5 ;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.dialog_right://重命名

                // Validation uses the trimmed text, and checkNickName and the request trim it
                // too.
                String nickname = nameEdit.getText().toString().trim();

                // A failing character check stops here, so neither the duplicate check nor the
                // network call runs.
                if(!RegexUtils.isCnEnNum(nickname)){
                    tv_error.setText("昵称中只能包含中文、英文、数字，请修改。");
                }else {
                    tv_error.setText("");
                    requestRename();
                }


                break;

            case R.id.dialog_left://取消

                dismiss();

                break;

        }
    }

    /**
     * Replies for any other action only hide the spinner. A failed rename keeps the dialog open so
     * the user can edit and save again.
     */
    @Override
    public void resultCallBack(TaskInfo taskInfo) {
        if(progress!=null){
            progress.setVisibility(View.GONE);
        }

        String action=taskInfo.getRequestModel().getAction();
        if(action!=null&&action.equals("newupdateusercontact")){
            if(taskInfo.getCode()==0){

                CommUtils.showToast(mContext,"修改成功");
                GeneralUtils.hideKeySoft(mContext);
                dismiss();

            }else{
                if(tv_error!=null){
                    tv_error.setText("修改失败");
                }
            }
        }
    }
    /**
     * The duplicate check runs before any request. If the friend entry or the signed-in user is
     * missing, nothing is sent and the spinner stays hidden.
     */
    private void requestRename(){


        if(!checkNickName()){

            tv_error.setText("此昵称已存在，请重新输入。");

        }else{
            tv_error.setText("");

            if(friendListBean!=null){
                UpdateFriendRequest updateFriendRequest=new UpdateFriendRequest();
                UserBean ub=TuuUserManager.getInstance().getUser();
                if(ub!=null){
                    String ouid=ub.getUser_id();
                    String token=ub.getToken();
                    // A missing user id or token is sent as an empty string rather than left
                    // unset.
                    if(ouid==null){
                        ouid="";
                    }
                    if(token==null){
                        token="";
                    }

                    // Only the nickname comes from the edit box. The friend id and state are
                    // copied unchanged from the entry being renamed.
                    int fuid=friendListBean.getFuid();
                    int state=friendListBean.getSnstate();
                    String name=nameEdit.getText().toString().trim();
                    if(name==null){
                        name="";
                    }

                    updateFriendRequest.setOuid(ouid);
                    updateFriendRequest.setToken(token);
                    updateFriendRequest.setState(state);
                    updateFriendRequest.setFuid(fuid);
                    updateFriendRequest.setNickname(name);

                    NetManager.getInstance(mContext).requestDefault(updateFriendRequest,null,this);
                    // The spinner is shown only once the request has been handed to NetManager,
                    // and resultCallBack hides it again.
                    progress.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Returns false when another entry in mList, told apart by a different sn, already has exactly
     * the trimmed name. The entry being renamed is skipped, so keeping its own name passes.
     * Example: with A named "Tom" and B named "Amy", renaming A to "Amy" fails and renaming A to
     * "Tom" passes. The match is case-sensitive, and entries with empty nicknames never match.
     */
    private boolean checkNickName(){

        String name=nameEdit.getText().toString().trim();

        if(mList!=null){
            for(FriendListBean bean:mList){
                if(bean!=null){
                    if(!friendListBean.getSn().equals(bean.getSn())){//不是当前的设备
                        if(!TextUtils.isEmpty(bean.getNickname())&&bean.getNickname().equals(name)){
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }


}
