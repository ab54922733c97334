/*
 * Keeps listeners per event id and delivers each fired event on the Android main thread. fireEvent
 * wraps delivery in runOnMainThread, which either runs it in place on the main thread or posts it
 * to a Handler. notifyListeners snapshots the list under the map lock and calls listeners outside
 * the lock, so a listener may add or remove listeners while it is being called. The map is the
 * only shared state, and every access to it locks it.
 */
package cn.soltetro.tuyouyou.musicmanager.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件分发: 监听者按事件编号注册, 事件总在主线程送达(监听者会刷新界面)
 */
public class PropertyObservable {

	/**
	 * A list is created on first registration and is never taken out of the map. A list emptied by
	 * removeListener is treated like a missing one.
	 */
	private final Map<Integer, List<PropertyListener>> mListeners = new HashMap<Integer, List<PropertyListener>>();

	/**
	 * 注册监听, 同一事件编号同一监听者只记一次
	 */
	public void addListener(PropertyListener listener, int... eventIds) {
		// A null listener or id array is ignored, and an empty id array registers nothing.
		if (listener == null || eventIds == null) {
			return;
		}
		synchronized (mListeners) {
			for (int eventId : eventIds) {
				List<PropertyListener> list = mListeners.get(eventId);
				if (list == null) {
					list = new ArrayList<PropertyListener>();
					mListeners.put(eventId, list);
				}
				if (!list.contains(listener)) {
					list.add(listener);
				}
			}
		}
	}

	/**
	 * 注销监听的全部事件
	 */
	public void removeListener(PropertyListener listener) {
		synchronized (mListeners) {
			for (List<PropertyListener> list : mListeners.values()) {
				list.remove(listener);
			}
		}
	}

	/**
	 * 在主线程调用时直接送达, 在其它线程调用时转到主线程送达
	 */
	public void fireEvent(final int eventId, final Object... result) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				notifyListeners(eventId, result);
			}
		});
	}

	/**
	 * 在主线程执行; 没有主线程消息循环时(非 Android 进程)就地执行
	 */
	protected void runOnMainThread(Runnable runnable) {
		Looper mainLooper = Looper.getMainLooper();
		if (mainLooper == null || Looper.myLooper() == mainLooper) {
			runnable.run();
		} else {
			// A new Handler is made for each post. A call from a background thread therefore
			// returns before any listener runs.
			new Handler(mainLooper).post(runnable);
		}
	}

	private void notifyListeners(int eventId, Object[] result) {
		List<PropertyListener> copy;
		synchronized (mListeners) {
			List<PropertyListener> list = mListeners.get(eventId);
			if (list == null || list.isEmpty()) {
				return;
			}
			copy = new ArrayList<PropertyListener>(list);
		}
		// Each listener is checked again before its call, so one removed by an earlier listener
		// during this delivery is skipped. A listener added during delivery only gets later
		// events.
		for (PropertyListener listener : copy) {
			// 送达前已注销的监听者不再收到
			synchronized (mListeners) {
				List<PropertyListener> list = mListeners.get(eventId);
				if (list == null || !list.contains(listener)) {
					continue;
				}
			}
			listener.onMessageReceive(this, eventId, result);
		}
	}
}
