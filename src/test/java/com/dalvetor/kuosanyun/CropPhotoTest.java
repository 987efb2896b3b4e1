/*
 * Runs KSYCropPhotoActivity on generated PNG pictures through PictureSteps.confirm and checks the
 * JPEG bytes it answers with. keeps() decodes those bytes, compares the size and, when asked,
 * samples the four pixels that sit one in from each corner.
 */
package com.dalvetor.kuosanyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.dalvetor.kuosanyun.activitys.KSYCropPhotoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The crop under every picture job: the centred part of the asked ratio, as JPEG bytes in "bitmap". */
public class CropPhotoTest extends AppTestBase {

	private static Intent request(Uri picture, int type, String scale) {
		return new Intent(RuntimeEnvironment.getApplication(), KSYCropPhotoActivity.class)
				.putExtra("iamge_uri", picture).putExtra("type", type).putExtra("scale", scale);
	}

	private static void keeps(Uri picture, int type, String scale, int w, int h, boolean allGreen) {
		Intent answer = PictureSteps.confirm(request(picture, type, scale));
		byte[] jpeg = answer.getByteArrayExtra("bitmap");
		// A JPEG stream begins with the bytes FF D8.
		assertEquals(0xffd8, ((jpeg[0] & 0xff) << 8) | (jpeg[1] & 0xff));
		Bitmap kept = PictureSteps.decode(jpeg);
		assertEquals(w + "x" + h, kept.getWidth() + "x" + kept.getHeight());
		if (allGreen) {
			for (int[] p : new int[][] { { 1, 1 }, { w - 2, 1 }, { 1, h - 2 }, { w - 2, h - 2 } }) {
				int c = kept.getPixel(p[0], p[1]);
				assertEquals("pixel " + p[0] + "," + p[1], true, Color.green(c) > 200 && Color.red(c) < 60);
			}
		}
	}

	@Test
	public void keepsTheCentredPartOfTheAskedRatio() throws Exception {
		Uri wide = PictureSteps.png(90, 30);
		// Type 1 keeps a square of the shorter side, so both 90×30 and 30×90 give 30×30. Type 3
		// keeps the largest part where height equals width times scale: scale 2 on 90×30 gives
		// 15×30, and scale 0.25 gives 90 wide by 22.5, kept as 23, high. Type 2 keeps the whole
		// 90×30.
		keeps(wide, 1, null, 30, 30, true);
		keeps(PictureSteps.png(30, 90), 1, null, 30, 30, true);
		keeps(wide, 3, "2", 15, 30, true);
		keeps(wide, 3, "0.25", 90, 23, false);
		keeps(wide, 2, null, 90, 30, false);
	}

	@Test
	public void cancelAnswersWithAnIntentAndNoBytes() throws Exception {
		KSYCropPhotoActivity crop = Robolectric.buildActivity(KSYCropPhotoActivity.class,
				request(PictureSteps.png(40, 40), 1, null)).setup().get();
		crop.findViewById(R.id.crop_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertNotNull(shadowOf(crop).getResultIntent());
		assertEquals(null, shadowOf(crop).getResultIntent().getByteArrayExtra("bitmap"));
	}
}
