/*
 * Builds a dialog with a title, an optional message and one button. showDialog is the usual entry
 * point. It fills the views, hides the message when none is given, and labels the button "确定" when
 * no name is passed. Tapping the button cancels the dialog and then calls the confirm listener.
 * Tapping outside also closes it, but does not call the listener.
 */
package cn.soltetro.tuyouyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import fm.toyoyo.speaker.R;

/**
 * 只有一个确定按钮的弹出对话框
 */
public class SingleButtonDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView title;
    private TextView content;

    private View line_1;
    private TextView textViewSingle;
    private CustomDialogInterface.onConfirmListener confirmListener;

    public SingleButtonDialog(Context context) {
        super(context, R.style._dialog_bg);
        this.context = context;
        initUI();
        setCanceledOnTouchOutside(true);
    }

    private void initUI() {
        setContentView(R.layout.dialog_single_button);

        title = (TextView) findViewById(R.id.tv_title);
        content = (TextView) findViewById(R.id.content);
        line_1 = findViewById(R.id.line_1);
        textViewSingle = (TextView) findViewById(R.id.textViewSingle);
        textViewSingle.setOnClickListener(this);

    }


    /**
     * Forces the message visible again, because showDialog may have hidden it on an earlier call
     * with an empty message.
     */
    public void setContent(String str) {
        if (content != null) {
            content.setText(str);
            content.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String str) {
        if (title != null) {
            title.setText(str);
        }
    }


    @Override
    public void show() {
        super.show();

    }

    /**
     * The label and listener are both stored only when the button view exists.
     */
    public void setOnConfirmListener(String btnName, CustomDialogInterface.onConfirmListener listener) {
        if (textViewSingle != null) {
            textViewSingle.setText(btnName);
            this.confirmListener = listener;
        }


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.textViewSingle:
                // The dialog is cancelled before the listener runs, so the listener can open
                // another dialog without this one still showing.
                cancel();
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示对话框的统一入口
     */
    public void showDialog(String title, String content, String btnName, CustomDialogInterface.onConfirmListener listener) {
        // An empty title leaves whatever title the view already had, so a reused dialog keeps its
        // previous title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            setContent(content);
        } else {
            if (this.content != null) {
                this.content.setVisibility(View.GONE);
            }
        }
        // An empty button name falls back to "确定", but the listener is still attached.
        if (!TextUtils.isEmpty(btnName)) {
            setOnConfirmListener(btnName, listener);
        } else {
            setOnConfirmListener("确定", listener);
        }
        show();
    }


}
