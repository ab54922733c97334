package cn.soltetro.utils;

import cn.soltetro.tuyouyou.manager.TuuUserManager;

/**
 * Login state for the web pages. The session itself is kept by TuuUserManager.
 */
public class UserManager {
	private static UserManager gInstance;

	public static synchronized UserManager getInstance() {
		if (gInstance == null) {
			gInstance = new UserManager();
		}
		return gInstance;
	}

	public boolean isLogin() {
		return TuuUserManager.getInstance().isLogin();
	}
}
