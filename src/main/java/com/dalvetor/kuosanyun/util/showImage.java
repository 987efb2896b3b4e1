package com.dalvetor.kuosanyun.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class showImage {
	/**
	 * Built once and shared by every show call: memory and disk caching.
	 */
	private static final DisplayImageOptions CACHED = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();

	public static void show(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, CACHED);
	}

	// the top banner: not cached, as an edited banner may come back at the same address
	public static void top_show(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}
}
