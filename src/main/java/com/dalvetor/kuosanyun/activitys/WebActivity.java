/*
 * Hosts a WebView that loads the URL passed in the "posturl" extra and lets the page call back
 * into the app through a JavaScript object named "client". Link clicks go through WVClient, which
 * loads only URLs that LinkJudge accepts, and each finished page gets show_share_btn() run in it.
 * When the page calls a share method, JsOperation builds a ShareModel and a SharePopupWindow on
 * the UI thread and keeps the window in share. The share SDK then reports back through the
 * PlatformActionListener callbacks, which post Messages to handleMessage so the window is
 * dismissed, with a toast on error.
 */
package com.dalvetor.kuosanyun.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.common.LinkJudge;
import com.dalvetor.kuosanyun.socialShare.ShareModel;
import com.dalvetor.kuosanyun.socialShare.SharePopupWindow;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * WebView 页面
 */
public class WebActivity extends Activity implements PlatformActionListener, Handler.Callback
{
	/**
	 * URL the page was opened with; it is also handed to the share window as the copy link.
	 */
	private  String postUrl;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras with a "posturl" string, since getExtras()
		// returns null when the intent has none.
		postUrl = extras.getString("posturl");

		webView = (WebView) findViewById(R.id.webView1);
		// JavaScript must be on for both the injected show_share_btn() call and the "client"
		// interface to work.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();;
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.setWebViewClient(new WVClient());

		// Pages reach the JsOperation methods as client.test(), client.shareAritcle(...) and
		// client.shareDirectAritcle(...).
		webView.addJavascriptInterface(new JsOperation(this), "client");

