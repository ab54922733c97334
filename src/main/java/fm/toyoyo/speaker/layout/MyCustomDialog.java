/*
 * A dialog built from the my_custom_dialog layout, with a title, a message, up to three buttons
 * and an optional checkbox, all set up in the constructor. Each button with text sends its click
 * to onClick, which picks that button's listener by view id, calls it if set, and then dismisses
 * the dialog. A checkbox change calls the check listener and leaves the dialog open. Any listener
 * may be null.
 */
package fm.toyoyo.speaker.layout;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fm.toyoyo.speaker.R;

/**
 * 通用对话框：标题、内容、最多三个按钮和一个复选框。
 * 文字为空的按钮不显示；点击任一按钮先回调再关闭对话框。checked为null时不显示复选框。
 */
public class MyCustomDialog extends Dialog implements View.OnClickListener {

	public interface OnCustomDialog_button_Listener {
		void back(View v);
	}

	public interface OnCustomDialog_check_Listener {
		void back(Boolean flag);
	}

	private OnCustomDialog_button_Listener mLeftListener;
	private OnCustomDialog_button_Listener mRightListener;
	private OnCustomDialog_button_Listener mThirdListener;
	private OnCustomDialog_check_Listener mCheckListener;

	/**
	 * @param btnL 左按钮文字
	 * @param btnR 右按钮文字
	 * @param btn3 第三个按钮文字
	 * @param checked 复选框初始状态，null不显示复选框
	 * @param cancelable 返回键能否关闭对话框
	 */
	public MyCustomDialog(Context context, String title, String msg, String btnL, String btnR, String btn3,
			Boolean checked, OnCustomDialog_button_Listener listenerL, OnCustomDialog_button_Listener listenerR,
			OnCustomDialog_button_Listener listener3, OnCustomDialog_check_Listener checkListener,
			boolean cancelable) {
		super(context, R.style._dialog_bg);
		mLeftListener = listenerL;
		mRightListener = listenerR;
		mThirdListener = listener3;
		mCheckListener = checkListener;

		// Inflated with a null parent because the dialog has no parent view yet.
		View view = LayoutInflater.from(context).inflate(R.layout.my_custom_dialog, null);
		setContentView(view);
		setCancelable(cancelable);

		TextView titleView = (TextView) view.findViewById(R.id.custom_dialog_title);
		titleView.setText(title);
		// A null or empty title hides the title view; the message view is always shown.
		titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		TextView msgView = (TextView) view.findViewById(R.id.custom_dialog_msg);
		msgView.setText(msg);

		initButton((Button) view.findViewById(R.id.custom_dialog_btn_left), btnL);
		initButton((Button) view.findViewById(R.id.custom_dialog_btn_right), btnR);
		initButton((Button) view.findViewById(R.id.custom_dialog_btn_third), btn3);

		CheckBox checkBox = (CheckBox) view.findViewById(R.id.custom_dialog_check);
		if (checked == null) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			// The initial state is set before the listener is attached, so it does not trigger a
			// callback.
			checkBox.setChecked(checked);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mCheckListener != null) {
						// The boolean is boxed to the listener's Boolean parameter.
						mCheckListener.back(isChecked);
					}
				}
			});
		}
	}

	private void initButton(Button button, String text) {
		// A hidden button gets no click listener, so it can never reach onClick.
		if (TextUtils.isEmpty(text)) {
			button.setVisibility(View.GONE);
		} else {
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		OnCustomDialog_button_Listener listener = null;
		switch (v.getId()) {
		case R.id.custom_dialog_btn_left:
			listener = mLeftListener;
			break;
		case R.id.custom_dialog_btn_right:
			listener = mRightListener;
			break;
		case R.id.custom_dialog_btn_third:
			listener = mThirdListener;
			break;
		}
		// dismiss runs even when a button has no listener, so every shown button closes the dialog
		// after its callback.
		if (listener != null) {
			listener.back(v);
		}
		dismiss();
	}
}
