/*
 * Shows a centered dialog with skip and next buttons. Both buttons dismiss it, and next also opens
 * KSYCoreWebViewActivity with dateUrl in the "posturl" extra. dateUrl keeps its fixed default only
 * with the theme constructor; the string constructor replaces it, even with null.
 */
package com.dalvetor.kuosanyun.homepage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.activitys.KSYCoreWebViewActivity;
import com.dalvetor.kuosanyun.common.MyApplication;

public class NewComerGuideDialog_3 extends Dialog {
	private RelativeLayout newcomer_skip_id_3,newcomer_next_id_3;

	private Context mContext;
	private String original_url = MyApplication.getInstance().getUrl();

	/**
	 * Used as the default by the theme constructor; the string constructor overwrites it.
	 */
	private String dateUrl = "https://api.app.example/history/?vl=1";

	/**
	 * 重载的构造函数
	 */

	public NewComerGuideDialog_3(Context context, int theme) {
		super(context, theme);

		mContext = context;

		Window dialogWindow = this.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
	}

	public NewComerGuideDialog_3( Context context, String dateUrl ) {
		super(context);

		mContext = context;
		// Receives the stat link from the share reply in NewComerGuideDialog_2; that link may be
		// null.
		this.dateUrl = dateUrl;

		Window dialogWindow = this.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newcomer_guide_3);

		// Touching outside does not close the dialog, so a button press is needed.
		this.setCanceledOnTouchOutside(false);

		newcomer_skip_id_3 = (RelativeLayout) this.findViewById(R.id.newcomer_skip_id_3 );
		newcomer_next_id_3 = (RelativeLayout) this.findViewById(R.id.newcomer_next_id_3 );

		newcomer_skip_id_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		newcomer_next_id_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();

				// When dateUrl is null, next only dismisses the dialog and opens nothing.
				if (dateUrl != null ){

					Intent intent = new Intent(mContext,
							KSYCoreWebViewActivity.class);
					// The web view activity receives the page address under the "posturl" key.
					intent.putExtra("posturl", dateUrl);
					mContext.startActivity(intent);
				}
			}
		});

	}


}
