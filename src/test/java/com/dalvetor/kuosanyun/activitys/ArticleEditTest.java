/*
 * Drives KSYEditAriticleActivity through its buttons and its JsOperation bridge object. The first
 * test opens it from a post page and answers camera and album requests with JPEG files, including
 * ones that cannot be decoded. It reads which upload path the stub server saw and which callback
 * the page loaded, and ends by handing the saved post's id back to the post page. The second test
 * runs the share calls on the bridge thread and follows a link.
 */
package com.dalvetor.kuosanyun.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dalvetor.kuosanyun.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 16: the article editor opened from a post's web screen; save, both picture kinds, the saved post. */
public class ArticleEditTest extends WebTestBase {

	@Test
	public void editorSavesUploadsBothPictureKindsAndHandsTheSavedPostBack() throws Exception {
		login();
		allow();
		KSYCoreWebViewActivity post = core(H5 + "/index/5?vl=1");
		post.findViewById(R.id.btn_edit).performClick();
		Intent edit = next(post, KSYEditAriticleActivity.class);
		final KSYEditAriticleActivity e = start(KSYEditAriticleActivity.class, edit);
		// The post at /index/5 opens the editor on /post/edit/5.
		assertEquals(H5 + "/post/edit/5?vl=1", page(e));
		e.findViewById(R.id.btn_save).performClick();
		// Save hands off to the page by loading update_post().
		assertEquals("javascript:update_post()", page(e));

		KSYEditAriticleActivity.JsOperation js = js(e);
		js.takePhoto();
		Intent camera = pick(e, 0);
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 20, 20);
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
		// The callback carries the address with slashes escaped as \/, so the expected prefix
		// escapes H5 the same way.
		waitFor(() -> page(e).startsWith("javascript:acceptImg(\"" + H5.replace("/", "\\/") + "\\/upload\\/"));
		// takePhoto goes to /api/android/img/ and acceptImg; takeEditPhoto below goes to
		// /api/post/img/ and acceptImage.
		assertTrue(StubServer.last.containsKey("/api/android/img/"));

		js.takeEditPhoto();
		Intent album = pick(e, 1);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.jpg");
		shadowOf(e).receiveResult(album, Activity.RESULT_OK, new Intent().setData(jpeg(f, 20, 20)));
		waitFor(() -> page(e).startsWith("javascript:acceptImage(\"" + H5.replace("/", "\\/") + "\\/upload\\/"));
		assertTrue(StubServer.last.containsKey("/api/post/img/"));

		StubServer.last.clear(); // a cover picture after one for the text goes the cover's way again
		js.takePhoto();
		camera = pick(e, 0);
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 20, 20);
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> page(e).startsWith("javascript:acceptImg(\"" + H5.replace("/", "\\/") + "\\/upload\\/"));
		assertTrue(StubServer.last.containsKey("/api/android/img/"));

		StubServer.last.clear(); // a camera file that is gone and an item that is no picture upload nothing
		ShadowBitmapFactory.setAllowInvalidImageData(false); // decoding them gives null, as on a device
		js.takePhoto();
		camera = pick(e, 0);
		new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(e).receiveResult(camera, Activity.RESULT_OK, null);
		js.takeEditPhoto();
		album = pick(e, 1);
		Files.write(f.toPath(), "no picture".getBytes());
		shadowOf(e).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		// The message lists the paths the stub server saw, naming any stray upload.
		assertFalse(String.valueOf(StubServer.last.keySet()), StubServer.last.containsKey("/api/android/img/") || StubServer.last.containsKey("/api/post/img/"));

		// Saving post 77 finishes the editor, and its answer moves the post page to /index/77.
		js.savePostSucAction("77");
		assertTrue(e.isFinishing());
		shadowOf(post).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals(H5 + "/index/77?vl=1", page(post));
	}

	@Test
	public void pageSharesThroughItsBridgeThreadAndALinkOpensInANewScreen() throws Exception {
		login();
		final String edit = H5 + "/post/edit/5?vl=1";
		KSYEditAriticleActivity e = start(KSYEditAriticleActivity.class, new Intent().putExtra("posturl", edit));
		final KSYEditAriticleActivity.JsOperation js = js(e);
		// Each share call runs on the bridge thread; the popup must be attached before
		// share_cancel is tapped, and the direct share ends in a toast.
		bridge(() -> js.shareAritcle(ShareTest.POST, "标题", "描述", ShareTest.IMG));
		waitFor(() -> ShareTest.window() != null && ShareTest.window().getContentView().isAttachedToWindow());
		ShareTest.tap(R.id.share_cancel);
		bridge(() -> js.shareUrl(ShareTest.POST, "标题", "描述", ShareTest.IMG));
		waitFor(() -> ShareTest.window().getContentView().isAttachedToWindow());
		ShareTest.tap(R.id.share_cancel);
		bridge(() -> js.shareDirectAritcle(ShareTest.POST, "标题", "描述", ShareTest.IMG));
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		// A link to another post opens it in a new KSYCoreWebViewActivity while the editor stays
		// on its edit page.
		shadowOf(web(e)).getWebViewClient().shouldOverrideUrlLoading(web(e), H5 + "/index/6?vl=1");
		assertEquals(H5 + "/index/6?vl=1", next(e, KSYCoreWebViewActivity.class).getStringExtra("posturl"));
		assertEquals(edit, page(e));
	}
}
