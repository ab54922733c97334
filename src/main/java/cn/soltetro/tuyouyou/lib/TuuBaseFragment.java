package cn.soltetro.tuyouyou.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.soltetro.tuyouyou.custom.LoadingDialog;
import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.manager.MessageNotifyManager;

import engine.net.NetManager;
import engine.net.RequestDataListener;
import engine.net.TaskInfo;

/**
 * <p>Title: TuuBaseFragment.java</p> 
 * <p>Description: 需要网络数据交互的Fragment的基类，与TuuBaseFragmentActivity对应，处理网络回调、通知Handler的注册和加载框。</p>
 */
public abstract class TuuBaseFragment extends Fragment implements RequestDataListener,View.OnClickListener {
	/**
	 * Called only while the fragment is attached to a running activity, and always before the
	 * network error dialog for code -100.
	 */
	public abstract void onResponseCallBack(TaskInfo taskInfo);

	/**
	 * Runs in onCreate before mHandler is registered with MessageNotifyManager, so a subclass
	 * that wants the 1000xx notices assigns mHandler here.
	 */
	protected abstract void initHandler();

	// 缓存的根视图
	protected View mRootView;
	// 管理器
	protected Handler mHandler;
	protected FragmentActivity mFragmentActivity;
	/**
	 * Used only when the host is not a TuuBaseFragmentActivity, whose own loading dialog is shared
	 * otherwise.
	 */
	private LoadingDialog loadingDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mFragmentActivity = (FragmentActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentActivity = getActivity();
		// 初始化hander对象，具体的实现逻辑交给子类实现
		initHandler();
		// Must follow initHandler; onDestroy removes this same reference.
		MessageNotifyManager.getInstance(mFragmentActivity).addHandler(mHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 移除观察者
		NetManager.getInstance(mFragmentActivity).removeObserver(this);
		MessageNotifyManager.getInstance(mFragmentActivity).removeHandler(mHandler);
		if (mHandler != null) {
			// Drops pending messages so none run against a destroyed fragment.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * True while the fragment sits in an activity that is not finishing.
	 */
	private boolean isAttached() {
		return isAdded() && getActivity() != null && !getActivity().isFinishing();
	}

	@Override
	public void resultCallBack(TaskInfo taskInfo) {
		if (isAttached()) {
			onResponseCallBack(taskInfo);
			// The subclass sees the result first, then code -100 adds the no-network dialog on
			// top.
			if (taskInfo != null && taskInfo.getCode() == -100) {
				ConfirmDialog promptDialog = new ConfirmDialog(getActivity());
				promptDialog.showOnlyCancel("网络异常", "无法访问网络，请检查网络设置", "关闭", new CustomDialogInterface.onCancelListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}
		}
	}

	/**
	 * Subclasses call super.onClick first and then handle their own views.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * 宿主是TuuBaseFragmentActivity时用它的加载框，否则用自己的。
	 */
	private LoadingDialog getLoadingDialog() {
		Activity activity = getActivity();
		if (activity instanceof TuuBaseFragmentActivity) {
			return ((TuuBaseFragmentActivity) activity).loadingDialog;
		}
		if (loadingDialog == null && activity != null) {
			loadingDialog = new LoadingDialog(activity);
		}
		return loadingDialog;
	}

	public void showLoading() {
		if (!isAttached()) {
			return;
		}
		LoadingDialog dialog = getLoadingDialog();
		// This skips showing the dialog again when it is already visible.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	public void closeLoading() {
		Activity activity = getActivity();
		LoadingDialog dialog = activity instanceof TuuBaseFragmentActivity
				? ((TuuBaseFragmentActivity) activity).loadingDialog : loadingDialog;
		if (dialog != null) {
			// hide keeps the dialog for reuse instead of dismissing it.
			dialog.hide();
		}
	}
}
