// Stand-in for the push service's client (com.igexin.sdk.PushManager); pushes come as the broadcast MainActivity listens for.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return true;
	}

	public int setTag(Context context, Tag[] tags) {
		return 0;
	}
}
