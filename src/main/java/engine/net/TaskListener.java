package engine.net;

/**
 * 
 * @Description: 任务执行信息的接口
 */
public interface TaskListener {
	/**
	 * 任务的执行结果
	 */
	public void taskFinishCallBack(TaskInfo taskInfo);

}
