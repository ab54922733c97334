/*
 * Runs one download at a time. onStartCommand starts a worker thread, and download fetches the apk
 * into a fixed file. The result is posted back to the main thread, which opens the installer or
 * shows a failure toast, then stops the service.
 */
package cn.soltetro.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version (GetConf's apk file, relative to the server's web pages unless it is
 * a full URL) into the app folder and opens the installer with it.
 */
public class UpdateService extends Service {
	private static final String APK_NAME = "update.apk";

	private Handler mHandler;
	/**
	 * Only read and written on the main thread, in onStartCommand and in the posted runnable, so
	 * it needs no locking.
	 */
	private boolean mDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start request that arrives while a download runs is ignored.
		if (!mDownloading) {
			mDownloading = true;
			Toast.makeText(this, "正在下载新版本...", Toast.LENGTH_SHORT).show();
			new Thread() {
				@Override
				public void run() {
					final File apk = download();
					mHandler.post(new Runnable() {
						public void run() {
							mDownloading = false;
							if (apk != null) {
								install(apk);
							} else {
								Toast.makeText(UpdateService.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
							stopSelf();
						}
					});
				}
			}.start();
		}
		// If the process is killed during a download, the service is not restarted.
		return START_NOT_STICKY;
	}

	private File download() {
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(new URL(GetConf.getInstance().getCreateCommunityUrl()), GetConf.getInstance().getApkFilePath());
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// Every download overwrites the same file.
			File file = new File(FileUtils.getAppBasePath() + APK_NAME);
			InputStream is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			is.close();
			return file;
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because the activity is started from a service context, not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
