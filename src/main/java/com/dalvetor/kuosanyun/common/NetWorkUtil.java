/*
 * Two device lookups. One gives the app's versionName, or "" when the package is not found. The
 * other gives a label for the active connection.
 */
package com.dalvetor.kuosanyun.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String GetNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		// Only Wi-Fi and mobile are named; any other connection type, like no connection at all,
		// gives "".
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "";
	}
}
