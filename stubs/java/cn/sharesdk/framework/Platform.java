// Stand-in for the social share SDK's platform (cn.sharesdk.framework.Platform): a share is reported done
// (reported failed only after a test's own call to setFailing(true)).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;

	private static boolean failing;
	private PlatformActionListener listener;

	public static void setFailing(boolean f) {
		failing = f;
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * Sends nothing anywhere, unlike the SDK: a main-thread post calls onComplete with the params'
	 * map, or onError while setFailing(true) holds.
	 */
	public void share(final ShareParams sp) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null && failing) {
					listener.onError(Platform.this, 9, new Throwable("share failed"));
				} else if (listener != null) {
					listener.onComplete(Platform.this, 9, sp == null ? new HashMap<String, Object>() : sp.map);
				}
			}
		});
	}

	public static class ShareParams {
		final HashMap<String, Object> map = new HashMap<String, Object>();

		public void setShareType(int type) {
			map.put("shareType", type);
		}

		public void setTitle(String title) {
			map.put("title", title);
		}

		public void setText(String text) {
			map.put("text", text);
		}

		public void setUrl(String url) {
			map.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			map.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			map.put("imagePath", imagePath);
		}
	}
}
