package com.dalvetor.kuosanyun.common;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieHelper {
	// puts each "name=value" of the saved cookie text into the WebView's cookies for url
	public static void synCookies(Context context, String url, String cookie) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Each part is trimmed and set on its own; empty parts from ";;" or a trailing ";" are
		// skipped.
		for (String part : cookie.split(";")) {
			if (part.trim().length() > 0) {
				cookieManager.setCookie(url, part.trim());
			}
		}
		CookieSyncManager.getInstance().sync();
	}
}
