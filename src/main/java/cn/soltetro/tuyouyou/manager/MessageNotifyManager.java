/*
 * Turns the results of finished network tasks into app-wide notifications. globalResultCallBack
 * reads each task's action name and result code, maps selected successful actions to the NOTIFY_
 * codes, and fans them out to every registered Handler. Any positive code also shows the task's
 * message as a toast, and code 10003 logs a signed-in user out and opens the login screen.
 * getInstance creates the singleton with the first context it receives; instanceDestory clears the
 * handlers and drops it.
 */
package cn.soltetro.tuyouyou.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.tuyouyou.activity.TuuLoginActivity;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;

import engine.net.EngineUtils;
import engine.net.GlobalListener;
import engine.net.NetManager;
import engine.net.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassNmae MessageNotifyManager.java 
 * @Description  全局通知回调
 */
public class MessageNotifyManager implements GlobalListener {
	public static final int NOTIFY_GROUPLIST_REQUEST = 100001;			//好友分组通知
	public static final int NOTIFY_FRIENDLIST_REQUEST = 100002;			//新的好友列表通知
	public static final int NOTIFY_DEVICELIST_FAIL = 100003;			//设备列表更新失败通知
	public static final int NOTIFY_DEVICELIST_SUCCESS = 100004;			//设备列表更新成功通知
	public static final int NOTIFY_CURRENT_DEVICE_SN_CHANGE = 100005;	//当前小达编号改变通知
	public static final int NOTIFY_DEVICE_ONLINE_STATE = 100006;		//当前小达在线状态改变通知
	public static final int NOTIFY_FRIEND_SEARCH_RESULT_FLUSH = 100007;	//好友搜索结果刷新通知
	public static final int NOTIFY_USERINFO_CHANGE = 100008;			//用户信息修改接口的回调
	private static MessageNotifyManager instance = null;
	/**
	 * 注销并将实例置为空
	 */
	public static void instanceDestory(){
		if(instance != null){
			instance.destory();
		}
		instance = null;
	}
	/**
	 * 存放所有的handler
	 */
	private List<Handler> mHandlers = new ArrayList<Handler>();
	
	private Context m_Context = null;
	/**
	 * 构造函数
	 * @param context
	 */
	public MessageNotifyManager(Context context){
		m_Context = context;
	}
	/**
	 * 获取单一实例
	 * @param context
	 * @return
	 */
	public static MessageNotifyManager getInstance(Context context){
		if (instance == null) {
			// Locks on NetManager.class, the same lock SocketManager uses for its own singleton.
			synchronized (NetManager.class) {
				if (instance == null) {
					instance = new MessageNotifyManager(context);
				}
			}
		}
		return instance;
	}
	/**
	 * 注销
	 */
	public void destory(){
		mHandlers.clear();
	}
	/**
	 * 添加一个广播接收者
	 * @param handler
	 */
	public void addHandler(Handler handler){
		if(handler != null){
			// Duplicates are found with equals, so registering the same handler twice still
			// delivers each notification once.
			boolean isAdd = true;
			for(Handler hl : mHandlers){
				if(handler.equals(hl)){
					isAdd = false;
					break;
				}
			}
			if(isAdd){
				mHandlers.add(handler);
			}
		}	
		
	}
	/**
	 * 注销一个广播接受者
	 * @param handler
	 */
	public void removeHandler(Handler handler){
		mHandlers.remove(handler);
	}
	/**
	 * 发送带参数的广播
	 * @param msg
	 */
	private void sendMessage(Message msg){
		Message message = null;
		for(int i = 0;i<mHandlers.size();i++){
			// Each handler gets its own copy because one Message object cannot be queued on more
			// than one handler at a time.
			message = new Message();
			message.copyFrom(msg);
			mHandlers.get(i).sendMessage(message);
		}
		
	}
	/**
	 * 发送空广播
	 * @param msg
	 */
	public void sendMessageEmpty(int msg){
		for(int i = 0;i<mHandlers.size();i++){
			mHandlers.get(i).sendEmptyMessage(msg);
		}
		
	}
	/**
	 * 移除广播
	 * @param what
	 */
	private void removeMessage(int what){
		for(int i = 0;i<mHandlers.size();i++){
			mHandlers.get(i).removeMessages(what);	
		}
		
	}
	/**
	 * 实现结果回调
	 */
	@Override
	public void globalResultCallBack(TaskInfo taskInfo) {
		if(taskInfo != null){
			String action = taskInfo.getRequestModel().getAction();
			if (!TextUtils.isEmpty(action)){
				// For getuserbindinginfo with code 0 this sends NOTIFY_GROUPLIST_REQUEST here and
				// NOTIFY_DEVICELIST_SUCCESS below, so receivers get two messages.
				if(action.equals("getuserbindinginfo") 
						|| action.equals("createmytalk")
						|| action.equals("userjointalk")
						|| action.equals("modifytalkmessage")
						|| action.equals("userquittalk")){
					if(taskInfo.getCode() == 0){//刷新群组列表
						sendMessageEmpty(NOTIFY_GROUPLIST_REQUEST);
					}
				}
				// Code 206 is positive, so this message is shown here and again by the general
				// toast further down.
				if(action.equals("userquittalk")
						&& taskInfo.getCode() == 206){
						CommUtils.showToast(m_Context, taskInfo.getMsg());
				}
				if(action.equals("getuserbindinginfo")){
					if(taskInfo.getCode() == 0){//更新设备列表成功
						sendMessageEmpty(NOTIFY_DEVICELIST_SUCCESS);
					}
					else {//更新设备列表失败
						sendMessageEmpty(NOTIFY_DEVICELIST_FAIL);
					}
				}
				if((action.equals("newdeleteusercontact") 
						|| action.equals("newupdateusercontact"))
						&& taskInfo.getCode() == 0){//删除好友成功或者添加好友成功
					sendMessageEmpty(NOTIFY_FRIENDLIST_REQUEST);
				}
				if(action.equals("newgetusercontact")
						&& taskInfo.getCode() == 0){//搜索好友结果刷新
					Message message = new Message();
					message.what = NOTIFY_FRIEND_SEARCH_RESULT_FLUSH;
					// The returned model travels in obj so receivers can read the search results
					// directly.
					message.obj = taskInfo.getReturnModel();
					sendMessage(message);
				}
			}
			
			// Runs for every task, including ones whose action name is empty.
			if(taskInfo.getCode() > 0){
				if (!TextUtils.isEmpty(taskInfo.getMsg())){
					EngineUtils.showToast(m_Context, taskInfo.getMsg());
				}
				if(taskInfo.getCode() == 10003){//10003:登录冲突,退出并重新登录
					//界面跳转
					if(TuuUserManager.getInstance().isLogin()){
						// The phone number is read before exitLogin clears the user data, so it
						// can still be passed to the login screen.
						String phonenumber = TuuUserManager.getInstance().getUser().getMobile();
						//清除用户信息
						TuuUserManager.getInstance().exitLogin();
						// Earlier activities are removed before the login screen starts, with
						// boottype set to conflict.
						ActivityUtils.removeAllActivities();
						Intent intent = new Intent(m_Context, TuuLoginActivity.class);
						intent.putExtra("phonenumber", phonenumber);
						intent.putExtra("boottype", "conflict");
						ActivityUtils.startActivity(m_Context, intent);
					}
				}
			}
			else {
				
			}
		}
	}
	/**
	 * Network changes are ignored.
	 */
	@Override
	public void netChange(boolean isHaveNet) {
		
	}

}
