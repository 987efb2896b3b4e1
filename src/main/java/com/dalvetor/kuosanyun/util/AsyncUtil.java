package com.dalvetor.kuosanyun.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class AsyncUtil {
	public interface Callback<T> {
		void onCallback(T result);
	}

	// runs callable off the main thread and gives its result (null on an exception) to callback on the main thread
	public static <T> void doAsync(final Callable<T> callable, final Callback<T> callback) {
		// Bound to the main looper, so doAsync may be called from any thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// A new thread on every call; nothing limits how many run at once.
		new Thread() {
			@Override
			public void run() {
				// Stays null when call throws, so callback cannot tell a failure from a null
				// result.
				T result = null;
				try {
					result = callable.call();
				} catch (Exception e) {
					LogUtil.e(e);
				}
				final T value = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onCallback(value);
					}
				});
			}
		}.start();
	}
}
