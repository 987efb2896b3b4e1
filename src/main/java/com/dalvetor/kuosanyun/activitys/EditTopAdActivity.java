/*
 * Lets the user edit a top banner ad. On creation it fetches the user's current ad, fills the
 * description, link, image and on/off toggle, and keeps the server's ad id, status and image URL
 * in fields. A new image comes from the camera or gallery and goes through KSYCropPhotoActivity.
 * The cropped JPEG comes back as bytes, which are shown and kept as a base64 data URI. Saving
 * posts the id, link, description, status and image (the new data URI or the existing image URL),
 * then closes the screen with RESULT_OK when the server answers status 200. The toggle listener
 * and saveAd both refuse the enabled state while the description is blank.
 */
package com.dalvetor.kuosanyun.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalvetor.kuosanyun.R;
import com.dalvetor.kuosanyun.common.MyApplication;
import com.dalvetor.kuosanyun.util.showImage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTopAdActivity extends Activity implements View.OnClickListener{

    /**
     * Checked means the ad is enabled (drop_status 2); the listener in onCreate keeps it from
     * staying checked while the description is blank.
     */
    private ToggleButton toggle;
    private RelativeLayout back;
    private EditText edit,edt_link;

    /**
     * Target file for the camera shot, set just before the camera is launched so onActivityResult
     * can pass the same URI on to cropping.
     */
    public Uri  mCameraImageUri;

    private ImageView image_tonglantu;
    private Button button,save_ad;

    public Context context;

    /**
     * User id from the default shared preferences key "userId", or an empty string when absent; it
     * is sent with both requests.
     */
    private String uid;

    /**
     * clap is the description text, ad_id and ad_imag come from getTopAd, and original_url
     * prefixes relative image paths; ad_id stays null until a fetch with status 200 stores it.
     */
    private String clap,ad_id,original_url,domain,ad_imag;
    /**
     * Ad status as sent to the server: 2 when enabled, 1 when disabled; set by getTopAd and
     * changed by the toggle listener and saveAd.
     */
    private Integer drop_status;

    public static final int REQ_CODE_GALLERY = 201;
    public static final int REQ_CODE_CAMERA = 203;

    /**
     * Camera shots are written into the public DCIM/Camera folder.
     */
    public static final String IMAGE_SAVE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";

    public static final int REQ_CODE_PHOTO_CROP = 102;
    public static final int REQ_CODE_CROPPhOTO = 204;
    /**
     * Intent extra key under which the picked image URI is handed to the crop screen; the key
     * string must match what the crop screen reads, so keep it as written.
     */
    public static final String IMAGE_URI = "iamge_uri";

    /**
     * Cropped image as a data URI of the form "data:image/jpeg;base64,..."; empty until a crop
     * succeeds, and saveAd falls back to the existing image while it is still empty.
     */
    public String base64 = "";

    /**
     * Passed to the crop screen as the "scale" extra, as a string.
     */
    private String proportion = "0.142857";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_top_ad);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(EditTopAdActivity.this);
        uid = preferences.getString("userId", "");
        init();
        initview();
        // The request is asynchronous and its callback runs on the main thread after onCreate
        // returns, so original_url, assigned just below, is already set when the callback prefixes
        // relative image paths.
        getTopAd();
        original_url = MyApplication.getInstance().getUrl();
        domain = MyApplication.getDomain();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(EditTopAdActivity.this));
        // Fires on user taps and on setChecked calls, including the one in getTopAd; because
        // getTopAd fills the description before checking the toggle, a loaded enabled ad with text
        // stays enabled.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    clap = edit.getText().toString();
                    // Enabling needs non-blank text: "   " trims to length 0, so the toast shows
                    // and the toggle is switched back off.
                    if(clap.trim().length()!=0){
                        drop_status = 2;
                    }else{
                        Toast toast = Toast.makeText(EditTopAdActivity.this,"文本框不能为空",Toast.LENGTH_SHORT);
                        toast.show();
                        toggle.setTextOff("关闭");
                        // setChecked(false) calls this listener again with b false, which also
                        // sets drop_status to 1.
                        toggle.setChecked(false);
                        drop_status = 1;
                    }
                }else{
                    drop_status = 1;
                }
            }
        });
    }

    /**
     * Looks up the views from activity_edit_top_ad; must run before initview and before any code
     * that touches these fields.
     */
    private void init() {
        toggle = (ToggleButton) findViewById(R.id.top_toggle);
        back = (RelativeLayout) findViewById(R.id.btn_back);
        edit = (EditText) findViewById(R.id.edt_desc);
        edt_link = (EditText) findViewById(R.id.edt_link);
        image_tonglantu = (ImageView) findViewById(R.id.image_tonglantu);
        button = (Button) findViewById(R.id.button);
        save_ad = (Button) findViewById(R.id.save_ad);
    }

    private void initview() {
        back.setOnClickListener(this);
        image_tonglantu.setOnClickListener(this);
        button.setOnClickListener(this);
        save_ad.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The image and the separate button both open the same camera/gallery chooser.
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;

            case R.id.save_ad:
                saveAd();
                break;

            case R.id.button:
                showPostMenu();
                break;

            case R.id.image_tonglantu:
                showPostMenu();

        }
    }


    /**
     * Item 0 opens the camera with an output file named yyyyMMdd-HHmmss.jpg; item 1 opens a system
     * chooser for any image content. Both answers return to onActivityResult.
     */
    public  void  showPostMenu(){
        new AlertDialog.Builder(this).setItems(new String[]{"拍照", "相册"}, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = null;
                    // 调用android自带的照相功能
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 指定照片保存路径（SD卡），文件名按拍照时间生成
                    mCameraImageUri = Uri.fromFile(new File(
                            IMAGE_SAVE, new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date())
                            + ".jpg"));
                    // With EXTRA_OUTPUT the camera writes the image to that file, which is why the
                    // camera branch in onActivityResult reads mCameraImageUri rather than the
                    // result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);
                    Log.d("IMG", "mCameraImageUri:" + mCameraImageUri);
                    startActivityForResult(intent, REQ_CODE_CAMERA);
                } else {
                    Intent intent = new Intent();
                    // 开启Pictures画面Type设定为image
                    intent.setType("image/*");
                    // 使用Intent.ACTION_GET_CONTENT这个Action
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // 取得相片后返回本画面
                    startActivityForResult(Intent.createChooser(intent, "选择照片"), REQ_CODE_GALLERY);
                }
            }
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three results: camera or gallery images are sent on to cropping, and the crop
        // result is decoded, shown and encoded for upload. Results other than RESULT_OK are
        // ignored in each case.
        Log.e("QRCodeFragment", "requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("CardAd", "onActivityResult ");

        // A confirmed crop result carries the cropped JPEG bytes in the "bitmap" extra.
        if(requestCode == REQ_CODE_CROPPhOTO && resultCode == Activity.RESULT_OK){
            Log.e("REQ_CODE_CROPPhOTO", "REQ_CODE_CROPPhOTO");
            byte[] result = data.getByteArrayExtra("bitmap");
            if(result!=null){
                // A missing extra or undecodable bytes leave the previous image and base64
                // unchanged.
                Bitmap bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
                if(bmp!=null){
                    image_tonglantu.setImageBitmap(bmp);
                    Log.d("size:", ""+getBitmapsize(bmp));
                    base64 = bitmapToBase64(bmp);
                    // The MIME header turns the raw base64 into a data URI, which is what saveAd
                    // sends as img.
                    base64 = "data:image/jpeg;base64,"+base64;
                    Log.d("base64", "base64:"+base64);
                }
            }
        }

        // The crop request code matches neither branch here, so the crop result is handled only by
        // the block above.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == REQ_CODE_GALLERY) {
                Uri picDataUri = data.getData();
                // Gallery results carry the picked content URI in the intent data; a null URI is
                // skipped.
                if(picDataUri != null){
                    readLocalImage(picDataUri);
                }
            }else if(requestCode == REQ_CODE_CAMERA){
                Log.d("CardAd", "mCameraImageUri:" + mCameraImageUri);
                readLocalImage(mCameraImageUri);
            }
        }

    }

    /**
     * Bytes held by the pixel data, row stride times row count: a 700×100 ARGB_8888 bitmap has
     * 2800-byte rows, giving 280000. Used here only for logging.
     */
    public long getBitmapsize(Bitmap bitmap){
        return bitmap.getRowBytes()  *  bitmap.getHeight();
    }

    /**
     * bitmap转为base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        // Returns null for a null bitmap or on IOException; otherwise the JPEG at quality 100
        // encoded with Base64.DEFAULT, which splits the output into lines.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // toByteArray still returns the written bytes after close, because closing a
                // ByteArrayOutputStream has no effect.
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
     * 获取本地图片
     */
    private void readLocalImage(Uri uri) {

        // Does nothing for a null URI. Otherwise opens KSYCropPhotoActivity with the image URI,
        // type 3 and the scale string, and its answer comes back under REQ_CODE_CROPPhOTO.
        if (uri != null) {
            Intent intent = new Intent(EditTopAdActivity.this, KSYCropPhotoActivity.class);
            intent.putExtra(IMAGE_URI, uri);
            intent.putExtra("type", 3);
            intent.putExtra("scale", proportion);
            startActivityForResult(intent, REQ_CODE_CROPPhOTO);
        }

    }

    /**
     * Needs getTopAd to have stored ad_id first; before that a tap returns without sending
     * anything.
     */
    public void saveAd(){
        if(ad_id == null){
            return;
        }
        // Reads the description afresh on each save, so edits made after toggling are sent.
        clap = edit.getText().toString();

        AsyncHttpClient client = new AsyncHttpClient();

        String url = "https://api.m.example/api/ad/top_update/";

        RequestParams params = new RequestParams();

        // An enabled ad with blank text is rejected locally: the toggle is switched off and
        // nothing is sent, so the user must tap save again to store it as disabled.
        if(drop_status == 2){
            if(clap.trim().length() == 0){
                Toast toast = Toast.makeText(EditTopAdActivity.this,"撒花广告编辑处不能为空",Toast.LENGTH_SHORT);
                toast.show();
                drop_status = 1;
                toggle.setTextOff("关闭");
                toggle.setChecked(false);
            }else{
                // Both branches send the same six fields; they differ only in the blank-text
                // check.
                params.put("uid",uid);
                params.put("ad_id",ad_id);
                params.put("link_to",edt_link.getText());
                params.put("description",clap);
                params.put("drop_status",drop_status);
                // Without a new crop, img falls back to the full image URL kept by getTopAd, or to
                // an empty string. The fallback is written into base64, so later saves in this
                // session reuse it.
                if(base64.length() == 0){
                    if(ad_imag.length() == 0){
                        base64 = "";
                    }else{
                        base64 = ad_imag;
                    }
                }
                params.put("img",base64);
                // The response callback runs on the main thread, so it can show toasts and finish
                // the activity.
                client.post(url,params,new AsyncHttpResponseHandler(){

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String result = new String(bytes);
                        try {

                            JSONObject root = new JSONObject(result);

                            Integer status = root.getInt("status");

                            // Only status 200 closes the screen, returning RESULT_OK with the
                            // launching intent to the caller; any other status or unparsable JSON
                            // leaves the screen open without a message.
                            if(status == 200){

                                Intent intent = getIntent();

                                Toast toast = Toast.makeText(EditTopAdActivity.this,"保存成功",Toast.LENGTH_SHORT);
                                toast.show();

                                setResult(RESULT_OK,intent);

                                finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(EditTopAdActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }else{
            // Disabled path: there is no text check, and the ad is saved with whatever description
            // is present.
            params.put("uid",uid);
            params.put("ad_id",ad_id);
            params.put("link_to",edt_link.getText());
            params.put("description",clap);
            params.put("drop_status",drop_status);
            if(base64.length() == 0){
                if(ad_imag.length() == 0){
                    base64 = "";
                }else{
                    base64 = ad_imag;
                }
            }
            params.put("img",base64);
            client.post(url,params,new AsyncHttpResponseHandler(){

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String result = new String(bytes);
                    try {

                        JSONObject root = new JSONObject(result);

                        Integer status = root.getInt("status");

                        if(status == 200){

                            Intent intent = getIntent();

                            Toast toast = Toast.makeText(EditTopAdActivity.this,"保存成功",Toast.LENGTH_SHORT);
                            toast.show();

                            setResult(RESULT_OK,intent);

                            finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    throwable.printStackTrace();
                    Toast.makeText(EditTopAdActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Loads the user's current top ad and fills the form; it is the only place that sets ad_id and
     * ad_imag.
     */
    public void getTopAd(){

        AsyncHttpClient client = new AsyncHttpClient();

        String url = "https://api.m.example/api/user/top_ad_detail/";

        RequestParams params = new RequestParams();

        /**
         * 请求参数
         * uid          string    用户 uid
         */

        params.put("uid",uid);

        client.get(url,params,new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String result = new String(bytes);
                String show_image = "";
                try {

                    JSONObject root = new JSONObject(result);

                    Integer status = root.getInt("status");
                    if(status == 200){


                        // The msg field holds the detail object as a JSON string, so it is parsed
                        // a second time.
                        String msg = new String(root.getString("msg"));

                        JSONObject detail = new JSONObject(msg);

                        edit.setText(detail.getString("ad_desc"));
                        // Any ad_status other than 2 leaves the toggle unchecked; 2 checks it,
                        // which also runs the toggle listener.
                        if(detail.getInt("ad_status") != 2){
                            toggle.setTextOff("关闭");
                        }else{
                            toggle.setTextOn("开启");
                            // edit was filled at the start of this block, so the listener sees the
                            // loaded description and sets drop_status 2 unless it is blank.
                            toggle.setChecked(true);
                        }

                        edt_link.setText(detail.getString("ad_url"));

                        show_image = detail.getString("ad_img");

                        // A path without "http" is treated as relative and prefixed; for example,
                        // a stored "img/a.jpg" becomes original_url + "img/a.jpg".
                        if(!show_image.contains("http")){
                            show_image = original_url+show_image;
                        }

                        showImage.top_show(show_image,image_tonglantu);

                        // These fields are only set on status 200. saveAd reads ad_id,
                        // drop_status and ad_imag from here.
                        ad_id = detail.getString("ad_id");
                        drop_status = detail.getInt("ad_status");
                        clap = detail.getString("ad_desc");
                        // ad_imag keeps the full, prefixed URL, which saveAd sends unchanged when
                        // no new image was cropped.
                        ad_imag = show_image;

                    }

                } catch (JSONException e) {
                    // A missing key stops the filling there, so any field read after it stays
                    // unset; if that includes ad_id, saveAd stays inactive.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed fetch leaves the form empty and ad_id null, so saving does nothing.
                throwable.printStackTrace();
            }

        });

    }
}
