/*
 * Runs the portrait change on the home screen twice through the photo menu that a head tap opens.
 * The album round checks the crop request and then cancels at the crop screen. The camera round is
 * confirmed through PictureSteps.crop, after which the head must show a 100 x 100 bitmap and the
 * stub user's portrait must name an upload path the server saw.
 */
package com.dalvetor.kuosanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.dalvetor.kuosanyun.activitys.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Job 8: a new portrait from the camera or the album goes through the square crop and is uploaded. */
public class PortraitTest extends AppTestBase {

	@Test
	public void cameraOrAlbumThenSquareCropThenUploadAndTheHeadShowsIt() throws Exception {
		StubServer.User u = login();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ImageView head = (ImageView) main.findViewById(R.id.head);
		waitFor(() -> PictureSteps.shows(head, 64, 64)); // the stored portrait

		head.performClick();
		Uri album = PictureSteps.png(120, 90);
		PictureSteps.pick(main, 1, album);
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals(album, crop.getParcelableExtra("iamge_uri"));
		assertEquals(1, crop.getIntExtra("type", 0));
		shadowOf(main).receiveResult(crop, Activity.RESULT_CANCELED, null); // backed out of the crop

		head.performClick();
		Intent camera = PictureSteps.pick(main, 0, null);
		crop = PictureSteps.crop(main);
		// For the camera the crop gets the Uri that the camera request named as its output, which
		// pick filled with an 80 x 60 PNG.
		assertEquals(camera.getParcelableExtra("output"), crop.getParcelableExtra("iamge_uri"));
		assertEquals(1, crop.getIntExtra("type", 0));
		waitFor(() -> PictureSteps.shows(head, 100, 100));
		assertTrue(u.portrait.startsWith(StubServer.H5 + "/upload/"));
		assertTrue(StubServer.last.containsKey(Uri.parse(u.portrait).getPath()));
	}
}
