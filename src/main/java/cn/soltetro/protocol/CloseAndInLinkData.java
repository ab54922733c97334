/*
 * On click, a non-empty url opens in the in-app web view, the same way InLinkData does, with name
 * and an empty string passed along. An empty url does nothing.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;

/**
 * 关闭当前网页并打开内部链接（Action close_and_in_link）；关闭由 SolteTro_Action 完成
 */
public class CloseAndInLinkData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	@Override
	public void onClick(View v, Handler handler) {
		if (!TextUtils.isEmpty(url)) {
			ActivityUtils.startWebView(v.getContext(), url, name, "");
		}
	}
}
