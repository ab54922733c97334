/*
 * Runs the lookup on a new thread. locateProvince reverse-geocodes the newest last-known fix from
 * the enabled providers. A non-empty province is stored in LocationItem and sent to the handler,
 * or only stored when there is no handler.
 */
package fm.toyoyo.speaker;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.utils.LogUtils;

import fm.toyoyo.speaker.bean.LocationItem;

import java.util.List;
import java.util.Locale;

/**
 * 定位：取系统最近一次的位置，解析出所在省份，存入LocationItem，并通知handler（what为MSG_WHAT_LOCATION，obj为省份）。
 * 取不到位置或没有定位权限时什么都不做。
 */
public class Location {
	public static final int MSG_WHAT_LOCATION = 9001;

	private Context mContext;
	private Handler mHandler;

	public Location(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 在后台线程中定位，结果在handler的线程中送达
	 */
	public void startLocation() {
		// Geocoder lookups block on the network, so they are kept off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				final String province = locateProvince();
				if (TextUtils.isEmpty(province)) {
					return;
				}
				if (mHandler != null) {
					// The runnable and the message go into the same handler queue in order, so
					// LocationItem already holds the province when the message is handled.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							LocationItem.getInstance().setProvince(province);
						}
					});
					mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_LOCATION, province));
				} else {
					// Without a handler, the province is stored from this background thread.
					LocationItem.getInstance().setProvince(province);
				}
			}
		}.start();
	}

	private String locateProvince() {
		try {
			LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) {
				return null;
			}
			android.location.Location best = null;
			for (String provider : lm.getProviders(true)) {
				android.location.Location l = lm.getLastKnownLocation(provider);
				// The fix with the latest timestamp wins, and providers with no stored fix are
				// skipped.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best == null || !Geocoder.isPresent()) {
				return null;
			}
			List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(best.getLatitude(),
					best.getLongitude(), 1);
			if (list != null && list.size() > 0) {
				// getAdminArea may be null, which startLocation treats as no result.
				return list.get(0).getAdminArea();
			}
		} catch (Exception e) {
			// 没有定位权限或无法解析地址
			LogUtils.PST(e);
		}
		return null;
	}
}
