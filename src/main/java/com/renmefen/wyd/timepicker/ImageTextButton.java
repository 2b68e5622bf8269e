package com.renmefen.wyd.timepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.renmefen.wyd.R;

@SuppressWarnings("deprecation")
public class ImageTextButton extends Button {

	private Bitmap bitmap;
	/**
	 * Icon attributes are read only under this namespace URI, so a layout must declare the same
	 * URI.
	 */
	private final String namespace = "http://www.javaeye.com/custom";
	private int resourceId = 0;
	// 构造函数
	public ImageTextButton(Context context, AttributeSet attrs){
		super(context, attrs);
		setClickable(true);
		
		// 获取设置属性值
		resourceId = attrs.getAttributeResourceValue(namespace, "icon", R.drawable.logo_big);
		// With no icon attribute set, R.drawable.logo_big is decoded.
		bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		this.setTextSize(12);
	}
	
	protected void onDraw(Canvas canvas) {
		// 图标在按钮中水平居中
		// The icon sits on the top edge, centred across: a 100px button with a 40px icon draws at
		// x = 30.
		canvas.drawBitmap(bitmap, (getMeasuredWidth()-bitmap.getWidth())>>1, 0, null);
		// 向下移动(画笔坐标)
		canvas.translate(0, (getMeasuredHeight()>>1)-(int)this.getTextSize());
		super.onDraw(canvas);
	}
	
	// 设置 Bitmap 图标
	public void setIcon(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.invalidate();
	}
	
	// 设置 Bitmap 图标
	public void setIcon(int resourceId) {
		this.bitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		this.invalidate();
	}
}
