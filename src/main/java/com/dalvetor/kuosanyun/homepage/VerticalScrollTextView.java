/*
 * setList shows the first line at once and resets the index to 0. updateUI starts a cycle in
 * which, every 3 seconds, the runnable moves to the next line and reschedules itself. The cycle
 * runs until its callback is removed, and with an empty list it keeps ticking without changing the
 * text.
 */
package com.dalvetor.kuosanyun.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Shows the lines of its list one after another, in turn. */
public class VerticalScrollTextView extends TextView {
	private List<String> list = new ArrayList<String>();
	private int index;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (!list.isEmpty()) {
				// Wraps around; with three lines the index goes 0, 1, 2, 0.
				index = (index + 1) % list.size();
				setText(list.get(index));
			}
			postDelayed(this, 3000);
		}
	};

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<String> list) {
		this.list = list;
		index = 0;
		if (!list.isEmpty()) {
			setText(list.get(0));
		}
	}

	public void updateUI() {
		// Removing first keeps repeated calls from stacking several cycles.
		removeCallbacks(next);
		postDelayed(next, 3000);
	}
}
