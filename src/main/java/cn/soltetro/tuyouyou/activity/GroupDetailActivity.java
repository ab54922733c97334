/*
 * Shows one group handed over in the intent, lets the user edit its remark (and its verification
 * code when they created it), and dissolves or leaves the group through a confirm dialog that
 * sends a QuitGroupRequest. The server reply comes back through onResponseCallBack, which toasts
 * and closes the page only for a successful "userquittalk" action. A full-screen share popup is
 * built once in initViews and opened from the second right title button. Its content slides in and
 * out through messages posted to mHandler, which initHandler assigns. SHARE_POP_DURATION ties the
 * slide-out animation to the delayed dismiss.
 */
package cn.soltetro.tuyouyou.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.tuyouyou.bean.GoloDeviceBean;
import cn.soltetro.tuyouyou.bean.MineGroupListBean;
import cn.soltetro.tuyouyou.bean.UserBean;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.dialog.ReviseGroupCodeDialog;
import cn.soltetro.tuyouyou.dialog.ReviseGroupRemarkDialog;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.tuyouyou.requestbean.QuitGroupRequest;
import cn.soltetro.tuyouyou.utils.TuuShareUtils;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;

import engine.net.NetManager;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

/**
 * @ClassName: GroupDetailActivity
 * @Description: 群详情
 */
public class GroupDetailActivity extends TuuBaseFragmentActivity {

    /**
     * Request code handed to shareToSms and matched in onActivityResult to report whether the SMS
     * share went through.
     */
    public static final int REQUEST_CODE_MSG_SHARE = 101;

    private RelativeLayout parentView;
    private View code_layout, remark_layout;

    /**
     * Group being shown, read from the intent in onCreate; flushAllView and requestQuitGroup guard
     * against null, while the click handlers and share listeners assume it is set.
     */
    private MineGroupListBean mineGroupListBean;

    private TextView goupnumView, usernumView, remarkView, codeView;
    private Button info_button;
    private ImageView headView, codeArraow;
    private PopupWindow sharePop;
    private TuuShareUtils shareUtils;

    /**
     * User captured once in initData and read only for the head image; requestQuitGroup and the
     * share listeners fetch the user again at click time.
     */
    private UserBean ub;

