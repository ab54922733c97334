package cn.soltetro.utils;

import android.text.TextUtils;

import org.json.JSONObject;

import engine.net.HttpUtils;

/**
 * Asks the server which base URL the page engine should use: GET &lt;server url&gt;?action=getServerUrl
 * answers {"code":0,"msg":"","data":{"serverUrl":"http://..."}}. An empty or missing serverUrl
 * keeps the current one.
 */
public class AppServerUtils {
	private static AppServerUtils gInstance;

	private long lastTime = 0;

	public static synchronized AppServerUtils getInstance() {
		if (gInstance == null) {
			gInstance = new AppServerUtils();
		}
		return gInstance;
	}

	/**
	 * Blocks while it asks. Without force it does nothing when the address was got within
	 * CommUtils.REFRESH_TIMER_OUT.
	 */
	public void reGetServerIpFromServer(boolean force) {
		if (!force && lastTime != 0 && System.currentTimeMillis() - lastTime < CommUtils.REFRESH_TIMER_OUT) {
			return;
		}
		try {
			String json = HttpUtils.getHttpJsonStr(SolteTroConfig.getServerUrl() + "?action=getServerUrl&"
					+ CommUtils.GetCommonParameter());
			JSONObject jo = new JSONObject(json);
			JSONObject data = jo.optJSONObject("data");
			if (jo.optInt("code", -1) == 0 && data != null) {
				lastTime = System.currentTimeMillis();
				String url = data.optString("serverUrl", "");
				if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
					SolteTroConfig.setServerUrl(url);
				}
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}
}
