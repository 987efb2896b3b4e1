package com.dalvetor.kuosanyun.activitys;

import android.content.Context;
import android.os.Environment;

public class Common {
	// where the home and side images are cached
	public static final String HUANCUN_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/kuosanyun/cache/";

	/**
	 * Only forwards to MainActivity.initImageLoader, so the setup itself lives there.
	 */
	public static void initImageLoader(Context context) {
		MainActivity.initImageLoader(context);
	}
}
