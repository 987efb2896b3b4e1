/*
 * Hosts a WebView article editor loaded from the "posturl" extra and connects it to native
 * features through a JavaScript object named "client". Page calls arrive off the main thread and
 * are moved onto it, either through the Handler built in onCreate (version and photo requests) or
 * through runOnUiThread (sharing). A photo request stores which upload endpoint to use in
 * takePhotoType and shows a camera/album chooser. onActivityResult then decodes the picture, turns
 * it into a base64 JPEG data URI and posts it, and the returned image path is handed back to the
 * page through a page function. Share requests build a SharePopupWindow whose platform results
 * come back through handleMessage. The save button asks the page to save, and the page reports the
 * post id back, which finishes the activity.
 */
package com.dalvetor.kuosanyun.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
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

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.common.CookieHelper;
import com.dalvetor.kuosanyun.common.MyApplication;
import com.dalvetor.kuosanyun.customView.SelectPicPopupWindow;
import com.dalvetor.kuosanyun.socialShare.ShareModel;
import com.dalvetor.kuosanyun.socialShare.SharePopupWindow;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header buttons, as the share platforms' action listener, and
 * as the Handler.Callback that UIHandler calls with those share results.
 */
public class KSYEditAriticleActivity extends Activity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
    private static final int REQUEST_CODE_PICK_IMAGE = 5;
    public static final String TMP_PATH = "clip_temp.jpg";
    /**
     * Sent as the result code by savePostSucAction. Its value 1 equals Activity.RESULT_FIRST_USER,
     * so a caller can tell a saved post apart from the RESULT_OK that back navigation returns.
     */
    private static int editRequestCode = 1;
    private String version;
    private WebView webView;
    private ProgressBar bar;
    private TextView titleTextView;
    private Context context;
    private String webUrl;
    /**
     * Created in onCreate. The bridge posts message codes 12, 22 and 23 to it so that WebView
     * calls run on the main thread.
     */
    private Handler handler;
    /**
     * Gate for shareAritcle, which builds a new popup only while this is false. The dismiss
     * listener, handleMessage and onPause each set it back to false.
     */
    private Boolean showShare;
    private Intent mSourceIntent;
    private ValueCallback<Uri> mUploadMsg;
    private String shareTitle;
    private String ShareText;
    private String shareUrl;
    private String shareImageurl;
    private SharePopupWindow share;
    SelectPicPopupWindow menuWindow;

    private String posturl;

    /**
     * Set by handler case 22 or 23 before the chooser opens and read after the picture comes back.
     * The most recent page request therefore decides both the endpoint and which page callback,
     * acceptImg or acceptImage, gets the result.
     */
    private int takePhotoType=1;//1 走 /api/android/img/，2 走 /api/post/img/

    private final int START_ALBUM_REQUESTCODE = 4;
    private final int CAMERA_WITH_DATA = 2;
    private final int CROP_RESULT_CODE = 3;
    /**
     * Base address to which uploadEditImg and uploadEditImageByAsyncHttpClientGet append their
     * endpoint paths.
     */
    private String api = "https://api.app.example";

    /**
     * Click handler for the photo-choice popup: it dismisses the popup first, then starts the
     * camera or the album; any other view id only dismisses.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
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
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired with onPause. ShareSDK is initialised on every resume
        // and stopped only in onDestroy.
        MobclickAgent.onResume(this);
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    @Override
    protected void onStart() {
        Log.d("onStart", "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.d("onRestart", "onRestart");
        // On coming back from another app, such as a share target, the popup's loading indicator
        // is hidden if it is still marked as loading.
        if (share != null) {
            if (share.isloading) {
                share.hideHUD();
            }

        }
        super.onRestart();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ksyedit_ariticle);
        context = this;
        showShare = false;
        version = MyApplication.getInstance().getMark();

        Intent intent = getIntent();
        // getExtras() must be non-null and contain "posturl". The same value is both the page that
        // gets loaded and the URL the stored cookie is synced for.
        posturl = intent.getExtras().getString("posturl");
        webUrl = posturl;
        bar = (ProgressBar) findViewById(R.id.progress);
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        Button btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.tvTitle);
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript must be enabled for the "client" bridge and for every javascript: URL this
        // class loads; the page reaches JsOperation as window.client.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.addJavascriptInterface(new JsOperation(this), "client");
        WVClient wvc = new WVClient();
        webView.setWebViewClient(wvc);
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void  onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleTextView.setText(title);

            }

            @Override
            public void onProgressChanged(WebView view,int newProgress) {
                super.onProgressChanged(view,newProgress);
                // Any value below 100 shows the bar and sets its progress, and 100 hides it. For
                // example, 40 shows the bar at 40, then 100 hides it.
                if(newProgress != 100) {
                    bar.setVisibility(View.VISIBLE);
                }

                if(newProgress ==100){
                    bar.setVisibility(View.GONE);
                }else{
                    if (View.INVISIBLE == bar.getVisibility()){
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
            }
        };
        webView.setWebChromeClient(wvcc);
        webView.loadUrl(posturl);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved session cookie, or an empty string if none was stored, is passed to
        // CookieHelper together with the page URL; only its length is logged.
        String cookie = pref.getString("cookie","");
        Log.i("cookie---","length:"+cookie.length());
        CookieHelper.synCookies(context,webUrl,cookie);
        Log.e("WebView", "posturl:"+posturl);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 12 answers the page's version request. 22 and 23 both open the photo chooser and
                // differ only in the takePhotoType they set; msg.obj is not needed for either.
                switch (msg.what) {
                    case 12:
                        webView.loadUrl("javascript:setVersion('" + version + "')");
                        break;
                    case 22:
                        takePhotoType = 1;
                        System.out.println("doPickPhotoAction------------------");
                        String photovalues = (String) msg.obj;
                        doPickPhotoAction();
                        break;
                    case 23:
                        takePhotoType = 2;
                        String photovalue = (String) msg.obj;
                        doPickPhotoAction();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }



    //分享回调
    @Override
    public void onCancel(Platform platform, int i) {
        Log.e("share", "onCancel");
        // A message with what 0 and no obj: handleMessage shows no toast but still closes the
        // share popup.
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        Log.e("share", "onComplete");
        Log.e("onComplete", " msg.what: onComplete:"+plat+"action:"+action);
        // Only arg1 is set, so what stays 0 and obj holds the platform. handleMessage then shows
        // the success toast only when the platform's string form names WechatMoments.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Log.e("share", "onError");
        Log.e("onError", " msg.what: onError arg1："+i);
        Log.e("onError", " msg.what: onError arg0："+platform.getName());

        Message msg = new Message();
        // what 1 makes handleMessage show the failure toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }
    @Override
    public boolean handleMessage(Message msg) {
        Log.e("share", "handleMessage");
        int what = msg.what;
        Log.e("handleMessage", " msg.what:"+msg.what);
        Log.e("handleMessage", " msg.what: onComplete:"+msg.obj+" action:"+msg.arg2);
        // After any toast, every message, whatever its code, dismisses an existing popup and
        // clears showShare; the method returns false.
        if (what == 1) {
            Toast.makeText(this, "分享失败",Toast.LENGTH_SHORT).show();

        } else if (what == 0 && msg.obj != null) {
            if (msg.obj.toString().contains("cn.sharesdk.wechat.moments.WechatMoments")) {
                Toast.makeText(this, "分享成功",Toast.LENGTH_SHORT).show();
            }
        }
        if (share != null)
        {
            showShare = false;
            share.dismiss();
        }
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Leaving the screen closes any open share popup and resets the gate so that a later share
        // request can open a new one.
        if (share != null)
        {
            showShare = false;
            share.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                Intent intent = getIntent();
                // Returns the launching intent with RESULT_OK, the same result the hardware back
                // key gives in onKeyDown.
                setResult(Activity.RESULT_OK, intent);
                Log.d("CoreWeb", "btnBackClick");
                finish();
                break;
            case R.id.btn_save:
                // Asks the page to save the post. The saved id comes back through the bridge's
                // savePostSucAction, which closes this activity.
                webView.loadUrl("javascript:update_post()");
                break;
        }

    }

    private void shareAction() {
        webView.loadUrl("javascript:postShare()");
    }

    public void shareYunCard(){
        webView.loadUrl("javascript:shareYuncard()");
    }

    public void shareWeiHome(){
        webView.loadUrl("javascript:shareWeiHome()");
    }

    public void shareHistory(){
        String domain = MyApplication.getInstance().getDomain();
        webView.loadUrl("javascript:shareFriend('" + domain + "')");
    }

    /**
     * 弹出拍照/相册选择，并收起软键盘
     */
    private void doPickPhotoAction() {
        // The chooser dialog opens first. The TimerTask then runs once on the Timer's own thread 3
        // ms later to hide the keyboard raised by the editor, and cancels the timer so that thread
        // ends.
        showPostMenu();
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
                timer.cancel();
            }
        };
        timer.schedule(task, 3);
    }

    public void showPostMenu() {
        // Item 0 starts the camera and any other index opens the album.
        new AlertDialog.Builder(context).setItems(new String[]{"拍照", "相册"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startCapture();
                        } else {
                            startAlbum();
                        }
                    }
                }).show();
    }

    private void startAlbum() {
        try {
            // ACTION_GET_CONTENT is tried first. If no app handles it, ACTION_PICK on the external
            // image store is tried. If that also fails, nothing opens and no upload follows.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            startActivityForResult(intent, START_ALBUM_REQUESTCODE);
        } catch (ActivityNotFoundException anf) {
            anf.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, START_ALBUM_REQUESTCODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startCapture() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full picture to a fixed file in the external storage root, and
        // onActivityResult reads the same path back, so each capture replaces the previous file.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH)));
        startActivityForResult(openCameraIntent, CAMERA_WITH_DATA);
    }


    final class WVClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any navigation the page starts opens in a new KSYCoreWebViewActivity with the URL as
            // "posturl". Returning true keeps this WebView on the editor page.
            Log.e("webview ", "shouldOverrideUrlLoading url:" + url);
            Intent intent = new Intent(KSYEditAriticleActivity.this, KSYCoreWebViewActivity.class);
            intent.putExtra("posturl", url);
            startActivity(intent);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("webview onPageFinished", "url:" + url);
        }
    }

    /**
     * Posts the data URI as form field "base64". A successful body must be JSON whose "msg" string
     * goes to the page's acceptImg, quoted by JSONObject.quote so it forms a valid JavaScript
     * string. A body without "msg" and any HTTP failure are only logged, and the page gets no
     * call.
     */
    public void uploadEditImg(String base64img) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/android/img/";

        RequestParams params = new RequestParams();

        params.put("base64", base64img);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                // The body is decoded with the platform's default charset before it is parsed as
                // JSON.
                String data = new String(responseBody);
                Log.e("dsdsdsd", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String imagepath = jsonObject.getString("msg");
                    webView.loadUrl("javascript:acceptImg(" + JSONObject.quote(imagepath) + ")");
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



    //使用图片地址上传图片
    public void decodeUri(Uri uri) {
        ParcelFileDescriptor parcelFD = null;
        try {
            // Opens the picked content read-only. A file that cannot be opened throws an
            // IOException, which is caught below, so no upload happens.
            parcelFD = getContentResolver().openFileDescriptor(uri,"r");
            FileDescriptor imageSource = parcelFD.getFileDescriptor();
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(imageSource, null, o);
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp < 1024
                        && height_tmp < 1024)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A full-size decode measures how much memory the image needs. If it returns null, the
            // content is not a decodable image and nothing is sent.
            Bitmap omap = BitmapFactory.decodeFileDescriptor(imageSource, null, new BitmapFactory.Options());
            if (omap == null) {
                return;
            }
            // An image over 10,000,000 bytes is decoded again at quarter width and height. A
            // 4000x3000 ARGB_8888 photo needs 16000 row bytes x 3000 = 48,000,000 bytes and
            // becomes 1000x750. A 1500x1500 photo needs 9,000,000 bytes and keeps full size.
            if (getBitmapsize(omap) > 10000000) {
                options.inSampleSize = 4;
                Log.d("big", "" + getBitmapsize(omap));
            } else {
                options.inSampleSize = 1;
                Log.d("small", "" + getBitmapsize(omap));
            }

            options.inTempStorage = new byte[5 * 1024];
            Bitmap bitmap1 = BitmapFactory.decodeFileDescriptor(imageSource, null, options);
            Log.d("size:", "" + getBitmapsize(bitmap1));
            Log.d("size:", "fcuk");
            String base64 = bitmapToBase64(bitmap1);
            // The prefix turns the base64 text into a JPEG data URI, which is the form both
            // endpoints receive.
            base64 = "data:image/jpeg;base64," + base64;
            Log.d("base64", "base64:" + base64);

            if (takePhotoType == 1)
            {
                uploadEditImg(base64);
            }else
            {
                uploadEditImageByAsyncHttpClientGet(base64);
            }
            Log.e("START_ALBUM_REQUESTCODE", "end");
        } catch (IOException e) {
            // 读取失败时不上传，关闭后返回
        } finally {
            // The descriptor is closed on every path, including the early return for an
            // undecodable image; a failure while closing is ignored.
            if (parcelFD != null)
            {
                try {
                    parcelFD.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or album screen returns here, so nothing is uploaded.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_WITH_DATA: {
                Log.e("CAMERA_WITH_DATA", "CAMERA_WITH_DATA");
                // Reads back the file that startCapture asked the camera to write. If it cannot be
                // decoded, the request ends without an upload.
                String paths = Environment.getExternalStorageDirectory() + "/" + TMP_PATH;
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap omap = BitmapFactory.decodeFile(paths, options);
                if (omap == null) {
                    break;
                }

                options = new BitmapFactory.Options();

                options.inSampleSize = 4;
                // Uses the same 10,000,000-byte threshold as decodeUri to choose a sample size of
                // 4 or 1 for the decode that gets uploaded.
                if (getBitmapsize(omap) > 10000000) {
                    options.inSampleSize = 4;
                    Log.d("big", "" + getBitmapsize(omap));
                } else {
                    options.inSampleSize = 1;
                    Log.d("small", "" + getBitmapsize(omap));
                }
                options.inTempStorage = new byte[5 * 1024];

                Bitmap bitMap = BitmapFactory.decodeFile(paths, options);
                String base64 = bitmapToBase64(bitMap);
                base64 = "data:image/jpeg;base64," + base64;
                Log.d("base64", "base64:" + base64);
                if (takePhotoType == 1)
                {
                    uploadEditImg(base64);
                }else
                {
                    uploadEditImageByAsyncHttpClientGet(base64);
                }
                Log.e("CAMERA_WITH_DATA", "end");
                break;
            }
            case START_ALBUM_REQUESTCODE: {
                Log.e("START_ALBUM_REQUESTCODE", "START_ALBUM_REQUESTCODE");
                // data.getData() is the URI of the chosen image, which decodeUri opens through the
                // content resolver.
                decodeUri(data.getData());
            }
        }
    }


    /**
     * Sends the same form request as uploadEditImg, but to /api/post/img/, and passes the returned
     * "msg" to the page's acceptImage instead of acceptImg. The request is a POST.
     */
    public void uploadEditImageByAsyncHttpClientGet(String base64) {

        Log.e("Main", "uploadEditImageByAsyncHttpClientGet");
        AsyncHttpClient client = new AsyncHttpClient();
        String url = api + "/api/post/img/";

        RequestParams params = new RequestParams();

        params.put("base64", base64);

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                String data = new String(responseBody);
                Log.e("dsdsdsd", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String imagepath = jsonObject.getString("msg");
                    webView.loadUrl("javascript:acceptImage(" + JSONObject.quote(imagepath) + ")");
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


    /**
     * Bytes used by the pixel data, computed as row bytes times height. For example, 1000x750
     * ARGB_8888 gives 4000 x 750 = 3,000,000.
     */
    public long getBitmapsize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }


    class JsOperation {
        Activity mActivity;

        public JsOperation(Activity activity) {
            mActivity = activity;
        }

        @JavascriptInterface
        public void takeEditPhoto() {
            Log.e("takeEditPhoto", "takeEditPhoto");
            Message message = new Message();
            message.what = 23;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void takePhoto() {
            Log.e("takePhoto", "takePhoto");
            Message message = new Message();
            message.what = 22;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void getVersion() {

            Message message = new Message();
            message.what = 12;
            handler.sendMessage(message);
            Log.e("getversion", "getversion");
            Log.e("version", version);
        }

        @JavascriptInterface
        public void savePostSucAction(String postadId) {
            Log.e("KSYEditAriticleActivity","postadId:"+postadId);
            Intent mIntent = new Intent();
            mIntent.putExtra("postadId",postadId);
            setResult(editRequestCode,mIntent);
            finish();

        }


        @JavascriptInterface
        public void shareAritcle(String url, String title, String descption, String imageUrl) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("shareAritcle", "shareAritcle");
                    shareUrl = url;
                    ShareText = descption;
                    shareImageurl = imageUrl;
                    shareTitle = title;
                    Log.i("descption", ShareText);
                    Log.i("shareImageurl", shareImageurl);
                    Log.i("shareTitle", shareTitle);
                    Log.i("shareUrl", shareUrl);
                    if (showShare == false) {
                        share = new SharePopupWindow(KSYEditAriticleActivity.this);
                        share.setPlatformActionListener(KSYEditAriticleActivity.this);
                        ShareModel model = new ShareModel();
                        model.setImageUrl(shareImageurl);
                        model.setText(ShareText);
                        model.setTitle(shareTitle);
                        model.setUrl(shareUrl);
                        model.setShareType(Platform.SHARE_WEBPAGE);
                        share.initShareParams(model);
                        share.showShareWindow();
                        share.setCopyUrl(shareUrl);
                        share.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        share.setShareListner(new SharePopupWindow.OnShareDismissListener() {

                            @Override
                            public void onShareDismiss() {
                                showShare = false;
                                Log.d("shareListner", "shareListner");
                            }
                        });
                    }
                }
            });
        }

        @JavascriptInterface
        public void shareDirectAritcle(String url, String title, String descption, String imageUrl) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("shareDirectAritcle", "shareDirectAritcle");
                    shareUrl = url;
                    ShareText = descption;
                    shareImageurl = imageUrl;
                    shareTitle = title;
                    Log.i("descption", ShareText);
                    Log.i("shareImageurl", shareImageurl);
                    Log.i("shareTitle", shareTitle);
                    Log.i("shareUrl", shareUrl);
                    share = new SharePopupWindow(KSYEditAriticleActivity.this);
                    share.setPlatformActionListener(KSYEditAriticleActivity.this);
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
            });
        }

        @JavascriptInterface
        public void shareUrl(String url, String title, String descption, String imageUrl) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareText = descption;
                    shareImageurl = imageUrl;
                    shareTitle = title;
                    shareUrl = url;
                    Log.i("shareUrl descption", descption);
                    Log.i("shareImageurl", shareImageurl);
                    Log.i("shareTitle", shareTitle);
                    Log.i("shareUrl", shareUrl);
                    share = new SharePopupWindow(KSYEditAriticleActivity.this);
                    share.setPlatformActionListener(KSYEditAriticleActivity.this);
                    ShareModel model = new ShareModel();
                    model.setImageUrl(shareImageurl);
                    model.setText(ShareText);
                    model.setTitle(shareTitle);
                    model.setUrl(shareUrl);
                    share.initShareParams(model);
                    share.setCopyUrl(shareUrl);
                    share.showShareWindow();
                    share.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        }

    }

    /**
     * Converting the Bitmap to Base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Compresses at JPEG quality 100 and encodes with Base64.DEFAULT, which breaks the output
        // into lines. A null bitmap or an IOException gives null.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is handled, finishing with RESULT_OK like the header back
        // button. Repeats from a held key and every other key go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = getIntent();
            setResult(Activity.RESULT_OK, intent);
            Log.d("CoreWeb", "btnBackClick");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
