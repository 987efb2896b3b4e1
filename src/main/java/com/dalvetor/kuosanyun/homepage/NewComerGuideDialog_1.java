/*
 * Shows the first step of the newcomer guide: a centered dialog with a transparent background, a
 * text field, a skip button that dismisses it and a next button that sends the text. createAD
 * sends the description with the saved userId. On status 200 it replaces this dialog with
 * NewComerGuideDialog_2, built from the returned post_id, ad_id, title and cover. On a failed
 * request or any other status, this dialog stays open and shows no message.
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
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.common.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
 新手指路对话框1
 */
public class NewComerGuideDialog_1 extends Dialog {
	private Context mContext;
	private RelativeLayout newcomer_skip_id;
	private RelativeLayout newcomer_next_id;
	private EditText newcomer_edit;
	private String original_url;

	/**
	 * Both constructors give the window the same look; the window already exists here, before
	 * onCreate, so its background and gravity can be set early.
	 */
	public NewComerGuideDialog_1(Context context) {
		super(context);
		original_url = MyApplication.getInstance().getUrl();
		mContext = context;
		Window dialogWindow = this.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
	}

	public NewComerGuideDialog_1(Context context, int theme) {
		super(context, theme);
		original_url = MyApplication.getInstance().getUrl();
		mContext = context;
		Window dialogWindow = this.getWindow();
		dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taps outside the window do not close it; the skip button dismisses it.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.layout_newcomer_guide_1);
		// Resize lets the layout shrink when the keyboard opens, and hidden keeps the keyboard
		// closed when the dialog first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //使EditView获取焦点时，软键盘不会出现
		newcomer_skip_id = (RelativeLayout) findViewById(R.id.newcomer_skip_id);
		newcomer_next_id = (RelativeLayout) findViewById(R.id.newcomer_next_id);
		newcomer_edit = (EditText) findViewById(R.id.newcomer_edit);
		//点击跳过
		newcomer_skip_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		//写点创造一篇广告
		newcomer_next_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createAD();
			}
		});
	}

	/**
	 * 创建广告
	 */
	public void createAD() {
		// An empty string when no user id has been saved; it is then sent as it is.
		String uid = PreferenceManager.getDefaultSharedPreferences(mContext).getString("userId", "");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.app-service.example/api/new_user/guide/";
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		// The field's text is sent even when it is empty.
		params.put("description", newcomer_edit.getText().toString());

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode );
				String data = new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
					// Only status 200 moves on to the next step; any other status is ignored with
					// no message.
					if (status == 200) {  //请求成功
						// post_id, title, cover and ad_id are all required; a missing one throws
						// before dismiss and keeps this dialog open.
						int post_id = jsonObject.getInt("post_id");
						String title = jsonObject.getString("title");
						String cover = jsonObject.getString("cover");
						int ad_id = jsonObject.getInt("ad_id");
						// Dismissed before the second dialog is shown, so only one guide step is
						// on screen; mContext is passed on so dialog 2 uses the same context.
						NewComerGuideDialog_1.this.dismiss();
						NewComerGuideDialog_2 dialog2 = new NewComerGuideDialog_2(mContext, post_id, ad_id, title, cover);
						dialog2.show();
					}

				} catch (JSONException e) {
					Log.d("JSONException","JSONException");
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}
}
