/*
 * Turns a push broadcast into a notification. The byte payload is parsed as JSON into PushMsgData
 * and given the push service's task and message ids. It is then reported back as shown and put
 * into an intent to TuuMainActivity, which a tap on the notification delivers.
 */
package cn.soltetro.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import cn.soltetro.protocol.PushMsgData;
import cn.soltetro.tuyouyou.activity.TuuMainActivity;

import com.igexin.sdk.PushManager;

import fm.toyoyo.speaker.R;

import org.json.JSONObject;

/**
 * Receives the push service's messages: reports them shown and posts a notification that opens
 * the main screen with the message.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getByteArrayExtra("payload");
		// A broadcast without a payload, or with a payload that is not valid UTF-8 JSON, gets no
		// notification.
		if (payload == null) {
			return;
		}
		PushMsgData pushMsgData = new PushMsgData();
		try {
			pushMsgData.parse(new JSONObject(new String(payload, "UTF-8")));
		} catch (Exception e) {
			LogUtils.d("PushReceiver", "bad payload: " + e);
			return;
		}
		pushMsgData.gt_task_id = intent.getStringExtra("taskid");
		pushMsgData.gt_msg_id = intent.getStringExtra("messageid");
		// 反馈个推：通知已展示
		PushManager.getInstance().sendFeedbackMessage(context, pushMsgData.gt_task_id,
				pushMsgData.gt_msg_id, pushMsgData.fb_show);

		// NEW_TASK is required to start an activity from a receiver's context; CLEAR_TOP with
		// SINGLE_TOP reuses a running main screen instead of stacking another.
		Intent open = new Intent(context, TuuMainActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		open.putExtra("fm.toyoyo.speaker.action_pushdata", pushMsgData);
		// pushId is both the request code and the notification id. Distinct ids keep separate
		// notifications, while a repeated id replaces the old one, and FLAG_UPDATE_CURRENT
		// refreshes its extras.
		PendingIntent pi = PendingIntent.getActivity(context, pushMsgData.pushId, open,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(pushMsgData.name)
				.setContentText(pushMsgData.intro).setContentIntent(pi)
				.setAutoCancel(true).getNotification();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(pushMsgData.pushId, notification);
	}
}
