/*
 * Shows one coupon ad as an editable form: its image, name, address, amount and a 元/折 unit toggle
 * that is stored in the ad's title. Tapping the image or button opens a camera-or-gallery choice,
 * and the picked photo goes through a crop activity. The cropped bytes are shrunk to a 100×100
 * thumbnail and kept in the inherited base64 field as a data URI. Saving is driven from outside by
 * a local "savead" broadcast carrying this ad's id; saveAd then posts the form and image and, on
 * success, broadcasts "deletead" with type "saveAd". onCreate, onCreateView and saveAd all use the
 * context that newInstance stores.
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
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;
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
 * Acts as the click listener for every clickable view in its layout, so one onClick switches on
 * the view id.
 */
public class KSYCouponAdFragment extends KSYAdBaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private ImageView imageView;

    private Button button;
    private EditText edt_address;
    private EditText edt_name;
    private EditText edt_money;
    private TextView tv_left;
    private TextView tv_right;
    /**
     * Its background drawable shows which unit is selected: tv_left picks 元 and tv_right picks 折.
     */
    private LinearLayout layout_moneybg;


    /**
     * The ad also goes into the arguments bundle, so a fragment that the system recreates from its
     * arguments gets it back (see KSYAdBaseFragment.onCreate).
     */
    public static KSYCouponAdFragment newInstance(String param1, String param2, AdsBean.Ads ad, Context context) {
        KSYCouponAdFragment fragment = new KSYCouponAdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putSerializable("userAd", ad);
        fragment.userAd = ad;
        // This is the only place context is assigned in this class, and the receiver registration,
        // image loader setup and network save all depend on it.
        fragment.context = context;
        fragment.setArguments(args);
        return fragment;
    }

    public KSYCouponAdFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The receiver is registered with the app's LocalBroadcastManager here and unregistered in
        // onDestroy. The two calls must stay paired, or the receiver leaks.
        IntentFilter intentFilter = new IntentFilter("android.provider.userad.savead");
        LocalBroadcastManager.getInstance(context).registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * Every coupon fragment registers for the same action, so the "adid" extra picks which one
     * saves; for an adid of "42", only the fragment whose ad id is 42 calls saveAd.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("KSYCouponAdFragment", "adid:Coupon");
            // The extra is read through toString, so a string or number both work;
            // Integer.parseInt then throws NumberFormatException if the value is not a decimal
            // integer.
            String index = intent.getExtras().get("adid").toString();
            if (Integer.parseInt(index) == userAd.getAdvertising_id())
                saveAd();
        }
    };

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy with the same context used in onCreate, so the pair
        // matches.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ksycoupon_ad, container, false);

        imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setOnClickListener(this);

        // Runs on every view creation because the image loader must be initialised before the
        // displayImage call below.
        Common.initImageLoader(context);

        // Loads the ad's current image; if the image URI reported on completion is null or empty,
        // the placeholder drawable is shown instead.
        ImageLoader.getInstance().displayImage(userAd.getShow_image(), imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String back_url, View view, Bitmap loadedImage) {
                if (back_url != null) {
                    if (back_url.length() != 0) {
                        super.onLoadingComplete(back_url, view, loadedImage);
                        imageView.setImageBitmap(loadedImage);
                    } else imageView.setImageResource(R.drawable.image_zhanweikuang);
                } else
                    imageView.setImageResource(R.drawable.image_zhanweikuang);
            }

        });

        button = (Button) view.findViewById(R.id.button);

        ((Button) view.findViewById(R.id.btn_delAd)).setOnClickListener(this);

        edt_address = (EditText) view.findViewById(R.id.edittext_address);
        edt_name = (EditText) view.findViewById(R.id.edittext_name);
        edt_money = (EditText) view.findViewById(R.id.edittext_money);
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_left.setOnClickListener(this);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);

        edt_name.setText(userAd.getName());
        // An address containing the prompt text is treated as a placeholder and shown only as a
        // hint, so the field stays empty and saveAd sends an empty address unless the user types
        // one.
        if (userAd.getAddress().contains("请填写商家地址或优惠说明"))
            edt_address.setHint(userAd.getAddress());
        else
            edt_address.setText(userAd.getAddress());
        // The default amount "10" is shown only as a hint.
        if (userAd.getAmount().equals("10"))
            edt_money.setHint(userAd.getAmount());
        else
            edt_money.setText(userAd.getAmount());

        layout_moneybg = (LinearLayout) view.findViewById(R.id.layout_moneybg);
        // The title doubles as the unit: null becomes 元, "折" selects the right half, and any other
        // value is shown as 元.
        if (userAd.getTitle() == null)
            userAd.setTitle("元");
        // These colours and drawables must match the tv_left and tv_right cases in onClick, which
        // set the same states.
        if (userAd.getTitle().equals("折")) {
            tv_left.setTextColor(Color.parseColor("#000000"));
            tv_right.setTextColor(Color.parseColor("#ffffff"));
            Drawable btnDrawable = getContext().getResources().getDrawable(R.drawable.switch_zheandyuanleft);
            layout_moneybg.setBackgroundDrawable(btnDrawable);
        } else {
            Drawable btnDrawable = getContext().getResources().getDrawable(R.drawable.switch_zheandyuan);
            layout_moneybg.setBackgroundDrawable(btnDrawable);
            tv_left.setTextColor(Color.parseColor("#ffffff"));
            tv_right.setTextColor(Color.parseColor("#000000"));

        }

        button.setOnClickListener(this);


        return view;
    }


    /**
     * Does nothing unless mListener has been set.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Posts the current form and image to the server. On a "status" of 200 in the JSON body, it
     * broadcasts the deletead action with type "saveAd" so listeners can react. Parse errors are
     * only logged; a failed request shows "保存失败".
     */
    public void saveAd() {
        // A new client is built for each save.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.adsapp.example/api/model/up/";
        RequestParams params = new RequestParams();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // When no photo was cropped, the ad's existing image URL is sent instead; if that is also
        // missing, an empty string is sent.
        if (base64.length() == 0) {
            if (userAd.getShow_image() != null && userAd.getShow_image().length() > 0)
                base64 = userAd.getShow_image();
            else base64 = "";
        }
        params.put("img", base64);
        // Falls back to an empty uid when no "userId" is stored in the default shared preferences.
        params.put("uid", sp.getString("userId", ""));
        params.put("ad_type", "" + userAd.getAdvertising_type());
        params.put("ad_id", "" + userAd.getAdvertising_id());
        // Carries the unit picked with the 元/折 toggle, since onClick writes it into the ad's
        // title.
        params.put("title", userAd.getTitle());
        params.put("name", edt_name.getText().toString());
        params.put("address", edt_address.getText().toString());
        params.put("amount", edt_money.getText().toString());
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                System.out.println("statusCode-------------------" + status);
                // The body is decoded with the platform default charset.
                String data = new String(body);
                Log.e("dsdsdsd", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing or non-numeric "status" throws JSONException, which is caught
                    // below, so neither toast appears; any status other than 200 also ends
                    // silently.
                    int code = jsonObject.getInt("status");
                    if (code == 200) {
                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                        Intent broadcast = new Intent();
                        // The "adid" extra is sent as a string and "type" is "saveAd", which lets
                        // receivers of this action tell a save apart from other uses of it.
                        broadcast.setAction("android.provider.userad.deletead");
                        broadcast.putExtra("adid", "" + userAd.getAdvertising_id());
                        broadcast.putExtra("type", "saveAd");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable e) {
                e.printStackTrace();
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The image and the button open the same photo source chooser.
            case R.id.imageview:
            case R.id.button:
                showPostMenu();
                break;
            case R.id.btn_delAd:
                Log.e("CardAd", "btn_delAd");
                delUserAd();
                break;
            case R.id.tv_left:
                // Only the in-memory ad title changes here; the new unit reaches the server only
                // when saveAd posts it.
                Drawable btnDrawable = getContext().getResources().getDrawable(R.drawable.switch_zheandyuan);
                layout_moneybg.setBackgroundDrawable(btnDrawable);
                userAd.setTitle("元");
                tv_left.setTextColor(Color.parseColor("#ffffff"));
                tv_right.setTextColor(Color.parseColor("#000000"));
                break;
            case R.id.tv_right:
                Drawable right = getContext().getResources().getDrawable(R.drawable.switch_zheandyuanleft);
                layout_moneybg.setBackgroundDrawable(right);
                userAd.setTitle("折");
                tv_left.setTextColor(Color.parseColor("#000000"));
                tv_right.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    /**
     * Item 0 starts the camera and any other item opens a gallery chooser; both results come back
     * to onActivityResult.
     */
    public void showPostMenu() {
        new AlertDialog.Builder(context)
                .setItems(
                        new String[]{"拍照", "相册"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The file name uses the yyyyMMdd-HHmmss pattern, so two
                                    // captures in the same second get the same name.
                                    mCameraImageUri = Uri.fromFile(new File(IMAGE_SAVE, new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + ".jpg"));
                                    // With EXTRA_OUTPUT the camera writes to this URI instead of
                                    // returning image data, which is why the URI is kept in a
                                    // field for onActivityResult.
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
                                    Log.d("IMG", "mCameraImageUri:" + mCameraImageUri);
                                    startActivityForResult(cameraIntent, KSYCoreWebViewActivity.REQ_CODE_CAMERA);
                                } else {
                                    Intent i = new Intent();
                                    i.setType("image/*");
                                    i.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(i, "选择照片"), KSYCoreWebViewActivity.REQ_CODE_GALLERY);
                                }
                            }
                        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("QRCodeFragment", "requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CardAd", "onActivityResult ");
        // the crop activity returns no data when it is cancelled
        if (requestCode == KSYCoreWebViewActivity.REQ_CODE_CROPPhOTO && data != null) {
            Log.e("REQ_CODE_CROPPhOTO", "REQ_CODE_CROPPhOTO");
            // The crop activity returns the image as encoded bytes under the "bitmap" extra; a
            // null array or an undecodable one leaves the current image and base64 unchanged.
            byte[] b = data.getByteArrayExtra("bitmap");
            if (b != null) {
                Bitmap bitmap2 = BitmapFactory.decodeByteArray(b, 0, b.length);
                if (bitmap2 != null) {
                    // extractThumbnail scales and centre-crops to exactly 100×100, so a 400×300
                    // crop becomes a centred 300×300 square scaled down to 100×100.
                    Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap2, 100, 100);
                    imageView.setImageBitmap(thumbBitmap);
                    Log.d("size:", "" + getBitmapsize(thumbBitmap));
                    base64 = bitmapToBase64(thumbBitmap);
                    // The prefix turns the encoded bytes into a JPEG data URI, which saveAd sends
                    // as "img".
                    base64 = "data:image/jpeg;base64," + base64;
                    Log.d("base64", "base64:" + base64);
                }
            }
        }
        // For camera and gallery results, anything other than RESULT_OK ends handling here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == KSYCoreWebViewActivity.REQ_CODE_GALLERY) {
            Uri uri = data.getData();
            if (uri != null) {
                readLocalImage(uri);
            }
        } else if (requestCode == KSYCoreWebViewActivity.REQ_CODE_CAMERA) {
            Log.d("CardAd", "mCameraImageUri:" + mCameraImageUri);
            // Reads the stored URI because the camera intent's result data does not carry the file
            // location.
            readLocalImage(mCameraImageUri);
        }
    }

    /**
     * Hands a camera or gallery image to the crop activity, whose result returns under
     * REQ_CODE_CROPPhOTO; a null uri starts nothing.
     */
    private void readLocalImage(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(context, KSYCropPhotoActivity.class);
            // The extra keys "iamge_uri" and "type" must match the keys the crop activity reads.
            intent.putExtra("iamge_uri", uri);
            intent.putExtra("type", 1);
            startActivityForResult(intent, KSYCoreWebViewActivity.REQ_CODE_CROPPhOTO);
        }
    }

    /**
     * Keeps every link inside the same WebView: it loads the URL itself and returns true, so no
     * external handler is asked to open it.
     */
    final class WVClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("shouldOverrideUrlLoading ---url:" + url);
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
