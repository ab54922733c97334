/*
 * Holds shared constants: two service base addresses, an app id and the Intent extra keys that
 * screens use to pass data to each other.
 */
package cn.soltetro.tuyouyou.constant;

public class FinalConstants {

	public final static String BASE_URL = "http://api.example:5101/z/";
	
	public final static String BASE_URL_REQUEST_AUTH_CODE = "http://auth.example/";
	public final static int APP_ID = 3621;
	
	/**
	 * 从 GroupListFragment  跳转到 GroupDetailActivity页面
	 */
	public static final String INTENT_GROUPLIST_TO_GROUPDETAIL = "group_list_to_detail";
	/**
	 * search 好友搜索结果
	 */
	public static final String INTENT_FRIEND_SEARCH_RESULT_LIST = "list";

}
