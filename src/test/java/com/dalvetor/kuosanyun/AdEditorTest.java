/*
 * Opens KSYEditUserAdActivity with an "adID" extra against the logged-in user's four ads on
 * StubServer and checks its pager. There is one fragment page per ad, the asked ad comes first,
 * and each page's fields and picture are filled from its ad. editor() builds the screen and waits
 * until the pager's adapter holds the expected count; page() turns to a page through the indicator
 * and fetches its fragment. Saves, deletes and uploads are seen in the ad maps StubServer keeps
 * and in the paths it recorded.
 */
package com.dalvetor.kuosanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvetor.kuosanyun.activitys.KSYCoreWebViewActivity;
import com.dalvetor.kuosanyun.activitys.KSYEditUserAdActivity;
import com.dalvetor.kuosanyun.activitys.MainActivity;
import com.dalvetor.kuosanyun.bean.AdsBean;
import com.dalvetor.kuosanyun.bottomAD.BottomAD;
import com.dalvetor.kuosanyun.fragment.KSYCardAdFragment;
import com.dalvetor.kuosanyun.fragment.KSYCouponAdFragment;
import com.dalvetor.kuosanyun.fragment.KSYNotiAdFragment;
import com.dalvetor.kuosanyun.fragment.KSYQRCodeAdFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 13: the ad editor, a page per ad of the user, each saving or deleting its own ad. */
public class AdEditorTest extends AppTestBase {

