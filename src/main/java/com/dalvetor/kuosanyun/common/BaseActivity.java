/*
 * Registers each activity with MyApplication when it is created and removes it when it is
 * destroyed, so MyApplication.exit can finish every live screen. It also offers helpers for
 * background work, short toasts and running on the UI thread. Subclasses that override onCreate or
 * onDestroy must call super to keep the list right.
 */
package com.dalvetor.kuosanyun.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.dalvetor.kuosanyun.util.AsyncUtil;

import java.util.concurrent.Callable;

public class BaseActivity extends Activity {
	protected final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected <T> void doAsync(Callable<T> callable, AsyncUtil.Callback<T> callback) {
		AsyncUtil.doAsync(callable, callback);
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void postRunnable(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
