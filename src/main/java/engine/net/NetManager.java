package engine.net;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <注册RequestType 到netManager中>
 * 
 */
public class NetManager implements TaskListener {

	private static NetManager instance;

	private Context mContext;

	// 最大线程数量
	private int maxThreadCount = 10;

	// 线程池以及线程池中的队列
	private BlockingQueue<Runnable> downloadQueue = new LinkedBlockingQueue<Runnable>();
	// 监听器列表
	// 任务列表
	public ConcurrentHashMap<String, List<RequestDataListener>> observerMap = new ConcurrentHashMap<String, List<RequestDataListener>>();
	// registerObserver建的key，还没有任务
	private Set<String> registeredKeys = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * With an unbounded queue the pool never grows past its 10 core threads. Extra tasks wait in
	 * downloadQueue.
	 */
	private ExecutorService executorService = new ThreadPoolExecutor(
			maxThreadCount, maxThreadCount + 1, 1, TimeUnit.SECONDS,
			downloadQueue);

	private GlobalListener globalListener;

	public static final boolean DeBug = false;

	/**
	 * 处理本地队列的handler
	 */
	private Handler handler;

	public NetManager(Context context) {
		this.mContext = context;
		// Callbacks go through the main looper so listeners set to the main thread can touch the
		// UI.
		handler = new Handler(context.getApplicationContext().getMainLooper(),
				null);
	}

	/**
	 * Only the first caller's context is kept; contexts passed later are ignored.
	 */
	public static NetManager getInstance(Context context) {
		if (instance == null) {
			synchronized (NetManager.class) {
				if (instance == null) {
					instance = new NetManager(context);
				}

			}

		}

		return instance;
	}

	/**
	 * 注册全局监听器
	 */
	public void registerGlobalListener(GlobalListener globalListener) {
		this.globalListener = globalListener;
	}

	/**
	 * 销毁方法
	 */
	public void destory(){
		// sendRunnable builds a new handler if one is needed after this.
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (downloadQueue != null) {
			downloadQueue.clear();
		}
		observerMap.clear();
		registeredKeys.clear();
		// Running requests are interrupted. The next creatTask builds a new pool on the same
		// queue.
		executorService.shutdownNow();
		this.globalListener = null;
	}
	
	/**
	 * 注册维度key ，如果对应的维度，有多个监听器，则保存多个监听器
	 * 
	 * @param requestData
	 * @param returnModelClass
	 *            <默认用object返回值>
	 * @param requestDataListener
	 */
	public void requestDefault(BaseRequest requestData,
			Class<? extends Object> returnModelClass,
			RequestDataListener requestDataListener) {
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setRequestModel(requestData);
		taskInfo.setHttpRequestType(HttpTypeEnum.get);
		taskInfo.setReturnDataClassTypeEnum(ReturnDataClassTypeEnum.object);
		taskInfo.setReturnModelClass(returnModelClass);
		taskInfo.setIsMainThread(true);

		String mapKey = createTaskKey(taskInfo);

		taskInfo.setMapKey(mapKey);
		// Only the first listener for a key starts a task. Identical requests made while it runs
		// just join it and get the same TaskInfo.
		boolean isAdd = addObserver(taskInfo.getMapKey(), requestDataListener);

		if (isAdd) {
			creatTask(taskInfo);
		}
	}

	/**
	 * requestCustom:(自定义的接口请求). <br/>
	 * 
	 * @param requestData
	 * @param returnModelClass
	 * @param requestDataListener
	 * @param hte
	 * @param rdct
	 * @param isMainThread
	 */
	public void requestCustom(BaseRequest requestData,
			Class<? extends Object> returnModelClass,
			RequestDataListener requestDataListener, HttpTypeEnum hte,
			ReturnDataClassTypeEnum rdct, boolean isMainThread) {

		if (hte == null) {
			hte = HttpTypeEnum.get;
		}
		if (rdct == null) {
			rdct = ReturnDataClassTypeEnum.object;
		}

		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setRequestModel(requestData);
		taskInfo.setHttpRequestType(hte);
		taskInfo.setReturnDataClassTypeEnum(rdct);
		taskInfo.setIsMainThread(isMainThread);
		taskInfo.setReturnModelClass(returnModelClass);
		String mapKey = createTaskKey(taskInfo);
		taskInfo.setMapKey(mapKey);
		boolean isAdd = addObserver(taskInfo.getMapKey(), requestDataListener);

		if (isAdd) {
			creatTask(taskInfo);
		}

	}

