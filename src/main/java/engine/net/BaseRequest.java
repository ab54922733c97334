/*
 * Request model base class holding a host part and an action name. HttpRequestUtils joins them as
 * domainName + action to build the request URL. Both fields start as empty strings.
 */
package engine.net;

import java.io.Serializable;

/**
 * model类父类，规范model规范
 * 
 */
public class BaseRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	
	// 通用的字段
	private String domainName  = "";
	// php的名称
	private String action    = "";
	
	public BaseRequest(){
	}
	
	/**
	 * phpName is stored as the action.
	 */
	public BaseRequest(String domainName,String phpName){
		this.setDomainName(domainName);
		this.setAction(phpName);
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	
	
}
