/*
 * Runs the login and registration screen. Two tabs share one activity: onCreate binds the views,
 * fetches site statistics for the footer and opens on the login tab when the launching intent asks
 * for it. onClick routes clicks to the register, code-request, login and forgot-password actions.
 * A successful registration goes straight into login with the same phone and password. A
 * successful login stores a cookie string and the user id in the default shared preferences, then
 * opens MainActivity. A code request starts a one-second Timer whose ticks reach the UI thread
 * through handler, which counts down GET_CODE_TIME.
 */
package com.dalvetor.kuosanyun.homepage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.activitys.MainActivity;
import com.dalvetor.kuosanyun.common.BaseActivity;
import com.dalvetor.kuosanyun.common.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginAndRegisterActivity extends BaseActivity implements View.OnClickListener, LoginAndRegisterLayout.KeyBordStateListener{

	private RelativeLayout register;
	private LinearLayout register_layout;
	private ImageView register_image_selected;
	private EditText register_phone_editText;
	private EditText register_code_editText;
	private EditText register_name_editText;
	private EditText register_pwd_editText;
	private Button register_btn;

	private RelativeLayout login;
	private LinearLayout login_layout;
	private ImageView login_image_selected;
	private EditText login_phone_editText;
	private EditText login_pwd_editText;
	private Button login_btn;
	
	private TextView register_send_code_btn;
	private TextView forgetPWD_btn;
	private TextView login_text;
	private TextView register_text;
	
	private TextView textView_1;
	private TextView textView_2;
	private TextView textView_3;
	
	/**
	 * Created on each successful code request, and cancelled when the countdown ends, when a new
	 * request arrives or in onDestroy.
	 */
	private Timer timer;
	/**
	 * Seconds left in the resend countdown; handler decrements it on each tick and puts it back to
	 * 60 once it reaches -1.
	 */
	private int GET_CODE_TIME = 60 ;

	private LoginAndRegisterLayout resizeLayout;
	private RelativeLayout OEMLayout_1;
	private RelativeLayout OEMLayout_2;
	private ScrollView mScrollView;

	private String mark;

	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Emptied after each successful login, so the cookie maps of one login are not joined into the
	 * next.
	 */
	public ArrayList<Map<String,String>> lists = new ArrayList<Map<String,String>>();//接收后台返回的cookie，转换为Map
	public Map<String,String> mm = null;
	public String houhe;//拼接后面的cookie
	String Mycookies = "";//定义一个字符串，保存内容，设置cookies
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		// mark is sent as a parameter with every request this activity makes.
		mark = MyApplication.getInstance().getMark();
		context = this;
		initView();

		//判断是否为登录界面，是的话，默认跳转到登录界面
		if (getIntent().getExtras().getString("login_register").equals("login")){
			// Reached only when the extra equals login; the intent must carry a login_register
			// string extra, since a missing bundle or key throws before this test. Otherwise the
			// views keep the visibility given in the layout file.
			login_layout.setVisibility(View.VISIBLE);
			register_layout.setVisibility(View.GONE);
			register_image_selected.setVisibility(View.GONE);
			login_image_selected.setVisibility(View.VISIBLE);
			login_text.setTextColor(getResources().getColor(R.color.ksy_green));
			register_text.setTextColor(getResources().getColor(R.color.text_register_label));
		}
	}


	private void initView() {
		register = (RelativeLayout) findViewById(R.id.register_id);
		register_layout = (LinearLayout) findViewById(R.id.register_layout_id);
		register_image_selected = (ImageView) findViewById(R.id.register_selected_image_id);
		register_phone_editText = (EditText) findViewById(R.id.register_phone_id);
		register_code_editText = (EditText) findViewById(R.id.register_code_id);
		register_name_editText = (EditText) findViewById(R.id.register_name_id);
		register_pwd_editText = (EditText) findViewById(R.id.register_pwd_id);
		register_btn = (Button) findViewById(R.id.register_btn_id);

		login = (RelativeLayout) findViewById(R.id.login_id);
		login_layout = (LinearLayout) findViewById(R.id.login_layout_id);
		login_image_selected = (ImageView) findViewById(R.id.login_selected_image_id);
		login_phone_editText = (EditText) findViewById(R.id.login_phone_id);
		login_pwd_editText = (EditText) findViewById(R.id.login_pwd_id);
		login_btn = (Button) findViewById(R.id.login_btn_id);

		register_send_code_btn = (TextView) findViewById(R.id.register_send_code_id);
		forgetPWD_btn = (TextView) findViewById(R.id.forgetPWD_btn_id);
		login_text = (TextView) findViewById(R.id.login_text_id);
		register_text = (TextView) findViewById(R.id.register_text_id);

		textView_1 = (TextView) findViewById(R.id.login_text_1_id);
		textView_2 = (TextView) findViewById(R.id.login_text_2_id);
		textView_3 = (TextView) findViewById(R.id.login_text_3_id);

		resizeLayout = (LoginAndRegisterLayout) findViewById(R.id.resizeLayout);
		OEMLayout_1 = (RelativeLayout) findViewById(R.id.OEMLayout_1_id);
		OEMLayout_2 = (RelativeLayout) findViewById(R.id.OEMLayout_2_id);

		login.setOnClickListener(this);
		register.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		register_send_code_btn.setOnClickListener(this);
		forgetPWD_btn.setOnClickListener(this);
		resizeLayout.setKeyBordStateListener(this);

		// Started during setup; if the request fails or the body cannot be parsed, the footer
		// TextViews keep their layout text.
		getButtomAd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_id:  //注册界面
				login_layout.setVisibility(View.GONE);
				register_layout.setVisibility(View.VISIBLE);
				register_image_selected.setVisibility(View.VISIBLE);
				login_image_selected.setVisibility(View.GONE);
				register_text.setTextColor(getResources().getColor(R.color.ksy_green));
				login_text.setTextColor(getResources().getColor(R.color.text_register_label));
				break;
			case R.id.login_id:  //登录界面
				login_layout.setVisibility(View.VISIBLE);
				register_layout.setVisibility(View.GONE);
				register_image_selected.setVisibility(View.GONE);
				login_image_selected.setVisibility(View.VISIBLE);
				login_text.setTextColor(getResources().getColor(R.color.ksy_green));
				register_text.setTextColor(getResources().getColor(R.color.text_register_label));
				break;
			case R.id.register_send_code_id: //获取验证码
				getCode();
				break;
			case R.id.register_btn_id:   //注册按钮
				register();

				break;
			case R.id.login_btn_id:   //登录按钮
				// Login reads the login fields here; register later reuses login with the register
				// fields instead.
				login(login_phone_editText.getText().toString(),login_pwd_editText.getText().toString());
				break;
			case R.id.forgetPWD_btn_id:   //忘记密码
				forgetPassWord();
				break;
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.app-service.example/api/app/register/";
		RequestParams params = new RequestParams();
		params.put("mark",mark);
		params.put("mobile", register_phone_editText.getText().toString());
		params.put("code", register_code_editText.getText().toString());
		params.put("name", register_name_editText.getText().toString());
		params.put("pwd", register_pwd_editText.getText().toString());
		client.post(url, params,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode );
				String data = new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
					// The server's msg is shown whatever the status, so a refused registration
					// reaches the user only through this toast.
					Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
					if (status == 200) {  //请求成功
						// On success the user is logged in at once, by re-reading the phone and
						// password fields when the response arrives.
						login(register_phone_editText.getText().toString(),register_pwd_editText.getText().toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A body that is not JSON, or that lacks status or msg, ends here.
					showToast("服务端连接异常");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				showToast("服务端连接异常");
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.app-service.example/api/adkaklka/jahdj/";
		RequestParams params = new RequestParams();
		params.put("mark",mark);
		params.put("action", "1");
		params.put("mobile", register_phone_editText.getText().toString());
		client.get(url, params,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode );
				String data = new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
					Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
					if (status == 200) {  //获取验证码成功
						register_send_code_btn.setTextColor(getResources().getColor(R.color.ksy_green));
						// Cancelling first stops an earlier timer from ticking the same counter
						// alongside the new one.
						if (timer != null) {
							timer.cancel();
						}
						timer = new Timer();
						// TimerTask runs on the Timer's own thread, so each tick only posts an
						// empty message and handler changes the views on the main thread. With
						// delay 0, the first tick comes at once.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								handler.sendMessage(new Message());
							}
						}, 0, 1000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("服务端连接异常");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				showToast("服务端连接异常");
			}
		});
	}

	/**
	 * 登录
	 */
	private void login(String mobile,String pwd) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.app-service.example/api/app/login/";
		RequestParams params = new RequestParams();
		params.put("mark",mark);
		params.put("mobile",mobile);
		params.put("pwd",pwd);
		client.post(url, params,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode );
				String data = new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
					Toast.makeText(context,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
					if (status == 200) {  //登录成功
						JSONObject info = jsonObject.getJSONObject("info");
						JSONObject user  = info.getJSONObject("user");
						//设置cookie
						JSONArray cookies = info.getJSONArray("_cookies");
						for (int k = 0; k < cookies.length(); k++) {
							JSONObject cookie_total = cookies.getJSONObject(k);
							Iterator it = cookie_total.keys();
							mm = new HashMap<String,String>();
							while (it.hasNext()){
								String he = it.next().toString();
								mm.put(he, cookie_total.get(he.toString()).toString());
							}
							lists.add(mm);
						}
						// Reset before rebuilding, so a repeat login does not append to the
						// previous string.
						Mycookies = "";
						for (int q = 0; q < lists.size(); q++) {
							houhe ="";
							// Example: {name: sid, value: abc, path: /} gives sid=abc;path=/; and
							// several cookies are joined with nothing between them but these
							// semicolons. Keys other than name and value follow in HashMap order,
							// which is unspecified.
							houhe += lists.get(q).get("name")+"="+lists.get(q).get("value")+';';
							for (Map.Entry<String, String> entry : lists.get(q).entrySet()) {
								if (!entry.getKey().equals("name") && !entry.getKey().equals("value")) {
									houhe += entry.getKey() + "=" + entry.getValue()+";";
								}
							}
							Mycookies += houhe;
						}
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LoginAndRegisterActivity.this);
						SharedPreferences.Editor editor = sp.edit();
						// Stored under cookie in the default preferences, replacing any earlier
						// value.
						editor.putString("cookie", Mycookies);
						editor.commit();
						lists.clear();

						Log.i("login---", "cookie saved") ;
						// user_id must be present in info.user, or a JSONException skips
						// loginSuccess after the cookie has already been saved.
						loginSuccess(user.getString("user_id"));

					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("服务端连接异常");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				showToast("服务端连接异常");
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops further ticks, so handler is not sent messages after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	//前往忘记密码界面
	private void forgetPassWord() {
		startActivity(new Intent(context,ForgetPassWordActivity.class));
	}

	//登录成功后，保存userid
	private void loginSuccess(String uid) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userId", uid);
		editor.commit();
		// Static flags on MainActivity, set before it is started.
		MainActivity.isLogin = true;
		MainActivity.isRefreshDate = true;
		startActivity(new Intent(this,MainActivity.class));
		// finish removes this screen, so going back from MainActivity does not return here.
		finish();
	}

	//刷新计时器
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Trace: 60 becomes 59 on the first tick and the label steps down to 0. On the next
			// tick the counter is -1, and the label is restored in the same call, so -1 is never
			// drawn. The counter then goes back to 60, about 61 seconds in all.
			register_send_code_btn.setText((--GET_CODE_TIME) + "");
			// Keeps the button unclickable for the whole countdown, so no new code can be
			// requested meanwhile.
			register_send_code_btn.setClickable(false);
			if (GET_CODE_TIME == -1) {
				timer.cancel();
				register_send_code_btn.setTextColor(getResources().getColor(R.color.blue));
				register_send_code_btn.setClickable(true);
				register_send_code_btn.setText("获取验证码");
				GET_CODE_TIME=60;
			}
		}
	};

	//底部刷新数据
	private void getButtomAd() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.app-service.example/api/all/stat/";
		RequestParams params = new RequestParams();
		params.put("mark",mark);
		client.get(url, params,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode );
				String data = new String(responseBody);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
					// All three fields are read before status is checked, so a body missing any of
					// them ends in the catch with no toast.
					int text1 = jsonObject.getInt("all_user_count");
					int text2 = jsonObject.getInt("all_view_count");
					String name = jsonObject.getString("name");
					if (status == 200) {  //请求成功
						textView_1.setText(""+text1);
						textView_2.setText(""+text2);
						textView_3.setText(name);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	@Override
	public void stateChange(int state) {
		switch (state) {
			case LoginAndRegisterLayout.KEYBORAD_HIDE:
				OEMLayout_1.setVisibility(View.VISIBLE);
				OEMLayout_2.setVisibility(View.VISIBLE);
				break;
			case LoginAndRegisterLayout.KEYBORAD_SHOW:
				OEMLayout_1.setVisibility(View.GONE);
				OEMLayout_2.setVisibility(View.GONE);
				break;
		}
	}
}
