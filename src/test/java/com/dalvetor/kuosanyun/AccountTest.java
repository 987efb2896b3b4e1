/*
 * Drives the login, registration and password reset screens as a user would, typing into their
 * fields and pressing their buttons while StubServer answers. waitFor idles the main looper until
 * an answer has been handled. The checks then read what StubServer recorded for a path, the codes
 * it handed out, the saved preferences, the latest toast and the next activity the screen started.
 * open() runs before each test and starts the screen on its login tab.
 */
package com.dalvetor.kuosanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dalvetor.kuosanyun.activitys.MainActivity;
import com.dalvetor.kuosanyun.homepage.ForgetPassWordActivity;
import com.dalvetor.kuosanyun.homepage.LoginAndRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 2-4: log in, register with a code, reset a forgotten password; the tabs; the server's refusals. */
public class AccountTest extends AppTestBase {
	LoginAndRegisterActivity a;

	@Before
	public void open() {
		// Both flags start false, so seeing them true after a login proves that the login set
		// them; AppTestBase alone would leave isRefreshDate true.
		MainActivity.isLogin = MainActivity.isRefreshDate = false;
		a = Robolectric.buildActivity(LoginAndRegisterActivity.class,
				new Intent().putExtra("login_register", "login")).setup().get();
	}

	@Test
	public void loginRefusesAWrongPasswordThenSavesTheUserAndOpensMain() {
		StubServer.User u = StubServer.addUser("13800000001", "secret", "张三");
		login("13800000001", "wrong");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login must start no screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		login("13800000001", "secret");
		waitFor(() -> a.isFinishing());
		assertNoPwdInQuery("/api/app/login/");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a);
		// The saved id is the server's uid as text, and the saved cookie must carry a "sessionid="
		// value.
		assertEquals("" + u.uid, sp.getString("userId", ""));
		assertTrue(sp.getString("cookie", "").startsWith("sessionid="));
		assertTrue(MainActivity.isLogin && MainActivity.isRefreshDate);
		assertOpened(a, MainActivity.class);
	}

	@Test
	public void tabsSwitchAndRegisteringWithACodeLogsTheNewUserIn() {
		assertTab(false);
		a.findViewById(R.id.register_id).performClick();
		assertTab(true);
		type(R.id.register_phone_id, "13800000002");
		TextView send = (TextView) a.findViewById(R.id.register_send_code_id);
		send.performClick();
		send.performClick(); // a second press before the first answer: one countdown still
		// The send button counts down in its own text. The test waits for "58", waits for the text
		// to change, and 300 ms later expects "57". That shows a single timer stepping by one; a
		// second timer would have moved the text further.
		waitFor(() -> "58".equals(send.getText().toString()));
		// Action "1" asks for a registration code, which StubServer keeps under "1:" plus the
		// mobile; the reset screen's code is kept under "2:" plus the mobile.
		assertEquals("1", StubServer.last.get("/api/adkaklka/jahdj/").get("action"));
		assertFalse(send.isClickable());
		waitFor(() -> !"58".equals(send.getText().toString()));
		long t = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > t);
		assertEquals("57", send.getText().toString());
		type(R.id.register_code_id, StubServer.codes.get("1:13800000002"));
		type(R.id.register_name_id, "李四");
		type(R.id.register_pwd_id, "pw2");
		a.findViewById(R.id.register_btn_id).performClick();
		waitFor(() -> a.isFinishing());
		StubServer.User u = StubServer.users.get("13800000002");
		assertEquals("李四", u.name);
		assertNoPwdInQuery("/api/app/register/");
		assertEquals("" + u.uid, PreferenceManager.getDefaultSharedPreferences(a).getString("userId", ""));
		assertOpened(a, MainActivity.class);
	}

	@Test
	public void aTakenMobileIsRefusedAndTheLoginTabSwitchesBack() {
		StubServer.addUser("13800000003", "pw", "王五");
		a.findViewById(R.id.register_id).performClick();
		type(R.id.register_phone_id, "13800000003");
		type(R.id.register_pwd_id, "pw3");
		a.findViewById(R.id.register_btn_id).performClick();
		// Waiting for the register request as well as the toast ties the refusal to that request.
		waitFor(() -> StubServer.last.containsKey("/api/app/register/")
				&& "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.login_id).performClick();
		assertTab(false);
	}

	@Test
	public void forgottenPasswordIsResetWithACode() {
		StubServer.addUser("13800000004", "old", "赵六");
		a.findViewById(R.id.forgetPWD_btn_id).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ForgetPassWordActivity.class.getName(), i.getComponent().getClassName());
		ForgetPassWordActivity f = Robolectric.buildActivity(ForgetPassWordActivity.class, i).setup().get();
		type(f, R.id.forget_phone_id, "13800000004");
		f.findViewById(R.id.forget_send_code_id).performClick();
		// The code exists only once the server has handled the send request, so the test waits for
		// the key "2:13800000004" before typing it.
		waitFor(() -> StubServer.codes.containsKey("2:13800000004"));
		type(f, R.id.forget_code_id, StubServer.codes.get("2:13800000004"));
		type(f, R.id.forget_pwd_id, "new");
		f.findViewById(R.id.forget_btn_id).performClick();
		waitFor(() -> f.isFinishing());
		assertNoPwdInQuery("/api/app/forget_pwd/");
		// After the reset, the old password is refused and the new one logs in.
		login("13800000004", "old");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login("13800000004", "new");
		waitFor(() -> a.isFinishing());
	}

	void login(String mobile, String pwd) {
		type(R.id.login_phone_id, mobile);
		type(R.id.login_pwd_id, pwd);
		// Clearing toasts first stops a toast from an earlier attempt from meeting a later wait on
		// the toast text.
		ShadowToast.reset();
		a.findViewById(R.id.login_btn_id).performClick();
	}

	static void assertNoPwdInQuery(String path) {
		assertFalse(StubServer.queries.get(path).contains("pwd"));
	}

	/**
	 * Five views must agree with the expected tab. On the register tab, the register layout and
	 * marker show, the login layout is gone and only the register label is green. On the login
	 * tab, only the login label is green.
	 */
	void assertTab(boolean register) {
		assertEquals(register, a.findViewById(R.id.register_layout_id).getVisibility() == View.VISIBLE);
		assertEquals(register, a.findViewById(R.id.login_layout_id).getVisibility() == View.GONE);
		assertEquals(register, a.findViewById(R.id.register_selected_image_id).getVisibility() == View.VISIBLE);
		int green = a.getResources().getColor(R.color.ksy_green);
		assertEquals(register, ((TextView) a.findViewById(R.id.register_text_id)).getCurrentTextColor() == green);
		assertEquals(!register, ((TextView) a.findViewById(R.id.login_text_id)).getCurrentTextColor() == green);
	}

	void type(int id, String text) {
		type(a, id, text);
	}

	static void type(Activity act, int id, String text) {
		((TextView) act.findViewById(id)).setText(text);
	}

	static void assertOpened(Activity from, Class<?> to) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
		// next screen started.
		assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}
}
