// Small stand-in for GifView (com.ant.liao), written for this project: it shows the GIF's first frame.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifView extends ImageView {
	public enum GifImageType { COVER }

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType type) {
		// only the first frame is shown, so the decode mode changes nothing
	}

	public void setGifImage(int resId) {
		setImageResource(resId);
	}
}
