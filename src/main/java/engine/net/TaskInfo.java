/*
 * Holds the state of one request as it moves from NetManager through HttpRequestUtils and Task
 * back to the listeners. The caller fills in the request side: model, HTTP type, return shape,
 * callback thread and custom URL. HttpRequestUtils sets requestUrl and returnJson, and Task sets
 * code, msg and returnModel. mapKey groups the listeners that share one result.
 */
package engine.net;

/**
 * 用于封装网络请求
 */
public class TaskInfo {
	// mapKey : 维度key
	// requestModel : 请求model类的属性
	// returnModel : 返回值数据
	// requestUrl : 请求地址
	// code:具体参考回调code
	// isMainThread :是否主线程才执行监听回调
	// msg :对应返回状态码的内容描述
	// returnJson : 返回值json 默认空
	// customRequestUrl ： 不用具体指定了接口的action
	// httpRequestType :请求的Http类型 默认为null ->get 请求

	private HttpTypeEnum httpRequestType;
	// 返回数据的集合类型 默认为null->object

	private ReturnDataClassTypeEnum returnDataClassTypeEnum;

	private BaseRequest requestModel;
	/**
	 * fastjson parses the response's "data" field into this class. If it is null, no model is
	 * produced.
	 */
	private Class<? extends Object> returnModelClass;
	/**
	 * An Object, so callers must cast it; it holds a List when the return type is list.
	 */
	private Object returnModel;

	private String requestUrl = "";
	/**
	 * 返回的json.
	 */
	private String returnJson = "";

	/**
	 * 默认是-1
	 */
	private int code = -1;
	/**
	 * Set only when the response JSON has a non-null "msg".
	 */
	private String msg = "";

	/**
	 * The key used in NetManager's observer map. An empty key is rejected by addObserver, so no
	 * task starts.
	 */
	private String mapKey = "";

	/**
	 * When true, NetManager posts the listener callbacks to the main looper; otherwise they run on
	 * the pool thread.
	 */
	private boolean isMainThread = true; // 是否在主线程执行回调

	/**
	 * When non-empty, HttpRequestUtils requests this URL as given, and requestCustomUrl also uses
	 * it as the mapKey.
	 */
	private String customRequestUrl = ""; // 自定义的请求网址

	/**
	 * 设置返回的实体类Class，具体对应的字段参考key : jsonStr对应的data字段
	 */
	public void setReturnModelClass(Class<? extends Object> returnModelClass){
		this.returnModelClass = returnModelClass;
	}
	public Class<? extends Object> getReturnModelClass(){
		return returnModelClass;
	}
	
	public void setIsMainThread(boolean isMainThread) {
		this.isMainThread = isMainThread;
	}

	public boolean getIsMainThread() {
		return isMainThread;
	}

	public void setHttpRequestType(HttpTypeEnum httpRequestType) {
		this.httpRequestType = httpRequestType;
		// Null means get. The field itself stays null until this setter runs.
		if (httpRequestType == null) {
			this.httpRequestType = HttpTypeEnum.get;
		}
	}

	public HttpTypeEnum getHttpRequestType() {
		return this.httpRequestType;
	}

	public void setReturnDataClassTypeEnum(
			ReturnDataClassTypeEnum returnDataClassTypeEnum) {
		this.returnDataClassTypeEnum = returnDataClassTypeEnum;
		// Null means object, so "data" is parsed as a single JSON object.
		if(returnDataClassTypeEnum == null){
			this.returnDataClassTypeEnum = ReturnDataClassTypeEnum.object;
		}
	}

	public ReturnDataClassTypeEnum getReturnDataClassTypeEnum() {
		return returnDataClassTypeEnum;
	}

	/**
	 * 传入的model类
	 * 
	 */
	public void setRequestModel(BaseRequest requestModel) {
		this.requestModel = requestModel;
	}

	public BaseRequest getRequestModel() {
		return this.requestModel;
	}

	public void setMapKey(String mapKey) {
		this.mapKey = mapKey;
	}

	public String getMapKey() {
		return mapKey;
	}

	/**
	 * Stays -1 when no response is parsed. NetManager overwrites it with -100 when there is no
	 * network at callback time.
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * 返回的整个json
	 */
	public void setReturnJson(String returnJson) {
		this.returnJson = returnJson;
	}

	public String getReturnJson() {
		return returnJson;
	}
	
	/**
	 * data 转成的对应 model，取出时为Object，调用者自己转型
	 */
	public void setReturnModel(Object returnModel) {
		this.returnModel = returnModel;
	}

	public Object getReturnModel() {
		return returnModel;
	}

	public void setCustomRequestUrl(String customRequestUrl) {
		this.customRequestUrl = customRequestUrl;
	}

	public String getCustomRequestUrl() {
		return customRequestUrl;
	}

	/**
	 * Lists most fields, including the whole returnJson.
	 */
	@Override
	public String toString() {
		return "TaskInfo [returnModelClass=" + returnModelClass
				+ ", httpRequestType=" + httpRequestType
				+ ", returnDataClassTypeEnum=" + returnDataClassTypeEnum
				+ ", requestModel=" + requestModel + ", returnModel="
				+ returnModel + ", requestUrl=" + requestUrl + ", returnJson="
				+ returnJson + ", code=" + code + ", msg=" + msg + ", mapKey="
				+ mapKey + ", isMainThread=" + isMainThread + "]";
	}
	
	
}
