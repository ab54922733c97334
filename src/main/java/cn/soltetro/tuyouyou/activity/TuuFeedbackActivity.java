/*
 * Collects user feedback and uploads it. The text must be 20 to 200 characters after trimming, and
 * the contact is the typed phone number or, if blank, the user's mobile. commitContent shows
 * loading and starts an UpUserFeedbackPage with mHandler. That page reports back through
 * MSG_WHAT_OK or MSG_WHAT_FAIL, which close loading and show a toast. Success also finishes the
 * screen.
 */
package cn.soltetro.tuyouyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.soltetro.protocol.UpUserFeedbackPage;
import cn.soltetro.protocol.UploadUserFeedBackData;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.dialog.SingleButtonDialog;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;
import cn.soltetro.tuyouyou.manager.TuuUserManager;
import cn.soltetro.utils.CommUtils;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

public class TuuFeedbackActivity extends TuuBaseFragmentActivity {
	private EditText et_user_ask;
	/**
	 * Replaced by a new page object on each submission.
	 */
	private UpUserFeedbackPage upUserFeedback;
	private EditText et_user_tel;
	/**
	 * One dialog is reused for both length errors.
	 */
	private SingleButtonDialog promptDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_tuu);
		initViews();
	}

	private void initViews() {
		initTitleBar();
		mTitleView.setText("意见反馈");
		et_user_ask = (EditText) findViewById(R.id.et_userAsk);
		et_user_tel = (EditText) findViewById(R.id.et_userTel);
		findViewById(R.id.tv_commit).setOnClickListener(this);
		promptDialog = new SingleButtonDialog(this);
	}

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {

	}

	@Override
	public void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages that arrive after the screen has started finishing are ignored.
				if (!isFinishing()) {
					switch (msg.what) {
					case UpUserFeedbackPage.MSG_WHAT_OK:// 上传成功
						closeLoading();
						// An OK message with a negative arg1 only closes loading; no toast is
						// shown and the screen stays open.
						if (msg.arg1 >= 0) {
							CommUtils.showToast(TuuFeedbackActivity.this, "提交成功");
							finish();
						}
						break;
					case UpUserFeedbackPage.MSG_WHAT_FAIL:// 上传失败
						CommUtils.showToast(TuuFeedbackActivity.this, "提交失败");
						closeLoading();
						break;
					}
				}
			}
		};
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tv_commit:
			String illustrate = et_user_ask.getText().toString().trim();
			// Lower bound on the trimmed text: 19 characters shows the "too short" dialog and
			// returns, while 20 passes on to the upper-bound check.
			if (TextUtils.isEmpty(illustrate) || illustrate.length() < 20) {
				promptDialog.showDialog("字数不够", "请您将意见描述得更清楚些，方便我们更好地为您服务。", "确定", new CustomDialogInterface.onConfirmListener() {
					@Override
					public void onClick(View v) {

					}
				});
				return;
			}
			final int maxCount = 200;
			// Upper bound: 201 characters shows the "too long" dialog. Together with the earlier
			// check, only lengths from 20 to 200 are submitted.
			if (TextUtils.isEmpty(illustrate) || illustrate.length() > maxCount) {
				promptDialog.showDialog("输入错误", "感谢您有这么多建议，请您梳理至" + maxCount + "字之内再试。", "确定", new CustomDialogInterface.onConfirmListener() {
					@Override
					public void onClick(View v) {

					}
				});
				return;
			}

			commitContent(illustrate);
			break;

		default:
			break;
		}
	}

	/**
	 * 提交用户反馈
	 * 
	 * @param content
	 */
	private void commitContent(String content) {
		UploadUserFeedBackData uploadData = new UploadUserFeedBackData();
		uploadData.cnq = "4";
		uploadData.cnt = content;
		// The contact sent is the number typed in the phone field, else the logged-in user's mobile.
		String tel = et_user_tel.getText().toString().trim();
		// Falls back to the logged-in user's mobile when the phone field is blank after trimming.
		uploadData.cta = TextUtils.isEmpty(tel) ? TuuUserManager.getInstance().getUser().getMobile() : tel;

		// Loading is shown before the upload and is closed by the handler on either result
		// message.
		showLoading();
		// mHandler is passed in so the upload's outcome returns to the handler created in
		// initHandler.
		upUserFeedback = new UpUserFeedbackPage(null, uploadData, mHandler, null);
		upUserFeedback.refresh(uploadData);
	}
}
