package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 网页请求录音（Action record），结果由 SolteTro_Action 回调 success / error
 */
public class RecordData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	/** 成功时回调的网页 js 函数名 */
	public String success = "";
	/** 失败或取消时回调的网页 js 函数名 */
	public String error = "";

	@Override
	public void parse(JSONObject jb) {
		if (jb != null) {
			super.parse(jb);
			success = JsonUtils.getString(jb, "success");
			error = JsonUtils.getString(jb, "error");
		}
	}
}
