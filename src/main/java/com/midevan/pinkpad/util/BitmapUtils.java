package com.midevan.pinkpad.util;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * Decodes the file at a sample size that keeps it at least width x height, then scales it to
	 * that size.
	 */
	public static Bitmap decodeAndScaleFile(File file, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sampleSize = 1;
		while(width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return getScaledBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options), width, height);
	}

	/**
	 * A view that is not laid out yet has no size: the bitmap is then returned as it is.
	 */
	public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
		if(bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
