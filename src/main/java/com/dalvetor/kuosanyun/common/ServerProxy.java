/*
 * Sends a blocking form POST with UTF-8 parameters, using a new DefaultHttpClient on each call. It
 * has to run off the main thread, where Android refuses network work.
 */
package com.dalvetor.kuosanyun.common;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.util.List;

public class ServerProxy {
	// POSTs the form; the body on 200, null otherwise
	public static String invokes(String url, List<NameValuePair> params) {
		try {
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// A non-200 status and any exception both give null, so callers cannot tell them
			// apart.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
