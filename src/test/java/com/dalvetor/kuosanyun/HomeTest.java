/*
 * Drives MainActivity for the user that login() saves before each test, against StubServer, as a
 * person would: tapping, typing, pasting, pressing back and receiving push broadcasts. home()
 * builds the screen and waits for the rights and the side list. rollsTo advances the main looper's
 * clock until a rolling text line shows the wanted line. started() takes the next started intent
 * off Robolectric's queue and checks its class, so every screen a test opens is consumed in order.
 */
package com.dalvetor.kuosanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetor.kuosanyun.activitys.EditTopAdActivity;
import com.dalvetor.kuosanyun.activitys.KSYCoreWebViewActivity;
import com.dalvetor.kuosanyun.activitys.KSYEditUserAdActivity;
import com.dalvetor.kuosanyun.activitys.KSYSegmentWebActivity;
import com.dalvetor.kuosanyun.activitys.MainActivity;
import com.dalvetor.kuosanyun.activitys.WebActivity;
import com.dalvetor.kuosanyun.homepage.FetchArticleDialog;
import com.dalvetor.kuosanyun.homepage.LoginAndRegisterActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 5-7, 9, 10, 12, 19, 21 and 22: the home screen of a logged-in user, used as a person would. */
public class HomeTest extends AppTestBase {
	static final String H5 = StubServer.H5;
	StubServer.User u;
	MainActivity main;

	@Before
	public void user() {
		u = login();
	}

