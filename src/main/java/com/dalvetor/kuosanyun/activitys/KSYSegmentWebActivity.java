/*
 * Shows two web pages in one WebView, switched by two segment buttons whose labels and URLs come
 * from the launching Intent, and shows or hides a share button for the page in view. Java calls
 * functions on the page by loading "javascript:" URLs. The page calls back through the JsOperation
 * bridge, registered as "client", which stores the share fields and opens either the MoreWindow
 * menu or a SharePopupWindow. ShareSDK results reach this activity as its PlatformActionListener
 * and go through UIHandler to handleMessage, which shows toasts and dismisses both windows. The
 * showShare flag is shared by the bridge, handleMessage, onPause and the menu's dismiss listener,
 * and stops a second menu from opening.
 */
package com.dalvetor.kuosanyun.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.dalvetor.kuosanyun.common.LinkJudge;
import com.dalvetor.kuosanyun.common.MyApplication;
import com.dalvetor.kuosanyun.socialShare.ShareModel;
import com.dalvetor.kuosanyun.socialShare.SharePopupWindow;
import com.dalvetor.kuosanyun.ui.MoreWindow;
import com.dalvetor.kuosanyun.ui.RoundSpinView;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Serves as the click listener for the back and share buttons, the ShareSDK result listener and
 * the Handler.Callback that UIHandler delivers those results to.
 */
public class KSYSegmentWebActivity extends Activity implements View.OnClickListener, PlatformActionListener, Handler.Callback {
    private WebView webView;
    /**
     * URL of the tab in view; onClick reads it to pick which page share function to call.
     */
    private String webUrl;
    private Context context;
    private TextView titleTextView;
    private ProgressBar bar;
    private Button button1;
    private Button button2;
    /**
     * Base URL taken from MyApplication; it is put in front of a tab URL that does not contain
     * "http".
     */
    private String original_url;

    MoreWindow mMoreWindow;

    /**
     * Result of LinkJudge.judge for the last link the WebViewClient intercepted.
     */
    private boolean urlFlags;
    /**
     * Boxed flag that is unboxed inside the bridge runnable, so it must be set before the page can
     * call the bridge; onCreate sets it to false.
     */
    private Boolean showShare;
    private SharePopupWindow share;
    /**
     * Created at the end of onCreate; message 12 pushes the app version into the page on the main
     * thread.
     */
    private Handler handler;
    private String version;
    private String domain;

    /**
     * The four share fields are written by the bridge methods and read later inside their
     * runOnUiThread runnables, so each runnable sees the values of the latest call.
     */
    private String shareUrl;
    private String ShareText;
    private String shareImageurl;
    private String shareTitle;

    private Button btn_share;

