/*
 * Builds a full-screen share popup whose six targets all report to one click listener. Touches
 * elsewhere on the view and key presses go to the caller's own listeners, and the caller shows and
 * dismisses the returned window.
 */
package cn.soltetro.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import fm.toyoyo.speaker.R;

/**
 * 网页分享菜单：contentLayout 中列出各分享目标（livelayout1 微信好友、livelayout3 微信朋友圈、
 * livelayout10 QQ好友、livelayout2 QQ空间、livelayout4 腾讯微博、livelayout7 新浪微博）
 */
public class CustomMenu {

	/**
	 * 只在 shareto 不是 1-4 中的某个目标时弹出，所以列出全部目标。点击目标交给 click，
	 * 点击空白处交给 touch，按键交给 key。
	 */
	public static PopupWindow getMenu(Activity activity, View.OnClickListener click,
			View.OnTouchListener touch, View.OnKeyListener key, String shareto) {
		View view = activity.getLayoutInflater().inflate(R.layout.custom_menu_share, null);
		int[] ids = new int[] { R.id.livelayout1, R.id.livelayout3, R.id.livelayout10,
				R.id.livelayout2, R.id.livelayout4, R.id.livelayout7 };
		// Each listed id must exist in custom_menu_share; otherwise findViewById returns null and
		// this throws.
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(click);
		}
		view.setOnTouchListener(touch);
		// The view must be able to take focus to receive key events; without this the key listener
		// never fires.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(key);

		PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		return popupWindow;
	}
}
