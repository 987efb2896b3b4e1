/*
 * Decodes the picture named by the launching intent and cuts a centred region whose shape the
 * intent's type chooses. It then shows both the full picture and the kept part. OK returns the
 * kept part as JPEG bytes under "bitmap" with RESULT_OK. Cancel, back, or a picture that failed to
 * decode return RESULT_CANCELED with an empty intent.
 */
package com.dalvetor.kuosanyun.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalvetor.kuosanyun.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

/** Keeps the centred part of a picture: type 1 square, 3 height/width ratio "scale", 2 the whole picture. */
public class KSYCropPhotoActivity extends Activity implements View.OnClickListener {
	private Bitmap kept;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_photo);
		findViewById(R.id.crop_ok).setOnClickListener(this);
		findViewById(R.id.crop_cancel).setOnClickListener(this);
		Intent intent = getIntent();
		Uri uri = intent.getParcelableExtra("iamge_uri");
		Bitmap picture = null;
		try {
			picture = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Without a picture, kept stays null, so a later OK click falls through to
		// RESULT_CANCELED.
		if (picture == null) {
			return;
		}
		int w = picture.getWidth();
		int h = picture.getHeight();
		int cw = w;
		int ch = h;
		int type = intent.getIntExtra("type", 2);
		if (type == 1) {
			cw = ch = Math.min(w, h);
		} else if (type == 3) {
			// The extra must be a parseable string, and a missing one throws. Example: from a
			// 1000x800 picture, scale 0.5 keeps 1000x500. Scale 2 would need 2000 rows, so the
			// height is capped at 800 and the width becomes round(800/2)=400.
			float scale = Float.parseFloat(intent.getStringExtra("scale"));
			ch = Math.max(1, Math.round(w * scale));
			if (ch > h) {
				ch = h;
				cw = Math.max(1, Math.min(w, Math.round(h / scale)));
			}
		}
		// The cut-away margin is split evenly; keeping 1000x500 of 1000x800 starts at x 0, y
		// (800-500)/2=150.
		kept = Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(picture);
		((ImageView) findViewById(R.id.crop_kept)).setImageBitmap(kept);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		if (v.getId() == R.id.crop_ok && kept != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			kept.compress(Bitmap.CompressFormat.JPEG, 90, out);
			data.putExtra("bitmap", out.toByteArray());
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED, data);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
