/*
 * While disableScroll is set, both touch hooks return false without calling the pager's own
 * handling. Drags are then neither intercepted from children nor turned into paging, and pages
 * change only through code.
 */
package com.dalvetor.kuosanyun.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose paging by touch can be switched off. */
public class MyViewPager extends ViewPager {
    private boolean disableScroll;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableScroll(boolean disableScroll) {
        this.disableScroll = disableScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !disableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !disableScroll && super.onTouchEvent(ev);
    }
}
