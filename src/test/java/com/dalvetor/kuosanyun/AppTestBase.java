package com.dalvetor.kuosanyun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvetor.kuosanyun.activitys.MainActivity;
import com.dalvetor.kuosanyun.bottomAD.BottomAD;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the server stand-in with a clean state and the app's statics as a fresh start has them;
 * waits for answers that come back on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() throws Exception {
		// start may find the server already running; reset clears what earlier tests left.
		StubServer.start();
		StubServer.reset();
		MainActivity.isLogin = false;
		// True, as it is at a fresh start; AccountTest sets it false again.
		MainActivity.isRefreshDate = true;
		MainActivity.whiteUrl = null;
		BottomAD.adData.clear();
		Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance"); // its receivers outlive a test too
		lbm.setAccessible(true);
		// The next getInstance call then makes a fresh manager.
		lbm.set(null, null);
	}

	/** A user of the server stand-in, saved as the logged-in one. */
	public static StubServer.User login() {
		StubServer.User u = StubServer.addUser("13800000001", "pw", "小明");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("userId", "" + u.uid).putString("cookie", "sessionid=s1").commit();
		return u;
	}

	/** Idles the main looper until the condition holds (at most 10 s). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// The pause lets background threads make progress between checks.
				Thread.sleep(20);
			} catch (Exception e) {
				// An exception in the condition fails the test at once instead of retrying.
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}
}
