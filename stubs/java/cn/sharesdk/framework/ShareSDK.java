// Stand-in for the social share SDK's entry class (cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	/**
	 * Only WechatMoments and Wechat exist here; other names give null.
	 */
	public static Platform getPlatform(Context context, String name) {
		if ("WechatMoments".equals(name)) {
			return new WechatMoments();
		}
		return "Wechat".equals(name) ? new Wechat() : null;
	}
}
