/*
 * On click, the url is requested on a new background thread and the reply is discarded. Errors are
 * only logged, and an empty url does nothing.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.LogUtils;

import engine.net.HttpUtils;

/**
 * 隐藏链接（Action hide_link）：在后台访问 url，不显示页面
 */
public class HideLinkData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	@Override
	public void onClick(View v, Handler handler) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Copied to a final local so the thread uses the url as it was at click time.
		final String link = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpUtils.getHttpJsonStr(link);
				} catch (Exception e) {
					LogUtils.PST(e);
				}
			}
		}).start();
	}
}
