/*
 * Stores alarms as id-to-trigger-time entries in a private preferences file and schedules only the
 * nearest future one with AlarmManager, as a wakeup broadcast. clearOutOfTime removes past or
 * non-Long entries. resetAlarm cancels the earlier broadcast and sets the nearest entry found. The
 * schedule matches the stored alarms only after resetAlarm has run following a change to them.
 */
package fm.toyoyo.speaker.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 闹钟：闹钟保存在SharedPreferences "alarms" 中（键为闹钟id，值为响铃时间，毫秒）。
 * 系统的定时在重启后会丢失，所以启动时先清除已过期的闹钟，再把最近的一个重新交给AlarmManager；
 * 到时发出广播ACTION_ALARM_ALERT（附带闹钟id）。
 */
public class Alarms {
	public static final String PREFS_NAME = "alarms";
	public static final String ACTION_ALARM_ALERT = "fm.toyoyo.speaker.alarm.ALARM_ALERT";
	public static final String EXTRA_ALARM_ID = "alarm_id";

	/**
	 * 删除响铃时间已过的闹钟
	 */
	public static void clearOutOfTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			// Entries of other types are removed too, and a time equal to now counts as past.
			if (!(e.getValue() instanceof Long) || (Long) e.getValue() <= now) {
				editor.remove(e.getKey());
			}
		}
		// commit writes the file synchronously.
		editor.commit();
	}

	/**
	 * 取消已设的定时，把最近的一个闹钟重新设给AlarmManager
	 */
	public static void resetAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am == null) {
			return;
		}
		Intent cancel = new Intent(ACTION_ALARM_ALERT);
		cancel.setPackage(context.getPackageName());
		// PendingIntents match on action, package and request code 0 while ignoring extras, so
		// this cancels the broadcast that was set with an id extra.
		am.cancel(PendingIntent.getBroadcast(context, 0, cancel, PendingIntent.FLAG_UPDATE_CURRENT));

		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		String nextId = null;
		long nextTime = Long.MAX_VALUE;
		for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
			if (e.getValue() instanceof Long) {
				long time = (Long) e.getValue();
				// Only times strictly after now are used. When two times are equal, the entry met
				// first in map order is kept.
				if (time > now && time < nextTime) {
					nextTime = time;
					nextId = e.getKey();
				}
			}
		}
		if (nextId != null) {
			Intent intent = new Intent(ACTION_ALARM_ALERT);
			intent.setPackage(context.getPackageName());
			intent.putExtra(EXTRA_ALARM_ID, nextId);
			// FLAG_UPDATE_CURRENT puts the new id extra into the existing matching PendingIntent.
			am.set(AlarmManager.RTC_WAKEUP, nextTime,
					PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}
}
