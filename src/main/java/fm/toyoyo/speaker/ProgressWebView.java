/*
 * Adds a thin horizontal progress bar inside a WebView and updates it by polling getProgress every
 * 100 ms after loadUrl or reload, so it does not depend on any WebChromeClient. startProgress
 * resets the bar and the poll counter and starts a single polling chain. The task hides the bar at
 * 100 or after 600 polls, which is about a minute. Detaching from the window stops the chain.
 */
package fm.toyoyo.speaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 带加载进度条的WebView：加载页面时顶部显示进度，加载完隐藏。
 * 进度从WebView自身读取，所以使用者可以设置自己的WebChromeClient。
 */
public class ProgressWebView extends WebView {
	/** 读取进度的间隔，毫秒 */
	private static final int PROGRESS_INTERVAL = 100;
	/** 最多读取的次数，之后不再显示进度 */
	private static final int PROGRESS_MAX_POLLS = 600;

	private ProgressBar progressbar;
	private int polls;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			int progress = getProgress();
			polls++;
			// The poll limit hides the bar even if a page never reports 100.
			if (progress >= 100 || polls >= PROGRESS_MAX_POLLS) {
				progressbar.setVisibility(GONE);
			} else {
				progressbar.setProgress(progress);
				postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3 dp converted to pixels: at density 2.0 this is 6 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// Uses the WebView's own absolute LayoutParams, placing the bar at x 0, y 0 across the
		// full width.
		progressbar.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		progressbar.setMax(100);
		progressbar.setVisibility(GONE);
		addView(progressbar);
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		// javascript: URLs run script in the current page, so no progress is shown for them.
		if (url != null && !url.startsWith("javascript:")) {
			startProgress();
		}
	}

	@Override
	public void reload() {
		super.reload();
		startProgress();
	}

	private void startProgress() {
		// Removing any pending task first keeps only one polling chain when loads follow each
		// other quickly.
		removeCallbacks(progressTask);
		polls = 0;
		progressbar.setProgress(0);
		progressbar.setVisibility(VISIBLE);
		postDelayed(progressTask, PROGRESS_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(progressTask);
		super.onDetachedFromWindow();
	}
}
