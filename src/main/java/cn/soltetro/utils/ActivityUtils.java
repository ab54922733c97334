package cn.soltetro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import cn.soltetro.tuyouyou.activity.AdvertisementActivity;
import cn.soltetro.tuyouyou.activity.TuuLoginActivity;
import fm.toyoyo.speaker.SolteTro_Action;

/**
 * Starts screens and keeps the list of open activities.
 */
public class ActivityUtils {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		synchronized (activities) {
			if (!activities.contains(activity)) {
				activities.add(activity);
			}
		}
	}

	public static void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
	}

	/**
	 * Finishes every open activity.
	 */
	public static void removeAllActivities() {
		List<Activity> list;
		synchronized (activities) {
			list = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public static void finishActivity(Activity activity) {
		activity.finish();
	}

	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, new Intent(context, cls));
	}

	/**
	 * Outside an activity the screen opens in a new task.
	 */
	public static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Opens the advertisement slides with a fade.
	 */
	public static void startAdvertisementActivity(Context context) {
		startActivity(context, new Intent(context, AdvertisementActivity.class));
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * Opens the login screen (from web pages that need a user).
	 */
	public static void startSelcetLoginActivity(Context context) {
		startActivity(context, new Intent(context, TuuLoginActivity.class));
	}

	/**
	 * Opens the URL in the phone's browser.
	 */
	public static void startWapBrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(context, intent);
	}

	/**
	 * Opens the URL in the in-app web view with the title; withParam (parameters "&amp;k=v...", or
	 * "") is sent along with the common parameters.
	 */
	public static void startWebView(Context context, String url, String title, String withParam) {
		Intent intent = new Intent(context, SolteTro_Action.class);
		intent.putExtra("fm.toyoyo.speaker.action_page", url);
		intent.putExtra("fm.toyoyo.speaker.action_title", title);
		intent.putExtra("fm.toyoyo.speaker.with_param", withParam);
		startActivity(context, intent);
	}
}
