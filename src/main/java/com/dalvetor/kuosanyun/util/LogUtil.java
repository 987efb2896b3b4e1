/*
 * Logs an exception's text and stack trace at error level under the tag "LogUtil".
 */
package com.dalvetor.kuosanyun.util;

import android.util.Log;

public class LogUtil {
	public static void e(Exception e) {
		Log.e("LogUtil", e.toString(), e);
	}
}
