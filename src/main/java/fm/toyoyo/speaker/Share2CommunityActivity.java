/*
 * Posts shared content to the community. The title and subtitle from the "data" extra are shown on
 * screen. On send, the user's words, the title and the URL are joined into the post body and sent
 * through UpSendPostPage, whose result arrives as a message on mHandler. Success, including
 * DATA_NOT_CHANGE, sets RESULT_OK and shows a dialog carrying the new post id; closing that dialog
 * finishes the screen. Failure only shows a toast, so the user can try again.
 */
package fm.toyoyo.speaker;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soltetro.protocol.UpSendPostData;
import cn.soltetro.protocol.UpSendPostPage;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.utils.CommUtils;

import fm.toyoyo.speaker.lib.BaseSecondFragmentActivity;

/**
 * 分享到社区：显示要分享的内容（extra "data"，SharedData），用户写上想说的话后发布为社区帖子。
 * 发布成功后返回RESULT_OK，并提示可以去看帖子。
 */
public class Share2CommunityActivity extends BaseSecondFragmentActivity {
	private SharedData sharedData;
	private EditText contentEdit;
	private UpSendPostPage sendPostPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share2community);
		initTitleBar();
		setTitle("分享到社区");

		sharedData = (SharedData) getIntent().getSerializableExtra("data");
		if (sharedData == null) {
			// An empty SharedData stands in for a missing extra, so the field reads below do not
			// hit a null object.
			sharedData = new SharedData();
		}
		((TextView) findViewById(R.id.share_community_title)).setText(sharedData.title);
		((TextView) findViewById(R.id.share_community_subtitle)).setText(sharedData.subTitle);
		contentEdit = (EditText) findViewById(R.id.share_community_content);

		findViewById(R.id.share_community_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String words = contentEdit.getText().toString().trim();
		StringBuilder content = new StringBuilder(words);
		if (!TextUtils.isEmpty(sharedData.title)) {
			// A newline goes only between parts that are not empty: words "hi", title "T" and URL
			// "U" give "hi\nT\nU"; with no words the result is "T\nU".
			content.append(content.length() > 0 ? "\n" : "").append(sharedData.title);
		}
		if (!TextUtils.isEmpty(sharedData.url)) {
			content.append(content.length() > 0 ? "\n" : "").append(sharedData.url);
		}
		// The content is empty only when the words, the title and the URL are all empty.
		if (content.length() == 0) {
			CommUtils.showToast(this, "请输入要分享的内容");
			return;
		}
		UpSendPostData data = new UpSendPostData();
		data.content = content.toString();
		data.ptt = sharedData.title;
		// The page object is created once and reused for later sends. Its own wait dialog is
		// turned off because this screen shows its own dialog.
		if (sendPostPage == null) {
			sendPostPage = new UpSendPostPage(mHandler, null);
			sendPostPage.setShowWaitDialogState(false);
		}
		showWaitDialog("正在发布...");
		sendPostPage.refresh(data);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the screen has started finishing are ignored, so no dialog
			// opens on a closing activity.
			if (isFinishing()) {
				return;
			}
			// The wait dialog is hidden for every message, including codes that match no case
			// below.
			hideWaitDialog();
			switch (msg.what) {
			case UpSendPostPage.MSG_WHAT_OK:
			case UpSendPostPage.MSG_WHAT_DATA_NOT_CHANGE:
				CommUtils.showToast(Share2CommunityActivity.this, "分享成功");
				setResult(RESULT_OK);
				Dialog_shared_Success dialog = new Dialog_shared_Success(Share2CommunityActivity.this);
				// postId is read from the same page object that sent the post.
				dialog.setID(sendPostPage.postId);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						finish();
					}
				});
				dialog.show();
				break;
			case UpSendPostPage.MSG_WHAT_FAIL:
				CommUtils.showToast(Share2CommunityActivity.this, "分享失败，请重试");
				break;
			}
		}
	};
}
