/*
 * Base activity for screens that exchange network data: it receives request results through
 * resultCallBack, manages a shared title bar, keyboard hiding, version-upgrade dialogs, the saved
 * default radio list and a reusable loading dialog. onCreate asks the subclass for its Handler
 * through initHandler, registers it with MessageNotifyManager and builds the loading dialog;
 * onDestroy undoes those steps in reverse and drops the handler and dialog. Network results reach
 * subclasses only through onResponseCallBack, and only while the activity is not finishing. Title
 * bar clicks go through onClick to overridable titleLeftOnClick, titleRight1OnClick and
 * titleRight2OnClick hooks.
 */
package cn.soltetro.tuyouyou.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.tuyouyou.custom.LoadingDialog;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.manager.MessageNotifyManager;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NewLogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UpdateService;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;
import fm.toyoyo.speaker.layout.MyCustomDialog;
import fm.toyoyo.speaker.lib.SolteTroApplication;

/**
 * <p>Title: TuuBaseFragmentActivity.java</p> 
 * <p>Description: 需要网络数据交互的Fragment的方式基类，这个类处理所有交互的网络逻辑，请慎重修改。</p>
 */
public abstract class TuuBaseFragmentActivity extends FragmentActivity implements RequestDataListener,View.OnClickListener {
    /**
     * Called from resultCallBack for every result, including null ones, before any -100 dialog is
     * shown, so implementations must handle a null taskInfo.
     */
    public abstract void onResponseCallBack(TaskInfo taskInfo);

    /**
     * Must assign mHandler: onCreate registers whatever mHandler holds right after this call, and
     * onDestroy removes and clears it.
     */
    public abstract void initHandler();
    public LoadingDialog loadingDialog;

    // 管理器
    protected Handler mHandler;
    private LayoutInflater mInflater;

    public RelativeLayout sec_title_layout;

    /**
     * 左上角按钮
     */
    public ImageButton mLeftBtn;
    /**
     * 右上角按钮，设置、点播页等
     */
    public ImageButton mRight1Btn;
    /**
     * 右上角第二个按钮
     */
    public ImageButton mRight2Btn;
    /**
     * 顶部标题
     */
    public TextView mTitleView;

    /**
     * 顶部删除按钮
     */
    public TextView mDelTextView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        NewLogUtils.d("ttt", "", "onCreate " + this.getClass().getName());
        ActivityUtils.addActivity(this);

        // 初始化hander对象，此方法为命令中转方法，具体的实现逻辑交给子类实现
        initHandler();
        // Runs after initHandler so the handler the subclass just built is the one registered;
        // calling it earlier would register null.
        MessageNotifyManager.getInstance(this).addHandler(mHandler);

        mInflater = getLayoutInflater();

        SolteTroApplication.mContext = TuuBaseFragmentActivity.this;
        CommUtils.initScreenSize();// 获取系统分辨率
        CommUtils.initScreenSize(TuuBaseFragmentActivity.this);// 获取系统分辨率
        CommUtils.InitSD();
        // 取得额外在Manifest中定义的渠道设置值
        SolteTroApplication.setIntChannelIDCode(TuuBaseFragmentActivity.this);

        // 初始化固定数据
        if (SolteTroApplication.BitmapInSampleSize == -1) {
            SolteTroApplication.BitmapInSampleSize = 1;
        }
        CommUtils.Init();

