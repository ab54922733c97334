/*
 * Wraps a spinner ProgressDialog that dismisses itself after 60 seconds. show posts a delayed
 * MSG_WHAT_DELAY to the chosen handler, and hide removes that pending message before it closes the
 * dialog. When the built-in handler is used, it closes the dialog itself once the delay passes. A
 * handler supplied by the caller receives the message instead and has to call hide itself.
 */
package fm.toyoyo.speaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class Dialog_wait  {
	private ProgressDialog mProgressDialog;
	private Context mContext;
	public static final int MSG_WHAT_DELAY = 123;
	/**
	 * MSG_WHAT_DELAY is handled after the default dispatch by calling hide(), which also clears
	 * any other pending timeout messages.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_DELAY:
				hide();
				break;
			default:
				break;
			}
		}
		
	};
	private Handler uiHandler;

	public Dialog_wait(Context c) {
		mContext = c;
		init();
	}

	private void init() {
		mProgressDialog = new ProgressDialog(mContext);
		setMsg("正在加载");
		setStyle(ProgressDialog.STYLE_SPINNER);
	}

	public void setCanceledOnTouchOutside(boolean b) {
		mProgressDialog.setCanceledOnTouchOutside(b);
	}

	public void setCancel(boolean b) {
		mProgressDialog.setCancelable(b);
	}

	public void setMsg(String msg) {
		mProgressDialog.setMessage(msg);
	}

	public void setStyle(int style) {
		mProgressDialog.setProgressStyle(style);
	}

	/**
	 * A null handler selects the built-in one. The chosen handler is remembered so that hide()
	 * cancels the timeout on the same queue. Calling show twice queues two timeouts, and a single
	 * hide() removes both.
	 */
	public void show(Handler handler) {
		if(handler ==null){
			uiHandler = mHandler;
		}else{
			uiHandler = handler;
		}
		uiHandler.sendEmptyMessageDelayed(MSG_WHAT_DELAY, 60000);
		mProgressDialog.show();
	}

	public void hide() {
		if(uiHandler !=null){
			uiHandler.removeMessages(MSG_WHAT_DELAY);
		}
		// Because of this check, calling hide on a dialog that is already hidden only clears
		// pending messages.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.hide();
		}
	}
}
