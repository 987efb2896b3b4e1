/*
 * Drives the share flows of three web screens under Robolectric. A header button makes the
 * activity load a javascript: address, and the test then calls the screen's bridge object "client"
 * as the page would, which opens the share popup. The test taps buttons in that popup and checks
 * the result in three places: the latest toast, the clipboard, and the request the app sent to
 * StubServer. Robolectric's latest popup and latest toast are shared by all tests, as are
 * StubServer.last and the Platform stub's failing flag, which WebTestBase clears after each test.
 */
package com.dalvetor.kuosanyun.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;

import com.dalvetor.kuosanyun.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 17, 18 and 23: the share window, direct and failed shares, the two-tab screen and WebActivity. */
public class ShareTest extends WebTestBase {
	static final String POST = H5 + "/index/5?vl=1", IMG = H5 + "/static/guide/cover.png";

	/**
	 * Gives whichever popup the app showed last, so comparing two calls tells whether a second
	 * share call opened a new window or reused the old one.
	 */
	static PopupWindow window() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Clicks a view found inside the latest popup's content, so a share call must have shown that
	 * popup first.
	 */
	static void tap(int id) {
		window().getContentView().findViewById(id).performClick();
	}

	/**
	 * Reads the first item of the primary clip; if nothing was copied, getPrimaryClip gives null
	 * and this throws a NullPointerException.
	 */
	static String clip(Activity a) {
		ClipboardManager c = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		return c.getPrimaryClip().getItemAt(0).getText().toString();
	}

	@Test
	public void shareWindowOpensOnceSharesToMomentsAndCopiesTheLink() throws Exception {
		KSYCoreWebViewActivity a = core(POST);
		a.findViewById(R.id.btn_share).performClick();
		// The share button only asks the page to act; the page is expected to answer by calling
		// shareAritcle on the bridge.
		assertEquals("javascript:postShare()", page(a));
		KSYCoreWebViewActivity.JsOperation js = js(a);
		// The first call goes through bridge, off the main thread, and the main looper is then
		// idled so the popup the call handed over is shown.
		bridge(() -> js.shareAritcle(POST, "标题", "描述", IMG));
		PopupWindow w = window();
		// A second call made straight from the test thread must not open another window: the
		// latest popup is still w, and it stays showing.
		js.shareAritcle(POST, "标题", "描述", IMG);
		assertSame(w, window());
		assertTrue(w.isShowing());
		tap(R.id.share_moments);
		// The stubbed platform posts its result to the main looper, so the toast arrives later and
		// has to be polled for.
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(w.isShowing());
		js.shareAritcle(POST, "标题", "描述", IMG);
		// Copying puts the article link on the clipboard and closes the window, as sharing to
		// Moments did.
		tap(R.id.share_copy);
		assertEquals(POST, clip(a));
		assertFalse(w.isShowing());
	}

	@Test
	public void directShareGoesToMomentsAndAFailedShareIsRecorded() throws Exception {
		StubServer.User u = login();
		KSYCoreWebViewActivity a = core(POST);
		a.findViewById(R.id.btn_directshare).performClick();
		assertEquals("javascript:share_to_friendsCircle()", page(a));
		KSYCoreWebViewActivity.JsOperation js = js(a);
		bridge(() -> js.shareDirectAritcle(POST, "标题", "描述", IMG));
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// From here the stubbed platform reports onError, so the app should show a failure toast
		// and send a failure record.
		Platform.setFailing(true);
		js.shareDirectAritcle(POST, "标题", "描述", IMG);
		// The toast and the record request can arrive in either order, so the test waits until
		// both are there before reading the record's fields.
		waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast())
				&& StubServer.last.get("/api/record/fetch/fail/") != null);
		Map<String, String> rec = StubServer.last.get("/api/record/fetch/fail/");
		assertEquals("" + u.uid, rec.get("uid"));
		assertEquals("5", rec.get("reason"));
	}

	@Test
	public void twoTabScreenSwitchesAddressShareButtonAndColours() throws Exception {
		// url2 is given without a host; the check below shows the screen loads it under H5.
		KSYSegmentWebActivity s = start(KSYSegmentWebActivity.class, new Intent().putExtra("sideName", "数据统计")
				.putExtra("url", H5 + "/history/?vl=1").putExtra("name2", "优惠券领取").putExtra("url2", "/ad/coupon/log/?vl=1"));
		Button one = (Button) s.findViewById(R.id.item_article), two = (Button) s.findViewById(R.id.item_coupon);
		View share = s.findViewById(R.id.btn_share);
		int white = s.getResources().getColor(R.color.background), green = s.getResources().getColor(R.color.ksy_green);
		assertEquals(H5 + "/history/?vl=1", page(s));
		assertEquals("优惠券领取", two.getText().toString());
		two.performClick();
		assertEquals(H5 + "/ad/coupon/log/?vl=1", page(s));
		// On the second tab the share button is hidden. The chosen tab gets white text on a green
		// background, and the other tab gets green text.
		assertEquals(View.GONE, share.getVisibility());
		assertEquals(white, two.getCurrentTextColor());
		assertEquals(green, ((ColorDrawable) two.getBackground()).getColor());
		assertEquals(green, one.getCurrentTextColor());
		one.performClick();
		assertEquals(H5 + "/history/?vl=1", page(s));
		assertEquals(View.VISIBLE, share.getVisibility());
		assertEquals(green, ((ColorDrawable) one.getBackground()).getColor());
		assertEquals(green, two.getCurrentTextColor());
		share.performClick();
		// On this screen the share button loads dataShare(), not postShare().
		assertEquals("javascript:dataShare()", page(s));
		KSYSegmentWebActivity.JsOperation js = js(s);
		bridge(() -> js.shareAritcle(H5 + "/history/?vl=1", "数据", "描述", IMG));
		tap(R.id.share_moments);
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// shareUrl opens the same popup that shareAritcle does.
		bridge(() -> js.shareUrl(H5 + "/history/?vl=1", "数据", "描述", IMG));
		assertTrue(window().isShowing());
		tap(R.id.share_copy);
		assertEquals(H5 + "/history/?vl=1", clip(s));
	}

	@Test
	public void webActivityShowsItsAddressAndShares() throws Exception {
		// Puts appserver.example in MainActivity.whiteUrl; the checks below show an address on the
		// H5 host is then followed and another host is not.
		allow();
		String url = H5 + "/card/cardedit/list/?vl=1";
		WebActivity a = start(WebActivity.class, new Intent().putExtra("posturl", url));
		assertEquals(url, page(a));
		WebViewClient client = shadowOf(web(a)).getWebViewClient();
		// An address on a host outside the white list leaves the loaded page unchanged.
		client.shouldOverrideUrlLoading(web(a), "https://other.example/page");
		assertEquals(url, page(a));
		client.shouldOverrideUrlLoading(web(a), POST);
		assertEquals(POST, page(a));
		client.onPageFinished(web(a), url);
		// When a page finishes loading, the screen asks it to show its share button.
		assertEquals("javascript:show_share_btn()", page(a));
		WebActivity.JsOperation js = js(a);
		bridge(() -> js.shareAritcle(POST, "名片", "描述", IMG));
		assertTrue(window().isShowing());
		tap(R.id.share_copy);
		// The copied link is the address the screen was started with, not the POST link that the
		// page moved to and that was handed to shareAritcle.
		assertEquals(url, clip(a));
		js.shareAritcle(POST, "名片", "描述", IMG);
		final PopupWindow w = window();
		tap(R.id.share_wechat);
		// The WeChat result is posted to the main looper, so the window closes only after polling.
		waitFor(() -> !w.isShowing());
	}
}