		webView.loadUrl(postUrl);
		Log.e("WebView", "posturl:" + postUrl);
	}

	  /**
	   * Logs the text of every clipboard item on API levels above Honeycomb and toasts when the
	   * clipboard is empty; on older levels it uses the legacy text clipboard and only checks for
	   * emptiness.
	   */
	  @SuppressLint("NewApi")
	private void testclip(){
		  if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			  ClipboardManager mClipboard;
		        // Gets a handle to the clipboard service.
		        mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		  
		        // Is there any content in the clipboard?
		        if (! (mClipboard.hasPrimaryClip())) {

		          Toast.makeText(this, "Clipboard is empty", Toast.LENGTH_SHORT).show();

		        } else {

		            // Gets the clipboard as text.
		            ClipData pasteData = mClipboard.getPrimaryClip();
		            // coerceToText turns non-text items such as URIs or intents into text, so each
		            // item can be logged.
		            final int itemCount = pasteData.getItemCount();
		            for(int i=0;i<itemCount;++i ) {
		           ClipData.Item item = pasteData.getItemAt(i);
		           CharSequence pastestr = item.coerceToText(this);
		           Log.i("mengdd", "item : "+ i + ": " +pastestr);
		           
		            }
		            

		        }
		  
		  }else{
			  android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			 
			if (clip.getText() == null) {
			  Toast.makeText(this, "剪切板没有内容", Toast.LENGTH_SHORT).show();
			 }
		  
		  }
		  
	  }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		getPackageManager().resolveActivity(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);

		// Back steps through the WebView history first; only when there is none does the default
		// handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/** 网页工具类 */
	final class WVClient extends WebViewClient
	{
		// 重写此方法指定允许的网页在本WebView中显示
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true in every case means the WebView never navigates on its own: accepted
			// URLs are loaded explicitly and rejected ones are ignored.
			if (LinkJudge.judge(url))
			{
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.e("webview onPageFinished", "url:" + url);
			// Runs after each page load, so the page must define show_share_btn() or the call just
			// fails inside the page.
			webView.loadUrl("javascript:show_share_btn()");
		}
	}

	/** 查询指定包名的应用是否已安装 */
	class PackageJsObj
	{
		private final Context mContext;

		public PackageJsObj(Context context)
		{
			mContext = context;
		}

		/**
		 * Returns text rather than a boolean, e.g. "pkg.name is install:true"; a
		 * NameNotFoundException leaves isInstalled false.
		 */
		public String isPackageInstall(String pacakgeName)
		{
			PackageManager packageManager = mContext.getPackageManager();
			// 计入是否安装的变量
			boolean isInstalled = false;

			try
			{
				PackageInfo packageInfo = packageManager.getPackageInfo(pacakgeName, 0);
				if (packageInfo != null)
					isInstalled = true;
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			return pacakgeName + " is install:" + isInstalled;
		}
	}

	/**
	 * Popup created by the latest share call from the page; handleMessage dismisses it when a
	 * share callback arrives.
	 */
	private SharePopupWindow share;

	@Override
	public void onCancel(Platform arg0, int arg1)
	{
		// what stays 0 here, so handleMessage only dismisses the window, without the failure
		// toast.
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res)
	{
		// 发送消息
		Message msg = new Message();
		// arg1 and arg2 carry the outcome and action, but what keeps its default of 0, so
		// handleMessage treats this like a cancel and just dismisses the window.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable t)
	{

		// what = 1 is the only value handleMessage treats as a failure.
		Message msg = new Message();
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	
	/**
	 * Messages come through UIHandler from the three share callbacks; what == 1 adds a failure
	 * toast, and in every case the current share window, if any, is closed.
	 */
	@Override
	public boolean handleMessage(Message msg)
	{
		if(msg.what == 1)
		{
			Toast.makeText(this,"分享失败",Toast.LENGTH_SHORT).show();
		}

		if (share != null)
		{
			share.dismiss();
		}
		return false;

	}

	/** 原生app暴露给JS用的接口 */
	class JsOperation
	{
		/**
		 * Context for the toast in test(); the share methods use the outer WebActivity directly.
		 */
		Activity mActivity;

		public JsOperation(Activity activity)
		{
			mActivity = activity;
		}

		@JavascriptInterface
		public void test()
		{
			Log.e("Paomadeng", "Paomadeng");
			testclip();
			Toast.makeText(mActivity, "Paomadeng", Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void shareAritcle(String shareurl, String shareTitle, String shareText,
								 String shareImageurl)
		{
			// Final copies so the anonymous Runnable can capture the arguments.
			final String descption = shareText;
			final String shareImageurl2 = shareImageurl;
			final String shareTitle2 = shareTitle;
			final String shareUrl2 = shareurl;
			Log.i("descption", "" + descption);
			Log.i("shareImageurl", "" + shareImageurl2);
			Log.i("shareTitle", "" + shareTitle2);
			Log.i("shareUrl", "" + shareUrl2);
			// JavaScript interface methods are called off the UI thread, so the popup is built and
			// shown through runOnUiThread.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// A new window replaces the one in share on each call, so handleMessage only
					// dismisses the most recent one.
					share = new SharePopupWindow(WebActivity.this);

					// 添加一个回调监听
					share.setPlatformActionListener(WebActivity.this);
					ShareModel model = new ShareModel();
					model.setImageUrl(shareImageurl2);
					model.setText(descption);
					model.setTitle(shareTitle2);
					model.setUrl(shareUrl2);
					model.setShareType(Platform.SHARE_WEBPAGE);
					// The copy link is this activity's start URL, not the shared article URL.
					share.setCopyUrl(postUrl);
					share.initShareParams(model);
					// After showShareWindow, the next line anchors the popup at the bottom centre
					// of the weblayout view with no offset.
					share.showShareWindow();
					// 显示窗口 (设置layout在PopupWindow中显示的位置)
					share.showAtLocation((android.view.View) WebActivity.this.findViewById(R.id.weblayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});

		}

		@JavascriptInterface
		public void shareDirectAritcle(String shareurl, String shareTitle, String shareText,
									   String shareImageurl)
		{
			Log.d("shareDirectAritcle", "shareDirectAritcle");
			final String descption = shareText;
			final String shareImageurl2 = shareImageurl;
			final String shareTitle2 = shareTitle;
			final String shareUrl2 = shareurl;
			Log.i("descption", "" + descption);
			Log.i("shareImageurl", "" + shareImageurl2);
			Log.i("shareTitle", "" + shareTitle2);
			Log.i("shareUrl", "" + shareUrl2);
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					share = new SharePopupWindow(WebActivity.this);

					// 添加一个回调监听
					share.setPlatformActionListener(WebActivity.this);
					ShareModel model = new ShareModel();
					model.setImageUrl(shareImageurl2);
					model.setText(descption);
					model.setTitle(shareTitle2);
					model.setUrl(shareUrl2);
					model.setShareType(Platform.SHARE_WEBPAGE);
					share.setCopyUrl(postUrl);
					share.initShareParams(model);
					// Unlike shareAritcle, no window is shown and the model goes straight to
					// sendTimelineMsg, though share is still stored so a later callback calls
					// dismiss on it.
					share.sendTimelineMsg();
				}
			});

		}

	}
}
