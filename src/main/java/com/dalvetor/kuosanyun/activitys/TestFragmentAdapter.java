/*
 * Pages through the ads in adData, building one editor fragment per ad and choosing the fragment
 * class from its advertising_type. setContext and setAdData must run before the pager asks for
 * pages, because getItem reads the stored list and hands the stored context to every fragment.
 */
package com.dalvetor.kuosanyun.activitys;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvetor.kuosanyun.bean.AdsBean;
import com.dalvetor.kuosanyun.fragment.KSYCardAdFragment;
import com.dalvetor.kuosanyun.fragment.KSYCouponAdFragment;
import com.dalvetor.kuosanyun.fragment.KSYNotiAdFragment;
import com.dalvetor.kuosanyun.fragment.KSYQRCodeAdFragment;

import java.util.ArrayList;

/** One page per ad of the user, by its advertising_type. */
public class TestFragmentAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private ArrayList<AdsBean.Ads> adData = new ArrayList<AdsBean.Ads>();

    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list by reference without copying it; the pager sees a new count only after
     * notifyDataSetChanged is called.
     */
    public void setAdData(ArrayList<AdsBean.Ads> adData, long sysTime) {
        this.adData = adData;
    }

    @Override
    public Fragment getItem(int position) {
        AdsBean.Ads ad = adData.get(position);
        // 3 gives KSYCardAdFragment, 5 gives KSYCouponAdFragment and 2 gives KSYNotiAdFragment.
        // Any other value, including 0 from an unset field, gives KSYQRCodeAdFragment.
        switch (ad.getAdvertising_type()) {
            case 3:
                return KSYCardAdFragment.newInstance("", "", ad, context);
            case 5:
                return KSYCouponAdFragment.newInstance("", "", ad, context);
            case 2:
                return KSYNotiAdFragment.newInstance("", "", ad, context);
            default:
                return KSYQRCodeAdFragment.newInstance("", "", ad, context);
        }
    }

    @Override
    public int getCount() {
        return adData.size();
    }
}
