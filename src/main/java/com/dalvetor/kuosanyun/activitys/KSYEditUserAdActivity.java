/*
 * Shows the current user's ad templates as swipeable pages with a circle indicator, and lets the
 * user pick one. onCreate reads the "adID" extra and calls loadUserAds, which GETs the templates
 * for the stored user id and rebuilds the adapter, pager and indicator, moving the matching ad to
 * the front. The page listener stores the current page in selectPage, which the save click reads
 * to find the ad whose id it broadcasts locally. A local receiver, registered in onCreate and
 * unregistered in onDestroy, reloads after a delete, closes after a save, and switches pager
 * swiping on or off.
 */
package com.dalvetor.kuosanyun.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.bean.AdsBean;
import com.dalvetor.kuosanyun.customView.MyViewPager;
import com.viewpagerindicator.CirclePageIndicator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KSYEditUserAdActivity extends BaseSampleActivity implements View.OnClickListener {
    /**
     * Ads in page order, cleared and refilled on every successful load; selectPage indexes into
     * it.
     */
    private ArrayList<AdsBean.Ads> adData = new ArrayList<AdsBean.Ads>();
    /**
     * Index of the page the user has swiped to; set back to 0 on each reload because the pager is
     * rebuilt from page 0.
     */
    private int selectPage = 0;
    private String TAG = "KSYEditUserAdActivity";
    /**
     * Id of the ad to show first, as a string; once it is used in a load it is emptied so later
     * reloads keep the server's order.
     */
    private String locAdID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_circles);
        Intent getIntent = getIntent();
        // The launching intent must carry extras, or getExtras() returns null here; a non-empty
        // value must parse as an int when the ads arrive.
        this.locAdID = getIntent.getExtras().getString("adID");
        loadUserAds();
        //设置点击事件
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        Button btnSaveAd = (Button) findViewById(R.id.btn_saveAd);
        btnSaveAd.setOnClickListener(this);

        IntentFilter filter = new IntentFilter("android.provider.userad.deletead");
        // Only broadcasts sent through LocalBroadcastManager with this action reach the receiver;
        // it stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(myBroadcastReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Dispatches on the "type" extra, which must be present or the toString call fails; unknown
     * types are ignored.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getExtras().get("type").toString();
            Log.e("onReceive", "type:" + type);
            if (type.equals("deleteAd")) {//删除广告返回结果
                //request data
                loadUserAds();
                //返回底部图标重新赋值
                Intent t = new Intent().setAction("updata_bottom_ad");
                // The bottom-icon refresh goes out through Context.sendBroadcast, not the local
                // manager, so only receivers registered globally for "updata_bottom_ad" get it.
                sendBroadcast(t);
            } else if (type.equals("saveAd")) {
                // Saving ends the screen here rather than in the save click, which only sends the
                // request.
                finish();
                //返回底部图标重新赋值
                Intent t = new Intent().setAction("updata_bottom_ad");
                sendBroadcast(t);
            } else if (type.equals("scrollViewPageDisable")) {
                // Locks the pager's swiping; the "scrollViewPageEnable" branch unlocks it.
                mPager.setDisableScroll(true);
            } else if (type.equals("scrollViewPageEnable")) {
                mPager.setDisableScroll(false);
            }
        }
    };


    /**
     * Requests run asynchronously, and the UI is rebuilt only in onSuccess; on failure or a JSON
     * error the existing pages stay as they were.
     */
    public void loadUserAds() {
        Log.e("loadUserAds", "loadUserAds");
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.adservice.example/api/ad/models/";//广告模版地址
        RequestParams params = new RequestParams();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this); //获取preferences
        // An empty uid is sent when no "userId" has been stored.
        String uid = preferences.getString("userId", "");
        params.put("uid", uid);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                System.out.println("statusCode-------------------" + statusCode);
                String str = new String(binaryData);
                Log.e("dsdsdsd", str);
                try {
                    JSONObject jsonObj = new JSONObject(str);
                    // The "data" value is read as a string and then parsed again as an array, so
                    // the response must hold a JSON array there.
                    String adslist = jsonObj.getString("data");
                    Log.d("SampleCircles", "adslist:" + adslist);
                    // Cleared only after "data" has been read, so a response without it throws
                    // before the old list is lost.
                    KSYEditUserAdActivity.this.adData.clear();
                    JSONArray jsonAr = new JSONArray(adslist);
                    for (int i = 0; i < jsonAr.length(); ++i) {
                        JSONObject adJson = jsonAr.getJSONObject(i);
                        AdsBean.Ads userAd = new AdsBean.Ads();
                        userAd.setTitle(adJson.getString("title"));
                        userAd.setLink_to(adJson.getString("link_to"));
                        userAd.setShow_image(adJson.getString("show_image"));
                        userAd.setMobile(adJson.getString("mobile"));
                        userAd.setName(adJson.getString("name"));
                        userAd.setAdvertising_type(adJson.getInt("advertising_type"));
                        userAd.setAddress(adJson.getString("address"));
                        userAd.setDescription(adJson.getString("description"));
                        userAd.setAdvertising_id(adJson.getInt("advertising_id"));
                        userAd.setAmount(adJson.getString("amount"));
                        // With adID "7" and server ids [5, 7, 9], the loop builds [5], then
                        // inserts 7 in front giving [7, 5], then [7, 5, 9]; pageIndex values
                        // become 0, 0 and 2, since the others keep their server index i.
                        if (KSYEditUserAdActivity.this.locAdID.length() > 0) {
                            if (userAd.getAdvertising_id() == Integer.parseInt(KSYEditUserAdActivity.this.locAdID)) {
                                userAd.setPageIndex(0);
                                KSYEditUserAdActivity.this.adData.add(0, userAd);
                            } else {
                                userAd.setPageIndex(i);
                                KSYEditUserAdActivity.this.adData.add(userAd);
                            }
                        } else {
                            userAd.setPageIndex(i);
                            KSYEditUserAdActivity.this.adData.add(userAd);
                        }
                    }
                    // Emptied so that a reload after a delete does not move the ad to the front
                    // again.
                    KSYEditUserAdActivity.this.locAdID = "";
                    KSYEditUserAdActivity.this.selectPage = 0;
                    // A new adapter is built on each load, and the inherited pager and indicator
                    // are bound to it again, so the reloaded list and its order appear.
                    KSYEditUserAdActivity.this.mAdapter = new TestFragmentAdapter(KSYEditUserAdActivity.this.getSupportFragmentManager());
                    Date dt = new Date();
                    System.out.println(dt.toString());
                    // Current time in whole seconds: 1,700,000,000,123 ms becomes 1,700,000,000,
                    // and this value is passed to the adapter with the ads.
                    long sysTime = dt.getTime() / 1000;
                    KSYEditUserAdActivity.this.mAdapter.setContext(KSYEditUserAdActivity.this);
                    KSYEditUserAdActivity.this.mAdapter.setAdData(KSYEditUserAdActivity.this.adData, sysTime);
                    KSYEditUserAdActivity.this.mPager = (MyViewPager) KSYEditUserAdActivity.this.findViewById(R.id.pager);
                    KSYEditUserAdActivity.this.mPager.setAdapter(KSYEditUserAdActivity.this.mAdapter);
                    KSYEditUserAdActivity.this.mPager.setDisableScroll(false);
                    KSYEditUserAdActivity.this.mIndicator = (CirclePageIndicator) KSYEditUserAdActivity.this.findViewById(R.id.indicator);
                    KSYEditUserAdActivity.this.mIndicator.setViewPager(KSYEditUserAdActivity.this.mPager);
                    KSYEditUserAdActivity.this.mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // Hides the save button while the scrolled position equals the ad
                            // count, one past the last ad's index, and shows it for every other
                            // position.
                            if (position == KSYEditUserAdActivity.this.adData.size()) {
                                KSYEditUserAdActivity.this.findViewById(R.id.btn_saveAd).setVisibility(View.GONE);
                            } else {
                                KSYEditUserAdActivity.this.findViewById(R.id.btn_saveAd).setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onPageSelected(int index) {
                            // Only this listener updates selectPage, so the save click acts on the
                            // last page the pager reported as selected.
                            KSYEditUserAdActivity.this.selectPage = index;
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                error.printStackTrace();
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request code; handling is left to the superclass.
        Log.e("onActivityResult", "requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            // Back returns RESULT_OK with flag "false" and closes the screen, hiding the keyboard
            // first if any view has focus.
            case R.id.btn_back:
                Intent i = getIntent();
                Bundle b = new Bundle();
                b.putString("flag", "false");
                i.putExtras(b);
                setResult(RESULT_OK, i);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
                break;
            // Save returns RESULT_OK with flag "true" but does not finish; the screen closes when
            // a "saveAd" broadcast reaches the receiver.
            case R.id.btn_saveAd:
                Intent getIntent = getIntent();
                Bundle b2 = new Bundle();
                b2.putString("flag", "true");
                getIntent.putExtras(b2);
                setResult(RESULT_OK, getIntent);
                // When no ads were loaded, a new blank Ads is checked instead of indexing the
                // empty list.
                AdsBean.Ads uad = this.adData.isEmpty() ? new AdsBean.Ads() : this.adData.get(this.selectPage);
                Log.e("xie", "uad.getAdvertising_id()" + uad.getAdvertising_id());
                // An id of 0 means no real template is selected, so a toast tells the user to add
                // an ad style in the new-template screen and no broadcast is sent.
                if (uad.getAdvertising_id() == 0) {
                    Toast.makeText(getApplicationContext(), "请前往新增广告模版中添加广告样式", Toast.LENGTH_SHORT).show();
                } else {
                    Intent get = new Intent();
                    get.setAction("android.provider.userad.savead");
                    // The id is sent as a string under "adid", lower-case, unlike the incoming
                    // "adID" extra.
                    get.putExtra("adid", uad.getAdvertising_id() + "");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(get);
                }
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
        }
    }
}
