/*
 * Builds one bottom-ad page: the constructor inflates the layout chosen by adType (1 to 9) into
 * this LinearLayout and, only when MainActivity.isLogin is true, fills its image and text views
 * from the given ad. Images are fetched through the shared ImageLoader, which initImageLoader
 * configures at the start of every initView call. Types 6 to 8 show only a text line, type 9
 * inflates a default layout with no data, and other values leave the view empty.
 */
package com.dalvetor.kuosanyun.bottomAD;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.activitys.MainActivity;
import com.dalvetor.kuosanyun.bean.AdsBean;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ADLayout extends LinearLayout {
	/**
	 * Root returned by inflate; because inflate attaches to this, it is this same ADLayout, cast
	 * to LinearLayout.
	 */
	private LinearLayout layout;
	private TextView mTitle;
	private TextView mDialogue;
	private TextView mDialogue_2;
	private RoundImageView imageView_1;
	private ImageView imageView_2;
	public static TextView textView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;

	/**
	 * ads is only read inside the isLogin checks, so it may be null for a logged-out user; type 9
	 * never reads it.
	 */
	public ADLayout(Context context, AdsBean.Ads ads, int adType) {
		super(context);
		this.context = context;
		initView(ads, adType);

	}

	/**
	 * 加载底部广告
	 *
	 */
	public void initView(AdsBean.Ads ads, int adType) {
		initImageLoader(context);
		switch (adType) {
			case 1: // 图文广告
				// Inflation happens only on the first initView call for this instance; a later
				// call with another type reuses the layout already inflated and looks up views in
				// it.
				if (layout == null) {
					layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_bottom_tuwen, this);
				}

				imageView_1 = (RoundImageView) layout.findViewById(R.id.AD_image_1);
				mTitle = (TextView) layout.findViewById(R.id.AD_textView_1);
				mDialogue = (TextView) layout.findViewById(R.id.AD_textView_2);

				// Logged-out users get the bare layout with no image or text filled in.
				if (MainActivity.isLogin) {
					imageLoader.displayImage(ads.getShow_image(), imageView_1);
					imageView_1.setType(1);
					mTitle.setText(ads.getTitle());
					mDialogue.setText(ads.getDescription());
				}

				break;
			case 2: // 通栏图广告
				if (layout == null) {
					layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_bottom_tonglantu, this);
				}

				imageView_2 = (ImageView) layout.findViewById(R.id.bottom_ad_image_id);
				if (MainActivity.isLogin) {
					imageLoader.displayImage(ads.getShow_image(), imageView_2);
				}

				break;
			case 3: // 名片广告
				if (layout == null) {
					layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_bottom_mingpian, this);
				}

				imageView_1 = (RoundImageView) layout.findViewById(R.id.AD_image_1);
				mTitle = (TextView) layout.findViewById(R.id.AD_textView_1);
				mDialogue = (TextView) layout.findViewById(R.id.AD_textView_2);
				mDialogue_2 = (TextView) layout.findViewById(R.id.AD_textView_3);

				if (MainActivity.isLogin) {
					imageLoader.displayImage(ads.getShow_image(), imageView_1);
					// Card and coupon types pass 0 to setType, while types 1 and 4 pass 1.
					imageView_1.setType(0);
					mTitle.setText(ads.getMobile());
					mDialogue.setText(ads.getName());
					mDialogue_2.setText(ads.getAddress());
				}

				break;
			case 4: // 二维码广告
				if (layout == null) {
					layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_bottom_erweima, this);
				}

				imageView_1 = (RoundImageView) layout.findViewById(R.id.AD_image_1);
				mTitle = (TextView) layout.findViewById(R.id.AD_textView_1);

				if (MainActivity.isLogin) {
					imageLoader.displayImage(ads.getShow_image(), imageView_1);
					imageView_1.setType(1);
					mTitle.setText(ads.getDescription());
				}
				break;
			case 5: // 优惠券广告
				if (layout == null) {
					layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_bottom_youhuiquan, this);
				}

				imageView_1 = (RoundImageView) layout.findViewById(R.id.AD_image_1);
				mTitle = (TextView) layout.findViewById(R.id.AD_textView_1);
				mDialogue = (TextView) layout.findViewById(R.id.AD_textView_2);

				if (MainActivity.isLogin) {
					imageLoader.displayImage(ads.getShow_image(), imageView_1);
					imageView_1.setType(0);
					// Title joins name, amount and a yuan-coupon suffix, e.g. name "Shop" with
					// amount 20 gives "Shop20元优惠券".
					mTitle.setText(ads.getName() + ads.getAmount() + "元优惠券");
					mDialogue.setText(ads.getAddress());
				}
				break;
			case 6: // 跑马灯广告
				if (layout == null) {
					layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_bottom_paomadeng, this);
				}
				mTitle = (TextView) layout.findViewById(R.id.marqueeTextViewId);

				if (MainActivity.isLogin) {
					// getDescription() must not be null here, since its length is read right away.
					String str = ads.getDescription();
					// Shorter descriptions get more trailing spaces: under 5 characters the
					// longest run, 5 to 9 a shorter one, 10 to 14 the shortest, 15 or more none; a
					// 12-character text fails the first two tests and takes the third branch.
					if (str.length() < 5) {
						str += "                          ";
					} else if (5 <= str.length() && str.length() < 10) {
						str += "                    ";
					} else if (10 <= str.length() && str.length() < 15) {
						str += "          ";
					}

					Log.i("text", "" + str.length());
					mTitle.setText(str);
					mTitle.setFocusable(true);
					mTitle.setText(str);
				}
				break;
			case 7: // 滑动解锁广告
				if (layout == null) {
					layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_bottom_slideunlock, this);
				}

				mTitle = (TextView) layout.findViewById(R.id.marqueeTextViewId);

				if (MainActivity.isLogin) {
					String str = ads.getDescription();
					Log.i("text", "" + str.length());
					mTitle.setText(str);
					mTitle.setFocusable(true);
					mTitle.setText(str);
				}
				break;
			case 8: // 固定车贴广告
				if (layout == null) {
					layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_bottom_car, this);
				}

				mTitle = (TextView) layout.findViewById(R.id.carTextViewId);

				if (MainActivity.isLogin) {
					String str = ads.getDescription();
					Log.i("text", "" + str.length());
					mTitle.setText(str);
					mTitle.setFocusable(true);
					mTitle.setText(str);
				}
				break;

			case 9: // 默认广告
				if (layout == null) {
					layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ad_bottom_default, this);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Static, so the shared ImageLoader singleton is configured without an instance: thread
	 * priority NORM_PRIORITY - 2 gives 3, LIFO order serves the most recently requested image
	 * first, disc cache file names are MD5 hashes of the image URI, and only one size of each
	 * image is kept in memory.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configurationg
		ImageLoader.getInstance().init(config);
	}
}
