/*
 * On click, a non-empty url is handed to ActivityUtils.startWapBrowser with the view's context; an
 * empty url makes the click do nothing.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;

/**
 * 自动下载安装包（Action auto_apk_download，load 事件也会触发）：交给系统浏览器下载 url
 */
public class AutoDownApkData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	@Override
	public void onClick(View v, Handler handler) {
		if (!TextUtils.isEmpty(url)) {
			ActivityUtils.startWapBrowser(v.getContext(), url);
		}
	}
}
