package com.dalvetor.kuosanyun.homepage;

import android.content.Context;
import android.util.AttributeSet;

/** The title line of the home screen: its lines in turn. */
public class indexTopScrollTextView extends VerticalScrollTextView {

	/**
	 * Inherits all its behaviour, the 3 second cycle included.
	 */
	public indexTopScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
