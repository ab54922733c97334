/*
 * On click, a non-empty url opens through ActivityUtils.startWebView with name and an empty
 * string; the Handler is unused.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;

/**
 * 内部链接（Action in_link）：在应用内的网页中打开 url
 */
public class InLinkData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	@Override
	public void onClick(View v, Handler handler) {
		if (!TextUtils.isEmpty(url)) {
			ActivityUtils.startWebView(v.getContext(), url, name, "");
		}
	}
}
