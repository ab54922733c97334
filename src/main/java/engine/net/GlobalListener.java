/*
 * Callbacks for every finished task's result and for connectivity changes.
 */
package engine.net;

public interface GlobalListener {
	
	// 全局的网络返回回调
	public void globalResultCallBack(TaskInfo taskInfo);
	
	
	public void netChange(boolean isConnected); // true 连接上了，false没连接
}