	private static KSYEditUserAdActivity editor(Object adId, final int pages) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), KSYEditUserAdActivity.class).putExtra("adID", "" + adId);
		return loaded(Robolectric.buildActivity(KSYEditUserAdActivity.class, open).setup().get(), pages);
	}

	private static KSYEditUserAdActivity loaded(final KSYEditUserAdActivity e, final int pages) {
		// The adapter is set only after the ads arrive, so both the null check and the count are
		// waited for; pages is 0 when the user has no ads.
		waitFor(() -> pager(e).getAdapter() != null && pager(e).getAdapter().getCount() == pages);
		return e;
	}

	private static ViewPager pager(KSYEditUserAdActivity e) {
		return (ViewPager) e.findViewById(R.id.pager);
	}

	/** Turns the editor to page i with its indicator; answers that page. */
	private static Fragment page(KSYEditUserAdActivity e, int i) {
		((CirclePageIndicator) e.findViewById(R.id.indicator)).setCurrentItem(i);
		// Idling lets the pager act on the indicator's change before the fragment is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (Fragment) pager(e).getAdapter().instantiateItem(pager(e), i);
	}

	private static String text(Fragment f, int id) {
		return ((EditText) f.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void onePageOfItsKindPerAdTheAskedOneFirst() {
		StubServer.User u = login();
		u.ads.get(0).put("link_to", "https://shop.example/n");
		u.ads.get(3).put("amount", "100");
		// The columns are fragment class, picture view, text field and expected text. Ad 2 was
		// asked for and comes first, and the rest follow in list order. So page 1 shows ad 0's
		// link and page 3 carries ad 3's amount.
		Object[][] pages = { // ads of types 4 (asked for), 2, 3, 5
				{ KSYQRCodeAdFragment.class, R.id.imageView, R.id.edt_desc, "扫码关注我们" },
				{ KSYNotiAdFragment.class, R.id.image_tonglantu, R.id.edt_link, "https://shop.example/n" },
				{ KSYCardAdFragment.class, R.id.imageview, R.id.edittext_phonenumber, u.mobile },
				{ KSYCouponAdFragment.class, R.id.imageview, R.id.edittext_name, u.name } };
		KSYEditUserAdActivity e = editor(u.ads.get(2).get("advertising_id"), 4);
		for (int i = 0; i < 4; i++) {
			final Fragment f = page(e, i);
			assertEquals(pages[i][0], f.getClass());
			assertEquals(pages[i][3], text(f, (Integer) pages[i][2]));
			final int image = (Integer) pages[i][1];
			waitFor(() -> PictureSteps.shows((ImageView) f.getView().findViewById(image), 64, 64));
		}
		assertEquals("100", text(page(e, 3), R.id.edittext_money)); // an amount other than the default "10" is text
	}

	@Test
	public void savingAPageStoresItsFieldsAndPictureClosesAndTheHomeReloads() throws Exception {
		StubServer.User u = login();
		final Map<String, Object> card = u.ads.get(1);
		// Clearing adData and starting the home first lets the test see, at the end, the home's ad
		// list come back with the saved name.
		BottomAD.adData.clear();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> BottomAD.adData.size() == 4);
		// A web screen is open under the editor so that its reload after the save can be counted.
		KSYCoreWebViewActivity web = Robolectric.buildActivity(KSYCoreWebViewActivity.class,
				new Intent().putExtra("posturl", StubServer.H5 + "/vhome/9/?vl=1")).setup().get();
		KSYEditUserAdActivity e = editor(card.get("advertising_id"), 4);
		Fragment f = page(e, 0);
		((EditText) f.getView().findViewById(R.id.edittext_name)).setText("老王");
		f.getView().findViewById(R.id.button).performClick();
		PictureSteps.pick(e, 1, PictureSteps.png(60, 40));
		assertEquals(1, PictureSteps.crop(e).getIntExtra("type", 0));
		assertTrue(PictureSteps.shows((ImageView) f.getView().findViewById(R.id.imageview), 100, 100));

		e.findViewById(R.id.btn_saveAd).performClick();
		waitFor(e::isFinishing);
		assertEquals(1, shadowOf((WebView) web.findViewById(R.id.webview)).getReloadInvocations()); // the page under it reloads
		assertEquals("老王", card.get("name"));
		// The mobile field was not edited, so it is saved unchanged.
		assertEquals(u.mobile, card.get("mobile"));
		assertTrue(((String) card.get("show_image")).startsWith(StubServer.H5 + "/upload/"));
		// Saving updates the ad in place, so the user still has four ads.
		assertEquals(4, u.ads.size());
		// The home reloads its bottom ads after the save, so the new name turns up in
		// BottomAD.adData.
		waitFor(() -> {
			for (AdsBean.Ads ad : BottomAD.adData) if ("老王".equals(ad.getName())) return true;
			return false;
		});
	}

	@Test
	public void deleteRemovesTheAdAndThePagesReloadWithoutIt() {
		StubServer.User u = login();
		Object gone = u.ads.get(0).get("advertising_id");
		// Page 0 holds ad 0 here. Once it is deleted, the pager reloads with three pages and ad 1,
		// the card ad, comes first.
		final KSYEditUserAdActivity e = editor("", 4);
		page(e, 0).getView().findViewById(R.id.btn_delAd).performClick();
		waitFor(() -> pager(e).getAdapter().getCount() == 3);
		assertEquals(3, u.ads.size());
		for (Map<String, Object> ad : u.ads) assertFalse(gone.equals(ad.get("advertising_id")));
		assertEquals(KSYCardAdFragment.class, page(e, 0).getClass());
	}

	@Test
	public void savingWithNoAdOrAnAdWithIdZeroAsksForATemplate() {
		StubServer.User u = login();
		List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>(u.ads);
		u.ads.clear();
		KSYEditUserAdActivity e = editor("", 0);
		e.findViewById(R.id.btn_saveAd).performClick();
		assertEquals("请前往新增广告模版中添加广告样式", ShadowToast.getTextOfLatestToast());
		// The reset means the second check sees only a toast from the second save.
		ShadowToast.reset();
		u.ads.addAll(ads);
		u.ads.get(0).put("advertising_id", 0);
		e = editor("", 4);
		page(e, 0);
		e.findViewById(R.id.btn_saveAd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请前往新增广告模版中添加广告样式", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());
		assertFalse(StubServer.last.containsKey("/api/model/up/"));
	}

	@Test
	public void cancellingTheCropKeepsThePicture() throws Exception {
		StubServer.User u = login();
		KSYEditUserAdActivity e = editor(u.ads.get(2).get("advertising_id"), 4);
		for (int i = 0; i < 2; i++) { // the text-and-picture page and the banner page
			// Each of the two pages first shows its ad's 64-by-64 picture. After a new pick, the
			// crop screen answers RESULT_CANCELED with no data, and the old picture must still
			// show.
			final ImageView image = (ImageView) page(e, i).getView().findViewById(i == 0 ? R.id.imageView : R.id.image_tonglantu);
			waitFor(() -> PictureSteps.shows(image, 64, 64));
			page(e, i).getView().findViewById(R.id.button).performClick();
			PictureSteps.pick(e, 1, PictureSteps.png(60, 40));
			shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
			assertTrue(PictureSteps.shows(image, 64, 64));
		}
	}

	@Test
	public void thePagesComeBackWhenTheEditorIsRecreated() {
		StubServer.User u = login();
		ActivityController<KSYEditUserAdActivity> c = Robolectric.buildActivity(KSYEditUserAdActivity.class,
				new Intent().putExtra("adID", "" + u.ads.get(1).get("advertising_id"))).setup();
		// The first editor is loaded and turned to page 0, then recreated. The new instance must
		// load four pages again, show ad 1's mobile and save ad 1's edited name.
		page(loaded(c.get(), 4), 0);
		KSYEditUserAdActivity e = loaded(c.recreate().get(), 4);
		Fragment f = page(e, 0);
		assertEquals(u.mobile, text(f, R.id.edittext_phonenumber));
		((EditText) f.getView().findViewById(R.id.edittext_name)).setText("老王");
		e.findViewById(R.id.btn_saveAd).performClick();
		waitFor(e::isFinishing);
		assertEquals("老王", u.ads.get(1).get("name"));
	}

	@Test
	public void broadcastsFromOutsideTheAppNeitherSaveNorCloseTheEditor() throws Exception {
		StubServer.User u = login();
		KSYEditUserAdActivity e = editor("", 4);
		page(e, 0);
		// Both broadcast actions come from the application, one naming an ad and one carrying
		// "saveAd". After an idle, a one-second sleep and another idle, no upload request may have
		// been recorded and the editor must still be open.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.provider.userad.savead").putExtra("adid", "" + u.ads.get(0).get("advertising_id")));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.userad.deletead").putExtra("type", "saveAd"));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(StubServer.last.containsKey("/api/model/up/"));
		assertFalse(e.isFinishing());
	}
}
