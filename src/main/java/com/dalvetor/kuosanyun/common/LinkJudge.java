package com.dalvetor.kuosanyun.common;

import android.net.Uri;

import com.dalvetor.kuosanyun.activitys.MainActivity;

public class LinkJudge {
	// true for an http(s) address whose host ends with one of the domains the server allows
	public static boolean judge(String url) {
		// With no list yet, every link is refused.
		if (MainActivity.whiteUrl == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		if (host == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
			return false;
		}
		for (String domain : MainActivity.whiteUrl) {
			// Null and empty entries are passed over.
			if (domain != null && domain.length() > 0 && host.endsWith(domain)) {
				return true;
			}
		}
		return false;
	}
}
