package com.dalvetor.kuosanyun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.dalvetor.kuosanyun.activitys.KSYCropPhotoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** PictureSteps the picture jobs share: a picture file, the photo menu and the crop screen. */
final class PictureSteps {

	/** Writes a w x h PNG to the file: its centred square green, the rest red. */
	static Uri png(File f, int w, int h) throws Exception {
		// The centred square is as wide as the shorter side; for 120 x 90, m is 90, so columns 15
		// to 104 and every row are green.
		int m = Math.min(w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				b.setPixel(x, y, Math.abs(2 * x + 1 - w) < m && Math.abs(2 * y + 1 - h) < m ? Color.GREEN : Color.RED);
		// A camera output path may lie in a folder not yet made; mkdirs leaves an existing folder
		// as it is.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	/**
	 * Each call makes a new file with its own name in the app's cache folder, so pictures from
	 * earlier steps are not overwritten.
	 */
	static Uri png(int w, int h) throws Exception {
		return png(File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir()), w, h);
	}

	/** Picks item 0 (camera) or 1 (album) of the open photo menu; answers with the picture; returns the request. */
	static Intent pick(Activity a, int item, Uri picture) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent request = shadowOf(a).getNextStartedActivity();
		// The camera returns no data; its picture must already be in the file the request named as
		// "output", here 80 x 60.
		if (item == 0) png(new File(((Uri) request.getParcelableExtra("output")).getPath()), 80, 60);
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(item == 0 ? null : picture));
		return request;
	}

	/** Runs the crop screen the activity started, confirms it and hands its answer back; returns the request. */
	static Intent crop(Activity a) {
		Intent request = shadowOf(a).getNextStartedActivity();
		// Fails the test if the next started screen is anything but the crop screen.
		assertEquals(KSYCropPhotoActivity.class.getName(), request.getComponent().getClassName());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, confirm(request));
		return request;
	}

	/** The crop screen's answer to the request after "confirm". */
	static Intent confirm(Intent request) {
		// The crop screen is run with the very intent the activity sent, so it reads the same
		// picture and extras.
		KSYCropPhotoActivity crop = Robolectric.buildActivity(KSYCropPhotoActivity.class, request).setup().get();
		crop.findViewById(R.id.crop_ok).performClick();
		return shadowOf(crop).getResultIntent();
	}

	static Bitmap decode(byte[] jpeg) {
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/** Whether the view shows a bitmap of w x h. */
	static boolean shows(ImageView v, int w, int h) {
		Drawable d = v.getDrawable();
		Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		// False when the view shows nothing or a drawable that is not a bitmap.
		return b != null && b.getWidth() == w && b.getHeight() == h;
	}
}