	/**
	 * 请求自定义的URL
	 * @param requestData
	 * @param returnModelClass
	 * @param requestDataListener
	 * @param hte
	 * @param rdct
	 * @param isMainThread
	 * @param customUrl
	 */
	public void requestCustomUrl(BaseRequest requestData,
			Class<? extends Object> returnModelClass,
			RequestDataListener requestDataListener, HttpTypeEnum hte,
			ReturnDataClassTypeEnum rdct, boolean isMainThread,String customUrl) {

		if (hte == null) {
			hte = HttpTypeEnum.get;
		}
		if (rdct == null) {
			rdct = ReturnDataClassTypeEnum.object;
		}

		TaskInfo taskInfo = new TaskInfo();
		taskInfo.setRequestModel(requestData);
		taskInfo.setHttpRequestType(hte);
		taskInfo.setReturnDataClassTypeEnum(rdct);
		taskInfo.setIsMainThread(isMainThread);
		taskInfo.setReturnModelClass(returnModelClass);
		String mapKey;
		if(!TextUtils.isEmpty(customUrl)){
			taskInfo.setCustomRequestUrl(customUrl);
			// A custom URL is used as the key itself, so calls with the same URL share one request
			// whatever their model.
			mapKey = customUrl;
		}else{
			mapKey = createTaskKey(taskInfo);
		}
		taskInfo.setMapKey(mapKey);
		boolean isAdd = addObserver(taskInfo.getMapKey(), requestDataListener);

		if (isAdd) {
			creatTask(taskInfo);
		}

	}
	
	/**
	 * 不请求，只注册监听器
	 * 
	 * @param requestModel
	 * @param observer
	 */
	public synchronized void registerObserver(BaseRequest requestModel,
			RequestDataListener observer) {
		// Starts no task. If the key has no entry yet, this creates one and marks it, so the first
		// later request with the same key still starts the task.
		String mapKey = EngineUtils.creatMapKey(requestModel);
		if (addObserver(mapKey, observer)) {
			registeredKeys.add(mapKey);
		}
	}

	/**
	 * 创建任务的维度key，并存入taskInfo
	 * 
	 * @param taskInfo
	 * @return 维度key，没有请求model时为空串
	 */
	public String createTaskKey(TaskInfo taskInfo) {
		// An empty key makes addObserver return false, so a request without a model never runs.
		String mapKey = "";
		if (taskInfo != null) {
			if (taskInfo.getRequestModel() != null) {
				mapKey = EngineUtils.creatMapKey(taskInfo.getRequestModel());
			}
			taskInfo.setMapKey(mapKey);
		}
		return mapKey;

	}

	public void creatTask(TaskInfo taskInfo) {
		if (taskInfo != null) {
			if (executorService == null || executorService.isShutdown()) {
				executorService = new ThreadPoolExecutor(maxThreadCount,
						maxThreadCount + 1, 1, TimeUnit.SECONDS, downloadQueue);
			}
			Task netRequestTask = new Task(taskInfo, this);
			executorService.submit(netRequestTask);
		}
	}

	/**
	 * 
	 * @param taskKey
	 * @param observer
	 * @return 返回true 则进行执行网络请求。
	 */
	public synchronized boolean addObserver(String taskKey, RequestDataListener observer) {
		// Returns true only when the key is new, or when only registerObserver has listened on it.
		// The caller then starts exactly one task for it. Synchronized with the callback of a
		// finished task, so a listener is either called by it or starts a new task.
		if (!TextUtils.isEmpty(taskKey)) {
			List<RequestDataListener> observers = observerMap.get(taskKey);
			if (observers != null) {

				boolean isHave = false;
				// 是否已经添加社该监听者？
				for (RequestDataListener _observer : observers) {
					// Listeners are compared by identity, so the same listener added twice is kept
					// once.
					if (_observer == observer) {
						isHave = true;
						break;
					}
				}

				if (!isHave) {
					observers.add(observer);
				}
				// Unless the key was only registered, a request for this key is already pending. The
				// listener waits for that result instead.
				return registeredKeys.remove(taskKey);
			}
			List<RequestDataListener> addObservers = new ArrayList<RequestDataListener>();
			addObservers.add(observer);
			observerMap.put(taskKey, addObservers);
			return true;
		}
		return false;
	}

