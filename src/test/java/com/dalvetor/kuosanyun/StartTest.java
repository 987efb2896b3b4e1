/*
 * Checks the home's start without a login, its behaviour when the stub server sends no prompts,
 * and LinkJudge.judge, whose answer depends on the static MainActivity.whiteUrl list.
 */
package com.dalvetor.kuosanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dalvetor.kuosanyun.activitys.MainActivity;
import com.dalvetor.kuosanyun.common.LinkJudge;
import com.dalvetor.kuosanyun.homepage.LoginAndRegisterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Job 1, the start; and the rule that decides which addresses the web screens follow. */
public class StartTest extends AppTestBase {

	@Test
	public void startWithNoUserShowsTheServersNameAndOpensLogin() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((TextView) main.findViewById(R.id.appName)).getText().length() > 0);
		assertEquals(StubServer.NAME, ((TextView) main.findViewById(R.id.appName)).getText().toString());
		// With nobody logged in, the first screen the home starts is LoginAndRegisterActivity,
		// asked for its login side through the login_register extra.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginAndRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("login", next.getStringExtra("login_register"));
	}

	@Test
	public void startWithNoPromptsStillShowsTheHomeTiles() {
		// An empty prompt list must not stop the home from wiring its tiles; the wait ends once
		// image1 has a click listener.
		StubServer.prompts = List.of();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.image1).hasOnClickListeners());
	}

	@Test
	public void linkJudgeAllowsOnlyListedHostsOnceTheListHasCome() {
		// Before whiteUrl is set, even the host that is listed next is refused.
		assertFalse(LinkJudge.judge("https://h5.m.appserver.example/history/"));
		MainActivity.whiteUrl = new ArrayList<String>(Arrays.asList("appserver.example"));
		assertTrue(LinkJudge.judge("https://h5.m.appserver.example/history/"));
		// The listed suffix accepts h5.m.appserver.example, another host is refused, and ftp is
		// refused even with the listed host, so the scheme counts too.
		assertFalse(LinkJudge.judge("https://h5.other.example/history/"));
		assertFalse(LinkJudge.judge("ftp://h5.m.appserver.example/history/"));
	}
}
