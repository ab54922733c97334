/*
 * Base activity for the older screens: on create and resume it sets itself as
 * SolteTroApplication.mContext, and it owns one loading dialog, built on first use, that
 * showWaitGIF shows and hideWaitGIF dismisses.
 */
package fm.toyoyo.speaker.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.soltetro.tuyouyou.custom.LoadingDialog;

/**
 * 旧版界面的 Activity 基类：提供等待动画（showWaitGIF / hideWaitGIF），协议页面请求时使用
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	private LoadingDialog waitDialog;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		SolteTroApplication.mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SolteTroApplication.mContext = this;
	}

	public void showWaitGIF() {
		// Nothing is shown once the activity is finishing, and a dialog that is already showing is
		// not shown a second time.
		if (isFinishing()) {
			return;
		}
		if (waitDialog == null) {
			waitDialog = new LoadingDialog(this);
		}
		if (!waitDialog.isShowing()) {
			waitDialog.show();
		}
	}

	public void hideWaitGIF() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps the dialog from outliving its window.
		hideWaitGIF();
		super.onDestroy();
	}
}
