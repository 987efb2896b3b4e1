package com.dalvetor.kuosanyun.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import com.dalvetor.kuosanyun.AppTestBase;
import com.dalvetor.kuosanyun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** What the web screen tests share: starting a screen, its page and picking a picture. */
abstract class WebTestBase extends AppTestBase {
	static final String H5 = StubServer.H5;

	/** The media scanner a camera intent's file address goes through (targetSdkVersion 22): keeps the address. */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void mediaScanner() {
		// Registered for every test under the authority "media", before any screen starts.
		Robolectric.buildContentProvider(MediaScanner.class).create("media");
	}

	@After
	public void resetStatics() {
		// failing is static in the stub, so without this a failure test would leave later shares
		// failing.
		Platform.setFailing(false);
	}

	static void allow() {
		MainActivity.whiteUrl = new ArrayList<String>(Arrays.asList("appserver.example"));
	}

	static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() creates, starts and resumes the screen, so its first page is already requested;
		// setClass replaces any component the intent had.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	static KSYCoreWebViewActivity core(String url) {
		return start(KSYCoreWebViewActivity.class, new Intent().putExtra("posturl", url));
	}

	static WebView web(Activity a) {
		WebView w = (WebView) a.findViewById(R.id.webview);
		return w != null ? w : (WebView) a.findViewById(R.id.webView1);
	}

	@SuppressWarnings("unchecked")
	static <T> T js(Activity a) {
		// The cast is unchecked: assigning to another screen's JsOperation type fails with
		// ClassCastException; null if nothing is registered as "client".
		return (T) shadowOf(web(a)).getJavascriptInterface("client");
	}

	static String page(Activity a) {
		// Runs posted work first, so a javascript: call made from a click is the last URL.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	/** Calls the page's bridge method as the WebView does, off the main thread; then runs what it handed to the main thread. */
	static void bridge(Runnable call) throws Exception {
		// A lambda cannot assign a local, hence the one-element array.
		final Throwable[] thrown = new Throwable[1];
		Thread t = new Thread(call);
		t.setUncaughtExceptionHandler((th, e) -> thrown[0] = e);
		t.start();
		t.join();
		// Rethrown here, since an exception on the other thread would otherwise not fail the test.
		if (thrown[0] != null) throw new AssertionError(thrown[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Picks item n ("拍照" 0, "相册" 1) of the dialog the page's photo call opened; answers the started intent. */
	static Intent pick(Activity a, int n) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(n);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Writes a w x h JPEG (a camera or gallery picture) to f. */
	static Uri jpeg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(f);
	}
}
