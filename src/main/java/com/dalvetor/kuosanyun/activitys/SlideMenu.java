/*
 * Lays out two children in place. The menu sits at the left edge at its measured width, and the
 * main screen, drawn after it and so on top, moves right by that width while open. openMenu and
 * closeMenu only flip the flag and ask for a new layout, so the main screen jumps without
 * animation.
 */
package com.dalvetor.kuosanyun.activitys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Holds the side menu (child 0) and the main screen (child 1); opening moves the main screen aside by the menu's width. */
public class SlideMenu extends ViewGroup {
	private boolean open;

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Takes the full size the parent offers, whatever the children measured.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View menu = getChildAt(0);
		// Needs at least two children, in the order menu then main.
		View main = getChildAt(1);
		int menuWidth = menu.getMeasuredWidth();
		menu.layout(0, 0, menuWidth, menu.getMeasuredHeight());
		int x = open ? menuWidth : 0;
		// The main screen keeps its measured width, so while open its right part lies beyond the
		// right edge.
		main.layout(x, 0, x + main.getMeasuredWidth(), main.getMeasuredHeight());
	}

	public void openMenu() {
		open = true;
		requestLayout();
	}

	public void closeMenu() {
		open = false;
		requestLayout();
	}

	public boolean isMainScreenShowing() {
		return !open;
	}

	public void enableChildrenCache() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setDrawingCacheEnabled(true);
		}
	}
}
