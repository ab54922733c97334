/*
 * Builds a reusable prompt with a title, a message, an optional checkbox and up to three buttons:
 * textView1 for cancel, textView2 for confirm and textView3 for other. A setter gives each button
 * its label and stores its callback in a field that onClick reads, so the setters must run before
 * the user taps. An empty label hides the cancel or other button along with its divider (line_2 or
 * line_1), but the confirm setter always makes its button visible. The three show methods combine
 * these setters into fixed layouts and then call show().
 */
package cn.soltetro.tuyouyou.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.soltetro.tuyouyou.dialog.CustomDialogInterface.onCancelListener;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface.onConfirmListener;
import cn.soltetro.tuyouyou.dialog.CustomDialogInterface.onOtherListener;

import fm.toyoyo.speaker.R;

public class ConfirmDialog extends Dialog implements OnClickListener{

	private Context context;
	
	private TextView title, content, textView1, textView2, textView3;
	
	private onCancelListener cancelListener;
	
	private onConfirmListener confirmListener;
	
	private onOtherListener otherListener;
	
	private CheckBox checkBox;
	
	private View line_1, line_2;

	/**
	 * Touching outside cancels the dialog without running any of the three button callbacks.
	 */
	public ConfirmDialog(Context context) {
		super(context, R.style._dialog_bg);
		this.context = context;
		initUI();
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Every button routes to this dialog's onClick, which tells them apart by view id.
	 */
	private void initUI(){
		setContentView(R.layout.dialog_confirm);
		title = (TextView) findViewById(R.id.tv_title);
		content = (TextView) findViewById(R.id.content);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);	
		checkBox = (CheckBox) findViewById(R.id.checkBox);
		line_1 = findViewById(R.id.line_1);
		line_2 = findViewById(R.id.line_2);
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		textView3.setOnClickListener(this);
	}
	
	public void showCheckBox(String text){
		if (checkBox != null) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setText(text);
		}
	}
	
	/**
	 * Returns false when the layout has no checkbox.
	 */
	public boolean getCheckBoxChecked(){
		if (checkBox != null) {
			return checkBox.isChecked();
		}
		return false;
	}
	
	public void setContent(String text){
		if (content != null) {
			content.setText(text);
		}
	}
	
	public void setTitle(String text){
		if (title != null) {
			title.setText(text);
		}
	}
	
	/**
	 * Overloads, rather than overrides, Dialog's own cancel-listener setter, and the stored
	 * callback runs only when textView1 is tapped. A null or empty label hides the button and
	 * line_2, so passing (null, null) removes the button.
	 */
	public void setOnCancelListener(String text, onCancelListener listener){
		if (textView1 != null) {
			textView1.setText(text);
			if(TextUtils.isEmpty(text)) {
				textView1.setVisibility(View.GONE);
				line_2.setVisibility(View.GONE);
			}else {
				textView1.setVisibility(View.VISIBLE);
				line_2.setVisibility(View.VISIBLE);
			}
			this.cancelListener = listener;
		}
	}

	/**
	 * A null label still leaves textView2 visible with blank text, which is why showOnlyCancel
	 * hides it afterwards.
	 */
	public void setOnConfirmListener(String text, onConfirmListener listener){
		if (textView2 != null) {
			textView2.setVisibility(View.VISIBLE);
			textView2.setText(text);
			this.confirmListener = listener;
		}
	}
	
	public void setOnOtherListener(String text, onOtherListener listener){
		if (textView3 != null) {
			textView3.setText(text);
			if(TextUtils.isEmpty(text)) {
				textView3.setVisibility(View.GONE);
				line_1.setVisibility(View.GONE);
			}else {
				textView3.setVisibility(View.VISIBLE);
				line_1.setVisibility(View.VISIBLE);
			}
			this.otherListener = listener;
		}
	}
	
	@Override
	public void show() {
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Each branch first cancels the dialog, which closes it and fires any Android cancel
		// listener, and then calls the matching callback with the tapped view; a null callback
		// just closes the dialog.
		switch (v.getId()) {
			case R.id.textView1:
				cancel();
				if(cancelListener != null)
					cancelListener.onClick(v);
				break;
			case R.id.textView2:
				cancel();
				if(confirmListener != null)
					confirmListener.onClick(v);
				break;
			case R.id.textView3:
				cancel();
				if(otherListener != null)
					otherListener.onClick(v);
				break;
		}
		
	}
	
	public void setChecked(boolean pr) {
		if(checkBox != null)
			checkBox.setChecked(pr);
	}
	
	/**
	 * A missing title leaves whatever the title view already shows. A missing message hides the
	 * message view, and nothing here makes it visible again for later calls on this instance. An
	 * empty confirmName falls back to "确定".
	 */
	public void showOnlyConfirm(String title, String content, String confirmName, onConfirmListener confirmListener) {
		if(!TextUtils.isEmpty(title))
			setTitle(title);
		
		if(!TextUtils.isEmpty(content))
			setContent(content);
		else if(this.content != null)
			this.content.setVisibility(View.GONE);
		
		setOnCancelListener(null, null);
		
		setOnOtherListener(null, null);
		
		if(!TextUtils.isEmpty(confirmName))
			setOnConfirmListener(confirmName, confirmListener);
		else
			setOnConfirmListener("确定", confirmListener);
		
		show();
	}
	
	/**
	 * Hides the confirm and other buttons with their dividers so only textView1 remains; an empty
	 * cancelName falls back to "取消".
	 */
	public void showOnlyCancel(String title, String content, String cancelName, onCancelListener onCancelListener) {
		if(!TextUtils.isEmpty(title))
			setTitle(title);

		if(!TextUtils.isEmpty(content))
			setContent(content);

		setOnConfirmListener(null, null);

		setOnOtherListener(null, null);

		if(textView2 != null) {
			textView2.setVisibility(View.GONE);
			line_1.setVisibility(View.GONE);
		}

		if(!TextUtils.isEmpty(cancelName))
			setOnCancelListener(cancelName, onCancelListener);
		else
			setOnCancelListener("取消", onCancelListener);

		// The cancel setter above shows line_2, the divider beside the hidden confirm button.
		line_2.setVisibility(View.GONE);

		show();
	}
	/**
	 * Hides only the other button. Empty names fall back to the default labels, and a confirm
	 * button hidden by an earlier showOnlyCancel becomes visible again.
	 */
	public void showCancelAndConfirm(String title, String content, String cancelName, String confirmName, onCancelListener onCancelListener, onConfirmListener onConfirmListener) {
		if(!TextUtils.isEmpty(title))
			setTitle(title);

		if(!TextUtils.isEmpty(content))
			setContent(content);

		setOnOtherListener(null, null);

		if(!TextUtils.isEmpty(cancelName))
			setOnCancelListener(cancelName, onCancelListener);
		else
			setOnCancelListener("取消", onCancelListener);

		if(!TextUtils.isEmpty(confirmName))
			setOnConfirmListener(confirmName, onConfirmListener);
		else
			setOnConfirmListener("确定", onConfirmListener);

		show();
	}
}