	/** Starts the home of the saved user and waits until the rights and the side list have come. */
	void home() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> v(R.id.top_edit).hasOnClickListeners() && ((ListView) v(R.id.sidebar_list)).getAdapter() != null);
	}

	View v(int id) {
		return main.findViewById(id);
	}

	String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/** Turns the lines of a rolling text line until it shows s. */
	void rollsTo(int id, String s) {
		waitFor(() -> {
			// Each round moves the looper's clock by three seconds so the rolling line can turn;
			// waitFor still ends the rounds after ten real seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			return text(id).equals(s);
		});
	}

	boolean served(int id) {
		// A 64-wide drawable is taken as the sign that the picture from StubServer is in place.
		return ((ImageView) v(id)).getDrawable().getIntrinsicWidth() == 64;
	}

	Intent started(Class<?> c) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void homeShowsTheUsersMenuCountsPromptsTopAdAndRights() {
		// These counts show up in the rolling lines below: 7 in the total line and 3 in today's
		// line.
		u.views = 7;
		u.dayViews = 3;
		home();
		assertEquals("小明", text(R.id.name));
		assertEquals(u.mobile, text(R.id.mobile));
		waitFor(() -> served(R.id.head) && served(R.id.top_ads));
		rollsTo(R.id.index_top_center, StubServer.NAME + "·推广助手");
		rollsTo(R.id.index_top_center, "累计曝光7次");
		rollsTo(R.id.text_scroll, "今天你的广告曝光了3次");
		rollsTo(R.id.text_scroll, u.remind);
		ListView list = (ListView) v(R.id.sidebar_list);
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("sideName"));
		// The side list's items are maps, and their "sideName" values must be these three, in this
		// order.
		assertEquals(List.of("我的推广", "文章管理", "数据统计"), names);
		v(R.id.top_edit).performClick();
		started(EditTopAdActivity.class);
	}

	@Test
	public void sideMenuOpensAndClosesAndItsItemsOpenWebScreens() {
		home();
		v(R.id.top_side_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// When the menu is open, the main content is pushed right by the menu's width; when it is
		// closed, the content is back at 0.
		assertEquals(v(R.id.layout_menu).getWidth(), v(R.id.mainact).getLeft());
		v(R.id.back_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, v(R.id.mainact).getLeft());
		ListView list = (ListView) v(R.id.sidebar_list);
		// Item 0 opens the agent page with the user's uid. Item 2 opens the segment screen with
		// the history page and a second tab named by "name2" at "url2".
		list.performItemClick(null, 0, 0);
		assertEquals(H5 + "/agent/" + u.uid + "/?vl=1", started(KSYCoreWebViewActivity.class).getStringExtra("posturl"));
		list.performItemClick(null, 2, 2);
		Intent two = started(KSYSegmentWebActivity.class);
		assertEquals(H5 + "/history/?vl=1", two.getStringExtra("url"));
		assertEquals("排行榜", two.getStringExtra("name2"));
		assertEquals(H5 + "/rank/?vl=1", two.getStringExtra("url2"));
	}

	@Test
	public void renamingSendsTheNewNameAndShowsTheOneThatComesBack() {
		home();
		EditText name = (EditText) v(R.id.name);
		v(R.id.writeName).performClick();
		assertTrue(name.isEnabled());
		name.setText("小红");
		// Done ends editing and sends the new name with the user's mobile; once the looper idles,
		// the field shows the name that comes back.
		name.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(name.isEnabled());
		waitFor(() -> StubServer.last.containsKey("/api/user/changeName/"));
		assertEquals(u.mobile, StubServer.last.get("/api/user/changeName/").get("mobile"));
		assertEquals("小红", u.name);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小红", text(R.id.name));
		v(R.id.writeName).performClick();
		assertTrue(name.isEnabled());
		// A touch on the bottom menu also ends editing, without the done key.
		v(R.id.bottom_menu).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(name.isEnabled());
	}

	@Test
	public void aHomeTileOpensItsLink() {
		home();
		// The tiles get their listeners only after their data arrives, so the test waits for one.
		waitFor(() -> v(R.id.image3).hasOnClickListeners());
		v(R.id.image3).performClick();
		assertEquals(H5 + "/entry/3/?vl=1", started(KSYCoreWebViewActivity.class).getStringExtra("posturl"));
	}

	void paste(String s) {
		((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", s));
		v(R.id.paste_id).performClick();
	}

	@Test
	public void pastingAPageSendsItsSourceAndOpensTheArticle() throws Exception {
		home();
		String page = "https://news.example/a/1", html = "<head><title>新闻</title></head>";
		paste(page);
		// The pasted page loads into the hidden fetchweb view. The test finishes the load itself
		// and then calls showSource on the "local_obj" JavaScript object by reflection, as the
		// page's script would.
		WebView web = (WebView) v(R.id.fetchweb);
		waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		Object js = shadowOf(web).getJavascriptInterface("local_obj");
		Method show = js.getClass().getMethod("showSource", String.class);
		show.setAccessible(true);
		show.invoke(js, html);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Map<String, String> sent = StubServer.last.get("/api/url/fetch/");
		// The source is sent with the address and the uid. The opened article's id is the one
		// StubServer gave the new post; for example, id 5 would open H5 + "/index/5?vl=1".
		assertEquals(List.of(page, html, "" + u.uid), List.of(sent.get("url"), sent.get("content"), sent.get("user_id")));
		int id = StubServer.posts.keySet().iterator().next();
		assertEquals(H5 + "/index/" + id + "?vl=1", started(KSYCoreWebViewActivity.class).getStringExtra("posturl"));
	}

	@Test
	public void pastingAPostAddressAsksForItsIdAndOpensThatPost() {
		home();
		// For an address of StubServer's own post pages, the id is asked for at "/api/post/id/",
		// and post 42 then opens at "/index/42?vl=1".
		paste(H5 + "/post/42");
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(H5 + "/post/42", StubServer.last.get("/api/post/id/").get("url"));
		assertEquals(H5 + "/index/42?vl=1", started(KSYCoreWebViewActivity.class).getStringExtra("posturl"));
	}

	@Test
	public void anEmptyClipboardShowsFetchArticleDialogAndRecordsTheFailure() {
		home();
		v(R.id.paste_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FetchArticleDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> StubServer.last.containsKey("/api/record/fetch/fail/"));
		assertEquals("3", StubServer.last.get("/api/record/fetch/fail/").get("reason"));
	}

	@Test
	public void withoutRightsThePasteTopAdAndBottomAdButtonsOpenThePayPage() {
		// Every right is set to 0, so the paste, top ad edit and bottom ad edit buttons each open
		// the pay page instead.
		u.right.replaceAll((k, x) -> 0);
		home();
		String pay = H5 + "/alipay/?vl=1";
		v(R.id.paste_id).performClick();
		assertEquals(pay, started(KSYCoreWebViewActivity.class).getStringExtra("posturl"));
		v(R.id.top_edit).performClick();
		assertEquals(pay, started(KSYCoreWebViewActivity.class).getStringExtra("posturl"));
		waitFor(() -> v(R.id.bottom_ad_edit_id) != null);
		v(R.id.bottom_ad_edit_id).performClick();
		assertEquals(pay, started(KSYCoreWebViewActivity.class).getStringExtra("posturl"));
	}

	@Test
	public void bottomAdsShowOnePageAndOneDotPerAdAndTheButtonEditsTheShownAd() {
		home();
		waitFor(() -> v(R.id.viewpager) != null);
		ViewPager pager = (ViewPager) v(R.id.viewpager);
		assertEquals(u.ads.size(), pager.getAdapter().getCount());
		// The pages and the dots both follow the ad count; the edit button sends the shown ad's
		// id, here ad 1's, as "adID".
		assertEquals(u.ads.size(), ((ViewGroup) v(R.id.dotLayout)).getChildCount());
		pager.setCurrentItem(1);
		v(R.id.bottom_ad_edit_id).performClick();
		assertEquals("" + u.ads.get(1).get("advertising_id"), started(KSYEditUserAdActivity.class).getStringExtra("adID"));
	}

	void ok() {
		// Presses the positive button of the latest alert dialog and lets the work it queues run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void push() {
		// The push arrives as a broadcast with action 10001 and the JSON payload as UTF-8 bytes,
		// holding a title, content and url.
		String json = "{\"title\":\"新消息\",\"content\":\"你好\",\"url\":\"" + H5 + "/news/1\"}";
		main.sendBroadcast(new Intent("com.igexin.sdk.action.GETUI_APP_ID").putExtra("action", 10001)
				.putExtra("payload", json.getBytes(StandardCharsets.UTF_8)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPushInFrontAsksAndOpensItsAddressAndInTheBackgroundPostsANotification() {
		home();
		push();
		// While the app is in front, the push asks in a dialog titled with the push's title, and
		// OK opens its url in WebActivity.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新消息", shadowOf(ask).getTitle());
		ok();
		assertEquals(H5 + "/news/1", started(WebActivity.class).getStringExtra("posturl"));
		// Making another app's activity the top task puts this app in the background. The second
		// push then posts a notification whose intent carries the url as "posturl".
		RunningTaskInfo other = new RunningTaskInfo();
		other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
		push();
		Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("新消息", shadowOf(n).getContentTitle());
		assertEquals(H5 + "/news/1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("posturl"));
	}

	@Test
	public void logOutClearsTheSavedUserAndOpensLogin() {
		home();
		v(R.id.exit).performClick();
		ok();
		// Logging out removes both saved keys and opens login with "login" as its tab extra.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("userId"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("cookie"));
		assertEquals("login", started(LoginAndRegisterActivity.class).getStringExtra("login_register"));
	}

	@Test
	public void logOutWithoutTheUsersInfoStillOpensLogin() {
		StubServer.users.remove(u.mobile); // the saved user's info never comes
		// home() is not used here because it waits for data this user never gets; the exit button
		// must still work.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		v(R.id.exit).performClick();
		ok();
		assertEquals("login", started(LoginAndRegisterActivity.class).getStringExtra("login_register"));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		home();
		// The first back only warns with a toast; the second, sent straight after, finishes the
		// screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
