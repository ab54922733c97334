/*
 * Three separate single-method callback types, one for each ConfirmDialog button, and each
 * receives the tapped view.
 */
package cn.soltetro.tuyouyou.dialog;

import android.view.View;

public class CustomDialogInterface {
	public interface onCancelListener {
		public void onClick(View v);
	}
	
	public interface onConfirmListener {
		public void onClick(View v);
	}
	
	public interface onOtherListener {
		public void onClick(View v);
	}
}
