/*
 * Clips the usual ImageView drawing to an oval or a rounded rectangle. The shape is rebuilt on
 * every draw from the current size, so it follows resizing, and setType triggers a redraw.
 */
package com.dalvetor.kuosanyun.bottomAD;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn round (type 0) or with round corners (type 1). */
public class RoundImageView extends ImageView {
	private int type;
	private final Path path = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		path.reset();
		// Any type other than 0 takes the rounded branch. For example, a 200x120 view gets a
		// corner radius of 120/8=15.
		if (type == 0) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			float r = Math.min(getWidth(), getHeight()) / 8f;
			path.addRoundRect(rect, r, r, Path.Direction.CW);
		}
		// save and restore confine the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