        // Clears the flag that ShowForceInstallDialog's dismiss listener reads, so a new activity
        // never starts with an earlier upgrade choice.
        isUpApk = false;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(TuuBaseFragmentActivity.this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only ACTION_DOWN triggers the check, so a drag or release outside the field does not
            // close the keyboard again.
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds. For a field at left 0, top 100, 200 by 50: a touch at (50, 120) gives false,
     * (50, 200) gives true; the comparisons are strict, so a touch exactly on an edge counts as
     * outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        SolteTroApplication.mContext = TuuBaseFragmentActivity.this;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除观察者
        NetManager.getInstance(TuuBaseFragmentActivity.this).removeObserver(this);
        MessageNotifyManager.getInstance(TuuBaseFragmentActivity.this).removeHandler(mHandler);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (loadingDialog != null) {
            // Dismissed here because closeLoading only hides the dialog, keeping it attached until
            // now.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        CommUtils.fixInputMethodManagerLeak(TuuBaseFragmentActivity.this);
        ActivityUtils.removeActivity(this);
    }

    @Override
    public void resultCallBack(TaskInfo taskInfo) {
        // Results arriving while the activity is finishing are dropped, so neither the subclass
        // nor the dialog touches a closing window.
        if (!this.isFinishing()) {
            onResponseCallBack(taskInfo);
            // A task code of -100 additionally shows a close-only dialog; the cancel listener does
            // nothing beyond closing it.
            if (taskInfo != null && taskInfo.getCode() == -100) {
                ConfirmDialog promptDialog = new ConfirmDialog(TuuBaseFragmentActivity.this);
                promptDialog.showOnlyCancel("网络异常", "无法访问网络，请检查网络设置", "关闭", new CustomDialogInterface.onCancelListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }

    //自动出现提示对话框事件
    public void CheckNewVersion(boolean isAutoCheck, boolean isHome) {

        // When the application reports no update support, nothing is shown, not even the
        // up-to-date toast.
        if (!SolteTroApplication.supportUpdataVersion()) {
            return;
        }

        String apk = GetConf.getInstance().getApkFilePath();
        String force = GetConf.getInstance().getForceUpdate();
        // 判断是否需要更新版本
        if (TextUtils.isEmpty(apk) || apk.length() <= 15) {
            if (!isHome)//当需要提示是否是最新版本时
                CommUtils.showToast(this, "当前已是最新版本");
            return;
        }
        // Only the exact string "1" forces the upgrade; any other non-empty value or an empty one
        // leads to the optional dialog.
        if (!TextUtils.isEmpty(force) && force.equals("1"))//强制升级
        {
            ShowForceInstallDialog();
        } else {
            ShowInstallDialog(isAutoCheck);
        }
    }

    /**
     * Shared between the upgrade button and the dismiss listener of the forced dialog: it is true
     * only between tapping upgrade and the following dismissal.
     */
    private boolean isUpApk;
    private MyCustomDialog dialog;
    //强制升级对话框
    public void ShowForceInstallDialog() {
        String tittle = getString(R.string.Install_title1);
        String subtittle = getString(R.string.Install_msg) + "\n\n" + SplitUpdateString();

        dialog = new MyCustomDialog(this, tittle, subtittle, "关闭", "升级", "",
                null, null, new MyCustomDialog.OnCustomDialog_button_Listener() {
            @Override
            public void back(View v) {
                // Set before the dialog closes so the dismiss listener sees it and does not exit
                // the app.
                isUpApk = true;
                startService(new Intent(TuuBaseFragmentActivity.this,
                        UpdateService.class));
            }
        }, null, null, false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal other than through the upgrade button exits the application; after
                // an upgrade tap the flag is reset so a later dismissal exits again.
                if (isUpApk) {
                    isUpApk = false;
                } else
                    CommUtils.Exit(TuuBaseFragmentActivity.this);
            }
        });
    }

    //显示升级对话框
    public void ShowInstallDialog(boolean isAutoCheck) {
        String tittle = getString(R.string.Install_title1);
        String subtittle = getString(R.string.Install_msg) + "\n\n" + SplitUpdateString();

        // The checkbox starts as the inverse of the stored setting, and the check listener stores
        // the inverse back, so the setting round-trips: ticking the box saves false, unticking
        // saves true.
        Boolean check = !SettingManager.getInstance().isCheckUpdate();

        dialog = new MyCustomDialog(this, tittle, subtittle, "取消", "升级", "",
                check, new MyCustomDialog.OnCustomDialog_button_Listener() {
            @Override
            public void back(View v) {
            }
        }, new MyCustomDialog.OnCustomDialog_button_Listener() {
            @Override
            public void back(View v) {
                startService(new Intent(TuuBaseFragmentActivity.this,
                        UpdateService.class));
            }
        }, null, new MyCustomDialog.OnCustomDialog_check_Listener() {
            @Override
            public void back(Boolean flag) {
                SettingManager.getInstance().SetCheckUpdate(!flag);
            }
        }, false);
        // Touches outside cannot close either upgrade dialog; it closes only through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * 拼接出新的版本更新信息
     */
    private String SplitUpdateString() {
        String SplitStr = "";
        String updateContext = GetConf.getInstance().getUpdateContext();
        if (!TextUtils.isEmpty(updateContext)) {
            // The pipe must be escaped because split takes a regular expression. Each part is
            // followed by a newline, so "a|b" becomes "a\nb\n"; a null or empty context gives "".
            String[] pValues = updateContext.split("\\|");
            if (pValues != null && pValues.length > 0) {
                for (int i = 0; i < pValues.length; i++) {
                    SplitStr += pValues[i] + "\n";
                }
                return SplitStr;
            }
        }
        return SplitStr;
    }

    /**
     * 初始化标题栏的View
     */
    public void initTitleBar() {
        // Uses findViewById, so it must run after the content view is set. Each title view may be
        // absent from a layout and is null-checked before use, except in setTitle.
        mTitleView = (TextView) findViewById(R.id.sec_title_tv);
        mLeftBtn = (ImageButton) findViewById(R.id.title_left_img);
        sec_title_layout = (RelativeLayout) findViewById(R.id.included_sec_title);
        if (mLeftBtn != null) {
            mLeftBtn.setOnClickListener(this);

            mLeftBtn.setContentDescription("返回上一页");
        }

        mRight1Btn = (ImageButton) findViewById(R.id.title_right_img_1);
        if (mRight1Btn != null) {
            mRight1Btn.setOnClickListener(this);
        }

        mRight2Btn = (ImageButton) findViewById(R.id.title_right_img_2);
        if (mRight2Btn != null) {
            mRight2Btn.setOnClickListener(this);
            mRight2Btn.setContentDescription("展开下拉菜单");
        }

        mDelTextView = (TextView) findViewById(R.id.title_right_tv);
        if (mDelTextView != null) {
            mDelTextView.setOnClickListener(this);
        }
        // Left-aligns the title by default; subclasses can change the gravity after this call.
        setTitleLeftShow();
    }

    /**
     * 标题栏的标题为左对齐
     */
    public void setTitleLeftShow() {
        if (mTitleView != null) {
            mTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * 设置标题栏的标题
     *
     * @param titleid
     */
    @Override
    public void setTitle(int titleid) {
        // No null check: calling this before initTitleBar, or with a layout lacking sec_title_tv,
        // throws a NullPointerException.
        mTitleView.setText(titleid);
    }

    /**
     * 设置标题栏编辑按钮
     *
     * @param resId
     */
    public void setEditBtnImage(int resId) {
        if (mRight1Btn != null) {
            mRight1Btn.setVisibility(View.VISIBLE);
            CommUtils.setCacheImageResource(mRight1Btn, resId);
        }
    }

    /**
     * 设置标题栏编辑按钮点击事件
     *
     * @param listenser
     */
    public void setEditBtnClickListenser(View.OnClickListener listenser) {
        if (mRight1Btn != null) {
            mRight1Btn.setVisibility(View.VISIBLE);
            // Replaces the listener set in initTitleBar, so onClick and titleRight1OnClick are no
            // longer reached for this button.
            mRight1Btn.setOnClickListener(listenser);
        }
    }

    /**
     * 设置标题栏背景颜色
     *
     * @param id
     */
    public void setTitleBackgroundColor(int id) {
        if (sec_title_layout != null) {
            sec_title_layout.setBackgroundColor(id);
        }
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        // mDelTextView also uses this listener, but its id has no case here, so its clicks do
        // nothing unless a subclass overrides onClick.
        switch (id) {
            case R.id.title_left_img:
                titleLeftOnClick(arg0);
                break;
            case R.id.title_right_img_1:
                titleRight1OnClick(arg0);
                break;
            case R.id.title_right_img_2:
                titleRight2OnClick(arg0);
                break;
        }
    }

    public void titleLeftOnClick(View v) {
        ActivityUtils.finishActivity(TuuBaseFragmentActivity.this);
    }

    public void titleRight1OnClick(View v) {
        // Shows only a placeholder toast; subclasses that show the first right button are expected
        // to override it.
        CommUtils.showToast(TuuBaseFragmentActivity.this, "BaseFragmentActivity.titleRight1OnClick");
    }

    public void titleRight2OnClick(View v) {
        CommUtils.showToast(TuuBaseFragmentActivity.this, "BaseFragmentActivity.titleRight2OnClick");
    }

    /**
     * DeleteRadio:(清空默认电台). <br/>
     */
    public void DeleteRadio() {
        // All three default-radio methods use the same per-system file: with getSysID() returning
        // 7 the name ends in "7_radiolocal.dat". Saving null here clears the default.
        String pFilePath = SolteTroApplication.gFilePath + Integer.valueOf(SolteTroApplication.getSysID()).toString() + "_" + "radiolocal.dat";
        ObjectUtils.saveObjectData(null, pFilePath);
        LogUtils.ShowToast(TuuBaseFragmentActivity.this,
                getString(R.string.radio_default_cancel), Toast.LENGTH_LONG);
    }

    /**
     * AddedRadioToDefault:(添加默认电台). <br/>
     */
    public void AddedRadioToDefault() {
        String pFilePath = SolteTroApplication.gFilePath + Integer.valueOf(SolteTroApplication.getSysID()).toString() + "_" + "radiolocal.dat";
        // Overwrites the default with the whole current play list and names the current play title
        // in the toast.
        ObjectUtils.saveObjectData(PlayManager.getInstance().getPlayListData(), pFilePath);
        LogUtils.ShowToast(TuuBaseFragmentActivity.this,
                PlayManager.getInstance().getPlayTitle()
                        + getString(R.string.radio_default), Toast.LENGTH_LONG);
    }

    /**
     * AddedRadioToDefault:(添加默认电台). <br/>
     */
    public void AddedRadioToDefault(RadioData radioData) {
        // Wraps the single radio in a new one-item list, so any previous default list is replaced
        // rather than extended.
        RadioListData mRadioListData = new RadioListData();
        mRadioListData.mList.add(radioData);
        String pFilePath = SolteTroApplication.gFilePath + Integer.valueOf(SolteTroApplication.getSysID()).toString() + "_" + "radiolocal.dat";
        ObjectUtils.saveObjectData(mRadioListData, pFilePath);
        LogUtils.ShowToast(TuuBaseFragmentActivity.this,
                radioData.name
                        + getString(R.string.radio_default), Toast.LENGTH_LONG);
    }

    public void showLoading() {
        // The isShowing check prevents stacking a second show on a visible dialog; after onDestroy
        // the field is null and the call does nothing.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void closeLoading() {
        if (loadingDialog != null) {
            // hide keeps the dialog for reuse by the next showLoading; only onDestroy dismisses
            // it.
            loadingDialog.hide();
        }
    }

    public void showLoading(String content) {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            // The new text is applied only when the dialog is not already visible, so calling this
            // while loading is shown leaves the old text.
            loadingDialog.setContent(content);
            loadingDialog.show();
        }
    }
}
