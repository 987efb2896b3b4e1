/*
 * Shared base of the ad editor fragments. Each fragment takes its ad from the userAd argument and
 * its context from the activity in onCreate. It offers helpers to size a bitmap, encode one as
 * Base64 JPEG, and ask the server to delete the ad. A delete that the server confirms with status
 * 200 is announced by a local broadcast with action android.provider.userad.deletead and type
 * deleteAd.
 */
package com.dalvetor.kuosanyun.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.dalvetor.kuosanyun.bean.AdsBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** What the four ad editor pages share. */
public abstract class KSYAdBaseFragment extends Fragment {
    /**
     * The public DCIM/Camera path, computed once when the class loads.
     */
    public static final String IMAGE_SAVE = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            + "/Camera";
    protected AdsBean.Ads userAd;
    protected Context context;
    protected String base64 = "";
    protected Uri mCameraImageUri;

    public abstract void onButtonPressed(Uri uri);

    // a fragment the system recreates gets its ad from the arguments and its context from the activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is already attached by onCreate, so getActivity is set here.
        context = getActivity();
        // Requires an arguments bundle with a Serializable ad under userAd. A fragment created
        // without arguments throws here.
        userAd = (AdsBean.Ads) getArguments().getSerializable("userAd");
    }

    // support-v4 r7's Fragment has no getContext()
    public Context getContext() {
        return context;
    }

    public long getBitmapsize(Bitmap bitmap) {
        // Row stride times rows. For example, a 100x50 ARGB_8888 bitmap has 400-byte rows, so the
        // result is 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 JPEG; Base64.DEFAULT also inserts line breaks into the text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public void delUserAd() {
        RequestParams params = new RequestParams();
        // userId comes from the default preferences, or "" if none was saved.
        params.put("uid", PreferenceManager.getDefaultSharedPreferences(context).getString("userId", ""));
        params.put("ad_id", "" + userAd.getAdvertising_id());
        new AsyncHttpClient().post("https://api.adhub.example/api/model/del/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // Only a status of 200 inside the JSON body counts. Any other status has no
                    // visible effect, and malformed JSON is only logged.
                    if (new JSONObject(new String(responseBody)).getInt("status") == 200) {
                        Intent intent = new Intent("android.provider.userad.deletead");
                        intent.putExtra("type", "deleteAd");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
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
}
