/*
 * On click, a non-empty url goes to ActivityUtils.startWapBrowser; the Handler argument is
 * ignored.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;

/**
 * 外部链接（Action out_link）：用系统浏览器打开 url
 */
public class OutLinkData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	@Override
	public void onClick(View v, Handler handler) {
		if (!TextUtils.isEmpty(url)) {
			ActivityUtils.startWapBrowser(v.getContext(), url);
		}
	}
}
