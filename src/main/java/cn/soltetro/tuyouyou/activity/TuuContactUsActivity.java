/*
 * Shows a contact screen; tapping the phone row asks for confirmation in a two-button dialog, then
 * places a call to a fixed number through an ACTION_CALL intent.
 */
package cn.soltetro.tuyouyou.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.soltetro.tuyouyou.dialog.ConfirmDialog;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface;
import cn.soltetro.tuyouyou.lib.TuuBaseFragmentActivity;

import engine.net.TaskInfo;

import fm.toyoyo.speaker.R;

public class TuuContactUsActivity extends TuuBaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		initViews();
	}

	private void initViews() {
		initTitleBar();
		mTitleView.setText("联系我们");

		findViewById(R.id.rl_qq).setOnClickListener(this);
        // Clicks are routed to onClick below by view id.
        findViewById(R.id.rl_phone).setOnClickListener(this);
	}

	@Override
	public void onResponseCallBack(TaskInfo taskInfo) {

	}

	@Override
	public void initHandler() {

	}

	@Override
	public void onClick(View view) {
		// The base class handles the click first, then this screen's own rows.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rl_phone:
            ConfirmDialog dialog = new ConfirmDialog(this);
            // The cancel listener is empty, so cancelling only closes the dialog.
            dialog.showCancelAndConfirm("拨打", "您要拨打4001234567吗？", "取消", "确定", new CustomDialogInterface.onCancelListener() {
                @Override
                public void onClick(View v) {

                }
            }, new CustomDialogInterface.onConfirmListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL starts the call directly, not just the dialer, using the tel:
                    // URI built next.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + "4001234567");
                    intent.setData(data);
                    startActivity(intent);
                }
            });
			break;
		default:
			break;
		}
	}
}
