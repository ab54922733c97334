/*
 * Provides a reusable dialog with a title row and three action rows (other, confirm, cancel),
 * whose text and click handlers are set for each use. showDialog applies the title and all three
 * rows, then shows the dialog. A click on any action row first cancels the dialog and then calls
 * that row's listener, if one is set. An empty label hides the other or cancel row, while the
 * confirm row stays visible whatever its text.
 */
package cn.soltetro.tuyouyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fm.toyoyo.speaker.R;

/**
 * 列表对话框
 */
public class ListDialog extends Dialog implements View.OnClickListener {

    private TextView tv_name;
    private TextView tv_confirm;

    private TextView tv_cancel;
    private TextView tv_other;

    private RelativeLayout rl_confirm;
    private RelativeLayout rl_other;

    private RelativeLayout rl_cancel;
    private RelativeLayout rl_name;

    private CustomDialogInterface.onCancelListener cancelListener;
    private CustomDialogInterface.onConfirmListener confirmListener;
    private CustomDialogInterface.onOtherListener otherListener;

    public ListDialog(Context context) {
        super(context, R.style._dialog_bg);
        initUI();
        // Touching outside closes the dialog without calling any row listener.
        this.setCanceledOnTouchOutside(true);
    }

    private void initUI() {
        setContentView(R.layout.dialog_list_chose);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_other = (TextView) findViewById(R.id.tv_other);
        rl_confirm = (RelativeLayout) findViewById(R.id.rl_confirm);
        rl_other = (RelativeLayout) findViewById(R.id.rl_other);
        rl_cancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);
        // The title row also gets this click handler, but onClick has no case for it, so taps on
        // it do nothing.
        rl_name.setOnClickListener(this);
        rl_confirm.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);
        rl_other.setOnClickListener(this);
    }
    /**
     * Public, so a caller can change the cancel row after showDialog. An empty or null label hides
     * the row.
     */
    public void setOnCancelListener(String txt,CustomDialogInterface.onCancelListener cancelListener){
        if(tv_cancel != null){
            tv_cancel.setText(txt);
            if(TextUtils.isEmpty(txt)) {
                rl_cancel.setVisibility(View.GONE);
            }else{
                rl_cancel.setVisibility(View.VISIBLE);
            }
            this.cancelListener = cancelListener;
        }
    }

    /**
     * Unlike the other two rows, the confirm row is never hidden, so an empty label leaves a blank
     * row that still responds to taps.
     */
    public void setOnConfirmListener(String txt,CustomDialogInterface.onConfirmListener confirmListener){
        if(tv_confirm != null){
            tv_confirm.setText(txt);
            this.confirmListener = confirmListener;
        }
    }

    /**
     * Private, so the "other" row can only be set through showDialog.
     */
    private void setOnOtherListener(String txt,CustomDialogInterface.onOtherListener otherListener){
        if(tv_other != null){
            tv_other.setText(txt);
            if(TextUtils.isEmpty(txt)){
                rl_other.setVisibility(View.GONE);
            }else{
                rl_other.setVisibility(View.VISIBLE);
            }
            this.otherListener = otherListener;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_cancel:
                // cancel() runs before the listener, so a listener that opens another dialog does
                // so after this one has closed; a null listener just closes it.
                cancel();
                if(cancelListener != null){
                    cancelListener.onClick(v);
                }
                break;
            case R.id.rl_confirm:
                cancel();
                if(confirmListener != null){
                    confirmListener.onClick(v);
                }
                break;
            case R.id.rl_other:
                cancel();
                if(otherListener != null){
                    otherListener.onClick(v);
                }
                break;
        }
    }

    /**
     * 设置数据并显示
     * @param name
     * @param otherStr
     * @param confirmStr
     * @param cancelStr
     */
    public void showDialog(String name, String otherStr, String confirmStr, String cancelStr,CustomDialogInterface.onOtherListener otherListener, CustomDialogInterface.onCancelListener cancelListener, CustomDialogInterface.onConfirmListener confirmListener){
        // The title must be non-null, because setDialogTitle calls trim on it.
        setDialogTitle(name);
        setOnOtherListener(otherStr, otherListener);
        setOnCancelListener(cancelStr, cancelListener);
        setOnConfirmListener(confirmStr,confirmListener);
        super.show();
    }

    private void setDialogTitle(String title){
        // A blank or whitespace-only title such as "  " hides the whole title row; any other title
        // is shown untrimmed.
        if(TextUtils.isEmpty(title.trim())){
            if(rl_name != null){
                rl_name.setVisibility(View.GONE);
            }
        }else{
            if(rl_name != null){
                rl_name.setVisibility(View.VISIBLE);
                tv_name.setText(title);
            }
        }

    }
}
