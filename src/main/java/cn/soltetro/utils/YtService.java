package cn.soltetro.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.PushManager;

/**
 * Background commands of the app. Action "start_push_umeng" (extra "tig": who asks, e.g.
 * "welcome") starts the push service.
 */
public class YtService extends Service {
	private static final String ACTION_START_PUSH = "start_push_umeng";
	private static final String EXTRA_TIG = "tig";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_START_PUSH.equals(intent.getAction())) {
			String tig = intent.getStringExtra(EXTRA_TIG);
			LogUtils.d("YtService", "start push, from " + tig);
			PushManager.getInstance().initialize(getApplicationContext());
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
