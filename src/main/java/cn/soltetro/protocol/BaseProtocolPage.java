/*
 * Template for one server call. Subclasses supply the action name, query text, parser, message
 * codes and a setData sink. refresh runs getRequestUrl, then doRequest and parserJson on a new
 * thread, then setData and the Handler messages on the main thread. When supportCacheFile is true,
 * the last good reply is kept both in mCacheString and in a file in the app cache directory. The
 * constructor loads that file, so a page can show old data at once and later report whether a
 * fresh reply differed. Handlers, the activity and the main-thread Handler are transient, so they
 * are null after deserialization.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;

import engine.net.HttpUtils;

import fm.toyoyo.speaker.lib.BaseFragmentActivity;
import fm.toyoyo.speaker.lib.SolteTroApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 协议页面基类：发出 GET 请求：服务器地址?action=getActionName() 加上 getExtParam() 与公共参数，
 * 在工作线程中解析应答，然后在主线程调用 setData，并把 getMsgWhatOk() /
 * getMsgWhatDataNotChange() / getMsgWhatError() 发给登记的 Handler。
 * 应答格式为 {"code":0,"msg":"","data":[...]}。
 */
public abstract class BaseProtocolPage implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 请求地址；为空时使用 GetConf 中的服务器地址 */
	protected String mUrl;
	/** 缓存文件名前缀（String）或上传数据 */
	protected Object mParam;
	/**
	 * Starts true; the five-argument constructor and setShowWaitDialogState can turn it off. It
	 * controls both showWaitGIF in refresh and hideWaitGIF in onResult.
	 */
	private boolean mShowWaitDialog = true;
	/** 上次应答内容，supportCacheFile() 为 true 时用于判断数据是否变化 */
	private String mCacheString;

	/**
	 * Created lazily by addHandler. After deserialization it stays null until a Handler is added
	 * again, and until then onResult sends no messages.
	 */
	private transient ArrayList<Handler> mHandlerList;
	private transient BaseFragmentActivity mActivity;
	/**
	 * Created on the first result and bound to the main looper, so setData and message sending run
	 * on the UI thread.
	 */
	private transient Handler mMainHandler;

	public BaseProtocolPage(String url, Object param, Handler handler, BaseFragmentActivity activity) {
		// The four-argument form shows the wait animation during each refresh.
		this(url, param, handler, activity, true);
	}

	public BaseProtocolPage(String url, Object param, Handler handler, BaseFragmentActivity activity, boolean showWaitDialog) {
		mUrl = url;
		mParam = param;
		mActivity = activity;
		mShowWaitDialog = showWaitDialog;
		// The Handler is registered before the cache is loaded, but loadCacheFile calls setData
		// directly and sends no message.
		addHandler(handler);
		// 先用缓存文件中的数据，随后 refresh 取到的新数据会替换它
		if (supportCacheFile()) {
			// Runs inside the base constructor, before subclass field initializers, so any
			// subclass field with an initializer would overwrite what setData stores here.
			loadCacheFile();
		}
	}

	public abstract boolean supportCacheFile();

	public abstract int getMsgWhatOk();

	public abstract int getMsgWhatError();

	public abstract int getMsgWhatDataNotChange();

	/** 请求的 action，同时也是缓存文件名 */
	public abstract String getActionName();

	/**
	 * Returns the query text added after action; a leading & is optional, and an empty string adds
	 * nothing.
	 */
	public abstract String getExtParam(Object param);

	/**
	 * Called on the worker thread and during cache loading; returning null marks the reply as a
	 * failure.
	 */
	public abstract Object parserJson(byte[] data);

	/**
	 * Called on the main thread from onResult, or on the constructing thread from loadCacheFile,
	 * and each time only with a non-null parse result.
	 */
	abstract void setData(Object data);

	public void setShowWaitDialogState(boolean show) {
		mShowWaitDialog = show;
	}

	/** 同一个 Handler 只登记一次；null 不登记 */
	public void addHandler(Handler handler) {
		if (mHandlerList == null) {
			mHandlerList = new ArrayList<Handler>();
		}
		if (handler != null && !mHandlerList.contains(handler)) {
			mHandlerList.add(handler);
		}
	}

	/**
	 * param goes to getExtParam and doRequest. Each call starts its own thread, so results from
	 * overlapping calls can arrive in any order.
	 */
	public void refresh(final Object param) {
		final String url = getRequestUrl(param);
		LogUtils.d("protocol request " + url);
		// onResult hides the animation again on both success and failure.
		if (mShowWaitDialog && mActivity != null) {
			mActivity.showWaitGIF();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				try {
					// Network errors are logged and leave response null, which later takes the
					// failure branch.
					response = doRequest(url, param);
				} catch (Exception e) {
					LogUtils.PST(e);
				}
				Object result = null;
				boolean notChange = false;
				// An empty or null reply skips parsing, so result stays null and Handlers receive
				// the error code with arg1 -1.
				if (!TextUtils.isEmpty(response)) {
					try {
						result = parserJson(response.getBytes("UTF-8"));
					} catch (Exception e) {
						LogUtils.PST(e);
						result = null;
					}
					// Only successful parses are compared with the cache, so a reply that fails to
					// parse never replaces the cached copy.
					if (result != null && supportCacheFile()) {
						// The comparison is on the raw reply text. Any text difference, even a
						// different field order, counts as a change and sends getMsgWhatOk instead
						// of getMsgWhatDataNotChange.
						notChange = response.equals(mCacheString);
						if (!notChange) {
							mCacheString = response;
							saveCacheFile(response);
						}
					}
				}
				onResult(result, notChange);
			}
		}).start();
	}

	/**
	 * 发送请求并返回应答文本，子类可改为其他方式（如上传）
	 */
	String doRequest(String url, Object param) throws Exception {
		// Default GET request; param is not used by this default.
		return HttpUtils.getHttpJsonStr(url);
	}

	String getRequestUrl(Object param) {
		String base = mUrl;
		// An mUrl that is empty, null or not starting with http is replaced by the configured
		// server address.
		if (TextUtils.isEmpty(base) || !base.startsWith("http")) {
			base = GetConf.getInstance().getServerUrl();
		}
		StringBuffer sb = new StringBuffer(base);
		// Example: a base ending in api gives api?action=X, while a base ending in api?v=1 gives
		// api?v=1&action=X.
		sb.append(base.contains("?") ? "&" : "?");
		sb.append("action=").append(getActionName());
		appendParam(sb, getExtParam(param));
		// Common parameters go last, after the page's own ones.
		appendParam(sb, CommUtils.GetCommonParameter());
		return sb.toString();
	}

	private static void appendParam(StringBuffer sb, String p) {
		if (!TextUtils.isEmpty(p)) {
			// The separator is added only when the fragment lacks one, so both uid=1 and &uid=1
			// produce &uid=1.
			if (!p.startsWith("&")) {
				sb.append("&");
			}
			sb.append(p);
		}
	}

	private void onResult(final Object result, final boolean notChange) {
		if (mMainHandler == null) {
			// getMainLooper lets this be built from the worker thread, which has no looper of its
			// own.
			mMainHandler = new Handler(Looper.getMainLooper());
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mShowWaitDialog && mActivity != null) {
					mActivity.hideWaitGIF();
				}
				int what;
				int arg1;
				if (result != null) {
					setData(result);
					// Example: a reply whose text equals the cached text gives
					// getMsgWhatDataNotChange. Pages with caching off always get getMsgWhatOk
					// here, because notChange stays false.
					what = notChange ? getMsgWhatDataNotChange() : getMsgWhatOk();
					arg1 = 0;
				} else {
					what = getMsgWhatError();
					// arg1 is 0 for success or unchanged data and -1 for failure; arg2 is always
					// 0.
					arg1 = -1;
				}
				if (mHandlerList != null) {
					// The loop runs over a copy, so a change to the list while messages are sent
					// does not affect it.
					for (Handler h : new ArrayList<Handler>(mHandlerList)) {
						// Message.obtain sets h as the target, so sendToTarget queues the message
						// on that Handler.
						Message msg = Message.obtain(h, what, arg1, 0);
						msg.sendToTarget();
					}
				}
			}
		});
	}

	/**
	 * 取应答中的 data 数组；code 不为 0、格式不对或没有 data 时返回 null
	 */
	public JSONArray getJsonArray(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			JSONObject jo = new JSONObject(new String(data, "UTF-8"));
			// A missing code reads as -1, so replies without a code field count as failures.
			if (jo.optInt("code", -1) != 0) {
				LogUtils.d(getActionName() + " code " + jo.opt("code") + " msg " + jo.optString("msg"));
				return null;
			}
			Object d = jo.opt("data");
			// Example: data [a,b] is returned as is, data {x} becomes the one-element array [{x}],
			// and a string or missing data gives null.
			if (d instanceof JSONArray) {
				return (JSONArray) d;
			} else if (d instanceof JSONObject) {
				JSONArray ja = new JSONArray();
				ja.put(d);
				return ja;
			}
		} catch (Exception e) {
			// Malformed JSON is logged and also yields null.
			LogUtils.PST(e);
		}
		return null;
	}

	private File getCacheFile() {
		// Without an application context there is no cache directory, so both loading and saving
		// do nothing.
		if (SolteTroApplication.mContext == null) {
			return null;
		}
		// A String param prefixes the file name, so pages with the same action but different
		// params keep separate files. Example: prefix radio_ with action list gives
		// radio_list.dat.
		String prefix = (mParam instanceof String) ? (String) mParam : "";
		return new File(SolteTroApplication.mContext.getCacheDir(), prefix + getActionName() + ".dat");
	}

	private void loadCacheFile() {
		File f = getCacheFile();
		if (f == null || !f.exists()) {
			return;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of file, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			String s = new String(out.toByteArray(), "UTF-8");
			Object o = parserJson(s.getBytes("UTF-8"));
			// A cached file that no longer parses is ignored; mCacheString stays null, so the next
			// good reply counts as changed.
			if (o != null) {
				mCacheString = s;
				setData(o);
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	private void saveCacheFile(String response) {
		File f = getCacheFile();
		if (f == null) {
			return;
		}
		try {
			// Overwrites the whole file with the latest reply text.
			FileOutputStream out = new FileOutputStream(f);
			out.write(response.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}
}
