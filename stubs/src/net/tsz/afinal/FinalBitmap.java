// Small stand-in for afinal's FinalBitmap (net.tsz.afinal), written for this project.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalBitmap {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int loadfailImage;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	/** Loads url on a background thread; the load-fail image is shown when that fails. */
	public void display(final ImageView imageView, final String url) {
		// Each call starts its own thread and fetches the image from the network every time, where
		// afinal's FinalBitmap keeps memory and disk caches.
		new Thread(() -> {
			Bitmap bitmap = null;
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				try (InputStream in = con.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					con.disconnect();
				}
			} catch (Exception e) {
				Log.w("FinalBitmap", "load failed: " + url, e);
			}
			final Bitmap result = bitmap;
			handler.post(() -> {
				if (result != null) {
					imageView.setImageBitmap(result);
				} else {
					imageView.setImageResource(loadfailImage);
				}
			});
		}).start();
	}
}
