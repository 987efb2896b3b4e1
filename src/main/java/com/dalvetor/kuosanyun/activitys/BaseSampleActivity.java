/*
 * An abstract FragmentActivity that gives subclasses shared fields for an ad page adapter, a pager
 * whose touch paging can be switched off, and a circle indicator.
 */
package com.dalvetor.kuosanyun.activitys;

import android.support.v4.app.FragmentActivity;

import com.dalvetor.kuosanyun.customView.MyViewPager;
import com.viewpagerindicator.CirclePageIndicator;

public abstract class BaseSampleActivity extends FragmentActivity {
    protected TestFragmentAdapter mAdapter;
    protected MyViewPager mPager;
    protected CirclePageIndicator mIndicator;
}
