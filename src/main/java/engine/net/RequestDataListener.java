package engine.net;

/**
 *          用于规范监听器
 * 
 * 
 */
public interface RequestDataListener {

	/**
	 * 回调结果
	 */
	public void resultCallBack(TaskInfo taskInfo);

}
