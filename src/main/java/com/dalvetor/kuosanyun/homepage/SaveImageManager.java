/*
 * Keeps image addresses and a boolean flag in the private "Image" preferences file and downloads
 * images into Common.HUANCUN_PATH. Home image URLs are stored under keys HomeImageUrl0 to
 * HomeImageUrlN-1. isSaveHomePageImage compares the application's current URL list with the stored
 * list and the cached files; any difference re-saves the whole list and re-downloads every image
 * as imageN.jpg. The downloads are asynchronous, so that method returns before the files are
 * written.
 */
package com.dalvetor.kuosanyun.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.dalvetor.kuosanyun.activitys.Common;
import com.dalvetor.kuosanyun.common.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 保存背景图片
 *
 */
public class SaveImageManager {
	private SharedPreferences sp;
	private Context context;

	public SaveImageManager(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("Image", Context.MODE_PRIVATE);
	}

	/**
	 * Each entry is committed separately; for a two-item list, HomeImageUrl0 and HomeImageUrl1 are
	 * written and any higher-numbered keys keep their old values.
	 */
	public void saveImageUrl(List<String> imageUrls) {
		for (int i = 0; i < imageUrls.size(); i++) {
			sp.edit().putString("HomeImageUrl" + i, imageUrls.get(i)).commit();
		}
	}

	/**
	 * Always returns exactly imageUrlSize entries, with an empty string for each missing key.
	 */
	public List getImageUrl(int imageUrlSize) {
		List<String> images = new ArrayList<String>();
		for (int i = 0; i < imageUrlSize; i++) {
			images.add(sp.getString("HomeImageUrl" + Integer.toString(i), ""));
		}
		return images;
	}

	public void saveStartImage(String startImage) {
		sp.edit().putString("startImage", startImage).commit();
	}

	public String getStartImage() {
		return sp.getString("startImage", "");
	}

	public void saveSideImage(String sideImage) {
		sp.edit().putString("sideImage", sideImage).commit();
	}

	public String getSideImage() {
		return sp.getString("sideImage", "");
	}

	public void setOEMState(boolean OEMValue) {
		sp.edit().putBoolean("OEMState", OEMValue).commit();
	}

	public boolean getOEMState() {
		// Reads false until setOEMState has stored a value.
		return sp.getBoolean("OEMState", false);
	}

	/**
	 * 判断主页背景图片是否有变动
	 */
	private boolean isSaveHomePageImage() {

		boolean isImageChange = false;
		List<String> urls = MyApplication.getInstance().getHomeImageUrls();

		// Because getImageUrl returns exactly urls.size() entries, the size check below always
		// holds, and the choice rests on the cached files and the per-index URL comparison.
		List<String> HomePageImageUrls = getImageUrl(urls.size());

		if (HomePageImageUrls.size() == urls.size()
				&& isHomePageImageHave(urls.size())) {
			for (int i = 0; i < HomePageImageUrls.size(); i++) {
				// Example: with three URLs, all three files cached and stored URL 1 differing,
				// index 0 matches and index 1 triggers a refresh of all three, returning true.
				if (HomePageImageUrls.get(i).equals(urls.get(i))) {
					//图片连接一样，则不做改变
					isImageChange = false;

					continue;
				} else {
					saveImageUrl(urls);
					for (int j = 0; j < urls.size(); j++) {
						// 保存图片
						saveImageToSD(urls.get(j), "image" + j + ".jpg");
						Log.e("xie", "主页缓存");
					}
					isImageChange = true;
					break;
				}
			}

		} else {
			// Reached when any cached imageN.jpg is missing; the whole list is saved again and
			// every image is downloaded again.
			saveImageUrl(urls);
			for (int j = 0; j < urls.size(); j++) {
				// 保存图片
				saveImageToSD(urls.get(j), "image" + j + ".jpg");
				Log.e("xie", "主页缓存");
			}
			isImageChange = true;
		}

		return isImageChange;

	}

	/**
	 * Checks image0.jpg up to image(num-1).jpg and returns false at the first missing file; a num
	 * of 0 returns true.
	 */
	private boolean isHomePageImageHave(int num) {
		// 检测缓存图片是否存在
		for (int i = 0; i < num; i++) {
			try {
				File f = new File(Common.HUANCUN_PATH
						+ "image" + i + ".jpg");
				if (f.exists()) {
				} else {
					return false;
				}
			} catch (Exception e) {

			}
		}
		return true;
	}

	/**
	 * image_ip is the file name under Common.HUANCUN_PATH, and an existing file with that name is
	 * overwritten.
	 */
	public void saveImageToSD(String imageUrl, final String image_ip) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("", "");
		client.get(imageUrl, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				System.out.println("statusCode-------------------" + statusCode);
				if (responseBody != null) {
					// The body is written only when external storage is mounted; otherwise the
					// response is dropped.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED))// 判断sd卡是否存在
					{

						BitmapFactory.decodeByteArray(
								responseBody, 0, responseBody.length);
						try {
							//    创建一个File 对象，并指定绝对路径（根路径）的文件
							File homePage_image = new File(Common.HUANCUN_PATH + image_ip);
							File destDir = new File(Common.HUANCUN_PATH);
							// Creates the cache directory if it does not exist, so the stream
							// below can open the file.
							if (!destDir.exists()) {
								destDir.mkdirs();
								if (!homePage_image.exists()) {
									homePage_image.createNewFile();//创建新文件
								}
							}
							/**
							 * 写数据,通过FileOutputStream对象才可以向指定的文件中写入数据
							 */
							FileOutputStream outStream = new FileOutputStream(
									homePage_image);
							// The stream is closed in finally even if the write fails; IO errors
							// are printed and no retry follows.
							try {
								//writing bits in file
								outStream.write(responseBody);//写byte[]数组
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed download is only logged, so no file is written and a later check finds
				// it missing.
				error.printStackTrace();

			}

		});
	}
}
