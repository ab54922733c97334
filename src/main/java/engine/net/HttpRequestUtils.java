/*
 * Turns a TaskInfo into an HTTP call and returns the raw response text. The call also stores the
 * final URL and the response on the TaskInfo. The field map that EngineUtils builds from the
 * request model is sent as a URL-encoded query string for GET, or as name/value pairs for POST. A
 * non-empty custom URL replaces the built URL. Task calls this on a pool thread and parses the
 * result.
 */
package engine.net;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class HttpRequestUtils {
	/**
	 * 
	 * @param taskInfo
	 */
	public static String getJsonStr(TaskInfo taskInfo){
		BaseRequest requestModel = taskInfo.getRequestModel();
		String jsonStr = "";
		String resultUrl = "";
		try {
			LinkedHashMap<String, Object > listMap =  EngineUtils.getSelfRequestMap(requestModel);
			// // 指定URL
			if(TextUtils.isEmpty(taskInfo.getCustomRequestUrl())&&requestModel!=null){
				String domainName = requestModel.getDomainName();
				String phpName = requestModel.getAction();
				String parameter = "";
				
				// 获得参数列表
				Set<String> set = listMap.keySet();
				Iterator<String> iterator = set.iterator();
				 String key = "";
				// Builds "k=v&" for each map entry, in map order. For example, {id:5, q:"a b"}
				// gives "id=5&q=a+b&" before the trailing '&' is cut. A null value becomes the
				// text "null".
				while (iterator.hasNext()) {
				    key = iterator.next();
					parameter += key  + "=";
					parameter +=  URLEncoder.encode(String.valueOf(listMap.get(key)), "UTF-8") + "&";
				}
				if (!TextUtils.isEmpty(parameter) && parameter.length()>0 && parameter.charAt(parameter.length() - 1) == '&')   
				   parameter = parameter.substring(0, parameter.length() - 1);   

				resultUrl = domainName + phpName;
				// The query is appended only when an action is set, so a domain-only URL is
				// requested bare. For example, domain "D" and action "A" give "DA?id=5&q=a+b".
				if(!TextUtils.isEmpty(parameter)&&!TextUtils.isEmpty(phpName)){
						resultUrl += "?"+parameter;
				}
			}else if(!TextUtils.isEmpty(taskInfo.getCustomRequestUrl())){
				// A custom URL is used verbatim with no query string added, though POST still
				// sends the map's pairs.
				resultUrl = taskInfo.getCustomRequestUrl();
			}
			
			// An empty URL means no request is made, and "" is returned.
			if(!TextUtils.isEmpty(resultUrl)){
				//把url存储进taskinfo中,参数不能为空,不然都不知道请求的是哪个方法
				taskInfo.setRequestUrl(resultUrl);
			
				switch (taskInfo.getHttpRequestType()) {
				case get:
					jsonStr = HttpUtils.getHttpJsonStr(resultUrl);
					break;
				case post:
					// Each value is converted with String.valueOf, so null values are posted as
					// "null".
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
					String key;
					String val;
					// 动态创建参数名称value键值对
					for (Map.Entry<String, Object > entry : listMap.entrySet()) {
					      key = entry.getKey();
					      val = String.valueOf(entry.getValue());
					      params.add(new BasicNameValuePair(key, val)); 
					}
					jsonStr = HttpUtils.postHttpJsonStr(resultUrl,params);
					break;
				default:
					break;
				} 
				taskInfo.setReturnJson(jsonStr);
			}
		} catch (Exception e) {
			// Any failure, including a failed map build or encoding or an HTTP error, is swallowed
			// here. jsonStr then holds whatever it had, normally "".
			e.printStackTrace();
			
		}
		return jsonStr;
	}
	

}
