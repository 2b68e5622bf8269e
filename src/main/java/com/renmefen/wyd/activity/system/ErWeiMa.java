/*
 * Turns a string into a 300×300 QR bitmap. ZXing's QRCodeWriter produces a bit matrix, which is
 * copied pixel by pixel into an ARGB_8888 bitmap with opaque black for set modules and opaque
 * white elsewhere.
 */
package com.renmefen.wyd.activity.system;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片（白底黑块）
 */
public class ErWeiMa {
	private static final int QR_SIZE = 300;

	public Bitmap createQRImage(String url) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// Makes ZXing encode the text as UTF-8, so non-ASCII characters survive in the code.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Throws WriterException when the content cannot be encoded.
		BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				// Pixels are stored row by row; for example, (x = 5, y = 2) lands at index 2 × 300
				// + 5 = 605.
				pixels[y * QR_SIZE + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		return bitmap;
	}
}
