/*
 * Shows one QR-code ad, held in the inherited userAd, with its image and description text. The
 * user can swap the image by camera or gallery plus a crop screen, and image, ids and description
 * are uploaded when a local save broadcast names this ad's id. The picture path is showPostMenu →
 * onActivityResult → readLocalImage → KSYCropPhotoActivity → onActivityResult. There the crop is
 * reduced to a 200×200 thumbnail and kept as a base64 data URI in the shared base64 field that
 * saveAd posts. userAd and context are set only by newInstance, and decodeUri offers a separate
 * route that downsamples a picture before handing its bytes to the crop screen.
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
import android.os.ParcelFileDescriptor;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clickable views of the layout report to this class through the single onClick switch.
 */
public class KSYQRCodeAdFragment extends KSYAdBaseFragment implements View.OnClickListener {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Button button;
    private EditText edt_desc;
    private ImageView imageView;
    private String mParam1;
    private String mParam2;

    /**
     * Receives onButtonPressed callbacks only while non-null; onDetach clears it.
     */
    private OnFragmentInteractionListener mListener;

    public KSYQRCodeAdFragment() {
        // Required empty public constructor
    }


    /**
     * The factory is the only shown place that sets the userAd and context fields, which every
     * lifecycle method and the receiver read; the bundle copy of userAd is not read back.
     */
    public static KSYQRCodeAdFragment newInstance(String param1, String param2, AdsBean.Ads userAd, Context context) {
        KSYQRCodeAdFragment fragment = new KSYQRCodeAdFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putSerializable("userAd", userAd);
        fragment.userAd = userAd;
        fragment.context = context;
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; it uses the same context and the same receiver
        // instance.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }


    /**
     * Every registered ad fragment hears each save broadcast, and only the one whose advertising
     * id equals the parsed adid extra uploads. For example, adid "5" triggers saveAd only where
     * getAdvertising_id() is 5. A missing extra or non-numeric text throws in get() or parseInt.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("KSYQRcodeAdFragment", "adid:KSYQrcodeAdFragment");
            String adid = intent.getExtras().get("adid").toString();
            Log.e("QRCodeAD", "Integer.parseInt(index):" + Integer.parseInt(adid));
            Log.e("QRCodeAD", "userAd.getAdvertising_id():" + userAd.getAdvertising_id());
            if (Integer.parseInt(adid) == userAd.getAdvertising_id()) {
                saveAd();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        //注册保存广告的广播
        IntentFilter intentFilter = new IntentFilter("android.provider.userad.savead");
        // Listening starts in onCreate and lasts until onDestroy, independent of whether the view
        // currently exists.
        LocalBroadcastManager.getInstance(context).registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ksyqrcode_ad, container, false);

        imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        // The ImageLoader singleton must be configured through Common.initImageLoader before
        // getInstance() is used to display the image.
        Common.initImageLoader(context);
        // Shows whatever bitmap the loader delivers for show_image; there is no default drawable
        // in this listener.
        ImageLoader.getInstance().displayImage(userAd.getShow_image(), imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String back_url, View view, Bitmap loadedImage) {
                super.onLoadingComplete(back_url, view, loadedImage);
                imageView.setImageBitmap(loadedImage);
            }
        });

        // Both this button and the image open the camera/gallery menu through onClick.
        button = (Button) view.findViewById(R.id.button);

        Button button1 = (Button) view.findViewById(R.id.btn_delAd);
        button1.setOnClickListener(this);
        edt_desc = (EditText) view.findViewById(R.id.edt_desc);
        //当description为默认的文字是，hint显示，如果用户之前已经保存过，直接显示已保存过的文字
        if (userAd.getDescription().contains("上传你的微信或公众号二维码，一键关注获得粉丝")) {
            edt_desc.setHint(userAd.getDescription());
        } else {
            edt_desc.setText(userAd.getDescription());
        }


        button.setOnClickListener(this);
        return view;
    }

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
     * Uploads img, uid, ad_type, ad_id and description as form fields. A JSON status of 200 gives
     * a success toast and a local broadcast; a request failure gives a failure toast.
     */
    public void saveAd() {

        AsyncHttpClient client = new AsyncHttpClient();//创建一个client对象
        String url = "https://api.adhub.example/api/model/up/";
        RequestParams params = new RequestParams();//请求参数
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Until a crop has produced base64, the current show_image value is sent as img so the
        // picture is kept; with no show_image either, img is sent as "".
        if (base64.length() == 0) {
            if (userAd.getShow_image() != null && userAd.getShow_image().length() > 0) {
                base64 = userAd.getShow_image();
            } else {
                base64 = "";
            }
        }
        params.put("img", base64);
        params.put("uid", sp.getString("userId", ""));
        params.put("ad_type", userAd.getAdvertising_type() + "");
        params.put("ad_id", userAd.getAdvertising_id() + "");
        // When only the hint is showing, getText() is empty and "" is uploaded as the description.
        params.put("description", edt_desc.getText().toString());

        // Logs each field just as it is put into the request, the full base64 string included.
        Log.i("uid", sp.getString("userId", ""));
        Log.i("type", userAd.getAdvertising_type() + "");
        Log.i("ad_id", userAd.getAdvertising_id() + "");
        Log.i("text", edt_desc.getText().toString());
        Log.i("base64--", "" + base64);


        client.post(url, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                System.out.println("statusCode-------------------" + statusCode);
                // The body is decoded with the platform default charset.
                String response = new String(responseBody);
                Log.e("dsdsdsd", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or non-numeric status raises JSONException, which is only printed,
                    // so the user sees no toast in that case.
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        Toast.makeText(KSYQRCodeAdFragment.this.context, "保存成功", Toast.LENGTH_SHORT).show();

                        //通过广播通知保存完成
                        Intent intent = new Intent();
                        // The save-complete notice travels on the deletead action with type
                        // "saveAd" and this ad's id as a string, so listeners of that action can
                        // tell the two cases apart.
                        intent.setAction("android.provider.userad.deletead");
                        intent.putExtra("adid", userAd.getAdvertising_id() + "");
                        intent.putExtra("type", "saveAd");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // Runs on HTTP error statuses and network errors; only the toast informs the user.
                Toast.makeText(KSYQRCodeAdFragment.this.context, "保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The upload button and the image open the photo menu; btn_delAd calls the inherited
        // delUserAd.
        switch (v.getId()) {
            case R.id.button:
                showPostMenu();
                break;
            case R.id.imageView:
                showPostMenu();
                break;
            //删除当前的卡片广告自己
            case R.id.btn_delAd:
                Log.e("CardAd", "btn_delAd");
                delUserAd();
                break;
        }
    }

    /**
     * Choice 0 opens the camera and any other choice opens an image picker; both report back
     * through onActivityResult.
     */
    public void showPostMenu() {
        new AlertDialog.Builder(context).setItems(new String[]{"拍照", "相册"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {

                            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
                            // The file name is the current time in the pattern yyyyMMdd-HHmmss
                            // plus ".jpg" under IMAGE_SAVE, so shots within the same second reuse
                            // one name. The URI is saved in the field because the camera branch of
                            // onActivityResult reads it from there.
                            mCameraImageUri = Uri.fromFile(new File(IMAGE_SAVE, sdf.format(new Date()) + ".jpg"));
                            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
                            Log.d("IMG", "mCameraImageUri:" + mCameraImageUri);
                            startActivityForResult(openCameraIntent, KSYCoreWebViewActivity.REQ_CODE_CAMERA);
                        } else {
                            Intent intent = new Intent();
                            /* 开启Pictures画面Type设定为image */
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            //Fragment的startActivityForResult的调用
                            startActivityForResult(Intent.createChooser(intent, "选择照片"), KSYCoreWebViewActivity.REQ_CODE_GALLERY);
                        }
                    }
                })
                .show();
    }




    /**
     * Reads a picture from a content URI, downsamples it by a power of two until both sides are
     * under 1024 pixels, and re-encodes it as JPEG at quality 100. It then starts
     * KSYCropPhotoActivity with the bytes in the "bitmap" extra. An IOException while opening is
     * printed and nothing is started; the file descriptor is closed in every case.
     */
    public void decodeUri(Uri photoUri){
        int scale=1,width_tmp, height_tmp;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // Opens the URI read-only through the content resolver, so both file and content URIs
            // from the gallery can be read.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(photoUri, "r");
            // 获取源图片的宽和高
            BitmapFactory.Options options=new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // allocated, which gives the size needed to pick a sample factor cheaply.
            options.inJustDecodeBounds = true;
            FileDescriptor filedes=parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.decodeFileDescriptor(filedes, null, options);
            width_tmp = options.outWidth;
            height_tmp = options.outHeight;
            // Halves both sides and doubles scale until both are below 1024. For 3000×2000:
            // 1500×1000 with scale 2, then 750×500 with scale 4, which stops. The loop needs both
            // sides under 1024, so 1024×100 still halves once to 512×50 with scale 2.
            while(true){
                if(width_tmp<1024&&height_tmp<1024)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }
            Bitmap bitmap=null;
            BitmapFactory.Options opts2, ops;
            opts2 = new BitmapFactory.Options();
            ops = new BitmapFactory.Options();
            BitmapFactory.decodeFileDescriptor(filedes, null, ops);
            // Gives the decoder a 5 KB scratch buffer, and inSampleSize makes it keep one pixel in
            // every scale pixels per side, e.g. 3000×2000 at scale 4 decodes to about 750×500.
            opts2.inTempStorage = new byte[5 * 1024];
            opts2.inSampleSize = scale;
            bitmap = BitmapFactory.decodeFileDescriptor(filedes, null, opts2);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail; the resulting bytes travel to the crop screen
            // inside the intent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] datas = baos.toByteArray();
            Intent intent=new Intent(context,KSYCropPhotoActivity.class);
            intent.putExtra("bitmap", datas);
            // The crop screen answers under REQ_CODE_CROPPhOTO, the same code that
            // onActivityResult handles for the cropped bitmap.
            startActivityForResult(intent,KSYCoreWebViewActivity.REQ_CODE_CROPPhOTO);
            Log.e("START_ALBUM_REQUESTCODE", "end");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the descriptor whether decoding succeeded or threw; a
            // failure to close is ignored.
            try {
                if(parcelFileDescriptor!=null)
                    parcelFileDescriptor.close();
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Three returns are handled: the cropped bitmap from the crop screen, and source URIs from the
     * gallery or camera, which are sent on to cropping.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e("QRCodeFragment", "requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CardAd", "onActivityResult ");
        // resultCode is not checked here; only a non-null intent with a "bitmap" byte array is
        // needed. Missing or undecodable bytes leave the image and base64 untouched.
        if (requestCode == KSYCoreWebViewActivity.REQ_CODE_CROPPhOTO && data != null) {  // 读取切图后的图片
            Log.e("REQ_CODE_CROPPhOTO", "REQ_CODE_CROPPhOTO");
            byte[] b = data.getByteArrayExtra("bitmap");
            Bitmap bitmap = null;
            if (b != null) {
                bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

                if (bitmap != null) {
                    Log.i("bitmapSize", bitmap.getByteCount() + "");

                    // extractThumbnail scales and center-crops to exactly 200×200. For example, an
                    // 800×400 crop is scaled by 0.5 to 400×200, and then the middle 200×200 is
                    // kept. Both the displayed image and the upload use this smaller bitmap.
                    Bitmap newBitMap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);

                    Log.i("map", newBitMap.getByteCount() + "");
                    Log.i("map", bitmapToBase64(newBitMap));
                    //显示缩略图
                    imageView.setImageBitmap(newBitMap);
                    base64 = bitmapToBase64(newBitMap);

                    // The prefix turns the encoded text into a data URI string, which saveAd sends
                    // as img.
                    base64 = "data:image/jpeg;base64," + base64;


                }
            }
        }

        // Gallery and camera results are used only on RESULT_OK, so cancelling leaves the current
        // picture as it was.
        if (resultCode == Activity.RESULT_OK) {

            Uri uri;

            if (requestCode == KSYCoreWebViewActivity.REQ_CODE_GALLERY) {  // 本地相册
                uri = data.getData();
                if (uri != null) {
                    readLocalImage(uri);
                }
            } else if (requestCode == KSYCoreWebViewActivity.REQ_CODE_CAMERA) {  // 相机拍照
                Log.d("CardAd", "mCameraImageUri:" + mCameraImageUri);
                // Depends on mCameraImageUri having been set in showPostMenu right before the
                // camera was started.
                readLocalImage(mCameraImageUri); // 读取照相的图片
            }

        }
    }

    //交给KSYCropPhotoActivity裁剪
    private void readLocalImage(Uri uri) {
        // A null URI is ignored. The crop screen gets type 1, and its result comes back under
        // REQ_CODE_CROPPhOTO to the thumbnail branch above.
        if (uri != null) {

            Intent intent = new Intent(context, KSYCropPhotoActivity.class);

            intent.putExtra("iamge_uri", uri);
            intent.putExtra("type", 1);
            startActivityForResult(intent, KSYCoreWebViewActivity.REQ_CODE_CROPPhOTO);
        }
    }

    /**
     * A host implements this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Makes every link open in the same WebView by loading it directly and returning true, so no
     * outside app handles the URL.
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
            // Only logs the finished URL, then defers to the default handling.
            Log.e("webView onPageFinished", "url:" + url);
            super.onPageFinished(view, url);
        }

    }
}
