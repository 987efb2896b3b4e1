/*
 * Shows the web page named by the "posturl" extra in a WebView and connects that page to native
 * features: sharing, taking or picking photos and uploading them as base64, ad and article editing
 * screens, and an in-app payment. onCreate may forward some URLs to other activities; otherwise it
 * configures the WebView, syncs a stored cookie, loads the URL and shows toolbar buttons chosen by
 * substrings of the URL. Page scripts call the "client" bridge (JsOperation), which stores values
 * in activity fields and either posts a numbered message to the Handler built in onCreate or uses
 * runOnUiThread, so dialogs, screens and the payment flow start on the main thread. Picked,
 * captured or cropped images come back through onActivityResult, are posted to the server, and the
 * server's reply is handed back to the page through javascript: URLs. Share SDK callbacks are
 * routed through UIHandler to handleMessage, which reports failures and dismisses any open share
 * window.
 */
package com.dalvetor.kuosanyun.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.alipay.sdk.app.PayTask;
import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.alipaySDK.PayResult;
import com.dalvetor.kuosanyun.alipaySDK.SignUtils;
import com.dalvetor.kuosanyun.common.CookieHelper;
import com.dalvetor.kuosanyun.common.LinkJudge;
import com.dalvetor.kuosanyun.common.MyApplication;
import com.dalvetor.kuosanyun.common.NetWorkUtil;
import com.dalvetor.kuosanyun.customView.SelectPicPopupWindow;
import com.dalvetor.kuosanyun.socialShare.ShareModel;
import com.dalvetor.kuosanyun.socialShare.SharePopupWindow;
import com.dalvetor.kuosanyun.ui.MoreWindow;
import com.dalvetor.kuosanyun.ui.RoundSpinView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class KSYCoreWebViewActivity extends Activity implements
		OnClickListener, PlatformActionListener, Handler.Callback {
 
	private WebView webView;
	private ProgressBar bar;
	private TextView titleTextView;
	/**
	 * Starts as the "posturl" extra. onActivityResult rewrites it when an edited post returns a
	 * new id, and WVClient compares link targets against it to decide whether a link opens a new
	 * activity.
	 */
	private String webUrl;
	/**
	 * Holds the last cropped image as a "data:image/jpeg;base64," string, as it was just before
	 * upload.
	 */
	private String base64;
	private Context context;
	/**
	 * Holds the result of the most recent LinkJudge.judge call. onCreate, onClick and WVClient all
	 * overwrite it before reading it, so no value carries over between those uses.
	 */
	private boolean urlFlags;
	//版本
	private String version;
	// 分享
	private String ShareText;
	/**
	 * This field and the two below, together with ShareText, are written by the JsOperation share
	 * methods on the bridge thread and read later inside runOnUiThread runnables.
	 */
	private String shareImageurl;
	private String shareUrl;
	private String shareTitle;
	/**
	 * A new popup is created on each shareDirectAritcle or shareUrl call; handleMessage, onPause
	 * and onRestart only act on it when it is non-null.
	 */
	private SharePopupWindow share;
	/**
	 * Request code for the child copy of this activity opened by the add button; that child's
	 * "flag" result extra decides whether this page reloads.
	 */
	private static final int WEB_SKIP = 11;
	/**
	 * Request code for KSYEditAriticleActivity. Its result is handled before the RESULT_OK check
	 * in onActivityResult, so it is processed whatever result code comes back.
	 */
	private static int editRequestCode = 1;
	private Boolean flag;
	/**
	 * Prevents a second MoreWindow from opening while one is showing. shareAritcle sets it to
	 * true; the window's dismiss listener, handleMessage and onPause set it back to false.
	 */
	private Boolean showShare;
	    //MoreWindow 
    MoreWindow mMoreWindow;
	// 支付宝
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Handler message codes. The pay thread posts SDK_PAY_FLAG (1), and SDK_CHECK_FLAG (2) toasts
	 * msg.obj. The other codes the handler reads (12, 22, 23, 24, 50) are written as literals by
	 * JsOperation.
	 */
	private static final int SDK_CHECK_FLAG = 2;
	private Handler handler;
	/**
	 * File name under the external storage root. startCapture tells the camera to write here, and
	 * the CAMERA_WITH_DATA result reads the photo back from the same path.
	 */
	public static final String TMP_PATH = "clip_temp.jpg";
	//add photo
	public static final String IMAGE_URI = "iamge_uri";
	/**
	 * Output file for a camera shot started from vhomePickPhotoAction. It is read back under
	 * REQ_CODE_CAMERA and sent to the crop screen.
	 */
	public Uri mCameraImageUri;
	/**
	 * Result code for KSYCropPhotoActivity. Like editRequestCode, it is handled before the
	 * RESULT_OK check and only needs non-null data carrying a "bitmap" byte array.
	 */
	public static final int REQ_CODE_PHOTO_CROP = 102;
	public static final int REQ_CODE_GALLERY = 201;
	public static final int REQ_CODE_CAMERA = 203;
	public static final int REQ_CODE_CROPPhOTO = 204;
	/**
	 * Evaluated once when the class loads: the public DCIM directory plus "/Camera".
	 * vhomePickPhotoAction stores timestamped camera shots here.
	 */
	public static final String IMAGE_SAVE = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			+ "/Camera";
	//top edit
	public static final int TOP_EDIT = 13; 
	
	/**
	 * Payment settings filled in by get_alipay_account from the server's "info" object. Being
	 * static, they are shared by every instance of this activity. pay stops with a warning dialog
	 * if any of the three is empty.
	 */
	public static String PARTNER;
	public static String SELLER;
	public static String RSA_PRIVATE;
	private View alipay_view;
	/**
	 * Stays true until the first onPageFinished. While it is true, WVClient lets accepted links
	 * load inside this WebView instead of opening a new activity; nothing in this class sets it
	 * back to true.
	 */
	private Boolean isloading = true;
	// 收到广告保存广播后刷新页面
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		// Reloads the page when a local broadcast with action "android.provider.userad.savead"
		// arrives. onCreate registers it and onDestroy unregisters it.
		@Override
		public void onReceive(Context context, Intent intent) {
			webView.reload();
		}
	};
	/**
	 * price, subject and body come from the page's alipay() call. They feed getOrderInfo and,
	 * afterwards, alipay_sell.
	 */
	private String price;
	private String subject;
	private String body;
	/**
	 * Set by getOutTradeNo each time an order string is built, then reported to the server by
	 * alipay_sell.
	 */
	private String trade_no;
	/**
	 * Crop ratio string from takePhotoForVhome, passed as the "scale" extra to
	 * KSYCropPhotoActivity.
	 */
	private String proportion;
	/**
	 * Request codes for the album picker (4) and the camera started by startCapture (2). These
	 * results are handled only when resultCode is RESULT_OK.
	 */
	private	final int START_ALBUM_REQUESTCODE = 4;  
	private	final int CAMERA_WITH_DATA = 2;  
	private final int CROP_RESULT_CODE = 3;
	/**
	 * Chooses what happens after a camera or album image is encoded. Only the value 1 leads to
	 * uploadEditImg, and the declaration is this field's only assignment in the class.
	 */
	private	int takePhotoType=1; 
	//基本链接
	private String api = "https://api.m.app.example";
	/**
	 * Photo menu popup that itemsOnClick dismisses before starting the camera or the album. The
	 * api base URL above is the prefix for every server endpoint this class calls.
	 */
	SelectPicPopupWindow menuWindow;
	// 拍照/相册弹窗的按钮点击
	private OnClickListener itemsOnClick = new OnClickListener() {
		// The take-photo and pick-photo buttons start the same flows as showPostMenu; clicks from
		// any other view id only dismiss the popup.
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				startCapture();
				break;
			case R.id.btn_pick_photo:
				startAlbum();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onStart() {
		Log.d("KSYCoreWebViewActivity", "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and share SDK init run every time the activity returns to the
		// foreground. The share SDK is stopped again in onDestroy.
		MobclickAgent.onResume(this);
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
        // Unregisters the receiver registered in onCreate so the local broadcast manager keeps no
        // reference to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcastReceiver); 
	}

	@Override
	protected void onRestart() {
		Log.d("KSYCoreWebViewActivity", "onRestart");

		// When the activity comes back to the front, any loading HUD left showing by
		// SharePopupWindow or MoreWindow is hidden. Each one is checked only if it exists.
		if (share != null && share.isloading) {
			share.hideHUD();
		}

		if (mMoreWindow != null && MyApplication.getInstance().isloading()) {
			mMoreWindow.hideHUD();
		}

		super.onRestart();
	}

	/**
	 * Forwards some URLs to dedicated screens, then builds the WebView, bridge, progress bar and
	 * toolbar for the rest. The message Handler is created last, so bridge messages are only
	 * handled once onCreate has finished.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ksycore_webview);
		 // Registered before the page loads so that a save broadcast arriving at any point in this
		 // activity's life triggers a reload.
		 IntentFilter intentFilter=new IntentFilter("android.provider.userad.savead");  
	        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, intentFilter); 

		context = KSYCoreWebViewActivity.this;
		showShare = false;
		Common.initImageLoader(context);
		Intent intent = getIntent();
		// The caller must supply "posturl". Every substring test below dereferences webUrl.
		String posturl = intent.getStringExtra("posturl");
		webUrl = posturl;
		
		Log.i("weburl---", webUrl);
		//判断是否跳转         购买图片URL：
		if(webUrl.contains("KSYImageAD")){
			// Each forwarding block starts another activity and calls finish() only if LinkJudge
			// accepts the URL. finish() does not end onCreate, so the WebView setup below still
			// runs, and a URL matching several markers can start several activities.
			urlFlags = LinkJudge.judge(webUrl);
			if(urlFlags){
				//跳转EditTopAdActivity
				Log.i("flag", "true");
				Intent intent3 = new Intent(this,EditTopAdActivity.class);
				startActivity(intent3);
				this.finish();
			}
		}
		
		//判断是否跳转         购买结果URL：
		if(webUrl.contains("/card/cardedit/list/")){
			urlFlags = LinkJudge.judge(webUrl);
			if(urlFlags){
				//跳转WebActivity
				Intent intent2 = new Intent(this,WebActivity.class);
				// Hands the same URL to WebActivity unchanged.
				intent2.putExtra("posturl", webUrl);
				startActivity(intent2);
				this.finish();
			}
		}
		//判断是否跳转    数据统计URL
		if(webUrl.contains("history")){
			urlFlags =  LinkJudge.judge(webUrl);
			if(urlFlags){
				//跳转统计数据页
				Bundle bundle = new Bundle();
				// KSYSegmentWebActivity receives two titled URLs: this page under "sideName"/"url"
				// and a fixed second page under "name2"/"url2".
				bundle.putString("sideName", "数据统计");
				bundle.putString("url", webUrl);
				bundle.putString("url2", "https://h5.m.app.example/ad/coupon/log/?vl=1");
				bundle.putString("name2", "优惠券领取");
				Intent segmentIntent = new Intent(this, KSYSegmentWebActivity.class);
				segmentIntent.putExtras(bundle);
				startActivity(segmentIntent);
				this.finish();
			}
		}
	
	// By this point webUrl is final for the first load, unless a forwarding block above has
	// already finished the activity.
	System.out.println("webUrl-----------"+webUrl);
		RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.btn_back);
		leftBtn.setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.ksy_core_progress);
		titleTextView = (TextView) findViewById(R.id.tvTitle);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings settings = webView.getSettings();
		// JavaScript must be on for both the "client" bridge and the javascript: calls this class
		// makes into the page.
		settings.setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		// Page scripts reach JsOperation as window.client. Bridge methods run on a WebView
		// background thread, which is why every method there hands UI work to the handler or to
		// runOnUiThread.
		webView.addJavascriptInterface(new JsOperation(this), "client");
		webView.setWebViewClient(new WVClient());
		WebChromeClient wvcc = new WebChromeClient() {
			// Mirrors the page's document title into the toolbar title view.
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleTextView.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 0 shows the bar and 100 hides it with GONE. Other values re-show it only if it
				// is INVISIBLE, so after a finished load (GONE) a new load reporting 10 keeps the
				// bar hidden until a 0 is reported.
				if (newProgress == 0) {
					bar.setVisibility(android.view.View.VISIBLE);
				}
				if (newProgress == 100) {
					bar.setVisibility(android.view.View.GONE);
				} else {
					if (android.view.View.INVISIBLE == bar.getVisibility()) {
						bar.setVisibility(android.view.View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
			}
		};
		webView.setWebChromeClient(wvcc);

		// 同步Cookie 设置Cookie
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The stored cookie (empty string if none) is copied into the cookie store for webUrl
		// before loadUrl, so the very first request already carries it.
		String cookie = sp.getString("cookie", "");
		CookieHelper.synCookies(context, webUrl, cookie);

		webView.loadUrl(webUrl);

		// The first matching substring wins, so the order matters: a URL containing both "yunCard"
		// and "/index/" gets only the share button. "/to_hot_article/" shows no button, and any
		// URL matching nothing hides the share button.
		if (webUrl.contains("yunCard")) {
			// 显示分享按钮
			Button sharebtn = (Button) findViewById(R.id.btn_share);
			sharebtn.setVisibility(View.VISIBLE);
			Button myBtn = (Button) findViewById(R.id.btn_share);
			myBtn.setOnClickListener(this);
		}
		else if (webUrl.contains("/to_hot_article/")) {
			Log.i("to_hot_article", "to_hot_article");
			
		}else if (webUrl.contains("/index/")) {
			// 显示分享按钮
			Button sharebtn = (Button) findViewById(R.id.btn_share);
			sharebtn.setVisibility(View.VISIBLE);
			Button myBtn = (Button) findViewById(R.id.btn_share);
			myBtn.setOnClickListener(this);
			
			Button btnEdit = (Button) findViewById(R.id.btn_edit);
			btnEdit.setVisibility(View.VISIBLE);
			Button Edit = (Button) findViewById(R.id.btn_edit);
			Edit.setOnClickListener(this);
			
			Button directbtn = (Button) findViewById(R.id.btn_directshare);
			directbtn.setVisibility(View.VISIBLE);
			Button mydirectBtn = (Button) findViewById(R.id.btn_directshare);
			mydirectBtn.setOnClickListener(this);
		} else if (webUrl.contains("/vhome/")) {
			// 显示分享按钮
			Button sharebtn = (Button) findViewById(R.id.btn_share);
			sharebtn.setVisibility(View.VISIBLE);
			Button myBtn = (Button) findViewById(R.id.btn_share);
			myBtn.setOnClickListener(this);

			// 显示添加按钮
			RelativeLayout addbtn = (RelativeLayout) findViewById(R.id.rl_btn_add);
			addbtn.setVisibility(View.VISIBLE);
			Button addBtn_s = (Button) findViewById(R.id.btn_add_s);
			addBtn_s.setOnClickListener(this);

		} else if (webUrl.contains("/edit_top_gg/")) {
			Button sharebtn = (Button) findViewById(R.id.btn_share);
			sharebtn.setVisibility(View.GONE);

			// 显示保存按钮
			Button saveads = (Button) findViewById(R.id.btn_save_ad);
			saveads.setVisibility(View.VISIBLE);
			Button btn_saves = (Button) findViewById(R.id.btn_save_ad);
			btn_saves.setOnClickListener(this);
		} else if (webUrl.contains("/help/")) {
			// 显示分享按钮
			Button sharebtn = (Button) findViewById(R.id.btn_share);
			sharebtn.setVisibility(View.VISIBLE);
			Button myBtn = (Button) findViewById(R.id.btn_share);
			myBtn.setOnClickListener(this);
			
		} else if (webUrl.contains("/invite_friend/")) {
			// 显示邀请按钮
			RelativeLayout inviteBtn = (RelativeLayout) findViewById(R.id.invite_btn);
			inviteBtn.setVisibility(View.VISIBLE);
			RelativeLayout mInvite_btn = (RelativeLayout) findViewById(R.id.invite_btn);
			mInvite_btn.setOnClickListener(this);
			
		}else if (webUrl.contains("/test/invite")) {
			// 显示邀请按钮
			Log.i("webUrl---", webUrl);
			RelativeLayout inviteBtn = (RelativeLayout) findViewById(R.id.invite_btn);
			inviteBtn.setVisibility(View.VISIBLE);
			RelativeLayout mInvite_btn = (RelativeLayout) findViewById(R.id.invite_btn);
			mInvite_btn.setOnClickListener(this);
			
		}
		else {
			// For URLs matching none of the markers the share button is hidden; the edit,
			// direct-share, add and save buttons are not touched here.
			Button sharebtn = (Button) findViewById(R.id.btn_share);
			sharebtn.setVisibility(View.GONE);
		}

		Log.e("WebView", "posturl:" + posturl);

		// Created with no looper argument on the main thread, so every bridge message is handled
		// on the UI thread. Codes: 12 pushes version to the page, 50 fetches payment settings, 22
		// and 23 open photo menus, SDK_PAY_FLAG handles a pay result, SDK_CHECK_FLAG toasts, 24
		// opens the top ad editor.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 12:	
					// The value is placed inside single quotes in the script, so setVersion
					// receives it as a string.
					webView.loadUrl("javascript:setVersion('" + version + "')");
					break;
				case 50:

					// Step two of payment: JsOperation.alipay has already stored price, subject
					// and body. get_alipay_account loads the settings and then calls pay.
					get_alipay_account();
					break;
				case 22:
					String type = (String) msg.obj;
					// This photo route uploads the image directly after capture or pick, with no
					// crop step.
					doPickPhotoAction();
					break;
				case 23:
					// This photo route goes through KSYCropPhotoActivity using the ratio stored in
					// proportion.
					vhomePickPhotoAction();
					break;
				case SDK_PAY_FLAG: {
					// PayResult parses the raw result string that the pay thread placed in
					// msg.obj.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultInfo = payResult.getResult();
					Log.i("payresult---", payResult.toString());
					Log.i("resultInfo---", resultInfo);
					Log.i("memo---", payResult.getMemo());
					Log.i("status---", payResult.getResultStatus());
					String resultStatus = payResult.getResultStatus();
					// Every result, successful or not, is reported to the server before the user
					// sees a toast.
					alipay_sell(payResult.getResultStatus(), payResult.getMemo());

					// resultStatus 为“9000”表示支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// Only status "9000" closes this activity; for pending or failed results
						// the page stays open.
						Toast.makeText(KSYCoreWebViewActivity.this, "支付成功,请重新登录",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// “8000”表示支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(KSYCoreWebViewActivity.this, "支付结果确认中",
									Toast.LENGTH_SHORT).show();
	
						} else {
							// 其他值视为支付失败
							 Toast.makeText(KSYCoreWebViewActivity.this, "支付失败",
							 Toast.LENGTH_SHORT).show();

						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					Toast.makeText(KSYCoreWebViewActivity.this,
							"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				case 24:
					Log.i("top_edit", "top_edit");
					// Opened for a result so that TOP_EDIT in onActivityResult can reload the page
					// when the editor returns RESULT_OK.
					Intent vhomeedit = new Intent(KSYCoreWebViewActivity.this, EditTopAdActivity.class);
					startActivityForResult(vhomeedit, TOP_EDIT);
					break;
				
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};

	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// The three share callbacks do not touch the UI themselves. They build a Message and pass
		// it through UIHandler with this activity as the Handler.Callback, which lands in
		// handleMessage.
		Log.e("share", "onCancel");
		Message msg = new Message();
		msg.what = 0;// 取消
		// what 0 with no obj marks a cancel.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.e("share", "onComplete");
		Log.e("onComplete", " msg.what: onComplete:" + plat + "action:" + action);
		Message msg = new Message();
		// msg.what keeps its default of 0, so handleMessage handles a completion in the what == 0
		// branch. It tells a completion from a cancel by the non-null obj holding the platform.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Log.e("share", "onError");
		Log.e("onError", " msg.what: onError arg1：" + arg1);
		Log.e("onError", " msg.what: onError arg0：" + arg0.getName());
		Message msg = new Message();
		// what 1 marks a failure; handleMessage reports it to the server with reason code 5.
		msg.what = 1;// 失败                                              
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Log.e("share", "handleMessage");
		int what = msg.what;
		Log.e("handleMessage", " msg.what:" + msg.what);
		Log.e("handleMessage", " msg.what: onComplete:" + msg.obj + " action:" + msg.arg2);
		// A failure shows a toast and calls share_fail(5). Whatever the outcome, both share
		// windows are dismissed afterwards and showShare is cleared.
		if (what == 1) {

			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();

			// 请求服务器分享失败
			share_fail(5);
		} else if (what == 0) {

			Log.i("msg.obj", msg.obj + "");
			if (msg.obj != null) 

			{
				

				// After a completion, only a platform whose string form contains the moments class
				// name produces a success toast; other platforms complete silently.
				if (msg.obj.toString().contains(
						"cn.sharesdk.wechat.moments.WechatMoments")) {

					Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
				}

			} else {
				
				// For a cancel, an open MoreWindow only has its HUD hidden. Only when no
				// MoreWindow exists is the cancel reported as failure 5.
				if (null != mMoreWindow) {
					mMoreWindow.hideHUD();
				} else {

					//请求服务器分享失败
					share_fail(5);
				}
			}

		}

		if (share != null) {
			showShare = false;
			share.dismiss();

		}

		if (mMoreWindow != null) {
			showShare = false;
			mMoreWindow.dismiss();
		}
		// Returning false tells UIHandler the message was not fully consumed.
		return false;

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// Both share windows are dismissed when the activity leaves the foreground, and showShare
		// is reset so the next shareAritcle call can open a window again.
		if (share != null) {
			showShare = false;
			share.dismiss();

		}

		if (mMoreWindow != null) {
			showShare = false;
			mMoreWindow.dismiss();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns flag "false" to the caller. A parent using WEB_SKIP reloads only on "true", so
		// leaving through back never triggers a reload.
		case R.id.btn_back:
            Log.d("CoreWeb", "btnBackClick");
			Intent intent2 = getIntent();
			Bundle mBundle2 = new Bundle();
			mBundle2.putString("flag", "false");
			intent2.putExtras(mBundle2);
			setResult(RESULT_OK, intent2);

			finish();
			break;
		case R.id.btn_add_s:

			Intent intent = new Intent(this, KSYCoreWebViewActivity.class);
			// String.replace changes every "vhome", so "…/vhome/5" becomes "…/vhomeEdit/5". The
			// child opens only if LinkJudge accepts the new URL; otherwise the click does nothing.
			String url = webUrl.replace("vhome", "vhomeEdit");
			Log.i("vhomeedit", url + "");

			urlFlags = LinkJudge.judge(url);
			Log.i("add-----", "add");
			Log.i("posturl-----", url);

			if (urlFlags) {
				intent.putExtra("posturl", url);
				// The child is another copy of this activity; saveTopAds or the back button in
				// that copy sets the "flag" this page reads under WEB_SKIP.
				startActivityForResult(intent, WEB_SKIP);
			}
			break;
		case R.id.btn_share:

			// Sharing only triggers a page-side JavaScript function chosen with the same substring
			// order as onCreate. Native share UI appears only if that script calls back into
			// JsOperation.
			if (webUrl.contains("yunCard")) {

				shareYunCard();

			} else if (webUrl.contains("/to_hot_article/")) {

				shareHistory();
			}else if (webUrl.contains("/index/")) {

				shareAction();
			} else if (webUrl.contains("/vhome/")) {
				shareWeiHome();

			} else if (webUrl.contains("/help/")) {

				shareHelp();

			}

			break;
		case R.id.btn_save_ad:

			if (webUrl.contains("/edit_top_gg/")) {
				saveTopAds();
			}
			break;
		// The invite button is shown only for "/invite_friend/" and "/test/invite" URLs.
		case R.id.invite_btn: //邀请好友
			share_invite_friend();
			break;

		case R.id.btn_directshare:
            Log.d("CoreWeb", "btn_directshare");

			directShare();

			break;
		case R.id.btn_edit:{
            Log.d("CoreWeb", "btn_edit:"+webUrl);
			Intent intent3 = new Intent(this, KSYEditAriticleActivity.class);
			// Every "index" becomes "post/edit", e.g. "…/index/7?vl=1" becomes
			// "…/post/edit/7?vl=1". The editor opens only if LinkJudge accepts the result.
			String editUrl = webUrl.replace("index", "post/edit");
			urlFlags = LinkJudge.judge(editUrl);
		
			if(urlFlags){
				intent3.putExtra("posturl", editUrl);
				startActivityForResult(intent3, editRequestCode);
			}
			
			}	
			break;
		
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("QRCodeFragment", "requestCode:" + requestCode);
		super.onActivityResult(requestCode, resultCode, data);
		// This block and the crop block run before the RESULT_OK check, so they react to any
		// result code. The camera, album, WEB_SKIP and TOP_EDIT cases below need RESULT_OK.
		if (requestCode == editRequestCode) {
			
			if(!TextUtils.isEmpty(data.getStringExtra("postadId"))){
				String postadId = data.getStringExtra("postadId");
				// Puts the returned id between "index/" and "?vl". The offset 6 is the length of
				// "index/": "…/index/42?vl=1" with postadId "57" becomes "…/index/57?vl=1". Both
				// markers must be present in webUrl.
				int indx= webUrl.indexOf("index/");
				Log.e("Index", "indx:" + indx);
				int endindex = webUrl.indexOf("?vl");
				Log.e("Index", "endindex:" + endindex);
				String sub = webUrl.substring(indx+6, endindex);
				Log.e("Index", "sub:" + sub);
				webUrl = webUrl.substring(0, indx + 6) + postadId + webUrl.substring(endindex);
				 webView.loadUrl(webUrl);
			}
			else{
				   // Without a new id the page just reloads at its current URL.
				   webView.reload(); 
			}
			

		}

		
		
		if(requestCode == REQ_CODE_CROPPhOTO && data != null) {
			Log.e("REQ_CODE_CROPPhOTO", "REQ_CODE_CROPPhOTO");
			// The crop screen returns the picture as an encoded byte array under "bitmap". It is
			// decoded here and then re-encoded as a JPEG data URI for upload.
			byte[] b = data.getByteArrayExtra("bitmap");
			if(b != null){
				Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				if(bitmap != null){
					Log.i("size:", ""+getBitmapsize(bitmap));
					//把图片变成字节流  
			        base64 = bitmapToBase64(bitmap);  
			            	  
					// 如果不加这个 "data:image/jpeg;base64," + 服务器接收不了
			        base64 = "data:image/jpeg;base64," + base64;
					Log.d("base64", "base64:" + base64);
					// The upload reply reaches the page through acceptImg().
					uploadEditImg(base64);
				}
			}	
		}
		
		if(resultCode != RESULT_OK) //此处的 RESULT_OK 是系统自定义得一个常量  
		{  
		   return;  
		}
		
		switch(requestCode) {  
		
		case CAMERA_WITH_DATA:  
			Log.e("CAMERA_WITH_DATA", "CAMERA_WITH_DATA");

			String paths = Environment.getExternalStorageDirectory()+"/clip_temp.jpg";
			Options ops = new Options();
			// First decode at full size, only to measure the pixel buffer that picks the sample
			// size. The inSampleSize set just below is always replaced by the if/else that
			// follows.
			Bitmap omap = BitmapFactory.decodeFile(paths, ops);
			Options options = new Options();
			options.inSampleSize=4;

			
			// A buffer over 10,000,000 bytes is decoded again at 1/4 per side. For example,
			// 4000×3000 at 4 bytes per pixel is 48,000,000 bytes, so it is re-decoded at about
			// 1000×750; anything smaller keeps sample size 1.
			if(getBitmapsize(omap) > 10000000){
				options.inSampleSize=4;

				Log.d("big", getBitmapsize(omap)+"");
			}else{
				options.inSampleSize=1;
				Log.d("small", getBitmapsize(omap)+"");

			}

			// 5 KB scratch buffer for the decoder.
			options.inTempStorage = new byte[5 * 1024];
			
			Bitmap bitMap = BitmapFactory.decodeFile(paths, options);	
			String base64 = bitmapToBase64(bitMap);  
			base64 = "data:image/jpeg;base64,"+base64;
			Log.d("base64", "base64:" + base64);  
			if(takePhotoType==1){
				uploadEditImg(base64);
			}else if(takePhotoType==3)
			{

			}

			Log.e("CAMERA_WITH_DATA", "end");  

			break;

		case START_ALBUM_REQUESTCODE:  
			Log.e("START_ALBUM_REQUESTCODE", "START_ALBUM_REQUESTCODE");  
            // The album result carries a content Uri. decodeUri downsamples and uploads it.
            decodeUri(data.getData());  
       
			break;

		case WEB_SKIP:
			Bundle bundle = data.getExtras();
			String flag = bundle.getString("flag");
			
			// The child activity reports "true" only from saveTopAds; the back paths report
			// "false".
			if(flag.equals("true")){
				webView.reload();
			}
			
			break;
		case REQ_CODE_CAMERA: {

			Log.d("CardAd", "mCameraImageUri:" + mCameraImageUri);
			// The camera wrote the file to mCameraImageUri, so that Uri goes to the crop screen
			// rather than being read from the result intent.
			readLocalImage(mCameraImageUri);
			break;
		}
		case REQ_CODE_GALLERY: {
			Uri uri = data.getData();
			// A gallery result with no Uri is ignored.
			if (uri != null) {
				readLocalImage(uri);
			}
			break;
		}
		case TOP_EDIT:
			webView.reload();
			break;
		}  

	}

	/**
	 *  直接分享到朋友圈
	 */
	
	private void directShare(){
		  // The shortcut button (shown only on "/index/" URLs) runs share_to_friendsCircle in the
		  // page, as opposed to the popup-based share functions below.
		  webView.loadUrl("javascript:" + "share_to_friendsCircle()");
		
	}
	
	// 分享朋友圈
	private void shareAction() {
		webView.loadUrl("javascript:" + "postShare()");

	}

	// 分享社区
	public void shareYunCard() {
		webView.loadUrl("javascript:" + "shareYuncard()");
	}

	// 分享独立版本
	public void shareWeiHome() {
		webView.loadUrl("javascript:" + "shareWeiHome()");
	}
	
	//邀请好友
	public void share_invite_friend(){
		SharedPreferences inviteSp = PreferenceManager.getDefaultSharedPreferences(context);
		String uid = inviteSp.getString("userId", "");
		// The uid goes into the call without quotes: "123" becomes shareFriend(123), and an empty
		// uid becomes shareFriend().
		webView.loadUrl("javascript:" + "shareFriend("+uid+")");
	}

	// 分享数据统计
	public void shareHistory() {
		String domain = MyApplication.getInstance().getDomain();
		// Unlike the invite call, the domain is passed as a quoted string.
		webView.loadUrl("javascript:shareFriend('" + domain + "')");
	}

	// 分享帮助中心
	public void shareHelp() {
		webView.loadUrl("javascript:dataShare()");
	}

	// 保存置顶广告
	public void saveTopAds() {
		// The toast and finish() do not wait for save_top() to run or report back. The "true" flag
		// makes a parent that opened this page under WEB_SKIP reload.
		webView.loadUrl("javascript:save_top()");
		Toast toast = Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT);
		toast.show();

		Intent intent = getIntent();
		Bundle mBundle1 = new Bundle();
		mBundle1.putString("flag", "true");
		intent.putExtras(mBundle1);
		setResult(RESULT_OK, intent);

		finish();
	}
	
	/*
	 * 图片上传：选择拍照或相册
	 */
	private void doPickPhotoAction() {
		// The message-22 photo route; showPostMenu uploads right after capture or pick.
		showPostMenu();
	}
	
	/*
	 * 拍照/相册选择菜单
	 */
	public void showPostMenu() { 
	    new AlertDialog.Builder(context)  
	                  .setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() { 
	                      public void onClick(DialogInterface dialog,int which) { 
	                          // Item 0 is the camera; any other item opens the album.
	                          if (which == 0) { 
	                        	  // 调用相机
	                        		startCapture();
	      
	                          } else { 
	                        	  // 从相册选择
		  	                     startAlbum();
	                          } 
	                      } 
	                  }).show(); 
	      
	    } 

	/*
	 * 设置网页上传图片底部信息弹出
	 */
	private void vhomePickPhotoAction() {
		 // Same two choices as showPostMenu, but both results go to the crop screen
		 // (REQ_CODE_CAMERA, REQ_CODE_GALLERY, then readLocalImage) instead of straight to upload.
		 new AlertDialog.Builder(this)  
         .setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() { 
             public void onClick(DialogInterface dialog, int which) { 
                 if (which == 0) { 
                     Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 

                     // The file name follows the pattern yyyyMMdd-HHmmss.jpg in the default
                     // locale, so two shots in the same second share a name.
                     mCameraImageUri = Uri.fromFile(new File(IMAGE_SAVE, 
                     		new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".jpg")); 
                     cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri); 

                     Log.d("IMG", "mCameraImageUri:" + mCameraImageUri); 
                     startActivityForResult(cameraIntent, REQ_CODE_CAMERA); 
                 } else { 
                 	
                     Intent galleryIntent = new Intent();
                     galleryIntent.setType("image/*");
                     galleryIntent.setAction("android.intent.action.GET_CONTENT");
                     // A chooser is always shown, even when only one app can supply an image.
                     startActivityForResult(Intent.createChooser(galleryIntent, "选择照片"), REQ_CODE_GALLERY); 
                 } 
             } 
         }).show(); 
	}
	
	//拍照
	 private void startCapture() { 
	        // The camera writes to TMP_PATH in the external storage root. The CAMERA_WITH_DATA
	        // result reads that path back, since the result intent is not used for the picture.
	        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // 指定调用相机拍照后照片的储存路径
	   	 intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),TMP_PATH))); 
	        startActivityForResult(intent, CAMERA_WITH_DATA);
	    }
	    //相册
	    private void startAlbum() { 
	    	
	    	try
	         {          	    	
	    	        // GET_CONTENT is tried first. If no activity handles it, ACTION_PICK on the
	    	        // media store is tried, and a second failure is only logged.
	    	        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null); 
	    	        intent.setType("image/*");
	    	        startActivityForResult(intent, START_ALBUM_REQUESTCODE);  
	         } catch (ActivityNotFoundException e)
	         {       
	            e.printStackTrace();
	            try {  
	            	Intent intent = new Intent(Intent.ACTION_PICK, null);  
		        	intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		        	startActivityForResult(intent, START_ALBUM_REQUESTCODE); 
	            } catch (Exception e1)  
	            { 
	                e.printStackTrace();  	              	                 
	            }  
	         } 
	    }

	/**
	 * Reads the picked image through a file descriptor, downsamples it, encodes it as a JPEG data
	 * URI and uploads it when takePhotoType is 1. An IOException is only logged, and the
	 * descriptor is closed in finally on every path.
	 */
	public void decodeUri(Uri uri) {
		ParcelFileDescriptor parcelFD = null;
		try {
			parcelFD = getContentResolver().openFileDescriptor(uri, "r");
			FileDescriptor imageSource = parcelFD.getFileDescriptor();

			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A bounds-only pass fills outWidth and outHeight without allocating pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(imageSource, null, o);

			int REQUIRED_WIDTH = 1024;
			int REQUIRED_HIGHT = 1024;
			int scale = 1;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;

			// Halves both sides until each is under 1024, doubling scale each time. For 3000×2000:
			// 1500×1000 at scale 2, then 750×500 at scale 4, where it stops.
			while (true) {
				if (width_tmp < REQUIRED_WIDTH && height_tmp < REQUIRED_HIGHT) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2=new BitmapFactory.Options(); ;
	
			Options ops = new Options();
			ops.inSampleSize = scale;
			// A decode at the computed scale, used to measure memory. A null result (undecodable
			// data) ends the method with no upload.
			Bitmap omap = BitmapFactory.decodeFileDescriptor(imageSource, null, ops);
			if (omap == null) {
				return;
			}

			// Above 10,000,000 bytes the final decode uses sample size 4; otherwise it reuses
			// scale.
			if(getBitmapsize(omap) > 10000000){
				o2.inSampleSize=4;
				Log.d("big", getBitmapsize(omap)+"");
			}else{
				o2.inSampleSize=scale;
				Log.d("small", getBitmapsize(omap)+"");

			}
			// 解码用的临时缓冲区
			o2.inTempStorage = new byte[5 * 1024];
			// The final bitmap, decoded from the same descriptor, is the one that gets encoded and
			// uploaded.
			Bitmap bitmap1 = BitmapFactory.decodeFileDescriptor(imageSource, null, o2);
			Log.d("size:", getBitmapsize(bitmap1)+"");
			
		    String base64 = bitmapToBase64(bitmap1);
		    
		    base64 = "data:image/jpeg;base64,"+base64;
			Log.d("base64", "base64:" + base64);  
			if(takePhotoType==1){
				uploadEditImg(base64);
			}else if(takePhotoType==3)
			{
				
			}
			

			
			Log.e("START_ALBUM_REQUESTCODE", "end"); 
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (parcelFD != null)
					parcelFD.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}	
	/**
	 * Size of the pixel buffer in bytes: row bytes times height. A 1000×750 ARGB_8888 bitmap gives
	 * 4000 × 750 = 3,000,000.
	 */
	public long getBitmapsize(Bitmap bitmap){
		return bitmap.getRowBytes()*bitmap.getHeight();		
	}
	/**
	 * Returns null for a null bitmap or when writing fails; otherwise returns the Base64 text of a
	 * quality-100 JPEG.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				// Base64.DEFAULT inserts line breaks into long output; the server receives the
				// text exactly as produced here.
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
	
	/**
	 * Posts the data URI as form field "base64" to the api base URL plus "/api/android/img/". On
	 * success, the "msg" value of the JSON reply is passed to the page's acceptImg. A failure or a
	 * reply without "msg" is only logged, and the page is not told.
	 */
	public void uploadEditImg(String base64img){
		AsyncHttpClient client = new AsyncHttpClient();

		// 请求参数
		String url = api + "/api/android/img/";
		RequestParams params = new RequestParams();
		params.put("base64", base64img);
		Log.i("base64img", base64img);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				System.out.println("statusCode-------------------"+ statusCode);

				for (int i = 0; i < headers.length; i++) {
					Header header = headers[i];
					System.out.println("header------------" + "Name:"+ header.getName() + ",--Value:"
							+ header.getValue());
				}
				
				String data = new String(responseBody);
				Log.e("dsdsdsd", data);
				try {
					// 解析Json值
					JSONObject jsonObj = new JSONObject(data);
					String msg = jsonObj.getString("msg");
					Log.i("msg", msg);
					// msg is wrapped in single quotes, so the page receives it as one string
					// argument.
					webView.loadUrl("javascript:" + "acceptImg('" + msg
							+ "')");   
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}
		});
	}
	
	/*
	 * 打开图片裁剪功能 
	 */
	private void readLocalImage(Uri uri) {
		// A null Uri starts nothing. Otherwise the crop screen gets the Uri under the IMAGE_URI
		// key, the fixed type 3 and the proportion ratio, and replies under REQ_CODE_CROPPhOTO.
		if (uri != null) {
			Intent intent = new Intent(this, KSYCropPhotoActivity.class);
			intent.putExtra(IMAGE_URI, uri);
			intent.putExtra("type", 3);
			intent.putExtra("scale", proportion);
			Log.i("scale", proportion);
		
			startActivityForResult(intent, REQ_CODE_CROPPhOTO);
		}
	}
	
	//重写返回键	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The first back press returns flag "false" and finishes the activity; it does not step
	    // back through WebView history. Repeated key events from a held key fall through to the
	    // default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
			Intent intent = getIntent();
			Bundle mBundle1 = new Bundle();
			mBundle1.putString("flag", "false");
			intent.putExtras(mBundle1);
			setResult(RESULT_OK, intent);
			finish();	
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	/**
	 * 分享链接地址给朋友
	 */
	private void showMoreWindow(View parent) {
		// The MoreWindow is created and initialised once, then reused. Each call registers this
		// activity as its share listener, both on the window and app-wide; showing the window is
		// left to the caller.
		if (null == mMoreWindow) {
			mMoreWindow = new MoreWindow(KSYCoreWebViewActivity.this);
			mMoreWindow.init();
			
		}
		mMoreWindow.setPlatformActionListener(this);
	    MyApplication.getInstance().setPlatformActionListener(this);
	}
   /*
    * 分享失败上传服务器
    */
	public void share_fail(int stutas) {
		// Reports a failed share with device, OS, app version and network details. reason is the
		// caller's code (5 in this class), url is empty and type is 2. The reply is only logged.
		AsyncHttpClient client = new AsyncHttpClient();
		// 请求参数
		// 获取版本号
		String url = api + "/api/record/fetch/fail/";
		String version = NetWorkUtil.getVersionName(KSYCoreWebViewActivity.this);
		RequestParams params = new RequestParams();
		SharedPreferences share_sp = PreferenceManager.getDefaultSharedPreferences(context);
		params.put("uid",share_sp.getString("userId", ""));
		params.put("os", "android");
		params.put("app_version", version);
		params.put("systemVersion", Build.VERSION.RELEASE);
		params.put("device", Build.MODEL);
		params.put("net_status", NetWorkUtil.GetNetworkType(this));
		params.put("reason", stutas);
		params.put("url", "");
		params.put("type", 2);
		
		Log.i("uid---",share_sp.getString("userId", ""));
		Log.i("os---","android");
		Log.i("app_version----",version+"");
		Log.i("system_version---",Build.VERSION.RELEASE);
		Log.i("device---",Build.MODEL);
		Log.i("net_status---",NetWorkUtil.GetNetworkType(this));
		Log.i("reason---",stutas+"");
		Log.i("url---","");
		// Sent as a GET, so all parameters travel in the query string.
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				System.out.println("statusCode-------------------" + i);
				
				String data = new String(bytes);
				
				try {
					JSONObject jsonObj = new JSONObject(data);
					int status = jsonObj.getInt("status");
					if (status == 200) {
					   Log.i("success","200");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}
	
	/**
	 * get alipay account
	 */
	public void get_alipay_account() {
		// Asks the server for payment settings for this app's mark. Only a reply with status 200
		// goes on to fill PARTNER, SELLER and RSA_PRIVATE and call pay; any other reply ends the
		// payment flow silently.
		String url = api + "/api/payment/info/";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("mark", MyApplication.getInstance().getMark());
		params.put("type", 1);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				System.out.println("statusCode------------------" + i);
				String data = new String(bytes);

				try {
					JSONObject jsonObj = new JSONObject(data);
					Log.i("status---", jsonObj.getInt("status") + "");
					if (jsonObj.getInt("status") == 200) {
						// "info" arrives as a JSON string and is parsed a second time into an
						// object.
						JSONObject infoObj = new JSONObject(jsonObj.getString("info"));
						PARTNER = infoObj.getString("partner");
						// SELLER is taken from the "count" key of the reply.
						SELLER = infoObj.getString("count");
						RSA_PRIVATE = infoObj.getString("private");

						Log.i("PARTNER----", PARTNER);
						Log.i("SELLER----", SELLER);
						alipay_view = findViewById(R.id.alipay_view);
						alipay_view.setVisibility(View.VISIBLE);
						// The view passed in is only made visible here; pay does not read its
						// argument.
						pay(alipay_view);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				throwable.printStackTrace();
			}
		});

	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(View v) {
		// 订单
		if (TextUtils.isEmpty(PARTNER) || TextUtils.isEmpty(RSA_PRIVATE)
				|| TextUtils.isEmpty(SELLER)) {
			// Missing settings show a warning whose OK button closes the activity, and no order is
			// built.
			new AlertDialog.Builder(this)
					.setTitle("警告")
					.setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									// Closes the whole activity, not just the dialog.
									finish();
								}
							}).show();
			return;
		}
		// Building the order also creates a new trade_no through getOutTradeNo.
		final String payInfo = getOrderInfo();

		// 对订单做RSA 签名
		String sign = sign(payInfo);
		// The signature is URL-encoded and then appended as sign="…", followed by
		// &sign_type="RSA", to give the full order string.
		try {
			// 对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的订单信息
		final String orderInfo = payInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();

		// PayTask.pay blocks until the user finishes paying, so it runs on a new thread and sends
		// its result to the main-thread handler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(KSYCoreWebViewActivity.this);
				// 调用支付接口
				String result = alipay.pay(orderInfo,true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				Log.i("Result-----", msg.obj + "");
				// Sent through the field handler, so pay must not run before onCreate has created
				// it.
				handler.sendMessage(msg);
			}
		};

		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Records one payment attempt. The status code and memo come from PayResult, the money,
	 * subject and body fields from the page, and trade_no from the latest order built. sell_type
	 * 2, time 365 and type 1 are fixed.
	 */
	private void alipay_sell(String status, String memo) {
		String url = api + "/api/record/payment/";
		RequestParams params = new RequestParams();
		SharedPreferences share_sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("mark", MyApplication.getInstance().getMark());
		params.put("uid", share_sp.getString("userId", ""));
		params.put("money", price);
		params.put("subject", subject);
		params.put("body", body);
		params.put("sell_type", 2);
		params.put("time", 365);
		params.put("type", 1);
		params.put("trade_no", trade_no);
		params.put("code", status);
		params.put("message", memo);
		Log.i("mark", MyApplication.getInstance().getMark());
		Log.i("uid", share_sp.getString("userId", ""));
		Log.i("money", price);
		Log.i("subject", subject);
		Log.i("body", body);
		Log.i("trade_no", trade_no);
		Log.i("code", status);
		Log.i("message", memo);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				System.out.println("statusCode------------------" + i);
				String data = new String(bytes);
				try {
					JSONObject jsonObj = new JSONObject(data);
					Log.i("status---", jsonObj.getInt("status") + "");
					if (jsonObj.getInt("status") == 200) {
						Log.i("success---", "success");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				throwable.printStackTrace();
			}
		});

	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Reads the pay SDK's version and only shows it in a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getOrderInfo() {
		// Builds key="value" pairs joined by "&", each value in double quotes. This exact string
		// is what gets signed, so changing the order or the quoting changes the signature.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + body + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}

	/**
	 * get the out_trade_no for an order. 生成商户订单号
	 * 
	 */
	private String getOutTradeNo() {
		// Ten characters of MMddHHmmss, then the random int's decimal text, cut to 15 characters.
		// Only the first five characters of the random part remain, and they can include a minus
		// sign: -18273645 contributes "-1827".
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		// Stored so that alipay_sell reports the same number that went into the order.
		trade_no = key;
		Log.i("key----", trade_no);
		return key;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param content
	 *            待签名订单信息
	 */
	private String sign(String content) {
		// Signs with the RSA_PRIVATE value loaded from the server.
		return SignUtils.sign(content, RSA_PRIVATE);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * The object exposed to the page as "client". Its methods run on a WebView background thread,
	 * so each one either stores fields and posts a handler message or wraps its UI work in
	 * runOnUiThread.
	 */
	class JsOperation {
		Activity mActivity;

		public JsOperation(Activity mActivity) {
			this.mActivity = mActivity;
		}
		//编辑  更新 
		@JavascriptInterface
		public void clickAd(String adId) {
			// Opens KSYEditUserAdActivity for the given ad id; no result comes back to this page.
			Log.d("JsOperation", "adId:" + adId);
			Intent intent = new Intent(KSYCoreWebViewActivity.this,
					KSYEditUserAdActivity.class);
			intent.putExtra("adID", adId);
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void alipay(String ali_subject, String ali_body, String ali_price) {
			// The page passes subject, body and price in that order. They are stored before
			// message 50 starts get_alipay_account, which then calls pay.
			price = ali_price;
			subject = ali_subject;
			body = ali_body;
			// 获取支付宝账号
			Message msg = new Message();
			msg.what = 50;
			handler.sendMessage(msg);
		}

		/**
		 * 分享
		 */
		@JavascriptInterface
		public void shareAritcle(String shareUrl, String ShareTitle,
				String ShareText, String ShareImage) {
			// Shows the MoreWindow share sheet. The showShare check inside the UI runnable ignores
			// calls made while a sheet is already open.
			Log.d("shareAritcle", "shareAritcle");
			KSYCoreWebViewActivity.this.shareUrl = shareUrl;
			Log.i("shareUrl", KSYCoreWebViewActivity.this.shareUrl);
			KSYCoreWebViewActivity.this.ShareText = ShareText;

			shareImageurl = ShareImage;
			shareTitle = ShareTitle;

			Log.i("descption", KSYCoreWebViewActivity.this.ShareText);
			Log.i("shareImageurl", shareImageurl);
			Log.i("shareTitle", shareTitle);
			Log.i("shareUrl", KSYCoreWebViewActivity.this.shareUrl);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!showShare){
						View parent = findViewById(R.id.view);
						// Creates or reuses the MoreWindow and registers this activity as its
						// listener before the share data is attached.
						showMoreWindow(parent);

						final ShareModel model = new ShareModel();
						model.setImageUrl(shareImageurl);
						model.setText(KSYCoreWebViewActivity.this.ShareText);
						model.setTitle(shareTitle);
						model.setUrl(shareUrl);
						model.setShareType(Platform.SHARE_WEBPAGE);
						mMoreWindow.initShareParams(model);
						// The app object keeps a reference to the window that is currently
						// showing.
						MyApplication.getInstance().setMoreWindow(mMoreWindow);
						mMoreWindow.showMoreWindow(parent, 100);
						showShare = true;
						mMoreWindow.setCopyUrl(shareUrl);
						mMoreWindow.setShareListner(new RoundSpinView.OnShareDismissListener() {

							@Override
							public void onShareDismiss() {
								// Clears the guard when the sheet closes, so the page can open it
								// again.
								showShare = false;
								Log.d("share shareListner", "onShareDismiss");
							}
						});
					}
				}
			});
			
		}
		/**
		 * 直接分享
		 */
		@JavascriptInterface
		public void shareDirectAritcle(String shareUrl, String ShareTitle,
				String ShareText, String ShareImage) {
           // Builds a new SharePopupWindow and sends straight to the timeline without showing the
           // popup. Results come back through onComplete, onError or onCancel.
           Log.d("shareDirectAritcle", "shareDirectAritcle");
			KSYCoreWebViewActivity.this.shareUrl = shareUrl;
			KSYCoreWebViewActivity.this.ShareText = ShareText;
			shareImageurl = ShareImage;
			shareTitle = ShareTitle;
			
			Log.i("descption", KSYCoreWebViewActivity.this.ShareText);
			Log.i("shareImageurl", shareImageurl);
			Log.i("shareTitle", shareTitle);
			Log.i("shareUrl", KSYCoreWebViewActivity.this.shareUrl);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					share = new SharePopupWindow(KSYCoreWebViewActivity.this);
					share.setPlatformActionListener(KSYCoreWebViewActivity.this);
					final ShareModel model = new ShareModel();
					model.setImageUrl(shareImageurl);
					model.setText(KSYCoreWebViewActivity.this.ShareText);
					model.setTitle(shareTitle);
					model.setShareType(Platform.SHARE_WEBPAGE);
					model.setUrl(shareUrl);
					share.initShareParams(model);
					share.setCopyUrl(shareUrl);
					share.sendTimelineMsg();
				}
			});
		}

		/**
		 * 分享链接地址加描述加缩略图
		 */
		@JavascriptInterface
		public void shareUrl(String shareUrl, String ShareTitle,
				String ShareText, String ShareImage) {

			// Stores the share data, then shows a new SharePopupWindow at the bottom centre of the
			// main layout.
			KSYCoreWebViewActivity.this.ShareText = ShareText;
			shareImageurl = ShareImage;
			shareTitle = ShareTitle;
			KSYCoreWebViewActivity.this.shareUrl = shareUrl;

			Log.i("shareUrl descption", ShareText);
			Log.i("shareImageurl", shareImageurl);
			Log.i("shareTitle", shareTitle);
			Log.i("shareUrl", KSYCoreWebViewActivity.this.shareUrl);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					share = new SharePopupWindow(KSYCoreWebViewActivity.this);
					share.setPlatformActionListener(KSYCoreWebViewActivity.this);
					final ShareModel model = new ShareModel();
					model.setImageUrl(shareImageurl);
					model.setText(KSYCoreWebViewActivity.this.ShareText);
					model.setTitle(shareTitle);
					model.setUrl(KSYCoreWebViewActivity.this.shareUrl);
					model.setShareType(Platform.SHARE_WEBPAGE);
					share.initShareParams(model);
					share.setCopyUrl(KSYCoreWebViewActivity.this.shareUrl);

					share.showShareWindow();
					share.showAtLocation((View) findViewById(R.id.mainLayout),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
		}

		/*
		 * @Folder 相机/相册
		 */
		@JavascriptInterface
		public void takePhoto() {
			// Message 22 opens showPostMenu on the main thread; the chosen image is uploaded
			// without cropping.
			Log.e("takePhoto", "takePhoto");
			// 图片上传
			Message msg = new Message();
			msg.what = 22;
			handler.sendMessage(msg);

		}
		/*
		 * @Folder  获取版本
		 */
		@JavascriptInterface
		public void getVersion() {
			// The value sent to the page's setVersion through message 12 is the app's mark, as
			// returned by getMark, not a version name.
			version = MyApplication.getInstance().getMark();
			Message msg = new Message();
			msg.what = 12;
			handler.sendMessage(msg);
			Log.e("getversion", "getversion");
			Log.e("version", version);
			Log.i("top_edit", "top_edit");
		}
		
		
		/*
		 * @Folder vhome上传图片
		 */
		@JavascriptInterface
		public void takePhotoForVhome(String vphoto_scale) {
			Log.e("takePhotoForVhome", "takePhtoForVhome");
			// Stored before message 23 so that readLocalImage can pass it to the crop screen after
			// the photo is chosen.
			proportion = vphoto_scale;

			// 图片上传
			Message msg = new Message();
			msg.what = 23;
			handler.sendMessage(msg);
		}
		/*
		 * @Folder 置顶广告编辑窗口
		 */
		@JavascriptInterface
		public void top_edit() {
			// Message 24 opens EditTopAdActivity for a result; the page reloads when it returns
			// RESULT_OK.
			Log.i("top_photo", "top_photo");
			Message msg = new Message();
			msg.what = 24;
			handler.sendMessage(msg);
			Log.e("top_edit", "top_edit");
		}

	}

	/**
	 * Decides which link targets load in place, open a new copy of this activity, or go to another
	 * app. It also ends the first-load phase tracked by isloading.
	 */
	final class WVClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("KSYCoreWebViewActivity ", "shouldOverrideUrlLoading url:"
					+ url);

			// A URL containing "mailto:", "geo:" or "tel:" anywhere is handed to the system as
			// ACTION_VIEW, and the WebView does not load it.
			if (url.contains("mailto:") || url.contains("geo:")
					|| url.contains("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else {
				urlFlags = LinkJudge.judge(url);

				// After the first page has finished, an accepted link to a different URL opens a
				// new copy of this activity, and this WebView reloads webUrl so it stays on its
				// own page.
				if (urlFlags && (!isloading) && !url.equals(webUrl)) {

					Intent intent = new Intent(KSYCoreWebViewActivity.this,
							KSYCoreWebViewActivity.class);
					intent.putExtra("posturl", url);
					startActivity(intent);
					url = webUrl;
					view.loadUrl(webUrl);
					return true;
				}
				// A rejected link returns true and is not loaded. An accepted link during the
				// first load, or one equal to webUrl, gets the superclass answer, false, so it
				// loads in place.
				return !urlFlags || super.shouldOverrideUrlLoading(view, url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("KSYCoreWebViewActivity ", "onPageFinished :url:" + url);
			// Cleared on the first finished page and never set back to true, so from then on every
			// accepted link to another URL opens a new activity.
			isloading = false;
			
			super.onPageFinished(view, url);
		}

	}

}
