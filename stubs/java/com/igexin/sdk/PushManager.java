// Stand-in for the push SDK's manager (com.igexin.sdk.PushManager), which is not served by Maven
// Central. No push service is reached: it keeps what the app hands it (start, tags, feedback) so a
// run can read it, and a run can hand a message in, which is broadcast to the app as the service
// would deliver it.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushManager {

	/** Action of the broadcast that carries a handed-in message. */
	public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";
	public static final String EXTRA_TASK_ID = "taskid";
	public static final String EXTRA_MESSAGE_ID = "messageid";
	public static final String EXTRA_PAYLOAD = "payload";

	private static PushManager instance;

	private boolean initialized;
	private final List<Tag> tags = new ArrayList<Tag>();
	private final List<String[]> feedbacks = new ArrayList<String[]>();

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		initialized = true;
	}

	/** Replaces the subscribed tags; answers 0 (accepted). */
	public synchronized int setTag(Context context, Tag[] tagArray) {
		tags.clear();
		if (tagArray != null) {
			tags.addAll(Arrays.asList(tagArray));
		}
		return 0;
	}

	/** Records that the message (taskId, messageId) was acted on with actionId. */
	public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		feedbacks.add(new String[] {taskId, messageId, String.valueOf(actionId)});
		return true;
	}

	public synchronized boolean isInitialized() {
		return initialized;
	}

	public synchronized List<Tag> getTags() {
		return new ArrayList<Tag>(tags);
	}

	/** Each entry is {taskId, messageId, actionId}. */
	public synchronized List<String[]> getFeedbacks() {
		return new ArrayList<String[]>(feedbacks);
	}

	/** Hands a pushed message in: the app receives it as a broadcast within its own package. */
	public void deliverMessage(Context context, String taskId, String messageId, byte[] payload) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_TASK_ID, taskId);
		intent.putExtra(EXTRA_MESSAGE_ID, messageId);
		intent.putExtra(EXTRA_PAYLOAD, payload);
		context.sendBroadcast(intent);
	}
}
