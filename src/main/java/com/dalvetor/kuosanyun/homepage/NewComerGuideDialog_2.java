/*
 * Shows a centered guide dialog with a title and cover image. Its next button sends a GET request
 * with the stored user id, mark, post_id and ad_id. A status-200 reply supplies the title, link,
 * cover and description that shareToWechat sends to WechatMoments through ShareSDK, with this
 * dialog as the listener. A cancelled or completed share dismisses this dialog and opens
 * NewComerGuideDialog_3 with dateUrl, which is set from the same reply. A share error only shows a
 * toast and leaves this dialog open.
 */
package com.dalvetor.kuosanyun.homepage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.activitys.Common;
import com.dalvetor.kuosanyun.common.MyApplication;
import com.dalvetor.kuosanyun.socialShare.ShareModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewComerGuideDialog_2 extends Dialog implements PlatformActionListener{
	private RelativeLayout newcomer_skip_id_2,newcomer_next_id_2;
	private TextView newcomer_title;
	private ImageView newcomer_image;

	/**
	 * Set only by the five-argument constructor; onCreate puts title in the text view and loads
	 * cover into the image view.
	 */
	private String title, cover;

	private int ad_id, post_id;

	private Context mContext;
	private String original_url = MyApplication.getInstance().getUrl();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Filled from data_stat_url in a status-200 reply, before sharing starts, so that onCancel and
	 * onComplete can hand it to the third dialog; it stays null until such a reply is parsed.
	 */
	private String dateUrl;

	/**
	 * 重载的构造函数
	 */

	public NewComerGuideDialog_2(Context context, int theme) {
		// This constructor leaves post_id, ad_id, title and cover at 0 and null, so the request
		// and the views get those defaults.
		super(context, theme);

		mContext = context;

		Window dialogWindow = this.getWindow();
		// The transparent window background lets only the layout's own shapes show around the
		// centered content.
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
	}

	public NewComerGuideDialog_2( Context context, int post_id, int ad_id, String title, String cover ) {
		super(context);

		mContext = context;
		this.post_id = post_id;
		this.ad_id = ad_id;
		this.title = title;
		this.cover = cover;

		Window dialogWindow = this.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newcomer_guide_2);

		// Touching outside does not close the dialog; only the skip button or the end of a share
		// closes it.
		this.setCanceledOnTouchOutside(false);

		// The shared ImageLoader instance must be set up before displayImage below uses it.
		Common.initImageLoader(mContext);

		newcomer_skip_id_2 = (RelativeLayout) this.findViewById(R.id.newcomer_skip_id_2 );
		newcomer_next_id_2 = (RelativeLayout) this.findViewById(R.id.newcomer_next_id_2 );

		newcomer_title = (TextView) this.findViewById(R.id.newcomer_title_id);
		newcomer_image = (ImageView) this.findViewById(R.id.newcomer_image);

		newcomer_title.setText(title);

		imageLoader.displayImage(cover, newcomer_image );


		newcomer_skip_id_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		newcomer_next_id_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareArticle();
			}
		});

	}
	public void shareArticle(){
		// Falls back to an empty string when no "userId" is stored, and that empty value is still
		// sent as uid.
		String uid = PreferenceManager.getDefaultSharedPreferences(mContext).getString("userId", "");


		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.app.example/api/new_user/share/guide/";
		RequestParams params = new RequestParams();
		params.put("uid", uid );
		params.put("mark", MyApplication.getInstance().getMark());
		params.put("post_id", post_id );
		params.put("ad_id", ad_id );
		client.get(url, params, new AsyncHttpResponseHandler(){


			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				System.out.println("statusCode-------------------"+statusCode);
				String data = new String(responseBody);
				String title = null;
				String share_url = null;
				String cover=null;
				String description=null;

				try {
					JSONObject jsonObject = new JSONObject(data);
					// Any other status ends the handler silently and the dialog stays open; a
					// missing key makes getString throw, which is caught below, so no share
					// starts.
					if(jsonObject.getInt("status")==200){
						title = jsonObject.getString("title");
						share_url = jsonObject.getString("share_url");
						cover = jsonObject.getString("cover");

						description = jsonObject.getString("description");
						// Stored before shareToWechat so that the share callbacks can read it.
						dateUrl = jsonObject.getString("data_stat_url");

						shareToWechat( cover, description, title , share_url);
					}

				} catch (JSONException e) {
					Log.d("JSONException", "JSONException");
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// A failed request is only logged; the dialog stays open and the user can press
				// next again.
				error.printStackTrace();

			}

		});
	}



	boolean showShare;
	private void shareToWechat(String cover, String description, String title, String shareUrl) {
		ShareSDK.initSDK(mContext);
		// Set to true just before it is tested, so the share block below always runs.
		showShare = true;
		ShareSDK.initSDK(mContext);
		if (showShare) {
			ShareModel model = new ShareModel();
			model.setImageUrl(cover);
			model.setText(description);
			model.setTitle(title);
			model.setUrl(shareUrl);
			model.setShareType(Platform.SHARE_WEBPAGE );


			Platform.ShareParams sp = null;
			// The model was created just above, so this branch always runs and sp is never left
			// null.
			if (model != null) {
				sp = new Platform.ShareParams();
				sp.setShareType(model.getShareType());
				sp.setTitle(model.getTitle());
				sp.setText(model.getText());
				sp.setUrl(model.getUrl());
				// With SHARE_WEBPAGE set above, the else branch runs and the cover becomes the
				// image URL; the image path is still copied from the model afterwards.
				if (model.getShareType() == Platform.SHARE_IMAGE) {
					sp.setImagePath(model.getImagePath());
					Log.d("Share", "Path:" + model.getImagePath());
				} else {
					sp.setImageUrl(model.getImageUrl());
				}
				sp.setImagePath(model.getImagePath());
				Log.d("Share", "Path:" + model.getImagePath());
			}
			// Registering this dialog as the listener routes the result to onCancel, onComplete or
			// onError below.
			Platform plat = ShareSDK.getPlatform(mContext, "WechatMoments");
			plat.setPlatformActionListener(this);
			plat.share(sp);
		}

	}

	@Override
	public void onCancel( Platform platform, int action) {

		// A cancelled share moves on to the third dialog, just as a completed one does.
		this.dismiss();

		NewComerGuideDialog_3 dialog = new NewComerGuideDialog_3( mContext, dateUrl );
		dialog.show();
	}

	@Override
	public void onComplete( Platform platform, int action, HashMap<String, Object> result ) {

		dismiss();

		NewComerGuideDialog_3 dialog = new NewComerGuideDialog_3( mContext, dateUrl );
		dialog.show();


	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// The dialog stays open, so pressing next again issues a fresh request and share.
		Toast.makeText(mContext, "分享出错,请重试一次.", Toast.LENGTH_SHORT).show();
	}
}
