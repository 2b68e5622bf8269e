/*
 * Button that draws a bitmap icon centered at its top edge with its text shifted below. The icon
 * comes from the layout's icon attribute, with a fallback drawable when that attribute is absent,
 * or from either setIcon overload, each of which redraws.
 */
package com.renmefen.datapicker.wheel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.renmefen.wyd.R;

public class ImageTextButton extends Button {
	private final String namespace = "http://www.javaeye.com/custom";

	private Bitmap bitmap;
	private int resourceId = 0;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.setClickable(true);

		// 获取自定义的属性值，注意命名空间和属性
		resourceId = attrs.getAttributeResourceValue(namespace, "icon", R.drawable.logo_big);

		bitmap = BitmapFactory.decodeResource(getResources(), resourceId);

		setTextSize(12);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The icon is centered horizontally: a 200 px wide button and a 48 px icon give (200 - 48)
		// >> 1 = 76.
		canvas.drawBitmap(bitmap, (this.getMeasuredWidth() - bitmap.getWidth()) >> 1, 0, null);
		// The text is moved down by half the height minus the text size in pixels: 120 px high
		// with 36 px text gives 60 - 36 = 24.
		canvas.translate(0, (this.getMeasuredHeight() >> 1) - (int) this.getTextSize());
		super.onDraw(canvas);
	}

	public void setIcon(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.invalidate();
	}

	public void setIcon(int resourceId) {
		this.bitmap = BitmapFactory.
				decodeResource(
						this.getResources(),
						resourceId
				);
		this.invalidate();
	}
}
