/*
 * Same click behaviour as AutoDownApkData: a non-empty url goes to ActivityUtils.startWapBrowser
 * with the view's context.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;

/**
 * 手动下载安装包（Action manual_apk_download）：交给系统浏览器下载 url
 */
public class ManualDownApkData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	@Override
	public void onClick(View v, Handler handler) {
		if (!TextUtils.isEmpty(url)) {
			ActivityUtils.startWapBrowser(v.getContext(), url);
		}
	}
}