	@Override
	public void taskFinishCallBack(final TaskInfo taskInfo) {
		// isMainThread only decides where the listeners run. The global callback is always posted,
		// and it runs after them.
		if (taskInfo.getIsMainThread()) {
			sendRunnable(new Runnable() {
				public void run() {
					taskFinishCallBackLogic(taskInfo);
				}
			});
		} else {
			taskFinishCallBackLogic(taskInfo);
		}

		// 最后才执行
		sendRunnable(new Runnable() {
			public void run() {
				if (globalListener != null) {
					globalListener.globalResultCallBack(taskInfo);
				}
			}
		});
	}

	private synchronized void taskFinishCallBackLogic(TaskInfo taskInfo) {
		try {
			// When the device is offline at callback time, -100 replaces whatever code the server
			// returned.
			if (mContext != null && !Utils.isNetworkConnected(mContext)) {
				// 无网络
				taskInfo.setCode(-100);
			}
			observersCallBack(taskInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 请求完观察者回调后，当前监听者已经不需要了，清除监听者以及这个key
			clearObserver(taskInfo.getMapKey());
			// The key is dropped so that the next identical request starts a new task.
			observerMap.remove(taskInfo.getMapKey());
		}
	}

	private void sendRunnable(Runnable runnable) {
		if (handler == null) {
			handler = new Handler(mContext.getApplicationContext()
					.getMainLooper(), null);
		}

		if (handler != null && runnable != null) {
			handler.post(runnable);
		}
	}

	/**
	 * @param taskInfo
	 *            <相同的查询条件的监听者回调>
	 */
	private void observersCallBack(TaskInfo taskInfo) {
		if (!TextUtils.isEmpty(taskInfo.getMapKey()))

		{
			List<RequestDataListener> callbackObservers = observerMap
					.get(taskInfo.getMapKey());
			if (callbackObservers != null) {
				for (RequestDataListener observer : callbackObservers) {
					if (observer != null) {
						observer.resultCallBack(taskInfo);
					}
				}
			}
		}
	}

	/**
	 * 遍历查找观察者在不在映射表中除key以外的集合里 有的话 返回true
	 * 
	 * @param key
	 * @param observer
	 * @return
	 */
	private boolean observerIsLife(String key, RequestDataListener observer) {
		// Only lists under other keys are checked. A listener's own key does not count.
		for (Map.Entry<String, List<RequestDataListener>> entry : observerMap
				.entrySet()) {
			String mapKey = entry.getKey();
			List<RequestDataListener> mapList = entry.getValue();
			if (!key.equals(mapKey) && mapList != null) {
				for (RequestDataListener mapObserver : mapList) {
					if (mapObserver == observer) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * 清除key对应的已经死掉的监听者们
	 * 
	 * @param mapKey
	 */
	@SuppressWarnings("unused")
	private void clearObserver(String mapKey) {
		// Removes the listeners of this key that are not registered under any other key.
		List<RequestDataListener> observerList = observerMap.get(mapKey);
		if (observerList != null) {
			List<RequestDataListener> removeList = new ArrayList<RequestDataListener>();
			for (RequestDataListener observer : observerList) {
				boolean isObserverLife = observerIsLife(mapKey, observer);
				if (!isObserverLife) {
					removeList.add(observer);
				}
			}
			observerList.removeAll(removeList);

			// FIXME 试探性的释放。
			for (RequestDataListener removeOberver : removeList) {
				removeOberver = null;
			}
			removeList.clear();
			removeList = null;
			System.gc();
		}
	}

	/**
	 * 删除观察者
	 */
	public synchronized void removeObserver(RequestDataListener observer){
		if(observer != null){
			for (Map.Entry<String, List<RequestDataListener>> entry : observerMap
					.entrySet()) {
				List<RequestDataListener> mapList = entry.getValue();
					for (RequestDataListener mapObserver : mapList) {
						if (mapObserver == observer) {
							mapList.remove(mapObserver);
							// Leaving this list right after the removal avoids iterating a list that
							// has just been changed. The lists of the other keys are still searched.
							break;
						}
					}
			}
		}
	}
	
	
}
