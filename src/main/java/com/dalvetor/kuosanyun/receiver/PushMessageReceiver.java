package com.dalvetor.kuosanyun.receiver;

import android.content.BroadcastReceiver;

// hears the push service's broadcast; the screen that registers it says what to do
public abstract class PushMessageReceiver extends BroadcastReceiver {
	// the payloads received so far, one a line
	public static StringBuilder payloadData = new StringBuilder();
}
