package cn.soltetro.tuyouyou.musicmanager.tools;

/**
 * 事件监听
 */
public interface PropertyListener {

	/**
	 * @param sender 发出事件的对象
	 * @param eventId 事件编号
	 * @param result 事件数据
	 */
	void onMessageReceive(Object sender, int eventId, Object... result);
}
