/*
 * Base activity for second-level screens. A subclass sets its layout and then calls initTitleBar,
 * which finds the title bar views and sends clicks on the back and menu buttons to onClick. The
 * back button finishes the screen, and the menu button opens the options menu, whose items come
 * from the two public id lists each time the menu is built. Every touch also reaches a
 * GestureDetector through dispatchTouchEvent, so a mostly horizontal fling to the right finishes
 * the screen unless setRightFlingExit(false) was called. The activity registers with ActivityUtils
 * on create, unregisters on destroy, and sets itself as the app context on create and resume.
 */
package fm.toyoyo.speaker.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.soltetro.tuyouyou.activity.AccountInfoActivity;
import cn.soltetro.tuyouyou.custom.LoadingDialog;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;

import fm.toyoyo.speaker.R;

import java.util.ArrayList;

/**
 * <p>Description: 二级页面基类：标题栏（返回、标题、编辑按钮、下拉菜单按钮）、等待对话框、下拉菜单、右滑退出。</p>
 * The layout set by the subclass holds the title bar: sec_title_tv, title_left_img,
 * title_right_img_1 and title_right_img_2.
 */
public class BaseSecondFragmentActivity extends FragmentActivity implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * 当前页面要显示的菜单项（R.id.menu_*）。菜单只显示加入此列表且不在隐藏列表中的项。
	 */
	public ArrayList<Integer> mCurActivityShowMenu = new ArrayList<Integer>();
	/**
	 * 当前页面要隐藏的菜单项（R.id.menu_*）。
	 */
	public ArrayList<Integer> mCurActivityHideMenu = new ArrayList<Integer>();

	/**
	 * 左上角按钮
	 */
	public ImageButton mLeftBtn;
	/**
	 * 右上角按钮，编辑、刷新等
	 */
	public ImageButton mRight1Btn;
	/**
	 * 右上角第二个按钮，展开下拉菜单
	 */
	public ImageButton mRight2Btn;
	/**
	 * 顶部标题
	 */
	public TextView mTitleView;

	/**
	 * Created by the first showWaitDialog and reused after that; onDestroy dismisses it and drops
	 * the reference.
	 */
	private LoadingDialog mWaitDialog;
	/**
	 * Built in onCreate. Until then dispatchTouchEvent skips gesture detection because this field
	 * is null.
	 */
	private GestureDetector mGestureDetector;
	/** 右滑退出，默认开启 */
	private boolean mRightFlingExit = true;

	/** 右滑超过此距离（dp）且以横向为主时退出 */
	private static final int FLING_MIN_DISTANCE_DP = 100;
	/**
	 * Pixels per second along x, compared raw: unlike the distance, it is not scaled by screen
	 * density.
	 */
	private static final int FLING_MIN_VELOCITY = 200;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ActivityUtils.addActivity(this);
		SolteTroApplication.mContext = BaseSecondFragmentActivity.this;
		mGestureDetector = new GestureDetector(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SolteTroApplication.mContext = BaseSecondFragmentActivity.this;
	}

	@Override
	protected void onDestroy() {
		hideWaitDialog();
		mWaitDialog = null;
		ActivityUtils.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Returns a plain View (as in the SDK this code was written for), so that calls such as
	 * PopupWindow.showAtLocation(findViewById(..), ..) pick the View overload.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * 初始化标题栏的View
	 */
	public void initTitleBar() {
		// Must run after the subclass has set its content view. Each view is null-checked, so a
		// layout that lacks some of them still works; setTitle, setEditBtnImage and
		// setEditBtnClickListenser then do nothing for the missing ones.
		mTitleView = (TextView) findViewById(R.id.sec_title_tv);
		if (mTitleView != null) {
			mTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
		mLeftBtn = (ImageButton) findViewById(R.id.title_left_img);
		if (mLeftBtn != null) {
			mLeftBtn.setOnClickListener(this);
			mLeftBtn.setContentDescription("返回上一页");
		}
		mRight1Btn = (ImageButton) findViewById(R.id.title_right_img_1);
		if (mRight1Btn != null) {
			// Clicks go to onClick, which has no case for this id, so the button does nothing
			// until setEditBtnClickListenser replaces the listener.
			mRight1Btn.setOnClickListener(this);
		}
		mRight2Btn = (ImageButton) findViewById(R.id.title_right_img_2);
		if (mRight2Btn != null) {
			mRight2Btn.setOnClickListener(this);
			mRight2Btn.setContentDescription("展开下拉菜单");
		}
	}

	/**
	 * 设置标题栏的标题
	 */
	public void setTitle(String title) {
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	/**
	 * 设置标题栏编辑按钮
	 */
	public void setEditBtnImage(int resId) {
		if (mRight1Btn != null) {
			mRight1Btn.setVisibility(View.VISIBLE);
			CommUtils.setCacheImageResource(mRight1Btn, resId);
		}
	}

	/**
	 * 设置标题栏编辑按钮点击事件
	 */
	public void setEditBtnClickListenser(View.OnClickListener listenser) {
		if (mRight1Btn != null) {
			mRight1Btn.setVisibility(View.VISIBLE);
			mRight1Btn.setOnClickListener(listenser);
		}
	}

	/**
	 * 设置是否右滑退出当前页面
	 */
	public void setRightFlingExit(boolean exit) {
		mRightFlingExit = exit;
	}

	/**
	 * Ignored while finishing. The same dialog is reused, so calling this while it is showing only
	 * changes its text.
	 */
	public void showWaitDialog(String content) {
		if (isFinishing()) {
			return;
		}
		if (mWaitDialog == null) {
			mWaitDialog = new LoadingDialog(this);
		}
		mWaitDialog.setContent(content);
		if (!mWaitDialog.isShowing()) {
			mWaitDialog.show();
		}
	}

	public void hideWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
		}
	}

	/**
	 * 下拉菜单。子类可以换成自己的弹出窗口。
	 */
	public void initPopuptWindow() {
		// Opens the menu that onCreateOptionsMenu builds. A subclass that overrides this method
		// puts its own pop-up behind the title bar button instead.
		openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addMenuItem(menu, R.id.menu_set, "设置");
		addMenuItem(menu, R.id.menu_account, "账户信息");
		addMenuItem(menu, R.id.menu_my_integral, "账户余额");
		addMenuItem(menu, R.id.menu_exit, "退出");
		// Items are added in this fixed order, and each gets the current menu size as its order.
		// For example, with only menu_account and menu_exit allowed, they get orders 0 and 1.
		// Returning false when no item passes the filter keeps the menu from showing.
		return menu.size() > 0;
	}

	private void addMenuItem(Menu menu, int id, String title) {
		// An id must be in the show list and absent from the hide list. An id in both lists is
		// hidden.
		if (mCurActivityShowMenu.contains(id) && !mCurActivityHideMenu.contains(id)) {
			menu.add(Menu.NONE, id, menu.size(), title);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_set:
		// menu_set falls through, so it opens the same account info screen as menu_account.
		case R.id.menu_account:
			ActivityUtils.startActivity(this, AccountInfoActivity.class);
			return true;
		case R.id.menu_my_integral:
			// Opens a web view whose address is the GetConf base URL with a fixed page name
			// appended, titled like the menu item.
			ActivityUtils.startWebView(this, GetConf.getInstance().getCreateCommunityUrl() + "wdqb.html",
					"账户余额", "");
			return true;
		case R.id.menu_exit:
			CommUtils.Exit(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_img:
			ActivityUtils.finishActivity(this);
			break;
		case R.id.title_right_img_2:
			initPopuptWindow();
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event before normal dispatch, but its result is ignored, so child
		// views still receive the whole gesture. Only onFling acts on it.
		if (mRightFlingExit && mGestureDetector != null) {
			mGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 触摸事件已在dispatchTouchEvent中交给手势识别，这里不拦截
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 can be null when the detector did not see the down event of this gesture.
		if (!mRightFlingExit || e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Example at density 2: minDistance is 200 px. A fling with dx 250 and dy 100 passes the
		// direction test (250 > 200) if its x speed is over 200 px/s. With dy 130 it fails (250 <
		// 260).
		float minDistance = FLING_MIN_DISTANCE_DP * getResources().getDisplayMetrics().density;
		if (dx > minDistance && Math.abs(dx) > Math.abs(dy) * 2 && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			ActivityUtils.finishActivity(this);
			return true;
		}
		return false;
	}
}
