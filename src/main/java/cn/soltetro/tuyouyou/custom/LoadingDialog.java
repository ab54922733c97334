/*
 * Shows a modal loading dialog from the stereo_loading_dialog layout, with an optional caption
 * under the progress indicator. setContent only stores the text, and show applies it, so the
 * caption must be set before show is called.
 */
package cn.soltetro.tuyouyou.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import fm.toyoyo.speaker.R;

public class LoadingDialog extends Dialog {

    private Context mContext;

    private TextView tv_progress_describe;
    private String content;

    public LoadingDialog(Context context) {
        super(context, R.style._dialog_bg);
        this.mContext = context;
        initUI();
    }

    private void initUI() {
        setContentView(R.layout.stereo_loading_dialog);
        tv_progress_describe = (TextView) findViewById(R.id.tv_progress_describe);
    }


    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void show() {
        // An empty or null caption hides the description view, so no blank line takes up space.
        // Any other text makes the view visible again, even if an earlier show had hidden it.
        if (TextUtils.isEmpty(content)) {
            if (tv_progress_describe != null) {
                tv_progress_describe.setVisibility(View.GONE);
            }
        } else {
            if (tv_progress_describe != null) {
                tv_progress_describe.setVisibility(View.VISIBLE);
                tv_progress_describe.setText(content);
            }
        }
        super.show();

    }
}
