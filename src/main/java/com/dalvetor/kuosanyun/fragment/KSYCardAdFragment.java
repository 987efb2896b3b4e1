/*
 * Shows one business card ad for editing and posts the edits to the server. The card is an image
 * plus name, mobile and address fields filled from the ad. Tapping the image or the button opens a
 * camera/album menu, and the chosen picture goes to a crop screen. The crop comes back through
 * onActivityResult and is held as a 100x100 thumbnail in a base64 data URL. Saving starts from a
 * local broadcast carrying this ad's id, and a successful save sends another local broadcast. The
 * receiver lives from onCreate to onDestroy, and all of this relies on the context and userAd that
 * newInstance assigns.
 */
package com.dalvetor.kuosanyun.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.activitys.Common;
import com.dalvetor.kuosanyun.activitys.KSYCoreWebViewActivity;
import com.dalvetor.kuosanyun.activitys.KSYCropPhotoActivity;
import com.dalvetor.kuosanyun.bean.AdsBean;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Business card ad fragment.
 */
public class KSYCardAdFragment extends KSYAdBaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private EditText edt_address;
    private EditText edt_name;
    private EditText edt_mobile;
    /**
     * Saves only when the adid extra, parsed as an integer, equals this fragment's ad id, so when
     * several ad fragments are registered only the matching one posts; for example, adid "12"
     * triggers saveAd only in the fragment whose ad id is 12.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("KSYCardAdFragment", "adid:KSYCardAdFragment");
            String messageValue = intent.getExtras().get("adid").toString();
            if (Integer.parseInt(messageValue)==userAd.getAdvertising_id()){
                saveAd();
            }
        }
    };

    /**
     * Shows the ad picture and also acts as a click target that opens the picture menu.
     */
    private ImageView imageView;
    private Button button;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment KSYCardAdFragment.
     */

    public static KSYCardAdFragment newInstance(String param1, String param2, AdsBean.Ads userAd, Context context) {

        // The ad is put in the arguments bundle and also assigned straight to the field; the rest
        // of the class reads the fields, and onCreate reads back only the two string params.
        KSYCardAdFragment fragment = new KSYCardAdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putSerializable("userAd", userAd);
        fragment.userAd =userAd;
        fragment.context = context;
        fragment.setArguments(args);
        return fragment;
    }

    public KSYCardAdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Registered on the context passed to newInstance; onDestroy unregisters from the
        // LocalBroadcastManager of that same context, so both calls must keep using one context.
        IntentFilter intentFilter = new IntentFilter(
                "android.provider.userad.savead");
        LocalBroadcastManager.getInstance(context).registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ksycard_ad, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setOnClickListener(this);

        // The image loader is set up on every view creation, before the displayImage call that
        // depends on it.
        Common.initImageLoader(context);
        ImageLoader.getInstance().displayImage(
                userAd.getShow_image(), imageView,
                new SimpleImageLoadingListener() {

                    // A null or empty image URL falls back to the default card avatar; otherwise
                    // the loaded bitmap is shown.
                    @Override
                    public void onLoadingComplete(String back_url, View view,
                                                  Bitmap loadedImage) {
                        if (back_url == null) {
                            imageView.setImageResource(R.drawable.cardavatardefault);
                        } else {
                            if (back_url.length() != 0) {
                                super.onLoadingComplete(back_url, view, loadedImage);
                                imageView.setImageBitmap(loadedImage);
                            } else {
                                imageView.setImageResource(R.drawable.cardavatardefault);
                            }
                        }
                    }

                });
        button = (Button) view.findViewById(R.id.button);
        Button btn_delAd = (Button) view.findViewById(R.id.btn_delAd);
        btn_delAd.setOnClickListener(this);

        edt_address = (EditText) view.findViewById(R.id.edittext_address);
        edt_name = (EditText) view.findViewById(R.id.edittext_name);
        edt_mobile = (EditText) view.findViewById(R.id.edittext_phonenumber);
        edt_mobile.setText(userAd.getMobile());
        edt_name.setText(userAd.getName());
        // When the stored address still contains the upload prompt text, it becomes a hint, so the
        // field stays empty and saveAd sends an empty address instead of the prompt.
        if(!userAd.getAddress().contains("请上传您的名片头像或填写其他联系方式")) {
            edt_address.setText(userAd.getAddress());
        }else{
            edt_address.setHint(userAd.getAddress());
        }
        button.setOnClickListener(this);
        return view;
    }

    /**
     * Forwards to the host listener only while one is set; onDetach clears it.
     */
    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Builds a form POST from the current field text and the picture, then reports the outcome
     * with a toast; it reads the edit texts, so it can only run after onCreateView.
     */
    public void saveAd() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.adcard.example/api/model/up/";
        RequestParams params = new RequestParams();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // If no crop has been made yet, the ad's existing image URL is sent, or an empty string if
        // the ad has none; img therefore carries either a "data:image/jpeg;base64,..." string or a
        // plain URL.
        if (base64.length()==0){
            if (userAd.getShow_image()!=null&&userAd.getShow_image().length()>0) {
                base64 = userAd.getShow_image();
            }else{
                base64="";
            }
        }
        params.put("img", base64);
        // The uid comes from the default shared preferences and is empty when no userId is stored.
        params.put("uid", sp.getString("userId", ""));
        params.put("ad_type", "" + userAd.getAdvertising_type());
        params.put("ad_id", "" + userAd.getAdvertising_id());
        params.put("name", edt_name.getText().toString());
        params.put("mobile", edt_mobile.getText().toString());
        params.put("address", edt_address.getText().toString());

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                String resposeStr = new String(responseBody);
                Log.e("dsdsdsd", resposeStr);
                try {
                    JSONObject res = new JSONObject(resposeStr);
                    // Success is decided by the status field in the JSON body, not by the HTTP
                    // code; any other value shows nothing, and an unparseable body only prints a
                    // stack trace.
                    if (res.getInt("status") == 200) {
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();

                        // Announces the save on the delete-ad action, with type "saveAd" marking
                        // it as a save and the ad id sent as a string.
                        Intent intent = new Intent();
                        intent.setAction("android.provider.userad.deletead");
                        intent.putExtra("adid", "" + userAd.getAdvertising_id());
                        intent.putExtra("type", "saveAd");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // HTTP or network failures show the failure toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                error.printStackTrace();
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The button and the image open the same picture menu; the delete button hands off to
        // delUserAd.
        switch (v.getId()) {
            case R.id.button:
                showPostMenu();
                break;
            case R.id.imageview:
                showPostMenu();
                break;
            case R.id.btn_delAd:
                Log.e("CardAd","btn_delAd");
                this.delUserAd();
                break;
            default:
                break;
        }

    }


    /**
     * Item 0 starts the camera, and any other item opens the gallery chooser; both results come
     * back through onActivityResult under the request codes passed here.
     */
    public void showPostMenu() {
        String[] menu = {"拍照", "相册"};
        new AlertDialog.Builder(context)
                .setItems(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // capture from camera
                            Intent cameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // The camera writes into a file in IMAGE_SAVE named by the capture
                            // time; its Uri is kept in mCameraImageUri because onActivityResult
                            // uses that field, not the returned intent, for camera results.
                            File tempFile = new File(IMAGE_SAVE, new SimpleDateFormat("yyyyMMdd-HHmmss")
                                    .format(new Date()) + ".jpg");
                            mCameraImageUri = Uri.fromFile(tempFile);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
                            Log.d("IMG", "mCameraImageUri:" + mCameraImageUri);
                            // 203: camera request
                            startActivityForResult(
                                    cameraIntent,
                                    KSYCoreWebViewActivity.REQ_CODE_CAMERA);
                        } else {

                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            // 201: gallery request
                            startActivityForResult(
                                    Intent.createChooser(intent,
                                            "选择照片"),
                                    KSYCoreWebViewActivity.REQ_CODE_GALLERY);

                        }
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("QRCodeFragment", "requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CardAd", "onActivityResult ");

        // 204: crop request
        if (requestCode == KSYCoreWebViewActivity.REQ_CODE_CROPPhOTO && data != null) {
            Log.e("REQ_CODE_CROPPhOTO", "REQ_CODE_CROPPhOTO");
            byte[] bis = data.getByteArrayExtra("bitmap");
            if (bis != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0,
                        bis.length);
                if (bitmap != null) {

                    Bitmap bitmap_compress = null;
                    // extractThumbnail scales and centre-crops to exactly 100x100; for example, a
                    // 400x300 crop becomes its middle 300x300 square shrunk to 100x100, and this
                    // small bitmap is both displayed and encoded.
                    bitmap_compress = ThumbnailUtils.extractThumbnail(bitmap,
                            100, 100);
                    imageView.setImageBitmap(bitmap_compress);
                    Log.d("size:", "" + getBitmapsize(bitmap_compress));
                    base64 = bitmapToBase64(bitmap_compress);
                    // The data URL prefix lets saveAd send the value as it is; because saveAd
                    // falls back to the ad image only when base64 is empty, a crop made here
                    // replaces it.
                    base64 = "data:image/jpeg;base64," + base64;
                    Log.d("base64", "base64:" + base64);
                }
            }
        }


        // Gallery and camera results go on only when the pick finished with RESULT_OK; both feed
        // into the crop screen, which returns here under the crop code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == KSYCoreWebViewActivity.REQ_CODE_GALLERY) {
                // The gallery returns the picked picture's Uri in the result intent; a null Uri
                // stops the flow.
                Uri originalUri = data.getData();
                if (originalUri != null) {
                    this.readLocalImage(originalUri);
                }
            } else if (requestCode == KSYCoreWebViewActivity.REQ_CODE_CAMERA) {
                Log.d("CardAd", "mCameraImageUri:" + mCameraImageUri);
                this.readLocalImage(mCameraImageUri);
            }
        }


    }

    /**
     * Opens the crop activity with the picture Uri under the key "iamge_uri" and type 1, and waits
     * for its result under the crop code; a null Uri starts nothing.
     */
    private void readLocalImage(Uri localImageUri) {
        if (localImageUri != null) {
            Intent intent = new Intent(context, KSYCropPhotoActivity.class);
            intent.putExtra("iamge_uri", localImageUri);
            intent.putExtra("type", 1);
            startActivityForResult(intent, KSYCoreWebViewActivity.REQ_CODE_CROPPhOTO);
        }

    }

    /**
     * Host callback for passing a Uri out of this fragment; it is invoked only through
     * onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    final class WVClient extends WebViewClient {
        //覆盖WebView默认使用第三方或系统默认浏览器打开网页的行为，使网页用WebView打开
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("shouldOverrideUrlLoading ---url:" + url);
            //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("webView onPageFinished", "url:" + url);
            super.onPageFinished(view, url);
        }
    }


}
