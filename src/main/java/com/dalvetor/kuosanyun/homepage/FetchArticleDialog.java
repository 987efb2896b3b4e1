package com.dalvetor.kuosanyun.homepage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Tells that the article could not be fetched; OK closes it. */
public class FetchArticleDialog extends AlertDialog {

	public FetchArticleDialog(Context context) {
		super(context);
		setTitle("提示");
		setMessage("文章获取失败，请复制正确的文章链接后再试");
		// The listener is null, so the button only closes the dialog.
		setButton(BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
	}
}
