/*
 * Covers the home's top ad button and EditTopAdActivity against the stub server's user record.
 * home and editor build a screen and wait until its load has landed. The tests then click through,
 * answer photo and crop requests with PictureSteps, and compare what was saved with the user's top
 * map, ending with the home reloading the saved banner.
 */
package com.dalvetor.kuosanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.dalvetor.kuosanyun.activitys.EditTopAdActivity;
import com.dalvetor.kuosanyun.activitys.KSYCoreWebViewActivity;
import com.dalvetor.kuosanyun.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 11: the home's top ad button by the user's rights, and the top ad editor. */
public class TopAdTest extends AppTestBase {

	private static MainActivity home() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Both the top_edit listener and the static whiteUrl list must be in place before any
		// click below.
		waitFor(() -> main.findViewById(R.id.top_edit).hasOnClickListeners() && MainActivity.whiteUrl != null);
		return main;
	}

	private static EditTopAdActivity editor(Intent intent) {
		final EditTopAdActivity e = Robolectric.buildActivity(EditTopAdActivity.class, intent).setup().get();
		// Edits start only once the stored 64 x 64 banner is showing, so later size checks can
		// tell a new banner from it.
		waitFor(() -> PictureSteps.shows((ImageView) e.findViewById(R.id.image_tonglantu), 64, 64)); // the stored banner
		return e;
	}

	@Test
	public void withoutTheRightTheButtonSaysLockedForAMemberElseOpensThePayPage() {
		StubServer.User u = login();
		u.right.put("top_ad_edit", 0);
		u.member = 1;
		MainActivity main = home();
		main.findViewById(R.id.top_edit).performClick();
		assertEquals("您的广告已被企业主锁定", ShadowToast.getTextOfLatestToast());
		// A member without the top_ad_edit right only gets a toast; no screen is started.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		u.member = 0;
		// A fresh home is built for the non-member, whose click opens the pay page instead.
		main = home();
		main.findViewById(R.id.top_edit).performClick();
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(KSYCoreWebViewActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(StubServer.H5 + "/alipay/?vl=1", pay.getStringExtra("posturl"));
	}

	@Test
	public void editorShowsTheAdTakesACroppedBannerSavesAndTheHomeReloadsIt() throws Exception {
		StubServer.User u = login();
		u.top.put("ad_desc", "老店新开");
		u.top.put("ad_url", "https://shop.example/a");
		u.top.put("ad_status", 2);
		final MainActivity main = home();
		main.findViewById(R.id.top_edit).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		EditTopAdActivity e = editor(open);
		assertEquals("老店新开", ((EditText) e.findViewById(R.id.edt_desc)).getText().toString());
		assertEquals("https://shop.example/a", ((EditText) e.findViewById(R.id.edt_link)).getText().toString());
		// ad_status 2 shows as a checked toggle, and the save below keeps it at 2.
		assertTrue(((ToggleButton) e.findViewById(R.id.top_toggle)).isChecked());

		e.findViewById(R.id.button).performClick();
		PictureSteps.pick(e, 1, PictureSteps.png(70, 70));
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_CANCELED, null); // backed out of the crop
		assertTrue(PictureSteps.shows((ImageView) e.findViewById(R.id.image_tonglantu), 64, 64));
		e.findViewById(R.id.button).performClick();
		PictureSteps.pick(e, 1, PictureSteps.png(70, 70));
		// The crop gets scale 0.142857, height over width of a 70 x 10 banner to six places;
		// applied to the 70 x 70 picture it yields the 70 x 10 bitmap checked next.
		assertEquals("0.142857", PictureSteps.crop(e).getStringExtra("scale"));
		assertTrue(PictureSteps.shows((ImageView) e.findViewById(R.id.image_tonglantu), 70, 10));
		((EditText) e.findViewById(R.id.edt_link)).setText("https://shop.example/b");
		((EditText) e.findViewById(R.id.edt_desc)).setText("周末酸菜鱼 买一送一");
		e.findViewById(R.id.save_ad).performClick();
		// Stored fields are compared only after the editor has finished with RESULT_OK.
		waitFor(e::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals("https://shop.example/b", u.top.get("ad_url"));
		assertEquals(2, u.top.get("ad_status"));
		assertEquals("周末酸菜鱼 买一送一", u.top.get("ad_desc"));
		assertTrue(((String) u.top.get("ad_img")).startsWith(StubServer.H5 + "/upload/"));

		// Delivering the editor's answer to the request the home started must make top_ads show
		// the saved 70 x 10 banner.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		waitFor(() -> PictureSteps.shows((ImageView) main.findViewById(R.id.top_ads), 70, 10));
	}

	@Test
	public void switchingOnWithAnEmptyTextIsRefused() {
		StubServer.User u = login();
		EditTopAdActivity e = editor(new Intent());
		ToggleButton toggle = (ToggleButton) e.findViewById(R.id.top_toggle);
		toggle.performClick();
		// An empty description refuses the switch-on with a toast, and the later save leaves
		// ad_status at 1.
		assertEquals("文本框不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(toggle.isChecked());
		e.findViewById(R.id.save_ad).performClick();
		waitFor(e::isFinishing);
		assertEquals(1, u.top.get("ad_status"));
	}

	@Test
	public void savingBeforeTheAdHasComePostsNothing() {
		EditTopAdActivity e = Robolectric.buildActivity(EditTopAdActivity.class, new Intent()).setup().get(); // nobody logged in: no ad comes
		// With nobody logged in no ad comes, so the wait is on the stub server having seen the
		// detail request rather than on the banner.
		waitFor(() -> StubServer.last.containsKey("/api/user/top_ad_detail/"));
		e.findViewById(R.id.save_ad).performClick();
		((EditText) e.findViewById(R.id.edt_desc)).setText("老店新开");
		e.findViewById(R.id.top_toggle).performClick();
		e.findViewById(R.id.save_ad).performClick();
		// Idling the main looper runs posted work, so a queued save or finish would show before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(e.isFinishing());
		assertFalse(StubServer.last.containsKey("/api/ad/top_update/"));
	}
}
