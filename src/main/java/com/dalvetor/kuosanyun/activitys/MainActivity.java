/*
 * Runs the app's main screen: a slide-out side menu, a grid of entry images, scrolling prompt
 * text, top and bottom ad areas, and an article import that starts from the clipboard. Most data
 * arrives through AsyncHttpClient calls to the server at api. Their callbacks update views and
 * fields such as prompts, homePageImageUrls, sideAction and the edit-right flags, which later
 * clicks read. Work done off the main thread (timers, raw threads, WebView JavaScript bridges)
 * reports back by posting a what-code to handler, which moves the import, the image download and
 * upload steps and the entry-image display forward. Login state is the userId kept in the default
 * SharedPreferences: onCreate and onStart branch on it, and the exit dialog removes it.
 */
package com.dalvetor.kuosanyun.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.bean.AdsBean;
import com.dalvetor.kuosanyun.bean.ArticleBean;
import com.dalvetor.kuosanyun.bean.ChangeName;
import com.dalvetor.kuosanyun.bean.PersonInfo;
import com.dalvetor.kuosanyun.bean.PostBean;
import com.dalvetor.kuosanyun.bean.PushMessageBean;
import com.dalvetor.kuosanyun.bean.SideMenu;
import com.dalvetor.kuosanyun.bottomAD.BottomAD;
import com.dalvetor.kuosanyun.common.BaseActivity;
import com.dalvetor.kuosanyun.common.Constant;
import com.dalvetor.kuosanyun.common.LinkJudge;
import com.dalvetor.kuosanyun.common.MyApplication;
import com.dalvetor.kuosanyun.common.NetWorkUtil;
import com.dalvetor.kuosanyun.common.ServerProxy;
import com.dalvetor.kuosanyun.homepage.FetchArticleDialog;
import com.dalvetor.kuosanyun.homepage.LoginAndRegisterActivity;
import com.dalvetor.kuosanyun.homepage.NewComerGuideDialog_1;
import com.dalvetor.kuosanyun.homepage.SaveImageManager;
import com.dalvetor.kuosanyun.homepage.VerticalScrollTextView;
import com.dalvetor.kuosanyun.homepage.indexTopScrollTextView;
import com.dalvetor.kuosanyun.receiver.PushMessageReceiver;
import com.dalvetor.kuosanyun.sliding.ListViewAdapter;
import com.dalvetor.kuosanyun.socialShare.ShareModel;
import com.dalvetor.kuosanyun.socialShare.SharePopupWindow;
import com.dalvetor.kuosanyun.util.AsyncUtil;
import com.dalvetor.kuosanyun.util.FileUtils;
import com.dalvetor.kuosanyun.util.LogUtil;
import com.dalvetor.kuosanyun.util.showImage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpGet;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays three callback roles: it receives share results as a PlatformActionListener, consumes them
 * as the Handler.Callback that UIHandler routes them to, and acts as one OnClickListener whose
 * switch on view id serves the menu button, the overlay, the six entry images, the paste area, the
 * back button and the exit row.
 */
