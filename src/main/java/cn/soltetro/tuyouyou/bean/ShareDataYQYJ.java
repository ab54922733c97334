/*
 * Share request parsed from JSON; when clicked, it passes its title, logo, subtitle and url to
 * ThirdPartyCommon for one of four targets chosen by the shareto code. parse runs the base class
 * parse first and then reads each field with JsonUtils. onClick builds a SharedData from this
 * object and shares it through the given handler, but only when the application context is a
 * SolteTro_Action. getKey returns null.
 */
package cn.soltetro.tuyouyou.bean;

import android.os.Handler;
import android.view.View;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommon;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import fm.toyoyo.speaker.SolteTro_Action;
import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 分享数据类
 * 
 */
public class ShareDataYQYJ extends GeneralBaseData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String shareto; // 1：分享到微信好友 2：分享到微信朋友圈 3：分享到QQ 4：分享到新浪微博
	public String logo; // 分享图标
	public String title; // 分享标题
	public String subtitle; // 分享子标题
	public String url; // 所点链接的地址

	@Override
	public String getKey() {
		return null;
	}

	@Override
	public void parse(JSONObject json) {
		// A null JSON returns early, so base class fields and these fields keep their earlier
		// values.
		if (json == null) {
			return;
		}
		super.parse(json);
		
		shareto = JsonUtils.getString(json, "shareto");
		logo = JsonUtils.getString(json, "logo");
		title = JsonUtils.getString(json, "title");
		subtitle = JsonUtils.getString(json, "subtitle");
		url = JsonUtils.getString(json, "url");
	}

	@Override
	public void onClick(View v, Handler handler) {
		
		// Sharing only happens when the application context is an SolteTro_Action; otherwise the
		// click does nothing.
		SolteTro_Action activity = null;
		if (SolteTroApplication.mContext instanceof SolteTro_Action) {

			activity = (SolteTro_Action) SolteTroApplication.mContext;
		}

		// The SharedData is built even without an activity, but it is only passed on when one
		// exists.
		SharedData sd = new SharedData();
		sd.init(this);
		if (activity != null) {
			// Codes follow the field note: "1" WeChat friend, "2" WeChat moments, "3" QQ, "4" Sina
			// Weibo; any other value shares nothing.
			if (shareto.equals("1")) {
				ThirdPartyCommon.getInstance().share(ShareMode.WECHAT, handler, activity, sd);
			} else if (shareto.equals("2")) {
				ThirdPartyCommon.getInstance().share(ShareMode.WECHATRINF, handler, activity, sd);
			} else if (shareto.equals("3")) {
				// Only the QQ branch sets image_url, to the path from CommUtils.getShareLogoPath.
				// Because this comes after init, it overrides anything init stored there.
				sd.image_url = CommUtils.getShareLogoPath();
				ThirdPartyCommon.getInstance().share(ShareMode.QQ, handler, activity, sd);
			} else if (shareto.equals("4")) {
				ThirdPartyCommon.getInstance().share(ShareMode.SINA, handler, activity, sd);
			}
		}
		
	}
}
