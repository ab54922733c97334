package engine.net;

/**
 * HTTP method of a request. The lower-case names are used by the switch in HttpRequestUtils.
 */
public enum HttpTypeEnum {
	get, post
}