public class MainActivity extends BaseActivity implements PlatformActionListener,
		Handler.Callback, OnClickListener {
	/**
	 * Request codes for the camera, gallery and crop screens started by showPostMenu and
	 * readLocalImage; onActivityResult matches results against them.
	 */
	public final static int REQ_CODE_CAMERA = 203;
	/**
	 * Same value as Activity.RESULT_OK; onActivityResult switches on it before it dispatches on
	 * the request code.
	 */
	public final static int RESULT_OK = -1;
	public static final int EXIT_APP = 400;
	public final static int REQ_CODE_GALLERY = 201;
	public final static int REQ_CODE_CROPPhOTO = 204;
	/**
	 * Extra key under which readLocalImage passes the image Uri to the crop screen; the receiving
	 * side must read the same constant.
	 */
	public final static String IMAGE_URI = "iamge_uri";
	private ImageButton back_btn;
	/**
	 * what-codes for messages handled by handler. HANDLE_CODE_FETCH comes from the 20-second timer
	 * in dofetch; the others come from the post-id lookup, the JS bridge, the download and upload
	 * steps, the bottom-ad load and the entry-image load.
	 */
	private final int HANDLE_CODE_FETCH = 1;
	private final int HANDLE_CODE_GETPOSTID = 200;
	private final int HANDLE_CODE_TAKEPHOTO = 22;
	private final int HANDLE_CODE_COPYURL = 12;
	private final int HANDLE_CODE_DOWNIMAGE = 123;
	private final int HANDLE_CODE_UPIMAGE = 125;
	private final int LOAD_USED_BOTTOM_AD = 133;
	private final int LOAD_HOMAIMAGE_ICON = 155;
	/**
	 * Request codes whose results onActivityResult handles: WEB_SKIP for pages opened from links
	 * and ads, TOP_UPDATE for the top-ad editor, after which the top ad is loaded again.
	 */
	private static final int WEB_SKIP = 11;
	private static final int TOP_UPDATE = 15;
	private LinearLayout index_button;
	private Button top_edit;
	public Uri mCameraImageUri;
	private RelativeLayout exit;
	private ImageView top_ads;
	private TextView top_text;
	/**
	 * Base address for the relative API paths built in this class; loadUserAds, getOutDateTime and
	 * getHomePageImage use full URLs instead.
	 */
	private String api = "https://api.m.appserver.example";

	/**
	 * Image URL and data-URI payload of the current upload step. The handler sets them before each
	 * uploadImage call, and dofetch resets them.
	 */
	private String src, base64IMG;
	/**
	 * Server id of the imported or looked-up article, used to build the /index/<post_id>?vl=1 page
	 * address.
	 */
	private int post_id;
	private ProgressDialog pd;
	/**
	 * State of the download and upload chain: urls lists the images to process, uploadImages holds
	 * their base64 in the same order, and uploadcount is the index of the next upload. dofetch
	 * resets all of them before a new import.
	 */
	private Bitmap downloadBitmap = null;
	private String downloadurl;
	private List<String> urls = new ArrayList<String>();
	private List<String> uploadImages = new ArrayList<String>();
	private int uploadcount = 0;

	/**
	 * Text taken from the clipboard by clipAction. It is loaded into fetchwebView and sent along
	 * with the page HTML and in failure reports.
	 */
	private String fetchUrl;
	private indexTopScrollTextView text;
	private  VerticalScrollTextView textView_scroll;
	private EditText userName;
	private LinearLayout createButton;
	/**
	 * Lines shown by the top scrolling title. It is static, so it outlives the activity, and the
	 * exit dialog resets it to a single default entry.
	 */
	public static List<String> index_top_msg = new ArrayList<String>();
	private Boolean urlFlags;
	private String ShareText;
	private String shareTitle;
	private String shareUrl;
	private String shareImageurl;
	private String fetchContent;
	public String head_url;
	public String side_icon;
	public String logo_url;
	public String back_url;
	private ProgressBar bar;
	/**
	 * Capture folder under the public DCIM directory; showPostMenu points the camera at a new file
	 * here.
	 */
	public static final String IMAGE_SAVE = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			+ "/Camera";
	private boolean flag;
	private ImageView head;
	private ImageView writeName;
	private TextView mobile;
	private RelativeLayout invite;
	/**
	 * Set from is_company_mem by user_right. When top-ad editing is not allowed, a value of 1
	 * shows the locked toast instead of opening the payment page.
	 */
	private int is_member = 0;
	/**
	 * isLogin mirrors whether a userId is stored. isRefreshDate makes onStart reload the bottom
	 * ads and the expiry reminder only once per login; the exit dialog sets it back to true.
	 */
	public static boolean isLogin = false;
	public static boolean isRefreshDate = true;
	/**
	 * True while the entry images must be shown from their URLs rather than from the cached files.
	 * isSaveHomePageImage sets it, and the URL branch of showHomePageImage clears it.
	 */
	public static boolean isHomePageChange = false;
	/**
	 * Edit rights from user_right, each 1 when allowed. While can_paste_link keeps its default 0,
	 * the paste area opens the payment page instead of importing.
	 */
	int top_ad_edit = 0, bottom_ad_edit = 0, article_edit = 0,
			can_paste_link = 0;
	private final int GET_PHOTO = 1;
	private Intent datas;
	/**
	 * True from the moment page HTML is sent to the server until that step ends. It blocks a
	 * second submission and decides whether the timeout reports a failure.
	 */
	private Boolean isFetch = false;
	private Boolean isEmpty;
	private InputMethodManager imm;
	/**
	 * fetchwebView loads the pasted URL and hands its HTML back through the local_obj bridge; pweb
	 * only preloads the server's image-fetch page for a newly created article.
	 */
	private WebView fetchwebView;
	private WebView pweb;
	ImageView appLogo;
	private RelativeLayout menuImg;
	private ListViewAdapter listViewAdapter;
	private List<Map<String, Object>> listItems;
	/**
	 * Allowed-URL list from the total_info reply; static so other screens can read it.
	 */
	public static ArrayList<String> whiteUrl;
	public String domain;
	private ListView listView;
	private ImageView imageView;
	private TextView textView;
	private String userId;
	private String uid;
	/**
	 * Last push payload, kept in a field because the dialog's button callback reads it after
	 * onReceive has returned.
	 */
	private PushMessageBean pushMsg;
	public String phone;
	private String index_url;
	private String index_title_bar_name;
	private String viewCount;
	public String link;
	/**
	 * Runs index_top_count every 30 seconds once the person info has loaded; the exit dialog
	 * cancels it.
	 */
	private Timer count_timer;
	/**
	 * Action codes from the person info. sideItem hides sidebar entries whose action appears here,
	 * so getPersonInfo sets this before it calls sideItem.
	 */
	public List<String> sideAction;
	private ImageView layout_image;
	private RelativeLayout layout_menu;
	private TextView appName;
	private TextView appVersion;
	private RelativeLayout text_scroll_layout;

	public static ArrayList<HashMap<String, Object>> imagelist = new ArrayList<HashMap<String, Object>>();
	private ImageView imageView1, imageView2, imageView3, imageView4,
			imageView5, imageView6;
	private LinearLayout pasteButton;
	private RelativeLayout pasteLayout;
	/**
	 * imageUrls holds the six fixed entry views. images receives, in order, only as many of them
	 * as there are returned entries, so index i of images matches index i of homePageImageUrls.
	 */
	private List<ImageView> images;
	private List<ImageView> imageUrls;

	public String mark;
	private Context context;
	/**
	 * Stops shareAritcle from opening a second popup; it is reset on dismissal, on pause and after
	 * a share result.
	 */
	private Boolean showShare = false;

	/**
	 * Time of the last back press; a second press within 2000 ms exits.
	 */
	private long exitTime = 0;
	public String base64Image = "";
	private SlideMenu slideMenu;
	private SharedPreferences sp;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Timer timer;
	/**
	 * When not empty, the bottom ad with this advertising_id is put first by loadUserAds, which
	 * then clears this field.
	 */
	private String locAdID = "";// 该ID的广告显示在第一个

	/**
	 * Feeds the vertical scrolling text. It collects the server prompts, the expiry reminder and
	 * the daily view count.
	 */
	private List<String> prompts = new ArrayList<String>();
	/**
	 * Parallel to homePageImageUrls, both filled from the entries reply, so index i is the link
	 * and the icon of the same entry.
	 */
	private List<String> homePageImageLinks = new ArrayList<String>();
	/**
	 * Site root from MyApplication. It is put in front of any link, icon or image path from the
	 * server that does not contain http.
	 */
	private String original_url;
	private List<String> homePageImageUrls = new ArrayList<String>();

	/**
	 * Runs on every return to this screen. A stored userId means logged in: while isRefreshDate is
	 * still true, the bottom ads and the expiry reminder load once and the flag is cleared.
	 * Without a userId, the login screen starts and the bottom ad area is rebuilt.
	 */
	@Override
	protected void onStart() {
		Log.e("xie", "MainActivity_onStart");
		super.onStart();
		// Resets the paste area to idle, so an import left in progress when the screen was left
		// shows the paste button again.
		createButton.setVisibility(View.INVISIBLE);
		pasteButton.setVisibility(View.VISIBLE);
		uid = PreferenceManager.getDefaultSharedPreferences(context).getString(
				"userId", "");
		Log.e("xie", "uid>>>>>>>>>" + uid);
		if (!uid.equals("")) {
			isLogin = true;
			if (isRefreshDate) {
				isRefreshDate = false;
				loadUserAds();// 刷新底部广告
				getOutDateTime(uid);

			}

		} else {
			top_text.setVisibility(View.VISIBLE);
			top_ads.setVisibility(View.GONE);
			Intent intent = new Intent(this, LoginAndRegisterActivity.class);
			intent.putExtra("login_register", "login");
			startActivity(intent);
			refreshBottomAD();

		}
	}

	/**
	 * Only logs. The new intent is not stored with setIntent, so getIntent keeps returning the one
	 * that created the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e("xie", "onNewIntent" + (intent == null) + "");
	}

	/**
	 * Hides the share popup's loading indicator if a share left it showing while another screen
	 * was in front.
	 */
	@Override
	protected void onRestart() {
		if (share != null && share.isloading) {
			share.hideHUD();
		}
		super.onRestart();
		Log.e("xie", "MainActivity_onReStart");
	}

	/**
	 * Sets up both WebViews with JavaScript, DOM storage and zoom. Only fetchwebView gets the
	 * local_obj bridge and MywebViewClient, whose page-finished hook sends the page HTML back and
	 * so starts the import.
	 */
	private void initControl() {
		pweb = (WebView) findViewById(R.id.preloadweb);
		pweb.getSettings().setJavaScriptEnabled(true);
		pweb.requestFocus();
		pweb.getSettings().setLoadWithOverviewMode(true);
		pweb.getSettings().setSupportZoom(true); // 支持缩放
		pweb.getSettings().setBuiltInZoomControls(true);
		pweb.getSettings().setDomStorageEnabled(true);
		pweb.getSettings().setUseWideViewPort(true);
		fetchwebView = (WebView) findViewById(R.id.fetchweb);
		fetchwebView.getSettings().setJavaScriptEnabled(true);
		// The name local_obj must match the window.local_obj call that
		// MywebViewClient.onPageFinished injects.
		fetchwebView.addJavascriptInterface(new InJavaScriptLocalObj(),
				"local_obj");
		fetchwebView.requestFocus();
		fetchwebView.getSettings().setLoadWithOverviewMode(true);
		fetchwebView.getSettings().setSupportZoom(true); // 支持缩放
		fetchwebView.getSettings().setBuiltInZoomControls(true);
		fetchwebView.getSettings().setDomStorageEnabled(true);
		fetchwebView.getSettings().setUseWideViewPort(true);
		fetchwebView.setWebViewClient(new MywebViewClient());

	}

	/**
	 * Order matters: mark and original_url are read before initHomePage, which at once requests
	 * the entries with mark. The receiver registered here is unregistered in onDestroy. Views for
	 * name editing and the avatar are bound only when a userId is stored, which matches
	 * getSideMenu, because that method calls getPersonInfo only in that case.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.e("xie", "MainActivity_onCreate");
		context = this;

		mark = MyApplication.getInstance().getMark();
		original_url = MyApplication.getInstance().getUrl();
		initHomePage();
		initControl();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("updata_bottom_ad");
		myIntentFilter.addAction("android_login_user_exit");
		registerReceiver(mBroadcastReceiver, myIntentFilter);

		// Stores the cache directory and the screen width, height and density in Constant for use
		// elsewhere.
		Constant.CACHEPATH = new FileUtils(this).makeAppDir();
		Log.d(TAG, "Constant.CACHEPATH = " + Constant.CACHEPATH);
		// 获取显示区域的尺寸和density
		Display display = this.getWindowManager().getDefaultDisplay();
		Constant.displayWidth = display.getWidth();
		Constant.displayHeight = display.getHeight();
		Log.d(TAG, "Constant.displayWidth = " + Constant.displayWidth
				+ "-- Constant.displayHeight = " + Constant.displayHeight);
		Constant.scale = this.getResources().getDisplayMetrics().density;
		Log.d(TAG, "scale = " + Constant.scale);

		slideMenu = (SlideMenu) this.findViewById(R.id.slide_menu);
		menuImg = (RelativeLayout) this.findViewById(R.id.top_side_button);
		menuImg.setOnClickListener(this);

		exit = (RelativeLayout) this.findViewById(R.id.exit);
		exit.setOnClickListener(this);

		top_edit = (Button) this.findViewById(R.id.top_edit);
		top_ads = (ImageView) this.findViewById(R.id.top_ads);
		top_text = (TextView) this.findViewById(R.id.top_text);
		back_btn = (ImageButton) this.findViewById(R.id.back_btn);
		index_button = (LinearLayout) MainActivity.this
				.findViewById(R.id.index_button);
		// The overlay that closes the menu stays unclickable until the menu is opened from
		// top_side_button.
		index_button.setClickable(false);
		TelephonyManager tm = (TelephonyManager) MainActivity.this
				.getSystemService(Context.TELEPHONY_SERVICE);
		Log.d(">>>>", "Android ID: "
				+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		Log.d(">>>>", "Device ID : " + tm.getDeviceId());
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		userId = this.sp.getString("userId", "");
		System.out.println("userID-----" + userId);

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);
		// initHomePage has already initialised ImageLoader with its own configuration before this
		// line runs.
		ImageLoader.getInstance().init(config);

		Log.d("GetuiSdkDemo", "initializing sdk...");
		// Starts the push SDK and the share SDK. setupNoti then registers the receiver for push
		// payloads, and getSideMenu starts loading the app settings.
		PushManager.getInstance().initialize(this.getApplicationContext());
		ShareSDK.initSDK(this);
		setupNoti();
		getSideMenu();

		// Binds the sidebar's user section only for a logged-in user.
		if (userId != "") {
			ImageView view1 = (ImageView) this
					.findViewById(R.id.layout_empty_image);

			String domain = MyApplication.getInstance().getAppName();
			// The top-ad request sends userId as uid, so it is made only here, for a logged-in
			// user.
			getTopAd();

			head = (ImageView) this.findViewById(R.id.head);
			head.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					doPickPhotoAction();

				}
			});
			// The invite row opens a fixed help page in the web view screen when LinkJudge accepts
			// it.
			invite = (RelativeLayout) this.findViewById(R.id.invite_id);
			invite.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String invite_url = "http://h5.m.appserver.example/help/?vl=1";
					urlFlags = LinkJudge.judge(invite_url);
					if (urlFlags) {
						Intent intent = new Intent(MainActivity.this,
								KSYCoreWebViewActivity.class);
						intent.putExtra("posturl", invite_url);
						startActivity(intent);
					}

				}
			});
			userName = (EditText) this.findViewById(R.id.name);
			writeName = (ImageView) this.findViewById(R.id.writeName);

			RelativeLayout bottom_menu = (RelativeLayout) this
					.findViewById(R.id.bottom_menu);
			// Touching the bottom menu ends name editing without saving and hides the keyboard.
			// Returning the hide result consumes the touch only when a keyboard was actually
			// closed.
			bottom_menu.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final InputMethodManager imm = (InputMethodManager) MainActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// 得到InputMethodManager的实例

					userName.setCursorVisible(false);
					userName.setEnabled(false);
					return imm.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
				}
			});
			// Turns the name field into an editor: it enables the field, moves the cursor to the
			// end, focuses it and opens the keyboard. The Done key sends the new name to
			// changeName, together with the phone loaded by getPersonInfo, and locks the field
			// again.
			writeName.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					TextWatcher watcher = new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence charSequence,
								int start, int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {

						}

						@Override
						public void afterTextChanged(Editable editable) {
							// 变动之后的回调函数
							slideMenu.enableChildrenCache();

						}
					};
					userName.addTextChangedListener(watcher);
					userName.setSelection(userName.length());
					userName.setEnabled(true);
					userName.setCursorVisible(true);
					userName.setFocusable(true);// 获取焦点
					userName.requestFocus();// 请求获取焦点
					userName.setFocusableInTouchMode(true);// 触摸获取焦点
					InputMethodManager inputManager = (InputMethodManager) userName
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(userName, 0);

					userName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							switch (actionId) {

							// Only Done saves. Returning false lets the default Done handling
							// still run.
							case EditorInfo.IME_ACTION_DONE:
								String changeName = userName.getText()
										.toString();
								changeName(changeName, phone);
								userName.setCursorVisible(false);
								userName.setEnabled(false);

								break;
							default:
								break;
							}
							return false;
						}
					});

				}
			});

			RelativeLayout layout_menu = (RelativeLayout) this
					.findViewById(R.id.layout_menu);
			// Touching the menu layout while the keyboard is active saves the current name, locks
			// the field and then hides the keyboard.
			layout_menu.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// 得到InputMethodManager的实例
					if (imm.isActive()) {
						userName.setCursorVisible(false);
						userName.setEnabled(false);
						String changeName = userName.getText().toString();
						changeName(changeName, phone);

					}
					return imm.hideSoftInputFromWindow(arg0
							.getWindowToken(), 0);
				}
			});

			listView = (ListView) this.findViewById(R.id.sidebar_list);
			imageView = (ImageView) this.findViewById(R.id.side_picture);
			textView = (TextView) this.findViewById(R.id.side_title);
		}

	}

	/**
	 * Builds and shows a ProgressDialog in one call, in the same shape as the framework helper;
	 * the caller must dismiss it.
	 */
	public static ProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	/**
	 * Turns a link to an article already on the site into its post id. The request runs on a new
	 * thread, and Uri.encode keeps the link's own ? and & inside the url parameter. A 200 reply's
	 * msg becomes post_id and HANDLE_CODE_GETPOSTID opens the article. Any other status resets the
	 * paste area on the UI thread, shows the failure dialog and reports reason 2.
	 */
	private void getPostId() {
		Log.i("PostId-------", fetchUrl);
		new Thread() {
			@Override
			public void run() {

				final String uriAPI = api + "/api/post/id/?url=" + Uri.encode(fetchUrl);
				HttpGet httpRequest = new HttpGet(uriAPI);
				Log.e("uriAPI", "uriAPI:" + uriAPI);
				HttpResponse httpResponse;
				try {
					httpResponse = new DefaultHttpClient().execute(httpRequest);
					Log.d("request", "code:"
							+ httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {

						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						Log.e("result", strResult);
						Gson gson = new Gson();
						PostBean ab = gson.fromJson(strResult, PostBean.class);
						// post_id is written on this worker thread and read by the handler after
						// the message arrives.
						post_id = ab.getMsg();
						Log.i("psoettttttttt", post_id + "");
						Message message = new Message();
						message.what = HANDLE_CODE_GETPOSTID;
						handler.sendMessage(message);
					} else {

						// The view changes and the dialog must run on the UI thread, hence
						// runOnUiThread from this worker.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								createButton.setVisibility(View.INVISIBLE);
								pasteButton.setVisibility(View.VISIBLE);
								FetchArticleDialog dialog1 = new FetchArticleDialog(
										context);
								dialog1.show();
								fetch_fail(fetchUrl, 2);
							}
						});
					}
				} catch (ClientProtocolException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Called when the 20-second import timer fires. The paste area is always reset. The dialog and
	 * a reason-4 report follow only if isFetch is still true, which means the server step of an
	 * import has not finished.
	 */
	private void fetchFail() {
		createButton.setVisibility(View.INVISIBLE);
		pasteButton.setVisibility(View.VISIBLE);
		if (isFetch) {
			createButton.setVisibility(View.INVISIBLE);
			pasteButton.setVisibility(View.VISIBLE);
			FetchArticleDialog dialog = new FetchArticleDialog(context);
			dialog.show();
			fetch_fail(fetchUrl, 4);
			Log.e("xie", "paste_error_3");
		}
	}

	/**
	 * Reads the first clipboard item and routes it. Links containing the site's post path go to
	 * getPostId. Any other text of at least 3 characters is imported by dofetch. An empty
	 * clipboard or shorter text shows the failure dialog and reports reason 3. isFetch is cleared
	 * first so the new import can submit its HTML.
	 */
	private void clipAction() {

		isFetch = false;
		// Above HONEYCOMB the ClipData API is used. Older releases fall back to the text-only
		// clipboard, where any non-null text is imported without the post-path or length checks.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager mClipboard = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (!(mClipboard.hasPrimaryClip())) {
				isFetch = false;
				createButton.setVisibility(View.INVISIBLE);
				pasteButton.setVisibility(View.VISIBLE);
				FetchArticleDialog dialog = new FetchArticleDialog(context);
				dialog.show();
				Log.e("xie", "paste_error_4");
				fetch_fail("", 3);
			} else {
				ClipData clipData = mClipboard.getPrimaryClip();
				int count = clipData.getItemCount();

				ClipData.Item item = clipData.getItemAt(0);
				// coerceToText turns a non-text item, such as a Uri or an Intent, into text, so it
				// can still be handled as a link.
				CharSequence str = item.coerceToText(MainActivity.this);

				fetchUrl = str.toString();
				Log.i("fetchurl-----", fetchUrl);

				if (fetchUrl.contains("m.appserver.example/post")) {
					Log.d("contain", "fetchUrl:" + fetchUrl);
					getPostId();
				} else {
					Log.e("copy dsdsd fetchUrl", fetchUrl);
					if(fetchUrl!=null&&fetchUrl.length()>=3){
						dofetch();
					}else{
						createButton.setVisibility(View.INVISIBLE);
						pasteButton.setVisibility(View.VISIBLE);
						FetchArticleDialog dialog = new FetchArticleDialog(context);
						dialog.show();
						Log.e("xie", "paste_error_5");
						fetch_fail(fetchUrl, 3);
					}
				}
			}
		} else {
			android.text.ClipboardManager c = (android.text.ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (c.getText() == null) {
				createButton.setVisibility(View.INVISIBLE);
				pasteButton.setVisibility(View.VISIBLE);
				FetchArticleDialog dialog = new FetchArticleDialog(context);
				dialog.show();
				Log.e("xie", "paste_error_6");
				fetch_fail("", 3);
				isFetch = false;
			} else {
				fetchUrl = c.getText().toString();
				dofetch();
			}

		}
	}

	/**
	 * Registers a PushMessageReceiver for the push SDK's broadcast action. For action 10001 the
	 * payload is acknowledged with feedback code 90001, appended to the shared payloadData buffer
	 * and parsed as a PushMessageBean. It is then shown as a dialog when this app is in front, or
	 * as a status-bar notification otherwise. Action 10002 carries the client id.
	 */
	private void setupNoti() {
		PushMessageReceiver pmReceiver = new PushMessageReceiver() {

			@Override
			public void onReceive(final Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				Log.d("GetuiSdkDemodddd",
						"onReceive() action=" + bundle.getInt("action"));

				switch (bundle.getInt("action")) {
				case 10001:
					// 获取透传（payload）数据
					byte[] payload = bundle.getByteArray("payload");

					String taskid = bundle.getString("taskid");
					String messageid = bundle.getString("messageid");

					// 第三方回执调用接口
					boolean result = PushManager.getInstance()
							.sendFeedbackMessage(context, taskid, messageid,
									90001);
					System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

					// Without a payload nothing is shown; only the feedback receipt is sent.
					if (payload != null) {
						String data = new String(payload);

						Log.d("GetuiSdkDemoaaa", "receiver payload : " + data);
						payloadData.append(data);
						payloadData.append("\n");
						Gson gson = new Gson();

						pushMsg = gson.fromJson(data, PushMessageBean.class);
						// In front, the message is offered in a dialog whose View button opens its
						// url in WebActivity. In the background, sendNotification posts it
						// instead.
						if (isApplicationBroughtToBackground(context) == false) {
							Log.e("PushMessageReceiver", "isApplicationBroughtToBackground NO");
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							Log.e("PushMessageReceiver", "isApplicationBroughtToBackground NO");
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle(pushMsg.getTitle());
							builder.setMessage(pushMsg.getContent());
							builder.setPositiveButton("查看",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											
											Intent notificationIntent = new Intent(
													MainActivity.this,
													WebActivity.class);
											
											notificationIntent.putExtra("posturl", pushMsg.getUrl());
											startActivity(notificationIntent);//跳转到新闻页面

										}
									});
							builder.setNegativeButton("忽略",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

										}
									});
							builder.create().show();
						}else{
							Log.e("PushMessageReceiver", "isApplicationBroughtToBackground YES");
							String message = intent.getStringExtra("message");
							Log.e("sendNotification", "dssdds");
							sendNotification(context,pushMsg.getTitle(),pushMsg.getContent(),pushMsg.getUrl());
						}

					}
					break;
				case 10002:
					String cid = bundle.getString("clientid");
					break;
				default:
					break;
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.igexin.sdk.action.GETUI_APP_ID");
		this.registerReceiver(pmReceiver, filter);
	}

	/**
	 * Posts the push message with notification id 0, so each new message replaces the previous
	 * one. The PendingIntent uses request code 11 with FLAG_UPDATE_CURRENT, so its posturl extra
	 * is updated to the newest url instead of keeping one from an earlier intent.
	 */
	@SuppressLint("NewApi")
	private void sendNotification(Context context, String title, String content,
			String url) {
		NotificationManager nc = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence contentTitle = title; // 通知栏标题
		CharSequence contentText = content; // 通知栏内容
	    Intent notificationIntent = new Intent(context, WebActivity.class); // 点击该通知后要跳转的Activity
		notificationIntent.putExtra("posturl", url);
	    PendingIntent contentItent = PendingIntent.getActivity(context, 11, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); 
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		Notification notification = builder.setContentIntent(contentItent).setSmallIcon(R.drawable.ic_launcher).setTicker(title)
				.setContentTitle(contentTitle).setContentText(contentText)
				.build();
		
		// NO_CLEAR and ONGOING_EVENT keep the notification from being swiped away; AUTO_CANCEL
		// removes it once it is tapped.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_ONGOING_EVENT; //将此通知放到通知栏的"Ongoing"即"正在运行"组中
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// This assignment replaces the one above, so the defaults end up as lights plus sound.
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
	
		// Blue LED, kept on for 5000 ms per flash.
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS =5000; //闪光时间，毫秒
		nc.notify(0, notification);
	}

	/**
	 * Starts an import. It schedules HANDLE_CODE_FETCH after 20000 ms, clears the download and
	 * upload state of any earlier import, then loads fetchUrl into fetchwebView. The timer task
	 * posts through handler because Timer runs on its own thread. The only cancel is in the
	 * handler after the timer fires; at that point fetchFail reports a failure only if isFetch is
	 * still true.
	 */
	public void dofetch() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message message = new Message();
				message.what = HANDLE_CODE_FETCH;
				handler.sendMessage(message);

			}
		}, 20000);
		base64IMG = "";
		src = "";
		post_id = 0;
		uploadcount = 0;
		urls.clear();
		uploadImages.clear();
		downloadBitmap = null;
		fetchwebView.loadUrl(fetchUrl);
	}

	/**
	 * Returns true when the most recent task's top activity belongs to another package; an empty
	 * task list counts as in front. getRunningTasks(1) asks for just that one task.
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sends the pasted url, the captured page HTML and the stored userId to the fetch endpoint
	 * through doAsync. A null reply, acted on only while isFetch is set, resets the paste area,
	 * shows the failure dialog and reports reason 2. A reply that parses as an ArticleBean makes
	 * pweb preload the image-fetch page for its post_id. When LinkJudge accepts it, the article
	 * page then opens and isFetch is cleared.
	 */
	private void fetchContenst() {
		doAsync(new Callable<String>() {

			public String call() throws Exception {
				Log.d("fetchContent", "fetchContent");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				String userId = PreferenceManager.getDefaultSharedPreferences(
						MainActivity.this).getString("userId", "");
				Log.d("userid", "userid:" + userId);
				params.add(new BasicNameValuePair("url", fetchUrl));
				params.add(new BasicNameValuePair("content", fetchContent));
				params.add(new BasicNameValuePair("user_id", userId));
				String json = ServerProxy.invokes(api + "/api/url/fetch/",
						params);
				Log.e("doAsync", "doAsync");
				Log.i("json----", json);
				return json;
			}

		}, new AsyncUtil.Callback<String>() {

			@Override
			public void onCallback(String json) {
				if (json == null) {
					Log.d("onCallback", "json == null");
					if (isFetch) {
						createButton.setVisibility(View.INVISIBLE);
						pasteButton.setVisibility(View.VISIBLE);
						FetchArticleDialog dialog = new FetchArticleDialog(
								context);
						dialog.show();
						fetch_fail(fetchUrl, 2);
						Log.e("xie", "paste_error_1");
						Log.e("doAsync", "null");
					}

				} else {
					try {
						Gson gson = new Gson();
						ArticleBean ab = gson.fromJson(new String(json),
								ArticleBean.class);
						pweb.loadUrl(api
								+ "/api/post/image/fetch/?post_id="
								+ ab.getArticle().getPost_id());
						// Example: with post_id 57 the page is original_url + "/index/57?vl=1".
						String url = original_url + "/index/"
								+ ab.getArticle().getPost_id() + "?vl=1";
						urlFlags = LinkJudge.judge(url);
						if (urlFlags) {
							Intent intent = new Intent(MainActivity.this,
									KSYCoreWebViewActivity.class);
							intent.putExtra("posturl", url);
							startActivity(intent);
							isFetch = false;
						}
					} catch (Exception e) {
						// Any parse error, including a reply without an article, ends the import:
						// isFetch is cleared so a later paste can submit again, and reason 2 is
						// reported.
						createButton.setVisibility(View.INVISIBLE);
						pasteButton.setVisibility(View.VISIBLE);
						FetchArticleDialog dialog = new FetchArticleDialog(
								context);
						dialog.show();
						fetch_fail(fetchUrl, 2);
						Log.e("xie", "paste_error_2");
						isFetch = false;
						Log.d("Exception", "Exception?/" + e.toString());
						LogUtil.e(e);
					}
				}

			}
		});
	}

	/**
	 * 下载图片
	 */
	public void donwloadImages() {

		// Downloads downloadurl on a new thread with a 6000 ms connect timeout and decodes it into
		// downloadBitmap. The finally block posts HANDLE_CODE_DOWNIMAGE even after a failure, so
		// the handler's chain always moves on; an exception leaves downloadBitmap holding its
		// previous value.
		new Thread() {
			@Override
			public void run() {
				Log.e("donwloadImages ImageURL", "ImageURL:" + downloadurl);
				InputStream is = null;
				try {
					URL myFileURL = new URL(downloadurl);
					HttpURLConnection conn = (HttpURLConnection) myFileURL
							.openConnection();

					conn.setConnectTimeout(6000);

					conn.setDoInput(true);

					conn.setUseCaches(false);

					is = conn.getInputStream();

					downloadBitmap = BitmapFactory.decodeStream(is);

					is.close();
				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					Message message = new Message();
					message.what = HANDLE_CODE_DOWNIMAGE;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Bridge object exposed to fetchwebView as local_obj; showSource receives the page HTML from
	 * the injected script. Bridge calls arrive on the WebView's JavaScript thread, not on the UI
	 * thread.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showSource(String html) {
			Log.e("HTMLData", html);
			fetchContent = html;
			// Only the first HTML capture of an import is submitted. Any later call while isFetch
			// is set, such as another page-finished event during the same load, only reports
			// reason 3.
			if (!isFetch) {
				isFetch = true;
				fetchContenst();

			} else {
				fetch_fail(fetchUrl, 3);
				Log.e("no fetch", "fetchContenst aleatdend");
			}

		}
	}

	/**
	 * WebViewClient for fetchwebView: it keeps navigation inside that view and captures the HTML
	 * of each finished page.
	 */
	final class MywebViewClient extends WebViewClient {
		/**
		 * Loading every requested URL in the same view keeps redirects and link loads inside
		 * fetchwebView, so the captured HTML comes from the page the load ends on.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// Wraps the document's inner HTML in head tags and passes it to local_obj.showSource,
			// which starts the server-side import.
			view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
					+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {

			super.onLoadResource(view, url);
		}

	}

	/**
	 * Link handler for a page WebView. Returning true stops the view from navigating; links that
	 * LinkJudge accepts open in KSYCoreWebViewActivity for result WEB_SKIP instead.
	 */
	final class WVClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			System.out.println("shouldOverrideUrlLoading ---url:" + url);
			urlFlags = LinkJudge.judge(url);
			if (urlFlags) {
				Intent intent = new Intent(MainActivity.this,
						KSYCoreWebViewActivity.class);
				intent.putExtra("posturl", url);
				MainActivity.this.startActivityForResult(intent, WEB_SKIP);
			}
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("webView onPageFinished", "url:" + url);

			if (url.contains("https://h5.m.appserver.example/index/")
					&& url.length() > 29
					&& !url.contains("https://h5.m.appserver.example/index/?")) {

			}
			if (base64Image.length() > 0)
				;

			super.onPageFinished(view, url);
		}

	}

	/**
	 * Methods callable from page JavaScript. takePhoto and copyUrl forward to handler because
	 * bridge calls do not run on the UI thread; the other methods act directly.
	 */
	class JsOperation {
		Activity mActivity;

		public JsOperation(Activity activity) {
			mActivity = activity;
		}

		@JavascriptInterface
		public void clickAd(String adId) {
			Log.d("JsOperation", "adId:" + adId);
			Intent adIntent = new Intent(MainActivity.this,
					KSYEditUserAdActivity.class);
			adIntent.putExtra("adID", adId);
			MainActivity.this.startActivityForResult(adIntent, WEB_SKIP);
		}

		/**
		 * Stores the userId supplied by the page and registers comma-separated tags with the push
		 * SDK. Example: "a,b" becomes two Tag objects. Result 0 means the tags were set, 20001
		 * means too many tags, and anything else is another failure; the outcome is only logged.
		 */
		@JavascriptInterface
		public void userInfo(int userId, String tags) {
			Log.e("userInfo", "userId:" + userId);
			Log.e("userInfo", "tags:" + tags);
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(MainActivity.this);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userId", "" + userId);
			editor.commit();
			String tel = sp.getString("userId", "");
			Log.d("userid", "userid:" + tel);
			String[] tagArr = tags.split(",");
			Tag[] tagParam = new Tag[tagArr.length];
			for (int i = 0; i < tagArr.length; i++) {
				Tag t = new Tag();
				t.setName(tagArr[i]);
				tagParam[i] = t;
			}
			String text;
			switch (PushManager.getInstance().setTag(context, tagParam)) {
			case 0:
				text = "设置标签成功";
				break;
			case 20001:
				text = "设置标签失败，tag数量过大";
				break;
			default:
				text = "设置标签失败，setTag异常";
				break;
			}
			Log.e("userInfo", "settagResult:" + text);
		}

		@JavascriptInterface
		public void takePhoto() {
			Log.e("takePhoto", "takePhoto");
			Message message = new Message();
			message.what = HANDLE_CODE_TAKEPHOTO;
			handler.sendMessage(message);
		}

		@JavascriptInterface
		public void copyUrl() {
			Log.e("copyUrl", "copyUrl");
			Message message = new Message();
			message.what = HANDLE_CODE_COPYURL;
			handler.sendMessage(message);
		}

		@JavascriptInterface
		public void imageAdAction() {
			Intent intentAddImage = new Intent(MainActivity.this,
					EditTopAdActivity.class);
			startActivity(intentAddImage);
		}

		/**
		 * Opens the share popup at bottom centre for the given article unless showShare is set;
		 * the dismiss listener clears that flag.
		 */
		@JavascriptInterface
		public void shareAritcle(String url, String title, String descption,
				String imageUrl) {
			Log.d("shareAritcle", "shareAritcle");
			shareUrl = url;
			ShareText = descption;
			shareImageurl = imageUrl;
			shareTitle = title;
			Log.i("descption", ShareText);
			Log.i("shareImageurl", shareImageurl);
			Log.i("shareTitle", shareTitle);
			Log.i("shareUrl", shareUrl);
			if (!showShare) {
				share = new SharePopupWindow(MainActivity.this);
				share.setPlatformActionListener(MainActivity.this);
				ShareModel model = new ShareModel();
				model.setImageUrl(shareImageurl);
				model.setText(ShareText);
				model.setTitle(shareTitle);
				model.setUrl(shareUrl);
				model.setShareType(Platform.SHARE_WEBPAGE);
				share.initShareParams(model);
				share.showShareWindow();
				share.setCopyUrl(shareUrl);
				// 底部居中
				share.showAtLocation((View) findViewById(R.id.mainact), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				share.setShareListner(new SharePopupWindow.OnShareDismissListener() {
					@Override
					public void onShareDismiss() {
						showShare = false;
						Log.d("shareListner", "shareListner");
					}
				});
			}
		}

		/**
		 * Shares straight to the timeline through sendTimelineMsg, without showing the popup.
		 */
		@JavascriptInterface
		public void shareDirectAritcle(String url, String title,
				String descption, String imageUrl) {
			Log.d("shareDirectAritcle", "shareDirectAritcle");
			shareUrl = url;
			ShareText = descption;
			shareImageurl = imageUrl;
			shareTitle = title;
			Log.i("descption", ShareText);
			Log.i("shareImageurl", shareImageurl);
			Log.i("shareTitle", shareTitle);
			Log.i("shareUrl", shareUrl);
			share = new SharePopupWindow(MainActivity.this);
			share.setPlatformActionListener(MainActivity.this);
			ShareModel model = new ShareModel();
			model.setImageUrl(shareImageurl);
			model.setText(ShareText);
			model.setTitle(shareTitle);
			model.setUrl(shareUrl);
			model.setShareType(Platform.SHARE_WEBPAGE);
			share.initShareParams(model);
			share.setCopyUrl(shareUrl);
			share.sendTimelineMsg();
		}

		/**
		 * Same as shareAritcle, except that it shows the popup without checking showShare.
		 */
		@JavascriptInterface
		public void shareUrl(String url, String title, String descption,
				String imageUrl) {
			ShareText = descption;
			shareImageurl = imageUrl;
			shareTitle = title;
			shareUrl = url;
			Log.i("shareUrl descption", descption);
			Log.i("shareImageurl", shareImageurl);
			Log.i("shareTitle", shareTitle);
			Log.i("shareUrl", shareUrl);
			share = new SharePopupWindow(MainActivity.this);
			share.setPlatformActionListener(MainActivity.this);
			ShareModel model = new ShareModel();
			model.setImageUrl(shareImageurl);
			model.setText(ShareText);
			model.setTitle(shareTitle);
			model.setUrl(shareUrl);
			model.setShareType(Platform.SHARE_WEBPAGE);
			share.initShareParams(model);
			share.setCopyUrl(shareUrl);
			share.showShareWindow();
			share.showAtLocation((View) findViewById(R.id.mainact), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK and turns a missing activity or a permission failure into a
	 * short toast instead of an exception.
	 */
	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Closes any share popup when the screen is left, so it is not left open over the next screen,
	 * and resets showShare.
	 */
	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
		if (share != null) {
			showShare = false;
			share.dismiss();
		}

	}

	/**
	 * Initialises the share SDK again on each resume, matching stopSDK in onDestroy.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ShareSDK.initSDK(this);
	}

	/**
	 * Empties the shared push payload buffer, stops the share SDK and unregisters
	 * mBroadcastReceiver. It then calls MyApplication.exit and System.exit(0), so the whole
	 * process ends together with this screen.
	 */
	@Override
	protected void onDestroy() {
		Log.e("xie", "Mainactivity_onDestroy()");
		PushMessageReceiver.payloadData.delete(0, PushMessageReceiver.payloadData.length());// 消息数据移除
		super.onDestroy();
		Log.e("xie1", "Mainactivity_onDestroy()");
		ShareSDK.stopSDK(this);
		unregisterReceiver(mBroadcastReceiver);
		MyApplication.getInstance().exit();
		System.exit(0);
	}

	/**
	 * Inflates the main menu resource; returning true makes the menu appear.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Back needs two presses within 2000 ms: the first shows the hint and stores the time, the
	 * second calls MyApplication.exit. Example: presses at 0 ms and 1500 ms exit, while presses at
	 * 0 ms and 2500 ms only show the hint again. Back is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {

				MyApplication.getInstance().exit();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One listener for every registered view. intent is prepared up front for the entry-image
	 * cases, each of which opens its link for result WEB_SKIP when LinkJudge accepts it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(MainActivity.this,
				KSYCoreWebViewActivity.class);
		switch (v.getId()) {
		// Overlay tap: closes the menu and makes the overlay unclickable again. If the keyboard is
		// active, it also saves the edited name.
		case R.id.index_button:
			slideMenu.closeMenu();
			index_button.setClickable(false);

			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
																				// 得到InputMethodManager的实例
			if (imm.isActive()) {
				userName.setCursorVisible(false);
				userName.setEnabled(false);
				String changeName = userName.getText().toString();
				changeName(changeName, phone);

			}
			break;

		// Toggles the menu. Opening it also enables back_btn and the overlay, and both of them
		// close it.
		case R.id.top_side_button:
			Log.i("btns-----", "btns----");
			if (slideMenu.isMainScreenShowing()) {

				slideMenu.openMenu();
				Log.i("btn-----", "btn----");
				back_btn.setVisibility(View.VISIBLE);
				back_btn.setOnClickListener(this);
				index_button.setClickable(true);
				index_button.setOnClickListener(this);
			} else {

				slideMenu.closeMenu();
			}
			break;

		// Entry links without http are relative to original_url, so "/act" becomes original_url +
		// "/act". Indexes 0 to 5 match image1 to image6. A view only gets this listener from
		// LOAD_HOMAIMAGE_ICON when its entry exists, so the index is within the list.
		case R.id.image1:

			if(homePageImageLinks.get(0).contains("http")){
				index_url = homePageImageLinks.get(0);
			}else{
				index_url = original_url + homePageImageLinks.get(0);
			}
		
			urlFlags = LinkJudge.judge(index_url);
			if (urlFlags) {
				intent.putExtra("posturl", index_url);
				MainActivity.this.startActivityForResult(intent, WEB_SKIP);
			}
			break;

		case R.id.image2:
			if(homePageImageLinks.get(1).contains("http")){
				index_url = homePageImageLinks.get(1);
			}else{
				index_url = original_url + homePageImageLinks.get(1);
			}
			
			urlFlags = LinkJudge.judge(index_url);
			if (urlFlags) {
				intent.putExtra("posturl", index_url);
				MainActivity.this.startActivityForResult(intent, WEB_SKIP);
			}
			break;

		case R.id.image3:
			if(homePageImageLinks.get(2).contains("http")){
				index_url = homePageImageLinks.get(2);
			}else{
				index_url = original_url + homePageImageLinks.get(2);
			}
			
			urlFlags = LinkJudge.judge(index_url);
			if (urlFlags) {
				intent.putExtra("posturl", index_url);
				MainActivity.this.startActivityForResult(intent, WEB_SKIP);
			}
			break;

		case R.id.image4:
			if(homePageImageLinks.get(3).contains("http")){
				index_url = homePageImageLinks.get(3);
			}else{
				index_url = original_url + homePageImageLinks.get(3);
			}
			
			urlFlags = LinkJudge.judge(index_url);
			if (urlFlags) {
				intent.putExtra("posturl", index_url);
				MainActivity.this.startActivityForResult(intent, WEB_SKIP);
			}
			break;

		case R.id.image5:
			if(homePageImageLinks.get(4).contains("http")){
				index_url = homePageImageLinks.get(4);
			}else{
				index_url = original_url + homePageImageLinks.get(4);
			}
			
			urlFlags = LinkJudge.judge(index_url);
			if (urlFlags) {
				intent.putExtra("posturl", index_url);
				MainActivity.this.startActivityForResult(intent, WEB_SKIP);
			}
			break;

		case R.id.image6:
			if(homePageImageLinks.get(5).contains("http")){
				index_url = homePageImageLinks.get(5);
			}else{
				index_url = original_url + homePageImageLinks.get(5);
			}
			
			urlFlags = LinkJudge.judge(index_url);
			if (urlFlags) {
				intent.putExtra("posturl", index_url);
				MainActivity.this.startActivityForResult(intent, WEB_SKIP);
			}
			break;

		// With the paste right, a first tap swaps the paste button for the progress layout and
		// posts HANDLE_CODE_COPYURL; the isShown check blocks a second import while one is
		// running. Without the right, the payment page opens instead.
		case R.id.paste_id:
			if (can_paste_link == 1) {
				if (pasteButton.isShown()) {

					pasteButton.setVisibility(View.INVISIBLE);
					createButton.setVisibility(View.VISIBLE);
					Message message = new Message();
					message.what = HANDLE_CODE_COPYURL;
					handler.sendMessage(message);
				}
			} else {

				String payUrl = original_url + "/alipay/?vl=1";
				urlFlags = LinkJudge.judge(payUrl);
				if (urlFlags) {
					Intent intent1 = new Intent(MainActivity.this,
							KSYCoreWebViewActivity.class);
					intent1.putExtra("posturl", payUrl);
					MainActivity.this.startActivity(intent1);
				}

			}
			break;
		// Closes the menu and hides this button until the menu is opened again.
		case R.id.back_btn:
			slideMenu.closeMenu();
			back_btn.setVisibility(View.GONE);
			break;
		case R.id.bottom_ad_edit_id:
			Intent intent3 = new Intent(MainActivity.this,
					KSYEditUserAdActivity.class);
			MainActivity.this.startActivity(intent3);
			break;
		// Logout after confirmation. It clears WebView cookies, removes userId, domain, appName
		// and cookie from preferences, resets the title lines and stops the view-count timer. It
		// also sets isRefreshDate so the next onStart reloads user data, then opens the login
		// screen.
		case R.id.exit:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出当前账号吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							removeCookie(MainActivity.this);
							sp = PreferenceManager
									.getDefaultSharedPreferences(MainActivity.this);
							SharedPreferences.Editor editor = sp.edit();
							Log.i("exit---", "退出前");
							editor.remove("userId");
							editor.remove("domain");
							editor.remove("appName");
							editor.remove("cookie");
							editor.commit();
							Log.i("exit2---",
									"退出后--" + sp.getString("cookie", ""));
							MyApplication.getInstance().refreshDate();
							index_top_msg.clear();
							index_top_msg.add("示例应用");
							if (count_timer != null) {
								count_timer.cancel();
							}

							Intent login = new Intent(MainActivity.this,
									LoginAndRegisterActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("login_register", "login");
							login.putExtras(bundle);
							isLogin = false;
							isRefreshDate = true;
							slideMenu.closeMenu();
							
							startActivity(login);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
						}
					});
			builder.show();
			break;

		default:
			break;
		}
	}

	/**
	 * bitmap转base64
	 *
	 * @param bitmap
	 * @return base64
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		// Encodes as JPEG at quality 100, then as Base64.DEFAULT, which wraps lines; a null bitmap
		// returns null. Closing a ByteArrayOutputStream has no effect, so its bytes can still be
		// read after close.
		String result = null;
		ByteArrayOutputStream baos = null;

		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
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
	 * base64 转为bitmap
	 *
	 * @param base64Data
	 * @return bitmap
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		// Decodes Base64.DEFAULT text. decodeByteArray returns null when the bytes are not an
		// image, and malformed Base64 throws IllegalArgumentException.
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Thread-based upload step. On HTTP 200 it posts HANDLE_CODE_UPIMAGE to move on to the next
	 * image; any other status or an exception is only logged, so no further step is posted.
	 */
	private void uploadImages() {
		new Thread() {
			@Override
			public void run() {
				final String uriAPI = api + "/api/upload/image_base64/";
				HttpPost httpRequest = new HttpPost(uriAPI);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("post_id", post_id + ""));

				params.add(new BasicNameValuePair("src", src));
				params.add(new BasicNameValuePair("base64IMG", base64IMG));
				Log.e("uploadImage", "src:" + src);
				Log.e("uploadImage", "post_id" + post_id);
				Log.e("uploadImage", "count:" + uploadcount);
				HttpResponse httpResponse;
				try {
					httpResponse = new DefaultHttpClient().execute(httpRequest);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						Log.e("uploadImage", "strResult：" + strResult);
						Message message = new Message();
						message.what = HANDLE_CODE_UPIMAGE;
						handler.sendMessage(message);
					} else {
						Log.e("uploadImage", " fail");
					}
				} catch (ClientProtocolException e) {

					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

			}
		}.start();

	}

	/**
	 * Upload step used by the handler: it sends post_id, the current src and base64IMG to the
	 * upload endpoint through doAsync. Every outcome, including a null reply with its toast, posts
	 * HANDLE_CODE_UPIMAGE, so one failed image does not stop the remaining uploads.
	 */
	private void uploadImage() {
		doAsync(new Callable<String>() {

			public String call() throws Exception {
				Log.d("uploadImage", "uploadImage");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("post_id", post_id + ""));

				params.add(new BasicNameValuePair("src", src));
				params.add(new BasicNameValuePair("base64IMG", base64IMG));
				Log.e("uploadImage", "src:" + src);
				Log.e("uploadImage", "post_id" + post_id);
				Log.e("uploadImage", "count:" + uploadcount);
				String json = ServerProxy.invokes(api
						+ "/api/upload/image_base64/", params);

				Log.e("doAsync", "doAsync");
				return json;
			}

		}, new AsyncUtil.Callback<String>() {

			@Override
			public void onCallback(String json) {
				if (json == null) {

					showToast("服务端连接异常");
					Log.e("doAsync", "null");
					Message message = new Message();
					message.what = HANDLE_CODE_UPIMAGE;
					handler.sendMessage(message);
				} else {
					try {
						Log.e("upload json", new String(json));
					} catch (Exception e) {

					} finally {
						Message message = new Message();
						message.what = HANDLE_CODE_UPIMAGE;
						handler.sendMessage(message);
					}

				}
			}

		});
	}

	/**
	 * Async Http Client Get请求
	 * 
	 * @param longUrl
	 *            长链接
	 */
	public void getShortByAsyncHttpClientGet(String longUrl) {

		// Asks the server to shorten longUrl. The reply's msg field is itself a JSON string that
		// holds longurl and tinyurl, so it is parsed a second time; both values are only logged.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/wx/get_short/";
		RequestParams params = new RequestParams();
		params.put("longUrl", longUrl);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode);
				for (int i = 0; i < headers.length; i++) {
					Header header = headers[i];
					System.out.println("header------------Name:"
							+ header.getName() + ",--Value:" + header.getValue());
				}

				String data = new String(responseBody);
				Log.e("dsdsdsd", data);
				JSONObject jsonObject;
				JSONObject jsonObject2;
				String msg;
				String longur;
				String tinyUrl;
				try {
					jsonObject = new JSONObject(data);

					msg = jsonObject.getString("msg");
					msg.replace("\\/", "//");
					jsonObject2 = new JSONObject(msg);
					longur = jsonObject2.getString("longurl");
					tinyUrl = jsonObject2.getString("tinyurl");
					Log.d("longurl", "longur:" + longur);
					Log.d("tinyurl", "tinyurl:" + tinyUrl);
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

	/**
	 * Async Http Client Get请求
	 */
	public void getSideMenu() {

		// Loads the app settings for this mark. With status 200 it stores the allowed-URL list,
		// the domain and the name, saves domain and appName to preferences and to MyApplication,
		// and shows the logo, version and sidebar image. For a logged-in user it then calls
		// getPersonInfo. Other statuses change nothing.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/oem/total_info/";
		RequestParams params = new RequestParams();
		params.put("mark", mark);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode);
				String data = new String(responseBody);
				Gson gson = new Gson();
				SideMenu sideMenu = gson.fromJson(data, SideMenu.class);
				Log.i("sidemenu", sideMenu + "");
				Log.i("status", sideMenu.getStatus() + "");
				Log.i("msg", sideMenu.getMsg() + "");
				if (sideMenu.getStatus() == 200) {

					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(MainActivity.this);
					SharedPreferences.Editor editor1 = sp.edit();
					whiteUrl = sideMenu.getData();
					domain = sideMenu.getMsg().getDomain();
					appName = (TextView) MainActivity.this
							.findViewById(R.id.appName);

					appName.setText(sideMenu.getMsg().getName());
					// Names of at most 6 characters get a label 150 pixels wide with text size 14;
					// longer names keep the layout's size.
					if (sideMenu.getMsg().getName().length() <= 6) {
						ViewGroup.LayoutParams p = appName.getLayoutParams();
						p.width = 150;
						appName.setLayoutParams(p);
						appName.setTextSize(14);
						appName.setText(sideMenu.getMsg().getName());
					} else {
						appName.setText(sideMenu.getMsg().getName());
					}

					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(MainActivity.this)
							.edit();
					editor.putString("domain", domain + "");
					editor.putString("appName", "" + sideMenu.getMsg().getName());
					editor.commit();
					MyApplication.getInstance().setDomain(domain);
					MyApplication.getInstance().setAppName(sideMenu.getMsg().getName());

					appLogo = (ImageView) MainActivity.this
							.findViewById(R.id.appLogo);
					
					// Server paths without http are relative to original_url; the images and links
					// below follow the same rule.
					if(sideMenu.getMsg().getLogo().contains("http")){
						logo_url = sideMenu.getMsg().getLogo();
					}else{
						logo_url = original_url+sideMenu.getMsg().getLogo();
					}
					
					showImage.show(logo_url,
							appLogo);

					appVersion = (TextView) MainActivity.this
							.findViewById(R.id.appVersion);
					appVersion.setText("(" + sideMenu.getMsg().getVersion()
							+ ")");

					layout_image = (ImageView) findViewById(R.id.fill_side_image);
					
					if(sideMenu.getMsg().getSidebar_img().contains("http")){
						back_url = sideMenu.getMsg().getSidebar_img();
					}else{
						back_url = original_url+sideMenu.getMsg().getSidebar_img();
					}
					
					// isSaveSideImage returns true when the cached copy is out of date or missing,
					// so the image loads from the network while a new copy is saved. False means
					// the stored file matches back_url and is shown directly.
					if (isSaveSideImage()) {
						ImageLoader.getInstance().displayImage(back_url, layout_image,
								new SimpleImageLoadingListener() {

									@Override
									public void onLoadingComplete(
											String back_url, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(back_url, view,
												loadedImage);
										layout_image.setImageBitmap(loadedImage);
									}

								});
					} else {
						imageLoader.displayImage("file://" + Common.HUANCUN_PATH + "sideImage.jpg", layout_image);
						Log.e("xie", "sideImage不缓存");
				}
					Log.i("shaow", userId);
					if(userId!=""){
					
					getPersonInfo();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
			}

		});

	}

	/**
	 * Async Http Client Get请求 广告推广的顶部广告
	 */
	public void getTopAd() {

		// Loads the user's top ad. With status 200 the msg field, itself a JSON string, is parsed
		// again for ad_img, which is shown in top_ads through showImage.top_show. Relative image
		// paths get original_url in front.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/user/top_ad/";
		RequestParams params = new RequestParams();
		params.put("uid", userId);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				String data = new String(bytes);
				try {
					JSONObject object = new JSONObject(data);
					int status = object.getInt("status");
					if (status == 200) {
						String msg = new String(object.getString("msg"));
						JSONObject object2 = new JSONObject(msg);
						ImageView top = (ImageView) MainActivity.this
								.findViewById(R.id.top_ads);
						String top_url = "";
						if(object2.getString("ad_img").contains("http")){
							top_url = ""+object2.get("ad_img");
						}else{
							top_url = original_url+object2.getString("ad_img");
						}
						
						showImage.top_show(top_url, top);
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
	 * Async Http Client Get请求
	 */
	public void getPersonInfo() {

		// Fills the sidebar user section from the sideBar reply: phone, name, avatar, title line,
		// action codes and agent link. It then starts count_timer, builds the sidebar list with
		// sideItem and loads the edit rights with user_right. sideAction and link must be set
		// before sideItem reads them.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/user/sideBar/";
		RequestParams params = new RequestParams();
		params.put("uid", userId);
		Log.e("xie", userId);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String data = new String(bytes);
				Gson gson = new Gson();
				String main_title;
				PersonInfo info = gson.fromJson(data, PersonInfo.class);
				if (info.getStatus() == 200) {

					sp = PreferenceManager
							.getDefaultSharedPreferences(MainActivity.this);
					String domain = sp.getString("domain", "");
					phone = info.getMsg().getMobile();
					mobile = (TextView) findViewById(R.id.mobile);
					mobile.setText(phone);
					String name = info.getMsg().getName();
					userName.setText(name);
					if(info.getMsg().getPortrait().contains("http")){
						head_url = info.getMsg().getPortrait();
					}else{
						head_url = original_url + info.getMsg().getPortrait();
					}
					showImage.show(head_url, head);

					 main_title = info.getMsg().getTitle();

					// The title line is the app name followed by the user title, or the title
					// alone when MyApplication has no app name.
					String app_name = MyApplication.getInstance().getAppName();

					if (app_name != null) {
						index_title_bar_name = app_name + main_title;
					}else{
						index_title_bar_name = main_title;
					}
					Log.i("index_title_bar_name", index_title_bar_name);
					index_top_msg.clear();
					index_top_msg.add(index_title_bar_name);

					sideAction = info.getMsg().getAction();
					link = info.getMsg().getLink();
					// Delay 0 and period 30000 ms: the view count is fetched at once and then
					// every 30 seconds through postRunnable, until the exit dialog cancels the
					// timer.
					count_timer = new Timer();
					count_timer.schedule(new TimerTask() {

						@Override
						public void run() {
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									index_top_count();

								}
							};
							postRunnable(runnable);

						}
					}, 0, 30000);

					sideItem();
					user_right();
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
	 * Refreshes the view counts. With status 200, every prompt containing the daily-exposure
	 * phrase is replaced in place by day_view_count, or that value is appended if nothing matched;
	 * view_count is read for any status. The title lines are rebuilt as the title followed by
	 * view_count, and both scrolling views receive their lists again.
	 */
	public void index_top_count() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/get/viewcount/";
		RequestParams params = new RequestParams();
		params.put("uid", userId);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				String data = new String(bytes);
				JSONObject object;
				try {
					object = new JSONObject(data);
					int status = object.getInt("status");
					if (status == 200) {
						viewCount = object.getString("view_count");
						boolean isHaveAd = false;
						// 替换已有的当日曝光提示，没有则添加
						for(int j = 0;j<prompts.size();j++){
							// Removing and inserting at the same index keeps the list size, so the
							// loop index stays valid. Example: [p0, old, p2] becomes [p0, new,
							// p2].
							if(prompts.get(j).contains("今天你的广告曝光了")){
								prompts.remove(j);
								prompts.add(j, object.getString("day_view_count"));
								isHaveAd = true;
							}
						}
						if (!isHaveAd) {
							prompts.add(object.getString("day_view_count"));
						}
						
					} else {
						viewCount = object.getString("view_count");
					}
					Log.i("view_count", viewCount);
					index_top_msg.clear();
					index_top_msg.add(index_title_bar_name);
					index_top_msg.add(viewCount);
					text.setList(index_top_msg);
					textView_scroll.setList(prompts);

					for (String index : index_top_msg) {
						Log.i("index", index);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {

			}

		});

	}

	/**
	 * Loads the edit rights. is_company_mem comes from the top level, and the four rights come
	 * from the right field, a JSON string parsed again. top_edit gets its click handler only here,
	 * so it does nothing until this call succeeds. bottom_ad_edit is stored in MyApplication as 1
	 * or 0.
	 */
	public void user_right() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/user/user_right/";
		RequestParams params = new RequestParams();
		Log.i("user)id", userId + "");
		params.put("uid", userId);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				System.out.println("status------------" + i);
				String data = new String(bytes);
				JSONObject object;
				try {
					object = new JSONObject(data);
					int status = object.getInt("status");
					if (status == 200) {
						JSONObject object1 = new JSONObject(object
								.getString("right"));
						is_member = object.getInt("is_company_mem");
						top_ad_edit = object1.getInt("top_ad_edit");
						bottom_ad_edit = object1.getInt("bottom_ad_edit");
						article_edit = object1.getInt("article_edit");
						can_paste_link = object1.getInt("can_paste_link");
						Log.i("is_member", is_member + "");
						Log.i("top_ad_edit", top_ad_edit + "");
						Log.i("bottom_ad_edit", bottom_ad_edit + "");
						Log.i("article_edit", article_edit + "");
						Log.i("can_paste_link", can_paste_link + "");

						top_edit.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Reads the fields at click time, so a later user_right reply
								// takes effect on the next tap.
								top_can_edit(top_ad_edit, is_member);

							}
						});

						if (bottom_ad_edit == 1) {
							MyApplication.getInstance().setBottom_ad_edit(
									bottom_ad_edit);
						} else {
							MyApplication.getInstance().setBottom_ad_edit(0);
							
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				Log.i("faith", "faith");
				throwable.printStackTrace();
			}

		});

	}

	/**
	 * Decides what tapping top_edit does. With edit right 1 the top-ad editor opens for result
	 * TOP_UPDATE, after which onActivityResult reloads the top ad. Otherwise a company member sees
	 * the locked toast, and anyone else gets the payment page when LinkJudge accepts it.
	 */
	public void top_can_edit(int top_ad_edit, int is_member) {

		if (top_ad_edit == 1) {
			Intent intentAddImage1 = new Intent(MainActivity.this,
					EditTopAdActivity.class);
			MainActivity.this.startActivityForResult(intentAddImage1, TOP_UPDATE);
		} else if (is_member == 1) {
			Toast toast = Toast.makeText(MainActivity.this, "您的广告已被企业主锁定",
					Toast.LENGTH_SHORT);
			toast.show();
		} else {

			Intent intent = new Intent(MainActivity.this,
					KSYCoreWebViewActivity.class);
			String payUrl = original_url + "/alipay/?vl=1";
			urlFlags = LinkJudge.judge(payUrl);
			if (urlFlags) {
				intent.putExtra("posturl", payUrl);
				MainActivity.this.startActivity(intent);
			}
		}

	}

	/**
	 * Requests total_info again and builds two lists from its sidebar entries. Type 1 entries,
	 * with icons, become listItems for the visible list; other types go into listItems2, a lookup
	 * of secondary pages. When sideAction is not empty, an entry is kept only if its action
	 * matches none of those values. Action 1 uses the user's link from getPersonInfo instead of
	 * the entry's own link.
	 */
	public void sideItem() {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/oem/total_info/";
		RequestParams params = new RequestParams();
		params.put("mark", mark);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				System.out.println("statusCode-------------------" + i);
				String data = new String(bytes);
				Gson gson = new Gson();
				SideMenu sideMenus = gson.fromJson(data, SideMenu.class);

				domain = sideMenus.getMsg().getDomain();
				listView = (ListView) MainActivity.this
						.findViewById(R.id.sidebar_list);

				imageView = (ImageView) MainActivity.this
						.findViewById(R.id.side_picture);
				textView = (TextView) MainActivity.this
						.findViewById(R.id.side_title);
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				String agent_link ;
				String sideLink;
				List<SideMenu.Sidebar> list = sideMenus.getMsg().getSidebar();
				for (int k = 0; k < list.size(); k++) {

					String actionType = list.get(k).getAction() + "";
					if (list.get(k).getType() == 1) {
						if (sideAction.size() != 0) {
							for (int j = 0; j < sideAction.size(); j++) {
								String action = sideAction.get(j);
								sideLink =  list.get(k).getLink()+"";
								if(actionType.equals("1")){
									agent_link =  link;
								}else{
									agent_link =  list.get(k).getLink();
								}
								// An entry is added only when the loop reaches the last sideAction
								// index without a match. Example: with sideAction ["2","3"],
								// actionType "3" breaks at j 1 and is dropped, while actionType
								// "4" reaches j 1 unmatched and is added.
								if (action.equals(actionType)) {
									break;// 判断列表中有该项， break
								
								} else if (j == sideAction.size() - 1) {
									Map<String, Object> map = new HashMap<String, Object>();
									
									if(list.get(k).getIcon().contains("http")){
										side_icon = list.get(k).getIcon();
									}else{
										side_icon = original_url + list.get(k)
										.getIcon();
									}
									
									if (!agent_link.contains("http")) {
										agent_link = original_url + agent_link;
									}
									map.put("sideName", list.get(k).getName());
									map.put("url",agent_link);
									map.put("sidebar_id",
											list.get(k).getSidebar_id());
									map.put("action", list.get(k)
											.getAction());
									map.put("type", list.get(k).getType());
									map.put("id", list.get(k).getId());
									map.put("icon", side_icon);
									listItems.add(map);
								}
							}
							continue;
						} else {
							Map<String, Object> map = new HashMap<String, Object>();
							
							if(list.get(k).getIcon().contains("http")){
								side_icon = list.get(k).getIcon();
							}else{
								side_icon = original_url + list.get(k).getIcon();
							}
							
							if (list.get(k).getAction() == 1) {
								agent_link =  link;
							}else{
								agent_link =  list.get(k).getLink();
							}
							
							if (!agent_link.contains("http")) {
								agent_link = original_url + agent_link;
							}
							map.put("sideName", list.get(k).getName());
							map.put("url", agent_link);
							map.put("sidebar_id",
									list.get(k).getSidebar_id());
							map.put("action", list.get(k).getAction());
							map.put("type", list.get(k).getType());
							map.put("id", list.get(k).getId());
							map.put("icon", side_icon);
							listItems.add(map);
						}
					} else {
						
						if (sideAction.size() != 0) {
							for (int j = 0; j < sideAction.size(); j++) {
								String action = sideAction.get(j);
								if(actionType.equals("1")){
									agent_link =  link;
								}else{
									agent_link =  list.get(k).getLink();
								}
								if (!agent_link.contains("http")) {
									agent_link = original_url + agent_link;
								}

								if (action.equals(actionType)) {
									break;// 判断列表中有该项， break
								
								} else if (j == sideAction.size() - 1) {
									Map<String, Object> map = new HashMap<String, Object>();

									map.put("sideName", list.get(k).getName());
									map.put("url", agent_link);
									map.put("sidebar_id", list.get(k).getSidebar_id());
									map.put("action", list.get(k).getAction());
									map.put("type", list.get(k).getType());
									map.put("id", list.get(k).getId());
									listItems2.add(map);
								}
							}
							
							continue;
						} else {
							String link;
							
							if(list.get(k).getLink().contains("http")){
								link = list.get(k).getLink();
							}else{
								link = original_url + list.get(k).getLink();
							}
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("sideName", list.get(k).getName());
							map.put("url", link);
							map.put("sidebar_id", list.get(k).getSidebar_id());
							map.put("action", list.get(k).getAction());
							map.put("type", list.get(k).getType());
							map.put("id", list.get(k).getId());
							listItems2.add(map);
						}
					}
				}

				listViewAdapter = new ListViewAdapter(context, listItems);
				listView.setAdapter(listViewAdapter);

				// On a tap, a listItems2 entry whose sidebar_id equals the tapped item's id opens
				// a two-part segment view carrying both names and urls. Without such a match, the
				// item's url opens on its own. Both paths need LinkJudge to accept the tapped url.
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long rowId) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						String name2 = "";
						String url2 = "";
						String sideName = "";
						String url = "";
						String sidebar_id = "";
						String action = "";
						String type = "";
						String id = "";
						String icon = "";
						sideName = (String) listItems.get(position).get(
								"sideName");
						url = (String) listItems.get(position).get("url");
						if(!url.contains("http")){
							url = original_url+url;
						}
						sidebar_id = listItems.get(position).get("sidebar_id")
								+ "";
						action = listItems.get(position).get("action") + "";
						type = listItems.get(position).get("type") + "";
						id = listItems.get(position).get("id") + "";
						icon = (String) listItems.get(position).get("icon");

						for (Map<String, Object> map : listItems2) {
							String id2 = map.get("sidebar_id") + "";
							if (id2.equals(id)) {
								name2 = (String) map.get("sideName");
								url2 = (String) map.get("url");
								if(!url2.contains("http")){
									url2 = original_url+url2;
								}
								break;
							}
						}
						if (!name2.equals("")) {
							Bundle bundle = new Bundle();
							bundle.putString("name2", name2);
							bundle.putString("url2", url2);
							bundle.putString("sideName", sideName);
							bundle.putString("url", url);

							urlFlags = LinkJudge.judge(url);
							if (urlFlags) {
								Intent intent = new Intent(MainActivity.this,
										KSYSegmentWebActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
							}

						} else {
							if(!url.contains("http")){
								url = original_url+url;
							}
							urlFlags = LinkJudge.judge(url);
							if (urlFlags) {
								Intent intent = new Intent(MainActivity.this,
										KSYCoreWebViewActivity.class);
								intent.putExtra("posturl", url);
								startActivity(intent);
							}
						}

					}

				});
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				throwable.printStackTrace();
			}

		});

	}

	/**
	 * Async Http Client Get请求
	 * 
	 * @param changeName
	 *            名字
	 * @param phone
	 *            手机号
	 */
	public void changeName(String changeName, String phone) {

		// Saves the edited display name against the phone loaded by getPersonInfo. With status 200
		// the field shows the name the server returns.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/user/changeName/";
		RequestParams params = new RequestParams();
		params.put("name", changeName);
		params.put("mobile", phone);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				String data = new String(bytes);
				Gson gson = new Gson();
				ChangeName info = gson.fromJson(data, ChangeName.class);

				if (info.getStatus() == 200) {

					userName.setText(info.getName());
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
	 * Blocking POST to the short-link path. It does network I/O on the calling thread and only
	 * logs a 200 reply. It replaces api with that path, which changes the base of every later
	 * request built from api.
	 */
	private void fetchShortUrl(String longUrl) {
		api = "/api/wx/get_short/";
		HttpPost httpRequest = new HttpPost(api);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("longUrl", longUrl));

		HttpResponse httpResponse;
		try {
			httpResponse = new DefaultHttpClient().execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(httpResponse
						.getEntity());
				Log.e("fetchShortUrl", "fetchShortUrl strResult：" + strResult);
			}
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Entry point from the avatar tap and the JS takePhoto call.
	 */
	private void doPickPhotoAction() {
		showPostMenu();
	}

	/**
	 * The pattern quotes IMG as a literal, which gives names made of IMG_, the date, a space, the
	 * time with colons, and .jpg.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Posts a base64 image to the image endpoint; the reply's msg is read but nothing is shown or
	 * stored.
	 */
	public void uploadEditImg(String base64img) {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/android/img/";
		RequestParams params = new RequestParams();
		params.put("base64", base64img);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode);
				for (int i = 0; i < headers.length; i++) {
					Header header = headers[i];
					System.out.println("header------------Name:"
							+ header.getName() + ",--Value:" + header.getValue());
				}

				String data = new String(responseBody);
				Log.e("dsdsdsd", data);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					String msg = jsonObject.getString("msg");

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

	/**
	 * Posts the cropped avatar with the stored userId, read again from preferences so the current
	 * login is used. The reply's msg is taken as the new avatar URL and loaded into head after a
	 * success toast; a reply without msg only logs the JSON error.
	 */
	public void uploadAvatarImg(String base64img) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/user/change_portrait/";
		RequestParams params = new RequestParams();
		params.put("base64", base64img);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		userId = this.sp.getString("userId", "");
		params.put("uid",userId);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode);

				String data = new String(responseBody);
				Log.e("MainActivity", data);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					String msg = jsonObject.getString("msg");
					Log.d("MainActivity", "msg:" + msg);
					Toast.makeText(MainActivity.this, "更新成功", Toast.LENGTH_SHORT)
							.show();
					ImageLoader.getInstance().displayImage(msg, head,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									head.setImageBitmap(loadedImage);
								}

							});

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

	/**
	 * Reports a failed import together with device details: uid, OS, app version, OS release,
	 * model, network type, reason code and url. The reason codes used in this class are 2 for
	 * server failures, 3 for clipboard or repeated-capture problems and 4 for the 20-second
	 * timeout. The reply's status is only logged.
	 */
	public void fetch_fail(String article_url, int reason) {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/record/fetch/fail/";
		String version = NetWorkUtil.getVersionName(this);
		RequestParams params = new RequestParams();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		params.put("uid", sp.getString("userId", ""));
		params.put("os", "android");
		params.put("app_version", version);
		params.put("systemVersion", Build.VERSION.RELEASE);
		params.put("device", Build.MODEL);
		params.put("net_status", NetWorkUtil.GetNetworkType(this));
		params.put("reason", reason);
		params.put("url", article_url);
		Log.i("uid---", sp.getString("userId", ""));
		Log.i("os---", "android");
		Log.i("app_version----", version + "");
		Log.i("system_version---", Build.VERSION.RELEASE);
		Log.i("device---", Build.MODEL);
		Log.i("net_status---", NetWorkUtil.GetNetworkType(this));
		Log.i("reason---", reason + "");
		Log.i("url---", article_url);

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				System.out.println("statusCode-------------------" + i);

				String data = new String(bytes);

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
					if (status == 200) {
						Log.i("success", "200");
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
	 * Bytes held by the pixels: row bytes times height. Example: a 100 by 100 ARGB_8888 thumbnail
	 * has 400-byte rows, so 40000 bytes.
	 */
	public long getBitmapsize(Bitmap bitmap) {
		// 获取bitmap分配的字节数
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Crop results are handled before the resultCode switch and need only non-null data: the
	 * returned bytes become a 100 by 100 thumbnail, then a JPEG data URI, then an avatar upload.
	 * Other results are handled only for RESULT_OK: gallery and camera images go to the crop
	 * screen, and TOP_UPDATE reloads the top ad.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_CROPPhOTO && data != null) {
			Log.e("REQ_CODE_CROPPhOTO", "REQ_CODE_CROPPhOTO");

			byte[] b = data.getByteArrayExtra("bitmap");
			if (b != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				if (bitmap != null) {
					Bitmap map = ThumbnailUtils.extractThumbnail(bitmap, 100,
							100);
					Log.d("size:", "" + getBitmapsize(map));

					String base64 = bitmapToBase64(map);
					// The data:image/jpeg;base64, prefix turns the upload into a data URI, the
					// same form the article image uploads use.
					base64 = "data:image/jpeg;base64," + base64;
					Log.d("base64", "base64:" + base64);
					uploadAvatarImg(base64);
				}

			}
		}
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case WEB_SKIP:// 跳转页面返回
				Bundle extras = data.getExtras();
				String str = extras.getString("flag");
				if (str.equals("true")) {
				}
				break;
			case REQ_CODE_GALLERY:// 相册选取
				Uri uri = data.getData();
				if (uri != null) {
					readLocalImage(uri);// 读取照片，截图
				}
				break;
			case TOP_UPDATE:
				MainActivity.this.getTopAd();
				break;
			// The camera writes to mCameraImageUri, which showPostMenu set before the launch,
			// because the result intent is not read here.
			case REQ_CODE_CAMERA:// 拍照
				Log.d("CardAd", "mCameraImageUri:" + mCameraImageUri);
				readLocalImage(mCameraImageUri);// 读取照片，截图
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Item 0 starts the camera with EXTRA_OUTPUT set to IMAGE_SAVE/yyyyMMdd-HHmmss.jpg and
	 * remembers that Uri in mCameraImageUri. Item 1 opens a chooser for any image. Both return
	 * through onActivityResult.
	 */
	public void showPostMenu() {
		new AlertDialog.Builder(context)
				.setItems(new String[] { "拍照", "相册" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									android.content.DialogInterface dialog,
									int which) {
								if (which == 0) {
									Intent cameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									mCameraImageUri = Uri
											.fromFile(new File(
													IMAGE_SAVE,
													new SimpleDateFormat(
															"yyyyMMdd-HHmmss")
															.format(new Date())
															+ ".jpg"));
									cameraIntent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											mCameraImageUri);
									Log.d("IMG", "mCameraImageUri:"
											+ mCameraImageUri);
									startActivityForResult(cameraIntent,
											REQ_CODE_CAMERA);
								} else {

									Intent galleryIntent = new Intent();
									galleryIntent.setType("image/*");
									galleryIntent
											.setAction(Intent.ACTION_GET_CONTENT);

									startActivityForResult(
											Intent.createChooser(galleryIntent,
													"选择照片"), REQ_CODE_GALLERY);
								}
							}
						}).show();
	}

	/**
	 * Starts the crop screen for uri with type 1. Its result arrives as REQ_CODE_CROPPhOTO, with
	 * the cropped bytes under bitmap.
	 */
	private void readLocalImage(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent(this, KSYCropPhotoActivity.class);
			intent.putExtra(IMAGE_URI, uri);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQ_CODE_CROPPhOTO);
		}
	}

	/**
	 * createInstance must come before CookieSyncManager.getInstance on older releases. All WebView
	 * cookies are removed and synced, so pages no longer carry the old session.
	 */
	private void removeCookie(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Deletes files whose lastModified is below numDays. The value is compared directly, so it
	 * acts as a cutoff in epoch milliseconds. Subfolders are cleared first; a folder itself is
	 * then deleted only if it is old and already empty, since File.delete fails on a folder with
	 * contents. A null listing throws inside the try, and the count so far is returned.
	 */
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {

			try {
				for (File child : dir.listFiles()) {

					if (child.isDirectory()) {

						deletedFiles += clearCacheFolder(child, numDays);
					}

					if (child.lastModified() < numDays) {

						if (child.delete()) {
							deletedFiles++;
						}
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return deletedFiles;
	}

	/**
	 * Binds the paste area, the scrolling text views and the six entry views, then requests the
	 * entries. images starts empty; LOAD_HOMAIMAGE_ICON fills it from imageUrls once the entries
	 * are known.
	 */
	private void initHomePage() {
		context = this;
		initImageLoader(this);
		images = new ArrayList<ImageView>();
		imageUrls = new ArrayList<ImageView>();

		imageView1 = (ImageView) this.findViewById(R.id.image1);
		imageView2 = (ImageView) this.findViewById(R.id.image2);
		imageView3 = (ImageView) this.findViewById(R.id.image3);
		imageView4 = (ImageView) this.findViewById(R.id.image4);
		imageView5 = (ImageView) this.findViewById(R.id.image5);
		imageView6 = (ImageView) this.findViewById(R.id.image6);
		pasteButton = (LinearLayout) this.findViewById(R.id.pasteLayoutID);
		createButton = (LinearLayout) this
				.findViewById(R.id.progressBarLayoutID);

		pasteLayout = (RelativeLayout) this.findViewById(R.id.paste_id);
		text_scroll_layout = (RelativeLayout) findViewById(R.id.text_scroll_layout);
		imageUrls.add(imageView1);
		imageUrls.add(imageView2);
		imageUrls.add(imageView3);
		imageUrls.add(imageView4);
		imageUrls.add(imageView5);
		imageUrls.add(imageView6);

		pasteLayout.setOnClickListener(this);
		textView_scroll = (VerticalScrollTextView) findViewById(R.id.text_scroll);
		textView_scroll.updateUI();
		text = (indexTopScrollTextView) this
				.findViewById(R.id.index_top_center);
		text.updateUI();

		getHomePageImage();

	}

	/**
	 * 对图片进行初始化设置
	 * 
	 * @param context
	 *            上下文
	 */
	public static void initImageLoader(Context context) {
		// Lower thread priority (NORM_PRIORITY - 2 = 3), one cached size per image in memory, MD5
		// disk file names, and LIFO so the most recently requested image loads first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Shows each entry from its cached file image<i>.jpg. When isHomePageChange is set or any
	 * cached file is missing, it uses the entry's URL instead and clears isHomePageChange. images
	 * must already hold one view per URL.
	 */
	private void showHomePageImage() {
		if (!isHomePageChange && isHomePageImageHave()) {
			for (int i = 0; i < homePageImageUrls.size(); i++) {
				Log.e("xie", "images.size" + images.size());
				
				imageLoader.displayImage("file://" + Common.HUANCUN_PATH + "image"
							+ i + ".jpg", images.get(i));
				 imageLoader.getMemoryCache();
				 Log.e("xie", isHomePageImageHave() + "homePageShow1" + prompts);
			}
		} else {
			for (int i = 0; i < homePageImageUrls.size(); i++) {
				
				imageLoader.displayImage(homePageImageUrls.get(i), images.get(i));
				 imageLoader.getMemoryCache();
				 isHomePageChange = false;
				 Log.e("xie", isHomePageImageHave() + "homePageShow2" + homePageImageUrls.get(i)
						 + prompts);
			}
		}

	}

	/**
	 * 判断主页icon图片是否存在
	 * 
	 * @return 是否存在
	 */
	private boolean isHomePageImageHave() {
		// True when every image<i>.jpg for the current URL count exists; an empty list counts as
		// present.
		for (int i = 0; i < homePageImageUrls.size(); i++) {
			try {
				File f = new File(Common.HUANCUN_PATH + "image" + i + ".jpg");
				if (!f.exists()) {
					return false;
				}
			} catch (Exception e) {
			}
		}
		return true;

	}

	/**
	 * Loads the user's bottom ads into the static BottomAD.adData, which is cleared first. Each ad
	 * keeps its reply index as page index, except an ad whose id equals locAdID, which goes first
	 * with page index 0. LOAD_USED_BOTTOM_AD then rebuilds the ad view. A JSON error leaves adData
	 * empty or partly filled and posts nothing.
	 */
	public void loadUserAds() {
		Log.e("loadUserAds", "loadUserAds");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.m.appserver.example/api/ad/models/";
		RequestParams params = new RequestParams();
		params.put("uid", PreferenceManager.getDefaultSharedPreferences(context)
				.getString("userId", ""));
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode);
				String data = new String(responseBody);
				Log.e("dsdsdsd", data);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					String adslist = jsonObject.getString("data");
					Log.d("SampleCircles", "adslist:" + adslist);
					BottomAD.adData.clear();
					JSONArray jsonAr = new JSONArray(adslist);
	  				for (int i = 0; i < jsonAr.length(); i++) {
						JSONObject myjObject = jsonAr.getJSONObject(i);
						AdsBean.Ads userAd = new AdsBean.Ads();
						userAd.setTitle(myjObject.getString("title"));
						userAd.setLink_to(myjObject.getString("link_to"));
						userAd.setShow_image(myjObject.getString("show_image"));
						userAd.setMobile(myjObject.getString("mobile"));
						userAd.setName(myjObject.getString("name"));
						userAd.setAdvertising_type(myjObject
								.getInt("advertising_type"));
						userAd.setAddress(myjObject.getString("address"));
						userAd.setDescription(myjObject
								.getString("description"));
						userAd.setAdvertising_id(myjObject
								.getInt("advertising_id"));
						userAd.setAmount(myjObject.getString("amount"));
						// Example: locAdID "12" and ads with ids 5, 12 and 7 give the order 12, 5,
						// 7 with page indexes 0, 0 and 2.
						if (locAdID.length() > 0) {
							if (userAd.getAdvertising_id() == Integer
									.parseInt(locAdID)) {
								userAd.setPageIndex(0);
								BottomAD.adData.add(0, userAd);
							} else {
								userAd.setPageIndex(i);
								BottomAD.adData.add(userAd);
							}
						} else {
							userAd.setPageIndex(i);
							BottomAD.adData.add(userAd);
						}

					}
					locAdID = "";
					Message message = new Message();
					message.what = LOAD_USED_BOTTOM_AD;
					handler.sendMessage(message);// 告诉主UI线程，更新列表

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

	/**
	 * Of the two actions registered in onCreate, only updata_bottom_ad is handled, by reloading
	 * the ads.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("updata_bottom_ad")) {// 接收到更新广告消息
				loadUserAds();

			}

		}
	};

	/**
	 * Replaces the bottom container's content with a new BottomAD view built from context.
	 */
	private void refreshBottomAD() {

		BottomAD bottomAD = new BottomAD(context);
		LinearLayout layout = (LinearLayout) MainActivity.this
				.findViewById(R.id.layoyt_bottom_id);
		layout.removeAllViews();
		View view = null;
		view = bottomAD;
		layout.addView(view);// 添加到父视图

	}

	/**
	 * Loads the expiry reminder. With status 200, is_new 1 shows the newcomer guide, and msg is
	 * appended to prompts, stored in MyApplication and passed to the scrolling text.
	 */
	public void getOutDateTime(String UID) {

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.m.appserver.example/api/remind/expire/";
		RequestParams params = new RequestParams();
		params.put("uid", UID);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				System.out.println("statusCode-------------------" + i);

				String data = new String(bytes);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
					if (status == 200) {
						String msg = jsonObject.getString("msg");
						int is_new = jsonObject.getInt("is_new");
						Log.d("is_new------------", "" + is_new);
						if (is_new == 1) {
							NewComerGuideDialog_1 newComerGuideDialog1 = new NewComerGuideDialog_1(context);
							newComerGuideDialog1.show();
						}
						if (msg != "") {
							prompts.add(msg);
							MyApplication.getInstance().setPrompts(prompts);
							textView_scroll.setList(prompts);

						}
					}

				} catch (JSONException e) {
					Log.d("JSONException", "JSONException");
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
	 * 判断侧边栏图片是否缓存
	 * 
	 * @return 是否缓存
	 */
	private boolean isSaveSideImage() {
		// Returns false, meaning use the cached file, only when the stored side-image URL equals
		// back_url and sideImage.jpg exists. Otherwise it records back_url, starts saving a new
		// copy and returns true, so the caller loads from the network in the meantime.
		SaveImageManager saveImageManager = new SaveImageManager(context);
		String sideImage = saveImageManager.getSideImage();
		if (back_url.equals(sideImage) && isSideImageHave()) {
			return false;
		} else {
			saveImageManager.saveSideImage(back_url);
			saveImageToSD(back_url,
					"sideImage" + ".jpg");
			Log.e("xie", "sideImage缓存");
			return true;
		}

	}

	/**
	 * 判断侧边栏图片是否存在
	 * 
	 * @return 是否存在
	 */
	private boolean isSideImageHave() {
		// Existence check for sideImage.jpg in the cache path.
		try {
			File f = new File(Common.HUANCUN_PATH + "sideImage" + ".jpg");
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
		}

		return true;

	}

	/**
	 * Downloads imageUrl and writes the raw bytes to the cache path under image_ip, creating the
	 * folder when it is missing. The write happens only while external storage is mounted. The
	 * bytes are not re-encoded, so the file keeps the server's format whatever its .jpg name says.
	 */
	public void saveImageToSD(String imageUrl, String image_ip) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("", "");
		client.get(imageUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				System.out.println("statusCode-------------------" + i);

				if (bytes != null) {

					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0,
								bytes.length);

						File homePage_image;
						String image;
						File destDir;
						try {
							image = image_ip;
							homePage_image = new File(Common.HUANCUN_PATH
									+ image);

							destDir = new File(Common.HUANCUN_PATH);
							if (!destDir.exists()) {
								destDir.mkdirs();
								if (!homePage_image.exists()) {
									homePage_image.createNewFile();
								}
							}

							FileOutputStream outStream = new FileOutputStream(
									homePage_image);
							try {
								outStream.write(bytes);
								outStream.flush();
							} finally {
								outStream.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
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
	 * Loads prompts and entries for this mark. Prompts are appended, and entry icons and links go
	 * into the parallel lists; all three are stored in MyApplication. isSaveHomePageImage then
	 * refreshes the cache, and LOAD_HOMAIMAGE_ICON wires up the views. A network failure
	 * broadcasts run_into_mainActivity with isNetWork_OK set to false.
	 */
	public void getHomePageImage() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.m.appserver.example/api/oem/entries/";
		RequestParams params = new RequestParams();
		params.put("mark", mark);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				System.out.println("statusCode-------------------" + i);

				String data = new String(bytes);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
					if (status == 200) {
						JSONArray jsonArray = (JSONArray) jsonObject.get("prompt");
						for (int j = 0; j < jsonArray.length(); j++) {
							prompts.add((String) jsonArray.get(j));
						}
						JSONArray jsonArray1 = (JSONArray) jsonObject.get("entries");
						for (int j = 0; j < jsonArray1.length(); j++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray1.get(j);
							homePageImageUrls.add((String) jsonObject2.get("icon"));
							homePageImageLinks.add((String) jsonObject2.get("link"));
						}
						// setHomePageImageUrls must run before isSaveHomePageImage, which reads
						// the URLs back from MyApplication.
						MyApplication.getInstance().setPrompts(prompts);
						MyApplication.getInstance().setHomePageImageUrls(homePageImageUrls);
						MyApplication.getInstance().setHomePageImageLinks(homePageImageLinks);
						isSaveHomePageImage();// 判断是否需要更新homePage_image，并保存最新的urls
						Message message = new Message();
						message.what = LOAD_HOMAIMAGE_ICON;
						handler.sendMessage(message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				throwable.printStackTrace();
				context.sendBroadcast(
						new Intent()
						.setAction("run_into_mainActivity")
						.putExtra("isNetWork_OK",
								false));
			}

		});
	}

	/**
	 * 判断主页icon是否需要缓存，需要则保存最新的urls并下载图片
	 */
	private void isSaveHomePageImage() {
		// Compares the saved URL list with the new one. With equal sizes and every file present,
		// the cache is kept unless some index differs. A difference, a size change or a missing
		// file sets isHomePageChange, saves the new list and downloads every image again. Example:
		// saved [a, b] and new [a, c] differ at index 1, so both images are fetched again.
		SaveImageManager saveImageManager = new SaveImageManager(context);
		List<String> urls = MyApplication.getInstance().getHomeImageUrls();
		List<String> HomePageImageUrls = saveImageManager.getImageUrl(urls
				.size());
		if (HomePageImageUrls.size() == urls.size() && isHomePageImageHave()) {
			for (int i = 0; i < HomePageImageUrls.size(); i++) {
				if (HomePageImageUrls.get(i).equals(urls.get(i))) {
					isHomePageChange = false;
					Log.e("xie", "主页不缓存");
				} else {
					isHomePageChange = true;
					saveImageManager.saveImageUrl(urls);
					for (int j = 0; j < urls.size(); j++) {
						saveImageToSD(urls.get(j),
								"image" + j + ".jpg");
						Log.e("xie", "主页缓存");
					}
					break;
				}
			}

		} else {
			isHomePageChange = true;
			saveImageManager.saveImageUrl(urls);
			for (int j = 0; j < urls.size(); j++) {
				saveImageToSD(urls.get(j),
						"image" + j + ".jpg");
				Log.e("xie", "主页缓存");
			}
		}
	}

	/**
	 * 是否需要显示新用户引导
	 */
	public void isShowNewComerGuide() {
		// Requests the ad models for userId and reads only the status; nothing is shown.
		AsyncHttpClient client = new AsyncHttpClient();
		String url = api + "/api/ad/models/";
		RequestParams params = new RequestParams();
		params.put("uid", userId);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {

				String data = new String(bytes);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					int status = jsonObject.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
			}
		});
	}

	/********************************* 分享 *************************************/
	private SharePopupWindow share;

	/**
	 * Posts what 0 with no obj, so handleMessage shows no toast but still dismisses the popup.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Log.e("share", "onCancel");
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);

	}

	/**
	 * what stays 0 and obj is the platform, so only a platform whose name contains the moments
	 * class name gets the success toast; arg2 carries the action.
	 */
	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.e("share", "onComplete");
		Log.e("onComplete", " msg.what: onComplete:" + plat + "action:"
				+ action);
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Posts what 1, which handleMessage shows as a share failure.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onError(Platform platform, int errorCode, Throwable throwable) {
		Log.e("share", "onError");
		Log.e("onError", " msg.what: onError arg1：" + errorCode);
		Log.e("onError", " msg.what: onError arg0：" + platform.getName());
		Message msg = new Message();
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	// 分享结果的回调
	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every share result routed by UIHandler. what 1 shows the failure toast, what 0
		// from the moments platform shows the success toast, and in every case the popup is
		// dismissed. Returning false lets other handling continue.
		Log.e("share", "handleMessage");
		int what = msg.what;
		Log.e("handleMessage", " msg.what:" + msg.what);
		Log.e("handleMessage", " msg.what: onComplete:" + msg.obj + " action:"
				+ msg.arg2);
		if (what == 1) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		} else if (what == 0 && msg.obj != null
				&& msg.obj.toString().contains("cn.sharesdk.wechat.moments.WechatMoments")) {
			Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
		}
		if (share != null) {
			showShare = false;
			share.dismiss();
		}
		return false;
	}

	/**
	 * Main-thread dispatcher for the import, download, upload and entry-image steps posted from
	 * timers, worker threads and the JS bridge; each case reads fields those steps set.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Timeout 20000 ms after dofetch. Cancelling the timer also ends its background
			// thread.
			case HANDLE_CODE_FETCH:
				fetchFail();
				timer.cancel();
				break;

			case HANDLE_CODE_TAKEPHOTO:
				String name = (String) msg.obj;
				doPickPhotoAction();
				break;
			case HANDLE_CODE_COPYURL:
				isFetch = false;
				clipAction();
				break;
			// Opens the article found by getPostId on the fixed page host and resets the paste
			// area; post_id 57 gives /index/57?vl=1.
			case HANDLE_CODE_GETPOSTID:

				createButton.setVisibility(View.INVISIBLE);
				pasteButton.setVisibility(View.VISIBLE);
				final String uriApi_id = "https://h5.m.appserver.example/index/"
						+ post_id + "?vl=1";
				Intent intent2 = new Intent(MainActivity.this,
						KSYCoreWebViewActivity.class);
				intent2.putExtra("posturl", uriApi_id);
				startActivity(intent2);

				break;

			// Download step: stores the new image's base64. When every url has been downloaded,
			// the upload chain starts at uploadcount; otherwise the url at index
			// uploadImages.size() is fetched next. Downloads fill the progress from 0 to 40.
			// Example: with 3 urls, after the first image 40 / 3 is 13 in integer division, and
			// times 1 gives 13.
			case HANDLE_CODE_DOWNIMAGE:

				String base64 = bitmapToBase64(downloadBitmap);
				Log.d("base64", "base64:" + base64);
				uploadImages.add(base64);
				int progress1;
				if (urls.size() == uploadImages.size()) {
					Log.e("doneDownload",
							"uploadImages.size():" + uploadImages.size());
					src = urls.get(uploadcount);
					base64IMG = "data:image/jpeg;base64,"
							+ uploadImages.get(uploadcount);
					uploadImage();
				} else {
					progress1 = 40 / urls.size() * uploadImages.size();
					pd.setProgress(progress1);
					Log.e(" progress", "down progress:" + progress1);
					downloadurl = urls.get(uploadImages.size());
					donwloadImages();
				}

				break;
			// Upload step: counts one finished upload. After the last one the dialog closes and
			// the article page opens; otherwise the next image is sent. Uploads fill the progress
			// from 40 upward. Example: with 3 urls, one upload gives 40 / 3 * 1 + 40 = 53.
			case HANDLE_CODE_UPIMAGE:
				uploadcount++;
				Log.e("uploadcount", "uploadcount:" + uploadcount);

				int progress;

				if (uploadcount == uploadImages.size()) {
					pd.dismiss();
					pd.setProgress(100);

					Intent intent = new Intent(MainActivity.this,
							WebActivity.class);
					intent.putExtra("posturl", "https://h5.m.appserver.example"
							+ "/index/" + post_id + "?vl=1");
					final String uriApi = "https://h5.m.appserver.example"
							+ "/index/" + post_id + "?vl=1";
					Intent intent1 = new Intent(MainActivity.this,
							KSYCoreWebViewActivity.class);
					intent1.putExtra("posturl", uriApi);
					startActivity(intent1);

				} else {
					progress = 40 / urls.size() * uploadcount + 40;

					pd.setProgress(progress);
					Log.e(" progress", "upload progress:" + progress);
					src = urls.get(uploadcount);
					base64IMG = "data:image/jpeg;base64,"
							+ uploadImages.get(uploadcount);
					uploadImage();
				}

				break;

			case LOAD_USED_BOTTOM_AD:

				refreshBottomAD();
				break;
			// Wires one fixed view per returned entry, in order, so index i of images matches the
			// URL and link at index i; views beyond the entry count get no listener.
			case LOAD_HOMAIMAGE_ICON:
				for (int i = 0; i < homePageImageUrls.size(); i++) {
					imageUrls.get(i).setOnClickListener(MainActivity.this);
					images.add(imageUrls.get(i));
				}
				showHomePageImage();
				if (prompts.size() != 0) {
					textView_scroll.setList(prompts);
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);

		}
	};

	/**
	 * Reads the whole file into a buffer of its length, cast to int, and encodes it with
	 * Base64.DEFAULT, which wraps lines. The stream is closed even if the read throws.
	 */
	public static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		try {
			inputFile.read(buffer);
		} finally {
			inputFile.close();
		}
		return Base64.encodeToString(buffer, Base64.DEFAULT);
	}
}
