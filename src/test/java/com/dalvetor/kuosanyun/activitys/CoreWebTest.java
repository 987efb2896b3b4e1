/*
 * Exercises KSYCoreWebViewActivity address by address: the buttons each page shows, the calls a
 * page makes through its bridge object, photo uploads with and without the crop screen, redirects
 * of allowed addresses to other screens, the flag a child screen returns on back or save, and the
 * Alipay flow against the stub server's payment paths. Most checks read the address the web view
 * loaded last and the screen it started next.
 */
package com.dalvetor.kuosanyun.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.common.MyApplication;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 14 and 15: KSYCoreWebViewActivity, its buttons, the page's calls, its redirects, back, and paying. */
public class CoreWebTest extends WebTestBase {

	@Test
	public void addressLoadsWithTheCookieAndShowsItsButtons() {
		login();
		// Each case is an address followed by the indexes into ids of the buttons it must show,
		// all others not visible; /vhome/9/ lists 0 and 3, so only btn_share and rl_btn_add show.
		int[] ids = { R.id.btn_share, R.id.btn_edit, R.id.btn_directshare, R.id.rl_btn_add, R.id.btn_save_ad, R.id.invite_btn };
		Object[][] cases = { { "/index/5?vl=1", 0, 1, 2 }, { "/vhome/9/?vl=1", 0, 3 }, { "/edit_top_gg/?vl=1", 4 },
				{ "/help/?vl=1", 0 }, { "/invite_friend/?vl=1", 5 }, { "/agent/?vl=1" } };
		for (Object[] c : cases) {
			KSYCoreWebViewActivity a = core(H5 + c[0]);
			assertEquals(H5 + c[0], page(a));
			List<Object> shown = Arrays.asList(c).subList(1, c.length);
			for (int i = 0; i < ids.length; i++) {
				// The message names the address and index so a failing case can be found.
				assertEquals(c[0] + " " + i, shown.contains(i), a.findViewById(ids[i]).getVisibility() == View.VISIBLE);
			}
		}
		// The login's session cookie is set for the page address.
		assertTrue(CookieManager.getInstance().getCookie(H5 + "/agent/?vl=1").contains("sessionid=s1"));
	}

	@Test
	public void pageCallsOpenTheAdEditorAnswerTheVersionAndOpenTheTopAd() {
		KSYCoreWebViewActivity a = core(H5 + "/vhome/9/?vl=1");
		KSYCoreWebViewActivity.JsOperation js = js(a);
		// clickAd opens the user ad editor with the same id, and getVersion answers by loading
		// setVersion with the app's mark.
		js.clickAd("107");
		assertEquals("107", next(a, KSYEditUserAdActivity.class).getStringExtra("adID"));
		js.getVersion();
		assertEquals("javascript:setVersion('" + MyApplication.getInstance().getMark() + "')", page(a));
		js.top_edit();
		page(a);
		Intent top = next(a, EditTopAdActivity.class);
		// RESULT_OK from the top ad editor must reload the web view exactly once.
		int reloads = shadowOf(web(a)).getReloadInvocations();
		shadowOf(a).receiveResult(top, Activity.RESULT_OK, new Intent());
		assertEquals(reloads + 1, shadowOf(web(a)).getReloadInvocations());
	}

	@Test
	public void photosFromAlbumOrCameraAreUploadedAndHandedToThePage() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		final KSYCoreWebViewActivity a = core(H5 + "/vhome/9/?vl=1");
		final String accept = "javascript:acceptImg('" + H5 + "/upload/";
		KSYCoreWebViewActivity.JsOperation js = js(a);
		js.takePhoto();
		Intent album = pick(a, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(jpeg(new File(dir, "a.jpg"), 30, 30)));
		waitFor(() -> page(a).startsWith(accept));
		final String first = page(a);
		// Each upload adds one image at the stub server: 1 here, 2 after the cropped camera
		// picture.
		assertEquals(1, StubServer.images.size());

