/*
 * Shows bottom ads as pages in a ViewPager with a row of dot indicators and a button that opens
 * either the ad editor or a top-up web page. The static adData list supplies the ads: when
 * MainActivity.isLogin is true, init builds one ADLayout page and one dot per entry, otherwise it
 * shows two default pages and no dots. currentItem, kept in step by MyPageChangeListener, picks
 * both the highlighted dot and the ad the edit button opens. addBottomAD appends a page later, but
 * only after a logged-in init.
 */
package com.dalvetor.kuosanyun.bottomAD;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.activitys.KSYCoreWebViewActivity;
import com.dalvetor.kuosanyun.activitys.KSYEditUserAdActivity;
import com.dalvetor.kuosanyun.activitys.MainActivity;
import com.dalvetor.kuosanyun.bean.AdsBean;
import com.dalvetor.kuosanyun.common.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class BottomAD extends RelativeLayout
	{
		private List<View> ADViewsList;
		private List<View> dotViewsList;
		private ViewPager viewPager;
		private MyViewPagerAdapter pagerAdapter;
		private LinearLayout dotLayout;
		private int currentItem = 0;
		/**
		 * Cleared only by the logged-in branch of init; addBottomAD does nothing while it is still
		 * true.
		 */
		private boolean isFirstRun = true;
		private Button bottom_ad_edit;
		/**
		 * Shared by all instances and read when init runs, so it must be filled before this view
		 * is constructed.
		 */
		public static ArrayList<AdsBean.Ads> adData = new ArrayList<AdsBean.Ads>();
		/**
		 * Base URL captured once at construction; the buy action appends "/alipay/?vl=1" to it.
		 */
		private String original_url;
		private Context context;
	public BottomAD(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public BottomAD(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	
	public BottomAD(Context context, AttributeSet attr,int defStyle)
	{
		super(context, attr,defStyle);
		this.context = context;
		init();

	}
	private void init()
	{
		original_url = MyApplication.getInstance().getUrl();
		RelativeLayout layout =(RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_bottom, this);
		bottom_ad_edit = (Button) layout.findViewById(R.id.bottom_ad_edit_id);
		bottom_ad_edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Edit mode needs adData to hold an entry at currentItem, whose id is passed as
				// the "adID" string extra.
				if(MyApplication.getInstance().getBottom_ad_edit() == 1){ // 点击编辑按钮(处于编辑状态)，跳转编辑界面
					Bundle bundle = new Bundle();
					bundle.putString("adID", ""+adData.get(currentItem).getAdvertising_id());
					Intent intent = new Intent(context, KSYEditUserAdActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else {// 点击购买按钮(处于购买状态)，跳到充送页面
					Intent intent = new Intent(context,KSYCoreWebViewActivity.class);
					String posturl = original_url+"/alipay/?vl=1";
					intent.putExtra("posturl",posturl);
					context.startActivity(intent);
				}
			}
		});

		ADViewsList = new ArrayList<View>();
		dotViewsList = new ArrayList<View>();

		viewPager = (ViewPager) layout.findViewById(R.id.viewpager);
		dotLayout = (LinearLayout) layout.findViewById(R.id.dotLayout);

		dotLayout.removeAllViews();

		if (MainActivity.isLogin) {
			ADViewsList.clear();
			for (int i = 0; i < adData.size(); i++) {
				ImageView img = new ImageView(context);
				// Each dot is 10 by 10 pixels with 4-pixel side margins; these LayoutParams sizes
				// are raw pixels, not dp.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
				lp.leftMargin = 4;
				lp.rightMargin = 4;
				dotLayout.addView(img, lp);
				dotViewsList.add(img);

				AdsBean.Ads ad = adData.get(i);
				// The ad's advertising type picks the ADLayout variant.
				int layoutID = ad.getAdvertising_type();
				ADLayout adlayout = new ADLayout(context, ad, layoutID);
				ADViewsList.add(adlayout);
				Log.e("xie", "加载底部广告" + i);
			}

			// True on this first pass, so the dot at currentItem (0) is focused and the rest
			// blurred.
			if (isFirstRun) {
				isFirstRun = false;
				for (int i = 0; i < dotViewsList.size(); i++) {
					if (i == currentItem) {
						(dotViewsList.get(currentItem))
								.setBackgroundResource(R.drawable.dot_focus);
					} else {
						(dotViewsList.get(i))
								.setBackgroundResource(R.drawable.dot_blur);
					}
				}
			}

			pagerAdapter = new MyViewPagerAdapter(ADViewsList);

			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new MyPageChangeListener());

			pagerAdapter.notifyDataSetChanged();
		}else {
			// No dots are added here, so dotViewsList stays empty and onPageSelected has nothing
			// to highlight.
			for (int i = 0; i < 2; i++) {
				ADLayout adlayout = new ADLayout(context, null, 9);
				ADViewsList.add(adlayout);

				// Adapter and listener are set on each pass; after the second pass the pager holds
				// both default pages.
				pagerAdapter = new MyViewPagerAdapter(ADViewsList);

				viewPager.setAdapter(pagerAdapter);
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
			}
		}
	}

	public class MyViewPagerAdapter extends PagerAdapter
	{
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews)
		{
			// Keeps the caller's list itself, so pages added to ADViewsList appear after
			// notifyDataSetChanged.
			this.mListViews = mListViews;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mListViews.get(position));

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each page view is added directly and returned as its own key, which isViewFromObject
			// matches by identity.
			container.addView(mListViews.get(position));

			return mListViews.get(position);
		}

		@Override
		public int getCount()
		{
			return mListViews.size();

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{

			return (arg0 == arg1);

		}

		@Override
		public int getItemPosition(Object object)
		{

			// The default returns POSITION_UNCHANGED, so existing pages stay in place when the
			// data set changes.
			return super.getItemPosition(object);

		}

		@Override
		public CharSequence getPageTitle(int position)
		{

			return super.getPageTitle(position);

		}

	}

	private class MyPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener
	{

		/**
		 * Set true when a SETTLING state is seen and false again on the next DRAGGING.
		 */
		boolean isAutoPlay = false;
		@Override
		public void onPageScrollStateChanged(int state)
		{
			switch (state)

			{
				// Wraps around only when IDLE follows a DRAGGING with no SETTLING in between: on
				// the last page it jumps to the first, on the first it jumps to the last; with a
				// single page both indices are 0 and setCurrentItem(0) keeps it in place.
				case ViewPager.SCROLL_STATE_IDLE:
					// 手动滑到首尾页时循环切换

					if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() -1 && !isAutoPlay)

					{
						viewPager.setCurrentItem(0);
					}
					else  if (viewPager.getCurrentItem() == 0 && !isAutoPlay)
					{
						viewPager.setCurrentItem(viewPager.getAdapter().getCount() -1);
					}

					break;

				case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动

					isAutoPlay = false;

					break;

				case ViewPager.SCROLL_STATE_SETTLING:// 自动滑动

					isAutoPlay = true;

					break;
			}
		}

	
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

	
		@Override
		public void onPageSelected(int position)
		{
			// currentItem feeds the edit button and the dot highlight in addBottomAD.
			currentItem = position;
			Log.e("xie", "currentItem" + currentItem);
			for (int i = 0; i < dotViewsList.size(); i++)
			{

				if (i == position)
				{
					dotViewsList.get(position).setBackgroundResource(R.drawable.dot_focus);

				} else
				{

					dotViewsList.get(i).setBackgroundResource(R.drawable.dot_blur);
				}

			}
		}
	}

	public static void upDataUI() {

	}


	/**
	 * 新添加底部广告
	 */
	public void addBottomAD() {
		// Runs only after the logged-in branch of init has cleared isFirstRun.
		if (!isFirstRun){
			// The new page is a type-1 ADLayout built with null ad data.
			ADViewsList.add(new ADLayout(context, null, 1));
			pagerAdapter.notifyDataSetChanged();
			Log.e("xie", "addView");

			dotLayout.removeAllViews();
			dotViewsList.clear();
			// Dots are rebuilt from adData.size(), not from ADViewsList, so the new ad must
			// already be in adData for dots and pages to line up.
			for (int i = 0; i < adData.size(); i++) {
				ImageView img = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
				lp.leftMargin = 4;
				lp.rightMargin = 4;
				dotLayout.addView(img, lp);
				dotViewsList.add(img);
			}

			for (int i = 0; i < dotViewsList.size(); i++) {
				if (i == currentItem) {
					(dotViewsList.get(currentItem))
							.setBackgroundResource(R.drawable.dot_focus);
				} else {
					(dotViewsList.get(i))
							.setBackgroundResource(R.drawable.dot_blur);
				}
			}
		}
	}


}
