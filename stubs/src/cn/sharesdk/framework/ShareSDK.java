// Small stand-in for ShareSDK (cn.sharesdk), written for this project: no network.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
		// nothing to set up
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
