/*
 * Both buttons share one click handler, which builds a form from mark and the typed mobile. The
 * send-code button then asks for a code with a GET carrying action 2; the other button POSTs the
 * code and the new password. The server's msg is shown as a toast for either reply. Only a submit
 * answered with status 200 closes the screen, and network failures are only logged.
 */
package com.dalvetor.kuosanyun.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.common.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** Sets a new password with a code sent to the mobile. */
public class ForgetPassWordActivity extends Activity implements View.OnClickListener {
	private EditText phone_editText;
	private EditText code_editText;
	private EditText pwd_editText;
	private String mark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		// The build's mark from the application, sent with every request here.
		mark = MyApplication.getInstance().getMark();
		phone_editText = (EditText) findViewById(R.id.forget_phone_id);
		code_editText = (EditText) findViewById(R.id.forget_code_id);
		pwd_editText = (EditText) findViewById(R.id.forget_pwd_id);
		findViewById(R.id.forget_send_code_id).setOnClickListener(this);
		findViewById(R.id.forget_btn_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		RequestParams params = new RequestParams();
		params.put("mark", mark);
		params.put("mobile", phone_editText.getText().toString());
		String url;
		if (v.getId() == R.id.forget_send_code_id) {  //获取验证码
			url = "https://api.app-service.example/api/adkaklka/jahdj/";
			params.put("action", "2");
		} else {  //重设密码
			url = "https://api.app-service.example/api/app/forget_pwd/";
			params.put("code", code_editText.getText().toString());
			params.put("pwd", pwd_editText.getText().toString());
		}
		// Only the two buttons have this listener, so submit is false exactly for the send-code
		// button.
		final boolean submit = v.getId() == R.id.forget_btn_id;
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// A reply without msg or status throws JSONException, which is only logged, so
					// no toast appears.
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					Toast.makeText(ForgetPassWordActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					// A send-code reply never closes the screen, even with status 200.
					if (submit && jsonObject.getInt("status") == 200) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		};
		if (submit) {
			new AsyncHttpClient().post(url, params, handler);
		} else {
			new AsyncHttpClient().get(url, params, handler);
		}
	}
}
