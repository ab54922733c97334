package cn.soltetro.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.LogUtils;

/**
 * 第三方分享。应用内没有微信、新浪微博的分享 SDK：这两项向 handler 报告客户端未安装
 * （608009 微信，6080091 新浪）；QQ 类目标交给系统的分享界面发出。
 */
public class ThirdPartyCommen {
	public static final int MSG_WECHAT_NOT_INSTALLED = 608009;
	public static final int MSG_SINA_NOT_INSTALLED = 6080091;

	private static ThirdPartyCommen gInstance = null;

	public static ThirdPartyCommen getInstance() {
		if (gInstance == null) {
			gInstance = new ThirdPartyCommen();
		}
		return gInstance;
	}

	public void share(ShareMode mode, Handler handler, Activity activity, SharedData data) {
		LogUtils.d("ThirdPartyCommen share " + mode);
		switch (mode) {
		case WECHAT:
		case WECHATRINF:
			if (handler != null) {
				handler.sendEmptyMessage(MSG_WECHAT_NOT_INSTALLED);
			}
			break;
		case SINA:
			if (handler != null) {
				handler.sendEmptyMessage(MSG_SINA_NOT_INSTALLED);
			}
			break;
		case QQ:
		case QQZONE:
		case QQ_WB:
			if (activity != null && data != null) {
				StringBuffer text = new StringBuffer();
				text.append(data.title);
				if (!TextUtils.isEmpty(data.subTitle)) {
					text.append(" ").append(data.subTitle);
				}
				if (!TextUtils.isEmpty(data.url)) {
					text.append(" ").append(data.url);
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, data.title);
				intent.putExtra(Intent.EXTRA_TEXT, text.toString());
				activity.startActivity(Intent.createChooser(intent, "分享到"));
			}
			break;
		}
	}
}
