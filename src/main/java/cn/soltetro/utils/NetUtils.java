package cn.soltetro.utils;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of uploads: the handlers that follow upload progress, and isBreak, set when the
 * user stops an upload.
 */
public class NetUtils {

	public static volatile boolean isBreak = false;

	private static final List<Handler> postListeners = new ArrayList<Handler>();

	public static void addPostListner(Handler handler) {
		synchronized (postListeners) {
			if (handler != null && !postListeners.contains(handler)) {
				postListeners.add(handler);
			}
		}
	}

	public static void removePostLisenter(Handler handler) {
		synchronized (postListeners) {
			postListeners.remove(handler);
		}
	}
}
