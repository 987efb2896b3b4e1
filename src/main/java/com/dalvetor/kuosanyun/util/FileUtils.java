package com.dalvetor.kuosanyun.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
	private Context context;

	public FileUtils(Context context) {
		this.context = context;
	}

	// the app's own folder on the storage, made if absent
	public String makeAppDir() {
		// The folder is named after the package, at the storage root: <storage>/<package name>.
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}
}
