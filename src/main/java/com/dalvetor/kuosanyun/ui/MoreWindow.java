/*
 * Adds to SharePopupWindow a call that fills in the buttons and one that shows the window at the
 * bottom centre of parent, raised by bottomMargin pixels.
 */
package com.dalvetor.kuosanyun.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.dalvetor.kuosanyun.socialShare.SharePopupWindow;

// the share window of the web screens, shown at the bottom of parent
public class MoreWindow extends SharePopupWindow {

	public MoreWindow(Activity activity) {
		super(activity);
	}

	public void init() {
		showShareWindow();
	}

	public void showMoreWindow(View parent, int bottomMargin) {
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomMargin);
	}

	/**
	 * Wraps RoundSpinView's listener type in the parent's, so either kind can be told of the
	 * close.
	 */
	public void setShareListner(final RoundSpinView.OnShareDismissListener listener) {
		setShareListner(new OnShareDismissListener() {
			@Override
			public void onShareDismiss() {
				listener.onShareDismiss();
			}
		});
	}
}
