/*
 * Screen that shows only the graphic-and-text bottom ad layout, with no data bound to it.
 */
package com.dalvetor.kuosanyun.bottomAD;

import android.app.Activity;
import android.os.Bundle;

import com.dalvetor.kuosanyun.R;

/**
 * 说明：底部广告
 */
public class ADeditActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ad_bottom_tuwen);
	}
}
