/*
 * Shows upload progress in a dialog that cannot be cancelled by the back key or by an outside
 * touch. show() registers mHandler with NetUtils as a post listener, and cancel() removes it, so
 * progress arrives only while the dialog is showing. Each progress message goes to updateRate,
 * which updates the bar and the text and closes the dialog shortly after the upload reaches 100%.
 * The close icon sets NetUtils.isBreak before cancelling.
 */
package fm.toyoyo.speaker.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;

import fm.toyoyo.speaker.R;

public class Dialog_upload extends Dialog {
	private ProgressBar upload_bar;
	private ImageView close;
	private TextView upload_tv;
	
	private Context mContext;
	private Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// upload progress: arg1 = uploaded, arg2 = total
			case 95159:
				updateRate(msg.arg1, msg.arg2);
				break;

			default:
				break;
			}
		}
		
	};

	public Dialog_upload(Context context) {
		super(context, R.style._dialog_bg);
		mContext = context;
		initUI();
	}

	protected void updateRate(int uploaded, final int total) {
		// The upload count is multiplied as a long before dividing, so large byte counts cannot
		// overflow an int; for example, 512000 of 1024000 gives 50.
		int rate = (int) (uploaded * 100L / total);
		LogUtils.d("mp3 upload dialog " + uploaded + "  " + total);
		startT = System.currentTimeMillis();
		if (upload_bar != null) {
			upload_bar.setProgress(rate);
		}
		if (upload_tv != null) {
			upload_tv.setText("录音上传中...    " + rate + "%");
		}
		if (rate >= 100) {
			// The delay works out to 300 ms, so the 100% state stays visible briefly before
			// cancel, which also unregisters mHandler from NetUtils.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					try {
						cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 1000 * 0 + 300);
		}
	}
		
	private long startT = 0;
	@Override
	public void cancel() {
		super.cancel();
		NetUtils.removePostLisenter(mHandler);
	}

	@Override
	public void show() {
		super.show();
		NetUtils.addPostListner(mHandler);
	}

	private void initUI() {
		this.setContentView(R.layout.dialog_upload);
		upload_bar = (ProgressBar) this.findViewById(R.id.upload_bar);
		close = (ImageView) this.findViewById(R.id.close);
		upload_tv = (TextView) this.findViewById(R.id.upload_tv);
		// Together with the next line, this leaves only the close icon or a finished upload able
		// to dismiss the dialog.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetUtils.isBreak= true;
				cancel();
			}
		});
	}

}
