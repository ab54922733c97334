package cn.soltetro.utils;

import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONObject;

import engine.net.HttpUtils;

import fm.toyoyo.speaker.lib.SolteTroApplication;

/**
 * The app configuration the server hands out: GET &lt;server url&gt;?action=getConf&amp;&lt;common
 * parameters&gt; answers {"code":0,"msg":"","data":{...}} with the data fields apkFilePath,
 * forceUpdate, updateContext, isShowMywalletInvitePrize, createCommunityUrl, discussAddress and
 * post_infoUrl (see the getters). The last data received is kept in preferences ("getconf") and
 * read back at start.
 */
public class GetConf {
	private static final String PREF_KEY = "getconf";
	/**
	 * Web pages of the server (invite, wallet, help, buy, group share...).
	 */
	private static final String DEFAULT_WEB_URL = "http://api.example:5101/web/";

	private static GetConf gInstance;

	private String apkFilePath = "";
	private String forceUpdate = "";
	private String updateContext = "";
	private boolean showMywalletInvitePrize = false;
	private String createCommunityUrl = DEFAULT_WEB_URL;
	private String discussAddress = "";
	private String post_infoUrl = "";

	private long lastRefreshTime = 0;
	private boolean refreshing = false;

	public static synchronized GetConf getInstance() {
		if (gInstance == null) {
			gInstance = new GetConf();
		}
		return gInstance;
	}

	private GetConf() {
		if (SolteTroApplication.mContext != null) {
			String saved = PrefUtils.getPrefString(SolteTroApplication.mContext, PREF_KEY, "");
			if (!TextUtils.isEmpty(saved)) {
				try {
					setData(new JSONObject(saved));
				} catch (Exception e) {
					LogUtils.PST(e);
				}
			}
		}
	}

	/**
	 * Fetches the configuration unless it was fetched within CommUtils.REFRESH_TIMER_OUT. The new
	 * values are applied on the handler's thread.
	 */
	public void refreshData(Handler handler) {
		if (lastRefreshTime != 0 && System.currentTimeMillis() - lastRefreshTime < CommUtils.REFRESH_TIMER_OUT) {
			return;
		}
		refresh(handler);
	}

	/**
	 * Fetches the configuration now.
	 */
	public void refreshDataNoLimit() {
		refresh(null);
	}

	/**
	 * Base URL of the page engine (same as SolteTroConfig.getServerUrl()).
	 */
	public String getServerUrl() {
		return SolteTroConfig.getServerUrl();
	}

	private void refresh(final Handler handler) {
		synchronized (this) {
			if (refreshing) {
				return;
			}
			refreshing = true;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					String url = SolteTroConfig.getServerUrl() + "?action=getConf&" + CommUtils.GetCommonParameter();
					String json = HttpUtils.getHttpJsonStr(url);
					JSONObject jo = new JSONObject(json);
					final JSONObject data = jo.optJSONObject("data");
					if (jo.optInt("code", -1) == 0 && data != null) {
						lastRefreshTime = System.currentTimeMillis();
						Runnable apply = new Runnable() {
							public void run() {
								setData(data);
								if (SolteTroApplication.mContext != null) {
									PrefUtils.setPrefString(SolteTroApplication.mContext, PREF_KEY, data.toString());
								}
							}
						};
						if (handler != null) {
							handler.post(apply);
						} else {
							apply.run();
						}
					}
				} catch (Exception e) {
					LogUtils.PST(e);
				} finally {
					synchronized (GetConf.this) {
						refreshing = false;
					}
				}
			}
		}.start();
	}

	private synchronized void setData(JSONObject data) {
		apkFilePath = data.optString("apkFilePath", "");
		forceUpdate = data.optString("forceUpdate", "");
		updateContext = data.optString("updateContext", "");
		String show = data.optString("isShowMywalletInvitePrize", "0");
		showMywalletInvitePrize = "1".equals(show) || "true".equalsIgnoreCase(show);
		String web = data.optString("createCommunityUrl", "");
		if (TextUtils.isEmpty(web)) {
			web = DEFAULT_WEB_URL;
		} else if (!web.endsWith("/")) {
			web = web + "/";
		}
		createCommunityUrl = web;
		discussAddress = data.optString("discussAddress", "");
		post_infoUrl = data.optString("post_infoUrl", "");
	}

	/**
	 * URL (absolute, or relative to the web pages) of the new version's apk; "" when this
	 * version is the latest.
	 */
	public synchronized String getApkFilePath() {
		return apkFilePath;
	}

	/**
	 * "1" when the new version must be installed.
	 */
	public synchronized String getForceUpdate() {
		return forceUpdate;
	}

	/**
	 * What the new version brings, lines separated by '|'.
	 */
	public synchronized String getUpdateContext() {
		return updateContext;
	}

	/**
	 * Whether the side menu shows the invite prize and wallet entries.
	 */
	public synchronized boolean isShowMywalletInvitePrize() {
		return showMywalletInvitePrize;
	}

	/**
	 * Base URL of the server's web pages, ending in "/".
	 */
	public synchronized String getCreateCommunityUrl() {
		return createCommunityUrl;
	}

	/**
	 * Page of the discussion of a channel.
	 */
	public synchronized String getDiscussAddress() {
		if (TextUtils.isEmpty(discussAddress)) {
			return createCommunityUrl + "discuss.html";
		}
		return discussAddress;
	}

	/**
	 * Page of a post.
	 */
	public synchronized String getPost_infoUrl() {
		if (TextUtils.isEmpty(post_infoUrl)) {
			return createCommunityUrl + "post_info.html";
		}
		return post_infoUrl;
	}
}
