/*
 * Launches MainActivity as the tests do and prints its first screen instead of asserting on it. It
 * waits until both the appName and text_scroll views hold text, then prints name, version and
 * prompt, and last the short class name and login_register extra of the first activity the home
 * started, or "nothing" when it started none.
 */
package com.dalvetor.kuosanyun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalvetor.kuosanyun.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start (README): launches the app as Android does, against the server stand-in, and prints the first screen. */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((TextView) main.findViewById(R.id.appName)).getText().length() > 0
				&& ((TextView) main.findViewById(R.id.text_scroll)).getText().length() > 0);
		System.out.println("App name: " + ((TextView) main.findViewById(R.id.appName)).getText());
		System.out.println("Version:  " + ((TextView) main.findViewById(R.id.appVersion)).getText());
		System.out.println("Prompt:   " + ((TextView) main.findViewById(R.id.text_scroll)).getText());
		Intent next = shadowOf(main).getNextStartedActivity();
		System.out.println("Opened:   " + (next == null ? "nothing" : next.getComponent().getShortClassName()
				+ " login_register=" + next.getStringExtra("login_register")));
	}
}