    /**
     * mHandler message codes; SHARE_POP_DURATION (milliseconds) sets both the slide animations'
     * length and the delay before the popup is dismissed, so dismissal lands after the slide-out
     * ends.
     */
    private final int SHARE_POP_SHOW = 100;
    private final int SHARE_POP_HIDE = 101;
    public final int SHARE_POP_DURATION = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_detail);

        // The extra key must match the one the sending screen uses; a missing extra leaves the
        // bean null and the info rows unfilled.
        mineGroupListBean = (MineGroupListBean) getIntent().getSerializableExtra("group_list_to_detail");

        // initData runs first because flushAllView, called from initViews, reads ub to pick the
        // head image.
        initData();
        initViews();
    }

    private void initData() {
        shareUtils = new TuuShareUtils(this);
        ub = TuuUserManager.getInstance().getUser();
    }

    private void initViews() {
        parentView = (RelativeLayout) findViewById(R.id.rl_group_detail);

        initTitleBar();
        TextView title = (TextView) findViewById(R.id.sec_title_tv);
        title.setText("群详情");
        mRight2Btn.setVisibility(View.VISIBLE);

        code_layout = findViewById(R.id.group_detail_info_code_layout);
        code_layout.setOnClickListener(this);
        remark_layout = findViewById(R.id.group_detail_info_remark_layout);
        remark_layout.setBackgroundResource(R.drawable.comm_list_selector);
        remark_layout.setOnClickListener(this);
        goupnumView = (TextView) findViewById(R.id.group_detail_info_goupnum);
        usernumView = (TextView) findViewById(R.id.group_detail_info_usernum);
        remarkView = (TextView) findViewById(R.id.group_detail_info_remark);
        codeView = (TextView) findViewById(R.id.group_detail_info_code);
        info_button = (Button) findViewById(R.id.group_detail_info_button);
        info_button.setOnClickListener(this);
        headView = (ImageView) findViewById(R.id.group_detail_info_head);

        // The popup is built once here and reused by every titleRight2OnClick.
        showShareChoicePop();

        flushAllView();

        codeArraow = (ImageView) findViewById(R.id.group_detail_info_code_arraow);
        // Only the group's creator gets the arrow; onClick later checks the arrow's visibility to
        // decide whether the code row opens the edit dialog.
        if(mineGroupListBean != null && mineGroupListBean.getCreate()) {
            codeArraow.setVisibility(View.VISIBLE);
            code_layout.setBackgroundResource(R.drawable.comm_list_selector);
        } else {
            code_layout.setBackgroundResource(R.color.write);
            codeArraow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.group_detail_info_code_layout:
                //验证码
                if(codeArraow.getVisibility() == View.VISIBLE) {
                    ReviseGroupCodeDialog rgcd = new ReviseGroupCodeDialog(v.getContext());
                    rgcd.setData(mineGroupListBean);
                    rgcd.setReviseCodeListener(new ReviseGroupCodeDialog.ReviseCodeListener() {
                        @Override
                        public void reviseReturn(String code) {
                            // The new code is written into the bean before flushCode, because
                            // flushCode reads the text back from the bean.
                            mineGroupListBean.setAuth(code);
                            flushCode();
                        }
                    });
                    rgcd.showMe();
                }
                break;
            case R.id.group_detail_info_remark_layout:
                //备注
                ReviseGroupRemarkDialog rgid = new ReviseGroupRemarkDialog(v.getContext());
                rgid.setData(mineGroupListBean);
                rgid.setReviseRemarkListener(new ReviseGroupRemarkDialog.ReviseRemarkListener() {
                    @Override
                    public void reviseReturn(String remark) {
                        // Same order as the code dialog: update the bean first, then flushRemark
                        // redraws from it.
                        mineGroupListBean.setRemark(remark);
                        flushRemark();
                    }
                });
                rgid.showMe();
                break;
            case R.id.group_detail_info_button:
                String titleStr, promptStr, confirmStr;

                // Creators are asked to dissolve the group and others to leave it, but both
                // confirm paths call the same requestQuitGroup.
                if(mineGroupListBean.getCreate()) {
                    titleStr = "解散群";
                    promptStr = "您确认要解散群？解散之后群内好友无法找回。";
                    confirmStr = "解散";
                } else {
                    titleStr = "退出群";
                    promptStr = "您确认要退出此群？";
                    confirmStr = "退出";
                }

                ConfirmDialog dialog = new ConfirmDialog(GroupDetailActivity.this);
                dialog.setTitle(titleStr);
                dialog.setContent(promptStr);
                dialog.setOnConfirmListener(confirmStr, new CustomDialogInterface.onConfirmListener() {

                    @Override
                    public void onClick(View view) {
                        requestQuitGroup();
                    }
                });
                dialog.setOnCancelListener("取消", new CustomDialogInterface.onCancelListener() {

                    @Override
                    public void onClick(View view) {
                    }
                });
                // The dialog can only be closed with its buttons; the empty label and null
                // listener are passed for the third button.
                dialog.setCancelable(false);
                dialog.setOnOtherListener("", null);
                dialog.show();
                break;
        }
    }

    @Override
    public void onResponseCallBack(TaskInfo taskInfo) {
        // Receives replies for requests sent with this activity as the listener; only
        // "userquittalk" is handled, and a non-zero code leaves the page open with no message.
        String action = taskInfo.getRequestModel().getAction();
        if (action != null) {
            if (action.equals("userquittalk")) {
                if (taskInfo.getCode() == 0) {
                    if(mineGroupListBean.getCreate()) {
                        CommUtils.showToast(this, "解散" + mineGroupListBean.getTalkname() + "成功");
                    } else {
                        CommUtils.showToast(this, "退出" + mineGroupListBean.getTalkname() + "成功");
                    }
                    ActivityUtils.finishActivity(GroupDetailActivity.this);
                }
            }
        }
    }

    @Override
    public void initHandler() {
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHARE_POP_SHOW:
                        /**从下到上显示*/
                        View animView = sharePop.getContentView().findViewById(R.id.contentLayout);
                        animView.setVisibility(View.VISIBLE);
                        // The height is read once the content is visible; translating from h to 0
                        // moves it from h pixels below its place up into position, e.g. h = 400
                        // starts it 400px lower.
                        int h = animView.getHeight();
                        TranslateAnimation tla = new TranslateAnimation(0, 0, h, 0);
                        tla.setDuration(SHARE_POP_DURATION);
                        tla.setInterpolator(new AccelerateDecelerateInterpolator());
                        // Fill-after keeps the view at the animation's end position instead of
                        // snapping back.
                        tla.setFillAfter(true);
                        animView.startAnimation(tla);
                        break;
                    case SHARE_POP_HIDE:
                        // This message arrives SHARE_POP_DURATION after hideSharePopwindow starts
                        // the slide-out; the check skips a popup that was already closed
                        // meanwhile.
                        if (sharePop != null && sharePop.isShowing()) {
                            sharePop.dismiss();
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void flushAllView() {
        if(mineGroupListBean != null) {
            //群在线人数
            String startStr = "在线" + mineGroupListBean.getUsernum() + "人";
            String num = startStr + "/共" + mineGroupListBean.getTotalnum() + "人";
            StringBuilder str = new StringBuilder();
            str.append(num);
            SpannableString numSp = CommUtils.getColorText(str, 0, startStr.length(), R.color.group_list_item_curuser);
            usernumView.setText(numSp);

            //群名称
            String name = "";
            // Rows from the "我的群" section show the talk name; any other section shows the channel
            // name.
            if ("我的群".equals(mineGroupListBean.getPinnedSectionName())) {
                name = mineGroupListBean.getTalkname();
            } else {
                name = mineGroupListBean.getChannelname();
            }
            goupnumView.setText(name);

            //备注
            remarkView.setText(mineGroupListBean.getRemark());

            //验证码
            codeView.setText(mineGroupListBean.getAuth());

            //按钮
            boolean create = mineGroupListBean.getCreate();
            if(create) {
                info_button.setText("解散群");
            } else {
                info_button.setText("退出群");
            }

            //头像
            String headUrl = "";
            // Creators with a logged-in user show the user's face URL; otherwise, or when that URL
            // is empty, the group's image URL is used, and null becomes "" before loading.
            if (mineGroupListBean != null) {
                if (mineGroupListBean.getCreate() && ub != null) {
                    headUrl = ub.getFace_url();
                }
                if (TextUtils.isEmpty(headUrl)) {
                    headUrl = mineGroupListBean.getImageurl();
                }
            }
            if(headUrl == null) {
                headUrl = "";
            }
            CommUtils.SetImageForTUU(headView, headUrl, 2);
        }
    }

    /**
    * @Title: flushRemark
    * @Description: 刷新备注显示
    * @return void
    */
    public void flushRemark() {
        // A null remark is shown as an empty string.
        String remark = mineGroupListBean.getRemark();
        if(remark == null) {
            remark = "";
        }
        remarkView.setText(remark);
    }

    /**
    * @Title: flushCode
    * @Description: 刷新验证码显示
    * @return void
    */
    public void flushCode() {
        // A null code is shown as an empty string.
        String code = mineGroupListBean.getAuth();
        if(code == null) {
            code = "";
        }
        codeView.setText(code);
    }

    private void requestQuitGroup() {
        if (mineGroupListBean != null) {
            // The user and device are fetched fresh; if either is missing nothing is sent and the
            // user gets no feedback.
            UserBean ub = TuuUserManager.getInstance().getUser();
            GoloDeviceBean currentDevice = TuuUserManager.getInstance().getCurrentDevice();
            if (ub != null && currentDevice != null) {

                String ouid = ub.getUser_id();
                // uid comes from the current device, while ouid is the user's id; null ouid and
                // token are sent as empty strings.
                int uid = currentDevice.getUid();
                String token = ub.getToken();

                if (ouid == null) {
                    ouid = "";
                }
                if (token == null) {
                    token = "";
                }
                int tid = mineGroupListBean.getTid();

                QuitGroupRequest quitGroupRequest = new QuitGroupRequest();
                quitGroupRequest.setToken(token);
                quitGroupRequest.setUid(uid);
                quitGroupRequest.setOuid(ouid);
                quitGroupRequest.setTid(tid);

                // The activity is passed as the callback, so the reply comes back through
                // onResponseCallBack.
                NetManager.getInstance(GroupDetailActivity.this).requestDefault(quitGroupRequest, null,
                        GroupDetailActivity.this);
            }
        }
    }

    @Override
    public void titleRight2OnClick(View v) {
        /**分享对讲群，弹出分享选择*/
        sharePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        sharePop.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
        // Posting a message defers the slide-in to a later pass of the message queue, where the
        // handler reads the content's height for the animation.
        Message.obtain(mHandler, SHARE_POP_SHOW).sendToTarget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the SMS share request is handled here; any result other than RESULT_OK, including
        // the user backing out, shows the failure toast.
        if (requestCode == REQUEST_CODE_MSG_SHARE) {
            if (resultCode == RESULT_OK) {
                //发送成功
                Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
            } else {
                //发送失败
                Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void showShareChoicePop() {

        View popupView = getLayoutInflater().inflate(R.layout.layout_custom_share_duijiangqun, null);
        View cancel_view = popupView.findViewById(R.id.cancel_view);

        RelativeLayout rl_share_duijiangqun_weixin = (RelativeLayout) popupView.findViewById(R.id.rl_share_duijiangqun_weixin);
        RelativeLayout rl_share_duijiangqun_msg = (RelativeLayout) popupView.findViewById(R.id.rl_share_duijiangqun_msg);
        RelativeLayout rl_share_duijiangqun_pengyouquan = (RelativeLayout) popupView.findViewById(R.id.rl_share_duijiangqun_pengyouquan);

        // Full-screen focusable popup; the cancel area closes it with the slide-out, while each
        // share option dismisses it at once without animation.
        sharePop = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        sharePop.setTouchable(true);
        sharePop.setBackgroundDrawable(new BitmapDrawable());

        sharePop.setOutsideTouchable(false);
        sharePop.setFocusable(true);

        // hideSharePopwindow only runs while the popup is showing, so a second tap during the
        // slide-out does nothing.
        cancel_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(sharePop != null && sharePop.isShowing()) {
                    hideSharePopwindow();
                }
            }
        });

        rl_share_duijiangqun_weixin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();

                    UserBean user = TuuUserManager.getInstance().getUser();
                    StringBuffer sb = new StringBuffer();
                    // The friend-share link is the configured base URL plus "qunshare.html?", with
                    // ouid encoded by ToEncoder and the other fields appended through addParam.
                    sb.append(GetConf.getInstance().getCreateCommunityUrl() + "qunshare.html?");
                    sb.append("ouid=" + CommUtils.ToEncoder(user.getUser_id()));
                    CommUtils.addParam(sb, "appid", "3621");
                    CommUtils.addParam(sb, "talkname", mineGroupListBean.getTalkname());
                    CommUtils.addParam(sb, "auth", mineGroupListBean.getAuth());

                    String title = "对讲群分享";
                    String description = "我邀请你加入群号为“" + mineGroupListBean.getTalkname() + "”的智能助手对讲群，快来一起对讲吧！";
                    // The friend and Moments listeners build the same title and description; they
                    // differ in how ouid is appended and in the share mode passed here.
                    shareUtils.shareToWXWithWebpageUrl(TuuShareUtils.SHARE_MODE_HAOYOU, sb.toString(), R.drawable.ic_share, title, description);
                }
            }
        });

        rl_share_duijiangqun_msg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();

                    String text = "";
                    // The SMS text includes the verification code only when the group has a
                    // non-empty one.
                    if(TextUtils.isEmpty(mineGroupListBean.getAuth())) {
                        text = "我邀请你加入群号为“" + mineGroupListBean.getTalkname() + "”的智能助手对讲群，快来一起对讲吧！【智能助手】";
                    } else {
                        text = "我邀请你加入群号为“" + mineGroupListBean.getTalkname() + "”的智能助手对讲群，验证码为“" + mineGroupListBean.getAuth() + "”，快来一起对讲吧！【智能助手】";
                    }
                    shareUtils.shareToSms(text, REQUEST_CODE_MSG_SHARE);
                }
            }
        });

        rl_share_duijiangqun_pengyouquan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(sharePop != null && sharePop.isShowing()) {
                    sharePop.dismiss();

                    UserBean user = TuuUserManager.getInstance().getUser();
                    StringBuffer sb = new StringBuffer();
                    // Same link as the friend share except that ouid is appended through addParam.
                    sb.append(GetConf.getInstance().getCreateCommunityUrl() + "qunshare.html?");
                    CommUtils.addParam(sb, "ouid", user.getUser_id());
                    CommUtils.addParam(sb, "appid", "3621");
                    CommUtils.addParam(sb, "talkname", mineGroupListBean.getTalkname());
                    CommUtils.addParam(sb, "auth", mineGroupListBean.getAuth());

                    String title = "对讲群分享";
                    String description = "我邀请你加入群号为“" + mineGroupListBean.getTalkname() + "”的智能助手对讲群，快来一起对讲吧！";
                    shareUtils.shareToWXWithWebpageUrl(TuuShareUtils.SHARE_MODE_PENGYOUQUAN, sb.toString(), R.drawable.ic_share, title, description);
                }
            }
        });

    }

    /**
     * Slides the content from 0 down by its height, then the delayed SHARE_POP_HIDE message
     * dismisses the popup once the animation has had SHARE_POP_DURATION to finish.
     */
    private void hideSharePopwindow() {
        View animView = sharePop.getContentView().findViewById(R.id.contentLayout);
        int h = animView.getHeight();
        TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
        tla.setDuration(SHARE_POP_DURATION);
        tla.setInterpolator(new AccelerateDecelerateInterpolator());
        tla.setFillAfter(true);
        animView.startAnimation(tla);

        mHandler.sendEmptyMessageDelayed(SHARE_POP_HIDE, SHARE_POP_DURATION);
    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond count to type, e.g. "img" followed by the milliseconds;
        // a null type gives the milliseconds alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type+System.currentTimeMillis();
    }
}
