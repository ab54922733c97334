/*
 * Displays a web page whose address and title come from intent extras, in a WebView with
 * JavaScript, DOM storage, a database path and geolocation enabled. onCreate reads the extras and
 * falls back to the bundled 404 page when the address is missing or empty. It then sets up the
 * title bar, the WebView and the title, and loads the page. Links open inside the same WebView,
 * and a load error replaces the page with the bundled 404 page. Downloads go to another app
 * through a VIEW intent, and Back walks the page history before closing. A title bar button
 * reloads the page, and users who are not logged in get a toast saying they must log in to post or
 * reply.
 */
package fm.toyoyo.speaker;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.UserManager;

import fm.toyoyo.speaker.lib.BaseSecondFragmentActivity;

public class SolteTro_Forum extends BaseSecondFragmentActivity {

	WebView ActionwebView;
	private String actionPageURL = "";
	private String title = "";

	/**
	 * Empty and without a call to super, so nothing is written to the bundle when the activity
	 * state is saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// 从外部接收的参数
		setContentView(R.layout.new_action_main);

		mCurActivityHideMenu.add(R.id.menu_set);
		mCurActivityHideMenu.add(R.id.menu_account);
		mCurActivityHideMenu.add(R.id.menu_my_integral);
		
		// Extra keys the launching intent must use for the page address and the title.
		actionPageURL = getIntent().getStringExtra(
				"fm.toyoyo.speaker.action_page");
		title = getIntent().getStringExtra("fm.toyoyo.speaker.action_title");

		if (actionPageURL == null || actionPageURL.equals("")) {
			actionPageURL = "file:///android_asset/404.html";
		}
		
		initTitleBar();
		// initWebView must run before RunLoadWebView, which skips loading while ActionwebView is
		// still null.
		initWebView();
		initTitle();
		RunLoadWebView();
		ListenerButton();
		
		if(!UserManager.getInstance().isLogin()){
			CommUtils.showToast(this, "您还没有登录,登录后可发帖、回复。");
		}
		
	}
	
	public void initTitle(){
		setTitle(title);
		setEditBtnImage(R.drawable.collection_flush_1);
		// 论坛用标题栏的刷新按钮，不显示布局里的刷新文字（它会盖在按钮上）
		findViewById(R.id.refresh).setVisibility(View.GONE);
		// The title bar's edit button doubles as a reload of the current page.
		setEditBtnClickListenser(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ActionwebView.reload();
			}
		});
	}

	private void ListenerButton() {
		
		View.OnTouchListener ToutchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int id = v.getId();
				switch (id) {
				case R.id.BtnBack:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						CommUtils.setViewBackgroundResource(v, R.drawable.playbutton_ground);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						CommUtils.setViewBackgroundResource(v, R.drawable.background);
					}
					break;
				}
				return false;
			}
		};
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		ActionwebView = (WebView) findViewById(R.id.webview);
		WebSettings set = ActionwebView.getSettings();
		set.setJavaScriptEnabled(true);
		
		ActionwebView.setHorizontalScrollBarEnabled(true);
		ActionwebView.setVerticalScrollBarEnabled(true);
		ActionwebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Color 0 is fully transparent, so the layout behind the WebView shows through.
		ActionwebView.setBackgroundColor(0);
		ActionwebView.setDownloadListener(new MyWebViewDownLoadListener());
		ActionwebView.setOnTouchListener(this);
		
		// HTML5
		// 设置可以使用localStorage
		ActionwebView.getSettings().setAllowFileAccess(false);
		ActionwebView.getSettings().setDatabaseEnabled(true);
		// getDir returns the app-private directory named database, creating it if needed, for the
		// WebView's storage.
		String dir = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath(); // 设置数据库路径
		ActionwebView.getSettings().setDatabasePath(dir);
		ActionwebView.getSettings().setDomStorageEnabled(true);
		ActionwebView.getSettings().setGeolocationEnabled(true);
	}

	public void RunLoadWebView() {
		if (ActionwebView != null) {
			ActionwebView.loadUrl(actionPageURL);
			ActionwebView.setWebViewClient(new MyWebViewClient());
		}
		LogUtils.DebugLog("SolteTro_Action url: " + actionPageURL);
	}

	/**
	 * Builds the query from the common parameters plus the current play item's id as chi, an empty
	 * kwd, plt=android and log=1, each URL-encoded. The whole query is encrypted and appended
	 * after '?' to the configured discussion address. Returns null if building or encrypting
	 * throws.
	 */
	private String getUrl(){
		String id = PlayManager.getInstance().getCurPlayData().id;
		String os = "android";
		String log = "1";
		String para = null;
		try{
			StringBuilder prm = new StringBuilder(String.valueOf(CommUtils.GetCommonParameter())).append("&chi=").append(CommUtils.ToEncoder(id))
			.append("&kwd=").append(CommUtils.ToEncoder(""))
			.append("&plt=").append(CommUtils.ToEncoder(os))
			.append("&log=").append(CommUtils.ToEncoder(log));
			para = CommUtils.GetEncryptPara(prm.toString());
		}
		catch(Exception e){
			LogUtils.PST(e);
			return null;
		}
		StringBuilder builder = new StringBuilder(String.valueOf(GetConf.getInstance().getDiscussAddress()))
		.append("?").append(para);
		LogUtils.DebugLog("soltetro discuss url:" + builder.toString());
		return builder.toString();
	}
	
	public void ClearHistory() {
		if (ActionwebView != null) {
			LogUtils.d("*", "清除缓存");
			ActionwebView.clearHistory();
			// Passing true also deletes the WebView's cached files on disk, not just those in
			// memory.
			ActionwebView.clearCache(true);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return super.onDown(e);
	}

	/** 设置返回键动作 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always reports itself as handled, so the system never also processes it; other keys
		// defer to the base class.
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果有上个Html页面则退回到上个Html页面
			if (ActionwebView.canGoBack()) {
				ActionwebView.goBack();
			} else {
				finish();
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}
	final class MyWebViewClient extends WebViewClient {
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.DebugLog("shouldOverrideUrlLoading:" + url);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtils.DebugLog("onPageStarted:" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtils.DebugLog("onPageFinished:" + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error swaps in the bundled 404 page in place of the failed one.
			ActionwebView.loadUrl("file:///android_asset/404.html");
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is handed to whatever app handles a VIEW intent for it; if none
			// exists the exception is only logged.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				LogUtils.PST(e);
			}
		}

	}

}