		// Scale 0.5 sends the camera picture to the crop, whose kept area is half as high as it is
		// wide.
		js.takePhotoForVhome("0.5");
		Intent camera = pick(a, 0);
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 80, 80);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = next(a, KSYCropPhotoActivity.class);
		shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null); // backed out of the crop
		KSYCropPhotoActivity c = start(KSYCropPhotoActivity.class, crop);
		Bitmap kept = ((BitmapDrawable) ((ImageView) c.findViewById(R.id.crop_kept)).getDrawable()).getBitmap();
		assertEquals(kept.getWidth() / 2, kept.getHeight());
		c.findViewById(R.id.crop_ok).performClick();
		shadowOf(a).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// The second acceptImg must differ from the first, so the old callback alone cannot
		// satisfy the wait.
		waitFor(() -> page(a).startsWith(accept) && !page(a).equals(first));
		assertEquals(2, StubServer.images.size());

		// With scale 1 an album pick also goes to the crop, carrying the picked Uri and the scale
		// as a string.
		js.takePhotoForVhome("1");
		Intent chooser = pick(a, 1);
		Uri picked = jpeg(new File(dir, "b.jpg"), 10, 10);
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		crop = next(a, KSYCropPhotoActivity.class);
		assertEquals(picked, crop.getParcelableExtra("iamge_uri"));
		assertEquals("1", crop.getStringExtra("scale"));
	}

	@Test
	public void allowedAddressesRedirectToTheirScreens() {
		// Before allow() the history address starts nothing; afterwards KSYImageAD opens the top
		// ad editor and closes this screen, and cardedit and history open their own screens.
		assertNull(shadowOf(core(H5 + "/history/?vl=1")).getNextStartedActivity());
		allow();
		KSYCoreWebViewActivity a = core(H5 + "/KSYImageAD/?vl=1");
		next(a, EditTopAdActivity.class);
		assertTrue(a.isFinishing());
		a = core(H5 + "/card/cardedit/list/?vl=1");
		assertEquals(H5 + "/card/cardedit/list/?vl=1", next(a, WebActivity.class).getStringExtra("posturl"));
		a = core(H5 + "/history/?vl=1");
		Intent seg = next(a, KSYSegmentWebActivity.class);
		assertEquals(H5 + "/history/?vl=1", seg.getStringExtra("url"));
		assertEquals("优惠券领取", seg.getStringExtra("name2"));
		a = core(H5 + "/vhome/9/?vl=1");
		WebViewClient client = shadowOf(web(a)).getWebViewClient();
		// After the page has finished, a followed link opens a new core screen, and an address on
		// another host is overridden rather than loaded.
		client.onPageFinished(web(a), H5 + "/vhome/9/?vl=1");
		client.shouldOverrideUrlLoading(web(a), H5 + "/agent/?vl=1");
		assertEquals(H5 + "/agent/?vl=1", next(a, KSYCoreWebViewActivity.class).getStringExtra("posturl"));
		assertTrue(client.shouldOverrideUrlLoading(web(a), "https://other.example/page"));
	}

	@Test
	public void backAndSaveAnswerTheCallerWithTheirFlag() {
		allow();
		KSYCoreWebViewActivity a = core(H5 + "/vhome/9/?vl=1");
		a.findViewById(R.id.btn_add_s).performClick();
		Intent add = next(a, KSYCoreWebViewActivity.class);
		assertEquals(H5 + "/vhomeEdit/9/?vl=1", add.getStringExtra("posturl"));
		KSYCoreWebViewActivity child = start(KSYCoreWebViewActivity.class, add);
		child.findViewById(R.id.btn_back).performClick();
		// Back answers flag "false" and the caller does not reload; saving the top ad page loads
		// save_top(), toasts and finishes, and its answer does cause one reload.
		int reloads = shadowOf(web(a)).getReloadInvocations();
		shadowOf(a).receiveResult(add, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		assertEquals("false", shadowOf(child).getResultIntent().getStringExtra("flag"));
		assertEquals(reloads, shadowOf(web(a)).getReloadInvocations());

		KSYCoreWebViewActivity top = core(H5 + "/edit_top_gg/?vl=1");
		top.findViewById(R.id.btn_save_ad).performClick();
		assertEquals("javascript:save_top()", page(top));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(top.isFinishing());
		shadowOf(a).receiveResult(add, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		assertEquals(reloads + 1, shadowOf(web(a)).getReloadInvocations());
	}

	@Test
	public void payFetchesTheInfoSignsAndRecordsTheUnpaidAnswer() {
		StubServer.User u = login();
		final KSYCoreWebViewActivity a = core(H5 + "/alipay/?vl=1");
		((KSYCoreWebViewActivity.JsOperation) js(a)).alipay("会员", "一年", "99.00");
		// The wait is on the payment record; the info request must then show type 1, and the
		// activity's signing key must equal the stub server's.
		waitFor(() -> StubServer.last.get("/api/record/payment/") != null);
		assertEquals("1", StubServer.last.get("/api/payment/info/").get("type"));
		assertEquals(StubServer.privateKey, KSYCoreWebViewActivity.RSA_PRIVATE);
		Map<String, String> rec = StubServer.last.get("/api/record/payment/");
		assertEquals("" + u.uid, rec.get("uid"));
		assertEquals("99.00", rec.get("money"));
		// Code 6001 is recorded with the amount and a 15-character trade number, and the screen
		// stays open after the failure toast.
		assertEquals("6001", rec.get("code"));
		assertEquals(15, rec.get("trade_no").length());
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}
}
