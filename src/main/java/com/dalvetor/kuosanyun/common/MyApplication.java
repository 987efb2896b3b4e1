/*
 * An application singleton reached through getInstance, which returns null until onCreate has run.
 * It holds per-session state: the domain, app name, bottom ad flag, prompts, home images, the
 * share listener and window, and the open activities that BaseActivity adds and removes. exit
 * finishes each activity still in the list. refreshDate clears only the user-bound fields and
 * leaves the home image lists and share objects as they are.
 */
package com.dalvetor.kuosanyun.common;

import android.app.Activity;
import android.app.Application;

import cn.sharesdk.framework.PlatformActionListener;

import com.dalvetor.kuosanyun.ui.MoreWindow;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	private static MyApplication instance;
	/**
	 * Static, unlike the other fields, so the static getDomain can read it without the instance.
	 * setDomain is an instance method that writes this same static.
	 */
	private static String domain;
	// the H5 base address and the OEM mark of this build
	private String url = "https://h5.m.appserver.example";
	private String mark = "kuosanyun";
	private String appName;
	private int bottom_ad_edit;
	private List<String> prompts;
	private List<String> homePageImageUrls;
	private List<String> homePageImageLinks;
	private PlatformActionListener platformActionListener;
	private MoreWindow moreWindow;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public String getUrl() {
		return url;
	}

	public String getMark() {
		return mark;
	}

	public static String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		MyApplication.domain = domain;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getBottom_ad_edit() {
		return bottom_ad_edit;
	}

	public void setBottom_ad_edit(int bottom_ad_edit) {
		this.bottom_ad_edit = bottom_ad_edit;
	}

	public void setPrompts(List<String> prompts) {
		this.prompts = prompts;
	}

	public void setHomePageImageUrls(List<String> urls) {
		homePageImageUrls = urls;
	}

	public List<String> getHomeImageUrls() {
		return homePageImageUrls;
	}

	public void setHomePageImageLinks(List<String> links) {
		homePageImageLinks = links;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		platformActionListener = listener;
	}

	public void setMoreWindow(MoreWindow moreWindow) {
		this.moreWindow = moreWindow;
	}

	// is the share window waiting for a share to end
	public boolean isloading() {
		// False while no share window has been set.
		return moreWindow != null && moreWindow.isloading;
	}

	void addActivity(Activity activity) {
		activities.add(activity);
	}

	void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		// Iterates a copy so that removeActivity changing the list cannot disturb the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	// forgets what belonged to the user who logged out
	public void refreshDate() {
		domain = null;
		appName = null;
		bottom_ad_edit = 0;
		prompts = null;
	}
}
