/*
 * Runs one network request on a pool thread and fills its TaskInfo with code, msg and the parsed
 * "data" model. It then reports back through TaskListener. The finally block reports completion
 * even when the request or the parsing throws, so the listener always gets a call.
 */
package engine.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

 /**
  * 执行网络请求并解析返回json的任务
  *
  */
public class Task implements Runnable {

	public long creatTime = 0;
	private TaskListener taskListener;
	
	
	/**
	 * task 所执行的具体内容
	 */
	public TaskInfo taskInfo;
	
	public Task(TaskInfo taskInfo,TaskListener taskListener){
		this.taskInfo = taskInfo;
		this.taskListener = taskListener;
	}



	public void run() {
		
		// Records when execution starts, not when the task was built or queued.
		creatTime = System.currentTimeMillis();
		
		try {

			if (taskInfo != null) {
				String jsonStr = HttpRequestUtils.getJsonStr(taskInfo);
				if(!TextUtils.isEmpty(jsonStr)){
					JSONObject js = new JSONObject(jsonStr);
					if(!js.isNull("code")){
						int code = js.getInt("code");
						taskInfo.setCode(code);
					}
					if(!js.isNull("msg")){
						String msg = js.getString("msg");
						taskInfo.setMsg(msg);
					}
					
					Object o = null;
					ReturnDataClassTypeEnum returnDataClassTypeEnum = taskInfo.getReturnDataClassTypeEnum();
					// The return type picks the parse: list expects a JSON array, object expects a
					// JSON object. A mismatch throws and is caught below, leaving the model unset.
					// Other values, or a missing class, store a null model.
					if(!js.isNull("data")&&taskInfo.getReturnModelClass()!=null){
						if(ReturnDataClassTypeEnum.list == returnDataClassTypeEnum){
							JSONArray dataArray = js.getJSONArray("data");
							o = JSON.parseArray(dataArray.toString(), taskInfo.getReturnModelClass());
						}else if(ReturnDataClassTypeEnum.object == returnDataClassTypeEnum){
							JSONObject dataObject = js.getJSONObject("data");
							o = JSON.parseObject(dataObject.toString(), taskInfo.getReturnModelClass());
						}
					}
					taskInfo.setReturnModel(o);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// taskInfo may be null here if the task was built with null.
			if (taskListener != null) {
				taskListener.taskFinishCallBack(taskInfo);
			}
		}

	}

}
