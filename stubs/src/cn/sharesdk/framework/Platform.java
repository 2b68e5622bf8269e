// Small stand-in for ShareSDK's Platform (cn.sharesdk), written for this project: no network.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Logs the share and reports it as done. */
	public void share(ShareParams sp) {
		Log.d("ShareSDK", name + " share " + sp);
		// Nothing is shared: onComplete runs at once on this thread with an empty map, whereas
		// ShareSDK calls back only after the platform answers.
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		@Override
		public String toString() {
			return params.toString();
		}
	}
}
