/*
 * Builds ShareSDK share parameters from a ShareModel and sends them to the "Wechat" or
 * "WechatMoments" platform, or copies a link to the clipboard. Callers set the parameters with
 * initShareParams and fill the window with showShareWindow; showing it is left to the caller. Each
 * share shows a progress dialog and sets isloading. The window is the platform's own listener, so
 * each outcome first hides that dialog and then goes on to the listener from
 * setPlatformActionListener, if one is set.
 */
package com.dalvetor.kuosanyun.socialShare;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dalvetor.kuosanyun.R;

import java.util.HashMap;

// the share window: WeChat friends, Moments, copy link, cancel
public class SharePopupWindow extends PopupWindow implements View.OnClickListener, PlatformActionListener {
	// a share is running and the waiting sign shows
	public boolean isloading;
	private Context context;
	private PlatformActionListener platformActionListener;
	/**
	 * Null until initShareParams runs; share hands whatever is here to the platform.
	 */
	private Platform.ShareParams shareParams;
	private String copyUrl;
	private OnShareDismissListener shareListner;
	/**
	 * Holds the dialog of the latest share; a new share replaces it, so hideHUD closes only that
	 * one.
	 */
	private ProgressDialog hud;

	public interface OnShareDismissListener {
		void onShareDismiss();
	}

	public SharePopupWindow(Context context) {
		super(context);
		this.context = context;
		// Set once here, but it reads shareListner only when the window closes, so a listener set
		// later is still told.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (shareListner != null) {
					shareListner.onShareDismiss();
				}
			}
		});
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		platformActionListener = listener;
	}

	public void setCopyUrl(String url) {
		copyUrl = url;
	}

	public void setShareListner(OnShareDismissListener listener) {
		shareListner = listener;
	}

	public void initShareParams(ShareModel model) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(model.getShareType());
		sp.setTitle(model.getTitle());
		sp.setText(model.getText());
		sp.setUrl(model.getUrl());
		// For SHARE_IMAGE the image URL stays unset and only the image path below is given; every
		// other type gets both.
		if (model.getShareType() != Platform.SHARE_IMAGE) {
			sp.setImageUrl(model.getImageUrl());
		}
		sp.setImagePath(model.getImagePath());
		shareParams = sp;
	}

	public void showShareWindow() {
		// A new view is inflated on each call and becomes the content, so a second call replaces
		// the buttons and their listeners.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_share_window, null);
		view.findViewById(R.id.share_wechat).setOnClickListener(this);
		view.findViewById(R.id.share_moments).setOnClickListener(this);
		view.findViewById(R.id.share_copy).setOnClickListener(this);
		view.findViewById(R.id.share_cancel).setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	// shares straight to Moments
	public void sendTimelineMsg() {
		share("WechatMoments");
	}

	private void share(String name) {
		Platform platform = ShareSDK.getPlatform(context, name);
		// The window hears the outcome itself so that hideHUD runs before the outcome is passed
		// on.
		platform.setPlatformActionListener(this);
		isloading = true;
		hud = ProgressDialog.show(context, null, "正在分享...");
		platform.share(shareParams);
	}

	/**
	 * With no share started, hud is null and only the flag changes.
	 */
	public void hideHUD() {
		isloading = false;
		if (hud != null) {
			hud.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The two share buttons leave the window open while the share runs; copying and any other
		// id, cancel among them, close it.
		int id = v.getId();
		if (id == R.id.share_wechat) {
			share("Wechat");
		} else if (id == R.id.share_moments) {
			share("WechatMoments");
		} else if (id == R.id.share_copy) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("url", copyUrl));
			dismiss();
		} else {
			dismiss();
		}
	}

	// the platform's answer ends the wait and goes on to the screen's listener
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		hideHUD();
		if (platformActionListener != null) {
			platformActionListener.onComplete(platform, action, res);
		}
	}

	/**
	 * Like onComplete, for a failed share.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		hideHUD();
		if (platformActionListener != null) {
			platformActionListener.onError(platform, action, t);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		hideHUD();
		if (platformActionListener != null) {
			platformActionListener.onCancel(platform, action);
		}
	}
}
