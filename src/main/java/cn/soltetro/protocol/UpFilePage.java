/*
 * Uploads one local file for the upFile action. doRequest reads the file at UpFilePageData.phc and
 * posts phe with the file bytes as Base64 in a form. parserJson keeps the first returned url, and
 * setData stores it in url. No cache file is used, and results carry codes 2010 to 2012.
 */
package cn.soltetro.protocol;

import android.os.Handler;
import android.util.Base64;

import cn.soltetro.utils.JsonUtils;

import engine.net.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 上传文件（网页选图）：POST 表单，phe 扩展名，phc 文件内容（Base64）；应答 data [{"url":""}]，
 * 上传后的地址存入 url
 */
public class UpFilePage extends BaseProtocolPage {
	private static final long serialVersionUID = 1L;
	public static final int MSG_WHAT_OK = 2010;
	public static final int MSG_WHAT_FAIL = 2011;
	public static final int MSG_WHAT_DATA_NOT_CHANGE = 2012;

	public String url = "";

	public UpFilePage(Handler handler) {
		super(null, null, handler, null, false);
	}

	@Override
	public boolean supportCacheFile() {
		return false;
	}

	@Override
	public int getMsgWhatOk() {
		return MSG_WHAT_OK;
	}

	@Override
	public int getMsgWhatError() {
		return MSG_WHAT_FAIL;
	}

	@Override
	public int getMsgWhatDataNotChange() {
		return MSG_WHAT_DATA_NOT_CHANGE;
	}

	@Override
	public String getActionName() {
		return "upFile";
	}

	@Override
	public String getExtParam(Object param) {
		String ret = "";
		if (param != null) {
			ret = ((UpFilePageData) param).getUploadString();
		}
		return ret;
	}

	@Override
	String doRequest(String requestUrl, Object param) throws Exception {
		UpFilePageData data = (UpFilePageData) param;
		// The parameter must be a non-null UpFilePageData whose phc names a readable file;
		// otherwise the cast, the dereference or the open throws out of doRequest.
		FileInputStream in = new FileInputStream(data.phc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Copies the whole file into memory in 8 KB reads until read returns -1.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("phe", data.phe));
		// NO_WRAP keeps the Base64 text on one line; in the form, phc carries the file content
		// rather than the path.
		params.add(new BasicNameValuePair("phc", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
		return HttpUtils.postHttpJsonStr(requestUrl, params);
	}

	@Override
	public Object parserJson(byte[] data) {
		JSONArray ja = getJsonArray(data);
		if (ja == null || ja.length() == 0) {
			return null;
		}
		// Example: [{"url":"a.jpg"}] yields "a.jpg"; an empty url gives null, as does an empty or
		// missing array.
		String ret = JsonUtils.getString(JsonUtils.getJsonArray(ja, 0), "url");
		return ret.length() > 0 ? ret : null;
	}

	@Override
	void setData(Object data) {
		url = (String) data;
	}
}