    @Override
    protected void onStart() {
        Log.d("onStart", "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // ShareSDK is initialised on every resume and stopped in onDestroy.
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onRestart() {
        Log.d("KSYCoreWebViewActivity", "onRestart");

        // On return from another app, hides the loading indicator that a share window may still be
        // showing.
        if (share != null && share.isloading) {
            share.hideHUD();
        }

        // MyApplication's loading flag decides whether the menu's indicator needs hiding.
        if (mMoreWindow != null && MyApplication.getInstance().isloading()) {
            mMoreWindow.hideHUD();
        }

        super.onRestart();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ksysegment_web);


        context = this;
        showShare = false;

        version = MyApplication.getInstance().getMark();

        // Extras are read with no null check, so the Intent must carry "sideName", "url", "name2"
        // and "url2".
        Bundle bundle = this.getIntent().getExtras();
        Log.i("BUndle---", "" + bundle);

        original_url = MyApplication.getInstance().getUrl();

        String name1  = bundle.getString("sideName");
        String url1  = bundle.getString("url");
        String name2 = bundle.getString("name2");
        String url2  = bundle.getString("url2");

        // The first load uses url1 as given, without the original_url prefix that the tab handlers
        // add.
        webUrl=url1;



        bar = (ProgressBar)findViewById(R.id.segment_progress);
        button1 = (Button)findViewById(R.id.item_article);
        button2 = (Button)findViewById(R.id.item_coupon);
        button1.setText(name1);
        button2.setText(name2);
        // Starts with tab 1 selected: green background with background-coloured text, and tab 2
        // the other way round.
        button1.setTextColor(getResources().getColor(R.color.background));
        button1.setBackgroundColor(getResources().getColor(R.color.ksy_green));

        button2.setTextColor(getResources().getColor(R.color.ksy_green));
        button2.setBackgroundColor(getResources().getColor(R.color.background));

        btn_share=(Button)findViewById(R.id.btn_share);

        domain = MyApplication.getInstance().getDomain();
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);


        webView.requestFocus();
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        // Exposes JsOperation to page scripts as the global object "client".
        webView.addJavascriptInterface(new JsOperation(this), "client");

        webView.setWebViewClient(new WVClient());

        webUrl=url1;

        // Reads the stored cookie, defaulting to an empty string, and syncs it for webUrl before
        // the first load so that request carries it.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String cookie = sp.getString("cookie","");

        CookieHelper.synCookies(context,webUrl,cookie);
        webView.loadUrl(webUrl);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String u;

                if (url1.contains("http")){
                    u = url1;
                }else{
                    u = original_url + url1;
                }

                // The share button is shown on tab 1 and hidden on tab 2.
                btn_share.setVisibility(View.VISIBLE);
                button1.setTextColor(getResources().getColor(R.color.background));
                button1.setBackgroundColor(getResources().getColor(R.color.ksy_green));

                button2.setTextColor(getResources().getColor(R.color.ksy_green));
                button2.setBackgroundColor(getResources().getColor(R.color.background));

                webView.loadUrl(u);
                // webUrl is updated so that a later share click dispatches on the tab now in view.
                webUrl = u;
                Log.i("webUrl--", webUrl);
            }
        });

        // Copied into a final local so the anonymous listener can capture it.
        final String finalUrl = url2;
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String u;

                if (finalUrl.contains("http")){
                    u = finalUrl;
                }else{
                    u = original_url+ finalUrl;
                }

                webUrl = u;

                btn_share.setVisibility(View.GONE);
                button2.setTextColor(getResources().getColor(R.color.background));
                button2.setBackgroundColor(getResources().getColor(R.color.ksy_green));

                button1.setTextColor(getResources().getColor(R.color.ksy_green));
                button1.setBackgroundColor(getResources().getColor(R.color.background));

                webView.loadUrl(u);
                webUrl = u;
                Log.i("webUrl--", webUrl);
            }
        });





        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        titleTextView = (TextView)findViewById(R.id.tvTitle);


        // Visibility and the click listener are set once, from the first URL; for
        // "/ad/coupon/log/" the layout's own visibility is kept and no listener is attached here.
        if(webUrl.contains("yunCard")){
            ((Button)findViewById(R.id.btn_share)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.btn_share)).setOnClickListener(this);
        }else if(webUrl.contains("/to_hot_article/")){
            ((Button)findViewById(R.id.btn_share)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.btn_share)).setOnClickListener(this);
        }else if(webUrl.contains("/index/")){
            ((Button)findViewById(R.id.btn_share)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.btn_share)).setOnClickListener(this);
        }else if(webUrl.contains("/history/")){
            ((Button)findViewById(R.id.btn_share)).setVisibility(View.VISIBLE);
            ((Button)findViewById(R.id.btn_share)).setOnClickListener(this);
        }else if(webUrl.contains("/ad/coupon/log/")){

        }else{
            ((Button)findViewById(R.id.btn_share)).setVisibility(View.GONE);
        }



        Log.e("WebView", "posturl:" + webUrl);

        // At 0 the bar is shown, at 100 it is hidden with GONE, and other values update it, e.g.
        // 40 sets progress to 40. The middle branch only re-shows a bar that is INVISIBLE, so
        // after GONE only a 0 update brings it back.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress==0){
                    bar.setVisibility(View.VISIBLE);
                }

                if(newProgress==100){
                    bar.setVisibility(View.GONE);
                }else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
            }
        };

        webView.setWebChromeClient(wvcc);
        // Created on the main thread, so handleMessage runs there; WebView.loadUrl has to be
        // called on that thread, while bridge methods are not.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 12:
                        // Calls the page's setVersion with the app version as a single-quoted
                        // string literal.
                        webView.loadUrl("javascript:setVersion('" + version + "')");
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }
    //----------------------------分享---------------------------

    public void onCancel(Platform plat, int action) {
        Log.e("share", "onCancel");
        // A cancel becomes what 0 with no obj, which makes handleMessage hide the menu's loading
        // indicator.
        Message msg = new Message();
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }
    public void onComplete(Platform plat, int action,
                           HashMap<String, Object> arg2) {
        Log.e("share", "onComplete");
        Log.e("onComplete", " msg.what: onComplete:" + plat + "action:" + action);
        // what stays at its default of 0 while arg1 marks completion and obj holds the platform,
        // so handleMessage takes the what 0 branch with a non-null obj.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    public void onError(Platform plat, int action, Throwable throwable) {
        Log.e("share", "onError");
        Log.e("onError", " msg.what: onError arg1：" + action);
        Log.e("onError", " msg.what: onError arg0：" + plat.getName());
        Message msg = new Message();
        // what 1 makes handleMessage show the failure toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.e("share", "handleMessage");
        // 1 means error; 0 covers both completion (obj is the platform) and cancel (obj is null).
        int what = msg.what;
        Log.e("handleMessage", " msg.what:" + msg.what);
        Log.e("handleMessage", " msg.what: onComplete:" + msg.obj + " action:" + msg.arg2);
        //由于如果一个类实现了Handler.Callback接口, 所以需要开发者
        //在实现handleMessage方法返回值时要注意, 如果handleMessage方法
        //中返回true则Handler类的dispatchMessage方法中执行完Handler.Callback
        //以后就不会再执行handleMessage, 如果是false, 则会走handleMessage方法;
        if (what == 1) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        } else if (what == 0) {
            Log.i("msg.obj", "" + msg.obj);

            if(msg.obj != null){
                // The success toast appears only when the platform's string contains this class
                // name; completion on any other platform shows no toast.
                if(msg.obj.toString().contains("cn.sharesdk.wechat.moments.WechatMoments")){
                    Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                }
            }else{
                if(mMoreWindow!=null){mMoreWindow.hideHUD();}
            }

        }

        // Whatever the result, both share windows are dismissed and showShare is reset, so the
        // page can open a menu again.
        if(share != null){
            showShare = false;
            share.dismiss();
        }

        if(mMoreWindow !=null){
            showShare = false;
            mMoreWindow.dismiss();
        }

        return false;
    }

    //----------------------------分享---------------------------
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // Share windows are closed whenever the activity leaves the foreground, and showShare is
        // reset with them.
        if(share != null){
            showShare = false;
            share.dismiss();

        }

        if(mMoreWindow !=null){
            showShare = false;
            mMoreWindow.dismiss();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btn_back:
                Log.d("CoreWeb", "btnBackClick");
                this.finish();

                break;
            case R.id.btn_share:
                // Checked in this order, so a URL containing both "yunCard" and "/index/" runs
                // shareYunCard. "/history/" and "/ad/coupon/log/" both call the page's dataShare.
                if(webUrl.contains("yunCard")){
                    shareYunCard();
                }else if(webUrl.contains("/to_hot_article/")){
                    shareHistory();
                }else if(webUrl.contains("/index/")){
                    shareAction();
                }else if(webUrl.contains("/history/")){
                    shareDataCount();
                }else if(webUrl.contains("/ad/coupon/log/")){
                    shareDataCount();
                }
                break;
        }
    }

    private void shareAction() {
        // Calls a global function on the page; no value returns to Java, and share data arrives
        // only if the page calls a client method.
        webView.loadUrl("javascript:postShare()");
    }

    private void shareDataCount(){

        webView.loadUrl("javascript:dataShare()");

    }

    public void shareYunCard(){
        webView.loadUrl("javascript:shareYuncard()");
    }

    public void shareWeiHome(){
        webView.loadUrl("javascript:shareWeiHome()");
    }

    public void shareHistory(){
        // The local copy hides the field and reads the domain again from MyApplication, passing it
        // quoted to the page's shareFriend.
        String domain = MyApplication.getInstance().getDomain();
        webView.loadUrl("javascript:shareFriend('"+domain+"')");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The first back press closes the activity instead of going back in WebView history; key
        // repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.d("CoreWeb", "btnBackClick");
            this.finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Bridge object whose annotated public methods page scripts can call; they run on a WebView
     * bridge thread, so UI work goes through runOnUiThread or the handler.
     */
    class JsOperation {
        Activity mActivity;
        public JsOperation(Activity activity) {
            this.mActivity = activity;
        }

        @JavascriptInterface
        public void clickAd(String adId){
            Log.d("JsOperation", "adId:" + adId);
            // Opens the ad editing activity with the page's ad id in the "adID" extra.
            Intent adIntent = new Intent(KSYSegmentWebActivity.this, KSYEditUserAdActivity.class);
            adIntent.putExtra("adID", adId);
            KSYSegmentWebActivity.this.startActivity(adIntent);
        }

        @JavascriptInterface
        public void getVersion(){
            // Posts message 12 instead of calling loadUrl directly, because this runs off the main
            // thread.
            Message message = new Message();
            message.what = 12;
            handler.sendMessage(message);
            Log.e("getversion", "getversion");
            Log.e("version", version);
        }

        @JavascriptInterface
        public void shareAritcle(final String url, final String title, final String descption, final String imageUrl){

            Log.d("shareAritcle", "shareAritcle");

            Log.i("url--", url);
            Log.i("title--", title);
            Log.i("descption--", descption);
            Log.i("imageUrl--", imageUrl);

            // Stored in fields so the runnable below reads them when it runs on the main thread.
            shareUrl = url;
            Log.i("shareUrl", shareUrl);
            ShareText = descption;
            shareImageurl = imageUrl;
            shareTitle = title;

            Log.i("descption", ShareText);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A menu that is already open makes this call return with no other effect,
                    // though the share fields above have already been overwritten.
                    if(showShare)
                    {
                        return;
                    }
                    else{
                        // Anchor view for the menu; showMoreWindow creates or reuses the menu and
                        // registers the listeners.
                        RelativeLayout view = (RelativeLayout) findViewById(R.id.view);
                        //初始化分享菜单
                        showMoreWindow(view);
                        //初始化分享内容
                        ShareModel sModel = new ShareModel();
                        sModel.setImageUrl(shareImageurl);
                        sModel.setText(ShareText);
                        sModel.setTitle(shareTitle);
                        sModel.setUrl(shareUrl);
                        sModel.setShareType(Platform.SHARE_WEBPAGE);
                        mMoreWindow.initShareParams(sModel);
                        // Also stored in MyApplication, whose loading flag onRestart checks.
                        MyApplication.getInstance().setMoreWindow(mMoreWindow);
                        //显示分享菜单
                        mMoreWindow.showMoreWindow(view,100);
                        // Set right after showing; the dismiss listener below clears it, as do
                        // handleMessage and onPause.
                        showShare = true;
                        //初始化完成后重新设置复制的链接
                        mMoreWindow.setCopyUrl(shareUrl);

                        mMoreWindow.setShareListner(new RoundSpinView.OnShareDismissListener() {
                            @Override
                            public void onShareDismiss() {
                                showShare = false;
                                Log.d("share shareListner", "onShareDismiss");
                            }
                        });
                    }
                }
            });

        }

        @JavascriptInterface
        public void shareDirectAritcle(final String url, final String title, final String descption, final String imageUrl){

            Log.d("shareDirectAritcle", "shareDirectAritcle");

            shareUrl = url;
            ShareText = descption;
            shareImageurl = imageUrl;
            shareTitle = title;

            Log.i("descption", ShareText);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each call builds a new popup and replaces the field, so onRestart,
                    // handleMessage and onPause act only on the latest one.
                    share  = new SharePopupWindow(KSYSegmentWebActivity.this);
                    //添加分享操作的回调监听器
                    share.setPlatformActionListener(KSYSegmentWebActivity.this);
                    //初始化分享参数
                    ShareModel sModel = new ShareModel();
                    sModel.setImageUrl(shareImageurl);
                    sModel.setText(ShareText);
                    sModel.setTitle(shareTitle);
                    sModel.setUrl(shareUrl);
                    // Shared as a web page with the four page values.
                    sModel.setShareType(Platform.SHARE_WEBPAGE);
                    share.initShareParams(sModel);

                    //初始化完成后重新设置复制的链接
                    share.setCopyUrl(shareUrl);

                    //直接分享到微信朋友圈
                    share.sendTimelineMsg();
                }
            });

        }


        @JavascriptInterface
        public void shareUrl(String url , String title , String descption , String imageUrl) {
            // Same fields as the other share methods, but no share type is set on the model here.
            ShareText = descption;
            shareImageurl = imageUrl;
            shareTitle = title;
            shareUrl = url;

            Log.i("shareUrl descption", descption);
            Log.i("shareImageurl", shareImageurl);
            Log.i("shareTitle", shareTitle);
            Log.i("shareUrl", shareUrl);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // As in shareDirectAritcle, a new popup replaces any earlier one.
                    share  = new SharePopupWindow(KSYSegmentWebActivity.this);
                    //添加分享操作的回调监听器
                    share.setPlatformActionListener(KSYSegmentWebActivity.this);
                    //初始化分享参数
                    ShareModel sModel = new ShareModel();
                    sModel.setImageUrl(shareImageurl);
                    sModel.setText(ShareText);
                    sModel.setTitle(shareTitle);
                    sModel.setUrl(shareUrl);
                    share.initShareParams(sModel);

                    //初始化完成后重新设置复制的链接
                    share.setCopyUrl(shareUrl);

                    //显示分享菜单
                    share.showShareWindow();

                    // The popup is shown at the bottom centre of the mainLayout view.
                    share.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });

        }
    }

    /**
     * Intercepts link navigation and runs the page's share-button script after each load.
     */
    final class WVClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is loaded first, LinkJudge may then open it in KSYCoreWebViewActivity under
            // "posturl", and webUrl is loaded last, so this view ends on the current tab page;
            // returning true keeps the WebView from handling the link itself.
            view.loadUrl(url);
            Log.e("webview ","shouldOverrideUrlLoading url:"+url);
            urlFlags = LinkJudge.judge(url);
            if(urlFlags){
                Intent intent = new Intent(KSYSegmentWebActivity.this,KSYCoreWebViewActivity.class);
                intent.putExtra("posturl",url);
                KSYSegmentWebActivity.this.startActivity(intent);
            }
            view.loadUrl(webUrl);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("webview onPageFinished","url:" + url);
            // Runs show_share_btn on every finished page, including pages reached through either
            // tab.
            webView.loadUrl("javascript:show_share_btn()");

        }
    }

    /**
     * Creates and initialises the menu only once and reuses it after that; the activity is
     * registered again as listener on the menu and in MyApplication on every call.
     */
    private void showMoreWindow(View view){
        if(mMoreWindow==null){
            mMoreWindow = new MoreWindow(this);
            mMoreWindow.init();
        }
        mMoreWindow.setPlatformActionListener(this);
        MyApplication.getInstance().setPlatformActionListener(this);
    }
}
