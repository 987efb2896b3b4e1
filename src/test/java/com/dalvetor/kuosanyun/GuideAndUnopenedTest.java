/*
 * Tests the three newcomer guide dialogs that MainActivity shows to a user whose isNew is 1, and
 * opens PayDialog and ADeditActivity directly. home() starts the home screen and waits for
 * MainActivity.whiteUrl; AppTestBase resets it to null, so any value means the start-up answer has
 * come. next() waits until the latest dialog is of the given class and showing. Each press is
 * checked through the request StubServer recorded or the next activity started.
 */
package com.dalvetor.kuosanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetor.kuosanyun.activitys.KSYCoreWebViewActivity;
import com.dalvetor.kuosanyun.activitys.KSYSegmentWebActivity;
import com.dalvetor.kuosanyun.activitys.MainActivity;
import com.dalvetor.kuosanyun.bottomAD.ADeditActivity;
import com.dalvetor.kuosanyun.homepage.NewComerGuideDialog_1;
import com.dalvetor.kuosanyun.homepage.NewComerGuideDialog_2;
import com.dalvetor.kuosanyun.homepage.NewComerGuideDialog_3;
import com.dalvetor.kuosanyun.homepage.PayDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Jobs 20 (newcomer guide) and 24 (PayDialog and ADeditActivity, which nothing opens). */
public class GuideAndUnopenedTest extends AppTestBase {

	private MainActivity home() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> MainActivity.whiteUrl != null);
		return main;
	}

	private static Dialog next(Class<?> kind) {
		waitFor(() -> kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newUserWritesSharesAndOpensTheDataPage() {
		StubServer.User u = login();
		// With isNew at 1, the home opens the first guide dialog.
		u.isNew = 1;
		MainActivity main = home();
		Dialog d1 = next(NewComerGuideDialog_1.class);
		((EditText) d1.findViewById(R.id.newcomer_edit)).setText("好吃的面馆");
		d1.findViewById(R.id.newcomer_next_id).performClick();
		Dialog d2 = next(NewComerGuideDialog_2.class);
		assertFalse(d1.isShowing());
		// Pressing next sends the typed text as "description" and closes the first dialog before
		// the second shows.
		assertEquals("好吃的面馆", StubServer.last.get("/api/new_user/guide/").get("description"));
		assertEquals("新手推广文章", ((TextView) d2.findViewById(R.id.newcomer_title_id)).getText().toString());
		d2.findViewById(R.id.newcomer_next_id_2).performClick();
		Dialog d3 = next(NewComerGuideDialog_3.class);
		assertFalse(d2.isShowing());
		assertEquals("" + u.uid, StubServer.last.get("/api/new_user/share/guide/").get("uid"));
		d3.findViewById(R.id.newcomer_next_id_3).performClick();
		assertFalse(d3.isShowing());
		// The third dialog's button opens the history page in KSYCoreWebViewActivity, which in
		// turn starts KSYSegmentWebActivity with the same address as "url".
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(KSYCoreWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(StubServer.H5 + "/history/?vl=1", web.getStringExtra("posturl"));
		Activity core = Robolectric.buildActivity(KSYCoreWebViewActivity.class, web).setup().get();
		Intent seg = shadowOf(core).getNextStartedActivity();
		assertEquals(KSYSegmentWebActivity.class.getName(), seg.getComponent().getClassName());
		assertEquals(web.getStringExtra("posturl"), seg.getStringExtra("url"));
	}

	@Test
	public void skipClosesTheGuide() {
		StubServer.User u = login();
		u.isNew = 1;
		home();
		Dialog d1 = next(NewComerGuideDialog_1.class);
		d1.findViewById(R.id.newcomer_skip_id).performClick();
		assertFalse(d1.isShowing());
		// Skipping sends no guide request.
		assertNull(StubServer.last.get("/api/new_user/guide/"));
	}

	@Test
	public void payDialogOpensThePayPageOrCloses() {
		MainActivity main = home();
		// Takes whatever the home started by itself off the queue, so the next call returns the
		// pay dialog's intent.
		shadowOf(main).getNextStartedActivity();
		PayDialog pay = new PayDialog(main);
		pay.show();
		pay.findViewById(R.id.pay_button_id).performClick();
		assertFalse(pay.isShowing());
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(KSYCoreWebViewActivity.class.getName(), web.getComponent().getClassName());
		// This pay page is "/alipay2/", not the "/alipay/" address that HomeTest's buttons open.
		assertEquals(StubServer.H5 + "/alipay2/?vl=1", web.getStringExtra("posturl"));
		pay = new PayDialog(main);
		pay.show();
		pay.findViewById(R.id.pay_dialog_cancel_id).performClick();
		assertFalse(pay.isShowing());
		// ADeditActivity only has to build and hold its first image view.
		assertNotNull(Robolectric.buildActivity(ADeditActivity.class).setup().get().findViewById(R.id.AD_image_1));
	}
}
